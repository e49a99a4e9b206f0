/*
 * One method with no arguments, called when the wait expires.
 */
package com.SmartHome.zhongnan.util;

//延时操作的超时回调接口
public interface OnTimeoutListener
{
     void onTimeOut();
}
