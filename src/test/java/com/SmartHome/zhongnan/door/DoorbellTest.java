/*
 * Tests the doorbell side of the app: the doorbell account registered at login, the old and new
 * doorbell screens on the daily tab, and the push that opens the call screen. Robolectric does not
 * run started services by itself, so runStarted drains the queue of started-service intents and
 * creates and starts those of the asked class, with the doorbell SDK's keep-alive service bound
 * beforehand. Tests log in, run the registration service where needed, then check the cloud's
 * bellUsers and bells tables, the activity that follows the main one, or the latest toast.
 */
package com.SmartHome.zhongnan.door;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.service.DoorRegistService;
import com.SmartHome.zhongnan.view.MainActivity;
import com.szjcyh.demo.function.ui.DoorbellCallActivity;
import com.szjcyh.demo.function.ui.DoorbellHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;
import cn.jcyh.mysmartdemo.doorbell.DoorBellHomeActivity;
import cn.jcyh.mysmartdemo.http.action.DoorBellAction;
import cn.jcyh.mysmartdemo.service.KeepBackLocalService;
import cn.jcyh.nimlib.http.HttpAction;
import cn.jpush.android.api.JPushInterface;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doorbell account made at login, the doorbell screens and the ring push. */
public class DoorbellTest extends HomeBase {

    /** Runs the started services of this class, as Android would; returns whether one was started. */
    static boolean runStarted(Class<? extends android.app.Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // what Android hands a client that binds the doorbell SDK's service
        KeepBackLocalService keep = Robolectric.buildService(KeepBackLocalService.class).create().get();
        // Makes bindService calls for KeepBackLocalService connect to the binder of the real
        // instance built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepBackLocalService.class), keep.onBind(null));
        boolean started = false;
        // Empties the whole queue; intents for other classes are removed without being run, so a
        // later call will not see them.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            if (type.getName().equals(i.getComponent().getClassName())) {
                // Each matching intent gets its own new service instance, created and sent one
                // start command.
                Robolectric.buildService(type, i).create().startCommand(0, 1);
                started = true;
            }
        AppHost.settle();
        return started;
    }

    /** The password the app registered for the doorbell account on the cloud. */
    String registeredPassword() throws Exception {
        // Null when no bellUsers row has the user's phone.
        JSONArray users = hosts.cloud.rows("bellUsers");
        for (int i = 0; i < users.length(); i++)
            if (PHONE.equals(users.getJSONObject(i).getString("phone")))
                return users.getJSONObject(i).getString("password");
        return null;
    }

    MainActivity dailyTab(MainActivity main) {
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        return main;
    }

    @Test
    public void registersTheDoorbellAccountAndSyncsItsDoorbells() throws Exception {
        // A doorbell bound to this account before login gives the registration service a doorbell
        // to sync into the bells table.
        HttpAction.bindDoorbell("znyk" + PHONE, "SN0001");
        login();
        assertTrue(runStarted(DoorRegistService.class));
        assertNotNull(registeredPassword());
        JSONArray bells = hosts.cloud.rows("bells");
        assertEquals(1, bells.length());
        assertEquals("SN0001", bells.getJSONObject(0).getString("sn"));
        assertEquals(PHONE, bells.getJSONObject(0).getJSONArray("userPhones").getString(0));
    }

    /** At a later login the account already exists: its saved credentials log in to the old doorbell SDK. */
    @Test
    public void anExistingAccountLogsInToTheOldSdk() throws Exception {
        login();
        runStarted(DoorRegistService.class);
        // Adding the account with the same password the app registered makes the next registration
        // run find an existing account.
        DoorBellAction.addUser(PHONE, registeredPassword(), "SN0001");
        Application app = RuntimeEnvironment.getApplication();
        // Starting the service again stands for a later login.
        app.startService(new Intent(app, DoorRegistService.class));
        runStarted(DoorRegistService.class);
        // The existing-account path shows as a start of KeepBackLocalService.
        assertTrue(runStarted(KeepBackLocalService.class));
    }

    @Test
    public void opensTheOldDoorbellScreen() throws Exception {
        MainActivity main = login();
        runStarted(DoorRegistService.class);
        DoorBellAction.addUser(PHONE, registeredPassword(), "SN0001");
        dailyTab(main).findViewById(R.id.daily_doorbell).performClick();
        // the doorbell login answers on its own thread
        for (int i = 0; i < 20 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
            AppHost.settle();
        Activity home = AppHost.follow(main);
        assertEquals(DoorBellHomeActivity.class, home.getClass());
        // The user passed to the old doorbell screen has the phone as its account.
        assertEquals(PHONE, ((DoorBellUser) home.getIntent().getSerializableExtra("doorbellUser")).getAccount());
    }

    @Test
    public void theOldDoorbellRefusesAWrongPassword() throws Exception {
        MainActivity main = login();
        runStarted(DoorRegistService.class);
        // A password other than the registered one makes the old SDK's login fail.
        DoorBellAction.addUser(PHONE, "another", "SN0001");
        dailyTab(main).findViewById(R.id.daily_doorbell).performClick();
        AppHost.settle();
        assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void opensTheNewDoorbellScreen() throws Exception {
        MainActivity main = login();
        dailyTab(main).findViewById(R.id.daily_doorbell_new).performClick();
        assertEquals(DoorbellHomeActivity.class, AppHost.follow(main).getClass());
    }

    static Intent push(String action, JSONObject extra) {
        // The category, with the JPush action, lets the broadcast reach the app's push receiver.
        Intent push = new Intent(action).addCategory("com.SmartHome.zhongnan");
        // JPush extras travel as one JSON string under its extra key.
        return push.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
    }

    @Test
    public void aRingOpensTheCallScreen() throws Exception {
        MainActivity main = login();
        // A ring carries type, img_url and SN; the call screen receives SN as from_account and
        // img_url as file_path.
        JSONObject ring = new JSONObject().put("type", 0).put("img_url", "http://bell/snap1.jpg").put("SN", "SN0001");
        main.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ring));
        Activity call = AppHost.follow(main);
        assertEquals(DoorbellCallActivity.class, call.getClass());
        assertEquals("SN0001", call.getIntent().getStringExtra("from_account"));
        assertEquals("http://bell/snap1.jpg", call.getIntent().getStringExtra("file_path"));
    }

    /** A custom message, or a notification without the doorbell's fields, opens nothing. */
    @Test
    public void otherPushesOpenNothing() throws Exception {
        MainActivity main = login();
        JSONObject ring = new JSONObject().put("type", 0).put("img_url", "http://bell/snap1.jpg").put("SN", "SN0001");
        // The same payload as a custom message instead of a notification.
        main.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, ring));
        // A notification holding only type, without img_url and SN.
        main.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject().put("type", 0)));
        AppHost.settle();
        // follow returning main itself means no other activity was started.
        assertEquals(main, AppHost.follow(main));
    }
}
