/*
 * Holds the shared list of families the user can see and which one is selected, and answers
 * lookups about the selected family's gateways, scenes, rooms and devices. resolveGetFamilyResult
 * fills the lists from a server JSON reply, then restores the family id saved in SPManager through
 * setCurrentFamily and writes the id actually chosen back. Lookups on the selected family return
 * null, an empty array or 0 while none is selected. The haveSame* checks call getCurrentFamily()
 * without a null check, so they need a selected family. operateSecurity pushes an arm or disarm
 * value to the selected family's alert sensors and cameras and reports how many there are.
 */
package com.SmartHome.zhongnan.model.manager;

import android.content.Context;
import android.widget.EditText;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getFamilyManager; familyList and myFamilyList are public fields that
 * other code can read or change directly.
 */
public class FamilyManager {

    /**
     * resolveGetFamilyResult appends the user's own families first, then families managed by
     * others, in the order the reply lists them.
     */
    public List<FamilyModel> familyList = new ArrayList<>();

    /**
     * Only the families the user manages; the same FamilyModel objects are also in familyList.
     */
    public List<FamilyModel> myFamilyList = new ArrayList<>();

    private static volatile FamilyManager familyManager;

    /**
     * Selected family; setCurrentFamily sets its isCheck to true and sets isCheck to false on the
     * other families it walks over.
     */
    private FamilyModel currentFamily;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock ensures only one instance is created.
     */
    public static FamilyManager getFamilyManager(){
        if(familyManager == null){
            synchronized (FamilyManager.class){
                if(familyManager == null){
                    familyManager = new FamilyManager();
                }
            }
        }
        return familyManager;
    }

    /**
     * Selects the family with this id and returns the id actually selected. Example: familyList
     * ids [3, 7] and id 9 match nothing, so family 3 is selected and 3 is returned. Callers should
     * keep the returned id, not the one they asked for.
     */
    public int setCurrentFamily(int id){
        // Clears the flag on the previous family even when it is not in familyList, where the loop
        // below would not reach it.
        if(currentFamily != null){
            currentFamily.isCheck = false;
        }

        boolean isFind = false;

        for (FamilyModel myFamily:familyList) {
            if(myFamily.id == id){
                myFamily.isCheck = true;
                currentFamily = myFamily;
                isFind = true;
            }else{
                myFamily.isCheck = false;
            }
        }

        if(!isFind){
            // This is the fallback when the id is unknown. If familyList is empty, currentFamily
            // keeps its previous object, now unchecked, and -1 comes back only if there was none.
            if(familyList.size() > 0){
                currentFamily = familyList.get(0);
                currentFamily.isCheck = true;
            }
        }

        return currentFamily == null ? -1: currentFamily.id;
    }

    public FamilyModel getCurrentFamily(){
        return currentFamily;
    }

    public void clearCurrentFamily(){
        currentFamily = null;
    }

    /**
     * Filters familyList on isMyFamily instead of reading myFamilyList; returns an empty array
     * when there are no matches.
     */
    public String[] getMyFamilyNames(){
        List<String> list = new ArrayList<>();
        for (FamilyModel myFamily:familyList) {
            if(myFamily.isMyFamily){
                list.add(myFamily.name);
            }
        }

        String[] strs = new String[list.size()];
        list.toArray(strs);

        return strs;
    }

    /**
     * 通过ID查找家庭是否存在
     * @param id
     * @return
     */
    public FamilyModel getFamily(int id){
        // Linear search that returns the first family with this id, or null.
        for (FamilyModel familyModel:familyList) {
            if(familyModel.id == id)
                return familyModel;
        }
        return null;
    }

    /**
     * 获取当前家庭的所有网关的name
     * @return
     */
    public String[] getGatewayNames(){
        // Starts as an empty array, so the caller gets zero names rather than null when no family
        // is selected.
        String[] strs = new String[0];

        if(currentFamily != null){
            List<String> list = new ArrayList<>();

            for (GatewayModel gateway:currentFamily.gateways) {
                list.add(gateway.name);
            }

            strs = new String[list.size()];
            list.toArray(strs);
        }

        return strs;
    }

    /**
     * 获取当前家庭所有的场景Name
     * @return
     */
    public String[] getSceneNames(){
        if(currentFamily != null){
            List<String> list = new ArrayList<>();
            for (SceneModel sceneModel:currentFamily.scenes) {
                list.add(sceneModel.name);
            }

            String[] strs = new String[list.size()];

            list.toArray(strs);

            return strs;
        }

        // Unlike getGatewayNames, this returns null rather than an empty array when no family is
        // selected.
        return null;
    }

    /**
     * 解析获取家庭的结果
     * @param context
     * @param jsonObject
     */
    public void resolveGetFamilyResult(Context context, JSONObject jsonObject) throws JSONException {

        // 我管理的家庭
        JSONArray myFamilyListJsonArray = jsonObject.getJSONArray("my_family_list");

        // myFamilyList is rebuilt from this reply, while familyList is only appended to here.
        getFamilyManager().myFamilyList.clear();

        for (int i = 0; i< myFamilyListJsonArray.length(); i++){
            JSONObject object = myFamilyListJsonArray.getJSONObject(i);
            // Own families are built with true as the third argument; families from
            // other_family_list use false.
            FamilyModel familyModel = new FamilyModel(object.getInt("id"), object.getString("name"), true);

            // getInt throws JSONException if a version key is missing, which aborts the parse and
            // leaves the families already added in both lists.
            familyModel.gatewayDeviceVer = object.getInt("gateway_version");
            familyModel.irVer = object.getInt("remote_version");
            familyModel.cameraVer = object.getInt("camera_version");
            familyModel.roomVer = object.getInt("room_version");

            // Own families get the logged-in user as parent, taken from memory or rebuilt from the
            // local database.
            familyModel.parent = UserManager.getUserManager().getCurrentUser(context);

            getFamilyManager().familyList.add(familyModel);
            getFamilyManager().myFamilyList.add(familyModel);
        }

        // 他人管理的家庭

        JSONArray otherFamilyListJsonArray = jsonObject.getJSONArray("other_family_list");

        for (int i = 0; i < otherFamilyListJsonArray.length(); i++){
            JSONObject object = otherFamilyListJsonArray.getJSONObject(i);
            FamilyModel familyModel = new FamilyModel(object.getInt("id"), object.getString("name"), false);

            // For families managed by someone else, the parent is a UserModel built from the
            // owner's fields in the same JSON entry.
            UserModel userModel = new UserModel(object.getInt("pid"), object.getString("phone"),
                    object.getString("qr_id"));
            userModel.name = object.getString("pname");
            // The head value is a fixed server image path with head_id appended.
            userModel.head = "http://203.0.113.10/Public/img/header/"+object.getString("head_id");

            userModel.camera_userid = object.getString("camera_userid");
            userModel.camera_verify1 = object.getString("camera_verify1");
            userModel.camera_verify2 = object.getString("camera_verify2");
            
            familyModel.gatewayDeviceVer = object.getInt("gateway_version");
            familyModel.irVer = object.getInt("remote_version");
            familyModel.cameraVer = object.getInt("camera_version");
            familyModel.roomVer = object.getInt("room_version");

            familyModel.parent = userModel;

            getFamilyManager().familyList.add(familyModel);
        }

        /**
         * 获取当前用户设置的家庭
         */

        int previousFamilyId = SPManager.getSPManager().getFamilyId();
        // Restores the family chosen in an earlier session; if it no longer exists,
        // setCurrentFamily falls back to the first family.
        int currentFamilyId = getFamilyManager().setCurrentFamily(previousFamilyId);

        // Saves the id actually selected, which may be a fallback or -1, so later reads of the
        // family id match the current selection.
        SPManager.getSPManager().changeFamily(context, currentFamilyId);
    }

    /**
     * Returns the first room of the selected family whose name begins the given text; list order
     * decides. Example: with rooms ["Bed", "Bedroom"], the text "Bedroom light" gives "Bed".
     * indexOf == 0 alone already implies contains, and a room with an empty name would match any
     * text.
     */
    public RoomModel containsRoomName(String string){
        if(currentFamily == null){
            return null;
        }

        for(RoomModel room: currentFamily.rooms){
            if(string.contains(room.name) && string.indexOf(room.name) == 0){
                return room;
            }
        }
        return null;
    }

    /**
     * 获取当前家庭所有房间的Name
     * @return
     */
    public String[] getRoomNames(){
        // Returns null when no family is selected; otherwise the names are in the same order as
        // rooms, so an index into the array is also an index into rooms.
        if(currentFamily == null){
            return null;
        }

        List<String> list = new ArrayList<>();

        for (RoomModel roomModel:currentFamily.rooms) {
            list.add(roomModel.name);
        }

        String[] strs = new String[list.size()];

        list.toArray(strs);

        return strs;
    }

    /**
     * Index of the room with this id in the selected family's rooms. An unknown id or no selected
     * family also yields 0, the same as the first room.
     */
    public int getRoomPositionById(int id){
        if(currentFamily == null){
            return 0;
        }

        for(int i = 0; i < currentFamily.rooms.size(); i++){
            if(id == currentFamily.rooms.get(i).id){
               return  i;
            }
        }
        return 0;
    }

    /**
     * 根据房间ID获取RoomModel
     * @param id
     * @return
     */
    public RoomModel getRoomById(int id){
        // Returns null when no family is selected or no room has this id.
        if(currentFamily == null){
            return null;
        }

        for(int i = 0; i < currentFamily.rooms.size(); i++){
            RoomModel roomModel = currentFamily.rooms.get(i);

            if(id == roomModel.id){
                return roomModel;
            }
        }

        return null;
    }

    /**
     * 通过uuid获取网关的名字
     * @param uuid
     * @return
     */
    public String getGatewayName(String uuid){
        // Returns null when no family is selected or no gateway's uuid equals the argument.
        if(currentFamily == null){
            return null;
        }

        for (GatewayModel family: currentFamily.gateways) {
            // Calls equals on each gateway's uuid, so every uuid must be non-null; a null argument
            // simply never matches.
            if(family.uuid.equals(uuid)){
             return family.name;
            }
        }

        return null;
    }

    /**
     * 房间有相同摄像头?
     * @param context
     * @param name
     * @param position
     * @param et
     * @return
     */
    
    public boolean haveSameCameraInRoom(Context context, String name, int position, EditText et){
        // position is a room index, which getRoomIdByIndex turns into a room id and getRoom into a
        // RoomModel. On a camera name clash, this sets the error text on the field and returns
        // true.
        int roomId = getCurrentFamily().getRoomIdByIndex(position);

        RoomModel roomModel = getCurrentFamily().getRoom(roomId);

        if(roomModel != null){
            if(roomModel.findCamera(name) != null){
                et.setError(context.getString(R.string.same_name_device_already));
                return true;
            }
        }

        return false;
    }

    /**
     * 房间是否有相同设备
     * @param context
     * @param name
     * @param position
     * @param et
     * @return
     */
    public boolean haveSameDeviceInRoom(Context context, String name, int position, EditText et){
        // Same flow as haveSameCameraInRoom, but checks devices with findDev.
        int roomId = getCurrentFamily().getRoomIdByIndex(position);

        RoomModel roomModel = getCurrentFamily().getRoom(roomId);

        if(roomModel != null){
            if(roomModel.findDev(name) != null){
                et.setError(context.getString(R.string.same_name_device_already));
                return true;
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive comparison against every family in familyList, own or not; familyName
     * must be non-null.
     */
    public boolean haveSameFamilyName(String familyName){
        boolean haveSameFamilyName = false;

        for(FamilyModel familyModel1: familyList){
            if(familyName.equals(familyModel1.name)){
                haveSameFamilyName = true;
            }
        }
        return  haveSameFamilyName;
    }

    /**
     * 是否存在相同的遥控名称
     * @param context
     * @param name
     * @param position
     * @param et
     * @return
     */
    public boolean haveSameYKInRoom(Context context, String name, int position, EditText et){
        // Same flow as haveSameCameraInRoom, but checks remotes with findYK.
        int roomId = getCurrentFamily().getRoomIdByIndex(position);

        RoomModel roomModel = getCurrentFamily().getRoom(roomId);

        if(roomModel != null){
            if(roomModel.findYK(name) != null){
                et.setError(context.getString(R.string.same_name_device_already));
                return true;
            }
        }

        return false;
    }

    /**
     * Drives each alert sensor and camera of the selected family to value and returns {count,
     * onCount}, both read before the commands take effect. Example: sensors at 1 and 0 plus one
     * camera at 0, with value 1, send commands to the second sensor and the camera and return {3,
     * 1}. With no selected family nothing is sent and {0, 0} is returned.
     */
    public int[] operateSecurity(int value){
        int count = 0;

        if(getFamilyManager().getCurrentFamily() == null){
            return new int[]{0,0};
        }

        int onCount = 0;

        for (GatewayModel gatewayModel: getFamilyManager().getCurrentFamily().gateways){
            for (DeviceModel deviceModel:gatewayModel.devices) {

                // Only devices whose type DeviceManager reports as an alert sensor are counted and
                // switched.
                if(DeviceManager.getDeviceManager().isAlertSensor(deviceModel.type)){
                    count++;

                    if(deviceModel.value == 1){
                        onCount++;
                    }

                    // Devices already at the target value get no command.
                    if(deviceModel.value != value){
                        MqttManager.getMqttManager().operate(deviceModel, value);
                    }

                    // Pauses 50 ms after each alert sensor, whether or not a command was sent, so
                    // the calling thread is blocked that long per sensor.
                    try {
                        Thread.sleep(50);
                    }catch (Exception e){
                        e.printStackTrace();;
                    }

                }
            }
        }

        // Cameras are walked room by room, and every camera is counted with no type filter.
        for (RoomModel roomModel:getFamilyManager().getCurrentFamily().rooms) {
            for (CameraModel cameraModel:roomModel.cameras) {

                count++;

                if(cameraModel.value == 1){
                    onCount++;
                }

                int cameraId = cameraModel.cameraId;
                // Camera defence goes through P2PHandler, with the numeric id as text and the
                // password run through EntryPassword.
                if(cameraModel.value != value){
                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(cameraId),
                            P2PHandler.getInstance().EntryPassword(cameraModel.password),
                            value);
                }
            }
        }

        return new int[]{count,onCount};
    }

}
