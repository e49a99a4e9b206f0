package com.SmartHome.zhongnan.model;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙Mesh灯
 * rssi is stored as an absolute value; bytes is the raw scan record and meshadress the mesh
 * address read from it.
 */
public class BluetoothDeviceModel {
    private BluetoothDevice device;
    private int rssi;
    private byte[] bytes;
    private int meshadress;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getMeshadress() {
        return meshadress;
    }

    public void setMeshadress(int meshadress) {
        this.meshadress = meshadress;
    }
}
