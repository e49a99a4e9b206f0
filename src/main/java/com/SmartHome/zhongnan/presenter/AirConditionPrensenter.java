/*
 * Sends remote-control and air-conditioner commands through YKOperator, but only while the
 * remote-control hub is thought to be online. The online flag is set by getStatu, which asks
 * YKManager for the device entry of the view's id. refreshYKOnline reconnects MQTT and registers a
 * listener that runs getStatu again on each device state update. Until getStatu has run, online is
 * false and each send shows the offline toast.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.AirConditionContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.view.Activity.AirConditionActivity;

public class AirConditionPrensenter extends BasePresenter implements AirConditionContract.Presenter {
    private boolean online;//遥控中心是否在线

    @Override
    public AirConditionActivity getView() {
        return (AirConditionActivity) super.getView();
    }

    @Override
    public void sendCMD(String cmd) {
        // The command goes out only if the last getStatu found the hub; otherwise only the offline
        // toast is shown.
        if (online)

            YKOperator.getYkOperator().OperateYK(getView().id, getView().code, cmd);
        else
            getView().showToast("遥控中心离线");
    }

    @Override
    public void sendAirCMD(String cmd) {
        if (online)
            YKOperator.getYkOperator().OperateAir(getView().id, getView().code, cmd, true);
        else
            getView().showToast("遥控中心离线");
    }

    /**
     * Returns 1 when OperateAir reports success, 2 when it reports failure, and 3 when the hub is
     * offline, in which case the toast is also shown.
     */
    @Override
    public int sendOpenCMD(String cmd) {
        if (online) {
            if (YKOperator.getYkOperator().OperateAir(getView().id, getView().code, cmd, true)) {

                return 1;
            } else return 2;

        } else {
            getView().showToast("遥控中心离线");
            return 3;
        }
    }

    @Override
    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        // The listener ignores the model it is given and reads the state through getStatu again.
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {

                getStatu();
            }
        });
        // Checks at once rather than waiting for the first listener callback.
        getStatu();
    }

    public void getStatu() {
        // The listener may fire after the activity has gone; the early return avoids touching a
        // missing view.
        if (getView() == null)
            return;
        YKCenterModel ykCenterModel = YKManager.getykManager().getDeviceOnline(getView().id);
        // A device entry counts as online and a null as offline; the view's indicator is updated
        // to match.
        if (ykCenterModel != null) {
            online = true;
            getView().setOnline();
        } else {
            online = false;
            getView().setOffline();
        }
    }

}
