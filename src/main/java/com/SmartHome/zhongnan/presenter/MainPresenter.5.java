package com.SmartHome.zhongnan.presenter;
import android.content.Intent;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.p2p.core.P2PHandler;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {
    private SettingListener settingListener;




    /**
     * Sends the current on-screen positions of devices and IR devices in one request for the
     * current room. Items of any other type are skipped.
     */
    public void EditDevicePosition(List<Object> devList) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArray1 = new JSONArray();
        int roomId = RoomManager.getRoomManager().getCurrentRoom().id;
        int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;

        for (Object obj : devList) { //将界面中移动后的设备坐标写入jsonarray

            if (obj instanceof DeviceModel) {
                DeviceModel devMod = (DeviceModel) obj;
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    // The key combines mac and lightIndex, so each light index of the same device
                    // gets its own position entry.
                    jsonObject1.put("mac", devMod.mac + "_" + devMod.lightIndex);
                    jsonObject1.put("position", devMod.getDevPosition());
                    jsonArray.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (obj instanceof YKModel) {
                YKModel irModel = (YKModel) obj;
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("ir_id", irModel.id);
                    jsonObject1.put("position", irModel.getYKPosition());
                    jsonArray1.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        try {
            jsonObject.put("room_id", roomId); //房间id
            jsonObject.put("equipment", jsonArray); //传设备数组
            jsonObject.put("ir", jsonArray1); //传红外设备数组
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new EditDevicePositionTask(jsonObject, roomId, familyId).execute();

    }



    public void resolveCamera(JSONObject result) {
        try {
            JSONArray cameraList = result.getJSONArray("camera_list");
            // Cameras are cleared from every room of the current family first, so each load
            // rebuilds the room assignment from scratch.
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                room.cameras.clear();
            }
            String[] callIds = new String[cameraList.length()];
            for (int i = 0; i < cameraList.length(); i++) {
                JSONObject json = cameraList.getJSONObject(i);
                CameraModel camera = new CameraModel(json.getInt("id"), json.getString("name"), json.getString("pass"));
                // main_type may come as JSON null or as the string "null". Either way the type
                // stays unset, and any other non-number makes parseInt throw into the catch below.
                if (json.isNull("main_type") || "null".equals(json.getString("main_type"))) {
                } else {
                    camera.setMainType(Integer.parseInt(json.getString("main_type")));
                }
                if (json.isNull("sub_type") || "null".equals(json.getString("sub_type"))) {
                } else {
                    camera.setSubType(Integer.parseInt(json.getString("sub_type")));
                }
                putCamera2Room(camera);
                P2PHandler.getInstance().getDefenceStates(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password));

                callIds[i] = json.getString("id");
            }
            if (callIds.length > 0) {
                // Status checking starts only when the list has at least one camera.
                settingListener.setCheckStatus(true);
                P2PHandler.getInstance().getFriendStatus(callIds, 1);
            }
            switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getString(R.string.exception));
        } finally {
            // 通知门眼列表加载完成
            Intent intent = new Intent();
            intent.setAction("com.SmartHome.zhongnanGET_CAMERA_COMPLETE");
            getView().sendBroadcast(intent);
        }
    }

    /**
     * 将门眼绑定到房间
     */
    private void putCamera2Room(CameraModel camera) {
        List<CameraModel> cLt = new ArrayList<>();
        int rId = SPManager.getSPManager().getCameraRoomId(getView(), camera.cameraId);
        // -1 and -2 both mean no stored room for this camera.
        if (rId != -1 && rId != -2) {
            RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(rId);
            if (room != null) {
                // The camera is attached here only when addCamera returns false.
                if (!room.addCamera(camera)) {// 查看指定房间中是否存在该门眼，
                    room.cameras.add(camera);
                    camera.room = room;
                    SPManager.getSPManager().setCameraRoomId(getView(), camera.cameraId, room.id);
                    cLt.add(camera);
                }
            } else {// 指定房间已被删除则默认将门眼放置在当前第一个房间
                // A camera whose saved room no longer exists moves to the first room, and that
                // room id is saved.
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel room2 = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                    room2.cameras.add(camera);
                    camera.room = room2;
                    SPManager.getSPManager().setCameraRoomId(getView(), camera.cameraId, room2.id);
                    cLt.add(camera);
                }
            }
        } else {// 未能查询到关系，默认将其显示到第一个房间中
            // This fallback is not saved, so the next load decides again. With no rooms at all,
            // the camera stays unassigned.
            if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                room.cameras.add(camera);
                camera.room = room;
            }
        }


    }



    @Override
    public void switchRoomCamera(RoomModel currentRoom) {
        // The camera section shows only when the room has at least one camera.
        if (currentRoom.cameras.size() > 0) {
            getView().getRoomsFragment().showCamera();
        } else {
            getView().getRoomsFragment().hideCamera();
        }
    }



}
