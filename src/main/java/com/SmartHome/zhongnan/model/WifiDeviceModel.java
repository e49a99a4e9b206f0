package com.SmartHome.zhongnan.model;

import java.io.Serializable;

/**
 * WIFI设备（如WIFI插座）
 * Built from a dev_list entry of getWifiDevice. online and value (socket status) follow the IR
 * broker; both start at 0, so a device shows offline and off until it reports.
 */
public class WifiDeviceModel implements Serializable {
    private String id;
    private String uuid;
    private String type;
    private String mac;
    private String name;
    private String fwVer;//固件版本，未上报时为null
    private int online;//0=不在线，1=在线
    private int value;//插座状态 0=关 1=开
    /**
     * Stays -1 until a saved position is assigned.
     */
    private int wifiPosition = -1;
    public RoomModel room;//所属房间

    public WifiDeviceModel(String id, String uuid, String type, String mac, String name) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.mac = mac;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getWifiPosition() {
        return wifiPosition;
    }

    public void setWifiPosition(int wifiPosition) {
        this.wifiPosition = wifiPosition;
    }
}
