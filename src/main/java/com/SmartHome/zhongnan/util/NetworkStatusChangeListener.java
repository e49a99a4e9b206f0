/*
 * Broadcast receiver that, on any broadcast delivered to it, asks NetManager whether the network
 * is available. Only then does it reconnect the shared MqttManager client and log; otherwise it
 * does nothing.
 */
package com.SmartHome.zhongnan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;

//网络状态改变的监听器
public class NetworkStatusChangeListener extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(NetManager.getNetManager().isNetworkAvailable(context)==true)
		{
			MqttManager.getMqttManager().reConnect();//重新连接Mqtt
			Log.i("JSHouse", "networkStatusChange: ");
		}
	}
}
