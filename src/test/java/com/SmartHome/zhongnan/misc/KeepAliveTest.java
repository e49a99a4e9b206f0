/*
 * These tests act out the app's process being killed and its scheduled job bringing it back.
 * restartByJob() settles and starts a fresh process. It registers any listeners, marks the
 * services dead and empties the family manager. It then checks that the pending job is
 * MyJobService, starts that job and runs JSService and JSGuardService. Afterwards the tests check
 * MQTT reconnection, the reloaded home, the push alias after a locale change, and that a home
 * reload is skipped when the last one is under 120 seconds old. lastReload() sets that time in
 * shared preferences before a restart, and the default locale is restored after each test.
 */
package com.SmartHome.zhongnan.misc;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.greendao.DbManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.service.JSGuardService;
import com.SmartHome.zhongnan.service.JSService;
import com.SmartHome.zhongnan.service.MyJobService;
import com.SmartHome.zhongnan.util.Manager.MqttManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeepAliveTest extends HomeBase {
    private final Services services = new Services();
    /**
     * The default locale is captured when the test instance is built, so the tests can change it
     * and language() can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void language() {
        Locale.setDefault(locale);
    }

    /** The app's process is gone; the job the app scheduled brings its services back (to these listeners). */
    private void restartByJob(Object... listeners) throws Exception {
        // Settling first lets work started before the simulated death finish.
        AppHost.settle();
        AppHost.freshProcess();
        // Listeners are registered only after freshProcess, so the restarted services' events
        // reach them.
        for (Object listener : listeners)
            EventBus.getDefault().register(listener);
        services.processDied();
        // Emptying the family manager means any home found afterwards must have been reloaded by
        // the restarted services.
        FamilyManager.getFamilyManager().familyList.clear();
        FamilyManager.getFamilyManager().clearCurrentFamily();
        Context app = RuntimeEnvironment.getApplication();
        // The job with id 1 must still be pending and must name MyJobService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // The job is started with null parameters. Only its effect of bringing the services back
        // is used.
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        services.run(JSService.class, JSGuardService.class);
    }

    /**
     * Polls up to 10 settles and then reports the final state. That lets a test assert that the
     * app stayed disconnected.
     */
    private static boolean connected() {
        for (int i = 0; i < 10 && !MqttManager.getMqttManager().isCoonected(); i++)
            AppHost.settle();
        return MqttManager.getMqttManager().isCoonected();
    }

    /**
     * Stores a time secondsAgo before now, in milliseconds. commit writes it synchronously, so the
     * restart that follows reads it.
     */
    private static void lastReload(long secondsAgo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PHICOMM_SMART_HOUSE", Context.MODE_PRIVATE).edit()
                .putLong("REALIVEREALIVE", System.currentTimeMillis() - secondsAgo * 1000).commit();
    }

    @Test
    public void theServicesLogInAgainReloadTheHomeAndReconnect() throws Exception {
        login();
        restartByJob();
        assertTrue(connected());
        assertEquals("我的家", FamilyManager.getFamilyManager().getCurrentFamily().name);
        DeviceModel light = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0).devices.get(0);
        assertEquals(LIGHT, light.mac);

        // Paho's forcible disconnect with no quiesce and a 100 ms timeout drops the connection.
        // The connectivity broadcast that follows must bring it back.
        MqttManager.getMqttManager().mqttClient.disconnectForcibly(0, 100);    // the network went away
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(connected());

        int uid = UserManager.getUserManager().getCurrentUser(RuntimeEnvironment.getApplication()).uid;
        // The push alias is the user's uid with a language suffix: _en after switching to English
        // and _zh after switching back to Chinese.
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.settle();
        assertEquals(uid + "_en", JPushInterface.getAlias());
        Locale.setDefault(Locale.CHINA);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.settle();
        assertEquals(uid + "_zh", JPushInterface.getAlias());
    }

    @Test
    public void theHomeIsReloadedAtMostOnceIn120Seconds() throws Exception {
        login();
        // A reload 60 seconds ago is inside the 120-second window, so the restart logs in but does
        // not reload the home or connect.
        lastReload(60);
        restartByJob();
        assertFalse(connected());                   // logged in, but the home is not loaded again yet
        // At 120 seconds ago the window has passed, so this restart reloads the home and connects.
        lastReload(120);
        restartByJob();
        assertTrue(connected());
    }

    @Test
    public void devicesFetchedWhenTheLocalListIsEmptyAreAnnouncedOnceLoaded() throws Exception {
        login();
        // Deleting the stored gateways leaves the local list empty, so the restarted services must
        // fetch the devices.
        DbManager.getInstance().getDaoSession(RuntimeEnvironment.getApplication()).getGatewayInfoDao().deleteAll();
        Announcements listener = new Announcements();
        restartByJob(listener);
        assertTrue(connected());
        // A list holding only 1 means exactly one load-complete announcement was made, and the
        // home held one gateway by then.
        assertEquals(Arrays.asList(1), listener.gateways);
        // Unregistering keeps this listener from hearing events in later tests.
        EventBus.getDefault().unregister(listener);
    }

    /** How many gateways the home holds each time its devices are announced as loaded. */
    public static class Announcements {
        /**
         * The list accepts adds from whatever thread posts the event while the test reads it.
         */
        final List<Integer> gateways = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            // Only the device-load-complete action counts. The gateway count is read at the moment
            // the event arrives.
            if (message.getAction().equals("com.SmartHome.zhongnanGET_DEV_COMPLETE"))
                gateways.add(FamilyManager.getFamilyManager().getCurrentFamily().gateways.size());
        }
    }
}
