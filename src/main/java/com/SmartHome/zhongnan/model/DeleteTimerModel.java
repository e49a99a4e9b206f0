package com.SmartHome.zhongnan.model;

public class DeleteTimerModel {
    public String uuid;
    public int timerId;

    /**
     * Pairs a timer id with its gateway uuid. Both are stored as given.
     */
    public DeleteTimerModel(String uuid, int timerId) {
        this.uuid = uuid;
        this.timerId = timerId;
    }

}
