/*
 * Keeps JSService running. On create, on every start command and on destroy, it checks whether a
 * service named "JSService" is working and starts it if not.
 */
package com.SmartHome.zhongnan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.SmartHome.zhongnan.util.ServiceMangerUtils;

/**
 * 守护服务，JSService 未运行时将其启动
 */

public class JSGuardService extends Service {
    public static final String TAG = "JSService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServiceOne();
        // START_REDELIVER_INTENT has the system recreate this service after it is killed and
        // redeliver the last intent, which runs the check again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startServiceOne();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startServiceOne();
    }

    private void startServiceOne() {
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), "JSService")) {
            Intent intent = new Intent(this, JSService.class);
            startService(intent);
        }
    }
}
