package com.SmartHome.zhongnan.model;

/**
 * WIFI插座定时任务
 * From a wifi_handle_list entry of getWifiTimer: time is the execute time in milliseconds and
 * value the handle (1 = 打开, 0 = 关闭). The socket timer is deleted by its time.
 */
public class SocketTimerModel {
    private long time;
    private int value;
    public WifiDeviceModel wifiDeviceModel;//null when the uuid is not in the current family

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
