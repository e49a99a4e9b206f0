/*
 * Tracks the current room of the selected family and rebuilds that family's room list from a
 * server reply. resolveGetRoomResult clears and refills the rooms of FamilyManager's current
 * family and records in SPManager which room, and for some kinds which position, each device,
 * camera, remote and WiFi device belongs to. It then resets the current room to index 0.
 * getCurrentRoom falls back to the family's first room when none is stored, and clearCurrentRoom
 * drops the stored room.
 */
package com.SmartHome.zhongnan.model.manager;

import android.content.Context;

import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.util.Manager.SPManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room Manager
 */
public class RoomManager {

    private static volatile RoomManager roomManager;

    public RoomManager(){

    }

    public static RoomManager getRoomManager(){
        if(roomManager == null){
            synchronized(RoomManager.class){
                if(roomManager == null){
                    roomManager = new RoomManager();
                }
            }
        }
        return roomManager;
    }

    // 当前房间
    private RoomModel currentRoom;

    /**
     * 初始设置当前房间
     * @param roomPosition
     */
    public void setCurrentRoom(int roomPosition){

        // roomPosition must be a valid index into the current family's rooms, or get throws; with
        // no family or no rooms, the current room becomes null.
        if(FamilyManager.getFamilyManager().getCurrentFamily() != null &&
                !FamilyManager.getFamilyManager().getCurrentFamily().rooms.isEmpty()){
            this.currentRoom = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(roomPosition);
        }else{
            this.currentRoom = null;
        }

    }

    /**
     * When nothing is stored, this returns the current family's first room without saving it, so
     * each call re-reads the list. It returns null when there is no family, or when the family has
     * no rooms.
     */
    public RoomModel getCurrentRoom() {
        if(currentRoom == null){
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            if(familyModel == null){
                return null;
            }
            if(!familyModel.rooms.isEmpty()){
                return FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
            }
        }

        return currentRoom;
    }

    /**
     * 用户退出后清空缓存
     */
    public void clearCurrentRoom(){
        currentRoom = null;
    }

    /**
     * 房间类型
     */
    private final String [] roomTypes= new String[]{"客厅","主卧","次卧","洗手间","厨房"};
    private final int LIVINGROOM = 0, MAIN_BEDROOM = 1, SUB_BEDROOM = 2, WASHROOM = 3, KITCHEN = 4;

    /**
     * position must be 0 to 4, matching the constants above; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getRoomType(int position){
        return roomTypes[position];
    }

    /**
     * Requires a selected family. Each old room gets clear(context, false) before the list is
     * emptied, and rooms are rebuilt in the reply's order.
     */
    public void resolveGetRoomResult(Context context, JSONObject jsonObject) throws JSONException {
        for (RoomModel roomModel: FamilyManager.getFamilyManager().getCurrentFamily().rooms){
            roomModel.clear(context, false);
        }
        FamilyManager.getFamilyManager().getCurrentFamily().rooms.clear();

        JSONArray roomJsonArray = jsonObject.getJSONArray("room_list");

        for(int j = 0; j< roomJsonArray.length(); j++){

            JSONObject roomObject = roomJsonArray.getJSONObject(j);

            int roomId = roomObject.getInt("id");
            // 设置Room
            RoomModel roomModel = new RoomModel(roomId,
                    roomObject.getString("room_name"), roomObject.getInt("is_main"),roomObject.getString("room_img"));
            // The room is added before its children are parsed, so a failure on a later entry
            // leaves the rooms parsed so far in the list.
            FamilyManager.getFamilyManager().getCurrentFamily().rooms.add(roomModel);

            // 解析设备
            JSONArray equipmentJsonArray = roomObject.getJSONArray("equipment");

            for(int k = 0; k < equipmentJsonArray.length(); k++){
                JSONObject equipmentObject = equipmentJsonArray.getJSONObject(k);

                // Devices are keyed by mac plus index; the room id and the position are stored by
                // separate calls.
                SPManager.getSPManager().setDeviceRoomId(context,
                        equipmentObject.getString("mac"), equipmentObject.getInt("index"), roomId);

                // A JSON null position becomes -1; any other value is read as a string and parsed,
                // so a non-numeric position throws NumberFormatException.
                SPManager.getSPManager().setDeviceRoomPosition(context,
                        equipmentObject.getString("mac"), equipmentObject.getInt("index"), roomId,
                        equipmentObject.isNull("position")? -1 : Integer.parseInt(equipmentObject.getString("position")));
            }

            // 解析摄像头
            JSONArray cameraJsonArray = roomObject.getJSONArray("camera");

            for(int k = 0; k < cameraJsonArray.length(); k++){
                JSONObject cameraObject = cameraJsonArray.getJSONObject(k);

                // Cameras are stored with a room id only, keyed by their integer id, and get no
                // position.
                SPManager.getSPManager().setCameraRoomId(context,
                        cameraObject.getInt("id"), roomId);
            }

            // 解析遥控
            JSONArray irJsonArray = roomObject.getJSONArray("ir");

            for(int k = 0; k < irJsonArray.length(); k++){
                JSONObject irObject = irJsonArray.getJSONObject(k);

                // Remotes are keyed by integer id and get both a room id and a position, with null
                // stored as -1.
                SPManager.getSPManager().setYKRoomId(context,
                        irObject.getInt("id"), roomId);

                SPManager.getSPManager().setYKRoomPosition(context,
                        irObject.getInt("id"), roomId,
                        irObject.isNull("position")? -1 : Integer.parseInt(irObject.getString("position")));
            }

            // WiFi设备
            JSONArray wifiJsonArray = roomObject.getJSONArray("wifi_dev");

            for(int k = 0; k < wifiJsonArray.length();k++){
                JSONObject wifiObject = wifiJsonArray.getJSONObject(k);

                // WiFi devices use a string id as key, unlike cameras and remotes.
                SPManager.getSPManager().setWifiDeviceRoomId(context,
                        wifiObject.getString("id"), roomId);
                SPManager.getSPManager().setWifiDeviceRoomPosition(context,
                        wifiObject.getString("id"), roomId,
                        wifiObject.isNull("position")? -1: Integer.parseInt(wifiObject.getString("position")));
            }
        }

        // Selects the first room after every refresh; with an empty room_list, the current room
        // becomes null.
        setCurrentRoom(0);
    }

}
