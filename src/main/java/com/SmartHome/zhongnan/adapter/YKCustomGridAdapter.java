/*
 * Grid adapter for custom remote-control keys: each item shows a labelled key button, or an
 * unlabelled add button when the model's id is the string "-1". Rows are recycled through a tagged
 * holder. Both branches set label visibility, background and image layout params, so a recycled
 * view carries nothing over from its previous item.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.YKCustomModel;
import com.SmartHome.zhongnan.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class YKCustomGridAdapter extends BaseAdapter {
    private List<YKCustomModel> mykCustomModelList = new ArrayList<>();
    private Context mcontext;
    private Tools tools;

    public YKCustomGridAdapter(Context mcontext, List<YKCustomModel> mykCustomModelList) {
        this.mcontext = mcontext;
        this.mykCustomModelList = mykCustomModelList;
        tools = new Tools();
    }

    @Override
    public int getCount() {
        return mykCustomModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mykCustomModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        YKCustomModel model = mykCustomModelList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the grid.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.yk_custom_item, null);
            holder.keyname = (TextView) convertView.findViewById(R.id.keyname);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Calling equals on the constant means a null id is treated as a normal key instead of
        // throwing.
        if (!"-1".equals(model.getId())) {
            holder.keyname.setVisibility(View.VISIBLE);
            holder.keyname.setText(model.getKeyName());
            holder.ivPic.setBackgroundResource(R.drawable.selector_btn_dvd);
            // Normal keys get a centred square image of tools.dp2px(70); the params type requires
            // the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tools.dp2px(mcontext, 70), tools.dp2px(mcontext, 70));
            layoutParams.gravity = Gravity.CENTER;
            holder.ivPic.setLayoutParams(layoutParams);
        } else {
            holder.keyname.setVisibility(View.GONE);
            holder.ivPic.setBackgroundResource(R.drawable.selector_btn_add);
            // The add button is smaller, tools.dp2px(50) square, and is pushed down by a
            // tools.dp2px(15) top margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tools.dp2px(mcontext, 50), tools.dp2px(mcontext, 50));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin=tools.dp2px(mcontext,15);
            holder.ivPic.setLayoutParams(layoutParams);

        }
        return convertView;
    }

    class ViewHolder {
        private TextView keyname;
        private ImageView ivPic;
    }
}
