package com.SmartHome.zhongnan.model;

/**
 * ClassName	EnergySocketDM
 *
 */
public class EnergySocketDM extends DeviceModel {
	public String power;
	public String voltage;
	public String current;
	public int isEnableBtn;//普通用户 是否支持使用按钮 0=不使用 1=支持使用按钮
	public int statusAfterOn;//普通用户 上电后的状态 0=断电 1=开电 2=断电状态信息
	/**
	 * Leaves pass null, lightIndex 0, and power, voltage and current null until they are set.
	 */
	public EnergySocketDM(String type, String name, String mac, GatewayModel gateway) {
		super();
		this.type = type;
		this.name = name;
		this.mac = mac;
		this.gateway = gateway;
	}
	
	

}
