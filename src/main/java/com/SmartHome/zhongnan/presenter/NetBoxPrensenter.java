/*
 * Presenter for a remote-control device screen that sends commands only while its control hub is
 * online. The online flag is set by getStatu from YKManager, both right away and whenever the MQTT
 * listener reports a device state change.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.NetBoxContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.view.Activity.NetBoxActivity;

public class NetBoxPrensenter extends BasePresenter implements NetBoxContract.Presenter {
    /**
     * Starts false, so commands are refused until getStatu has found the hub.
     */
    private boolean online;

    @Override
    public NetBoxActivity getView() {
        return (NetBoxActivity) super.getView();
    }

    @Override
    public void sendCMD(String cmd) {
        if (online) {
            YKOperator.getYkOperator().OperateYK(getView().id, getView().code, cmd);
        } else {
            getView().showToast("遥控中心离线");
        }
    }

    @Override
    public void sendAirCMD(String cmd) {
        if (online) {
            YKOperator.getYkOperator().OperateAir(getView().id, getView().code, cmd, true);
        } else {
            getView().showToast("遥控中心离线");
        }
    }

    @Override
    public void refreshYKOnline() {
        // Reconnects MQTT and registers a listener so later state changes update the flag. The
        // direct getStatu call sets the first value without waiting for a message.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                getStatu();
            }
        });
        getStatu();
    }

    public void getStatu() {
        if (getView() == null) {
            return;
        }
        // A null result from YKManager means the hub with this view's id is offline.
        YKCenterModel model = YKManager.getykManager().
                getDeviceOnline(getView().id);
        if (model != null) {
            online = true;
            getView().setOnline();
        } else {
            online = false;
            getView().setOffline();
        }
    }
}
