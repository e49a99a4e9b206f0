/*
 * One method, given the switch's new boolean state on each change.
 */
package com.SmartHome.zhongnan.util;

//RecyclerView的Item中控制设备的switch按钮状态改变的监听器
public interface OnSwitchChangeListener
{
     public void check(boolean status);
}
