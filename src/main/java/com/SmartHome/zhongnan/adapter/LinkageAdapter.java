/*
 * Shows the current family's linkage rules in a list, one row per linkage, without keeping its own
 * copy of the data. The count and each item are read from FamilyManager's current family every
 * time the ListView asks, so changing the current family and calling notifyDataSetChanged is
 * enough to refresh the list. Each row shows a name and an icon taken from the linkage's first
 * scene or its device, plus a time range or an all-day label and the weekday text built by
 * TimerManager.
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
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.model.manager.TimerManager;

public class LinkageAdapter extends BaseAdapter {
    private Context context;

    public LinkageAdapter(Context context){
        this.context=context;
    }

    @Override
    public LinkageModel getItem(int i) {
        // Looks the family up again on each call, so the item always comes from whichever family
        // is current at that moment; with no current family it returns null, which matches
        // getCount returning 0.
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            return familyModel.Linkages.get(i);
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            count = familyModel.Linkages.size();
        }
        return count;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null){
            // The row is inflated against the parent without attaching it, so the layout's own
            // size parameters are kept; the holder is then stored in the tag so recycled rows skip
            // findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.lv_linkage_item,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.ivPic=(ImageView)view.findViewById(R.id.ivTimer);
            viewHolder.tvName=(TextView)view.findViewById(R.id.tvName);
            viewHolder.tvTime=(TextView)view.findViewById(R.id.tvTime);
            viewHolder.tvDays=(TextView)view.findViewById(R.id.tvDays);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        LinkageModel timer = getItem(i);
        // Clears the icon first so that a recycled row whose linkage has neither scenes nor a
        // device does not keep the previous row's picture.
        viewHolder.ivPic.setImageDrawable(null);
        viewHolder.tvName.setText(timer.linkage_name);
        if (timer.sceneModelList.size() > 0) {
            viewHolder.ivPic.setImageResource(SceneManager.getSceneManager().getPicId(timer.sceneModelList.get(0).pic));
            viewHolder.tvName.setText(timer.linkage_name);
        }
        // The device check runs after the scene check, so when a linkage has both, the device icon
        // replaces the scene icon.
        if (timer.deviceModel != null) {
            viewHolder.ivPic.setImageResource(DeviceManager.getDeviceManager().getDevPicture(timer.deviceModel.type,timer.dev_value,timer.deviceModel.lightIndex));
            viewHolder.tvName.setText(timer.linkage_name);
        }
        // Values -1 and 0 both show "start - end"; any other value shows the fixed all-day label.
        if(timer.is_allday == -1){
            viewHolder.tvTime.setText(timer.start_time+" - "+timer.end_time);
        }else if (timer.is_allday == 0) {
            viewHolder.tvTime.setText(timer.start_time+" - "+timer.end_time);
        } else {
            viewHolder.tvTime.setText("全天");
        }
        viewHolder.tvDays.setText(TimerManager.getTimerManager().getDays(timer.linkage_day));
        return view;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the position plus one, so position 0 has id 1.
        return i+1;
    }
    private class ViewHolder{
        ImageView ivPic;
        TextView tvName;
        TextView tvTime;
        TextView tvDays;
    }
}
