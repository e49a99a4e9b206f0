package com.SmartHome.zhongnan.util.Manager;
import android.content.Context;
import android.util.Log;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.OnGetDevStatusListener;
import com.SmartHome.zhongnan.view.MainActivity;
import java.util.HashMap;
import java.util.List;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds JSON command messages for gateways and publishes them by gateway uuid; also keeps the
 * MQTT connections alive. Every builder swallows exceptions, so a failed build means nothing is
 * published and the caller is not told.
 */
public class MqttManager {
    private boolean isReconnecting;
    private MainActivity mainActivity;

    private MqttClient IRmqttClient;
    public MqttClient mqttClient;
    private Context context;

    private OnGetDevStatusListener onGetDevStatusListener;

    //添加联动
    public void addLinkage(LinkageModel linkage) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2026);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("linkage_name", linkage.getLinkage_name());
            obj.put("is_allday", linkage.getIs_allday());
            JSONArray condition_devs = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("mac", linkage.conditionDev.mac);
            json.put("dev_type", linkage.conditionDev.type);
            if (DeviceManager.getDeviceManager().isCurtain(linkage.conditionDev.type)) {
                json.put("touch", linkage.getCondition_touch());
                // touch_1 is always the opposite of touch: touch 1 sends touch_1 0, and any other
                // value sends touch_1 1.
                if (linkage.getCondition_touch() == 1) {
                    json.put("touch_1", 0);
                } else {
                    json.put("touch_1", 1);
                }
            } else {
                MqttOperation operation;
                if (DeviceManager.getDeviceManager().isAlertSensor(linkage.conditionDev.type)){
                    operation = getAlertMqttOperation(linkage.conditionDev);
                }else {
                    operation = getMqttOperation(linkage.conditionDev);
                }
                operation.value = linkage.condition_value;
                // Locks are addressed by the key door_value in these payloads, the same key
                // addScene uses for door_lock_1.
                if (operation.operation.equals("lock"))
                    operation.operation = "door_value";
                json.put(operation.operation, operation.value);

            }
            condition_devs.put(json);
            obj.put("condition_dev", condition_devs);
            obj.put("start_time", linkage.getStart_time());
            obj.put("end_time", linkage.getEnd_time());
            obj.put("linkage_day", linkage.getLinkage_day());
            // When scenes are linked, one message goes to each group's gateway, named by the first
            // scene in the group. The same obj is reused, so each send carries that group's uuid.
            // An empty group throws on get(0), which is caught below, and later groups are not
            // sent.
            if (linkage.sceneModelList.size() > 0) {
                JSONArray scene_id_array = new JSONArray();
                List<List<BaseSceneModel>> samList = getSamData(linkage);
                for (List<BaseSceneModel> sceneModels : samList) {
                    obj.put("uuid", sceneModels.get(0).uuid);
                    for (BaseSceneModel sceneModel : sceneModels) {
                        scene_id_array.put(sceneModel.id);
                    }
                    obj.put("scene_id", scene_id_array);
                    publish(sceneModels.get(0).uuid, obj.toString());

                }

            } else {
                if (DeviceManager.getDeviceManager().isCurtain(linkage.deviceModel.type)) {
                    obj.put("touch", linkage.getDev_touch());
                    if (linkage.getDev_touch() == 1) {
                        obj.put("touch_1", 0);
                    } else {
                        obj.put("touch_1", 1);
                    }
                } else {
                    MqttOperation operation = getMqttOperation(linkage.deviceModel);
                    operation.value = linkage.dev_value;
                    if (operation.operation.equals("lock"))
                        operation.operation = "door_value";
                    obj.put(operation.operation, operation.value);
                }
                // A linkage without scenes targets one device and is sent to that device's own
                // gateway.
                obj.put("mac", linkage.deviceModel.mac);
                obj.put("dev_type", linkage.deviceModel.type);
                obj.put("uuid", linkage.deviceModel.gateway.uuid);
                publish(linkage.deviceModel.gateway.uuid, obj.toString());
                Log.d("linkage", "messageArrivedTodev: " + obj.toString());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }










    //添加场景
    public void addScene(String uuid, String scene_name, List<HashMap<String, Object>> set_dat_list) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2016);
            obj.put("model", "ZBX5");
            // seq carries the current user's uid, not a message counter.
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_name", scene_name);
            JSONArray array = new JSONArray();
            for (HashMap<String, Object> set_dat : set_dat_list) {
                JSONObject json = new JSONObject();
                if (set_dat.get("device") instanceof DeviceModel) {
                    DeviceModel device = (DeviceModel) set_dat.get("device");
                    json.put("mac", device.mac);
                    json.put("dev_type", device.type);
                    json.put("uuid", device.gateway.uuid);
                    // Unboxing a missing operate throws; the catch below then drops the whole
                    // scene.
                    int operate = (int) set_dat.get("operate");
                    boolean isOldLight = false;
                    if (device.type.equals("light_sw_1")) {
                        json.put("switch", operate);
                    } else if (device.type.equals("light_sw_2") || device.type.equals("light_sw_3")) {
                        // Two- and three-gang switches arrive as one entry per gang, and entries
                        // sharing a mac are merged into one object. Example: entries for index 0
                        // (operate 1) and index 2 (operate 0) give one object with switch 1 and
                        // switch_2 0. A lightIndex outside 0..2 sets no key.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (!object.getString("mac").equals(device.mac))
                                continue;
                            if (device.lightIndex == 0)
                                object.put("switch", operate);
                            else if (device.lightIndex == 1)
                                object.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                object.put("switch_2", operate);
                            // Marks the gang as merged into an earlier object, so json is not
                            // appended again below.
                            isOldLight = true;
                            break;
                        }
                        if (!isOldLight) {
                            if (device.lightIndex == 0)
                                json.put("switch", operate);
                            else if (device.lightIndex == 1)
                                json.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                json.put("switch_2", operate);
                        }
                    } else if (device.type.equals("power_sw")) {
                        json.put("power_switch", operate);
                    } else if (device.type.equals("door_lock_1")) {
                        json.put("door_value", operate);
                    } else if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                        json.put("touch", operate);
                        // Curtains need a second value in operate2; touch and touch_1 are taken as
                        // given here, not derived from each other.
                        json.put("touch_1", (Integer) set_dat.get("operate2"));
                    } else if (device.type.equals("pir")) {
                        json.put("work_status", operate);
                    } else if (device.type.equals("energy_sw")) {
                        json.put("relay", operate);
                    }
                    if (!isOldLight) array.put(json);
                } else if (set_dat.get("device") instanceof YKModel) {
                    YKModel yk = (YKModel) set_dat.get("device");
                    // The IR gateway is looked up by the remote's id; its mac and uuid address the
                    // command, and dev_type is sent as a string.
                    YKCenterModel yk_gateway = YKManager.getykManager().getDevicebyID("" + yk.id);
                    JSONObject ykObj = new JSONObject();
                    ykObj.put("code", set_dat.get("code"));
                    ykObj.put("ir_desc", set_dat.get("ir_desc"));
                    ykObj.put("dev_type", yk.getType() + "");
                    ykObj.put("mac", yk_gateway.getMac());
                    ykObj.put("ir_id", yk.id);
                    ykObj.put("uuid", yk_gateway.getUuid());
                    array.put(ykObj);
                }
            }
            obj.put("set_dat", array);
            // The time is in whole seconds: 12345678 ms becomes 12345.
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改场景
    public void updateScene(String uuid, int scene_id, String scene_name, List<HashMap<String, Object>> set_dat_list) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2015);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            // A null name leaves scene_name out of the message entirely.
            if (scene_name != null)
                obj.put("scene_name", scene_name);
            JSONArray array = new JSONArray();
            for (HashMap<String, Object> set_dat : set_dat_list) {
                JSONObject json = new JSONObject();
                if (set_dat.get("device") instanceof DeviceModel) {
                    DeviceModel device = (DeviceModel) set_dat.get("device");
                    // Unlike addScene, device entries here carry no uuid key.
                    json.put("mac", device.mac);
                    json.put("dev_type", device.type);
                    int operate = (int) set_dat.get("operate");
                    boolean isOldLight = false;
                    if (device.type.equals("light_sw_1")) {
                        json.put("switch", operate);
                    } else if (device.type.equals("light_sw_2") || device.type.equals("light_sw_3")) {
                        // Same merge of multi-gang switches by mac as in addScene.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (!object.getString("mac").equals(device.mac))
                                continue;
                            if (device.lightIndex == 0)
                                object.put("switch", operate);
                            else if (device.lightIndex == 1)
                                object.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                object.put("switch_2", operate);
                            isOldLight = true;
                            break;
                        }
                        if (!isOldLight) {
                            if (device.lightIndex == 0)
                                json.put("switch", operate);
                            else if (device.lightIndex == 1)
                                json.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                json.put("switch_2", operate);
                        }
                    } else if (device.type.equals("power_sw")) {
                        json.put("power_switch", operate);
                    } else if (device.type.equals("door_lock_1")) {
                        json.put("door_value", operate);
                    } else if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                        json.put("touch", operate);
                        json.put("touch_1", (Integer) set_dat.get("operate2"));
                    } else if (device.type.equals("pir")) {
                        json.put("work_status", operate);
                    } else if (device.type.equals("energy_sw")) {
                        json.put("relay", operate);
                    }
                    if (!isOldLight) array.put(json);
                } else if (set_dat.get("device") instanceof YKModel) {
                    YKModel yk = (YKModel) set_dat.get("device");
                    YKCenterModel yk_gateway = YKManager.getykManager().getDevicebyID("" + yk.id);
                    JSONObject ykObj = new JSONObject();
                    ykObj.put("code", set_dat.get("code"));
                    ykObj.put("ir_desc", set_dat.get("ir_desc"));
                    ykObj.put("dev_type", yk.getType() + "");
                    ykObj.put("mac", yk_gateway.getMac());
                    ykObj.put("ir_id", yk.id);
                    ykObj.put("uuid", yk_gateway.getUuid());
                    array.put(ykObj);
                }
            }
            obj.put("set_dat", array);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //执行场景
    public void executeScene(String uuid, int scene_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2017);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除场景
    public void deleteScene(String uuid, int scene_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2018);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void reConnect() {
        // log the caller that asked for the reconnect
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Index 3 is read as the frame that called reConnect. A stack shorter than four frames
        // would throw here, before any guard runs.
        StackTraceElement ste = stack[3];
        Log.i("reconnect", "class: " + ste.getClassName() + ", method: " + ste.getMethodName());
        Log.i("reconnect", "--------------------------------");
        if (!NetManager.getNetManager().isNetworkAvailable(context))
            return;

        // Both clients must be connected to skip; if either one is down, the reconnect proceeds.
        boolean connected = mqttClient != null && mqttClient.isConnected() &&
                IRmqttClient != null && IRmqttClient.isConnected();
        if (connected)
            return;
        if (!MyApp.app.shouldReconnect())
            return;
        // Because the method is synchronized, this flag lets only one attempt start. Later callers
        // get a toast until the flag is cleared.
        if (isReconnecting) {
            showReconnect();
            return;
        }
        isReconnecting = true;
        if (mainActivity != null) {
            mainActivity.setRoomTitle(1); //显示正在连接服务器
        }

        // With no main client, both clients are built from scratch. Otherwise only
        // connectSubscribe runs, and IRmqttClient is not re-initialised here.
        if (mqttClient == null) {
            initMqtt(true);
            initIRMqtt();
        } else
            connectSubscribe(true);

    }


    private void showReconnect() {
        // Shows the toast only while an activity is attached and the app is in the foreground.
        if (mainActivity != null && MyApp.app.isForeground())
            mainActivity.showToast(R.string.reconnecting);
    }

    public void setOnGetDevStatusListener(OnGetDevStatusListener onGetDevStatusListener) {
        this.onGetDevStatusListener = onGetDevStatusListener;
    }

}
