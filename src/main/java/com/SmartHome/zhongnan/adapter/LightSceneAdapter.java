/*
 * Shows one image cell per drawable resource id in the array given to the constructor, loading
 * each through GlideImgManager into a reused ImageView.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;

public class LightSceneAdapter extends BaseAdapter{
    private Context context;
    /**
     * The 14-slot default is replaced by the constructor's array, so the cell count is that
     * array's length.
     */
    private int[] pics = new int[14];

    public LightSceneAdapter(Context context, int[] pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is offered; the position indexes the pics array instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_scene_item, null);
            vh.scene_item_iv = (ImageView) convertView.findViewById(R.id.scene_item_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        GlideImgManager.loadImage(context, pics[position], vh.scene_item_iv);
        return convertView;
    }

    class ViewHolder {
        private ImageView scene_item_iv;
    }

}
