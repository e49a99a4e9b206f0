/*
 * Bluetooth light-control contract: the presenter prepares login, tests a scan record against a
 * device id, and logs in a BluetoothDevice through LightLogin. It also loads light music models
 * and turns them into string maps for a list adapter.
 */
package com.SmartHome.zhongnan.contract;

import android.bluetooth.BluetoothDevice;

import com.SmartHome.zhongnan.model.LightMusicModel;

import java.util.HashMap;
import java.util.List;

public interface DailyControlContract {
    interface View{

    }

    interface Presenter{
        void preLogin();
        boolean isTargetDevice(int id ,byte[] scanRecord);
        /**
         * 设备判断是否接入
         */
        void LightLogin(BluetoothDevice shadedBluetoothDevice);
        /**
         * 获取灯光音乐
         */
        List<LightMusicModel> getMusic();
        List<HashMap<String, String>> setListAdpter(List<LightMusicModel> lightMusicModels);
        void setAdapter();
    }
}
