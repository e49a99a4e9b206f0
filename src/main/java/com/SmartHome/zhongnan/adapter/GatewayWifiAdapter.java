/*
 * Shows each GatewayWifiModel from the constructor's list as one text row, with its SSID after a
 * fixed label, and reuses row views through a ViewHolder tag. The list is kept by reference, so
 * changes to it show after notifyDataSetChanged.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.GatewayWifiModel;

import java.util.List;

public class GatewayWifiAdapter extends BaseAdapter{

    private String TAG = "GatewayWifiAdapter";

    private Context context;
    private List<GatewayWifiModel> wifi;

    public GatewayWifiAdapter(Context context, List<GatewayWifiModel> wifi) {
        this.context = context;
        this.wifi = wifi;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount: "+wifi.size());
        return wifi.size();
    }

    @Override
    public GatewayWifiModel getItem(int position) {
        return wifi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: ");
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Shares light_device_item with the Bluetooth device list; the tag lets later calls
            // reuse the row and only reset its text.
            convertView = LayoutInflater.from(context).inflate(R.layout.light_device_item, null);
            vh.light_device_tv = (TextView) convertView.findViewById(R.id.light_device_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.light_device_tv.setText("WIFI名称：" + wifi.get(position).getSsid());
        return convertView;
    }

    class ViewHolder {
        private TextView light_device_tv;
    }
}
