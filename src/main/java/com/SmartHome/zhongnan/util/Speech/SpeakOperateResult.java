/*
 * Carries the outcome of one spoken command for a device, a remote-controlled appliance, or both.
 * handleResult checks each field separately and skips whichever is null.
 */
package com.SmartHome.zhongnan.util.Speech;

public class SpeakOperateResult {
    private OperateDeviceResult operateDeviceResult;
    private OperateYKResult operateYKResult;

    public OperateDeviceResult getOperateDeviceResult() {
        return operateDeviceResult;
    }

    public void setOperateDeviceResult(OperateDeviceResult operateDeviceResult) {
        this.operateDeviceResult = operateDeviceResult;
    }

    public OperateYKResult getOperateYKResult() {
        return operateYKResult;
    }

    public void setOperateYKResult(OperateYKResult operateYKResult) {
        this.operateYKResult = operateYKResult;
    }
}
