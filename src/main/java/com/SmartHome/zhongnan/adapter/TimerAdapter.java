/*
 * Lists the current family's timers with picture, name, time and repeat days. The data is read
 * straight from FamilyManager on every call; the adapter holds no list of its own. Positions cover
 * the family's timers first and then its socket timers, so getCount and getItem must agree on that
 * order. TimerModel rows show a scene or a device with the manager's days text, while
 * SocketTimerModel rows show a wifi device, a formatted time and a fixed no-repeat label.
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
import com.SmartHome.zhongnan.model.SocketTimerModel;
import com.SmartHome.zhongnan.model.TimerModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.model.manager.TimerManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.util.Tools;

/**
 * 定时适配器
 */
public class TimerAdapter extends BaseAdapter {

    private Context context;

    public TimerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {

        // With no current family, getItem returns null and getCount returns 0.
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (null == familyModel) return null;

        if (position < familyModel.timers.size()) return familyModel.timers.get(position);

        // Positions after the timer block are shifted down. With 3 timers and 2 socket timers,
        // position 4 becomes 1 and picks the second socket timer; position 5 returns null.
        position = position - familyModel.timers.size();
        if (position < familyModel.socketTimerModels.size())
            return familyModel.socketTimerModels.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position + 1;
    }

    @Override
    public int getCount() {

        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (null == familyModel)
            return 0;
        return familyModel.timers.size() + familyModel.socketTimerModels.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_timer_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivTimer);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvDays = (TextView) convertView.findViewById(R.id.tvDays);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        Object object = getItem(position);
        // When no item exists for the position, null is returned in place of a view.
        if (null == object) return null;
        if (object instanceof TimerModel) {
            TimerModel timerModel = (TimerModel) object;
            // When both a scene and a device are set, the device block runs second and its picture
            // and name replace the scene's.
            if (timerModel.sceneModel != null) {
                viewHolder.ivPic.setImageResource(SceneManager.getSceneManager().getPicId(timerModel.sceneModel.getPic()));
                viewHolder.tvName.setText(timerModel.sceneModel.getName());
            }
            if (timerModel.deviceModel != null) {
                viewHolder.ivPic.setImageResource(DeviceManager.getDeviceManager().getDevPicture(timerModel.deviceModel.type, timerModel.deviceModel.value, timerModel.deviceModel.lightIndex));
                // A value of 1 prefixes the device name with 打开, and any other value prefixes it
                // with 关闭.
                viewHolder.tvName.setText((timerModel.value == 1 ? "打开" : "关闭") + timerModel.deviceModel.name);
            }

            viewHolder.tvTime.setText(timerModel.executeTime);
            viewHolder.tvDays.setText(TimerManager.getTimerManager().getDays(timerModel.repeat));
        } else {
            SocketTimerModel timerModel = (SocketTimerModel) object;
            // A socket timer without a device shows only the action word, and its picture is
            // cleared so a recycled cell does not keep an old icon.
            if (null == timerModel.wifiDeviceModel) {
                viewHolder.tvName.setText(timerModel.getValue() == 1 ? "打开" : "关闭");
                viewHolder.ivPic.setImageDrawable(null);
            } else {
                viewHolder.tvName.setText((timerModel.getValue() == 1 ? "打开" : "关闭") + timerModel.wifiDeviceModel.getName());
                viewHolder.ivPic.setImageResource(WifiDeviceManager.getInstance().getDevPicture(timerModel.wifiDeviceModel.getType(), timerModel.wifiDeviceModel.getValue()));
            }
            // Socket timers hold a time in milliseconds, formatted through Tools, and are always
            // labelled as not repeating.
            viewHolder.tvTime.setText(new Tools().timemilles2String(timerModel.getTime()));
            viewHolder.tvDays.setText("不重复");
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView tvTime;
        TextView tvDays;
    }
}
