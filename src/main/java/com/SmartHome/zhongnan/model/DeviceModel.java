/*
 * Holds one sensor or device with links to its gateway and room, its status ints and a position
 * list. The two field-setting constructors and the copy constructor each set a different subset of
 * fields. FamilyModel.getDevice matches a device by mac and lightIndex together.
 */
package com.SmartHome.zhongnan.model;

import java.util.List;

/**
 * project	SmartHome
 * ClassName	DeviceModel
 * Description 	设备类
 *
 */
public class DeviceModel {
    public String mac;//传感器mac
    public String name;
    public String type;
    public int lightIndex;
    public GatewayModel gateway;//所属网关
    public RoomModel room;//所属房间
    public String pass;//传感器密码
    /**
     * Starts at -1 and keeps that value until setDevPosition is called; the two field-setting
     * constructors leave it alone.
     */
    private int devPosition = -1;
    public int online;//0=不在线，1=在线
    public int value;//网关布防撤防值
    public int linkageModel;//0=进入 and renter 状态 1=进入 or renter模式
    public int addr;//传感器地址

    private int curtainPosition; // 窗帘位置

    private List<Integer> index;

    public DeviceModel() {

    }

    /**
     * This is a shallow copy: gateway, room and the index list are the same objects as in the
     * source, so a change to the list through one model shows in the other. addr and
     * curtainPosition are not copied and stay 0.
     */
    public DeviceModel(DeviceModel deviceModel) {

        this.mac = deviceModel.mac;
        this.name = deviceModel.name;
        this.type = deviceModel.type;
        this.lightIndex = deviceModel.lightIndex;
        this.gateway = deviceModel.gateway;
        this.room = deviceModel.room;
        this.pass = deviceModel.pass;
        this.devPosition = deviceModel.devPosition;
        this.online = deviceModel.online;
        this.value = deviceModel.value;
        this.linkageModel = deviceModel.linkageModel;
        this.index = deviceModel.index;
    }

    /**
     * online and value stay 0, and devPosition stays -1. This constructor takes its Strings in the
     * order mac, name, type, while the next one takes type, name, mac, so mixing the two up still
     * compiles.
     */
    public DeviceModel(String mac, String name, String type, int lightIndex, GatewayModel gateway, RoomModel room, String pass) {
        this.mac = mac;
        this.name = name;
        this.type = type;
        this.lightIndex = lightIndex;
        this.gateway = gateway;
        this.room = room;
        this.pass = pass;

    }

    public DeviceModel(String type, String name, String mac, GatewayModel gateway, String pass) {
        this.type = type;
        this.name = name;
        this.mac = mac;
        this.gateway = gateway;
        this.pass = pass;
    }

    public int getCurtainPosition() {
        return curtainPosition;
    }

    public void setCurtainPosition(int curtainPosition) {
        this.curtainPosition = curtainPosition;
    }

    public int getDevPosition() {
        return devPosition;
    }

    public void setDevPosition(int devPosition) {
        this.devPosition = devPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }
}
