/*
 * Flattens a list of sections into one list in which each section contributes getItemCount rows,
 * and the first row of each section is drawn as a non-clickable header. getCount, getItem,
 * getItem2 and getItemViewType each walk the sections with a running start offset to map a flat
 * position to a section and an index inside it. getItem yields the display text for a row, while
 * getItem2 yields the Brand behind it. Two row layouts are used, so getViewTypeCount returns 2 and
 * recycled views are matched by type.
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
import com.SmartHome.zhongnan.model.CategoryBrandModel;
import com.SmartHome.zhongnan.util.YKCenter.model.Brand;

import java.util.ArrayList;

public class CategoryBrandAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<CategoryBrandModel> mListData;

    private static final int TYPE_CategoryBrand_ITEM = 0;
    private static final int TYPE_ITEM = 1;

    public CategoryBrandAdapter(Context context, ArrayList<CategoryBrandModel> listData) {
        mListData = listData;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Sum of all section sizes, and a null list gives 0 rows; for example, sections of 3 and 5
        // rows give 8.
        int count = 0;
        if (mListData != null) {
            for (CategoryBrandModel sectionData : mListData) {
                count += sectionData.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mListData == null || position < 0 || position > getCount()) {
            return null;
        }
        int start = 0;
        // Example: with sections of 3 and 5 rows, position 4 fails 4-0<3, so start becomes 3; then
        // 4-3=1<5, so index 1 of the second section is returned.
        for (CategoryBrandModel sectionData : mListData) {
            int end = start + sectionData.getItemCount();
            if (position - start < sectionData.getItemCount()) {
                return sectionData.getItemName(position - start);
            }
            start = end;
        }
        return null;
    }

    /**
     * Same walk as getItem, but it returns the section's Brand object rather than its name text.
     */
    public Brand getItem2(int position) {
        if (mListData == null || position < 0 || position > getCount()) {
            return null;
        }
        int start = 0;
        for (CategoryBrandModel sectionData : mListData) {
            int end = start + sectionData.getItemCount();
            if (position - start < sectionData.getItemCount()) {
                return sectionData.getItem(position - start);
            }
            start = end;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // return position not id
        return position;
    }



    @Override
    public int getViewTypeCount() {
        // TYPE_CategoryBrand_ITEM and TYPE_ITEM
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (mListData == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }
        int start = 0;
        for (CategoryBrandModel sectionData : mListData) {
            int end = start + sectionData.getItemCount();
            // Only a position equal to some section's start offset is a header; with sizes 3 and
            // 5, positions 0 and 3 are headers and all others are plain items.
            if (position - start == 0) {
                return TYPE_CategoryBrand_ITEM;
            }
            start = end;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type decides the layout and whether a holder is used; because views are recycled per
        // type, a header view is not handed back for an item row.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CategoryBrand_ITEM:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_yk_header, null);
                }
                // Header rows have no holder, so the TextView is looked up on every bind.
                String header = (String) getItem(position);
                TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
                tvHeader.setText(header);
                break;
            case TYPE_ITEM:
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_yk_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                String name2 = (String) getItem(position);
                viewHolder.content.setText(name2);
                break;
        }
        return convertView;
    }

    /**
     * 分类标题行不可点击
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_CategoryBrand_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled for each position instead of treating
        // every row as clickable.
        return false;
    }

    private class ViewHolder {
        TextView content;
        ImageView contentIcon;
    }
}
