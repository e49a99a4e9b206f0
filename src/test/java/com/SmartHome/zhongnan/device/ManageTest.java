/*
 * Tests for the gateway and Wi-Fi device management screens. Each test builds the home with
 * withDevices or wifiSocket, logs in, and settles the app. It then opens a screen through
 * Ui.manage and drives its dialogs by their button text. It finishes by polling the cloud lists
 * and the gateway state until they match the action. The helpers pickRoom, key4Button and
 * cloudWifi are shared by several tests, and each one expects the dialog or screen its caller has
 * just opened.
 */
package com.SmartHome.zhongnan.device;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.TimerDevActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import host.AppHost;
import host.IrCenterDevice;

import static com.SmartHome.zhongnan.device.Ui.click;
import static com.SmartHome.zhongnan.device.Ui.clickItem;
import static com.SmartHome.zhongnan.device.Ui.dialog;
import static com.SmartHome.zhongnan.device.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Manage → 设备 / Wi-Fi设备. */
public class ManageTest extends DeviceHome {

    /** Picks the room with this name in the dialog's room spinner. */
    private static void pickRoom(String name) throws Exception {
        // Every item that equals the name is selected, so with duplicate names the last match
        // wins. With no match, the selection is left as it was.
        Spinner rooms = dialog().findViewById(R.id.spinnerFamily);
        for (int i = 0; i < rooms.getCount(); i++)
            if (name.equals(rooms.getItemAtPosition(i)))
                rooms.setSelection(i);
        // Lets the main looper run work posted by setSelection before 确定 reads the chosen room.
        Ui.pass(10);
        click("确定");
    }

    @Test
    public void deviceScreenRenamesMovesDeletesAndSetsTheAlarmLinkage() throws Exception {
        // Gives the move step a second room to move into.
        hosts.cloud.addRoom(familyId, "卧室");
        // The door sensor is created with network_status 0, so it is offline for the two-step
        // delete at the end.
        withDevices("v2.0.6", dev("pir", "bb0006", "人体"), dev("door", "bb0007", "门磁", "network_status", 0));
        MainActivity main = login();
        AppHost.settle();
        DeviceActivity devices = (DeviceActivity) Ui.manage(main, R.id.btnManageDev);
        AbsListView list = devices.lvGateway;

        // The 台灯 row is the gateway's light, as the wait below shows by reading the new name
        // through cloudName(LIGHT).
        clickItem(list, "台灯");
        click("修改名称");
        ((EditText) dialog().findViewById(R.id.etGatewayName)).setText("床头灯");
        click("确定");
        // Both the cloud's name and the list row must change before the move step looks up 床头灯.
        waitFor(() -> "床头灯".equals(cloudName(LIGHT)) && Ui.find(list, "床头灯") != null);

        clickItem(list, "床头灯");
        click("移动到房间");
        pickRoom("卧室");
        // For "dev" items, cloudRoom keys by mac plus "_" plus way index, so the light's only way
        // is LIGHT_0.
        waitFor(() -> "卧室".equals(cloudRoom("dev", LIGHT + "_0")));

        clickItem(list, "人体");
        final Switch alarm = dialog().findViewById(R.id.switchReceiveAlarm);
        Ui.touch(alarm);
        // The gateway gets linkage_mode 1 while the switch ends up unchecked; the test requires
        // both at once.
        waitFor(() -> gateway.state("bb0006").getInt("linkage_mode") == 1 && !alarm.isChecked());
        // Closes this dialog so that the next clickItem opens the dialog that dialog() returns.
        dialog().dismiss();

        // an offline device is deleted after a second confirmation
        clickItem(list, "门磁");
        click("删除设备");
        // The first 确定 confirms the delete; the second answers the extra confirmation for an
        // offline device.
        click("确定");
        click("确定");
        waitFor(() -> gateway.state("bb0007") == null && cloudName("bb0007") == null);
        assertTrue(Ui.toasted("网关删除设备成功"));
    }

    /** Moving a device into a room that has a device of its name changes nothing, on the cloud either. */
    @Test
    public void aDeviceStaysPutWhenTheOtherRoomHasItsName() throws Exception {
        // addRoom returns the room id, which saveRoomDev below needs as room_id.
        int bedroom = hosts.cloud.addRoom(familyId, "卧室");
        withDevices("v2.0.6", dev("light_sw_1", "bb0008", "台灯"));
        // Puts way 0 of bb0008, also named 台灯, into the bedroom, so that room already has a device
        // with that name.
        Ui.cloud("saveRoomDev", "data", new JSONObject().put("room_id", bedroom).put("dev_mac", new JSONArray().put("bb0008_0")));
        MainActivity main = login();
        AppHost.settle();
        DeviceActivity devices = (DeviceActivity) Ui.manage(main, R.id.btnManageDev);
        // clickItem takes the first row showing 台灯; the asserts below expect it to be the light in
        // 客厅.
        clickItem(devices.lvGateway, "台灯");
        click("移动到房间");
        pickRoom("卧室");
        // A fixed pause stands in for waitFor, because the expected result is that nothing
        // changes.
        Ui.pass(1000);
        assertTrue(Ui.toasted(main.getString(R.string.same_name_device_already)));
        assertEquals("客厅", cloudRoom("dev", LIGHT + "_0"));
        assertEquals("卧室", cloudRoom("dev", "bb0008_0"));
    }

    private Button key4Button(MainActivity main) throws Exception {
        // Returns the dialog's first key button, or null when that dialog has no such view.
        untilQuiet(main, true);
        DeviceActivity devices = (DeviceActivity) Ui.manage(main, R.id.btnManageDev);
        clickItem(devices.lvGateway, "随意贴");
        click("设置随意贴");
        return dialog().findViewById(R.id.btnKey41);
    }

    @Test
    public void aKeyOfTheSceneSwitchIsBoundToADevice() throws Exception {
        // v1.2.0 is new enough for the scene switch; the next test uses v1.1.7 to get the refusal.
        withDevices("v1.2.0", dev("key4", "bb0010", "随意贴"));
        MainActivity main = login();
        AppHost.settle();
        final Button key1 = key4Button(main);
        // Keeps the screen returned by follow, because the device picker opened later is followed
        // from it.
        Activity devices = AppHost.follow(main);
        key1.performClick();
        click("绑定设备");
        TimerDevActivity picker = (TimerDevActivity) AppHost.follow(devices);
        clickItem(picker.gvDev, "台灯");
        click("确定");
        // Waits for the key4_0 binding on the gateway and for the key's label to change to the
        // bound device's name.
        waitFor(() -> gateway.state("bb0010").has("key4_0") && "台灯".equals(key1.getText().toString()));
        JSONObject bound = gateway.state("bb0010").getJSONObject("key4_0");
        assertEquals(LIGHT, bound.getString("mac"));
        assertTrue(Ui.toasted("随意贴配置成功"));
    }

    @Test
    public void theSceneSwitchNeedsGatewayFirmware118() throws Exception {
        withDevices("v1.1.7", dev("key4", "bb0010", "随意贴"));
        MainActivity main = login();
        AppHost.settle();
        // On the older firmware the settings dialog never shows the key button, so findViewById
        // gives null.
        assertNull(key4Button(main));
        assertTrue(Ui.toasted(main.getString(R.string.update_gateway)));
    }

    private JSONObject cloudWifi() throws Exception {
        JSONArray list = Ui.cloud("getWifiDevice", "family_id", familyId).getJSONArray("dev_list");
        // Returns null when the family has no Wi-Fi device; these tests add only one, so index 0
        // is that socket.
        return list.length() == 0 ? null : list.getJSONObject(0);
    }

    @Test
    public void wifiDeviceScreenRenamesMovesUpdatesAndDeletes() throws Exception {
        hosts.cloud.addRoom(familyId, "卧室");
        hosts.cloud.publish("ir", new JSONObject().put("version", "2.0"));
        final IrCenterDevice socket = wifiSocket("AA:BB:CC:00:00:07", "智能插座");
        MainActivity main = login();
        AppHost.settle();
        // The socket is powered on only after login, so it comes online while the app is running.
        socket.start();
        AppHost.settle();
        Activity manager = Ui.manage(main, R.id.btnManageWifiDevice);
        AbsListView list = manager.findViewById(R.id.lvPullable);
        assertNotNull(Ui.find(list, "固件版本：1.0"));
        clickItem(list, "智能插座");
        click("固件升级");
        waitFor(() -> "2.0".equals(socket.fwVer));

        clickItem(list, "智能插座");
        click("修改名称");
        ((EditText) dialog().findViewById(R.id.btn_editeirname)).setText("插排");
        click("确定");
        waitFor(() -> "插排".equals(cloudWifi().getString("name")) && Ui.find(list, "插排") != null);

        clickItem(list, "插排");
        click("移动到房间");
        pickRoom("卧室");
        // The id is read after the rename and is the key cloudRoom uses for "wifi_dev" items.
        final String id = cloudWifi().getString("id");
        waitFor(() -> "卧室".equals(cloudRoom("wifi_dev", id)));

        clickItem(list, "插排");
        click("删除设备");
        click("确定");
        // Both the cloud entry and the list row must disappear.
        waitFor(() -> cloudWifi() == null && Ui.find(list, "插排") == null);
    }
}
