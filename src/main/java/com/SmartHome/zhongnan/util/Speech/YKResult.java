/*
 * Remote-control counterpart of DeviceResult: the YKModels whose operations ended with the same
 * OperateResult, grouped by handleResult.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.util.OperateResult;

import java.util.ArrayList;

public class YKResult {
    private OperateResult operateResult;
    /**
     * Starts empty so handleResult can add through getYkModels directly.
     */
    private ArrayList<YKModel> ykModels = new ArrayList<>();

    public ArrayList<YKModel> getYkModels() {
        return ykModels;
    }

    public void setYkModels(ArrayList<YKModel> ykModels) {
        this.ykModels = ykModels;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(OperateResult operateResult) {
        this.operateResult = operateResult;
    }
}
