/*
 * Pairs one device with the OperateResult its operation produced; handleResult reads both fields
 * to group devices by result code.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.util.OperateResult;

/**
 * 操作设备
 */
public class OperateDeviceResult {
    private DeviceModel deviceModel;
    private OperateResult operateResult;

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(OperateResult operateResult) {
        this.operateResult = operateResult;
    }

    /**
     * This is the only constructor, so both values are supplied at creation; the setters can
     * replace either one later.
     */
    public OperateDeviceResult(DeviceModel deviceModel, OperateResult operateResult) {
        this.deviceModel = deviceModel;
        this.operateResult = operateResult;
    }
}
