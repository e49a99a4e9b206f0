/*
 * Holds one camera's login, room, alarm and lamp state as fields; only cameraId, name and password
 * come from the constructor.
 */
package com.SmartHome.zhongnan.model;

/**
 * project	SmartHome
 * ClassName	CameraModel
 * Description	摄像头类
 *
 */
public class CameraModel {
    public String name;
    public String password;
    public int cameraId;
    public int online;
    public RoomModel room;
    public int maxAlarmIdCount;//普通用户设置报警时间最大增加数
    public String[] alarmIds;//普通用户拥有的最大alarmId
    public int value;//布防撤防值

    private int mainType;
    private int subType;
    /**
     * Boxed and starting true; setReserveImg(null) is accepted, and unboxing getReserveImg() would
     * then throw.
     */
    private Boolean isReserveImg = true;

    public int lampStatus = -1;//灯泡状态 0 关灯 1开灯  -1另一状态

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Boolean getReserveImg() {
        return isReserveImg;
    }

    public void setReserveImg(Boolean reserveImg) {
        isReserveImg = reserveImg;
    }

    /**
     * The other fields keep their defaults: online and value are 0, room and alarmIds are null,
     * and lampStatus is -1.
     */
    public CameraModel(int cameraId, String name, String password){
        this.cameraId=cameraId;
        this.name=name;
        this.password=password;
    }
}
