/*
 * Supplies a grid with scene pictures held by the SceneManager singleton. The count and each image
 * resource id are read from that manager on every call, so the grid shows whatever it holds when
 * the grid redraws. Cells are inflated once and then reused through a ViewHolder stored in the
 * view tag.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.SceneManager;

public class AddSceneAdapter extends BaseAdapter {
    private Context context;

    public AddSceneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Integer getItem(int position) {
        return SceneManager.getSceneManager().getPicId(position);
    }

    @Override
    public int getCount() {
        return SceneManager.getSceneManager().getLength();
    }

    @Override
    public long getItemId(int position) {
        // Ids are one-based, so position 0 yields id 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_add_scene_item, parent, false);
            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.ivScene);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the resource id as an Integer, which is auto-unboxed here for
        // setImageResource.
        mViewHolder.imageView.setImageResource(getItem(position));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
