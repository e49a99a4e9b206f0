/*
 * Pairs one YKModel with the OperateResult its operation produced, as the remote-control
 * counterpart of OperateDeviceResult.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.util.OperateResult;

/**
 * 操作遥控
 */
public class OperateYKResult {
    private YKModel ykModel;
    private OperateResult operateResult;

    public YKModel getYkModel() {
        return ykModel;
    }

    public void setYkModel(YKModel ykModel) {
        this.ykModel = ykModel;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(OperateResult operateResult) {
        this.operateResult = operateResult;
    }

    /**
     * This is the only constructor. handleResult calls getCode on the OperateResult, so that value
     * must not be null when the object is passed there.
     */
    public OperateYKResult(YKModel ykModel, OperateResult operateResult) {
        this.ykModel = ykModel;
        this.operateResult = operateResult;
    }
}
