package com.SmartHome.zhongnan.util.YKCenter;

import com.SmartHome.zhongnan.model.YKCenterModel;

/**
 * 遥控中心状态回调: MqttManager calls it on the UI thread when an IR centre or Wi-Fi device goes
 * online or offline or reports a new firmware version.
 */
public interface IDeviceControllerListener {
    void updateDeviceState(YKCenterModel model);
}
