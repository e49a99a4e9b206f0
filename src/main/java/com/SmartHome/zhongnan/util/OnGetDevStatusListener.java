/*
 * Two overloads request device status, either without arguments or for one device ID.
 */
package com.SmartHome.zhongnan.util;

//获取设备状态回调接口
public interface OnGetDevStatusListener
{
     void getDevStatus();
     void getDevStatus(String deviceId);
}
