/*
 * Maps Wi-Fi device types and on/off values to Android drawable or mipmap resource ids, and looks
 * up a Wi-Fi device by uuid in the family FamilyManager marks as current. Only wifi_socket has its
 * own images; any other type gets the unknow mipmap.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;

public class WifiDeviceManager {

    public static final String WIFI_SOCKET = "wifi_socket";
    public static final String WIFI_SOCKET_STATUS ="status";

    private static volatile WifiDeviceManager wifiDeviceManager;

    public static WifiDeviceManager getInstance() {
        if (wifiDeviceManager == null) {//判断一次，当且仅当实例尚未创建
            synchronized (WifiDeviceManager.class) {
                if (wifiDeviceManager == null) {
                    wifiDeviceManager = new WifiDeviceManager();
                }
            }
        }
        return wifiDeviceManager;
    }

    /**
     * A value of exactly 1 picks the on resource; 0 or any other number picks the off one. A null
     * type throws NullPointerException from the string switch.
     */
    public int getDevSelector(String wifiDeviceType, int value) {
        switch (wifiDeviceType) {
            case WIFI_SOCKET:
                return value == 1 ? R.drawable.selector_socket : R.drawable.selector_socket_off;
            default:
                return R.mipmap.unknow;
        }
    }

    public int getDevPicture(String wifiDeviceType, int value) {
        switch (wifiDeviceType) {
            case WIFI_SOCKET:
                return value == 1 ? R.mipmap.socket_on : R.mipmap.socket_off;
            default:
                return R.mipmap.unknow;
        }
    }

    public WifiDeviceModel getWifiDeviceByUuid(String wifiDeviceUuid) {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        // Returns the first device whose uuid matches, or null if none does.
        for (int i = 0; i < familyModel.wifiDevices.size(); i++) {
            WifiDeviceModel wifiDeviceModel = familyModel.wifiDevices.get(i);
            if (wifiDeviceModel.getUuid().equals(wifiDeviceUuid)) {
                return wifiDeviceModel;
            }
        }
        return null;
    }
}
