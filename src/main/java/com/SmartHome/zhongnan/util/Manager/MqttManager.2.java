package com.SmartHome.zhongnan.util.Manager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.MusicModel;
import com.SmartHome.zhongnan.model.OTTModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.TimerModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.OnGatewayDeleteListener;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.OnMusicOperateListener;
import com.SmartHome.zhongnan.util.UniqueUtil;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MqttManager {

    public String server;
    private MqttConnectOptions options;
    public MqttClient mqttClient;
    private OnMusicOperateListener onMusicOperateListener;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;
    private OnGatewayDeleteListener onGatewayDeleteListener;
    private NotificationManager manager;
    private Notification.Builder builder;
    private Thread updateSceneThread;

   private int CurrentUesrId = 0;
    private int seq = 0;
    private Context context;
    private MainActivity mainActivity;
    private void initMqtt(final boolean isReconnection) {
        if(UserManager.getUserManager().getCurrentUser(context) !=null){
            CurrentUesrId = UserManager.getUserManager().getCurrentUser(context).uid;
        }
        if(context != null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new Notification.Builder(context);
            Intent notificationIntent = new Intent(context, AlertActivity.class);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(intent);
        }

        try {
            if(mqttClient == null){
                String clientId = UUID.randomUUID().toString();
                mqttClient = new MqttClient(server, clientId, new MemoryPersistence());
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {
                        Log.i("JSHouse","connectionLost: ");
                        reConnect();
                    }

                    @Override
                    public void messageArrived(final String topic, MqttMessage mqttMessage) {
                        try {
                            final String payload = mqttMessage.toString();
                            final JSONObject jsonMessage = new JSONObject(payload);
                            final int cmd = jsonMessage.getInt("cmd");
                            final FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();

                            String uuid = "";
                            long time = 0;
                            if (jsonMessage.has("time")) {
                                time = jsonMessage.getLong("time");
                            }
                            if (jsonMessage.has("seq")) {
                               seq = jsonMessage.getInt("seq");
                            }
                            if (jsonMessage.has("uuid")) {
                                uuid = jsonMessage.getString("uuid");
                                // ignore messages from gateways that are not in the current family
                                if (currentFamily != null){
                                    boolean isCurrentFamily = false;
                                    for (int i = 0; i < currentFamily.gateways.size(); i++) {
                                        if (currentFamily.gateways.get(i).uuid.equals(uuid)) {
                                            isCurrentFamily = true;
                                            break;
                                        }
                                    }
                                    if (!isCurrentFamily) {
                                        return;
                                    }
                                }
                            }
                            final String uuidAddDev = uuid;
                            switch (cmd) {
                                case 1001:
                                    int status = jsonMessage.getInt("online");
                                    setGWOnline(uuidAddDev, status);
                                    JSONObject object_GW = jsonMessage.getJSONObject("gw_para");
                                    String FW_version = object_GW.getString("fw_ver");
                                    FW_version = FW_version.replaceFirst("v", "");
                                    int bind_ip = -1;
                                    if(object_GW.has("bind_ip")) {
                                        bind_ip = object_GW.getInt("bind_ip");
                                        editGWInfo(uuidAddDev, object_GW.getString("mac"), object_GW.getString("router_mac"), object_GW.getString("zb_ver"),
                                            FW_version, bind_ip);
                                    }else {
                                        editGWInfo(uuidAddDev, object_GW.getString("mac"), object_GW.getString("router_mac"), object_GW.getString("zb_ver"),
                                            FW_version, null);
                                    }
                                    if (onGatewayNetChangeListener != null) {
                                        onGatewayNetChangeListener.setGatewayMac(object_GW.getString("mac"));
                                        onGatewayNetChangeListener.setGatewayRouterMac(object_GW.getString("router_mac"));
                                        onGatewayNetChangeListener.setGatewayHardwareVer(object_GW.getString("zb_ver"));
                                        onGatewayNetChangeListener.setGatewaySoftwareVer(FW_version);
                                        onGatewayNetChangeListener.setBindIp(bind_ip);
                                        onGatewayNetChangeListener.refreshGatewayDone();
                                    }
                                    if (object_GW.getInt("auth") == 2 && mainActivity != null)
                                        ActivityManager.getActivityManager().showGatewayNoNetDialog(uuidAddDev);
                                    break;
                                case 1002:
                                    break;
                                case 1003:
                                    int offline = 0;
                                    setGWOnline(uuidAddDev, offline);
                                    break;
                                case 1005:
                                    JSONArray jsonArray1 = jsonMessage.getJSONArray("sensor_data");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    setDevStatus(uuidAddDev, object, time, false);
                                }
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE"));
                                    break;
                                case 1012:
                                    JSONObject object2 = jsonMessage.getJSONObject("sensor_data");
                                    setDevStatus(uuidAddDev, object2, time, true);
                                    break;
                                case 2001:
                                        int res = jsonMessage.getInt("res");
                                        if (res == -1) {
                                            if(mainActivity != null)
                                                mainActivity.showToast("操作失败，设备可能已经离线");
                                        }
                                    break;
                                case 2003:
                                    if (mainActivity!=null){
                                    final String result = jsonMessage.getString("sensor_add_res");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if ("success".equals(result) || "repeat".equals(result)) {
                                                    if (seq == CurrentUesrId){
                                                        mainActivity.showToast("网关添加设备成功");
                                                    }
                                                } else if (seq == CurrentUesrId){
                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("添加设备失败")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null);
                                                    if ("timeout".equals(result))
                                                        builder.setMessage("网关添加设备超时");
                                                    else if ("over".equals(result)) {
                                                        builder.setMessage("网关添加设备超时");
                                                        mainActivity.showToast("网关添加设备失败，请勿重复添加");
                                                    }else if("fail".equals(result)) {
                                                        mainActivity.showToast("网关添加设备失败");
                                                    }
                                                    builder.create().show();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 2004:
                                    if (mainActivity!=null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    boolean suc = "success".equals(jsonMessage.getString("remove_res"));
                                                    if (suc) {
                                                        String uuid2 = jsonMessage.getString("uuid");
                                                        String mac2 = jsonMessage.getString("mac");
                                                        //清除保存的房间信息
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 0, -1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 1, -1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 2, -1);
                                                        mainActivity.showToast(seq == CurrentUesrId ? "网关删除设备成功" : "家人网关删除设备成功");
                                                        GatewayInfo gi = DaoHelper.getHelper().queryGatewayfromUuid(mainActivity,uuid2);
                                                        if(gi != null) {
                                                            String equipment = gi.getEquipment();
                                                            String[] eles   = equipment.split("&&");
                                                            String replace = "";
                                                            for(String ele : eles){
                                                                if(!ele.contains(mac2))
                                                                    replace += ele+"&&";
                                                            }
                                                            gi.setEquipment(replace);
                                                            DaoHelper.getHelper().save(mainActivity,gi, 2);
                                                        }
                                                    } else {
                                                        Toast.makeText(mainActivity, seq == CurrentUesrId ? "网关删除设备失败" : "家人网关删除设备失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 1111:
                                    if (mainActivity!=null) {
                                        final String title;
                                        final String content;
                                        if (jsonMessage.getInt("res") == 0) {
                                            title = mainActivity.getString(R.string.net_config_success);
                                            content = "请在30秒内按下设备上的按钮,SOS报警器需要长按按钮";
                                        } else {
                                            title = mainActivity.getString(R.string.net_config_fail);
                                            content = "请重试";
                                        }

                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())

                                                    .setTitle(title)
                                                    .setMessage(content)
                                                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.btn_cancel, null)
                                                    .create().show();
                                            }
                                        });
                                    }
                                    break;
                                case 2006:
                                    if (mainActivity != null && seq == CurrentUesrId)
                                        mainActivity.showLongToast(R.string.gateway_find_dev);
                                    break;
                                case 2007:
                                    if (mainActivity != null) {
                                        int add_status = jsonMessage.getInt("res");
                                        JSONObject sensor_info = jsonMessage.getJSONObject("sensor_info");
                                        String sensor_names = sensor_info.getString("name");
                                        String sensor_mac = sensor_info.getString("mac");
                                        String sensor_type = sensor_info.getString("dev_type");
                                        if(sensor_type.equals("light_sw_2"))
                                            if(!sensor_names.contains(","))
                                                sensor_names = sensor_names +","+"未命名";

                                        if(sensor_type.equals("light_sw_3"))
                                            if(!sensor_names.contains(",")) {
                                                sensor_names = sensor_names + "," + "未命名" + "," + "未命名";
                                            }
                                            else{
                                                if(sensor_names.split(",").length ==1 && sensor_names.endsWith(","))
                                                    sensor_names += "未命名"+","+"未命名";
                                                if(sensor_names.split(",").length ==1 && sensor_names.startsWith(","))
                                                    sensor_names = "未命名"+sensor_names+","+"未命名";
                                                if(sensor_names.split(",").length ==2)
                                                    sensor_names += ",未命名";
                                            }


                                        final String finalSensor_mac = sensor_mac;
                                        final String finalSensor_names = sensor_names;
                                        final String finalSensor_type = sensor_type;
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle("添加设备完成")
                                                    .setNegativeButton(R.string.btn_cancel, null);
                                                if (add_status == 0) {
                                                    DaoHelper.getHelper().clearRoom(mainActivity);
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
                                                    builder.setMessage(seq == CurrentUesrId?"设备添加成功啦，现在去看看吧？":"家人设备添加成功啦，现在去看看吧？")
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                mainActivity.startActivity(new Intent(mainActivity, DeviceActivity.class));
                                                            }
                                                        });

                                                    GatewayInfo gi =DaoHelper.getHelper().queryGatewayfromUuid(mainActivity,uuidAddDev);
                                                    if (gi != null) {
                                                        String replace = "";
                                                        if(!gi.getEquipment().contains(finalSensor_mac)) {
                                                            replace += finalSensor_names + "_jshouse_" + finalSensor_type + "_jshouse_" + finalSensor_mac + "_jshouse_false&&";
                                                        }
                                                        gi.setEquipment(gi.getEquipment()+replace);
                                                        DaoHelper.getHelper().save(mainActivity,gi, 2);
                                                    }
                                                } else {
                                                    builder.setMessage(seq == CurrentUesrId?"设备添加失败":"家人设备添加失败")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                }
                                                builder.create().show();
                                            }
                                        });

                                    }
                                    break;
                                case 2008:
                                    if (mainActivity!=null){
                                        final int delete_status = jsonMessage.getInt("res");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle("删除设备完成")
                                                    .setNegativeButton(R.string.btn_cancel, null);
                                                if(delete_status == 0){
                                                    mainActivity.getPresenter().initGatewayDevices();
                                                    builder.setMessage(seq == CurrentUesrId?"设备删除成功啦，现在去看看吧？":"家人设备删除成功啦，现在去看看吧？")
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                mainActivity.startActivity(new Intent(mainActivity, DeviceActivity.class));
                                                            }
                                                        });
                                                }else{
                                                    builder.setMessage(seq == CurrentUesrId?"设备可能没有正确删除":"家人设备可能没有正确删除")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                }
                                                builder.create().show();
                                            }
                                        });
                                    }
                                    break;
                                case 2005:
                                    final JSONObject object = jsonMessage.getJSONObject("sensor_data");
                                    setDevStatus(uuidAddDev, object, time, true);
                                    break;
                                case 2015:
                                    if(mainActivity != null){
                                        res = jsonMessage.getInt("res");
                                        if(res == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                        }
                                        else if(res == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败");
                                        }
                                    }
                                    break;
                                case 2016:
                                    if(mainActivity != null){
                                        res = jsonMessage.getInt("res");
                                        if(res == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                        }
                                        else if(res == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败");
                                        }
                                    }
                                    break;
                                case 2017:
                                    if(mainActivity != null && seq == CurrentUesrId) {
                                        res = jsonMessage.getInt("res");
                                        mainActivity.showToast(res == 0 ? "情景执行成功" : "情景执行失败，该情景不存在");
                                    }
                                    break;
                                case 2018:
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    int removeRes = jsonMessage.getInt("remove_res");
                                                    if(removeRes == 0){
                                                        int scene_id        = jsonMessage.getInt("scene_id");
                                                        String uuid         = jsonMessage.getString("uuid");
                                                        for(SceneModel sm : FamilyManager.getFamilyManager().getCurrentFamily().scenes){
                                                            for(BaseSceneModel bsm : sm.listBase){
                                                                if(bsm.uuid.equals(uuid) && bsm.id == scene_id){
                                                                    sm.listBase.remove(bsm);
                                                                    if(sm.listBase.isEmpty())
                                                                        FamilyManager.getFamilyManager().getCurrentFamily().scenes.remove(sm);

                                                                    mainActivity.getPresenter().notifyScene();
                                                                    mainActivity.getPresenter().notifySceneEmpty();
                                                                    mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else{
                                                        if (seq == CurrentUesrId)
                                                            mainActivity.showToast("情景操作失败");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 2019://情景查询
                                    if(updateSceneThread != null)
                                        updateSceneThread.join();

                                    final JSONArray scenes = jsonMessage.getJSONArray("scene_dat");
                                    Log.i("GET_SCENE", "familyName: " + currentFamily.name);
                                    Log.i("GET_SCENE", "familySceneSize: " + currentFamily.scenes.size());
                                    Log.i("GET_SCENE", "scenes: " + scenes);
                                    if(currentFamily != null) {
                                        for (int i = 0; i < currentFamily.scenes.size(); i++) {
                                            SceneModel model = currentFamily.scenes.get(i);
                                            for (int j = 0; j < model.listBase.size(); j++) {
                                                BaseSceneModel b = model.listBase.get(j);
                                                if (b.uuid.equals(uuidAddDev)) {
                                                    model.listBase.remove(b);
                                                    j--;
                                                }
                                            }
                                            if (model.listBase.size() == 0) {
                                                currentFamily.scenes.remove(model);
                                                i--;
                                            }
                                        }
                                    }

                                    for (int i = 0; i < scenes.length(); i++) {
                                        JSONObject scene = scenes.getJSONObject(i);
                                        String name = scene.getString("scene_name");
                                        int pic = 0;
                                        // the picture index is appended to the scene name after the last "_"
                                        if (name.contains("_")) {
                                            String pic2 = name.substring(name.lastIndexOf("_") + 1);
                                            pic = Integer.valueOf(pic2);
                                            pic--;
                                            if (pic < 0)
                                                pic = 0;
                                            name = name.substring(0, name.lastIndexOf("_"));
                                        }
                                        int scene_id = scene.getInt("scene_id");
                                        BaseSceneModel baseSceneModel = new BaseSceneModel(scene_id, uuidAddDev, name, pic);
                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                        if (fm != null) {
                                            boolean existing = false;
                                            for (int j = 0; j < fm.scenes.size(); j++) {
                                                SceneModel sceneModel = fm.scenes.get(j);
                                                if (sceneModel.name.equals(name)) {
                                                    boolean exist = false;
                                                    for (int l = 0; l < sceneModel.listBase.size(); l++) {
                                                        final BaseSceneModel model = sceneModel.listBase.get(l);
                                                        if (uuidAddDev.equals(model.uuid)) {
                                                            exist = true;
                                                            sceneModel.name = name;
                                                            sceneModel.pic = pic;
                                                            sceneModel.listBase.set(l, baseSceneModel);
                                                        }
                                                    }

                                                    if (!exist) {
                                                        sceneModel.pic = pic;
                                                        sceneModel.name = name;
                                                        sceneModel.listBase.add(baseSceneModel);
                                                    }
                                                    existing = true;
                                                }
                                            }
                                            if (!existing) {
                                                SceneModel sceneModel = new SceneModel();
                                                sceneModel.listBase.add(baseSceneModel);
                                                sceneModel.pic = pic;
                                                sceneModel.name = name;
                                                fm.scenes.add(sceneModel);
                                            }

                                            final JSONArray devs = scene.getJSONArray("dev_dat");
                                            for (int j = 0; j < devs.length(); j++) {
                                                JSONObject devObject = devs.getJSONObject(j);
                                                String mac = devObject.getString("mac");
                                                for (int k = 0; k < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); k++) {
                                                    GatewayModel gm = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(k);
                                                    if (gm.uuid.equals(uuidAddDev)) {
                                                        for (int l = 0; l < gm.devices.size(); l++) {
                                                            DeviceModel model = gm.devices.get(l);
                                                            if (model.mac.equals(mac)) {
                                                                HashMap<String, Object> map = new HashMap<>();
                                                                if(model.type.equals("light_sw_2") || model.type.equals("light_sw_3")){
                                                                    if(devObject.has("switch") && model.lightIndex == 0){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch"));
                                                                    }
                                                                    if(devObject.has("switch_1") && model.lightIndex == 1){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch_1"));
                                                                    }
                                                                     if(devObject.has("switch_2") && model.lightIndex == 2){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch_2"));
                                                                    }
                                                                }
                                                                 else if (model.type.equals("light_sw_1")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("switch"));
                                                                } else if (model.type.equals("power_sw")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("power_switch"));
                                                                } else if (model.type.equals("door_lock_1")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("door_value"));
                                                                } else if (DeviceManager.getDeviceManager().isCurtain(model.type)) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("touch"));
                                                                    map.put("operate2",devObject.getInt("touch_1"));
                                                                } else if (model.type.equals("energy_sw")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("relay"));
                                                                }
                                                                if (!map.isEmpty())
                                                                    baseSceneModel.devices.add(map);
                                                            }
                                                        }
                                                    }
                                                }
                                                if (!devObject.isNull("ir_id")) {
                                                    String ir_id = devObject.getString("ir_id");
                                                    List<YKModel> models = new ArrayList<>();
                                                    for (RoomModel rm : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                                                        models.addAll(rm.yk);
                                                    }
                                                    for (YKModel ykModel : models) {
                                                        if (ir_id.equals("" + ykModel.id)) {
                                                            HashMap<String, Object> map = new HashMap<>();
                                                            map.put("device", ykModel);
                                                            map.put("ir_desc", devObject.getString("ir_desc"));
                                                            map.put("code", devObject.getString("code"));
                                                            map.put("ir_id", devObject.getString("ir_id"));
                                                            if (!map.isEmpty())
                                                                baseSceneModel.devices.add(map);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainActivity.getPresenter().notifyScene();
                                                mainActivity.getPresenter().notifySceneEmpty();
                                            }
                                        });
                                    }
                                    break;
                                case 2020:
                                    if(mainActivity != null){
                                        int status2 = jsonMessage.getInt("res");
                                        if(status2 == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"定时添加成功":"家人添加了一个定时");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("定时添加失败");
                                        }
                                    }
                                    break;
                                case 2021:
                                    status = jsonMessage.getInt("remove_res");
                                    if(status == 0){
                                        int timer_id = jsonMessage.getInt("timer_id");
                                        for(TimerModel tm : FamilyManager.getFamilyManager().getCurrentFamily().timers){
                                            if(tm.id == timer_id && uuidAddDev.equals(tm.uuid)) {
                                                FamilyManager.getFamilyManager().getCurrentFamily().timers.remove(tm);
                                                if(mainActivity != null){
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_TIMER_COMPLETE"));
                                                }
                                                break;
                                            }
                                        }
                                        mainActivity.showToast(seq == CurrentUesrId?"定时删除成功":"家人删除了一个定时");
                                    }else{
                                        if (seq == CurrentUesrId)
                                            mainActivity.showToast("定时删除失败");

                                    }
                                    break;
                                case 2022:
                                    final JSONArray timers = jsonMessage.getJSONArray("timer_dat");
                                    for (int i = 0; i < timers.length(); i++) {
                                        final JSONObject timerObject = timers.getJSONObject(i);
                                        TimerModel timer;
                                        if (timerObject.has("scene_id")) {
                                            timer = new TimerModel(timerObject.getInt("timer_id"), timerObject.getString("execute_time"),
                                                    timerObject.getString("repeat_day"), timerObject.getInt("scene_id"), uuidAddDev);
                                        } else {
                                            timer = getTimer(timerObject, uuidAddDev);
                                        }

                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                        boolean exist = false, existing = false;
                                        if(fm != null){
                                            if (timerObject.has("scene_id")) {
                                                for (int j = 0; j < fm.timers.size(); j++) {
                                                    TimerModel cTimerModel = fm.timers.get(j);
                                                    if (cTimerModel.sceneModel != null &&  timer.sceneModel != null && cTimerModel.sceneModel.name.equals(timer.sceneModel.name) && cTimerModel.executeTime.equals(
                                                        timer.executeTime) && cTimerModel.repeat.equals(timer.repeat)) {
                                                        fm.timers.set(j,timer);
                                                        existing = true;
                                                    }
                                                }
                                            } else {
                                                for (int j = 0; j < fm.timers.size(); j++) {
                                                    TimerModel cTimerModel = fm.timers.get(j);
                                                    if (timer.sceneModel == null &&  timer.id == cTimerModel.id && timer.uuid.equals(cTimerModel.uuid)) {
                                                        fm.timers.set(j,timer);
                                                        exist = true;
                                                    }
                                                }
                                            }
                                        }
                                        if(!exist && !existing)
                                            fm.timers.add(timer);
                                    }
                                    if(mainActivity != null){
                                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_TIMER_COMPLETE"));
                                    }
                                    break;
                                case 2024:
                                    status = jsonMessage.getInt("remove_res");
                                    if(status == 0){
                                        List<LinkageModel> models= new ArrayList<>();
                                        for(LinkageModel tm : FamilyManager.getFamilyManager().getCurrentFamily().Linkages){
                                            if(tm.uuid.equals(uuidAddDev)) {
                                                models.add(tm);
                                            }
                                        }
                                        FamilyManager.getFamilyManager().getCurrentFamily().Linkages.removeAll(models);
                                        if(mainActivity != null){
                                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                        }
                                        mainActivity.showToast(seq == CurrentUesrId?"联动删除成功":"家人删除了一个联动");

                                    }else{
                                        if (seq == CurrentUesrId)
                                            mainActivity.showToast("联动删除失败");
                                    }
                                    break;
                                case 2025:
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final JSONArray linkagesArray = jsonMessage.getJSONArray("linkage_set");
                                                    String uuid1 = jsonMessage.getString("uuid");
                                                    Log.d("linkage", "messageArrivedToapp: "+jsonMessage.toString());
                                                    for(int i = 0 ;i<linkagesArray.length();i++) {
                                                        JSONObject linkageObject = linkagesArray.getJSONObject(i);
                                                        LinkageModel linkage = null;
                                                        if (linkageObject.has("scene_id")) {
                                                            linkage = new LinkageModel(
                                                                linkageObject.getInt("linkage_id"),
                                                                linkageObject.getString("linkage_name"),
                                                                linkageObject.getString("start_time"),
                                                                linkageObject.getString("end_time"),
                                                                linkageObject.getString("linkage_day"),
                                                                linkageObject.getJSONArray("scene_id"),
                                                                uuid1,
                                                                linkageObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"), linkageObject);
                                                        } else {
                                                            try {
                                                                linkage = getLinkage(linkageObject, uuid1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                                        if(fm != null){
                                                            boolean exist = false;
                                                            for(int j = 0; j < fm.Linkages.size(); j++ ){
                                                    final LinkageModel cLinkageModel = fm.Linkages.get(j);
                                                                if (cLinkageModel.linkage_id == linkage.linkage_id && cLinkageModel.uuid.equals(linkage.uuid)) {
                                                                    FamilyManager.getFamilyManager().getCurrentFamily().Linkages.set(j, linkage);
                                                                    exist = true;
                                                                }
                                                            }
                                                            if(!exist) fm.Linkages.add(linkage);
                                                            if(mainActivity != null){
                                                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                                            }
                                                        }
                                                    }
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        final JSONArray linkagesArray = jsonMessage.getJSONArray("linkage_set");
                                        Log.d("linkage", "messageArrivedToapp: "+jsonMessage.toString());
                                        for(int i = 0 ;i<linkagesArray.length();i++) {
                                            JSONObject linkageObject = linkagesArray.getJSONObject(i);
                                            LinkageModel linkage = null;
                                            if (linkageObject.has("scene_id")) {
                                                linkage = new LinkageModel(
                                                    linkageObject.getInt("linkage_id"),
                                                    linkageObject.getString("linkage_name"),
                                                    linkageObject.getString("start_time"),
                                                    linkageObject.getString("end_time"),
                                                    linkageObject.getString("linkage_day"),
                                                    linkageObject.getJSONArray("scene_id"),
                                                    uuid,
                                                    linkageObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"), linkageObject);

                                            } else {
                                                try {
                                                    linkage = getLinkage(linkageObject, uuid);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                            if(fm != null) {
                                                boolean exist = false;
                                                for(int j = 0; j < fm.Linkages.size(); j++ ){
                                        final LinkageModel cLinkageModel = fm.Linkages.get(j);
                                                    if (cLinkageModel.linkage_id == linkage.linkage_id && cLinkageModel.uuid.equals(linkage.uuid)) {
                                                        FamilyManager.getFamilyManager().getCurrentFamily().Linkages.set(j, linkage);
                                                        exist = true;
                                                    }
                                                }
                                                if(!exist) fm.Linkages.add(linkage);
                                                if (mainActivity != null){
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2026:
                                    if(mainActivity != null){
                                        status = jsonMessage.getInt("res");
                                        if(status == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"联动添加成功":"家人添加了一个联动");
                                        }
                                        else if(status == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("联动添加失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("联动添加失败");
                                        }
                                    }
                                    break;
                                case 5001:
                                    if(mainActivity != null) {
                                        mainActivity.showToast("Zigbee网关开始组网");
                                    }
                                    break;
                                case 3002:
                                    if (mainActivity!=null) {
                                        status = jsonMessage.getInt("res");
                                        if (status == 0) {
                                            mainActivity.showLongToast(R.string.gateway_updating);
                                        } else if (status == -1) {
                                            mainActivity.showLongToast(R.string.gateway_already_updating);
                                        } else
                                            mainActivity.showToast(R.string.fail);
                                    }

                                    break;
                                case 3003:
                                    if (mainActivity!=null) {
                                        status = jsonMessage.getInt("res");
                                        if (status == 0) {
                                            mainActivity.getPresenter().initGatewayDevices();
                                            if (onGatewayDeleteListener != null)
                                                onGatewayDeleteListener.onGatewayDeleteSucceed(uuidAddDev);
                                        } else {
                                            if (onGatewayDeleteListener != null)
                                                onGatewayDeleteListener.onGatewayDeleteFail(uuidAddDev);
                                        }
                                    }
                                    break;
                                case 3000:
                                    status = jsonMessage.getInt("res");
                                    if (mainActivity!=null) {
                                        if (status == 1)
                                            mainActivity.showToast(R.string.gateway_restarting);
                                        else
                                            mainActivity.showToast(R.string.gateway_restart_fail);
                                    }
                                    break;
                                case 9003:
                                    final String phone = jsonMessage.getString("parent_phone");
                                    final String name = jsonMessage.getString("parent_name");
                                    final String familyName = jsonMessage.getString("family_name");
                                    final int id = jsonMessage.getInt("id");
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("收到一份邀请")
                                                        .setMessage(name+"("+phone+")邀请您加入家庭("+familyName+")")
                                                        .setPositiveButton(R.string.btn_apply, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                new SetInviteTask(id, 1).execute();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                new SetInviteTask(id, -1).execute();
                                                            }
                                                        })
                                                        .create().show();
                                                mainActivity.getPresenter().getUnreadMessageCount(false);
                                            }
                                        });
                                    }
                                    break;
                                case 9004:
                                    if(mainActivity != null){
                                        int kickFamilyId = jsonMessage.getInt("family_id");
                                        finishManageActivity(kickFamilyId);
                                        final String kickFamilyName = jsonMessage.getString("family_name");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("您已被移出家庭")
                                                        .setMessage("您被移出了[" + kickFamilyName + "]")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .create().show();
                                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                                                mainActivity.getPresenter().getUnreadMessageCount(false);
                                            }
                                        });
                                    }
                                    break;
                                case 9006:
                                    String cookie = jsonMessage.getString("cookie");
                                    if (cookie.equals(NetManager.USER_SESSION))
                                        return;

                                    String unique = jsonMessage.getString("unique");
                                    if (unique.equals(UniqueUtil.getUniqueId(mainActivity != null ? mainActivity : context)))
                                        return;

                                    String appType = jsonMessage.getString("app_type");
                                    if (!appType.equals("15"))
                                        return;

                                    final String ip = jsonMessage.getString("ip");
                                    if(mainActivity != null)
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UserManager.getUserManager().logout(ip);
                                            }
                                        });
                                    else
                                        UserManager.getUserManager().logout(ip);
                                    break;
                                case 4003:
                                    status = jsonMessage.getInt("res");
                                    if(mainActivity != null){
                                        if(status == 0){
                                            mainActivity.showToast("随意贴配置成功");
                                        }else {
                                            mainActivity.showToast(jsonMessage.getString("info"));
                                        }
                                    }
                                    break;
                                case 9999:
                                    if(mainActivity != null){
                                        String family_id = jsonMessage.getString("family_id");
                                        String type = jsonMessage.getString("type");
                                        if("".equals(family_id) || family_id == null)
                                            return;
                                        FamilyModel cFamily = FamilyManager.getFamilyManager().getFamily(Integer.parseInt(family_id));
                                        if(cFamily == null)
                                            return;
                                        int room_ver    = Integer.parseInt(jsonMessage.getString("room_version"));
                                        int gateway_ver = Integer.parseInt(jsonMessage.getString("gateway_version"));
                                        int remote_ver  = Integer.parseInt(jsonMessage.getString("remote_version"));
                                        int camera_ver   = Integer.parseInt(jsonMessage.getString("camera_version"));
                                        int wifi_dev_ver = Integer.parseInt(jsonMessage.getString("wifi_dev_version"));
                                        cFamily.setVer(room_ver,gateway_ver,remote_ver,camera_ver,wifi_dev_ver);
                                        if(cFamily.isMyFamily)
                                            SPManager.getSPManager().updateVer(mainActivity, Integer.parseInt(family_id), Integer.parseInt(type));
                                        else if("4".equals(type))
                                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_CAMERA"));
                                    }
                                    break;
                                case 8001:
                                    String ott_mac  = jsonMessage.getString("mac");
                                    for(OTTModel ott : UserManager.getUserManager().getCurrentUser(context).ott){
                                        if(ott.mac.equals(ott_mac)){
                                            ott.music.clear();
                                            JSONArray array = jsonMessage.getJSONArray("all_music");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject musicObject = array.getJSONObject(i);
                                                MusicModel music=new MusicModel(musicObject.getInt("music_id"),musicObject.getString("music_title"),musicObject.getString("music_artist"));
                                                ott.music.add(music);
                                            }
                                            if(onMusicOperateListener != null)
                                                onMusicOperateListener.onGetMusicComplete();
                                            return;
                                        }
                                    }
                                    break;
                                case 8002:
                                    if(onMusicOperateListener != null){
                                        ott_mac  = jsonMessage.getString("mac");
                                        boolean flag = false;
                                        for(OTTModel ott : UserManager.getUserManager().getCurrentUser(context).ott){
                                            if(ott_mac.equals(ott.mac)){
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if(!flag)
                                            return;
                                        int musicId = jsonMessage.getInt("music_id");
                                        String msg = jsonMessage.getString("operate");
                                        // 1: play, 2: pause, 3: stop
                                        if (msg.equals("play")||msg.equals("previous")||msg.equals("next")||msg.equals("continue")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 1);
                                        } else if (msg.equals("pause")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 2);
                                        } else if (msg.equals("stop")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 3);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("messageArrived", "message: "+mqttMessage.toString());
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                    }
                });
            }
            if (options == null) {
                options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setUserName("admin");
                options.setPassword("password".toCharArray());
                options.setConnectionTimeout(5);
                options.setKeepAliveInterval(20);
            }
                connectSubscribe(isReconnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
