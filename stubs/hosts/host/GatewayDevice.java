// Stand-in for a Zigbee gateway (model ZBX5) and its sub-devices. The real gateway is hardware and is
// not rebuilt here: this is an MQTT client on the broker that keeps the gateway's state (sub-devices
// and their states, scenes, timers, linkages, key bindings) and answers the app's commands on
// 2017/rf/<uuid>/todev from it on 2017/rf/<uuid>/toapp, in the fields MqttManager's handlers read.
// What the real gateway tells its cloud (devices joined or left, gateway reset) goes to the Cloud
// hook, which the cloud stand-in implements.
package host;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayDevice implements MqttCallback {

    /** What the gateway reports to its cloud. */
    public interface Cloud {
        void deviceJoined(String gatewayUuid, String mac, String type, String name, int roomId);

        void deviceLeft(String gatewayUuid, String mac);

        void gatewayReset(String gatewayUuid);

        /** An armed sensor raised an alarm. */
        void addAlert(String gatewayUuid, String mac, String devType);
    }

    // keys of the message envelope, not part of a stored timer or linkage
    private static final List<String> ENVELOPE = Arrays.asList("cmd", "model", "seq", "uuid", "uid", "time");

    public final String uuid;
    public String mac, routerMac = "00:00:00:00:00:01", zbVer = "1.0", fwVer = "v1.2.0";
    /** 1 = has network; 2 makes the app show "gateway has no network". */
    public int auth = 1;
    public Cloud cloud;

    private final String broker;
    private MqttAsyncClient client;
    // sub-device state objects {mac, network_status, linkage_mode, <state keys>} and types, by mac
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, String> types = new HashMap<>();
    // the open ("lock") and user ("tran") commands each door lock received, by mac
    private final Map<String, List<JSONObject>> lockCommands = new HashMap<>();
    private final List<JSONObject> scenes = new ArrayList<>(), timers = new ArrayList<>(), linkages = new ArrayList<>();
    // devices whose pairing button was pressed (mac → type), and 2003 requests waiting for them
    private final Map<String, String> waiting = new HashMap<>();
    private final Map<String, JSONObject> whitelist = new HashMap<>();
    private long pairingUntil;
    private int pairingUid, nextId = 1, nextKeyId = 1;
    private boolean updating;

    /** Each device: {type, mac, <state keys>}; missing state keys start at the type's defaults. */
    public GatewayDevice(String broker, String uuid, JSONObject... devices) throws JSONException {
        this.broker = broker;
        this.uuid = uuid;
        this.mac = uuid;
        for (JSONObject device : devices) {
            JSONObject state = new JSONObject(device.toString());
            state.remove("type");
            put(device.getString("type"), state);
        }
    }

    public void start() throws MqttException {
        client = new MqttAsyncClient(broker, "gw-" + uuid, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        client.connect(options).waitForCompletion(5000);
        client.subscribe("2017/rf/" + uuid + "/todev", 2).waitForCompletion(5000);
    }

    /** Goes offline: the app is told 1003 (gateway offline) first. */
    public void stop() throws Exception {
        try {
            send(message(1003, 0));
            client.disconnect().waitForCompletion(5000);
        } catch (MqttException slow) {
            client.disconnectForcibly(0, 100);  // a loaded machine: the test is over either way
        }
        client.close();
    }

    // ---------------- what tests and the start command do to the hardware ----------------

    /** A sub-device changed by itself (a sensor fired, a switch was pressed): reports 1012. */
    public synchronized void report(String mac, String key, Object value) throws JSONException {
        JSONObject state = devices.get(mac);
        state.put(key, value);
        // an armed sensor's alarm key going to 1 is an alarm, which the gateway also tells its cloud
        String type = types.get(mac);
        boolean armed = type.equals("pir") ? state.optInt("work_status") == 1 : !type.equals("door") || state.optInt("alert") == 1;
        boolean alarmKey = key.equals(type + "_value") || key.equals("alert") && !type.equals("door") || key.equals("value") && type.equals("sound_light");
        if (cloud != null && armed && alarmKey && Integer.valueOf(1).equals(value))
            cloud.addAlert(uuid, mac, type);
        changed(mac, 0);
    }

    /** A copy of a sub-device's state, or null. */
    public synchronized JSONObject state(String mac) throws JSONException {
        return devices.containsKey(mac) ? new JSONObject(devices.get(mac).toString()) : null;
    }

    /** The open ("lock") and alarm-user ("tran") commands a door lock received, oldest first. */
    public synchronized JSONArray lockCommands(String mac) {
        return new JSONArray(lockCommands.containsKey(mac) ? lockCommands.get(mac) : new ArrayList<JSONObject>());
    }

    public synchronized JSONArray scenes() {
        return new JSONArray(scenes);
    }

    public synchronized JSONArray timers() {
        return new JSONArray(timers);
    }

    public synchronized JSONArray linkages() {
        return new JSONArray(linkages);
    }

    /** A scene already stored on the gateway, as 2016 stores it ("name_pic", dev_dat); returns its id. */
    public synchronized int addScene(String name, JSONArray devDat) throws JSONException {
        scenes.add(new JSONObject().put("scene_id", nextId).put("scene_name", name).put("dev_dat", devDat));
        return nextId++;
    }

    /** A timer or linkage already stored on the gateway, in the fields of 2020 / 2026; returns its id. */
    public synchronized int addTimer(JSONObject timer) throws JSONException {
        timers.add(new JSONObject(timer.toString()).put("timer_id", nextId));
        return nextId++;
    }

    public synchronized int addLinkage(JSONObject linkage) throws JSONException {
        linkages.add(new JSONObject(linkage.toString()).put("linkage_id", nextId));
        return nextId++;
    }

    /**
     * The pairing button of a new device is pressed: it joins if the gateway is pairing (1111/5001)
     * or was asked for this mac (2003); otherwise it waits until one of those.
     */
    public synchronized void press(String type, String mac) throws JSONException {
        if (whitelist.containsKey(mac)) {
            JSONObject request = whitelist.remove(mac);
            join(type, mac, request);
        } else if (System.currentTimeMillis() < pairingUntil) {
            join(type, mac, new JSONObject().put("uid", pairingUid));
        } else {
            waiting.put(mac, type);
        }
    }

    /** The firmware download of a 3002 update has finished: the gateway comes back with it. */
    public synchronized void finishUpdate(String version) throws JSONException {
        fwVer = version;
        updating = false;
        status(0);
    }

    // ---------------- the app's commands ----------------

    @Override
    public synchronized void messageArrived(String topic, MqttMessage mqttMessage) {
        // a handler that throws would make Paho drop the connection, so a bad command is only logged
        try {
            handle(new JSONObject(new String(mqttMessage.getPayload(), "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handle(JSONObject m) throws JSONException {
        int seq = m.optInt("seq");
        switch (m.getInt("cmd")) {
            case 1001:
                status(seq);
                break;
            case 1005:
                JSONArray all = new JSONArray();
                for (JSONObject state : devices.values())
                    all.put(state);
                send(message(1005, seq).put("sensor_data", all));
                break;
            case 2001:
                operate(m.getJSONObject("set_dat"), seq);
                break;
            case 2003:
                addDevice(m, seq);
                break;
            case 2004:
                removeDevice(m.getJSONObject("sensor_remove").getString("mac"), seq);
                break;
            case 2015:
            case 2016:
                saveScene(m, seq);
                break;
            case 2017:
                executeScene(m.getInt("scene_id"), seq);
                break;
            case 2018:
                JSONObject scene = find(scenes, "scene_id", m.getInt("scene_id"));
                scenes.remove(scene);
                send(message(2018, seq).put("remove_res", scene != null ? 0 : -1).put("scene_id", m.getInt("scene_id")));
                break;
            case 2019:
                send(message(2019, seq).put("scene_dat", new JSONArray(scenes)));
                break;
            case 2020:
                timers.add(strip(m).put("timer_id", nextId++));
                send(message(2020, seq).put("res", 0));
                send(message(2022, seq).put("timer_dat", new JSONArray(timers)));
                break;
            case 2021:
                JSONObject timer = find(timers, "timer_id", m.getInt("timer_id"));
                timers.remove(timer);
                send(message(2021, seq).put("remove_res", timer != null ? 0 : -1).put("timer_id", m.getInt("timer_id")));
                break;
            case 2022:
                send(message(2022, seq).put("timer_dat", new JSONArray(timers)));
                break;
            case 2024:
                JSONObject linkage = find(linkages, "linkage_id", m.getInt("linkage_id"));
                linkages.remove(linkage);
                send(message(2024, seq).put("remove_res", linkage != null ? 0 : -1));
                // the app drops all of this gateway's linkages on 2024, so the rest are sent again
                send(message(2025, seq).put("linkage_set", new JSONArray(linkages)));
                break;
            case 2025:
                send(message(2025, seq).put("linkage_set", new JSONArray(linkages)));
                break;
            case 2026:
                if (find(linkages, "linkage_name", m.getString("linkage_name")) != null) {
                    send(message(2026, seq).put("res", -2));
                } else {
                    linkages.add(strip(m).put("linkage_id", nextId++));
                    send(message(2026, seq).put("res", 0));
                    send(message(2025, seq).put("linkage_set", new JSONArray(linkages)));
                }
                break;
            case 3000:
                send(message(3000, seq).put("res", 1));
                status(seq);
                break;
            case 3001:
                reset();
                break;
            case 3002:
                send(message(3002, seq).put("res", updating ? -1 : 0));
                updating = true;
                break;
            case 4003:
                bindKeys(m, seq);
                break;
            case 1111:
                pair(m.optInt("duration", 30), m.optInt("uid"));
                send(message(1111, seq).put("res", 0));
                break;
            case 5001:
                pair(m.optInt("duration", 10), m.optInt("uid"));
                send(message(5001, seq));
                break;
            default:
                break;
        }
    }

    private void status(int seq) throws JSONException {
        JSONObject para = new JSONObject().put("fw_ver", fwVer).put("mac", mac).put("router_mac", routerMac)
                .put("zb_ver", zbVer).put("auth", auth);
        send(message(1001, seq).put("online", 1).put("gw_para", para));
    }

    private void operate(JSONObject setDat, int seq) throws JSONException {
        String mac = setDat.getString("mac");
        JSONObject state = devices.get(mac);
        if (state == null || state.optInt("network_status", 1) == 0) {
            send(message(2001, seq).put("res", -1));
            return;
        }
        if (setDat.has("lock") || setDat.has("tran")) {
            if (!lockCommands.containsKey(mac))
                lockCommands.put(mac, new ArrayList<JSONObject>());
            lockCommands.get(mac).add(new JSONObject(setDat.toString()));
        }
        apply(state, setDat);
        send(message(2001, seq).put("res", 0));
        changed(mac, seq);
    }

    /** Sets a device's state keys from a set_dat or scene entry. */
    private void apply(JSONObject state, JSONObject set) throws JSONException {
        Iterator<String> keys = set.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // the lock opens and closes again by itself; tran programs a lock user
            if (!Arrays.asList("mac", "dev_type", "uuid", "lock", "tran").contains(key))
                state.put(key, set.get(key));
        }
        if ("position_curtain".equals(types.get(state.getString("mac")))) {
            if (set.has("position")) {
                state.put("touch", set.getInt("position") > 0 ? 1 : 0).put("touch_1", set.getInt("position") > 0 ? 0 : 1);
            } else if (set.has("touch")) {
                state.put("position", set.getInt("touch") == 1 ? 100 : 0);
            }
        }
    }

    private void changed(String mac, int seq) throws JSONException {
        send(message(1012, seq).put("sensor_data", devices.get(mac)));
    }

    private void addDevice(JSONObject m, int seq) throws JSONException {
        String mac = m.getString("mac");
        if (devices.containsKey(mac)) {
            send(message(2003, seq).put("sensor_add_res", "repeat"));
        } else if (waiting.containsKey(mac)) {
            send(message(2003, seq).put("sensor_add_res", "success"));
            join(waiting.remove(mac), mac, m);
        } else {
            whitelist.put(mac, m);
            send(message(2003, seq).put("sensor_add_res", "success"));
        }
    }

    /** A device joins: it is stored, the cloud is told, and the app gets 2007 (stored on the server). */
    private void join(String type, String mac, JSONObject request) throws JSONException {
        String name = request.optString("name", "未命名");
        int roomId = request.optInt("room_id", request.optInt("room_id1"));
        put(type, new JSONObject().put("mac", mac));
        if (cloud != null)
            cloud.deviceJoined(uuid, mac, type, name, roomId);
        JSONObject info = new JSONObject().put("name", name).put("mac", mac).put("dev_type", type);
        // a 2003 request names its user in seq; pairing (1111/5001) in uid
        send(message(2007, request.optInt("uid", request.optInt("seq"))).put("res", 0).put("sensor_info", info));
    }

    private void removeDevice(String mac, int seq) throws JSONException {
        boolean found = devices.remove(mac) != null;
        types.remove(mac);
        if (found && cloud != null)
            cloud.deviceLeft(uuid, mac);
        send(message(2004, seq).put("remove_res", found ? "success" : "fail").put("mac", mac));
    }

    private void pair(int seconds, int uid) throws JSONException {
        pairingUntil = System.currentTimeMillis() + seconds * 1000L;
        pairingUid = uid;
        for (String mac : new ArrayList<>(waiting.keySet()))
            join(waiting.remove(mac), mac, new JSONObject().put("uid", uid));
    }

    private void saveScene(JSONObject m, int seq) throws JSONException {
        int cmd = m.getInt("cmd");
        JSONObject scene = cmd == 2015 ? find(scenes, "scene_id", m.getInt("scene_id")) : null;
        JSONObject same = m.has("scene_name") ? find(scenes, "scene_name", m.getString("scene_name")) : null;
        if (cmd == 2015 && scene == null) {
            send(message(cmd, seq).put("res", -1));
            return;
        }
        if (same != null && same != scene) {
            send(message(cmd, seq).put("res", -2));
            return;
        }
        if (scene == null) {
            scene = new JSONObject().put("scene_id", nextId++);
            scenes.add(scene);
        }
        if (m.has("scene_name"))
            scene.put("scene_name", m.getString("scene_name"));
        scene.put("dev_dat", m.getJSONArray("set_dat"));
        send(message(cmd, seq).put("res", 0));
        send(message(2019, seq).put("scene_dat", new JSONArray(scenes)));
    }

    /** Switches the scene's devices and reports them; IR entries are sent to their IR centre. */
    private void executeScene(int sceneId, int seq) throws JSONException {
        JSONObject scene = find(scenes, "scene_id", sceneId);
        send(message(2017, seq).put("res", scene != null ? 0 : -1));
        if (scene == null)
            return;
        JSONArray entries = scene.getJSONArray("dev_dat");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.has("ir_id")) {
                JSONObject record = new JSONObject().put("mac", entry.getString("mac")).put("network_status", 1)
                        .put("record", entry.getString("code"));
                JSONObject ir = new JSONObject().put("cmd", 1012).put("model", "IR_Control").put("seq", seq)
                        .put("uuid", entry.getString("uuid")).put("record_data", record).put("time", System.currentTimeMillis());
                publish("2017/ir/" + entry.getString("uuid") + "/todev", ir);
            } else if (devices.containsKey(entry.getString("mac"))) {
                apply(devices.get(entry.getString("mac")), entry);
                changed(entry.getString("mac"), seq);
            }
        }
    }

    private void bindKeys(JSONObject m, int seq) throws JSONException {
        JSONObject key = find(new ArrayList<>(devices.values()), "key4_id", m.getInt("key4_id"));
        if (key == null) {
            send(message(4003, seq).put("res", -1).put("info", "设备不存在"));
            return;
        }
        for (int i = 0; i < 6; i++) {
            key.remove("key4_" + i);
            if (m.has("key4_" + i))
                key.put("key4_" + i, m.getJSONObject("key4_" + i));
        }
        send(message(4003, seq).put("res", 0).put("info", ""));
        changed(key.getString("mac"), seq);
    }

    /** gw_reset: back to factory state; the cloud unbinds it and tells the app (3003). */
    private void reset() throws JSONException {
        devices.clear();
        types.clear();
        scenes.clear();
        timers.clear();
        linkages.clear();
        if (cloud != null) {
            cloud.gatewayReset(uuid);
            send(message(3003, 0).put("res", 0));
        }
    }

    // ---------------- state and messages ----------------

    /** Stores a sub-device, filling the state keys its type reports. */
    private void put(String type, JSONObject state) throws JSONException {
        List<String> keys = new ArrayList<>();
        if (type.equals("light_sw_1")) {
            keys.add("switch");
        } else if (type.equals("light_sw_2")) {
            keys.addAll(Arrays.asList("switch", "switch_1"));
        } else if (type.equals("light_sw_3")) {
            keys.addAll(Arrays.asList("switch", "switch_1", "switch_2"));
        } else if (type.equals("power_sw")) {
            keys.add("power_switch");
        } else if (type.equals("curtain")) {
            keys.addAll(Arrays.asList("touch", "touch_1"));
            state.put("touch_1", state.optInt("touch_1", 1));
        } else if (type.equals("position_curtain")) {
            keys.addAll(Arrays.asList("position", "touch", "touch_1"));
            state.put("touch_1", state.optInt("touch_1", 1));
        } else if (type.equals("energy_sw")) {
            keys.addAll(Arrays.asList("relay", "key_enable", "switch_attr", "current", "voltage", "power"));
            state.put("key_enable", state.optInt("key_enable", 1)).put("voltage", state.optInt("voltage", 2200));
        } else if (type.equals("pir")) {
            keys.addAll(Arrays.asList("work_status", "pir_value"));
        } else if (type.equals("door")) {
            keys.addAll(Arrays.asList("alert", "door_value"));
        } else if (type.equals("gas") || type.equals("smoke") || type.equals("water")) {
            keys.add(type + "_value");
        } else if (type.equals("sos") || type.equals("wind_rain") || type.equals("broken")) {
            keys.add("alert");
        } else if (type.equals("sound_light") || type.equals("arm")) {
            keys.add("value");
        } else if (type.matches("key[12346]")) {
            state.put("key4_id", state.optInt("key4_id", nextKeyId));
            nextKeyId = Math.max(nextKeyId, state.getInt("key4_id")) + 1;
        }
        for (String key : keys)
            state.put(key, state.optInt(key, 0));
        state.put("network_status", state.optInt("network_status", 1)).put("linkage_mode", state.optInt("linkage_mode", 0));
        devices.put(state.getString("mac"), state);
        types.put(state.getString("mac"), type);
    }

    private static JSONObject find(List<JSONObject> list, String key, Object value) {
        for (JSONObject o : list)
            if (o.has(key) && String.valueOf(o.opt(key)).equals(String.valueOf(value)))
                return o;
        return null;
    }

    /** The request without its envelope (a stored timer or linkage). */
    private static JSONObject strip(JSONObject m) throws JSONException {
        JSONObject o = new JSONObject(m.toString());
        for (String key : ENVELOPE)
            o.remove(key);
        return o;
    }

    private JSONObject message(int cmd, int seq) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("model", "ZBX5").put("uuid", uuid).put("seq", seq)
                .put("time", System.currentTimeMillis() / 1000);
    }

    private void send(JSONObject message) {
        publish("2017/rf/" + uuid + "/toapp", message);
    }

    private void publish(String topic, JSONObject message) {
        try {
            client.publish(topic, message.toString().getBytes("UTF-8"), 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("gateway " + uuid + " lost the broker: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
