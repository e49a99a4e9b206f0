package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面小部件使用的家庭
 * Only id and name come from getFamily; the lists are filled by WidgetDeviceManager and
 * WidgetMqttManager. Every list starts empty, not null.
 */
public class WidgetFamilyModel {
    private int familyId;
    private String familyName;
    public List<GatewayModel> gateways = new ArrayList<>();
    public List<DeviceModel> allDevices = new ArrayList<>();//所有网关下的设备
    public List<SceneModel> scenes = new ArrayList<>();
    public List<YKModel> freeYK = new ArrayList<>();//红外设备

    public WidgetFamilyModel(int familyId, String familyName) {
        this.familyId = familyId;
        this.familyName = familyName;
    }

    public int getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }
}
