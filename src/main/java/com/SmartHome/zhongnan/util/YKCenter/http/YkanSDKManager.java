package com.SmartHome.zhongnan.util.YKCenter.http;

/**
 * Holds the id of the IR centre the IR-code library requests are made for.
 */
public class YkanSDKManager {
    private static final YkanSDKManager instance = new YkanSDKManager();
    private volatile String deviceId = "";

    private YkanSDKManager() {
    }

    public static YkanSDKManager getInstance() {
        return instance;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
