/*
 * startShowNetSpeed records a first byte count and time, then a daemon Timer runs once a second on
 * its own thread. Each run turns the received-KB change since the previous reading into a
 * per-second rate, saves the new reading and hands the text to the handler, which delivers it on
 * its own thread.
 */
package com.SmartHome.zhongnan.util;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网速显示
 * Once started, sends the handler a message with what 100 every second, carrying this app's
 * receive speed in obj as text such as "12kb/s". Stops when the context is an Activity that is
 * finishing.
 */
public class NetSpeedUtils {

    public static final int MSG_NET_SPEED = 100;

    private Context context;
    private Handler handler;
    private long lastTotalRxBytes;
    private long lastTimeStamp;

    public NetSpeedUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    timer.cancel();
                    return;
                }
                showNetSpeed();
            }
        }, 1000, 1000);
    }

    //本应用收到的字节数(KB)
    private long getTotalRxBytes() {
        long rx = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // UNSUPPORTED becomes 0, so on such devices every reading is 0 and the speed stays at
        // 0kb/s.
        return rx == TrafficStats.UNSUPPORTED ? 0 : rx / 1024;
    }

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // The floor of 1 ms avoids dividing by zero when two readings fall in the same
        // millisecond.
        long interval = Math.max(nowTimeStamp - lastTimeStamp, 1);
        // KB gained times 1000 over elapsed ms gives KB per second, truncated to an integer: 300
        // KB in 1500 ms gives 200, and 5 KB in 1003 ms gives 4.
        long speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / interval;
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        Message msg = handler.obtainMessage(MSG_NET_SPEED, speed + "kb/s");
        handler.sendMessage(msg);
    }
}
