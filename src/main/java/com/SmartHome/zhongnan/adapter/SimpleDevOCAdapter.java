/*
 * Binds a mixed list of DeviceModel, WifiDeviceModel and YKModel items to grid cells, using two
 * layouts. A YKModel of type 1 whose ir_desc has 0 right after the text onoff gets the layout with
 * temperature and mode fields; every other item gets the layout with an offline marker. getView
 * first picks or inflates the right layout, then fills it by item type, parsing fixed-width fields
 * out of ir_desc in the first case. The ViewHolder has fields for both layouts, and which of them
 * is null shows the layout of a recycled view.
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
public class SimpleDevOCAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public backing list of mixed types; getView treats any item that is neither DeviceModel nor
     * WifiDeviceModel as a YKModel.
     */
    public List<Object> list;

    public SimpleDevOCAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Object object = getItem(position);
        if (object instanceof YKModel) {
            YKModel model = (YKModel) object;
            // The single character right after onoff is read as a state flag. For an ir_desc of
            // onoff0mode1temp26, indexOf returns 0, and substring(5, 6) yields 0.
            String lightString = model.getIr_desc();
            int onoffIndex = lightString.indexOf("onoff");
            String state = lightString.substring(onoffIndex + 5, onoffIndex + 6);
            if (model.getType() == 1) {
                if ("0".equals(state)) {
                    // A recycled view is reused only if it came from the matching layout. tvTemp
                    // stays null in holders built for the device layout, so such a view is
                    // replaced by a fresh inflation.
                    if (convertView == null || ((ViewHolder) convertView.getTag()).tvTemp == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_yks_item, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
                        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                        viewHolder.tvTemp = (TextView) convertView.findViewById(R.id.tvTemp);
                        viewHolder.tvMode = (TextView) convertView.findViewById(R.id.tvMode);
                        convertView.setTag(viewHolder);
                    } else
                        viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    // This is the reverse test: ivOffline stays null in holders built for the
                    // temperature layout, which forces the device layout to be inflated.
                    if (convertView == null || ((ViewHolder) convertView.getTag()).ivOffline == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_devices_item, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
                        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                        viewHolder.ivOffline = (ImageView) convertView.findViewById(R.id.ivOffline);
                        convertView.setTag(viewHolder);
                    } else
                        viewHolder = (ViewHolder) convertView.getTag();
                }
            } else {
                if (convertView == null || ((ViewHolder) convertView.getTag()).ivOffline == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_devices_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
                    viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                    viewHolder.ivOffline = (ImageView) convertView.findViewById(R.id.ivOffline);
                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null || ((ViewHolder) convertView.getTag()).ivOffline == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_devices_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivDevice = (ImageView) convertView.findViewById(R.id.ivDevice);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                viewHolder.ivOffline = (ImageView) convertView.findViewById(R.id.ivOffline);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
        }
        // By this point the holder matches the item's layout, so only that layout's fields are
        // touched below.
        if (object instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) object;
            viewHolder.ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevPicture(deviceModel.type, deviceModel.value, deviceModel.lightIndex));
            viewHolder.tvName.setText(deviceModel.name);
            viewHolder.ivOffline.setVisibility(deviceModel.gateway.online == 1 ? View.INVISIBLE : View.VISIBLE);
        } else if (object instanceof WifiDeviceModel) {
            WifiDeviceModel model = (WifiDeviceModel) object;
            viewHolder.ivDevice.setImageResource(WifiDeviceManager.getInstance().getDevPicture(model.getType(), model.getValue()));
            viewHolder.tvName.setText(model.getName());
            viewHolder.ivOffline.setVisibility(model.getOnline() == 1 ? View.INVISIBLE : View.VISIBLE);
        } else {
            YKModel model = (YKModel) object;
            String lightString = model.getIr_desc();
            int onoffIndex = lightString.indexOf("onoff");
            String state = lightString.substring(onoffIndex + 5, onoffIndex + 6);
            // The same test as the layout choice above, so tvTemp and tvMode exist in this branch.
            if ("0".equals(state) && model.getType() == 1) {
                YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID("" + model.id);
                viewHolder.ivDevice.setImageResource(YKManager.getykManager().getYKPicByType(model.getType(), !ykCenterModel.isNew() ? 1 : 0));
                String mode = "";
                // Mode is the one character after mode, and temp is the two characters after temp.
                // With onoff0mode1temp26 this gives mode_number 1 and temp 26, shown as 26℃. A
                // non-digit after mode makes parseInt throw a NumberFormatException.
                int mode_number = Integer.parseInt(lightString.substring(lightString.indexOf("mode") + 4, lightString.indexOf("mode") + 5));
                String temp = lightString.substring(lightString.indexOf("temp") + 4, lightString.indexOf("temp") + 6);
                // Values 0 to 4 map to string resources; any other number leaves the mode text
                // empty.
                switch (mode_number) {
                    case 0:
                        mode = context.getResources().getString(R.string.model_self_motion);
                        break;
                    case 1:
                        mode = context.getResources().getString(R.string.model_refrigeration);
                        break;
                    case 2:
                        mode = context.getResources().getString(R.string.model_arefaction);
                        break;
                    case 3:
                        mode = context.getResources().getString(R.string.model_heating);
                        break;
                    case 4:
                        mode = context.getResources().getString(R.string.model_blastn);
                        break;
                }
                viewHolder.tvName.setText(model.getName());
                viewHolder.tvTemp.setText(temp + "℃");
                viewHolder.tvMode.setText(mode);
            } else {
                // Other remote items show their name and picture, and the offline marker follows
                // the controller's isOnline.
                YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID("" + model.id);
                viewHolder.ivDevice.setImageResource(YKManager.getykManager().getYKPicByType(model.getType(), !ykCenterModel.isNew() ? 1 : 0));

                viewHolder.tvName.setText(model.getName());
                viewHolder.ivOffline.setVisibility(ykCenterModel.isOnline() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Replaces the backing list reference and redraws.
     */
    public void setList(List<Object> _list) {
        this.list = _list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView ivDevice;
        ImageView ivOffline;
        TextView tvName;
        TextView tvTemp;
        TextView tvMode;
    }
}
