// Stand-in for CygAdapter's CygAdapter (a list adapter that inflates one item layout per row).
package com.mylhyl.cygadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows are made from layoutId, and their views are reused through a CygViewHolder kept as the
 * row's tag. The list is the caller's: changes to it show after notifyDataSetChanged.
 */
public abstract class CygAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final int layoutId;
    private final List<T> list;

    public CygAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    public abstract void onBindData(CygViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CygViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new CygViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CygViewHolder) convertView.getTag();
        }
        onBindData(holder, getItem(position), position);
        return convertView;
    }
}
