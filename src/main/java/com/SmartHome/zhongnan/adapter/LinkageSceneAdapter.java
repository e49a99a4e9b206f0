/*
 * Binds base scenes to grid cells for picking the scenes of a linkage. getView reuses cells
 * through a ViewHolder kept in the view's tag, fills picture and name from the model, and shows
 * the model's linkage check flag in both the checkbox and the picture's opacity. List positions
 * double as item ids.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.manager.SceneManager;

import java.util.List;

/**
 * 添加联动时选择情景的适配器
 * One cell per base scene of the gateway: picture, name and a checkbox showing linkageischeck.
 * The list is the caller's own, so toggling the flag and calling notifyDataSetChanged redraws it.
 */
public class LinkageSceneAdapter extends BaseAdapter {

    private Context context;
    private List<BaseSceneModel> mList;

    public LinkageSceneAdapter(Context context, List<BaseSceneModel> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Reads the live list, so added or removed scenes appear after notifyDataSetChanged.
        return mList.size();
    }

    @Override
    public BaseSceneModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new cell; a recycled cell carries its holder
        // in the tag.
        if (convertView == null) {
            // attachToRoot is false because the grid adds the cell to itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbDeleteScene);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BaseSceneModel sceneModel = getItem(position);
        viewHolder.ivImg.setImageResource(SceneManager.getSceneManager().getPicId(sceneModel.pic));
        viewHolder.tvName.setText(sceneModel.name);
        // The checkbox only shows the state; the grid's item click toggles it.
        viewHolder.cbCheck.setVisibility(View.VISIBLE);
        viewHolder.cbCheck.setChecked(sceneModel.isLinkageischeck());
        // Checked scenes are drawn fully and unchecked ones at half opacity, e.g. a false flag
        // gives 0.5.
        viewHolder.ivImg.setAlpha(sceneModel.isLinkageischeck() ? 1.0f : 0.5f);
        return convertView;
    }

    /**
     * Caches the three child views so a recycled cell skips findViewById.
     */
    private class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        CheckBox cbCheck;
    }
}
