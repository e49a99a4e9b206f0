package com.SmartHome.zhongnan.scene;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.SmartHome.zhongnan.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import host.AppHost;
import host.IrCenterDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Daily → 定时, on the gateway and Wi-Fi socket stand-ins. */
public class TimerTest extends ScreenBase {
    /**
     * Set only by socket() and stopped after each test, so it stays null in tests that never call
     * socket().
     */
    private IrCenterDevice socket;

    /** The family's Wi-Fi socket "热水器", powered on. */
    private IrCenterDevice socket() throws Exception {
        String mac = "AA:BB:CC:00:00:09";
        String uuid = hosts.cloud.addHardware(mac, "wifi_socket");
        cloud("addYKIR", "family_id", familyId, "mac", mac, "name", "热水器");
        socket = new IrCenterDevice(hosts.broker.url(), uuid, mac, "wifi_socket", 0);
        socket.cloud = hosts.cloud;
        socket.start();
        return socket;
    }

    @After
    public void stopSocket() throws Exception {
        if (socket != null)
            socket.stop();
    }

    /**
     * Polls until the list holds at least count rows or ten settles have passed, and returns the
     * list either way.
     */
    private static ListView list(Activity timers, int count) {
        ListView list = timers.findViewById(R.id.lvTimer);
        for (int i = 0; i < 10 && list.getAdapter().getCount() < count; i++)
            AppHost.settle();
        return list;
    }

    @Test
    public void browsesAndDeletesGatewayAndSocketTimers() throws Exception {
        int scene = gateway.addScene("晚安_2", SceneTest.lightOn(LIGHT, 0));
        gateway.addTimer(new JSONObject().put("mac", LIGHT).put("dev_type", "light_sw_1").put("switch", 1)
                .put("execute_time", "07:30").put("repeat_day", "0111110"));
        // A scene timer with mask 1111111 is shown as 每天.
        gateway.addTimer(new JSONObject().put("scene_id", scene).put("execute_time", "22:00").put("repeat_day", "1111111"));
        socket();
        // One day ahead, so the socket timer is still pending and is shown as 不重复. It is stored
        // both on the socket and in the cloud.
        long at = System.currentTimeMillis() + 86400000L;
        socket.timers.put(at, 1);
        hosts.cloud.addWifiTimer(socket.uuid, at, 1);

        ListView list = list(openDaily("定时"), 3);
        // the socket's timers come from the cloud, after the gateway's
        for (int i = 0; i < 20 && item(list, "打开热水器") == null; i++)
            AppHost.settle();
        assertNotNull(viewWithText(item(list, "打开台灯"), "07:30"));
        assertNotNull(viewWithText(item(list, "打开台灯"), "周一 周二 周三 周四 周五"));
        assertNotNull(viewWithText(item(list, "晚安"), "每天"));
        assertNotNull(viewWithText(item(list, "打开热水器"), "不重复"));

        clickItem(list, "打开台灯");
        tapDialog("确定");
        // Each row is deleted with one confirmation, and the socket row must also empty the
        // socket's own timers map.
        clickItem(list, "打开热水器");
        tapDialog("确定");
        assertEquals(1, held(gateway, "timers", 1).length());
        assertEquals(scene, gateway.timers().getJSONObject(0).getInt("scene_id"));
        for (int i = 0; i < 10 && list.getAdapter().getCount() > 1; i++)
            AppHost.settle();
        assertNull(item(list, "打开台灯"));
        assertNull(item(list, "打开热水器"));
        assertNotNull(item(list, "晚安"));
        assertTrue(socket.timers.isEmpty());
    }

    @Test
    public void deletingASceneTimerKeepsAnotherScenesTimerAtTheSameTime() throws Exception {
        int night = gateway.addScene("晚安_2", SceneTest.lightOn(LIGHT, 0));
        int away = gateway.addScene("离家_3", SceneTest.lightOn(LIGHT, 0));
        gateway.addTimer(new JSONObject().put("scene_id", night).put("execute_time", "22:00").put("repeat_day", "1111111"));
        gateway.addTimer(new JSONObject().put("scene_id", away).put("execute_time", "22:00").put("repeat_day", "1111111"));
        ListView list = list(openDaily("定时"), 2);
        clickItem(list, "晚安");
        tapDialog("确定");
        for (int i = 0; i < 10 && item(list, "晚安") != null; i++)
            AppHost.settle();
        // One more settle after the 晚安 row is gone gives any extra deletion time to reach the
        // gateway, before checking that 离家's timer at the same 22:00 survives.
        AppHost.settle();
        assertNull(item(list, "晚安"));
        assertNotNull(item(list, "离家"));
        assertEquals(1, gateway.timers().length());
        assertEquals(away, gateway.timers().getJSONObject(0).getInt("scene_id"));
    }

    @Test
    public void addsTimersForADeviceASceneAndASocket() throws Exception {
        gateway.addScene("晚安_2", SceneTest.lightOn(LIGHT, 0));
        socket();
        Activity timers = openDaily("定时");
        timers.findViewById(R.id.ivPlusTimer).performClick();
        tapDialog("添加设备定时");
        Activity devices = AppHost.follow(timers);
        clickItem((GridView) devices.findViewById(R.id.gvDevices), "台灯");
        tapDialog("关闭");
        Activity add = AppHost.follow(devices);
        // The add page's heading combines the action chosen in the dialog with the device name.
        assertEquals("定时关闭台灯", ((TextView) add.findViewById(R.id.tvAddTimer)).getText().toString());
        ((TimePicker) add.findViewById(R.id.tpTimer)).setHour(6);
        ((TimePicker) add.findViewById(R.id.tpTimer)).setMinute(45);
        ((CheckBox) add.findViewById(R.id.cbMon)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cbFri)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        JSONObject timer = held(gateway, "timers", 1).getJSONObject(0);
        assertEquals(LIGHT, timer.getString("mac"));
        assertEquals(0, timer.getInt("switch"));
        assertEquals("06:45", timer.getString("execute_time"));
        // Monday and Friday checked give 0100010.
        assertEquals("0100010", timer.getString("repeat_day"));
        ListView list = list(timers, 1);
        assertNotNull(viewWithText(item(list, "关闭台灯"), "周一 周五"));

        timers.findViewById(R.id.ivPlusTimer).performClick();
        tapDialog("添加情景定时");
        tapDialog("确定");
        add = AppHost.follow(timers);
        assertEquals("定时:晚安", ((TextView) add.findViewById(R.id.tvAddTimer)).getText().toString());
        ((TimePicker) add.findViewById(R.id.tpTimer)).setHour(22);
        ((TimePicker) add.findViewById(R.id.tpTimer)).setMinute(0);
        add.findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        timer = held(gateway, "timers", 2).getJSONObject(1);
        assertTrue(timer.has("scene_id"));
        assertEquals("22:00", timer.getString("execute_time"));
        // With no day checked the timer stores 0000000, which the list shows as 不重复.
        assertEquals("0000000", timer.getString("repeat_day"));
        assertNotNull(viewWithText(item(list(timers, 2), "晚安"), "不重复"));

        // a Wi-Fi socket's timer is one date, switched by the socket itself
        timers.findViewById(R.id.ivPlusTimer).performClick();
        tapDialog("添加设备定时");
        devices = AppHost.follow(timers);
        clickItem((GridView) devices.findViewById(R.id.gvDevices), "热水器");
        tapDialog("打开");
        // The socket path asks only for the action and a confirmation; no time is picked here.
        tapDialog("确定");
        assertNotNull(item(list(timers, 3), "打开热水器"));
        for (int i = 0; i < 10 && socket.timers.isEmpty(); i++)
            AppHost.settle();
        // Exactly one entry is on the socket, with value 1 for the 打开 action.
        assertEquals(1, socket.timers.size());
        assertEquals(Integer.valueOf(1), socket.timers.values().iterator().next());
    }
}
