package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKModel;

import java.util.List;

/**
 * 语音解析出的一项操作
 * Either one device (device or ykModel) or a group (devices or ykModels) with the action to apply.
 * Fields not set stay null, which the recognizer uses to tell single from group results.
 */
public class OperateDevice {
    private String content;//识别出的整句
    private Action action;
    private RoomModel room;
    private DeviceModel device;
    private List<DeviceModel> devices;
    private YKModel ykModel;
    private List<YKModel> ykModels;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    public List<DeviceModel> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceModel> devices) {
        this.devices = devices;
    }

    public YKModel getYkModel() {
        return ykModel;
    }

    public void setYkModel(YKModel ykModel) {
        this.ykModel = ykModel;
    }

    public List<YKModel> getYkModels() {
        return ykModels;
    }

    public void setYkModels(List<YKModel> ykModels) {
        this.ykModels = ykModels;
    }
}
