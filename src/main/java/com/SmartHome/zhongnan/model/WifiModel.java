/*
 * Plain data holder for one scanned Wi-Fi hotspot; nothing checks that ssid_type or level stay
 * within their documented ranges.
 */
package com.SmartHome.zhongnan.model;

/**
 * 扫描到的WIFI热点
 * ssid_type: 2 = WPA, 1 = WEP, 0 = 无密码. level: 1 strongest to 3 weakest.
 */
public class WifiModel {
    private String wifiName;
    private int ssid_type;
    /**
     * Lower is stronger, so sorting by level in ascending order puts the strongest hotspot first.
     */
    private int level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getSsid_type() {
        return ssid_type;
    }

    public void setSsid_type(int ssid_type) {
        this.ssid_type = ssid_type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
