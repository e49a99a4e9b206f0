/*
 * Shows one row per picture folder, with the folder name, the picture count in brackets and the
 * folder's top picture loaded with Glide. Inflating and recycling rows are handled by the
 * CygAdapter base class.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Picture;
import com.bumptech.glide.Glide;
import com.mylhyl.cygadapter.CygAdapter;
import com.mylhyl.cygadapter.CygViewHolder;

import java.util.List;

public class PickPictureTotalAdapter extends CygAdapter<Picture> {
    public PickPictureTotalAdapter(Context context, List<Picture> list) {
        super(context, R.layout.activity_pick_picture_total_list_item, list);
    }

    @Override
    public void onBindData(CygViewHolder holder, Picture picture, int position) {
        holder.setText(R.id.pick_picture_total_list_item_group_title, picture.getFolderName());
        // A count of 12 is shown as "(12)".
        holder.setText(R.id.pick_picture_total_list_item_group_count, "(" + Integer.toString(picture.getPictureCount()) + ")");
        ImageView imageView = holder.findViewById(R.id.pick_picture_total_list_item_group_image);
        Glide.with(mContext).load(picture.getTopPicturePath()).into(imageView);
    }
}
