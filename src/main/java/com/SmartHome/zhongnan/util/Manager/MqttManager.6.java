package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.OperateResult;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    public String server;
    public int serverId;
    private MqttClient IRmqttClient;

    public MqttClient mqttClient;


    private Handler handler;
    private Context context;
    private MainActivity mainActivity;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;

    /**
     * 更新网关信息和设备信息
     */
    public void getGatewayInfo() {

        for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); i++) {
            final GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getGatewayInfo(gatewayModel.uuid);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }

    }

    public void subscribeOTT(String mac) {

        try {
            mqttClient.subscribe("2018/ariari/" + mac + "/toapp", 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    public List<List<BaseSceneModel>> getSamData(LinkageModel linkageModel) {
        List<List<BaseSceneModel>> listList = new ArrayList<>();
        List<BaseSceneModel> base = linkageModel.sceneModelList;
        boolean aa = true;
        while (aa) {
            List<BaseSceneModel> temp = new ArrayList<>();
            for (BaseSceneModel modelss : base) {
                if (modelss.uuid == base.get(0).uuid) {
                    temp.add(modelss);
                }
            }
            base.removeAll(temp);
            listList.add(temp);
            if (base.size() <= 0) {
                aa = false;
            }
        }
        return listList;
    }


    public void clear() {
        serverId = 0;
        server = "tcp://203.0.113.10:61613";

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        mainActivity = null;
    }

    private void getGatewayInfo(String uuid) throws MqttException, JSONException, InterruptedException {
        subscribe(uuid);
        getGWHardwareInfo(uuid);
        Thread.sleep(50);
        getDevInfo(uuid);
        Thread.sleep(50);
        getScene(uuid);
        Thread.sleep(50);
        getTimer(uuid);
        Thread.sleep(50);
        getLinkage(uuid);
    }


    public void subscribe(final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.subscribe("2017/rf/" + uuid + "/toapp", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void setGWOnline(String uuid, int isOnline) {
        List<GatewayModel> list = FamilyManager.getFamilyManager().getCurrentFamily().gateways;
        for (GatewayModel gatewayModel : list) {
            if (gatewayModel.uuid.equals(uuid)) {
                gatewayModel.online = isOnline;
                if (gatewayModel.isUpdating) {
                    gatewayModel.isUpdating = false;
                    if (mainActivity != null) {
                        mainActivity.showLongToast(R.string.gateway_upgrade_done);
                    }
                }
            }
        }
        if (mainActivity != null && MainPresenter.deviceAdapter != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainPresenter.deviceAdapter.notifyDataSetChanged();
                }
            });
        }
        if (onGatewayNetChangeListener != null) {
            if (isOnline == 1)
                onGatewayNetChangeListener.onGatewayOnline();
            else
                onGatewayNetChangeListener.onGatewayOffline();

        }
    }

    private void editGWInfo(String uuid, String strMac, String strRouterMac,
                            String strHardwareVer, String strSoftwareVer,
                            @Nullable Integer bindIp) {
        List<GatewayModel> list = FamilyManager.getFamilyManager().getCurrentFamily().gateways;
        for (GatewayModel gatewayModel : list) {
            if (gatewayModel.uuid.equals(uuid)) {
                gatewayModel.mac = "".equals(strMac) ? "无" : strMac;
                gatewayModel.routerMac = "".equals(strRouterMac) ? "无" : strRouterMac;
                gatewayModel.hardwareVer = strHardwareVer;
                gatewayModel.softwareVer = strSoftwareVer;
                gatewayModel.bindIp = bindIp;
            }
        }
    }

    public void getGWHardwareInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1001);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 23);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }


    public void addDoorAlertUser(String uuid, String mac, String password) {
        try {
            JSONObject jsonObject = new JSONObject();//设备控制指令,操作设备
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context) == null ? 1 : UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            JSONObject seceltDev = new JSONObject();
            seceltDev.put("mac", mac);
            seceltDev.put("dev_type", "door_lock_1");
            byte[] bytes = new byte[password.length() + 1];
            bytes = password.getBytes("gb2312");
            String temp = "";
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(byteToInt(aByte));
                if (hex.length() > 2) {
                    hex.substring(hex.length() - 2);
                }
                temp = temp + hex;
            }
            String temp1 = "19" + (bytes.length < 8 ? temp + "00" : temp);
            int size = temp1.length() / 2;
            String temp2 = (size < 10 ? "0" + String.valueOf(size) : String.valueOf(size)) + temp1;
            String String2 = "F5" + (getDoorLRC(temp2)) + temp2;
            seceltDev.put("tran", String2.toUpperCase());
            jsonObject.put("set_dat", seceltDev);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private String getDoorLRC(String String2) {
        int i = 0;
        for (int j = 0; j < String2.length(); j += 2) {
            i += Integer.parseInt(String2.substring(j, j + 2), 16);//Integer参数值，基数(radix)。将字符串按照16进制转换
        }
        String temp = Integer.toHexString(i);//返回十六进制的无符号的整数
        if (temp.length() > 4) {
            temp = temp.substring(temp.length() - 4);
        } else {
            String str = "";
            for (int k = 0; k < (4 - temp.length()); k++) {
                str += "0";
            }
            temp = str + temp;
        }
        return temp;
    }


    public void updateGateway(String uuid, String url, String md5) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 3002);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 23);
        jsonObject.put("uuid", uuid);
        JSONObject dataInfo = new JSONObject();
        dataInfo.put("update", 1);
        dataInfo.put("url", url);
        dataInfo.put("md5", md5);
        jsonObject.put("ota_info", dataInfo);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    public void getDevInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1005);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 1);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    public void publish(final String uuid, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (UserManager.getUserManager().getCurrentUser(context) == null) {
                        jsonObject.put("uid", SPManager.getSPManager().getUID(context));
                    } else {
                        jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).uid);
                    }
                    basePublish("2017/rf/" + uuid + "/todev", jsonObject.toString().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    private void publishIR(final String uuid, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IRmqttClient == null || !IRmqttClient.isConnected()) {
                        reConnect();
                    }
                    IRmqttClient.publish("2017/ir/" + uuid + "/todev", content.getBytes(), 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Log.d("messageArrived", "messageArrivedTodev: " + content);
    }

    private void publish(final int uid, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                basePublish("2017/user/" + uid, message.toString().getBytes());
            }
        }).start();
    }

    private void basePublish(String uuid, byte[] content) {
        if (!mqttClient.isConnected()) {
            reConnect();
        }
        try {
            mqttClient.publish(uuid, content, 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishOTT(final String mac, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                basePublish("2018/ariari/" + mac + "/toott", message.toString().getBytes());
            }
        }).start();

    }

    public OperateResult operate(DeviceModel deviceModel, int value) {
        /* 通过网关uuid,mac,操作类型和操作参数进行发布 */
        if (deviceModel.type.equals("door") && new Tools().needUpdate(deviceModel.gateway.softwareVer, "1.1.4")) {
            return new OperateResult(11);
        }
        MqttOperation mqttOperation = getMqttOperation(deviceModel);
        if (value == 2) {
            mqttOperation.value = deviceModel.value == 0 ? 1 : 0;
        } else {
            mqttOperation.value = value;
        }

        if (DeviceManager.getDeviceManager().isDangerousSensor(deviceModel.type) && value != 1) {
            return new OperateResult(7);
        } else if (value == 1 && deviceModel.value == 1 && !DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(2);
        } else if (value == 0 && deviceModel.value == 0 && !DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(3);
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            MqttOperation operationTouch = new MqttOperation();
            operationTouch.operation = "touch_1";
            if (mqttOperation.value == 1) {
                operationTouch.value = 0;
            } else if (mqttOperation.value == 0) {
                operationTouch.value = 1;
            }
            return operate(deviceModel, mqttOperation, operationTouch);
        }

        return operate(deviceModel, mqttOperation);
    }

    public OperateResult operate(WifiDeviceModel wifiDeviceModel, int value) {
        MqttOperation mqttOperation = getMqttOperation(wifiDeviceModel);
        if (value == 2) {
            mqttOperation.value = wifiDeviceModel.getValue() == 0 ? 1 : 0;
        } else {
            mqttOperation.value = value;
        }

        if (value == 1 && wifiDeviceModel.getValue() == 1) {
            return new OperateResult(2);
        } else if (value == 0 && wifiDeviceModel.getValue() == 0) {
            return new OperateResult(3);
        }
        return operate(wifiDeviceModel, mqttOperation);
    }

    public OperateResult operateCurtain(String gwUuid, String mac, String type, int value) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("uuid", gwUuid);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObjectSetData.put("mac", mac);
            jsonObjectSetData.put("dev_type", type);
            jsonObjectSetData.put("position", value);
            jsonObject.put("set_dat", jsonObjectSetData);
            publish(gwUuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    public MqttOperation getMqttOperation(DeviceModel deviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        if (deviceModel.type.equals("light_sw_1")) {
            mqttOperation.operation = "switch";
        } else if (deviceModel.type.equals("light_sw_2") || deviceModel.type.equals("light_sw_3")) {
            if (deviceModel.lightIndex == 0) {
                mqttOperation.operation = "switch";
            } else if (deviceModel.lightIndex == 1) {
                mqttOperation.operation = "switch_1";
            } else if (deviceModel.lightIndex == 2) {
                mqttOperation.operation = "switch_2";
            }
        } else if (deviceModel.type.equals("power_sw")) {
            mqttOperation.operation = "power_switch";
        } else if (deviceModel.type.equals("door_lock_1")) {
            mqttOperation.operation = "lock";
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            mqttOperation.operation = "touch";
        } else if (deviceModel.type.equals("pir")) {
            mqttOperation.operation = "work_status";
        } else if (deviceModel.type.equals("energy_sw")) {
            mqttOperation.operation = "relay";
        } else if (deviceModel.type.equals("door")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("sound_light")) {
            mqttOperation.operation = "value";
        } else if (deviceModel.type.equals("arm")) {
            mqttOperation.operation = "value";
        }
        return mqttOperation;
    }

    public MqttOperation getMqttOperation(WifiDeviceModel wifiDeviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        switch (wifiDeviceModel.getType()) {
            case "wifi_socket":
                mqttOperation.operation = "status";
                break;
        }
        return mqttOperation;
    }

    public MqttOperation getAlertMqttOperation(DeviceModel deviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        if (deviceModel.type.equals("gas")) {
            mqttOperation.operation = "gas_value";
        } else if (deviceModel.type.equals("smoke")) {
            mqttOperation.operation = "smoke_value";
        } else if (deviceModel.type.equals("water")) {
            mqttOperation.operation = "water_value";
        } else if (deviceModel.type.equals("door")) {
            mqttOperation.operation = "door_value";
        } else if (deviceModel.type.equals("pir")) {
            mqttOperation.operation = "pir_value";
        } else if (deviceModel.type.equals("sos")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("wind_rain")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("sound_light")) {
            mqttOperation.operation = "value";
        } else if (deviceModel.type.equals("broken")) {
            mqttOperation.operation = "alert";
        }
        return mqttOperation;
    }

    public OperateResult operate(final DeviceModel deviceModel, MqttOperation... mqttOperations) {
        if (deviceModel.type.equals("door_lock_1")) {
            if (mqttOperations[0].value == 0) {
                return new OperateResult(4);
            }

            deviceModel.value = 1;
            MainPresenter.deviceAdapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceModel.value = 0;
                    MainPresenter.deviceAdapter.notifyDataSetChanged();
                }
            }, 5000);
        }
        String uuid = deviceModel.gateway.uuid;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("seq", 23);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", deviceModel.mac);
            jsonObjectSetData.put("dev_type", deviceModel.type);

            for (MqttOperation mqttOperation : mqttOperations) {
                jsonObjectSetData.put(mqttOperation.operation, mqttOperation.value);
            }

            jsonObject.put("set_dat", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publish(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        if (deviceModel.online == 0) {
            return new OperateResult(5);
        } else if (deviceModel.gateway.online == 0) {
            return new OperateResult(6);
        } else {
            if (deviceModel.type.equals("door")) {
                try {
                    getDevInfo(deviceModel.gateway.uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!mqttClient.isConnected()) {
                return new OperateResult(0);
            } else {
                return new OperateResult(1);
            }
        }
    }

    private OperateResult operate(WifiDeviceModel wifiDeviceModel, MqttOperation... mqttOperations) {
        String uuid = wifiDeviceModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 1004);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            for (MqttOperation mqttOperation : mqttOperations) {
                jsonObject.put(mqttOperation.operation, mqttOperation.value);
            }
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        if (wifiDeviceModel.getOnline() == 0) {
            return new OperateResult(5);
        } else {
            if (!mqttClient.isConnected()) {
                return new OperateResult(0);
            } else {
                return new OperateResult(1);
            }
        }
    }

    public OperateResult operate(YKCenterModel ykCenterModel, String _key) {
        if ("".equals(_key) || _key == null) {
            return new OperateResult(-1);
        }
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", _key);
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    public OperateResult YKLearn(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("type", "2");
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", "IRSTART");
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    public OperateResult YKMatch(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("type", "1");
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", "IRSTART");
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }
}
