package com.SmartHome.zhongnan.util.Manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.OnGatewayDeleteListener;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.OnGetDevStatusListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import java.text.NumberFormat;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    public MqttClient mqttClient;    //发送指令
    private MqttClient IRmqttClient;  //发送红外
    private MqttConnectOptions options;
    private boolean isReconnecting = false;
    private Context context;
    private MainActivity mainActivity;
    private Notification.Builder builder;
    private NotificationManager manager;
    private int notiftId;

    private OnGetDevStatusListener onGetDevStatusListener;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;
    private OnGatewayDeleteListener onGatewayDeleteListener;


    /**
     * Applies one gateway status message to every device of the current family's gateway with this
     * uuid whose mac matches. time is the alert timestamp; generate decides whether an alert
     * raises sound and notifications.
     */
    private void setDevStatus(String uuid,JSONObject object,long time,boolean generate){
        try {
            String mac = object.getString("mac");
            // A message without network_status counts as online (1). A message without
            // linkage_mode counts as mode 0, which clears a stored mode of 1 at line 77.
            int onLine = !object.has("network_status") ? 1 : object.getInt("network_status");
            int linkageModel = !object.has("linkage_mode") ? 0 : object.getInt("linkage_mode");
            // alert state is shared across all matched devices of this message
            boolean alert = false;
            // Stays 1 for types that set no type of their own (sos, sound_light, wind_rain,
            // broken).
            int alertType = 1;
            for (GatewayModel gate : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                if (gate.uuid.equals(uuid)) {
                    for (DeviceModel model : gate.devices) {
                        if (model.mac.equals(mac)) {
                            model.online = onLine;   //设置在线离线状态

                            if (model.getType().equals("position_curtain")){
                                model.setCurtainPosition(object.getInt("position"));
                            }

                            if (model.linkageModel != linkageModel){
                                model.linkageModel = linkageModel;
                                EventMessage eventMessage = new EventMessage("com.SmartHome.zhongnanGET_DEV_LINKAGE_COMPLETE");
                                eventMessage.put("mac",mac);
                                EventBus.getDefault().post(eventMessage);
                            }

                            if (DeviceManager.getDeviceManager().isAlertSensor(model.type)){
                                if (onGetDevStatusListener != null){
                                    onGetDevStatusListener.getDevStatus(model.mac);
                                }
                                // Alert checks run only when the device value is 1 and its linkage
                                // mode is not 1. The linkage mode was already updated from this
                                // same message, so a message that switches the mode to 1 also
                                // suppresses its own alert.
                                if (model.value == 1 && model.linkageModel != 1){
                                    if (model.type.equals("door")){
                                        if (object.getInt("door_value") == 1){
                                            alert = true;
                                            alertType = 2;
                                        }
                                    }else if (model.type.equals("gas")){
                                        if (object.getInt("gas_value") == 1){
                                            alert = true;
                                            alertType = 3;
                                        }
                                    }else if (model.type.equals("smoke")){
                                        if (object.getInt("smoke_value") == 1){
                                            alert = true;
                                            alertType = 5;
                                        }
                                    }else if (model.type.equals("water")){
                                        if (object.getInt("water_value") == 1){
                                            alert = true;
                                            alertType = 6;
                                        }
                                    }else if (model.type.equals("pir")){
                                        if (object.getInt("pir_value") == 1){
                                            alert = true;
                                            alertType = 4;
                                        }
                                    }else if (model.type.equals("sos")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("sound_light")){
                                        int val = object.getInt("value");
                                        if (val == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("wind_rain")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("broken")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }
                                    // When generate is false, the device state is still updated,
                                    // but no alert flag, sound, notification or alert-screen
                                    // refresh happens.
                                    if (alert && (generate)){
                                        // The cast assumes every alert-sensor type is modelled as
                                        // SensorDM. Any other class throws here, and the outer
                                        // catch then drops the rest of this message, including the
                                        // list refresh.
                                        SensorDM alertModel = (SensorDM) model;
                                        alertModel.alert = 1;
                                        alertModel.lastAlertTime = time;
                                        SoundManager.getSoundManager().playAlert(alertType);

                                        if (!MyApp.app.isForeground()){
                                            Tools tools = new Tools();
                                            // Each alert gets a fresh id, so a new notification
                                            // does not replace an earlier one. The field starts at
                                            // 0, so the first id is 2, then 4, and so on.
                                            notiftId += 2;
                                            builder.setContentTitle("警告！"+tools.getProbableTime(time)+"有设备报警");
                                            builder.setContentText("点击查看");
                                            Notification n = builder.getNotification();
                                            // Dismisses the notification when it is tapped.
                                            n.flags |= Notification.FLAG_AUTO_CANCEL;
                                            manager.notify(notiftId, n);
                                        }
                                        if (mainActivity != null && mainActivity.getPresenter() != null){
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainActivity.getPresenter().getUnreadAlertCount();

                                                    // Matched by simple class name, so the alert list
                                                    // reloads only while AlertActivity is on screen.
                                                    final Activity act = ActivityManager.getActivityManager().getCurrentActivity();
                                                    if (act.getClass().getSimpleName().equals(AlertActivity.class.getSimpleName())){
                                                        AlertActivity alertActivity = (AlertActivity) act;
                                                        alertActivity.getPresenter().getAlert(true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }if (model.type.equals("light_sw_1")){
                                int switchStatus = object.getInt("switch");
                                model.value = switchStatus;
                            }else if (model.type.equals("light_sw_2") || model.type.equals("light_sw_3")) {
                                // -1 marks "no reading". Only lightIndex 0, 1 and 2 map to switch,
                                // switch_1 and switch_2, and only a value of 0 or 1 is stored.
                                // Anything else leaves model.value unchanged.
                                int switchStatus = -1;
                                if (model.lightIndex == 0){
                                    switchStatus = object.getInt("switch");
                                }else if (model.lightIndex == 1){
                                    switchStatus = object.getInt("switch_1");
                                }else if (model.lightIndex == 2){
                                    switchStatus = object.getInt("switch_2");
                                }
                                if (switchStatus == 0 || switchStatus == 1){
                                    model.value = switchStatus;
                                }
                            }else if (model.type.equals("power_sw")){
                                int switchStatus = object.getInt("power_switch");
                                model.value = switchStatus;
                            }else if (model.type.equals("door_lock_1")){
                                if (object.has("record")){
                                    String replay = object.getString("record");
                                    Tools tools = new Tools();
                                    String user = tools.getNameByRecord(replay);
                                    // Sound 7 plays only when the record resolves to a name ending
                                    // in "%" that differs from the finger stored for the current
                                    // user.
                                    if (user.endsWith("%") && !SPManager.getSPManager().getUserFinger(mainActivity,
                                            UserManager.getUserManager().getCurrentUser(context).uid+"").equals(user)){
                                        SoundManager.getSoundManager().playAlert(7);
                                    }
                                }
                            }else if (DeviceManager.getDeviceManager().isCurtain(model.type)){
                                // curtain position is already handled above
                            }else if ("energy_sw".equals(model.type)) {
                                EnergySocketDM dm = (EnergySocketDM)model;
                                if(object.has("relay"))
                                    dm.value = object.getInt("relay");
                                if(object.has("key_enable"))
                                    dm.isEnableBtn = object.getInt("key_enable");
                                if(object.has("switch_attr"))
                                    dm.statusAfterOn = object.getInt("switch_attr");
                                if(object.has("current")){
                                    // Raw readings are in tenths and are shown with at most one
                                    // fraction digit in the default locale, e.g. current 1234
                                    // becomes "123.4毫安".
                                    NumberFormat nf = NumberFormat.getNumberInstance();
                                    nf.setMaximumFractionDigits(1);
                                    String cur = nf.format(object.getDouble("current") / 10.0);
                                    dm.current = cur + "毫安";
                                    // Voltage and power are read only when current is present. A
                                    // message with current but no voltage or power throws and is
                                    // dropped by the outer catch.
                                    String vol = nf.format(object.getDouble("voltage") / 10.0);
                                    dm.voltage = vol + "伏";
                                    String pow = nf.format(object.getDouble("power") / 10.0);
                                    dm.power = pow + "瓦";
                                }
                                if(mainActivity !=null){
                                    mainActivity.getPresenter().showEnergySocketMenu(dm);
                                }
                            }else if ("pir".equals(model.type)) {
                                model.value = object.getInt("work_status");
                            }else if ("door".equals(model.type)) {
                                if (object.has("alert"))
                                    model.value = object.getInt("alert");
                            }else if (DeviceManager.getDeviceManager().isKeyDevice(model.type)) {
                                Key4Model  key4Model = (Key4Model)model;
                                // key4_id is required. A message for a key device without it
                                // throws and is dropped.
                                key4Model.key4Id = object.getInt("key4_id");
                                if (object.has("key4_0")) {
                                    getKey(object, gate, key4Model,0);
                                }
                                if (object.has("key4_1")) {
                                    getKey(object, gate, key4Model,1);
                                }
                                if (object.has("key4_2")) {
                                    getKey(object, gate, key4Model,2);
                                }
                                if (object.has("key4_3")) {
                                    getKey(object, gate, key4Model,3);
                                }

                                if (object.has("key4_4")) {
                                    getKey(object, gate, key4Model,4);
                                }
                                if (object.has("key4_5")) {
                                    getKey(object, gate, key4Model,5);
                                }

                                // Posted once after all present slots are rebound, not once per
                                // slot.
                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanSET_KEY4_COMPLETE"));
                            }
                            else if ("sound_light".equals(model.type)) {
                                model.value = object.getInt("value");
                            }
                            else if ("arm".equals(model.type)) {
                                model.value = object.getInt("value");
                            }
                        }
                    }
                }
            }

            // A single list refresh per message, posted to the UI thread after all models are
            // updated.
            if (mainActivity!= null && MainPresenter.deviceAdapter != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainPresenter.deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The no-argument callback fires after every processed message, even when no device
            // matched.
            if (onGetDevStatusListener != null){
                onGetDevStatusListener.getDevStatus();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wi-Fi device status. The message uuid is the device's own uuid, and only wifi_socket devices
     * read status from it.
     */
    private void setDevStatus(String uuid,JSONObject object){
        try {
            for (WifiDeviceModel model : FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices) {
                if (model.getUuid().equals(uuid)) {
                    if (model.getType().equals("wifi_socket")){
                        int status = object.getInt("status");
                        model.setValue(status);
                    }
                }
            }

            if (mainActivity!= null && MainPresenter.deviceAdapter != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainPresenter.deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds key slot num (0..5) of a key device. A slot object with a mac binds a device and
     * clears the slot's scene; otherwise scene_id binds a scene and clears the device. If nothing
     * matches, the slot keeps its previous binding. If several match, the last one wins.
     */
    private void getKey(JSONObject object,GatewayModel gate,Key4Model key4Model,int num) throws JSONException{
        JSONObject jsonObject =  object.getJSONObject("key4_"+num);
        if  (jsonObject.has("mac")){
            String mac = jsonObject.getString("mac");
            String devType = jsonObject.getString("dev_type");
            // Single-gang and other devices have lightIndex 0, so both mac and index must match.
            // For multi-gang switches, index picks the gang.
            int lightNo = 0;
            if (devType.equals("light_sw_2") || devType.equals("light_sw_3")){
                lightNo = jsonObject.getInt("index");
            }
            for (DeviceModel deviceModel : gate.devices){
                if (deviceModel.mac.equals(mac) && deviceModel.lightIndex == lightNo){
                    switch (num) {
                        case 0:
                            key4Model.deviceModel0 = deviceModel;
                            key4Model.sceneModel0 = null;
                            break;
                        case 1:
                            key4Model.deviceModel1 = deviceModel;
                            key4Model.sceneModel1 = null;
                            break;
                        case 2:
                            key4Model.deviceModel2 = deviceModel;
                            key4Model.sceneModel2 = null;
                            break;
                        case 3:
                            key4Model.deviceModel3 = deviceModel;
                            key4Model.sceneModel3 = null;
                            break;
                        case 4:
                            key4Model.deviceModel4 = deviceModel;
                            key4Model.sceneModel4 = null;
                            break;
                        case 5:
                            key4Model.deviceModel5 = deviceModel;
                            key4Model.sceneModel5 = null;
                            break;
                    }

                }
            }
        }else {
            int id = jsonObject.getInt("scene_id");
            for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().scenes) {
                for (BaseSceneModel scene : sceneModel.listBase) {
                    // A scene id counts only within this gateway, so the scene's uuid must equal
                    // the gateway's.
                    if (scene.uuid.equals(gate.uuid) && scene.id == id) {
                        switch (num) {
                            case 0:
                                key4Model.sceneModel0 = scene;
                                key4Model.deviceModel0 = null;
                                break;
                            case 1:
                                key4Model.sceneModel1 = scene;
                                key4Model.deviceModel1 = null;
                                break;
                            case 2:
                                key4Model.sceneModel2 = scene;
                                key4Model.deviceModel2 = null;
                                break;
                            case 3:
                                key4Model.sceneModel3 = scene;
                                key4Model.deviceModel3 = null;
                                break;
                            case 4:
                                key4Model.sceneModel4 = scene;
                                key4Model.deviceModel4 = null;
                                break;
                            case 5:
                                key4Model.sceneModel5 = scene;
                                key4Model.deviceModel5 = null;
                                break;
                        }
                    }
                }

            }
        }
    }



    public void setOnGatewayNetChangeListener(OnGatewayNetChangeListener onGatewayNetChangeListener) {
        this.onGatewayNetChangeListener = onGatewayNetChangeListener;
    }

    public void setOnGatewayDeleteListener(OnGatewayDeleteListener onGatewayDeleteListener) {
        this.onGatewayDeleteListener = onGatewayDeleteListener;
    }

    private IDeviceControllerListener deviceControllerListener;
    public void setOnDeviceControllerListener(IDeviceControllerListener deviceControllerListener){
        this.deviceControllerListener = deviceControllerListener;
    }


    /**
     * Connect and subscribe run on a new thread because MqttClient calls block until the broker
     * answers.
     */
    private void connectSubscribe(final boolean isReconnection){


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a live connection this only renews the subscriptions, without
                    // reconnecting.
                    if (!mqttClient.isConnected()){
                        mqttClient.connect(options);
                    }

                        // Without a logged-in user, the UID saved in preferences picks the user
                        // topic. Both branches also subscribe to the shared "2017/user/" topic at
                        // QoS 2.
                        if (UserManager.getUserManager().getCurrentUser(context) == null){
                            mqttClient.subscribe("2017/user/"+SPManager.getSPManager().getUID(context),2);
                            mqttClient.subscribe("2017/user/",2);
                        }else {
                            mqttClient.subscribe("2017/user/"+UserManager.getUserManager().getCurrentUser(context).uid,2);
                            mqttClient.subscribe("2017/user/",2);
                        }
                        // After a reconnection, family data is refreshed so changes missed while
                        // offline are picked up.
                        if (isReconnection){
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                            Log.i("t", "REFRESH_FAMILY: ");

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                // Runs whether or not the connect above succeeded.
                if (isReconnecting){
                    isReconnecting = false;
                    if (mainActivity != null) mainActivity.setRoomTitle(0);
                }

            }
        }).start();
    }

    /**
     * The IR client reuses the command client's connect options. Each device subscribes in its own
     * try, so one failure does not skip the rest.
     */
    private void connectIRSubscribe(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!IRmqttClient.isConnected()){
                        IRmqttClient.connect(options);
                    }
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.subscribe("2017/ir/"+yk.getUuid() + "/toapp", 2);

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * When the IR client is down, this reconnects instead of querying. Otherwise it drops and
     * renews every Wi-Fi device subscription, then asks each device for its status.
     */
    public void getWifiDeviceStatus(){
        if (!IRmqttClient.isConnected()){
            reConnect();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FamilyModel model = FamilyManager.getFamilyManager().getCurrentFamily();
                    for (int j = 0; j <model.wifiDevices.size(); j++) {
                        try {
                            WifiDeviceModel wifiDeviceModel = model.wifiDevices.get(j);
                            IRmqttClient.unsubscribe("2017/ir/"+wifiDeviceModel.getUuid() + "/toapp");

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                    for (int j = 0; j <model.wifiDevices.size(); j++) {
                        try {
                            WifiDeviceModel wifiDeviceModel = model.wifiDevices.get(j);
                            // Without a QoS argument, Paho subscribes at QoS 1, unlike the QoS 2
                            // used for IR topics elsewhere.
                            IRmqttClient.subscribe("2017/ir/"+wifiDeviceModel.getUuid() + "/toapp");
                            getWifiSocketStatus(wifiDeviceModel.getUuid());

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Status request (cmd 1008) sent to the device's own uuid. time is in seconds. It needs a
     * logged-in user for seq; the caller's per-device catch absorbs the failure otherwise.
     */
    private void getWifiSocketStatus(String uuid) throws JSONException {
        JSONObject object = new JSONObject();
        int cmd = 1008;
        object.put("cmd",cmd);
        object.put("model","IR_Control");
        object.put("seq",UserManager.getUserManager().getCurrentUser(context).uid);
        object.put("uuid",uuid);
        object.put("time",System.currentTimeMillis()/1000);
        publish(uuid,object.toString());
    }

    /**
     * Same unsubscribe-then-resubscribe pattern for IR centres at QoS 2. Unlike
     * getWifiDeviceStatus, this also checks the client for null.
     */
    public void getIRState(){
        if (IRmqttClient != null && IRmqttClient.isConnected()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.unsubscribe("2017/ir/"+yk.getUuid() + "/toapp");

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.subscribe("2017/ir/"+yk.getUuid() + "/toapp", 2);

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        }else {
            reConnect();
        }
    }


    /**
     * One thread per gateway, so a slow or failing unsubscribe does not hold up the others. The
     * loop variable is copied to a final local for the thread.
     */
    public void unsubscribeGateway(){
        for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); i++) {
            final GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(i);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mqttClient.unsubscribe("2017/rf/"+gatewayModel.uuid + "/toapp");
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void unsubscribeIr(){
        for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {
            final YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
                new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IRmqttClient.unsubscribe("2017/ir/"+ym.getUuid() + "/toapp");
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Devices identified by mac use the separate "2018/ariari/" topic prefix.
     */
    public void unsubscribeOTT(final String mac){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.unsubscribe("2018/ariari/"+mac + "/toapp");
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }).start();
    }
}
