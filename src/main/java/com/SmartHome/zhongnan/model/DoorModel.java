package com.SmartHome.zhongnan.model;

/**
 * 门锁开门记录
 * Decoded from one getDoor record by Tools.getDoorByRecord. openId is the record id (text of an
 * integer), time is already formatted, name is the user and mode the way the door was opened.
 * lockName starts as "" so a record whose lock is not found shows no name.
 */
public class DoorModel {
    private String openId;
    private String famliyid;
    private String time;
    private String lockName = "";
    private String name;
    private String mode;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setFamliyid(String famliyid) {
        this.famliyid = famliyid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
