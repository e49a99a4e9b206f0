/*
 * Lists ModeModel entries for a matching step, one text row per entry showing only its model
 * string. The adapter reads directly from the list it was given and keeps no copy, so the caller
 * must call notifyDataSetChanged after changing that list.
 */
package com.SmartHome.zhongnan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.ModeModel;

import java.util.List;

public class NewMatchListAdapter extends BaseAdapter {
    private Context context;
    private List<ModeModel> findList;

    public NewMatchListAdapter(Context context, List<ModeModel> findList) {
        this.context = context;
        this.findList = findList;
    }

    @Override
    public int getCount() {
        return findList.size();
    }

    @Override
    public ModeModel getItem(int position) {
        return findList.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, using the same row layout as the remote-device match
            // list, and the holder is cached in the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.match_list_item, null);
            holder.match_item = (TextView) convertView.findViewById(R.id.match_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.match_item.setText(findList.get(position).getModel());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position.
        return 0;
    }

    class ViewHolder {
        private TextView match_item;
    }
}
