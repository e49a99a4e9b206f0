/*
 * Adapter that feeds scanned Wi-Fi entries to a list, showing each entry's name and a
 * signal-strength icon chosen from its level. The list passed to the constructor is kept by
 * reference, so setData refills that same list object, and setData does not itself redraw the
 * view.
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
import com.SmartHome.zhongnan.model.WifiModel;

import java.util.List;

/**
 * 类描述：为AP热点扫描的列表绑定适配器-绑定wifi数据,显示它的信号强度
 */

public class WifiScanAdapter extends BaseAdapter {
    private Context context;
    private List<WifiModel> wifiList;

    public WifiScanAdapter(Context context, List<WifiModel> wifiList){
        this.context=context;
        this.wifiList=wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public WifiModel getItem(int i) {
        return wifiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are position plus one, so position 0 gives id 1, and an id stays with the position
        // rather than the entry.
        return i+1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the incoming view is ignored, so this holder
        // serves only as local storage for the two views.
        ViewHolder holder=new ViewHolder();
        view= LayoutInflater.from(context).inflate(R.layout.layout_item_family, viewGroup, false);
        holder.tvWifi= (TextView) view.findViewById(R.id.tvFamily);
        holder.wifi_strength= (ImageView) view.findViewById(R.id.lvWifiImg);
        holder.wifi_strength.setVisibility(View.VISIBLE);
        WifiModel model=getItem(i);
        holder.tvWifi.setText(model.getWifiName());
        // Level 1 shows ic_strength5, 2 shows ic_strength3 and 3 shows ic_strength1; any other
        // level sets no image and leaves the layout's default.
        switch (model.getLevel()){
            case 1:
                holder.wifi_strength.setImageResource(R.mipmap.ic_strength5);
                break;
            case 2:
                holder.wifi_strength.setImageResource(R.mipmap.ic_strength3);
                break;
            case 3:
                holder.wifi_strength.setImageResource(R.mipmap.ic_strength1);
                break;

        }

        return view;
    }

    private class ViewHolder
    {
        TextView tvWifi;
        //信号强度
        ImageView wifi_strength;
    }

    public void setData(List<WifiModel> wifiModels){
        // Replaces the contents with wifiModels while keeping the list object the adapter reads
        // from.
        if (wifiList.size()>0){
            wifiList.clear();
        }
        wifiList.addAll(wifiModels);
    }

}
