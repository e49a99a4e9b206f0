/*
 * Callbacks for gateway online and offline changes, the end of a refresh, and each reported
 * detail: MACs, bound IP, software and hardware versions.
 */
package com.SmartHome.zhongnan.util;

//检查设备网络状态是否发生改变的回调接口
public interface OnGatewayNetChangeListener
{
	void onGatewayOnline();
	void onGatewayOffline();
	void refreshGatewayDone();
	void setGatewayMac(String mac);
	void setGatewayRouterMac(String mac);
	void setBindIp(int ip);
	void setGatewaySoftwareVer(String version);
	void setGatewayHardwareVer(String version);
}
