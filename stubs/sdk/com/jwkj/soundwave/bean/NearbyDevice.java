// Stand-in for the sound-wave SDK's NearbyDevice: a camera's answer after sound-wave setup; not the vendor's code.
package com.jwkj.soundwave.bean;

import java.nio.ByteBuffer;

public class NearbyDevice {
    private int deviceId;
    private String ip;

    /** The answer carries the camera id as a 4-byte big-endian int. */
    public static NearbyDevice getDeviceInfoByByteArray(byte[] data) {
        NearbyDevice device = new NearbyDevice();
        device.deviceId = ByteBuffer.wrap(data).getInt();
        return device;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
