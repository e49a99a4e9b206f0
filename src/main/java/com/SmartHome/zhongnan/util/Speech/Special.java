/*
 * Holds, in one object, a list of rooms, a list of device-type catalog entries, a list of
 * remote-type catalog entries and an Action, with plain getters and setters. Every field stays
 * null until its setter is called.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.RoomModel;

import java.util.List;

public class Special {
    private List<RoomModel>  roomModel;
    private List<DeviceAllType>  deviceAllType;
    private List<YkAllType>  ykAllType;
    private Action action;

    public List<RoomModel> getRoomModel() {
        return roomModel;
    }

    public void setRoomModel(List<RoomModel> roomModel) {
        this.roomModel = roomModel;
    }

    public List<DeviceAllType> getDeviceAllType() {
        return deviceAllType;
    }

    public void setDeviceAllType(List<DeviceAllType> deviceAllType) {
        this.deviceAllType = deviceAllType;
    }

    public List<YkAllType> getYkAllType() {
        return ykAllType;
    }

    public void setYkAllType(List<YkAllType> ykAllType) {
        this.ykAllType = ykAllType;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
