/*
 * Runs the scenes on a background thread: it sets up the widget MQTT connection, executes each
 * uuid and id pair in order, then stops itself for this start.
 */
package com.SmartHome.zhongnan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.SmartHome.zhongnan.util.Manager.WidgetMqttManager;

import java.util.ArrayList;

/**
 * 桌面快捷情景：ShortcutActivity把情景所在网关的uuid和情景id交给这里，
 * 用自己的MQTT连接（应用不一定在运行）执行每个网关上的情景
 */
public class ShortCutService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ArrayList<String> uuids = intent.getStringArrayListExtra("scence_uuid");
        final ArrayList<Integer> ids = intent.getIntegerArrayListExtra("scence_id");
        // Keeps this start's id so stopSelf(id) stops the service only if no later start has
        // arrived meanwhile.
        final int id = startId;
        // MQTT连接放在子线程
        new Thread() {
            @Override
            public void run() {
                WidgetMqttManager.getWidgetMqttManager().initWidgetMqtt(getApplicationContext());
                // 两个列表一一对应：uuids.get(i)网关上的ids.get(i)情景
                for (int i = 0; i < uuids.size() && i < ids.size(); i++) {
                    WidgetMqttManager.getWidgetMqttManager().executeScene(uuids.get(i), ids.get(i));
                }
                stopSelf(id);
            }
        }.start();
        // Returns at once while the thread keeps working; if the process is killed the service is
        // not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
