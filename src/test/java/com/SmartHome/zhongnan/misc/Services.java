package com.SmartHome.zhongnan.misc;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's services as Android would: each made once, then handed every start asked for. */
public class Services {
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<ActivityManager.RunningServiceInfo> listed = new ArrayList<>();

    /** Delivers the starts asked for so far to the services of these types; the others stay unstarted. */
    @SafeVarargs
    public final void run(Class<? extends Service>... types) throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (!Arrays.asList(types).contains(type))
                continue;
            ServiceController<? extends Service> service = running.get(type.getName());
            if (service == null) {
                // listed as running (ActivityManager.getRunningServices) from its creation on
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), type);
                listed.add(info);
                shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                        .setServices(listed);
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                running.put(type.getName(), service);
            }
            service.withIntent(intent).startCommand(0, 1);
            AppHost.settle();
        }
    }

    /** The app's process died: its services are gone without being told. */
    public void processDied() {
        running.clear();
        listed.clear();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(listed);
    }
}
