/*
 * Records one alert from a sensor and, while it is being constructed, links it to the matching
 * device in the shared family list.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.model.manager.FamilyManager;

import java.util.Iterator;

/**
 * ClassName	AlertModel
 * Description	提示信息类
 *
 */
public class AlertModel{
    public int id;
    public long time;
    public String uuid;
    public String mac;//传感器mac
	public DeviceModel deviceModel;
	public String deviceType;
    
    public AlertModel(int id, String uuid, String mac, long time,String deviceType){
        this.id = id;
        this.time = time;
        this.uuid = uuid;
        this.mac = mac;
        // FamilyManager's familyList must already be filled. The loops check every gateway whose
        // uuid matches, then that gateway's devices by mac, and never stop early, so the last
        // match wins and deviceModel stays null if nothing matches.
        for (FamilyModel familyModel : FamilyManager.getFamilyManager().familyList) {
            for (GatewayModel gatewayModel : familyModel.gateways) {
                if(gatewayModel.uuid.equals(uuid)){
                    for (DeviceModel deviceModel : gatewayModel.devices) {
                        if(deviceModel.mac.equals(mac)){
                            this.deviceModel=deviceModel;
                        }
                    }
                }
            }
        }
		this.deviceType=deviceType;
    }
}
