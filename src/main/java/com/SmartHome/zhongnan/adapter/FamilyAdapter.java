/*
 * Lists the families held in FamilyManager's shared familyList, reading it on every call, so count
 * and items follow that list without a copy. The checked family gets a highlighted background and,
 * while loading, a progress bar. The loading flag is driven by a counter, so nested showLoading
 * and hideLoading calls balance out.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;

public class FamilyAdapter extends BaseAdapter {
    private Context context;

    public FamilyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FamilyModel getItem(int i) {
        return FamilyManager.getFamilyManager().familyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i + 1;
    }

    @Override
    public int getCount() {
        return FamilyManager.getFamilyManager().familyList.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed-in view is not reused.
        ViewHolder holder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.layout_item_family, viewGroup, false);
        holder.tvFamily = (TextView) view.findViewById(R.id.tvFamily);
        holder.pbFamily = (ProgressBar) view.findViewById(R.id.pbFamily);

        FamilyModel item = getItem(i);
        if (item.isCheck) {
            holder.tvFamily.setBackground(context.getResources().getDrawable(R.color.dialog_positive_button));
            holder.pbFamily.setVisibility(isLoading() ? View.VISIBLE : View.GONE);
        } else {
            holder.tvFamily.setBackground(context.getResources().getDrawable(R.drawable.selector_lv_family_item));
            holder.pbFamily.setVisibility(View.GONE);
        }
        holder.tvFamily.setText(item.name);
        return view;
    }

    private class ViewHolder {
        TextView tvFamily;
        ProgressBar pbFamily;
    }

    /**
     * Number of showLoading calls not yet matched by hideLoading; it never drops below zero.
     */
    private int loadCount;

    public void showLoading() {
        loadCount++;
        if (isLoading())
            return;
        loading = true;
        notifyDataSetChanged();
    }

    /**
     * Example: show, show, hide leaves the count at 1 and the bar visible; a second hide reaches
     * 0, clears loading and redraws.
     */
    public void hideLoading() {
        if (loadCount > 0)
            --loadCount;
        if (!isLoading())
            return;
        if (loadCount == 0) {
            loading = false;
            notifyDataSetChanged();
        }
    }

    private boolean loading;

    public boolean isLoading() {
        return loading;
    }
}
