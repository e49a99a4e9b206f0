/*
 * Two callbacks report whether unbinding succeeded or failed, each given the device ID.
 */
package com.SmartHome.zhongnan.util;

//解绑设备回调接口
public interface OnGatewayDeleteListener
{
	public void onGatewayDeleteSucceed(String deviceId);
	public void onGatewayDeleteFail(String deviceId);
}
