/*
 * Runs the app's home flows against the simulated cloud: rooms with the devices, remotes and
 * cameras placed in them, the room cache kept by version, the settings and help screens, the
 * first-run guide and the app update path. Tests seed the cloud, log in, let the main looper
 * settle, then check views, toasts, shared preferences and started intents. release and download
 * pair a published version with the APK bytes the cloud serves and the path where the app writes
 * them.
 */
package com.SmartHome.zhongnan.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.JavaScriptObject;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.view.Activity.AboutActivity;
import com.SmartHome.zhongnan.view.Activity.HelpActivity;
import com.SmartHome.zhongnan.view.Activity.SettingActivity;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: rooms, their devices, settings, help, updates and the first-run guide. */
public class HomeTest extends Screens {

    @Test
    public void homeShowsEachRoomsDevicesRemotesAndCamera() throws Exception {
        // The bedroom is added next to the family's living room, so the room pager shows two dots.
        int bedroom = hosts.cloud.addRoom(familyId, "卧室");
        String center = hosts.cloud.addRemote(familyId, "18fe34000001", "遥控中心", 1);
        // The TV's IR entry sits under the remote center and is placed in the bedroom, as is the
        // camera.
        hosts.cloud.addIr(center, "电视", "2", "0", "", "020011", bedroom);
        hosts.cloud.addCamera(familyId, 4800001, "卧室摄像头", "Cam2024x", bedroom);
        MainActivity main = login();
        // with a remote the app makes its IR client, and reloads the rooms until it has
        untilQuiet(main, true);
        // Page 0 is 客厅 with 台灯 and no camera icon; page 1 is 卧室 with the TV and the camera icon.
        RoomsFragment rooms = main.getRoomsFragment();
        assertEquals(2, rooms.layoutDots.getChildCount());
        assertEquals("客厅", rooms.tvRoomTitle.getText().toString());
        assertNotNull(find(rooms.gvDevices, "台灯"));
        assertFalse(main.findViewById(R.id.ivCamera).isShown());
        rooms.vpRooms.setCurrentItem(1);
        AppHost.settle();
        assertEquals("卧室", rooms.tvRoomTitle.getText().toString());
        assertNotNull(find(rooms.gvDevices, "电视"));
        assertNull(find(rooms.gvDevices, "台灯"));
        assertTrue(main.findViewById(R.id.ivCamera).isShown());
    }

    @Test
    public void roomsComeFromTheCacheWhileTheirVersionIsCurrent() throws Exception {
        MainActivity main = login();
        // The room version saved in preferences at login, used below to see the change arrive.
        int saved = SPManager.getSPManager().getFamilyRoomVer(main, familyId);
        // another phone adds a room; the cloud's notice (9999) marks this phone's rooms current
        hosts.cloud.addRoom(familyId, "卧室");
        // Settles up to 20 times until the saved version moves; it must then be exactly one
        // higher.
        for (int i = 0; i < 20 && SPManager.getSPManager().getFamilyRoomVer(main, familyId) == saved; i++)
            AppHost.settle();
        assertEquals(saved + 1, SPManager.getSPManager().getFamilyRoomVer(main, familyId));
        // a refresh of the families reloads the rooms: from the local cache, so still one page
        Activity manage = mine(main, R.id.btnManage);
        manage.findViewById(R.id.btnManageFamily).performClick();
        Activity families = AppHost.follow(manage);
        // Pulling the family list to refresh reloads the rooms; with the version current they come
        // from the cache, which still holds one room.
        pull(families.findViewById(R.id.layoutRefresh));
        AppHost.settle();
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        assertEquals(saved + 1, family.roomVer);
        assertEquals(1, family.rooms.size());
        assertEquals(1, main.getRoomsFragment().layoutDots.getChildCount());
    }

    @Test
    public void settingsSwitchesClearTheCacheAndAbout() throws Exception {
        MainActivity main = login();
        // A room added after login, which only a fresh load from the cloud would show.
        hosts.cloud.addRoom(familyId, "卧室");
        Activity settings = mine(main, R.id.btnSettings);
        assertEquals(SettingActivity.class, settings.getClass());
        boolean vibrate = SPManager.getSPManager().getVibrateMode(settings);
        boolean alive = SPManager.getSPManager().getAliveMode(settings);
        // Each checkbox click flips the stored setting it belongs to.
        settings.findViewById(R.id.setting_open_cb).performClick();
        settings.findViewById(R.id.setting_open_cb_alive).performClick();
        assertEquals(!vibrate, SPManager.getSPManager().getVibrateMode(settings));
        assertEquals(!alive, SPManager.getSPManager().getAliveMode(settings));
        // clearing the cache reloads the rooms from the cloud
        settings.findViewById(R.id.setting_clear).performClick();
        for (int i = 0; i < 5 && !ShadowToast.showedToast("清除成功"); i++)
            AppHost.settle();
        assertTrue(ShadowToast.showedToast("清除成功"));
        AppHost.settle();
        assertEquals(2, main.getRoomsFragment().layoutDots.getChildCount());
        settings.findViewById(R.id.setting_about).performClick();
        Activity about = AppHost.follow(settings);
        assertEquals(AboutActivity.class, about.getClass());
        // The About page reports 1.5, the installed version against which the update tests
        // compare.
        assertEquals("版本号：1.5", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void helpPageClosesThroughItsBridge() {
        Activity help = mine(login(), R.id.btnDesc);
        assertEquals(HelpActivity.class, help.getClass());
        WebView web = help.findViewById(R.id.help_webView);
        assertEquals("http://www.vendor.example/bzzx/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ((JavaScriptObject) shadowOf(web).getJavascriptInterface("jsj_help_plugin")).closeActivity();
        assertTrue(help.isFinishing());
    }

    @Test
    public void firstRunGuidePlaysThenChecksForUpdates() throws Exception {
        // Version 1.6 is published before login, so the check after the guide finds it newer than
        // 1.5.
        hosts.cloud.publish("app15", new JSONObject().put("version", "1.6").put("url", "/JSHouse.apk").put("log", "修复问题。"));
        MainActivity main = login();
        // Each tip is removed by a tap on its parent view; after the third, the first-run flag is
        // cleared.
        for (String tip : new String[]{"点击这里添加网关、设备，或扫一扫", "左右滑动切换房间", "点击设备进行控制，长按可以设置"}) {
            View view = find(main, tip);
            assertNotNull(tip, view);
            tap((View) view.getParent());
            AppHost.settle();
            assertNull(find(main, tip));
        }
        assertFalse(SPManager.getSPManager().getIsFirst(main));
        // the guide's last step starts the update check, which waits 10 s
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        for (int i = 0; i < 10 && !ShadowToast.showedToast("有新版本可用"); i++)
            AppHost.settle();
        assertTrue(ShadowToast.showedToast("有新版本可用"));
    }

    @Test
    public void anUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        byte[] apk = release("1.6");
        MainActivity main = login();
        // this phone's package manager: the app is signed with one key, and the download parses as
        // the same app signed with it
        Signature key = new Signature(new byte[]{0x30, 0x01, 0x02, 0x03});
        PackageManager pm = main.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{key};
        File file = download(main, "1.6");
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = main.getPackageName();
        parsed.signatures = new Signature[]{key};
        // The archive info is registered for the exact path the app downloads to, so parsing that
        // file reports this package with the same key.
        shadowOf(pm).setPackageArchiveInfo(file.getPath(), parsed);
        mine(main, R.id.btnUpdate);
        Dialog offer = waitForDialog("发现新版本，是否更新？");
        // The offer shows the published log after a full-width space and a version header, with
        // its 。 marks dropped.
        assertNotNull(find(offer.getWindow().getDecorView(), "　1.6版本新特性：\r\n修复问题优化体验"));
        clickIn(offer, "确定");
        Dialog install = waitForDialog("是否立即安装？");
        // The file on disk must hold exactly the bytes the cloud served.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        clickIn(install, "确定");
        // Confirming the install starts an ACTION_VIEW intent on the file's URI with the APK MIME
        // type.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void aDownloadThatIsNotTheAppsIsDeletedNotInstalled() throws Exception {
        // No archive info is registered here, so the download is not taken as this app: a
        // network-error toast shows, the file is deleted and no installer starts.
        release("1.6");
        MainActivity main = login();
        mine(main, R.id.btnUpdate);
        clickIn(waitForDialog("发现新版本，是否更新？"), "确定");
        for (int i = 0; i < 5 && !ShadowToast.showedToast("网络异常"); i++)
            AppHost.settle();
        assertTrue(ShadowToast.showedToast("网络异常"));
        assertFalse(download(main, "1.6").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the same version is no update
        release("1.5");
        main.findViewById(R.id.btnUpdate).performClick();
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("已是最新版本"));
    }

    /** The cloud offers this version with its change log, and serves its APK; returns the APK's bytes. */
    private byte[] release(String version) throws Exception {
        // The APK is just the text APK plus the version, which is enough to compare bytes after
        // the download.
        byte[] apk = ("APK " + version).getBytes("UTF-8");
        hosts.cloud.publishFile("JSHouse" + version + ".apk", apk);
        hosts.cloud.publish("app15", new JSONObject().put("version", version).put("url", "/files/JSHouse" + version + ".apk")
                .put("log", "修复问题。优化体验。"));
        return apk;
    }

    /** Where the app puts the APK of a version: on the SD card when there is one, else in its cache. */
    private static File download(Activity main, String version) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : main.getCacheDir();
        // The file name joins the version with .apk the same way release names it, so 1.6 gives
        // ...Download/JSHouse1.6.apk.
        return new File(dir.getPath() + "/JSHouse/Download/JSHouse" + version + ".apk");
    }

    /** A tap (down and up) in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The centre of the view; both events carry the same time, so the tap has no duration.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
