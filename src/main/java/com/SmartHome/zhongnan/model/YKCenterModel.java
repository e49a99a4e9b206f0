package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外中心（遥控中心）
 * id, uuid, mac and name come from the remote_list entries of getYKIR/getNewYKIR. online and
 * fw_ver follow the IR broker's 1001/1003 notices; fw_ver stays null until one reports it.
 */
public class YKCenterModel {
    private String id;
    private String uuid;
    private String mac;
    private String name;
    private boolean isNew;//true: 新版接口 false: 旧版接口
    private boolean online;
    private String fw_ver;
    /**
     * Starts empty, so remotes can be added without a null check.
     */
    private List<YKModel> ykModelList = new ArrayList<>();//该中心下的红外设备

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getFw_ver() {
        return fw_ver;
    }

    public void setFw_ver(String fw_ver) {
        this.fw_ver = fw_ver;
    }

    public List<YKModel> getYkModelList() {
        return ykModelList;
    }

    //添加红外设备到该中心
    public void addYKModek(YKModel ykModel) {
        ykModelList.add(ykModel);
    }
}
