/*
 * Extends DeviceModel with an alert flag and a last-alert time, both 0 until set; the constructor
 * fills only the inherited identity fields.
 */
package com.SmartHome.zhongnan.model;

public class SensorDM extends DeviceModel {
    public int alert;   //是否报警     1 是     0 否
    public long lastAlertTime;

    public SensorDM(String type, String name, String mac, GatewayModel gatewayModel) {
        this.type = type;
        this.name = name;
        this.mac = mac;
        this.gateway = gatewayModel;
    }
    public SensorDM() {}
}
