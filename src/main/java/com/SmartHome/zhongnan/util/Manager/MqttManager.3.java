package com.SmartHome.zhongnan.util.Manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.SmartHome.zhongnan.contract.IrYKContract;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.TimerModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.Activity.CameraActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.FamilyInfoActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayInfoActivity;
import com.SmartHome.zhongnan.view.Activity.IrActivity;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the IR MQTT connection and turns incoming commands into model updates, EventBus events,
 * toasts and vibration. mainActivity and deviceControllerListener may be null, and every UI call
 * checks them first.
 */
public class MqttManager {
    private Context context;
    private IDeviceControllerListener deviceControllerListener;
    private MainActivity mainActivity;
    public String MQTT_IR_SERVER;
    private MqttClient IRmqttClient;
    private MqttConnectOptions options;
    private Thread updateSceneThread;

    public void setUpdateSceneThread(Thread thread) {
        this.updateSceneThread = thread;
    }

    /**
     * Finishes the current screen only when the given id is the current family and that screen is
     * one of the family-management screens listed. Otherwise it does nothing. Assumes the activity
     * manager has a current activity.
     */
    private void finishManageActivity(int id) {
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily != null && id == currentFamily.id) {
            Activity activity = ActivityManager.getActivityManager().getCurrentActivity();
            String mName = activity.getClass().getSimpleName();
            for (int i = 0; i < 2; i++) {
                // Matching is by simple class name, so a renamed screen class silently drops out
                // of this list.
                if (mName.equals(FamilyInfoActivity.class.getSimpleName()) ||
                        mName.equals(DeviceActivity.class.getSimpleName()) ||
                        mName.equals(RoomActivity.class.getSimpleName()) ||
                        mName.equals(GatewayActivity.class.getSimpleName()) ||
                        mName.equals(GatewayInfoActivity.class.getSimpleName()) ||
                        mName.equals(CameraActivity.class.getSimpleName()) ||
                        mName.equals(IrActivity.class.getSimpleName()) ||
                        mName.equals(IrYKContract.class.getSimpleName())) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Creates the client, sets options and callback, then subscribes. The callback must be set
     * before connecting so no early message is missed.
     */
    private void initIRMqtt() {
        try {

            // A fresh random client id on each init means the broker never sees a reconnect as the
            // same client. Together with MemoryPersistence, no queued state survives a new client.
            String cid = UUID.randomUUID().toString();
            // MQTT_IR_SERVER must hold a valid broker URI before this runs. Otherwise the
            // constructor throws and IRmqttClient is left unset.
            IRmqttClient = new MqttClient(MQTT_IR_SERVER, cid, new MemoryPersistence());
            options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions across reconnects, so every
            // (re)connect must subscribe again.
            options.setCleanSession(true);//断开后，是否隐藏底层清空session信息。如果设置为true，表示断开连接，隐藏底层保存的 连接信息。false为记住客户端的订阅等信息。
            // Log in server
            options.setUserName("admin");
            options.setPassword("password".toCharArray());
            // Timeout is in seconds. A keep-alive of 6 seconds makes a silent broker show up
            // quickly through connectionLost.
            options.setConnectionTimeout(5);//连接超时时间，单位为秒
            options.setKeepAliveInterval(6);
            IRmqttClient.setCallback(new MqttCallback() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        // Every command must carry "cmd" and "uuid", even those that never read
                        // uuid. A message missing either, or with unparsable JSON or a non-numeric
                        // "seq", throws and is dropped by the catch at the bottom, with no reply
                        // or UI feedback.
                        JSONObject object = new JSONObject(message.toString());
                        Log.d("irmessageArrived", object.toString());
                        final int cmd = object.getInt("cmd");
                        final String uuid = object.getString("uuid");
                        switch (cmd) {
                            case 1005:
                                //设置定时
                                final int res = object.getInt("res");
                                // res == 1 is success; any other value is reported as failure, and
                                // the timer list is refreshed only on success.
                                if (mainActivity != null) {
                                    mainActivity.showToast(res == 1 ? "定时添加成功" : "定时添加失败");
                                }

                                if (res == 1) {
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_TIMER"));
                                }
                                break;

                            case 1007:
                                //删除定时
                                final int res1 = object.getInt("res");
                                if (mainActivity != null) {
                                    mainActivity.showToast(res1 == 1 ? "定时删除成功" : "定时删除失败");
                                }

                                if (res1 == 1) {
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_TIMER"));
                                }
                                break;

                            case 3002:
                                // Returning leaves messageArrived entirely. Nothing runs after the
                                // switch, so this only skips the command.
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                // seq is sent as a string and matched against the current user's
                                // uid, so only the user who started the firmware update gets the
                                // result.
                                final int seq = Integer.parseInt(object.getString("seq"));
                                if (seq == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    EventMessage message1 = new EventMessage("com.SmartHome.zhongnanIR_UPDATE_FW");
                                    message1.put("res", object.getInt("res"));
                                    EventBus.getDefault().post(message1);
                                }
                                break;

                            case 1012:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                final JSONObject record_data = object.getJSONObject("record_data");
                                final String code = record_data.getString("record");
                                int seq1 = Integer.parseInt(object.getString("seq"));
                                if (seq1 == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    // The three record codes are compared exactly. Any other code
                                    // for this user is ignored.
                                    if ("IR_LEARN_TIMEOUT".equals(code)) {
                                        EventMessage eventMessage = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                        eventMessage.put("learn_code", "IR_LEARN_TIMEOUT");
                                        EventBus.getDefault().post(eventMessage);
                                    }

                                    if ("IR_LEARN_START".equals(code)) {
                                        EventMessage eventMessage1 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                        eventMessage1.put("learn_code", "IR_LEARN_START");
                                        EventBus.getDefault().post(eventMessage1);
                                    }

                                    if ("IR_SEND_SUCESS".equals(code)) {
                                        //震动
                                        VibratorManager.getVibratorManager().vibrateShort();
                                    }
                                }
                                break;

                            case 1008:
                                //设置红外状态
                                setDevStatus(uuid, object);
                                break;

                            case 1013:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                // Unlike 1012, the learn result is posted for every user. Only the
                                // vibration depends on seq matching the current uid.
                                final JSONObject record_data1 = object.getJSONObject("record_data");
                                final String stringvalue = record_data1.getString("record");

                                EventMessage eventMessage3 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                // The three learn-result commands differ only in the prefix given
                                // to learn_code: 1013 prepends "02", 1014 none and 1015 "02_".
                                // Subscribers of REFRESH_YK_LEARN tell the results apart by that
                                // prefix, so it must stay exact.
                                eventMessage3.put("learn_code", "02" + stringvalue);
                                EventBus.getDefault().post(eventMessage3);
                                break;

                            case 1014:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                final JSONObject record_data2 = object.getJSONObject("record_data");
                                final String stringvalue2 = record_data2.getString("record");

                                EventMessage eventMessage4 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                eventMessage4.put("learn_code", stringvalue2);
                                EventBus.getDefault().post(eventMessage4);
                                break;

                            case 1015:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                final JSONObject record_data3 = object.getJSONObject("record_data");
                                final String stringvalue3 = record_data3.getString("record");

                                EventMessage eventMessage5 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                eventMessage5.put("learn_code", "02_" + stringvalue3);
                                EventBus.getDefault().post(eventMessage5);
                                break;

                            case 1001:
                                //设备上线
                                String new_type = object.optString("type", "");
                                // An empty or missing "type" means an IR center identified by
                                // uuid. Any type other than "wifi_socket" is ignored.
                                if ("".equals(new_type)) {
                                    for (YKCenterModel wifiDevice : YKManager.getykManager().gizWifiDevices) {
                                        if (uuid.equals(wifiDevice.getUuid())) {
                                            wifiDevice.setOnline(true);
                                            // fw_ver is updated only when present and not JSON
                                            // null, so a notice without it keeps the last known
                                            // version.
                                            if (!object.isNull("fw_ver")) {
                                                wifiDevice.setFw_ver(object.getString("fw_ver"));
                                            }
                                            //设置上面板所有开关为在线
                                            for (YKModel ykModel : wifiDevice.getYkModelList()) {
                                                ykModel.online = true;
                                            }
                                            if (mainActivity != null && deviceControllerListener != null) {
                                                final YKCenterModel ykDeviceModel2 = wifiDevice;
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The listener is checked again on the UI thread
                                                        // because it may have been cleared between posting
                                                        // this runnable and running it.
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ykDeviceModel2);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else if ("wifi_socket".equals(new_type)) {
                                    FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
                                    if (currentFamily == null) {
                                        return;
                                    }
                                    // A "wifi_socket" online notice marks every wifi device of the
                                    // current family online. The message's uuid is not consulted.
                                    for (int i = 0; i < currentFamily.wifiDevices.size(); i++) {
                                        currentFamily.wifiDevices.get(i).setOnline(1);
                                    }

                                    //刷新
                                    if (mainActivity != null && MainPresenter.deviceAdapter != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainPresenter.deviceAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                break;

                            case 1003:
                                //提示有掉线或离网
                                String off_type = object.optString("type", "");
                                // Mirrors 1001 with online set to false. Keep the two branches in
                                // step.
                                if ("".equals(off_type)) {
                                    for (YKCenterModel ykDeviceModel1 : YKManager.getykManager().gizWifiDevices) {
                                        if (uuid.equals(ykDeviceModel1.getUuid())) {
                                            ykDeviceModel1.setOnline(false);
                                            if (!object.isNull("fw_ver")) {
                                                ykDeviceModel1.setFw_ver(object.getString("fw_ver"));
                                            }
                                            //设置上面板所有开关为离线
                                            for (YKModel ykModel : ykDeviceModel1.getYkModelList()) {
                                                ykModel.online = false;
                                            }
                                            if (mainActivity != null && deviceControllerListener != null) {
                                                final YKCenterModel ykDeviceModel = ykDeviceModel1;
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ykDeviceModel);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else if ("wifi_socket".equals(off_type)) {
                                    FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
                                    if (currentFamily == null) {
                                        return;
                                    }
                                    // As with going online, every wifi device in the current
                                    // family is set offline, whatever the uuid.
                                    for (int i = 0; i < currentFamily.wifiDevices.size(); i++) {
                                        currentFamily.wifiDevices.get(i).setOnline(0);
                                    }

                                    //刷新
                                    if (mainActivity != null && MainPresenter.deviceAdapter != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainPresenter.deviceAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    Log.d("messageArrived", "throwable: " + throwable);
                    // Reconnection is driven from here. Paho's automatic reconnect is not enabled
                    // on these options.
                    reConnect();
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectIRSubscribe();
    }

    /**
     * Builds a TimerModel from a timer report and binds it to the first device in the current
     * family whose mac and type match. Returns null when there is no current family, or when the
     * constructor's keys are missing.
     */
    private TimerModel getTimer(JSONObject timerobject, String uuid) {
        TimerModel timerModel = null;
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily == null) {
            return null;
        }
        try {
            timerModel = new TimerModel(
                    timerobject.getInt("timer_id"),
                    timerobject.getString("execute_time"),
                    timerobject.getString("repeat_day"),
                    uuid);
            for (GatewayModel gatewayModel : currentFamily.gateways) {
                // Checked at the top of each gateway pass so the search stops after the first
                // gateway holding a match. The inner break only leaves the device loop.
                if (timerModel.deviceModel != null) {
                    return timerModel;
                }
                for (DeviceModel deviceModel : gatewayModel.devices) {
                    // The message's "mac" is the target device. Keys not relevant to its type are
                    // never read.
                    if (deviceModel.mac.equals(timerobject.getString("mac"))) {
                        String type = deviceModel.type;
                        if (type.equals("light_sw_1")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("switch");
                            break;
                        } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                            // Multi-gang switches appear as several DeviceModels sharing one mac,
                            // told apart by lightIndex 0, 1 or 2. The key present in the message
                            // ("switch", "switch_1", "switch_2") picks which one the timer belongs
                            // to. With no match, the search goes on to the next device.
                            if (timerobject.has("switch") && deviceModel.lightIndex == 0) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch");
                                break;
                            } else if (timerobject.has("switch_1") && deviceModel.lightIndex == 1) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch_1");
                                break;
                            } else if (timerobject.has("switch_2") && deviceModel.lightIndex == 2) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch_2");
                                break;
                            }
                        } else if (type.equals("power_sw")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("power_switch");
                            break;
                        } else if (type.equals("door_lock_1")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("door_value");
                            break;
                        } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                            timerModel.deviceModel = deviceModel;
                            int touch = timerobject.getInt("touch");
                            int touch_1 = timerobject.getInt("touch_1");
                            // Curtain state needs both flags: touch=1, touch_1=0 gives 1 (open),
                            // and touch=0, touch_1=1 gives 0 (closed). Any other pair leaves value
                            // at its default while deviceModel is still set.
                            if (touch == 1 && touch_1 == 0) {
                                //打开状态
                                timerModel.value = 1;
                            } else if (touch == 0 && touch_1 == 1) {
                                //关闭状态
                                timerModel.value = 0;
                            }
                            break;
                        } else if ("energy_sw".equals(deviceModel.type)) {
                            timerModel.deviceModel = deviceModel;
                            // energy_sw reports its state under "relay" and pir under
                            // "work_status"; power_sw uses "power_switch" and door_lock_1
                            // "door_value".
                            timerModel.value = timerobject.getInt("relay");
                            break;
                        } else if ("pir".equals(deviceModel.type)) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("work_status");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A missing key after the constructor leaves a TimerModel with deviceModel and value
            // possibly unset. It is still returned, so callers must handle deviceModel == null.
            e.printStackTrace();
        }
        return timerModel;
    }

    /**
     * Like getTimer but without an early exit: every gateway and device is scanned, so a later
     * match overwrites an earlier one. JSON errors propagate to the caller instead of being
     * swallowed. "condition_dev" must be a non-empty array, since only element 0 is read.
     */
    private LinkageModel getLinkage(JSONObject jsonObject, String uuid) throws JSONException {
        LinkageModel linkageModel = null;
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily == null) {
            return null;
        }
        linkageModel = new LinkageModel(
                jsonObject.getInt("linkage_id"),
                jsonObject.getString("linkage_name"),
                jsonObject.getString("start_time"),
                jsonObject.getString("end_time"),
                jsonObject.getString("linkage_day"),
                uuid,
                jsonObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"),
                jsonObject.getString("mac"));

        for (GatewayModel gatewayModel : currentFamily.gateways) {
            for (DeviceModel deviceModel : gatewayModel.devices) {
                // Target device: the value key depends on its type, as in getTimer.
                if (deviceModel.mac.equals(jsonObject.getString("mac"))) {
                    String type = deviceModel.type;
                    if (type.equals("light_sw_1")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("switch");
                    } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                        if (jsonObject.has("switch") && deviceModel.lightIndex == 0) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch");
                        } else if (jsonObject.has("switch_1") && deviceModel.lightIndex == 1) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch_1");
                        } else if (jsonObject.has("switch_2") && deviceModel.lightIndex == 2) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch_2");
                        }
                    } else if (type.equals("power_sw")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("power_switch");
                    } else if (type.equals("door_lock_1")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("door_value");
                    } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                        linkageModel.deviceModel = deviceModel;
                        int touch = jsonObject.getInt("touch");
                        int touch_1 = jsonObject.getInt("touch_1");
                        if (touch == 1 && touch_1 == 0) {
                            //打开状态
                            linkageModel.dev_value = 1;
                        } else if (touch == 0 && touch_1 == 1) {
                            //关闭状态
                            linkageModel.dev_value = 0;
                        }
                    } else if ("energy_sw".equals(deviceModel.type)) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("relay");
                    } else if ("pir".equals(deviceModel.type)) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("work_status");
                    }
                }

                /*
                 * 判断设备mac地址 (设置条件设备，设置联动状态)
                 * */
                if ((linkageModel.conditionDev != null) && deviceModel.mac.equals(linkageModel.conditionDev.mac)) {
                    String type = linkageModel.conditionDev.type;
                    JSONObject conditionObject = jsonObject.getJSONArray("condition_dev").getJSONObject(0);

                    if (type.equals("light_sw_1")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("switch");
                    } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                        if (conditionObject.has("switch") && linkageModel.conditionDev.lightIndex == 0) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch");
                        } else if (conditionObject.has("switch_1") && linkageModel.conditionDev.lightIndex == 1) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch_1");
                        } else if (conditionObject.has("switch_2") && linkageModel.conditionDev.lightIndex == 2) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch_2");
                        }
                    } else if (type.equals("power_sw")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("power_switch");
                    } else if (type.equals("door_lock_1")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("door_value");
                    } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                        linkageModel.conditionDev = deviceModel;
                        int touch = conditionObject.getInt("touch");
                        int touch_1 = conditionObject.getInt("touch_1");
                        if (touch == 1 && touch_1 == 0) {
                            //打开状态
                            linkageModel.condition_value = 1;
                        } else if (touch == 0 && touch_1 == 1) {
                            //关闭状态
                            linkageModel.condition_value = 0;
                        }
                    } else if (type.equals("energy_sw")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("relay");
                    } else if (type.equals("pir")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("pir_value");
                    }
                }
            }
        }
        return linkageModel;
    }


}
