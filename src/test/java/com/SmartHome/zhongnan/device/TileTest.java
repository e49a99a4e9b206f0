/*
 * Tests what tapping or long-pressing a tile in the room grid does to the gateway's devices and
 * the Wi-Fi socket. Each test sets up devices with withDevices, logs in, then drives tiles through
 * Ui.tap, Ui.longPress or the dialog and screen a tile opens. It checks the result in
 * gateway.state, socket.status and, through assertShows, the tile's picture. Ui.tap first waits
 * 400 ms, so taps in a row each get past the tile's rest after a command.
 */
package com.SmartHome.zhongnan.device;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.CurtainActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Test;

import host.AppHost;
import host.IrCenterDevice;

import static com.SmartHome.zhongnan.device.Ui.click;
import static com.SmartHome.zhongnan.device.Ui.dialog;
import static com.SmartHome.zhongnan.device.Ui.tap;
import static com.SmartHome.zhongnan.device.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a tap or a long press on a room tile does. */
public class TileTest extends DeviceHome {

    @Test
    public void tapSwitchesEachKindAndTheTileShowsWhatTheDeviceReports() throws Exception {
        // The name "甲,乙,丙" gives one tile per way, and the asserts below read 甲 and 乙 as separate
        // tiles.
        withDevices("v1.2.0", dev("light_sw_3", "bb0003", "甲,乙,丙"), dev("power_sw", "bb0004", "插座"),
                dev("energy_sw", "bb0005", "计量插座"), dev("pir", "bb0006", "人体"));
        final IrCenterDevice socket = wifiSocket("AA:BB:CC:00:00:07", "智能插座");
        MainActivity main = login();
        AppHost.settle();
        // The socket starts only after login, so it comes online while the grid is showing.
        socket.start();
        for (String name : new String[]{"台灯", "乙", "插座", "计量插座", "人体", "智能插座"})
            tap(main, name);
        // The pir and the socket are the last two tapped, so once both report 1, the earlier taps
        // have also been sent.
        waitFor(() -> socket.status == 1 && gateway.state("bb0006").getInt("work_status") == 1);
        assertEquals(1, gateway.state(LIGHT).getInt("switch"));
        // Only way 乙 was tapped, so on bb0003 only switch_1 is on: "0 1 0".
        assertEquals("0 1 0", gateway.state("bb0003").getInt("switch") + " " + gateway.state("bb0003").getInt("switch_1")
                + " " + gateway.state("bb0003").getInt("switch_2"));
        assertEquals(1, gateway.state("bb0004").getInt("power_switch"));
        assertEquals(1, gateway.state("bb0005").getInt("relay"));
        // The last argument of assertShows is the way index, so 甲 is checked as way 0 off and 乙 as
        // way 1 on.
        assertShows(main, "台灯", "light_sw_1", 1, 0);
        assertShows(main, "甲", "light_sw_3", 0, 0);
        assertShows(main, "乙", "light_sw_3", 1, 1);
        assertShows(main, "插座", "power_sw", 1, 0);
        assertShows(main, "计量插座", "energy_sw", 1, 0);
        assertShows(main, "人体", "pir", 1, 0);
        assertSocketShows(main, "智能插座", 1);

        // Tapping a tile that is on turns the device off again, and the picture follows.
        tap(main, "台灯");
        waitFor(() -> gateway.state(LIGHT).getInt("switch") == 0);
        assertShows(main, "台灯", "light_sw_1", 0, 0);
    }

    @Test
    public void curtainOpensStopsClosesAndGoesToAPosition() throws Exception {
        withDevices("v1.2.0", dev("curtain", "bb0007", "窗帘"), dev("position_curtain", "bb0008", "纱帘"));
        MainActivity main = login();
        AppHost.settle();
        // A plain curtain's tap opens a dialog with open, stop and close buttons.
        tap(main, "窗帘");
        dialog().findViewById(R.id.ivCurtainOpen).performClick();
        // Open sets touch to 1 with touch_1 at 0; stop clears both; close sets touch_1.
        waitFor(() -> gateway.state("bb0007").getInt("touch") == 1 && gateway.state("bb0007").getInt("touch_1") == 0);
        dialog().findViewById(R.id.ivCurtainStop).performClick();
        waitFor(() -> gateway.state("bb0007").getInt("touch") == 0 && gateway.state("bb0007").getInt("touch_1") == 0);
        dialog().findViewById(R.id.ivCurtainClose).performClick();
        waitFor(() -> gateway.state("bb0007").getInt("touch_1") == 1);
        // Closes the curtain dialog before the next tile is tapped.
        dialog().dismiss();

        tap(main, "纱帘");
        // A position curtain opens a separate screen instead of a dialog.
        Activity curtain = AppHost.follow(main);
        assertEquals(CurtainActivity.class, curtain.getClass());
        curtain.findViewById(R.id.layout_open).performClick();
        waitFor(() -> gateway.state("bb0008").getInt("position") == 100);
        SeekBar position = curtain.findViewById(R.id.curtain_position);
        position.setProgress(40);
        // setProgress alone sends nothing, so the listener's stop-tracking call is made by hand,
        // as when a finger lifts.
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        waitFor(() -> gateway.state("bb0008").getInt("position") == 40);
        curtain.finish();
        tap(main, "纱帘");
        SeekBar reopened = AppHost.follow(main).findViewById(R.id.curtain_position);
        // The reopened screen shows the position the gateway now holds, which is 40.
        assertEquals(40, reopened.getProgress());
    }

    @Test
    public void longPressReadsTheEnergySocketAndSetsItsOptions() throws Exception {
        // The readings are stored in tenths, so 305 is shown as 30.5瓦, 1234 as 123.4毫安 and 2201 as
        // 220.1伏.
        withDevices("v1.2.0", dev("energy_sw", "bb0005", "计量插座", "current", 1234, "voltage", 2201, "power", 305));
        MainActivity main = login();
        AppHost.settle();
        Ui.longPress(main, "计量插座");
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.tvPower) != null);
        assertEquals("30.5瓦", ((TextView) dialog().findViewById(R.id.tvPower)).getText().toString());
        assertEquals("123.4毫安", ((TextView) dialog().findViewById(R.id.tvCurrent)).getText().toString());
        assertEquals("220.1伏", ((TextView) dialog().findViewById(R.id.tvVoltage)).getText().toString());
        final Switch afterOn = dialog().findViewById(R.id.swStatusAfterOn);
        final Switch disable = dialog().findViewById(R.id.swDisableBtn);
        Ui.touch(afterOn);
        // Turning on the power-on option sets switch_attr to 1 on the gateway.
        waitFor(() -> gateway.state("bb0005").getInt("switch_attr") == 1 && afterOn.isChecked());
        Ui.touch(disable);
        // Checking the disable switch sets key_enable to 0, the opposite of the switch's checked
        // state.
        waitFor(() -> gateway.state("bb0005").getInt("key_enable") == 0 && disable.isChecked());
    }

    @Test
    public void aTapGoesWhereTheDeviceTypeSays() throws Exception {
        // The pir starts with work_status 1, so it is armed before the alarm is reported.
        withDevices("v1.2.0", dev("gas", "bb0009", "燃气"), dev("door_lock_1", "bb000a", "门锁"),
                dev("pir", "bb0006", "人体", "work_status", 1));
        MainActivity main = login();
        AppHost.settle();
        // a gas sensor is always on guard: nothing is sent
        tap(main, "燃气");
        assertEquals(0, gateway.state("bb0009").getInt("gas_value"));
        // The gas tile still shows state 1, the armed picture, after the tap.
        assertShows(main, "燃气", "gas", 1, 0);
        // a lock without a password is not opened from its tile: its settings are offered
        tap(main, "门锁");
        // Accepts the offer, which leads to the DeviceActivity settings screen.
        click("确定");
        Activity settings = AppHost.follow(main);
        assertEquals(DeviceActivity.class, settings.getClass());
        // optInt is used because the lock may have no "lock" key, and that counts as 0, not
        // opened.
        assertEquals(0, gateway.state("bb000a").optInt("lock"));
        settings.finish();
        // Lets the grid come back into view before the alarm is reported.
        AppHost.settle();
        // a sensor that has raised an alarm offers the alarm list instead of being disarmed
        gateway.report("bb0006", "pir_value", 1);
        // The check for ivAlert anywhere in the grid comes first, so the tile's lookup is made
        // only once the view exists.
        waitFor(() -> main.getRoomsFragment().gvDevices.findViewById(R.id.ivAlert) != null
                && Ui.tile(main, "人体").findViewById(R.id.ivAlert).getVisibility() == View.VISIBLE);
        tap(main, "人体");
        click("查看");
        assertEquals(AlertActivity.class, AppHost.follow(main).getClass());
        // Viewing the alarms leaves the pir armed, still at work_status 1.
        assertEquals(1, gateway.state("bb0006").getInt("work_status"));
    }

    @Test
    public void anOfflineDeviceIsMarkedAndItsTapFails() throws Exception {
        // power_sw is created with network_status 0, so the app knows it is offline from the
        // start.
        withDevices("v1.2.0", dev("power_sw", "bb0004", "插座", "network_status", 0));
        MainActivity main = login();
        AppHost.settle();
        waitFor(() -> Ui.tile(main, "插座").findViewById(R.id.ivOffline).getVisibility() == View.VISIBLE);
        // The gateway's light is online, so it shows no offline mark.
        assertTrue(Ui.tile(main, "台灯").findViewById(R.id.ivOffline).getVisibility() != View.VISIBLE);
        tap(main, "插座");
        waitFor(() -> Ui.toasted("操作失败，设备可能已经离线"));
        // The failed tap changes neither the switch on the gateway nor the tile's picture.
        assertEquals(0, gateway.state("bb0004").getInt("power_switch"));
        assertShows(main, "插座", "power_sw", 0, 0);
        // the gateway going away takes its devices offline with it
        gateway.stop();
        waitFor(() -> Ui.tile(main, "台灯").findViewById(R.id.ivOffline).getVisibility() == View.VISIBLE);
        // Starts the gateway again, so it is running when the test ends.
        gateway.start();
    }
}
