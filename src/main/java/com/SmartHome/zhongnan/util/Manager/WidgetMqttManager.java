/*
 * Keeps one MQTT connection that reads and drives the gateways, devices and scenes of the family
 * returned by WidgetFamilyManager.getWidgetCurrentFamily. initWidgetMqtt creates the client and
 * connection options once, then connects. getWidgetGateWayInfo then subscribes to each gateway's
 * reply topic and sends status, device and scene requests. Replies reach messageArrived on the
 * client's callback thread and change the shared model objects in place. operate and executeScene
 * publish JSON commands to a gateway's device topic.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.widget.Toast;

import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.WidgetFamilyModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.WidgetFamilyManager;
import com.SmartHome.zhongnan.util.OperateResult;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetMqttManager {
    public static volatile WidgetMqttManager widgetMqttManager;
    /**
     * Default broker URI, used when the client is created unless a JVM system property overrides
     * it.
     */
    private String Server = "tcp://203.0.113.10:61613";
    private MqttConnectOptions options;
    private MqttClient mqttClient;
    private MqttClient IRmqttClient;
    //接收信息的固定格式
    final private String TOPIC_PREFIXION = "2017/rf/";
    final private String TOPIC_POSTFIXION = "/toapp";
    final private String USER_TOPIC_PREFIXION = "2017/user/";
    final private String IR_PREFIXION = "2017/ir/";
    //发出信息是 对应的cmd
    final private int SET_DEV = 2001;//修改设备状态
    //接受信息时的cmd
    final private int GW_STATUS = 1001;//获取网关为信息，上线表示
    final private int GW_OFFLINE = 1003;//网关离线
    final private int ALL_DEV_SIMPLE = 1005;//推送在线设备的简要信息(状态)
    final private int SINGLE_DEV_CHANGED = 1012;//单个设备变化
    final private int GET_SCENE = 2019;//获取场景信息
    final private int EXECUTE_SCENE = 2017;//执行一个场景

    public static WidgetMqttManager getWidgetMqttManager() {
        if (null == widgetMqttManager) {
            synchronized (WidgetMqttManager.class) {
                if (null == widgetMqttManager) {
                    widgetMqttManager = new WidgetMqttManager();
                }
            }
        }
        return widgetMqttManager;
    }

    public void initWidgetMqtt(Context context) {
        try {
            // The client and its callback are created only on the first call. Later calls reuse
            // them and only reconnect and resubscribe.
            if (null == mqttClient) {
                // Each client gets a random id. MemoryPersistence keeps in-flight QoS state only
                // in memory, so that state is lost when the process ends.
                mqttClient = new MqttClient(System.getProperty("zhongnan.mqtt", Server), // serverURI (or the property zhongnan.mqtt)
                        UUID.randomUUID().toString(), // clientId
                        new MemoryPersistence() // persistence
                );
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {

                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                        // The payload must be a JSON object with an integer "cmd". With Paho, an
                        // exception escaping messageArrived shuts the client connection down.
                        JSONObject jsonObject = new JSONObject(mqttMessage.toString());
                        int Cmd = jsonObject.getInt("cmd");
                        // uuid defaults to "" and time to 0 when the message lacks them. An empty
                        // uuid then matches only a gateway whose uuid is also empty.
                        String uuid = "";
                        if (jsonObject.has("uuid"))
                            uuid = jsonObject.getString("uuid");
                        long time = 0;
                        if (jsonObject.has("time"))
                            time = jsonObject.getLong("time");

                        switch (Cmd) {
                            case SINGLE_DEV_CHANGED:
                                JSONObject data = jsonObject.getJSONObject("sensor_data");
                                // One device record; its uuid picks the gateway and its "mac"
                                // picks the device inside setDevStatus.
                                setDevStatus(uuid, data, time, true);
                                break;
                            case ALL_DEV_SIMPLE:
                                JSONArray sensorData = jsonObject.getJSONArray("sensor_data");
                                // Each array element is a full device record for the same gateway
                                // and is handled like a single change.
                                for (int i = 0; i < sensorData.length(); i++) {
                                    JSONObject deviceData = sensorData.getJSONObject(i);
                                    setDevStatus(uuid, deviceData, time, false);
                                }
                                break;
                            case GW_OFFLINE:
                                setGWOnline(uuid, 0);
                                break;
                            case GET_SCENE:
                                JSONArray sceneArray = jsonObject.getJSONArray("scene_dat");
                                int index = 0;
                                for (; index < sceneArray.length(); index++) {
                                    JSONObject scene = sceneArray.getJSONObject(index);
                                    String sceneName = scene.getString("scene_name");
                                    int pic = 0;
                                    if (sceneName.contains("_")) {
                                        try {
                                            pic = Integer.valueOf(sceneName.substring(sceneName.lastIndexOf("_") + 1)) - 1;
                                            if (pic < 0) {
                                                pic = 0;
                                            }
                                            sceneName = sceneName.substring(0, sceneName.lastIndexOf("_"));
                                        } catch (NumberFormatException nfe) {
                                            pic = 0;
                                        }
                                    }
                                    // One BaseSceneModel describes this scene on this one gateway.
                                    // It is the same object placed in listBase below, so devices
                                    // added to it later are visible through the family model.
                                    BaseSceneModel sceneModel = new BaseSceneModel(scene.getInt("scene_id"), uuid, sceneName, pic);
                                    WidgetFamilyModel familyModel = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily();
                                    // With no current family, the whole scene, including its
                                    // device list, is skipped.
                                    if (null != familyModel) {
                                        boolean hasSame = false;
                                        SceneModel model = null;
                                        int sceneIndex = 0;
                                        // Scenes with the same name on different gateways are
                                        // merged into one SceneModel whose listBase holds one
                                        // entry per gateway. The loop does not stop at the first
                                        // match, so every SceneModel with that name is updated,
                                        // and name and pic take the latest values.
                                        for (; sceneIndex < familyModel.scenes.size(); sceneIndex++) {
                                            SceneModel scene1 = familyModel.scenes.get(sceneIndex);
                                            if (scene1.name.equals(sceneName)) {
                                                boolean gwsame = false;
                                                for (int i = 0; i < scene1.listBase.size(); i++) {
                                                    // An existing entry from this gateway is replaced,
                                                    // so a repeated GET_SCENE reply does not duplicate
                                                    // it.
                                                    if (uuid.equals(scene1.listBase.get(i).uuid)) {
                                                        scene1.name = sceneName;
                                                        scene1.pic = pic;
                                                        scene1.listBase.set(i, sceneModel);
                                                        gwsame = true;
                                                    }
                                                }
                                                if (gwsame == false) {
                                                    scene1.pic = pic;
                                                    scene1.name = sceneName;
                                                    scene1.listBase.add(sceneModel);
                                                }
                                                hasSame = true;
                                            }
                                        }
                                        // First time this name is seen in the family: a new
                                        // SceneModel is created holding only this gateway's entry.
                                        if (!hasSame) {
                                            model = new SceneModel();
                                            model.listBase.add(sceneModel);
                                            model.pic = pic;
                                            model.name = sceneName;
                                            familyModel.scenes.add(model);
                                        }
                                        // Each "dev_dat" entry is matched by mac against the
                                        // devices of the gateway with this uuid. A match becomes a
                                        // map with "device" and "operate" (plus "operate2" for
                                        // curtains).
                                        JSONArray devdatas = scene.getJSONArray("dev_dat");
                                        for (int j = 0; j < devdatas.length(); j++) {
                                            JSONObject singleDev = devdatas.getJSONObject(j);
                                            String devMac = singleDev.getString("mac");
                                            for (GatewayModel gatewayModel : familyModel.gateways) {
                                                if (gatewayModel.uuid.equals(uuid)) {
                                                    for (DeviceModel deviceModel : gatewayModel.devices) {
                                                        if (deviceModel.mac.equals(devMac)) {
                                                            HashMap<String, Object> devModel = new HashMap<>();
                                                            // Multi-gang switches are stored as one DeviceModel
                                                            // per gang with the same mac, told apart by
                                                            // lightIndex 0, 1 and 2, which map to "switch",
                                                            // "switch_1" and "switch_2". For
                                                            // {"mac":m,"switch_1":1}, only the model with
                                                            // lightIndex 1 gets operate 1; the others are left
                                                            // with an empty map.
                                                            if (deviceModel.type.equals("light_sw_2") || deviceModel.type.equals("light_sw_3")) {
                                                                if (singleDev.has("switch") && deviceModel.lightIndex == 0) {
                                                                    devModel.put("device", deviceModel);
                                                                    devModel.put("operate", singleDev.getInt("switch"));
                                                                }
                                                                if (singleDev.has("switch_1") && deviceModel.lightIndex == 1) {
                                                                    devModel.put("device", deviceModel);
                                                                    devModel.put("operate", singleDev.getInt("switch_1"));
                                                                }
                                                                if (singleDev.has("switch_2") && deviceModel.lightIndex == 2) {
                                                                    devModel.put("device", deviceModel);
                                                                    devModel.put("operate", singleDev.getInt("switch_2"));
                                                                }
                                                            } else if (deviceModel.type.equals("light_sw_1")) {
                                                                // For these types the key is required. If it is
                                                                // missing, getInt throws a JSONException that leaves
                                                                // messageArrived.
                                                                devModel.put("device", deviceModel);
                                                                devModel.put("operate", singleDev.getInt("switch"));
                                                            } else if (deviceModel.type.equals("power_sw")) {
                                                                devModel.put("device", deviceModel);
                                                                // The key read here is "door_value", while
                                                                // getMqttOperation sends "lock" for the same type.
                                                                devModel.put("operate", singleDev.getInt("power_switch"));
                                                            } else if (deviceModel.type.equals("door_lock_1")) {
                                                                devModel.put("device", deviceModel);
                                                                devModel.put("operate", singleDev.getInt("door_value"));
                                                            } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                                                devModel.put("device", deviceModel);
                                                                devModel.put("operate", singleDev.getInt("touch"));
                                                                devModel.put("operate2",singleDev.getInt("touch_1"));
                                                            }else if (deviceModel.type.equals("energy_sw")) {
                                                                devModel.put("device", deviceModel);
                                                                devModel.put("operate", singleDev.getInt("relay"));
                                                            }
                                                            // Types not handled above, and gangs with no
                                                            // matching key, give an empty map, which is left
                                                            // out.
                                                            if (!devModel.isEmpty()) {
                                                                sceneModel.devices.add(devModel);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case GW_STATUS:
                                // Without "online", the gateway's state is left unchanged. The
                                // case then falls into default, which only breaks.
                                if (jsonObject.has("online")) {
                                    int online = jsonObject.getInt("online");
                                    setGWOnline(uuid, online);
                                }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                    }
                });
            }
            if (null == options) {
                options = new MqttConnectOptions();
                // A clean session means the broker forgets subscriptions on every connect, so each
                // reconnect must subscribe again. That is why reConnect calls
                // getWidgetGateWayInfo.
                options.setCleanSession(true);
                options.setUserName("admin");
                options.setPassword("password".toCharArray());
                // Connect attempts wait at most 4 seconds. Keep-alive is set in seconds, so 10000
                // is nearly three hours.
                options.setConnectionTimeout(4);
                options.setKeepAliveInterval(10000);
            }
            connectSubscribe();
        } catch (Exception e) {
            e.printStackTrace();
            // context is used only to show this error text, so the exception is not passed on to
            // the caller.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    //链接并且订阅
    private void connectSubscribe() {
        try {
            if (!mqttClient.isConnected()) {
                mqttClient.connect(options);
            }
            //连接成功就订阅
            mqttClient.subscribe(USER_TOPIC_PREFIXION.toString(), 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void publish(String uuid, String str) throws MqttException {
        MqttMessage sendMessage = new MqttMessage(str.getBytes());
        StringBuilder message = new StringBuilder();
        message.append(TOPIC_PREFIXION);
        message.append(uuid);
        message.append("/todev");
        // Publishes with the MqttMessage default QoS of 1. It throws MqttException when the client
        // is not connected, which operate turns into result 0.
        mqttClient.publish(message.toString(), sendMessage);
    }

    private void publishIR(String uuid, String str) throws MqttException {
        MqttMessage sendMessage = new MqttMessage(str.getBytes());
        StringBuilder message = new StringBuilder();
        message.append(IR_PREFIXION);
        message.append(uuid);
        message.append("/todev");
        // Builds the topic the same way as publish(String, String), but under the 2017/ir/ prefix
        // and through IRmqttClient.
        IRmqttClient.publish(message.toString(), sendMessage);
    }

    private void publish(int familyID, String str) throws MqttException {
        MqttMessage sendMessage = new MqttMessage(str.getBytes());
        StringBuilder message = new StringBuilder();
        message.append(USER_TOPIC_PREFIXION);
        message.append(familyID);
        // Topic is the user prefix followed directly by the number, for example "2017/user/7" for
        // family 7, with no suffix.
        mqttClient.publish(message.toString(), sendMessage);

    }

    /**
     * Sends EXECUTE_SCENE for one scene on one gateway, with the time in seconds. Errors are only
     * printed, so the caller cannot tell whether the message went out.
     */
    public void executeScene(String uuid, int sceneID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", EXECUTE_SCENE);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("seq", 23);
            jsonObject.put("uuid", uuid);
            jsonObject.put("scene_id", sceneID);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //重新连接(如果已经断开)
    public void reConnect() {
        // A connected client does nothing here. Otherwise it reconnects, then resubscribes and
        // refreshes every gateway, since the clean session dropped the old subscriptions.
        if (null == mqttClient || !mqttClient.isConnected()) {
            connectSubscribe();
            getWidgetGateWayInfo();
        }
    }

    //订阅所有网关
    public void getWidgetGateWayInfo() {
        try {
            // A missing current family throws inside the try and is only printed. An exception for
            // one gateway also ends the loop, so later gateways are not requested.
            List<GatewayModel> models = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().gateways;
            if (models.size() > 0) {
                for (GatewayModel model : models) {
                    AppWidget_getGateWayAll(model.uuid);
                }
            }
        } catch (MqttException mmex) {
            mmex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 获得一个网关的所有信息 ，包括连接，硬件 ，设备信息
     *
     * @throws MqttException
     * @throws JSONException
     */
    private void AppWidget_getGateWayAll(String uuid) throws MqttException, JSONException {
        // Subscribes first, so the reply topic is in place before the three requests whose answers
        // come back on it. getScene catches its own errors, while the first three throw to the
        // caller.
        subscribe(uuid);
        getGWHardwareInfo(uuid);
        getDevInfo(uuid);
        getScene(uuid);
    }

    /**
     * Sets the state on every gateway with this uuid; 0 means offline. It has no null check on the
     * current family.
     */
    private void setGWOnline(String uuid, int online) {
        List<GatewayModel> gateways = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().gateways;
        for (GatewayModel gateway : gateways) {
            if (gateway.uuid.equals(uuid)) {
                gateway.online = online;
            }
        }
    }

    /**
     * 订阅 网关topic
     *
     * @throws MqttException
     */
    public void subscribe(String uuid) throws MqttException {
        StringBuilder builder = new StringBuilder();
        builder.append(TOPIC_PREFIXION);
        builder.append(uuid);
        builder.append(TOPIC_POSTFIXION);
        // QoS 1 subscription to the gateway's reply topic, for example 2017/rf/abc/toapp.
        mqttClient.subscribe(builder.toString(), 1);
    }

    private void getDevInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", ALL_DEV_SIMPLE);//获得所有设备信息
        jsonObject.put("model", "ZBX5");
        // The reply is handled by the ALL_DEV_SIMPLE case, which updates every listed device. seq
        // is 1 here, while the other commands use 23.
        jsonObject.put("seq", 1);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    /**
     * 发送 获取 场景消息
     */
    public void getScene(String uuid) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", GET_SCENE);
            json.put("model", "ZBX5");
            json.put("seq", 23);
            json.put("uuid", uuid);
            json.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 向硬件发送消息
     */
    public OperateResult operate(DeviceModel deviceModel, int value) {
        MqttOperation operation = getMqttOperation(deviceModel);
        if (value == 2) {
            operation.value = deviceModel.value == 0 ? 1 : 0;//deviceModel.value取反
        } else {
            operation.value = value;
        }
        if (value == 1 && deviceModel.value == 1&&!DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(2);//如果是开灯，但是设置是开灯同状态
        } else if (value == 0 && deviceModel.value == 0&&!DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(3);//如果是关灯，但设置是关灯同状态
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            //如果是窗帘分别控制开关和停止
            MqttOperation operation1 = new MqttOperation();
            operation1.operation = "touch_1";
            if (operation.value == 1) {
                operation1.value = 0;
            } else if (operation.value == 0) {
                operation1.value = 1;
            }
            return operate(deviceModel, operation, operation1);
        } else {
            return operate(deviceModel, operation);
        }
    }

    /**
     * Maps a device type to the JSON key that carries its value. For an unlisted type, or a
     * multi-gang lightIndex outside 0 to 2, the operation name is left as constructed.
     */
    private MqttOperation getMqttOperation(DeviceModel deviceModel) {
        MqttOperation operation = new MqttOperation();
        if (deviceModel.type.equals("light_sw_1")) {
            operation.operation = "switch";
        } else if (deviceModel.type.equals("light_sw_2") || deviceModel.type.equals("light_sw_3")) {
            if (deviceModel.lightIndex == 0) {
                operation.operation = "switch";
            } else if (deviceModel.lightIndex == 1) {
                operation.operation = "switch_1";
            } else if (deviceModel.lightIndex == 2)
                operation.operation = "switch_2";
        } else if (deviceModel.type.equals("power_sw")) {
            operation.operation = "power_switch";
        } else if (deviceModel.type.equals("door_lock_1")) {
            operation.operation = "lock";
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            operation.operation = "touch";
        } else if (deviceModel.type.equals("pir")) {
            operation.operation = "work_status";
        }else if(deviceModel.type.equals("energy_sw")){
            operation.operation="relay";
        }else if (deviceModel.type.equals("door")) {
            operation.operation = "alert";
        }
        return operation;
    }

    /**
     * Builds one SET_DEV message whose set_dat holds mac, dev_type and one key per operation, with
     * later duplicate keys overwriting earlier ones. Results are: 0 not connected or publish
     * failed (reConnect is triggered), -1 JSON error, 4 lock value 0, 1 success, 5 device offline,
     * 6 gateway offline.
     */
    public OperateResult operate(DeviceModel deviceModel, MqttOperation... operations) {
        if (!mqttClient.isConnected()) {
            reConnect();
            return new OperateResult(0);//未连接成功
        }
        // A lock command with value 0 is refused and not sent. Any other value first sets the
        // model value to 1.
        if (deviceModel.type.equals("door_lock_1")) {
            if (operations[0].value == 0) {
                return new OperateResult(4);
            }
            deviceModel.value = 1;
        }
        String uuid = deviceModel.gateway.uuid;
        //组合成json
        JSONObject mainObject = new JSONObject();
        JSONObject subObject = new JSONObject();
        try {
            mainObject.put("cmd", SET_DEV);
            mainObject.put("model", "ZBX5");
            mainObject.put("seq", 23);
            mainObject.put("uuid", uuid);
            subObject.put("mac", deviceModel.mac);
            subObject.put("dev_type", deviceModel.type);
            for (MqttOperation operation : operations) {
                subObject.put(operation.operation, operation.value);
            }
            mainObject.put("set_dat", subObject);
            // The time is in milliseconds here, while the other commands send seconds.
            mainObject.put("time", System.currentTimeMillis());
            publish(uuid, mainObject.toString());
        } catch (JSONException jsex) {
            jsex.printStackTrace();
            return new OperateResult(-1);//发送失败
        } catch (MqttException mmex) {
            mmex.printStackTrace();
            reConnect();
            return new OperateResult(0);//未连接成功
        }
        // The online checks come after publishing, so results 5 and 6 mean the command was still
        // sent.
        if (deviceModel.online == 0) {
            return new OperateResult(5);//设备未上线
        } else if (deviceModel.gateway.online == 0) {
            return new OperateResult(6);//网关未上线
        }
        return new OperateResult(1);
    }

    /**
     * 由返回信息设置设备状态
     */
    private void setDevStatus(String uuid, JSONObject data, long time, boolean isAllSimple) {
        try {

            String mac = data.getString("mac");
            // A record without "network_status" counts as online. online is stored before the
            // value is read, so a record that later fails still updates it.
            int online = 1;
            if (data.has("network_status")) {
                online = data.getInt("network_status");
            }

            //1,找到所属家庭的所有网关
            List<GatewayModel> gateways = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().gateways;
            //2,按uuid找到所属设备
            for (GatewayModel gateway : gateways) {
                if (gateway.uuid.equals(uuid)) {
                    for (DeviceModel model : gateway.devices) {
                        //3,再按mac 找到具体设备
                        if (model.mac.equals(mac)) {
                            model.online = online;
                            //4,设置设备状态
                            if (model.type.equals("light_sw_1")) {
                                model.value = data.getInt("switch");
                            } else if (model.type.equals("light_sw_2") || model.type.equals("light_sw_3")) {
                                if (model.lightIndex == 0) {
                                    model.value = data.getInt("switch");
                                } else if (model.lightIndex == 1) {
                                    model.value = data.getInt("switch_1");
                                } else if (model.lightIndex == 2) {
                                    model.value = data.getInt("switch_2");
                                }
                            } else if (model.type.equals("power_sw")) {
                                model.value = data.getInt("power_switch");
                            } else if (model.type.equals("door_lock_1")) {
                                if (data.has("record")) {
                                    data.getString("record");
                                }
                            } else if (DeviceManager.getDeviceManager().isCurtain(model.type)) {
                                //不做任何操作因为没法获取窗帘的状态
                            }else if("energy_sw".equals(model.type)){
                                // An "energy_sw" device is expected to be an EnergySocketDM.
                                // Otherwise the cast throws and the rest of the record is skipped.
                                EnergySocketDM energySocketDM=(EnergySocketDM) model;
                                if(data.has("relay")) {
                                    model.value = data.getInt("relay");
                                }
                                if(data.has("key_enable")) {
                                    energySocketDM.isEnableBtn = data.getInt("key_enable");
                                }
                                if(data.has("switch_attr")) {
                                    energySocketDM.statusAfterOn = data.getInt("switch_attr");
                                }
                                // Current, voltage and power are divided by 10 and formatted in
                                // the default locale with at most one decimal, then a unit suffix
                                // is added. Current 1234 becomes "123.4"; with a locale that
                                // groups digits, 12345 becomes "1,234.5". voltage and power are
                                // read only when current is present and are then required.
                                if (data.has("current")) {
                                    NumberFormat numberFormat=NumberFormat.getNumberInstance();
                                    numberFormat.setMaximumFractionDigits(1);
                                    energySocketDM.current=numberFormat.format(data.getDouble("current")/10)+"毫安";
                                    energySocketDM.voltage=numberFormat.format(data.getDouble("voltage")/10)+"伏";
                                    energySocketDM.power=numberFormat.format(data.getDouble("power")/10)+"瓦";
                                }
                            }else if ("pir".equals(model.type)) {
                                //PIR 检测到活动数据
                                model.value=data.getInt("work_status");
                            } else if("door".equals(model.type) ){
                                if(data.has("alert")){
                                    model.value=data.getInt("alert");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    //获取网关硬件信息
    public void getGWHardwareInfo(String uuid) throws JSONException, MqttException {
        JSONObject json = new JSONObject();

        json.put("cmd", GW_STATUS);
        json.put("model", "ZBX5");
        json.put("seq", 23);
        json.put("uuid", uuid);
        json.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, json.toString());
    }
}
