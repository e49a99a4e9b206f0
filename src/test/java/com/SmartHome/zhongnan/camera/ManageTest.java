/*
 * Drives the camera list screen and checks each result on two sides: the cloud's record for camera
 * 5100001 and the state P2PHandler holds for it. Every test starts from seed: a second room added
 * to the family, and one camera known to both P2PHandler and the cloud under the same password,
 * placed in roomId. Each action opens the camera's dialog through menu(), fills its fields and
 * taps 确定, and tapInDialog settles the app before the assertions read anything. Steps within a
 * test build on each other, so their order matters.
 */
package com.SmartHome.zhongnan.camera;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.PlayBackActivity;
import com.SmartHome.zhongnan.widget.WheelView;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.*;

public class ManageTest extends CameraBase {
    /**
     * Id the cloud gives the added room; the move step expects the camera to end up here.
     */
    private int bedroom;

    @Before
    public void seed() {
        // JUnit runs the superclass @Before methods first, so the static state is already cleared
        // when this seeding starts.
        bedroom = hosts.cloud.addRoom(familyId, "卧室");
        // The password must match the one given to the cloud below, or the app could not reach the
        // camera; the old-password entry later relies on it.
        P2PHandler.addDevice("5100001", "Cam2024x");
        hosts.cloud.addCamera(familyId, 5100001, "客厅摄像头", "Cam2024x", roomId);
    }

    /** What the cloud keeps: rename, new password, move to another room, delete. */
    @Test
    public void cameraIsRenamedRepasswordedMovedAndDeleted() throws Exception {
        Activity cameras = cameraList();
        // menu() clicks every CameraModel row, and with one camera seeded that opens this camera's
        // action dialog.
        menu(cameras, "修改名称");
        field(R.id.btn_editename).setText("客厅看护");
        tapInDialog("确定");
        assertEquals("客厅看护", hosts.cloud.camera(5100001).optString("name"));
        // The list itself must show the new name, not only the cloud.
        assertNotNull(viewWithText(cameras.getWindow().getDecorView(), "客厅看护"));

        menu(cameras, "修改密码");
        // The old password has to equal the seeded Cam2024x for the change to go through.
        field(R.id.edit_oldpass).setText("Cam2024x");
        field(R.id.edit_newpass).setText("Home2024x");
        field(R.id.edit_enturepass).setText("Home2024x");
        tapInDialog("确定");
        assertEquals("Home2024x", cam("5100001", "password"));
        assertEquals("Home2024x", hosts.cloud.camera(5100001).optString("pass"));

        menu(cameras, "移动到房间");
        Spinner rooms = (Spinner) inDialog(R.id.spinnerFamily);
        // The selection listener is called directly for position 1, and the assertion below
        // expects that entry to be the room created in seed.
        rooms.getOnItemSelectedListener().onItemSelected(rooms, null, 1, 1);
        tapInDialog("确定");
        assertEquals(bedroom, hosts.cloud.cameraRoom(5100001));

        menu(cameras, "删除摄像头");
        tapInDialog("确定");
        assertTrue(ShadowToast.showedToast("摄像头已删除"));
        assertNull(hosts.cloud.camera(5100001));
        // With its only camera deleted, the list shows its empty view.
        assertTrue(cameras.findViewById(R.id.tvEmpty).isShown());
    }

    /** What the camera keeps: flipped picture, clock, firmware, Wi-Fi. */
    @Test
    public void cameraIsFlippedTimedUpdatedAndMovedToAnotherWifi() throws Exception {
        // Both must be set before the list opens, so that the update and network dialogs can read
        // them from the camera.
        P2PHandler.offerUpdate("5100001", "1.1.0");
        P2PHandler.seeNetworks("5100001", "HomeWifi", "Office");
        Activity cameras = cameraList();
        // each flip sends the other orientation
        menu(cameras, "画面翻转");
        tapInDialog("确定");
        // The value after the first flip is kept; the second flip must change it.
        String before = cam("5100001", "reverse");
        menu(cameras, "画面翻转");
        tapInDialog("确定");
        assertNotEquals(before, cam("5100001", "reverse"));

        menu(cameras, "设置时间");
        // The dialog shows the clock read from the camera.
        assertEquals(cam("5100001", "time"), field(R.id.tv_device_time).getText().toString());
        ((WheelView) inDialog(R.id.date_hour)).setCurrentItem(5);
        ((WheelView) inDialog(R.id.date_min)).setCurrentItem(30);
        tapInDialog("确定");
        assertTrue(ShadowToast.showedToast("修改成功"));
        // Hour item 5 and minute item 30 give "05:30"; the date part is left unchanged, so only
        // the ending is checked.
        assertTrue(cam("5100001", "time").endsWith(" 05:30"));

        menu(cameras, "设备升级");
        tapInDialog("确定");
        // The download has to finish within these 6 seconds of looper time.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("下载完成"));
        assertEquals("1.1.0", cam("5100001", "version"));

        menu(cameras, "网络设置");
        assertEquals("WiFi网络", text(cameras, R.id.tvNetType));
        ListView networks = (ListView) cameras.findViewById(R.id.lvWifi);
        assertEquals(2, networks.getAdapter().getCount());
        // Position 1 is "Office", the second network passed to seeNetworks.
        networks.performItemClick(null, 1, 1);
        // The password dialog is reached by field(0), which returns the first text field of the
        // newest open dialog.
        field(0).setText("office-pass");
        tapInDialog("确定");
        assertTrue(ShadowToast.showedToast("网络设置成功"));
        assertEquals("Office", cam("5100001", "ssid"));
        // The list then marks the network the camera moved to.
        assertEquals(1, networks.getCheckedItemPosition());
    }

    /** Recording on the camera's card, its capacity, the recordings list, playback and formatting. */
    @Test
    public void recordingIsMadeListedPlayedBackAndFormattedAway() throws Exception {
        Activity cameras = cameraList();
        menu(cameras, "录像设置");
        assertEquals("8192M", text(cameras, R.id.sd_capacity));
        tap(cameras, R.id.record_img);
        assertEquals("1", cam("5100001", "record"));
        // Fifteen seconds of recording; the playback length checked below comes from this.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // no formatting while the camera records
        tap(cameras, R.id.sd_format);
        tapInDialog("确定");
        // The format request is refused while the camera holds record = 1.
        assertTrue(ShadowToast.showedToast("请关掉录像开关再格式化SD卡"));
        tap(cameras, R.id.record_img);
        assertEquals("0", cam("5100001", "record"));

        tap(cameras, R.id.play_video);
        ListView records = (ListView) cameras.findViewById(R.id.setting_fragment).findViewById(R.id.lvPullable);
        assertEquals(2, records.getAdapter().getCount());
        records.performItemClick(null, 1, 1);
        Activity playback = AppHost.follow(cameras);
        assertEquals(PlayBackActivity.class, playback.getClass());
        // The total matches the 15 seconds recorded above.
        assertEquals("15s", text(playback, R.id.play_total));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 seconds of looper time the playback position has moved off zero.
        assertNotEquals("0s", text(playback, R.id.currentPos));
        playback.finish();

        // back to the recording settings (under Robolectric Activity.onBackPressed only finishes)
        cameras.getFragmentManager().popBackStackImmediate();
        AppHost.settle();
        // The recording used 2M of the card: 8192M full capacity minus 8190M remaining.
        assertEquals("8190M", text(cameras, R.id.sd_remainning_capacity));
        tap(cameras, R.id.sd_format);
        tapInDialog("确定");
        assertEquals("0", cam("5100001", "records"));
        // Formatting empties the recordings and restores the full 8192M.
        assertEquals("8192M", text(cameras, R.id.sd_remainning_capacity));
    }

    /** Pulling up the recordings list loads older ones: with none listed yet, and without listing one twice. */
    @Test
    public void loadingMoreRecordingsListsEachOnce() throws Exception {
        Activity cameras = cameraList();
        menu(cameras, "录像设置");
        tap(cameras, R.id.play_video);
        // The first pull-up runs on an empty list and must not fail.
        pullUp(cameras.findViewById(R.id.setting_fragment).findViewById(R.id.layoutRefresh));
        cameras.getFragmentManager().popBackStackImmediate();
        AppHost.settle();

        tap(cameras, R.id.record_img);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        tap(cameras, R.id.record_img);
        tap(cameras, R.id.play_video);
        ListView records = (ListView) cameras.findViewById(R.id.setting_fragment).findViewById(R.id.lvPullable);
        // The list shows two rows after the 15-second recording.
        assertEquals(2, records.getAdapter().getCount());
        pullUp(cameras.findViewById(R.id.setting_fragment).findViewById(R.id.layoutRefresh));
        // The pull-up keeps the count at 2, so the older page repeats no recording already listed.
        assertEquals(2, records.getAdapter().getCount());
    }
}
