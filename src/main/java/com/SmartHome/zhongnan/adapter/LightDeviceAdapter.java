/*
 * Lists Bluetooth devices from the given list as one row each, showing the name and hardware
 * address as "name (address)". Rows are reused through a ViewHolder tag, and the list is held by
 * reference, so additions to it appear after notifyDataSetChanged.
 */
package com.SmartHome.zhongnan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;

import java.util.List;

public class LightDeviceAdapter extends BaseAdapter{

    private String TAG = "LightDeviceAdapter";

    private Context context;
    private List<BluetoothDevice> devices;

    public LightDeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount: "+devices.size());
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: ");
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.light_device_item, null);
            vh.light_device_tv = (TextView) convertView.findViewById(R.id.light_device_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // String.format writes a null name as the text null, so an unnamed device shows as null
        // followed by its address.
        vh.light_device_tv.setText(String.format("%s (%s)", devices.get(position).getName(), devices.get(position).getAddress()));
        return convertView;
    }

    class ViewHolder {
        private TextView light_device_tv;
    }

}
