// Stand-in for the P2P camera SDK's MyUtils: camera type test and the hotspot setup message; not the vendor's code.
package com.p2p.core.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MyUtils {
    /** Sub type of the 360° panorama camera. */
    private static final int SUB_TYPE_PANO_360 = 2;

    public static boolean is360Pano(int subType) {
        return subType == SUB_TYPE_PANO_360;
    }

    /** The setup message a camera reads from its hotspot (UDPApHander decodes it). */
    public static byte[] getApSendWifi(String deviceId, String ssid, String password, int type, String devicePassword) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(deviceId);
            out.writeUTF(ssid);
            out.writeUTF(password);
            out.writeInt(type);
            out.writeUTF(devicePassword);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The camera's address on its own hotspot: the gateway of the Wi-Fi the phone is on. */
    public static String getAPDeviceIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifi == null ? null : wifi.getDhcpInfo();
        if (info == null) return null;
        int g = info.gateway;
        return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >>> 24) & 0xff);
    }
}
