/*
 * Presents three lists of different device kinds as one grid, in the order DeviceModel list, then
 * WifiDeviceModel list, then YKModel list. getItem maps a flat position onto the right list.
 * getView picks the picture, name and offline marker for each item type through the matching
 * manager singleton. setList replaces only the first two lists.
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
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.model.manager.YKManager;

import java.util.List;

/**
 * 添加设备到定时 情景模式 中的 配置 情景 adapter
 */
public class SimpleDevAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public backing lists that are read directly; all three must be non-null, since getCount
     * reads each size.
     */
    public List<DeviceModel> list;
    public List<WifiDeviceModel> list2;
    public List<YKModel> list3;

    public SimpleDevAdapter(Context context, List<DeviceModel> list, List<WifiDeviceModel> list2,
                            List<YKModel> list3) {
        this.context = context;
        this.list = list;
        this.list2 = list2;
        this.list3 = list3;
    }

    @Override
    public Object getItem(int position) {
        // Positions run through consecutive blocks. With sizes 2, 3 and 1, position 4 is past the
        // first block, so index 4 − 2 = 2 selects the third WifiDeviceModel. Position 5 gives 5 −
        // 2 − 3 = 0 in list3, and position 6 lies past every block and returns null.
        if (position < list.size()){
            return list.get(position);
        } else if (position < list.size() + list2.size()) {
            int index = position - list.size();
            if (index < list2.size()) {
                return list2.get(index);
            } else {
                return null;
            }
        } else if (position < list.size() + list2.size() + list3.size()) {
            int index = position - list.size() - list2.size();
            if (index < list3.size()) {
                return list3.get(index);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return list.size() + list2.size() + list3.size();
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_devices_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
            viewHolder.ivOffline = (ImageView) convertView.findViewById(R.id.ivOffline);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        Object object = getItem(position);
        if (object instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) object;
            viewHolder.ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevPicture(deviceModel.type, deviceModel.value, deviceModel.lightIndex));
            viewHolder.tvName.setText(deviceModel.name);
            // The offline marker is hidden only when the device's gateway reports online as 1; any
            // other value shows it.
            viewHolder.ivOffline.setVisibility(deviceModel.gateway.online == 1 ? View.INVISIBLE : View.VISIBLE);
        } else if (object instanceof WifiDeviceModel) {
            WifiDeviceModel model = (WifiDeviceModel) object;
            viewHolder.ivDevice.setImageResource(WifiDeviceManager.getInstance().getDevPicture(model.getType(), model.getValue()));
            viewHolder.tvName.setText(model.getName());
            viewHolder.ivOffline.setVisibility(model.getOnline() == 1 ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Any item that is neither of the first two types is cast to YKModel. Its controller
            // is looked up by the model's id turned into a string, and the controller's isNew flag
            // picks picture variant 0 or 1.
            YKModel ykModel = (YKModel) object;
            YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID("" + ykModel.id);
            viewHolder.ivDevice.setImageResource(YKManager.getykManager().getYKPicByType(ykModel.getType(), !ykCenterModel.isNew() ? 1 : 0));
            viewHolder.tvName.setText(ykModel.getName());
            viewHolder.ivOffline.setVisibility(ykCenterModel.isOnline() ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * list3 keeps its previous contents here.
     */
    public void setList(List<DeviceModel> list, List<WifiDeviceModel> list2) {
        this.list = list;
        this.list2 = list2;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView ivDevice;
        ImageView ivOffline;
        TextView tvName;
    }
}
