/*
 * Fills a grid with one health_item cell per string in the given list, setting the string as the
 * cell's text and reusing cells through a ViewHolder tag. The list is held by reference, and ids
 * are the 1-based position.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;

import java.util.List;

public class HealthGrideAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public HealthGrideAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public String getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i + 1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its holder, so only the text is set again.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.health_item, viewGroup, false);
            holder.tvRoleName = (TextView) view.findViewById(R.id.tvRoleName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvRoleName.setText(list.get(i));
        return view;
    }

    private class ViewHolder {
        TextView tvRoleName;

    }
}
