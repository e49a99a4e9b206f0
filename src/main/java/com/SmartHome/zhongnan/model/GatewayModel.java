/*
 * Holds one gateway with its device list, online flag, addresses and version strings.
 */
package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName	GatewayModel
 * Description	网关类
 *
 */
public class GatewayModel {
    public int id;
    public String name;
    public String uuid;
    public int online;
    /**
     * Until they are set, mac and routerMac read as the text 无, both version strings read as "0",
     * and bindIp is -1.
     */
    public String mac = "无";
    public String routerMac = "无";
    public String hardwareVer = "0";
    public String softwareVer = "0";
    public List<DeviceModel> devices = new ArrayList<DeviceModel>();
    public boolean isUpdating;//是否正在更新
    public int bindIp = -1;//指向绑定的路由器

    public GatewayModel(int id, String name, String uuid) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
    }
}
