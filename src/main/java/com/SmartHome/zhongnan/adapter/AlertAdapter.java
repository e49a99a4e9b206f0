/*
 * Renders a list of alert records. Each row shows an icon and a description that the AlertManager
 * singleton looks up from the record's device type, plus a time text that Tools builds from the
 * record's time. The backing list is held by reference and can be swapped through setList, which
 * also triggers a redraw. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.AlertModel;
import com.SmartHome.zhongnan.model.manager.AlertManager;
import com.SmartHome.zhongnan.util.Tools;

import java.util.List;

public class AlertAdapter extends BaseAdapter {

    private Context context;
    private List<AlertModel> mList;
    
    public AlertAdapter(Context context, List<AlertModel> mList) {
        super();
        this.context = context;
        this.mList = mList;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AlertModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // One-based id: position 0 gives 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its three child views looked up; a recycled row
        // already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.ivImg);
            holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvItemInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlertModel model = getItem(position);
        holder.img.setImageResource(AlertManager.getAlertManager().getImgByType(model.deviceType));
        holder.tvItem.setText(AlertManager.getAlertManager().getDescByType(model.deviceType));
        holder.tvInfo.setText(new Tools().getProbableTime(model.time));
        return convertView;
    }
    
    private class ViewHolder {
        private ImageView img;
        private TextView tvItem;
        private TextView tvInfo;
    }
    
    public void setList(List<AlertModel> list) {
        // Replacing the reference alone would not redraw the list; notifyDataSetChanged makes the
        // attached view re-query getCount and getView.
        this.mList = list;
        notifyDataSetChanged();
    }
}
