/*
 * Tests the door lock tile in the main room against simulated cloud and gateway hosts. Before each
 * test the lock is registered with the cloud, and the gateway is restarted so it reports both a
 * light switch and the lock. When the cloud holds a door password, tapping the tile asks for it,
 * and a correct entry sends the gateway one open command. Without a password, confirming the
 * tile's dialog leads to the device list, whose lock menu sets the password (checked by an SMS
 * code) and adds an alarm user. Checks read toasts, the gateway's recorded lock commands and the
 * cloud's devices table.
 */
package com.SmartHome.zhongnan.door;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.GatewayDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A door lock "大门" in the main room, opened from its tile and set up from Device. */
public class DoorLockTest extends HomeBase {
    static final String LOCK = "ab0001";
    /**
     * The device list reached by lockMenu, kept so a second call in the same test reuses it
     * instead of tapping the tile again.
     */
    Activity devices;

    @Before
    public void addLock() throws Exception {
        // The name "大门" is the text by which the tile and the device-list item are found.
        hosts.cloud.addDevice(GATEWAY, LOCK, "door_lock_1", "大门", roomId);
        // The running gateway lacks the lock, so it is replaced by one whose device list holds
        // both the light switch and the lock.
        gateway.stop();
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY, new JSONObject().put("type", "light_sw_1").put("mac", LIGHT),
                new JSONObject().put("type", "door_lock_1").put("mac", LOCK));
        // The cloud host is set before start, so it is in place when the gateway begins talking to
        // the broker.
        gateway.cloud = hosts.cloud;
        gateway.start();
    }

    /** Logs in and taps the lock's tile. */
    void tapLock() {
        MainActivity main = login();
        AppHost.settle();
        GridView grid = main.getRoomsFragment().gvDevices;
        // The tile can appear only after later updates, so this settles up to ten more times and
        // stops as soon as a view with the name exists.
        for (int i = 0; i < 10 && viewWithText(grid, "大门") == null; i++)
            AppHost.settle();
        View tile = viewWithText(grid, "大门");
        int pos = grid.getPositionForView(tile);
        grid.performItemClick(tile, pos, grid.getItemIdAtPosition(pos));
        AppHost.settle();
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        AppHost.settle();
    }

    /** The lock's commands on the gateway, once they have had time to arrive (up to ~5 s). */
    JSONArray sentToLock() throws Exception {
        // Stops early once any command is recorded; an empty array returned means none arrived
        // within five settles.
        for (int i = 0; i < 5 && gateway.lockCommands(LOCK).length() == 0; i++)
            AppHost.settle();
        return gateway.lockCommands(LOCK);
    }

    JSONObject lockRow() throws Exception {
        JSONArray devices = hosts.cloud.rows("devices");
        for (int i = 0; i < devices.length(); i++)
            if (LOCK.equals(devices.getJSONObject(i).getString("mac")))
                return devices.getJSONObject(i);
        // Null when the lock has no row in the cloud's devices table.
        return null;
    }

    @Test
    public void opensTheLockWithItsPassword() throws Exception {
        // With a door password stored in the cloud, tapping the tile opens the password dialog
        // rather than the settings path.
        hosts.cloud.setDoorPass(LOCK, "246810");
        tapLock();
        ((EditText) dialogView(R.id.etFingerPw)).setText("246810");
        tapDialog("确定");
        AppHost.settle();
        assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
        JSONArray sent = sentToLock();
        assertEquals(1, sent.length());
        assertEquals(1, sent.getJSONObject(0).getInt("lock"));
    }

    @Test
    public void aWrongPasswordOpensNothing() throws Exception {
        hosts.cloud.setDoorPass(LOCK, "246810");
        tapLock();
        ((EditText) dialogView(R.id.etFingerPw)).setText("135790");
        tapDialog("确定");
        AppHost.settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Checked at once, without sentToLock's wait.
        assertEquals(0, gateway.lockCommands(LOCK).length());
    }

    /** Without a password the tile offers the settings: the device list, where the lock's menu opens. */
    void lockMenu() {
        // The tile is tapped only on the first call; later calls reopen the lock's menu from the
        // kept list.
        if (devices == null) {
            tapLock();
            tapDialog("确定");
            devices = AppHost.follow(ShadowDialog.getLatestDialog().getOwnerActivity());
            assertEquals(DeviceActivity.class, devices.getClass());
        }
        clickItem((AdapterView<?>) devices.findViewById(R.id.lvPullable), "大门");
    }

    /** Fills the password form of the lock's menu (asking for an SMS code first) and confirms it. */
    void setPassword(String password, String code) {
        dialogView(R.id.btnAddpwdFinger).performClick();
        AppHost.settle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        ((EditText) form.findViewById(R.id.etConfirmPass)).setText(password);
        form.findViewById(R.id.btnSendValidationCode).performClick();
        AppHost.settle();
        ((EditText) form.findViewById(R.id.etValidationCode)).setText(code != null ? code : hosts.cloud.lastSms(PHONE));
        viewWithText(form.getWindow().getDecorView(), "确定").performClick();
        AppHost.settle();
    }

    @Test
    public void setsThePasswordAndAddsAnAlarmUser() throws Exception {
        lockMenu();
        setPassword("246810", null);
        // The password is stored in the lock's row under door_pass.
        assertEquals("246810", lockRow().getString("door_pass"));

        lockMenu();
        dialogView(R.id.btnAddAlertFinger).performClick();
        ((EditText) dialogView(R.id.etUsername)).setText("小明");
        tapDialog("确定");
        AppHost.settle();
        assertEquals("用户添加成功", ShadowToast.getTextOfLatestToast());
        // the user's name "小明%" in GB2312, in the lock's user command
        assertTrue(sentToLock().getJSONObject(0).getString("tran").contains("D0A1C3F725"));
    }

    /** The password needs six characters and the SMS code sent to the user's phone. */
    @Test
    public void aShortPasswordOrAWrongCodeSetsNothing() throws Exception {
        lockMenu();
        setPassword("12345", null);
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        lockMenu();
        // Picks a code that differs from the last SMS: "111111" if that SMS is "000000", otherwise
        // "000000".
        setPassword("246810", "000000".equals(hosts.cloud.lastSms(PHONE)) ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(lockRow().has("door_pass"));
    }

    /**
     * Builds each item's view from the adapter and clicks the first whose views hold the text,
     * failing with an AssertionError when none does.
     */
    static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (viewWithText(view, text) != null) {
                list.performItemClick(view, i, list.getAdapter().getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
