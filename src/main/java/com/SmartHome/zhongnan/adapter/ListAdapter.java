/*
 * Base adapter for a ListView that shows either Category groups, each with a title row followed by
 * its items, or a plain flat list. Every positional method walks mList in order and keeps a
 * running offset of rows already passed, so all of them must agree on how many rows each group
 * takes. Title rows are inflated here; item rows go through the ViewHolder.get helper with the
 * layout id given to the constructor, and subclasses fill them in convert.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Category;

import java.util.List;

/**
 * 用于Listview分组显示的adapter
 *
 */
public abstract class ListAdapter extends BaseAdapter {
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept raw because it holds either Category objects or plain items; an element that is not a
     * Category makes every method treat the whole list as flat.
     */
    private List mList;
    private int itemId;
    private TextView tvTitle;


    public ListAdapter(Context context, List<Category> mList, int id){
        this.context = context;
        this.mList = mList;
        this.itemId = id;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Constructor for a flat list of any element type; arguments come in a different order from
     * the Category constructor so the two signatures stay distinct.
     */
    public <T> ListAdapter(List<T> mList, int id, Context context){
        this.context = context;
        this.mList = mList;
        this.itemId = id;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        // Adds up each group's getCount, which includes its title row; for example groups of 3 and
        // 2 give 5 rows. For a flat list the total becomes mList.size().
        for (int i = 0; i < mList.size(); i++) {
            Object object = mList.get(i);
            if (object instanceof Category) {
                Category category = (Category) object;
                count += category.getCount();
            } else {
                count = mList.size();
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            Object object = mList.get(i);
            if (object instanceof Category) {
                Category category = (Category) object;
                // A row is a title only when it falls exactly on a group's starting offset; with
                // groups of 3 and 2, positions 0 and 3 are titles and the rest are items.
                if (position - count == 0) {
                    return TYPE_TITLE;
                } else {
                    count += category.getCount();
                }
            } else {
                return TYPE_ITEM;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            Object object = mList.get(i);
            if (object instanceof Category) {
                Category category = (Category) object;
                int leng = category.getCount();
                // temp is the position's offset inside the current group; with groups of 3 and 2,
                // position 4 skips the first group (count becomes 3) and returns the second
                // group's getItem(1). Offset 0 returns the entry whose toString is shown as the
                // group title.
                int temp = position - count;
                if (temp < leng) {
                    return category.getItem(temp);
                } else {
                    count += leng;
                }
            } else {
                return mList.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lv_title, parent, false);
                }
                // The title view is looked up on each call because title rows store no holder in a
                // tag.
                tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                String title = getItem(position).toString();
                // A group with nothing but its title row gets the "none" suffix after the title
                // text.
                if(getCategoryDataCount(position) == 0){
                    title += " (无)";
                }
                tvTitle.setText(title);
                break;
            case TYPE_ITEM:
                // Relies on getViewTypeCount returning 2, so the ListView only hands back a
                // convertView of the same type as this row.
                ViewHolder holder = ViewHolder.get(context, convertView, parent, itemId, position);
                convert(holder, getItem(position));
                convertView = holder.getConvertView();
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item rows can be clicked or selected; titles report disabled, which is also why
        // areAllItemsEnabled returns false.
        int viewType = getItemViewType(position);
        return viewType == 1 ? true : false;
    }

    /**
     * 获取这一组的数量
     *
     */
    public int getCategoryDataCount(int position) {
        // Uses the same offset walk as getItem and returns the matched group's getCount minus one,
        // the title row; for a flat list it returns the list size, and an out-of-range position
        // gives 0.
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            Object object = mList.get(i);
            if (object instanceof Category) {
                Category category = (Category) object;
                int leng = category.getCount();
                int temp = position - count;
                if (temp < leng) {
                    return category.getCount() - 1;
                } else {
                    count += leng;
                }
            } else {
                return mList.size();
            }
        }
        return 0;
    }

    public void setList(List<Category> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * addItem and removeItem change the list without calling notifyDataSetChanged, so the caller
     * must do that before the ListView reads the new rows.
     */
    public void addItem(Object item) {
        mList.add(item);
    }

    public void removeItem(int pos) {
        mList.remove(pos);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Subclasses bind one item to its row here; object is whatever getItem returned for that
     * position.
     */
    public abstract void convert(ViewHolder holder, Object object);
}
