/*
 * Represents a room and the things placed in it: devices, cameras, YK entries and WiFi devices,
 * each in its own list. The add methods keep membership exclusive by removing the object from the
 * room it currently points to, adding it here and setting its room back-reference. As long as
 * every move goes through them, an object is listed by at most one room. Lookup is by exact name,
 * by id for cameras, or through Tools pinyin comparisons for fuzzy matches. clear detaches
 * devices, YK entries and cameras, and can also reset their persisted room ids through SPManager.
 */
package com.SmartHome.zhongnan.model;

import android.content.Context;

import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.p2p.core.utils.MyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomModel implements Serializable {
    public int id; //房间id
    public String name; //房间名称
    public int isMainRoom; //0 不是客厅 1 是客厅
    public List<DeviceModel> devices = new ArrayList<>(); //房间设备总集合
    public List<CameraModel> cameras = new ArrayList<>();
    public ArrayList<YKModel> yk = new ArrayList<>();
    public List<WifiDeviceModel> wifiDeviceModels = new ArrayList<>();
    private CameraModel currentCameraModel;
    private List<Integer> index;
    public String room_img;
    public RoomModel() {

    }

    public RoomModel(int id, String name, int isMainRoom, String room_img) {
        this.id = id;
        this.name = name;
        this.isMainRoom = isMainRoom;
        this.room_img = room_img;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }

    public CameraModel getCurrentCameraModel() {
        return currentCameraModel;
    }

    public void setCurrentCameraModel(CameraModel currentCameraModel) {
        this.currentCameraModel = currentCameraModel;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设备添加到房间
     * @param deviceModel
     * @return false: 此设备房间可能已经存在
     */
    public boolean addDev(DeviceModel deviceModel) {//1 设备
        // The duplicate check is by name within this room only: a different device with the same
        // name is refused, and so is the device already here. Returning false leaves both rooms
        // untouched.
        if (findDev(deviceModel.name) != null) {//房间设备中是否有此设备
            return false;
        }
        // Removing from the old room first keeps the device from being listed in two rooms;
        // List.remove finds it through DeviceModel's equals.
        if (deviceModel.room != null) {
            deviceModel.room.devices.remove(deviceModel);//将设备从原房间中移除
        }
        devices.add(deviceModel);
        // The back-reference is set last so that it names the room whose list now holds the
        // device.
        deviceModel.room = this;
        return true;
    }

    /**
     * Returns the first device whose name matches exactly and case-sensitively, or null when none
     * does; a null argument matches nothing.
     */
    public DeviceModel findDev(String name) {//判断房间内是否有此服命名的设备
        for (DeviceModel deviceModel : devices
             ) {
            if (deviceModel.name.equals(name)) {
                return deviceModel;
            }
        }
        return null;
    }

    /**
     * 设备添加到房间
     * @param deviceModel
     * @return false: 此设备房间可能已经存在
     */
    public boolean addWifiDev(WifiDeviceModel deviceModel) {//1 设备
        // Follows the same name rule and move order as addDev, applied to the WiFi list and
        // compared through getName().
        if (findWifiDev(deviceModel.getName()) != null) {//房间设备中是否有此设备
            return false;
        }
        if (deviceModel.room != null) {
            deviceModel.room.wifiDeviceModels.remove(deviceModel);//将设备从原房间中移除
        }
        wifiDeviceModels.add(deviceModel);
        deviceModel.room = this;
        return true;
    }

    public WifiDeviceModel findWifiDev(String name) {//判断房间内是否有此服命名的设备
        for (WifiDeviceModel deviceModel : wifiDeviceModels
                ) {
            if (deviceModel.getName().equals(name)) {
                return deviceModel;
            }
        }
        return null;
    }
    /**
     * 根据设备名获取相似或者相同的设备列表
     * @param name
     * @return
     */
    public List<DeviceModel> findDevBySimilarName(String name) {
        // Returns every device that Tools.isSamePinYin pairs with name, in list order; the result
        // is a new list, empty when nothing matches.
        List<DeviceModel> result = new ArrayList<>();
        Tools tools = new Tools();
        for (DeviceModel deviceModel : devices
             ) {
            if (tools.isSamePinYin(deviceModel.name, name)) {//相似设备集
                result.add(deviceModel);
            }
        }
        return result;
    }
	
    /**
     * 根据设备名获取可能相似或者相同的设备列表
     * @param name
     * @return
     */
    public List<DeviceModel> findDevByPerhapsName(String name) {
        // Works like findDevBySimilarName but compares with Tools.isSamePinYinHeadChar instead.
        List<DeviceModel> result = new ArrayList<>();
        Tools tools = new Tools();
        for (DeviceModel deviceModel : devices
             ) {
            if (tools.isSamePinYinHeadChar(deviceModel.name, name)) {
                result.add(deviceModel);
            }
        }
        return result;
    }
    public boolean addCamera(CameraModel cameraModel) {
        // Cameras are not checked by name; the only limit is 100 per room. With 100 already here,
        // adding one from another room returns false and leaves it there. Adding a camera that is
        // already here removes and re-adds it, moving it to the end of the list.
        if (cameras.size() < 100) {
            if (cameraModel.room != null) {
                cameraModel.room.cameras.remove(cameraModel);//移除原来房间内的摄像头
            }
            cameras.add(cameraModel);
            cameraModel.room = this;
            return true;
        } else {
            return false;
        }
    }
    public boolean addYK(YKModel ykModel) {
        // YK entries follow addDev's rules: refused on a same-name entry here, otherwise moved out
        // of their old room.
        if (findYK(ykModel.name) != null) {
            return false;
        }
        if (ykModel.room != null) {
            ykModel.room.yk.remove(ykModel);//将设备从原房间中移除
        }
        yk.add(ykModel);
        ykModel.room = this;
        return true;
    }

    /**
     * Returns the first YK entry with exactly this name, or null.
     */
    public YKModel findYK(String name) {
        for (YKModel ykModel : yk
                ) {
            if (ykModel.name.equals(name)) {
                return ykModel;
            }
        }
        return null;
    }

    /**
     * 根据设备名获取相似或者相同的设备列表
     * @param name
     * @return
     */
    public List<YKModel> findYKBySimilarName(String name) {
        List<YKModel> result = new ArrayList<>();
        Tools tools = new Tools();
        for (YKModel deviceModel : yk
                ) {
            if (tools.isSamePinYin(deviceModel.name, name)) {//相似设备集
                result.add(deviceModel);
            }
        }
        return result;
    }

    /**
     * 根据设备名获取可能相似或者相同的设备列表
     * @param name
     * @return
     */
    public List<YKModel> findYKByPerhapsName(String name) {
        // Works like findYKBySimilarName but compares with Tools.isSamePinYinHeadChar instead.
        List<YKModel> result = new ArrayList<>();
        Tools tools = new Tools();
        for (YKModel deviceModel : yk
                ) {
            if (tools.isSamePinYinHeadChar(deviceModel.name, name)) {
                result.add(deviceModel);
            }
        }
        return result;
    }

    /**
     * 根据设备名获取相似或者相同的设备列表
     * @param name
     * @return
     */
    public List<WifiDeviceModel> findWifiDeviceBySimilarName(String name) {
        List<WifiDeviceModel> result = new ArrayList<>();
        Tools tools = new Tools();
        for (WifiDeviceModel deviceModel : wifiDeviceModels
                ) {
            if (tools.isSamePinYin(deviceModel.getName(), name)) {//相似设备集
                result.add(deviceModel);
            }
        }
        return result;
    }
    //0 确定删除房间 1恢复出厂设置
    public void clear(Context context, boolean b) {
        FamilyManager.getFamilyManager().getCurrentFamily();
        for (DeviceModel deviceModel : devices
             ) {
            // Nulling room before the list is cleared means a later add will not try to remove the
            // device from this room.
            deviceModel.room = null;
            if (b) {
                SPManager.getSPManager().setDeviceRoomId(context, deviceModel.mac, deviceModel.lightIndex,
                        -2);
            }


        }
        devices.clear();
        for (YKModel ykModel : yk
             ) {
            ykModel.room = null;
            if (b) {
                SPManager.getSPManager().setYKRoomId(context, ykModel.id, -2);
            }

        }
        yk.clear();
        for (CameraModel cameraModel : cameras) {
            cameraModel.room = null;

            if (b) {
                SPManager.getSPManager().setCameraRoomId(context, cameraModel.cameraId, -2);
            }
        }
        cameras.clear();
    }
    /**
     * Returns the first camera with exactly this name, or null.
     */
    public CameraModel findCamera(String name) {
        for (CameraModel bodyCameraModel : cameras
             ) {
            if (bodyCameraModel.name.equals(name)) {
                return bodyCameraModel;
            }
        }
        return null;
    }

    /**
     * Returns the first camera with this cameraId, or null when none is in this room.
     */
    public CameraModel findCameraById(int id) {
        for (CameraModel bodyCameraModel : cameras
                ) {
            if (bodyCameraModel.cameraId == id) {
                return bodyCameraModel;
            }
        }
        return null;
    }

    /**
     * Only cameras in this room count: an id not found here returns false. For a camera found
     * here, MyUtils.is360Pano decides from its subtype.
     */
    public boolean isPanoCamera(int cameraId) {
        for (CameraModel bodyCameraModel : cameras
                ) {
            if (bodyCameraModel.cameraId == cameraId) {
                return MyUtils.is360Pano(bodyCameraModel.getSubType());
            }
        }
        return false;
    }
}
