// Stand-in for the Esptouch demo's EspWifiAdminSimple (reads the Wi-Fi the phone is connected to).
package com.espressif.iot.esptouch.demo_activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    /** SSID of the connected Wi-Fi without its quotes, or null when not connected. */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) return null;
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** BSSID of the connected access point, or null when not connected. */
    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** The SSID as sent to the device; SSIDs are sent as given. */
    public String getWifiConnectedSsidAscii(String ssid) {
        return ssid;
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
