package com.SmartHome.zhongnan.device;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.greendao.DbManager;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.GatewayDevice;
import host.IrCenterDevice;

import static org.junit.Assert.assertTrue;

/** The logged-in home with more sub-devices on its gateway, and Wi-Fi sockets. */
public abstract class DeviceHome extends HomeBase {
    private final List<IrCenterDevice> sockets = new ArrayList<>();

    /** An earlier test's open databases outlive it in this JVM (AppHost.freshProcess leaves them). */
    @Before
    public void freshDatabases() throws Exception {
        for (Class<?> type : new Class<?>[]{DbManager.class, GreenDaoManager.class}) {
            Field field = type.getDeclaredField("manager");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopSockets() throws Exception {
        for (IrCenterDevice socket : sockets)
            socket.stop();
    }

    /** A sub-device {type, mac, name, state keys...}. */
    protected static JSONObject dev(String type, String mac, String name, Object... state) throws Exception {
        JSONObject device = new JSONObject().put("type", type).put("mac", mac).put("name", name);
        for (int i = 0; i + 1 < state.length; i += 2)
            device.put((String) state[i], state[i + 1]);
        return device;
    }

    /** The gateway comes back with the light and these devices, all joined in the main room. */
    protected void withDevices(String fwVer, JSONObject... devices) throws Exception {
        gateway.stop();
        JSONObject[] all = new JSONObject[devices.length + 1];
        all[0] = new JSONObject().put("type", "light_sw_1").put("mac", LIGHT);
        for (int i = 0; i < devices.length; i++) {
            hosts.cloud.addDevice(GATEWAY, devices[i].getString("mac"), devices[i].getString("type"),
                    devices[i].getString("name"), roomId);
            all[i + 1] = new JSONObject(devices[i].toString());
            all[i + 1].remove("name");
        }
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY, all);
        gateway.fwVer = fwVer;
        gateway.cloud = hosts.cloud;
        gateway.start();
    }

    /** A Wi-Fi socket the family has added (not yet powered on: start() it). */
    protected IrCenterDevice wifiSocket(String mac, String name) throws Exception {
        String uuid = hosts.cloud.addHardware(mac, "wifi_socket");
        Ui.cloud("addYKIR", "family_id", familyId, "mac", mac, "name", name);
        IrCenterDevice socket = new IrCenterDevice(hosts.broker.url(), uuid, mac, "wifi_socket", 0);
        sockets.add(socket);
        return socket;
    }

    /** The tile's picture is the one for this state (plain or pressed-state variant). */
    protected static void assertShows(MainActivity main, String name, String type, int value, int index) {
        int shown = Ui.picture(main, name);
        DeviceManager dm = DeviceManager.getDeviceManager();
        assertTrue(name + " should show state " + value,
                shown == dm.getDevPicture(type, value, index) || shown == dm.getDevSelector(type, value, index));
    }

    protected static void assertSocketShows(MainActivity main, String name, int value) {
        int shown = Ui.picture(main, name);
        WifiDeviceManager wm = WifiDeviceManager.getInstance();
        assertTrue(name + " should show state " + value,
                shown == wm.getDevPicture("wifi_socket", value) || shown == wm.getDevSelector("wifi_socket", value));
    }

    /** The device's name as the cloud lists it, or null when the cloud no longer has it. */
    protected String cloudName(String mac) throws Exception {
        JSONArray gateways = Ui.cloud("getGateway", "family_id", familyId).getJSONArray("gateway_list");
        for (int i = 0; i < gateways.length(); i++) {
            JSONArray equipment = gateways.getJSONObject(i).getJSONArray("equipment");
            for (int j = 0; j < equipment.length(); j++)
                if (mac.equals(equipment.getJSONObject(j).getString("mac")))
                    return equipment.getJSONObject(j).getString("name");
        }
        return null;
    }

    /** The room the cloud puts an item in ("dev" way index, or "wifi_dev" id), or null. */
    protected String cloudRoom(String kind, String item) throws Exception {
        JSONArray rooms = Ui.cloud("getRoom", "family_id", familyId).getJSONArray("room_list");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            JSONArray items = room.getJSONArray(kind.equals("dev") ? "equipment" : "wifi_dev");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                String key = kind.equals("dev") ? it.getString("mac") + "_" + it.getInt("index") : it.getString("id");
                if (key.equals(item))
                    return room.getString("room_name");
            }
        }
        return null;
    }
}
