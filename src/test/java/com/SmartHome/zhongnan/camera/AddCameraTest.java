package com.SmartHome.zhongnan.camera;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.ByApHotActivity;
import com.SmartHome.zhongnan.view.Activity.CameraConnectActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.P2PHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddCameraTest extends CameraBase {

    private static void addById(MainActivity main, String id, String name) {
        popup(main.findViewById(R.id.ivPlus), "添加摄像头");
        tapInDialog("摄像头已联网，直接添加");
        field(R.id.etCameraId).setText(id);
        nameAndAdd(name);
    }

    /** Picks the first room in the add dialog, names the camera and confirms. */
    private static void nameAndAdd(String name) {
        Spinner rooms = (Spinner) inDialog(R.id.spDeviceRoom);
        rooms.getOnItemSelectedListener().onItemSelected(rooms, null, 0, 0);
        field(R.id.etCameraName).setText(name);
        tapInDialog("确定");
    }

    /** The cloud holds the camera with the password it now has: a new one of 8 letters and digits. */
    private String assertRegistered(String id, String name) {
        JSONObject row = hosts.cloud.camera(Integer.parseInt(id));
        assertNotNull(ShadowToast.getTextOfLatestToast(), row);
        assertEquals(name, row.optString("name"));
        String password = cam(id, "password");
        assertEquals(password, row.optString("pass"));
        assertTrue(password, password.matches("[a-z0-9]{8}"));
        return password;
    }

    /** A camera on the network is added by its id. */
    @Test
    public void cameraIsAddedByItsId() throws Exception {
        P2PHandler.addDevice("4800001", "123");
        MainActivity main = login();
        addById(main, "4800001", "书房");
        assertRegistered("4800001", "书房");
        assertTrue(ShadowToast.showedToast("添加成功"));
        assertTrue(main.findViewById(R.id.ivCamera).isShown());
    }

    /** An offline camera is not added; each one added gets its own generated password. */
    @Test
    public void onlyAnOnlineCameraIsAddedWithItsOwnPassword() throws Exception {
        P2PHandler.addDevice("4800002", "123", 0, false);
        P2PHandler.addDevice("4800003", "123");
        P2PHandler.addDevice("4800004", "123");
        MainActivity main = login();
        addById(main, "4800002", "车库");
        assertTrue(ShadowToast.showedToast("摄像头不在线"));
        assertNull(hosts.cloud.camera(4800002));
        assertEquals("123", cam("4800002", "password"));
        addById(main, "4800003", "阳台");
        addById(main, "4800004", "阁楼");
        assertNotEquals(assertRegistered("4800003", "阳台"), assertRegistered("4800004", "阁楼"));
    }

    /** The Wi-Fi is played to the camera as sound; the camera that answers is added. */
    @Test
    public void cameraIsAddedBySoundWave() throws Exception {
        P2PHandler.addDevice("4900001", "123", 0, false);
        onWifi("HomeWifi");
        MainActivity main = login();
        popup(main.findViewById(R.id.ivPlus), "添加摄像头");
        tapInDialog("声波配网");
        assertEquals("HomeWifi", field(R.id.wifi_ssid).getText().toString());
        field(R.id.wifi_pass).setText("home-pass");
        tapInDialog("下一步");
        tapInDialog("下一步");
        // its sound-wave pictures animate without end: frames only as the clock moves on
        ShadowChoreographer.setPaused(true);
        tapInDialog("发送声波");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CameraConnectActivity> connect = Robolectric.buildActivity(CameraConnectActivity.class, started).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(connect.get().isFinishing());
        connect.pause().stop().destroy();
        // destroyed, it draws no more (Robolectric's animation runner would go on)
        connect.get().findViewById(R.id.iv_sound_wave).clearAnimation();
        connect.get().findViewById(R.id.iv_sound_wave_out).clearAnimation();
        ShadowChoreographer.setPaused(false);
        shadowOf(main).receiveResult(started, shadowOf(connect.get()).getResultCode(), shadowOf(connect.get()).getResultIntent());
        assertEquals("4900001", field(R.id.etCameraId).getText().toString());
        nameAndAdd("卧室");
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        AppHost.settle();
        assertRegistered("4900001", "卧室");
        assertEquals("HomeWifi", cam("4900001", "ssid"));
    }

    /** The phone joins the camera's hotspot and hands it the Wi-Fi; then the camera is added. */
    @Test
    public void cameraIsAddedThroughItsHotspot() throws Exception {
        P2PHandler.addDevice("5000001", "123", 0, false);
        onWifi("HomeWifi");
        MainActivity main = login();
        popup(main.findViewById(R.id.ivPlus), "添加摄像头");
        tapInDialog("热点配网");
        tapInDialog("下一步");
        inDialog(R.id.etWifi).performClick();
        ((ListView) inDialog(R.id.wifi_list)).performItemClick(null, 0, 0);
        AppHost.settle();
        field(R.id.et_wifi_Password).setText("home-pass");
        field(R.id.et_camear_name).setText("后院");
        // a generated password found too simple asks for another tap
        for (int i = 0; i < 5 && inDialog(R.id.btn_camera_next) != null; i++)
            inDialog(R.id.btn_camera_next).performClick();
        Activity ap = AppHost.follow(main);
        assertEquals(ByApHotActivity.class, ap.getClass());

        // in the system's Wi-Fi settings the user joins the camera's hotspot, then comes back
        tap(ap, R.id.ap_setting_wifi);
        onWifi("GW_AP_5000001");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ap);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ap);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("true", cam("5000001", "online"));
        // the camera leaves AP mode, so the phone is back on its own Wi-Fi
        onWifi("HomeWifi");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppHost.settle();
        assertTrue(ap.isFinishing());
        assertRegistered("5000001", "后院");
        assertEquals("HomeWifi", cam("5000001", "ssid"));
    }
}
