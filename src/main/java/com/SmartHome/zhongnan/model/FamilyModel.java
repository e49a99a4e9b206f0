/*
 * Holds one family and everything attached to it: members, gateways with their devices, rooms,
 * scenes, timers, linkages, alerts and wifi devices, plus a version number for each category. The
 * lookup methods scan these lists in order and return the first match.
 */
package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * project	SmartHome
 * ClassName	FamilyModel
 *
 */
public class FamilyModel {
    public int id;
    public String name;
    public UserModel parent;
    public boolean isMyFamily;//该家庭是否为我的家庭
    /**
     * Every list is created at declaration, so a new family starts with empty, non-null lists.
     */
    public List<UserModel> childList = new ArrayList<UserModel>();
    public List<LinkageModel> Linkages = new ArrayList<LinkageModel>();//普通用户的模式列表
    public List<TimerModel> timers = new ArrayList<TimerModel>();
    public List<SceneModel> scenes = new ArrayList<SceneModel>();
    public List<GatewayModel> gateways = new ArrayList<GatewayModel>();
    public List<RoomModel> rooms = new ArrayList<RoomModel>();
    public List<AlertModel> alerts = new ArrayList<AlertModel>();

    public List<WifiDeviceModel> wifiDevices = new ArrayList<WifiDeviceModel>();//普通用户拥有的配件
    public List<SocketTimerModel> socketTimerModels = new ArrayList<>();//普通用户拥有的配件中的定时器
    public boolean isCheck; // 标记是否在CheckBox中选中
    public int roomVer;
    public int gatewayDeviceVer; // 网关和传感器的版本号
    public int irVer; // 遥控器版本
    public int cameraVer; // 摄像头版本号
    public int wifiDeviceVer; // WIFI版本号

    public LinkageModel toaddLinkage;
    public LinkageModel LinkageDetail;


    public LinkageModel getLinkageDetail() {
        return LinkageDetail;
    }

    public void setLinkageDetail(LinkageModel LinkageDetail) {
        this.LinkageDetail = LinkageDetail;
    }

    public LinkageModel getToaddLinkage() {
        return toaddLinkage;
    }

    public void setToaddLinkage(LinkageModel toaddLinkage) {
        this.toaddLinkage = toaddLinkage;
    }

    /**
     * Takes five ints of the same type, so swapping two arguments, say irVer and cameraVer,
     * compiles and stores the values in each other's fields.
     */
    public void setVer(int roomVer, int gatewayDeviceVer, int irVer, int cameraVer, int wifiDeviceVer) {
        this.roomVer = roomVer;
        this.gatewayDeviceVer = gatewayDeviceVer;
        this.irVer = irVer;
        this.cameraVer = cameraVer;
        this.wifiDeviceVer = wifiDeviceVer;
    }


    public FamilyModel(int id, String name, boolean isMyFamily) {
        this.id = id;
        this.name = name;
        this.isMyFamily = isMyFamily;
    }

    //获得该家庭的房间
    public RoomModel getRoom(int roomID) {
        for (RoomModel room : rooms) {
            if (room.id == roomID) {
                return room;
            }
        }
        return null;
    }

    //获得该家庭的场景
    public SceneModel getScene(String name) {
        // name must not be null; a scene whose own name is null never matches.
        for (SceneModel scene : scenes) {
            if (name.equals(scene.name)) {
                return scene;
            }
        }
        return null;
    }

    //获得该家庭的设备
    public DeviceModel getDevice(String mac, int light_index) {
        // Both mac and lightIndex must match, so mac "A" with index 2 skips a device with mac "A"
        // and index 1. Gateways are searched in list order, and null comes back if nothing
        // matches.
        for (GatewayModel g : gateways) {
            for (DeviceModel deviceModel : g.devices) {
                if (deviceModel.mac.equals(mac) && deviceModel.lightIndex == light_index) {
                    return deviceModel;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when no room has this id, the same result as a match at index 0.
     */
    public int getRoomIndexById(int id) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).id == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An empty list gives 0; otherwise index must lie in 0..size-1, or get throws
     * IndexOutOfBoundsException. Chained after getRoomIndexById, an unknown id maps back to the
     * first room's id.
     */
    public int getRoomIdByIndex(int index) {
        if (rooms.isEmpty()) {
            return 0;
        }

        return rooms.get(index).id;
    }
}
