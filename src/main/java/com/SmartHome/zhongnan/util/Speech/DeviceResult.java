/*
 * Holds the devices whose operations ended with the same OperateResult; handleResult builds one of
 * these per distinct result code.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.util.OperateResult;

import java.util.ArrayList;

public class DeviceResult {
    private OperateResult operateResult;
    /**
     * Starts as an empty list so callers can add through getDeviceModels without creating one;
     * setDeviceModels replaces it.
     */
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();

    public ArrayList<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public void setDeviceModels(ArrayList<DeviceModel> deviceModels) {
        this.deviceModels = deviceModels;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(OperateResult operateResult) {
        this.operateResult = operateResult;
    }
}
