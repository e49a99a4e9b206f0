/*
 * Creates a timer either for a whole scene or for one on/off action on a device, and sends it over
 * MQTT. getIntent must run first: the "name" extra decides the mode and fills sceneName, or else
 * deviceModel and value, which addTimer later reads. A scene timer is sent once for each member of
 * a matching scene's listBase, while a device timer sends the device's MQTT operation with value
 * put into it.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AddTimerContract;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.Activity.AddTimerActivity;

public class AddTimerPresenter extends BasePresenter implements AddTimerContract.Presenter {
    private DeviceModel deviceModel;
    private String sceneName;
    /**
     * Action from the "value" extra, 1 by default; 1 is shown as switching on, any other value as
     * switching off.
     */
    private int value;

    @Override
    public AddTimerActivity getView() {
        return (AddTimerActivity) super.getView();
    }

    @Override
    public void getIntent() {
        sceneName = getView().getIntent().getStringExtra("name");
        if (sceneName != null) {
            // The scene is looked up in the current family; if none matches, the title is left as
            // it was.
            SceneModel sceneModel = FamilyManager.getFamilyManager().getCurrentFamily().getScene(sceneName);
            if (sceneModel != null) {
                getView().setTimerTitle("定时:" + sceneModel.name);
            }
        } else {
            String deviceMac = getView().getIntent().getStringExtra("mac");
            // lightIndex, 0 by default, picks which device at this mac is meant when one mac has
            // several entries.
            int lightIndex = getView().getIntent().getIntExtra("lightIndex", 0);
            value = getView().getIntent().getIntExtra("value", 1);
            // If no device matches, deviceModel stays null and addTimer sends nothing.
            deviceModel = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(deviceMac, lightIndex);
            if (deviceModel != null) {
                getView().setTimerTitle("定时" + (value == 1 ? "开启" : "关闭") + deviceModel.name);
            }
        }
    }

    @Override
    public void addTimer(String time, String week) {
        if (sceneName != null) {
            //情景定时
            for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().scenes.size(); i++) {
                SceneModel scene = FamilyManager.getFamilyManager().getCurrentFamily().scenes.get(i);
                if (sceneName.equals(scene.getName())) {
                    for (BaseSceneModel baseSceneModel : scene.listBase) {
                        // Sends one timer for each scene member, using that member's gateway uuid
                        // and id.
                        MqttManager.getMqttManager().addTimer(baseSceneModel.uuid, baseSceneModel.id, time, week);
                    }
                }
            }
        } else {
            //设备定时
            if (deviceModel != null) {
                // online 0 means the gateway is offline: a toast is shown, no command is sent, and
                // the screen still closes.
                if (deviceModel.gateway.online == 0) {
                    getView().showToast(R.string.gateway_offline);
                } else {
                    MqttOperation mqttOperation = MqttManager.getMqttManager().getMqttOperation(deviceModel);
                    // Replaces the operation's value with the chosen action, e.g. 0 for a
                    // switch-off timer.
                    mqttOperation.value = value;
                    MqttManager.getMqttManager().addTimer(deviceModel.gateway.uuid, deviceModel.mac, deviceModel.type, mqttOperation, time, week);
                }
            }
        }
        // Runs on every path, including when nothing matched or the gateway was offline.
        getView().finish();
    }


}
