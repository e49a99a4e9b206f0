package com.SmartHome.zhongnan.util.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.widget.Toast;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.SocketTimerModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.OnMusicOperateListener;
import com.SmartHome.zhongnan.util.OperateResult;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：MQTT管理类
 */

public class MqttManager {
    private Context context;
    private Notification.Builder builder;
    private MainActivity mainActivity;
    private NotificationManager manager;
    public MqttClient mqttClient;

    /**
     * byte转为无符号int
     */
    public static int byteToInt(byte b) {
        // Masking drops the sign extension. For example, (byte)0xFF, which is -1 as a signed byte,
        // becomes 255, and (byte)0x80 becomes 128.
        int r = b & 0xFF;
        return r;
    }

    public OperateResult YKStopLearn(YKCenterModel model){
        String uuid = model.getUuid();
        JSONObject jsonMessage = new JSONObject();
        JSONObject record = new JSONObject();
        try {
            jsonMessage.put("cmd", 1012);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            record.put("mac", model.getMac());
            record.put("network_status", 1);
            record.put("record", "IRSTOP");
            jsonMessage.put("record_data", record);
            // This message stamps time in milliseconds, as do YKUpdate and WifiUpdate. The ZBX5
            // messages and the other IR timer messages use seconds (currentTimeMillis() / 1000).
            jsonMessage.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Returns -1 if building or publishing throws, and 1 once publishIR returns. The other
            // senders here only print the exception and report nothing.
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    public void YKUpdate(YKCenterModel model , String version){
        String uuid = model.getUuid();
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3002);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("fw_ver", version);
            jsonMessage.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This sends the same cmd 3002 body as YKUpdate, with model "IR_Control", for a Wi-Fi device.
     */
    public void WifiUpdate(WifiDeviceModel model, String version) {
        String uuid = model.getUuid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 3002);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObject.put("fw_ver", version);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDev(DeviceModel deviceModel) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2004);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            // The message is published on the gateway's uuid; the device itself is identified only
            // by mac and dev_type inside sensor_remove.
            jsonMessage.put("uuid", deviceModel.gateway.uuid);
            JSONObject sensorRemove = new JSONObject();
            sensorRemove.put("mac", deviceModel.mac);
            sensorRemove.put("dev_type", deviceModel.type);
            jsonMessage.put("sensor_remove", sensorRemove);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            // Deleting a key4 asks for confirmation first. The message is built now but published
            // only from the OK handler, and the return keeps it from also going out below. Cancel
            // sends nothing.
            if ("key4".equals(deviceModel.type)) {
                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity());
                builder.setTitle(R.string.caution)
                        .setMessage(R.string.before_delete_key_4)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                publish(deviceModel.gateway.uuid, jsonMessage.toString());
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
                return;
            }
            publish(deviceModel.gateway.uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTimer(SocketTimerModel timer) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1007);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", timer.wifiDeviceModel.getUuid());
            // The socket timer is removed by sending its execute_time, not a timer id, over the IR
            // channel.
            jsonMessage.put("app_type", 15);
            jsonMessage.put("execute_time", timer.getTime());
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publishIR(timer.wifiDeviceModel.getUuid(), jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDev(String uuid, String mac, String name, @Nullable Integer roomId, @Nullable Integer appIndex,
                       @Nullable Integer bedId, @Nullable Integer wallIndex, String type) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2003);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("mac", mac);
            jsonMessage.put("name", name);
            // The optional fields appear only when non-null. appIndex, bedId and wallIndex go out
            // as room_id1, room_id2 and room_id3.
            if (roomId != null) {
                jsonMessage.put("room_id", roomId);
            }
            if (appIndex != null) {
                jsonMessage.put("room_id1", appIndex);
            }
            if (bedId != null) {
                jsonMessage.put("room_id2", bedId);
            }
            if (wallIndex != null) {
                jsonMessage.put("room_id3", wallIndex);
            }
            // is_key4 is added only for the "key4" type and is otherwise absent rather than 0.
            if ("key4".equals(type)) {
                jsonMessage.put("is_key4", 1);
            }
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This gateway timer is bound to a scene. The device overload below shares cmd 2020 but sends
     * mac, dev_type and an operation instead of scene_id.
     */
    public void addTimer(String uuid, int sceneId, String time, String days) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2020);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("scene_id", sceneId);
            jsonMessage.put("execute_time", time);
            jsonMessage.put("repeat_day", days);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This goes through publishIR with cmd 1005. execute_time is a long here but a String in the
     * two ZBX5 overloads.
     */
    public void addTimer(String uuid, long time, int status) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1005);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("status", status);
            jsonMessage.put("execute_time", time);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTimer(String uuid, String mac, String type, MqttOperation mqttOperation, String time, String days) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2020);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("mac", mac);
            jsonMessage.put("dev_type", type);
            // The field name comes from mqttOperation.operation, so each call sends exactly one
            // operation field next to mac and dev_type.
            jsonMessage.put(mqttOperation.operation, mqttOperation.value);
            // Curtains also get touch_1 set to the opposite of the operation value: value 1 gives
            // touch_1 0, and any other value gives 1. It is written after the operation key, so it
            // replaces that entry if the operation key is touch_1 itself.
            if (DeviceManager.getDeviceManager().isCurtain(type)) {
                if (mqttOperation.value == 1) {
                    jsonMessage.put("touch_1", 0);
                } else {
                    jsonMessage.put("touch_1", 1);
                }
            }
            jsonMessage.put("execute_time", time);
            jsonMessage.put("repeat_day", days);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the senders that catch, this query lets JSONException reach the caller. It also sends
     * a fixed seq of 23 instead of the user id.
     */
    public void getTimer(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2022);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    /**
     * Gateway timers are removed by timer_id, unlike the socket timer removal above.
     */
    public void deleteTimer(String uuid, int timerId) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2021);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("timer_id", timerId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getTimer, this throws JSONException to the caller and uses the fixed seq 23.
     */
    public void getLinkage(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2025);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    public void deleteLinkage(String uuid, int linkageId) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2024);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("linkage_id", linkageId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendQrLoginResult(String id, int result, int appType, String uCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8000);
            object.put("uid", UserManager.getUserManager().getCurrentUser(context).uid);
            object.put("id", id);
            object.put("result", result);
            // The current session cookie travels with the login result to the uCode topic.
            object.put("cookie", NetManager.USER_SESSION);
            object.put("app_type", appType);
            publishOTT(uCode, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getTimer, this throws JSONException to the caller and uses the fixed seq 23.
     */
    public void getScene(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2019);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    /**
     * After this, every sender that looks up the current user passes a null context to
     * getCurrentUser. SetInviteTask results are also ignored from then on.
     */
    public void clearContext() {
        mainActivity = null;
        context = null;
        builder = null;
        manager = null;
    }


    //判断MQTT通道是否连接
    public boolean isCoonected() {
        // Reports false when no client has been set yet, rather than failing.
        if (mqttClient != null) {
            return mqttClient.isConnected();
        }
        return false;
    }

    public void deleteGateway(String uuid) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3001);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            // gw_reset is sent as 1 with cmd 3001; restartGateway below sends cmd 3000 with no
            // extra field.
            jsonMessage.put("gw_reset", 1);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an invite status change through NetManager off the main thread and reports the outcome
     * on the UI thread.
     */
    private class SetInviteTask extends AsyncTask {
        private int id;
        private int status;

        public SetInviteTask(int id, int status) {
            this.id = id;
            this.status = status;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().setInviteStatus(id, status);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Results that arrive after clearContext() has nulled mainActivity are dropped, with
            // no toast or event. The toasts go to the current activity from ActivityManager, not
            // to mainActivity.
            if (mainActivity != null) {
                // The background result is matched as text. "SERVER_EXCEPTION" gives the network
                // toast, and "success" posts the family refresh only when status is 1. "fail"
                // gives the generic fail toast, and any other text is shown to the user as it
                // stands.
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), R.string.internet_exception, Toast.LENGTH_SHORT).show();
                } else if (result.equals("success")) {
                    if (status == 1) {
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    }
                } else if ("fail".equals(result)) {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void restartGateway(String uuid) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3000);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKey4Button(Key4Model key4, DeviceModel device, int index) {
        // Each of the six slots takes its device if set, otherwise its scene, so the whole button
        // layout is rebuilt and resent, not only the changed slot. A slot with neither stays null
        // and is left out of the message.
        Object deviceModel0 = key4.deviceModel0 != null ? key4.deviceModel0 : key4.sceneModel0;
        Object deviceModel1 = key4.deviceModel1 != null ? key4.deviceModel1 : key4.sceneModel1;
        Object deviceModel2 = key4.deviceModel2 != null ? key4.deviceModel2 : key4.sceneModel2;
        Object deviceModel3 = key4.deviceModel3 != null ? key4.deviceModel3 : key4.sceneModel3;
        Object deviceModel4 = key4.deviceModel4 != null ? key4.deviceModel4 : key4.sceneModel4;
        Object deviceModel5 = key4.deviceModel5 != null ? key4.deviceModel5 : key4.sceneModel5;
        // The index is 1-based: 1 fills slot 0 and 6 fills slot 5, so index 3 ends up under
        // "key4_2". Any other index changes nothing and resends the current layout unchanged.
        switch (index) {
            case 1:
                deviceModel0 = device;
                break;
            case 2:
                deviceModel1 = device;
                break;
            case 3:
                deviceModel2 = device;
                break;
            case 4:
                deviceModel3 = device;
                break;
            case 5:
                deviceModel4 = device;
                break;
            case 6:
                deviceModel5 = device;
                break;
        }
        setKey4Button(key4.gateway.uuid, key4.key4Id, deviceModel0, deviceModel1, deviceModel2, deviceModel3, deviceModel4, deviceModel5);
    }

    public void setKey4Button(Key4Model key4, BaseSceneModel scene, int index) {
        Object deviceModel0 = key4.deviceModel0 != null ? key4.deviceModel0 : key4.sceneModel0;
        Object deviceModel1 = key4.deviceModel1 != null ? key4.deviceModel1 : key4.sceneModel1;
        Object deviceModel2 = key4.deviceModel2 != null ? key4.deviceModel2 : key4.sceneModel2;
        Object deviceModel3 = key4.deviceModel3 != null ? key4.deviceModel3 : key4.sceneModel3;
        Object deviceModel4 = key4.deviceModel4 != null ? key4.deviceModel4 : key4.sceneModel4;
        Object deviceModel5 = key4.deviceModel5 != null ? key4.deviceModel5 : key4.sceneModel5;
        // This uses the same 1-based slot mapping as the device overload above, with a scene
        // placed in the chosen slot.
        switch (index) {
            case 1:
                deviceModel0 = scene;
                break;
            case 2:
                deviceModel1 = scene;
                break;
            case 3:
                deviceModel2 = scene;
                break;
            case 4:
                deviceModel3 = scene;
                break;
            case 5:
                deviceModel4 = scene;
                break;
            case 6:
                deviceModel5 = scene;
                break;
        }
        setKey4Button(key4.gateway.uuid, key4.key4Id, deviceModel0, deviceModel1, deviceModel2, deviceModel3, deviceModel4, deviceModel5);
    }

    private void setKey4Button(String gatewayUuid, int key4Id, @Nullable Object key4_0, @Nullable Object key4_1, @Nullable Object key4_2
            , @Nullable Object key4_3, @Nullable Object key4_4, @Nullable Object key4_5) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 4003);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", gatewayUuid);
            jsonMessage.put("key4_id", key4Id);
            if (key4_0 != null) {
                setKey4ButtonJSON(jsonMessage, key4_0, 0);
            }
            if (key4_1 != null) {
                setKey4ButtonJSON(jsonMessage, key4_1, 1);
            }
            if (key4_2 != null) {
                setKey4ButtonJSON(jsonMessage, key4_2, 2);
            }
            if (key4_3 != null) {
                setKey4ButtonJSON(jsonMessage, key4_3, 3);
            }
            if (key4_4 != null) {
                setKey4ButtonJSON(jsonMessage, key4_4, 4);
            }
            if (key4_5 != null) {
                setKey4ButtonJSON(jsonMessage, key4_5, 5);
            }
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(gatewayUuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setKey4ButtonJSON(JSONObject jsonObject, Object o, int index) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        String key = "";
        switch (index) {
            case 0:
                key = "key4_0";
                break;
            case 1:
                key = "key4_1";
                break;
            case 2:
                key = "key4_2";
                break;
            case 3:
                key = "key4_3";
                break;
            case 4:
                key = "key4_4";
                break;
            case 5:
                key = "key4_5";
                break;
        }
        // The child object is attached before it is filled. org.json keeps the reference, so the
        // fields written below still appear in the parent message.
        jsonObject.put(key, jsonObject1);
        // A device slot carries mac, dev_type and lightIndex. Anything that is not a DeviceModel
        // is cast to BaseSceneModel and sends only its scene_id.
        if (o instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) o;
            jsonObject1.put("mac", deviceModel.mac);
            jsonObject1.put("dev_type", deviceModel.type);
            jsonObject1.put("index", deviceModel.lightIndex);
        } else {
            jsonObject1.put("scene_id", ((BaseSceneModel) o).id);
        }
    }

    public void getOTTMusicList(String uCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8001);
            // uCode serves both as the topic and as the mac field of the request.
            object.put("mac", uCode);
            publishOTT(uCode, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音乐
     */
    public void playMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "play", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 继续
     */
    public void continueMusic(String mac, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(mac, "continue", musicId, musicTitle, musicArtist);
        publishOTT(mac, object.toString());
    }

    /**
     * 暂停
     */
    public void pauseMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "pause", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 停止
     */
    public void stopMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "stop", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    public void previousMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        // Previous and next pass a null id, so their message carries no music_id; the musicId
        // argument is not sent.
        JSONObject object = getMusicJSON(ucode, "previous", null, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    public void nextMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "next", null, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 控制音乐的JSON
     */
    private JSONObject getMusicJSON(String ucode, String operate, @Nullable Integer musicId, String musicTitle, String musicArtist) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8002);
            object.put("mac", ucode);
            object.put("operate", operate);
            object.put("music_title", musicTitle);
            object.put("music_artist", musicArtist);
            // music_id is written only when an id is given. Title and artist are always written,
            // even when null.
            if (musicId != null) {
                object.put("music_id", musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the partly filled object is still returned, and the caller publishes
        // it.
        return object;
    }

    //播放音乐的监听
    private OnMusicOperateListener onMusicOperateListener;


    public void setOnMusicOperateListener(OnMusicOperateListener onMusicOperateListener) {
        this.onMusicOperateListener = onMusicOperateListener;
    }

    public OnMusicOperateListener getOnMusicOperateListener() {
        return onMusicOperateListener;
    }

    //进入配网
    public void configNet(int familyId, String uuid) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1111);
            jsonMessage.put("model", "ZBX5");
            // This uses seq 0 instead of the user id and carries family_id along with network 1
            // and duration 30.
            jsonMessage.put("seq", 0);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("network", 1);
            jsonMessage.put("duration", 30);
            jsonMessage.put("family_id", familyId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configNetZigbee(String uuid){
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 5001);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", 0);
            jsonMessage.put("uuid", uuid);
            // The Zigbee variant uses cmd 5001 with the field "networking" rather than "network",
            // and a duration of 10.
            jsonMessage.put("networking", 1);
            jsonMessage.put("duration", 10);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
