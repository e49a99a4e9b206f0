/*
 * Fills a picture grid from a list of image paths, loading each path into the row's ImageView with
 * Glide through the context held by the CygAdapter base class.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.bumptech.glide.Glide;
import com.mylhyl.cygadapter.CygAdapter;
import com.mylhyl.cygadapter.CygViewHolder;

import java.util.List;

public class PickPictureAdapter extends CygAdapter<String> {
    public PickPictureAdapter(Context context, List<String> list) {
        super(context, R.layout.activity_pick_picture_grid_item, list);
    }

    @Override
    public void onBindData(CygViewHolder holder, String str, int position) {
        ImageView imageView = holder.findViewById(R.id.activity_pick_picture_grid_item_image);
        Glide.with(mContext).load(str).into(imageView);
    }
}
