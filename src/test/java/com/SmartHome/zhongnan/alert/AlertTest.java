/*
 * Tests the alert history screen and live alarms from three sensors on the gateway host. sensors
 * adds the devices (the pir armed through work_status 1, the door sensor in a new bedroom). alerts
 * opens the history from the Mine tab and logs in only while main is null, so a test can open it
 * twice. rows reads the list through its adapter, press sends a down touch before the click so the
 * view's touch listener sees it, and returnResult hands a finished screen's result to its caller.
 * A gateway alarm must reach the open list, the cloud table, the device tile and the sound, or
 * become a notification once every activity is stopped.
 */
package com.SmartHome.zhongnan.alert;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.scene.ScreenBase;
import com.SmartHome.zhongnan.util.Manager.SoundManager;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert history (Mine → 报警信息) and a sensor's alarm as it happens. */
public class AlertTest extends ScreenBase {
    static final String PIR = "aa0002", DOOR = "aa0003", SMOKE = "aa0004";

    /** Opens Mine → 报警信息 (logging in first). */
    private Activity alerts() {
        // login sets main; later calls reuse the signed-in main screen.
        if (main == null)
            login();
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnAlertInfo).performClick();
        return AppHost.follow(main);
    }

    /** The alert texts in the list's order. */
    private static List<String> rows(Activity alerts) {
        ListView list = alerts.findViewById(R.id.lvPullable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvItem)).getText().toString());
        return rows;
    }

    /** A finger on the view (its touch listener sees the press), then the click. */
    private static void press(View view) {
        // The down touch lets the touch listener record the press, and the cancel ends the gesture
        // without a second click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        AppHost.settle();
    }

    /** The finished activity's result reaches the one that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        // Passes the finished screen's own start intent, result code and result data to the
        // caller, then settles.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    private static Class<?> nextStarted() throws Exception {
        // Returns the class of the activity the application started next, so the test can check
        // which screen a link opens without running it.
        return Class.forName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private void sensors() throws Exception {
        // The bedroom is a new room; the door sensor goes there and the pir is armed with
        // work_status 1.
        int bedroom = hosts.cloud.addRoom(familyId, "卧室");
        addDevices(device("pir", PIR, "人体感应").put("work_status", 1), device("door", DOOR, "门磁").put("room", bedroom),
                device("smoke", SMOKE, "烟感"));
    }

    @Test
    public void showsDetailsLinksAndDeletesAlerts() throws Exception {
        sensors();
        // Times are in seconds: the door alert is 200 s old and the pir alert 100 s, and the list
        // shows the pir's text first.
        long now = System.currentTimeMillis() / 1000;
        hosts.cloud.addAlert(GATEWAY, DOOR, "door", now - 200);
        hosts.cloud.addAlert(GATEWAY, PIR, "pir", now - 100);
        Activity alerts = alerts();
        assertEquals(Arrays.asList("有人闯入", "门被打开了"), rows(alerts));

        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "门被打开了");
        // Clicking a row opens a menu, and 报警详情 opens the details screen.
        tapDialog("报警详情");
        Activity info = AppHost.follow(alerts);
        // The details must name the device, the alert text, the room and the gateway.
        assertTrue(AppHost.texts(info).containsAll(Arrays.asList("门磁", "门被打开了", "卧室", "网关")));
        info.findViewById(R.id.tvDeviceType).performClick();
        // Device type and gateway name each link to their own screen; only the started class is
        // checked.
        assertEquals(DeviceActivity.class, nextStarted());
        info.findViewById(R.id.tvGatewayName).performClick();
        assertEquals(GatewayActivity.class, nextStarted());
        // back to the alarm's room: the main screen turns to the bedroom's page
        info.findViewById(R.id.tvCurrentRoom).performClick();
        assertTrue(info.isFinishing());
        // Results are passed by hand, from details to history and then from history to main; after
        // a second of looper time, main shows room page 1.
        returnResult(info, alerts);
        assertTrue(alerts.isFinishing());
        returnResult(alerts, main);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, main.getRoomsFragment().vpRooms.getCurrentItem());

        alerts = alerts();
        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "有人闯入");
        tapDialog("删除报警");
        tapDialog("确定");
        assertEquals(Arrays.asList("门被打开了"), rows(alerts));
        // Deleting removes the cloud row as well; clearing empties both the list and the table and
        // shows tvEmpty.
        assertEquals(1, hosts.cloud.rows("alerts").length());
        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "门被打开了");
        tapDialog("清空报警");
        tapDialog("确定");
        assertEquals(0, rows(alerts).size());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(0, hosts.cloud.rows("alerts").length());
    }

    /** All keeps the cloud's order; a column sorts by it, and pressing it again turns the order round. */
    @Test
    public void sortsByTypeRoomAndTime() throws Exception {
        sensors();
        // Ages are smoke 100 s, door 200 s and pir 300 s; All shows smoke, pir, door, which is the
        // cloud's order.
        long now = System.currentTimeMillis() / 1000;
        hosts.cloud.addAlert(GATEWAY, DOOR, "door", now - 200);
        hosts.cloud.addAlert(GATEWAY, PIR, "pir", now - 300);
        hosts.cloud.addAlert(GATEWAY, SMOKE, "smoke", now - 100);
        Activity alerts = alerts();
        List<String> all = Arrays.asList("有烟雾泄漏", "有人闯入", "门被打开了");
        assertEquals(all, rows(alerts));
        // The first press on time lists newest first (smoke, door, pir), and a second press
        // reverses it.
        press(alerts.findViewById(R.id.rbTimeAlert));
        assertEquals(Arrays.asList("有烟雾泄漏", "门被打开了", "有人闯入"), rows(alerts));
        press(alerts.findViewById(R.id.rbTimeAlert));
        assertEquals(Arrays.asList("有人闯入", "门被打开了", "有烟雾泄漏"), rows(alerts));
        // Type and room each sort, and a second press reverses; the room order puts the bedroom's
        // door alert at one end.
        press(alerts.findViewById(R.id.rbTypeAlert));
        assertEquals(Arrays.asList("有烟雾泄漏", "有人闯入", "门被打开了"), rows(alerts));
        press(alerts.findViewById(R.id.rbTypeAlert));
        assertEquals(Arrays.asList("门被打开了", "有人闯入", "有烟雾泄漏"), rows(alerts));
        press(alerts.findViewById(R.id.rbRoomAlert));
        assertEquals(Arrays.asList("有人闯入", "有烟雾泄漏", "门被打开了"), rows(alerts));
        press(alerts.findViewById(R.id.rbRoomAlert));
        assertEquals(Arrays.asList("门被打开了", "有烟雾泄漏", "有人闯入"), rows(alerts));
        // a column pressed again after another one comes back in its last order
        press(alerts.findViewById(R.id.rbTimeAlert));
        assertEquals(Arrays.asList("有人闯入", "门被打开了", "有烟雾泄漏"), rows(alerts));
        press(alerts.findViewById(R.id.rbAllAlert));
        assertEquals(all, rows(alerts));
        // an alert deleted from a sorted list is the one that goes
        press(alerts.findViewById(R.id.rbRoomAlert));
        assertEquals(Arrays.asList("门被打开了", "有烟雾泄漏", "有人闯入"), rows(alerts));
        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "有人闯入");
        tapDialog("删除报警");
        tapDialog("确定");
        assertEquals(Arrays.asList("门被打开了", "有烟雾泄漏"), rows(alerts));
        press(alerts.findViewById(R.id.rbAllAlert));
        assertEquals(Arrays.asList("有烟雾泄漏", "门被打开了"), rows(alerts));
    }

    /** In a sorted list, the alert deleted is the one picked though an alarm came in meanwhile; clearing empties it. */
    @Test
    public void aSortedListDeletesThePickedAlertAndEmptiesOnClear() throws Exception {
        sensors();
        long now = System.currentTimeMillis() / 1000;
        hosts.cloud.addAlert(GATEWAY, DOOR, "door", now - 200);
        hosts.cloud.addAlert(GATEWAY, PIR, "pir", now - 100);
        Activity alerts = alerts();
        // The list is sorted by time and the delete menu is opened for the door alert before the
        // smoke alarm arrives at the top.
        press(alerts.findViewById(R.id.rbTimeAlert));
        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "门被打开了");
        tapDialog("删除报警");
        gateway.report(SMOKE, "smoke_value", 1);
        // Allows up to ten settles for the third row to appear.
        for (int i = 0; i < 10 && rows(alerts).size() < 3; i++)
            AppHost.settle();
        assertEquals(Arrays.asList("有烟雾泄漏", "有人闯入", "门被打开了"), rows(alerts));
        // Confirming deletes the door alert even though the rows moved after it was picked.
        tapDialog("确定");
        assertEquals(Arrays.asList("有烟雾泄漏", "有人闯入"), rows(alerts));
        clickItem((ListView) alerts.findViewById(R.id.lvPullable), "有人闯入");
        tapDialog("清空报警");
        tapDialog("确定");
        assertEquals(0, rows(alerts).size());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** With the app on screen: the tile alarms, the sound plays, and the open history takes the new alert. */
    @Test
    public void anArmedSensorsAlarmShowsAndIsRecorded() throws Exception {
        sensors();
        Activity alerts = alerts();
        assertEquals(0, rows(alerts).size());
        // The pir is armed, so its report becomes an alarm; up to ten settles are allowed for the
        // row.
        gateway.report(PIR, "pir_value", 1);
        for (int i = 0; i < 10 && rows(alerts).isEmpty(); i++)
            AppHost.settle();
        assertEquals(Arrays.asList("有人闯入"), rows(alerts));
        assertEquals(1, hosts.cloud.rows("alerts").length());
        // Waits up to ten settles for the tile's ivAlert to become visible.
        for (int i = 0; i < 10 && item(main.getRoomsFragment().gvDevices, "人体感应").findViewById(R.id.ivAlert).getVisibility() != View.VISIBLE; i++)
            AppHost.settle();
        assertEquals(View.VISIBLE, item(main.getRoomsFragment().gvDevices, "人体感应").findViewById(R.id.ivAlert).getVisibility());
        // soundPool is private in SoundManager, so it is read by reflection and its shadow is
        // asked which resource was played.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        assertTrue(shadowOf((SoundPool) field.get(SoundManager.getSoundManager())).wasResourcePlayed(R.raw.alert_pir));
        // While the app is in the foreground, no notification is posted.
        assertEquals(0, notifications().size());
        // the sound holds its turn for two seconds
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** In the background the alarm is a notification instead, and it opens the history. */
    @Test
    public void inTheBackgroundAnAlarmIsANotificationThatOpensTheHistory() throws Exception {
        sensors();
        login();
        // Pauses each resumed activity and stops every resumed, paused and started one, so the app
        // is in the background; each stage's activities are copied first because stage changes
        // alter them.
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED})
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED)
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
            }
        // The smoke report now has to end as one notification.
        gateway.report(SMOKE, "smoke_value", 1);
        for (int i = 0; i < 10 && notifications().isEmpty(); i++)
            AppHost.settle();
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertTrue(shadowOf(notification).getContentTitle().toString().endsWith("有设备报警"));
        // The intent saved in the notification's pending intent is started directly, and it must
        // open AlertActivity showing the smoke alert.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity alerts = AppHost.start(open);
        assertEquals(AlertActivity.class, alerts.getClass());
        assertEquals(Arrays.asList("有烟雾泄漏"), rows(alerts));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
