/*
 * Keeps a local greenDAO copy of the server's family data and hands it back to the UI in the same
 * JSON shape the server sends. That data covers rooms, gateways, cameras, old and new remotes with
 * their infrared entries, wifi devices and the user profile. Each family-list insert method
 * deletes the family's stored rows first, parses the JSON into entities, writes them in one
 * transaction and stores the current family's version number through SPManager. Each
 * query...ForFid method reads the rows back, rebuilds the JSON and passes it to the QueryComplete
 * listener set by the matching setter, normally posted to the MainActivity UI thread. The format
 * and model queries instead read the bundled database file named by DB_NAME, which copyDbFile
 * copies out of raw resources. save and delete use the *_VERSION constants to pick an entity type
 * and upsert or remove one row.
 */
package com.SmartHome.zhongnan.greendao;

import android.content.Context;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.greendao.model.FormatsInfo;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.greendao.model.ModelInfo;
import com.SmartHome.zhongnan.greendao.model.NewAirDataInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRLearnInfo;
import com.SmartHome.zhongnan.greendao.model.NewIrDataInfo;
import com.SmartHome.zhongnan.greendao.model.NewYKInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.greendao.model.UserModelInfo;
import com.SmartHome.zhongnan.greendao.model.WifiDeviceModelInfo;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.InfraredFormats;
import com.SmartHome.zhongnan.model.InfraredModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和数据库交互的类
 *
 */
public class DaoHelper {

    /**
     * Shared instance created lazily by getHelper; the constructor is public, so other instances
     * can exist, and each has its own listener fields.
     */
    private static DaoHelper helper;

    public DaoHelper() {
    }

    /**
     * Returns the shared instance and creates it on the first call; the second null check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static DaoHelper getHelper() {
        if (helper == null) {
            synchronized (DaoHelper.class) {
                if (helper == null) {
                    helper = new DaoHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Name of the bundled database file: copyDbFile copies it into the app's databases folder and
     * the format/model queries open it with getDaoSessionWithDB. It is static and not final, so
     * reassigning it changes both the copy target and the query source.
     */
    public static String DB_NAME = "ir.db";

    /**
     * Listener that receives the room_list JSON from queryRoomForFid; that method calls it with no
     * null check, so setOnQueryRoomCompleteListern must run before any room query.
     */
    private QueryComplete myqueryRoomComplete;
    /**
     * Receives the gateway_list JSON from queryGatewayForFid, on the caller's thread or the UI
     * thread depending on isNow; it must be set before that query.
     */
    private QueryComplete myqueryGatewayComplete;
    /**
     * Receives the camera_list JSON from querycameraForFid on the UI thread; it must be set before
     * that query runs.
     */
    private QueryComplete myqueryCameraComplete;
    /**
     * Receives the remote_list JSON of old remotes from queryYKIRForFid; it must be set before
     * that query runs.
     */
    private QueryComplete myqueryYKIRComplete;
    /**
     * Receives the remote_list JSON of new remotes from queryNewYKIRForFid; kept apart from the
     * old-remote listener so the two queries can report to different receivers.
     */
    private QueryComplete myqueryNewYKIRComplete;
    /**
     * Receives the dev_list JSON from queryWifiDeviceForFid on the UI thread; it must be set
     * before that query runs.
     */
    private QueryComplete myqueryWifiDeviceComplete;

    // 房间版本
    public final int ROOM_VERSION = 1;
    // 网关版本
    public final int GATEWAY_VERSION = 2;
    // 老空调红外版本
    public final int YK_VERSION = 3;
    /**
     * These constants are the selectors for the switch in save and delete, one per entity type,
     * with values 1 to 10. Their constant initializers make them compile-time constants, so they
     * can serve as case labels even though they are instance fields. This one selects IRInfo, the
     * infrared entries of old remotes.
     */
    public final int IR_VERSION = 4;
    // 摄像头版本
    public final int CAMERAY_VERSION = 5;
    // 新空调红外版本
    public final int NEW_YK_VERSION = 6;
    /**
     * Selects NewIRInfo, the infrared list entries of new remotes, which save and delete match by
     * iid.
     */
    public final int NEW_IR_VERSION = 7;
    /**
     * Selects NewAirDataInfo rows, which save and delete match by the three fields iid, modeid and
     * index together.
     */
    public final int NEW_AIR_CODE_VERSION = 8;
    /**
     * Selects NewIrDataInfo rows, matched by iid, modeid and key; learned-key rows
     * (NewIRLearnInfo) have no selector, so save and delete cannot handle them.
     */
    public final int NEW_IR_CODE_VERSION = 9;
    // wifi设备版本
    public final int WIFI_DEVICE_VERSION = 10;

    /**
     * 异步查询结果回调
     *
     */
    public interface QueryComplete {
        /**
         * data always contains exactly one list key (room_list, gateway_list, camera_list,
         * remote_list or dev_list), and that key holds an empty array when the family has no rows.
         */
        void onQueryComplete(JSONObject data);
    }

    /**
     * 设置房间异步查询结果监听
     *
     * @param listener
     */
    public void setOnQueryRoomCompleteListern(QueryComplete listener) {
        // Replaces any earlier room listener; only one receiver is kept at a time.
        myqueryRoomComplete = listener;
    }

    /**
     * 设置网关异步查询结果监听
     *
     * @param listener
     */
    public void setOnQueryGWCompleteListern(QueryComplete listener) {
        // Replaces any earlier gateway listener; queryGatewayForFid with isNow true calls it on
        // whatever thread runs the query.
        myqueryGatewayComplete = listener;
    }

    /**
     * 设置摄像头异步查询结果监听
     *
     * @param listener
     */
    public void setOnQueryCameraCompleteListern(QueryComplete listener) {
        // Replaces any earlier camera listener.
        myqueryCameraComplete = listener;
    }

    /**
     * 设置遥控器异步查询结果监听
     *
     * @param listener
     */
    public void setOnQueryYKCompleteListern(QueryComplete listener) {
        // Replaces any earlier old-remote listener.
        myqueryYKIRComplete = listener;
    }

    /**
     * 设置新空调遥控器查询结果监听
     *
     * @param listener
     */
    public void setOnQueryNewYKCompleteListern(QueryComplete listener) {
        // Replaces any earlier new-remote listener; it is separate from the old-remote one.
        myqueryNewYKIRComplete = listener;
    }

    /**
     * 设置wifi设备异步查询结果监听
     *
     * @param listener
     */
    public void setOnQueryWifiDeviceCompleteListern(QueryComplete listener) {
        // Replaces any earlier wifi device listener.
        myqueryWifiDeviceComplete = listener;
    }

    /**
     * 插入用户信息数据
     *
     * @param context
     * @param model
     */
    public void insertUserData(Context context, UserModel model) {
        // Upserts the user row keyed by uid, copying every profile field from the model;
        // exceptions are printed and swallowed, so a failure leaves the stored row unchanged or
        // partly written.
        try {
            int uid = model.uid;
            String email = model.email;
            // The literal text "null" in the model's email is stored as an empty string, so the UI
            // never shows that word as an address.
            if ("null".equals(email)) {
                email = "";
            }
            // Reusing an existing row keeps its primary key, so the update below overwrites that
            // row instead of adding a second row for the same uid.
            UserModelInfo modelInfo = queryUserModelInfoForUid(context, uid);
            if (modelInfo == null) {
                modelInfo = new UserModelInfo();
            }
            modelInfo.setUid(uid);
            modelInfo.setUsername(model.username);
            modelInfo.setQrId(model.qrId);
            modelInfo.setEmail(email);
            modelInfo.setSex(model.sex);
            // Only a file name comes from the model; it is stored as a full URL made by prepending
            // a fixed server image path.
            modelInfo.setHead("http://203.0.113.10/Public/img/header/" + model.head);
            modelInfo.setName(model.name);
            modelInfo.setCamera_userid(model.camera_userid);
            modelInfo.setCamera_verify1(model.camera_verify1);
            modelInfo.setCamera_verify2(model.camera_verify2);
            modelInfo.setSession1(model.session1);
            modelInfo.setSession2(model.session2);
            modelInfo.setIp(model.ip);
            // A second lookup decides whether to insert: with no row for this uid the entity is
            // inserted first, and the update on the next line then runs in both cases, writing the
            // same values to the new or the existing row.
            if (queryUserModelInfoForUid(context, uid) == null) {
                DbManager.getInstance().getDaoSession(context).getUserModelInfoDao().insert(modelInfo);
            }
            DbManager.getInstance().getDaoSession(context).getUserModelInfoDao().update(modelInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入房间信息
     *
     * @param context
     * @param data
     * @param currentFamilyID
     */
    public void insertRoomData(Context context, final JSONObject data, String currentFamilyID) {
        // Collects all rooms so they can be written in a single transaction after the whole list
        // has parsed.
        List<RoomInfo> infos = new ArrayList<>();
        // The family's rooms are deleted before parsing starts. If the JSON then fails, for
        // example on a missing key, the family has no stored rooms and its room version is not
        // recorded.
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao()
                .deleteInTx(queryRoom(context, currentFamilyID));
        try {
            JSONArray array = data.getJSONArray("room_list");
            for (int j = 0; j < array.length(); j++) {
                String mac = "";
                String ir = "";
                String camera = "";
                String wifi = "";
                JSONObject object = array.getJSONObject(j);
                // After the delete above, this lookup can only find a row whose room id is stored
                // under another family id; that entity is reused and moved to this family.
                RoomInfo room = queryRoomfromRid(context, object.getString("id"));
                if (room == null) {
                    room = new RoomInfo();
                }
                room.setFamily_id(currentFamilyID);
                room.setRoom_id(object.getString("id"));
                room.setIs_main(object.getString("is_main"));
                room.setRoom_name(object.getString("room_name"));
                room.setRoom_img(object.getString("room_img"));
                // 插入设备信息
                JSONArray equipmentArray = object.getJSONArray("equipment");
                for (int i = 0; i < equipmentArray.length(); i++) {
                    JSONObject eobject = equipmentArray.getJSONObject(i);
                    // Each device is packed as "mac_index-position," or, when position is -1, as
                    // "mac_index,". Example: mac A1, index 2, position 3 gives "A1_2-3,". A
                    // non-numeric position throws NumberFormatException, which aborts the whole
                    // import.
                    if (Integer.parseInt(eobject.getString("position")) != -1) {
                        mac += eobject.getString("mac") + "_" + eobject.getString("index") + "-" + eobject.getString("position") + ",";
                    } else {
                        mac += eobject.getString("mac") + "_" + eobject.getString("index") + ",";
                    }
                }
                // Every entry ends in a comma; String.split drops the trailing empty piece, so
                // queryRoomForFid reads back exactly the entries written here.
                room.setMac(mac);
                // 插入摄像头信息
                JSONArray cameraArray = object.getJSONArray("camera");
                // Cameras keep only their id, each followed by a comma, with no position part.
                for (int i = 0; i < cameraArray.length(); i++) {
                    JSONObject cobject = cameraArray.getJSONObject(i);
                    camera += cobject.getString("id") + ",";
                }
                room.setCamera_id(camera);
                // 插入红外信息
                JSONArray irArray = object.getJSONArray("ir");
                // Infrared entries use "id-position," or "id," when position is -1; example: id 7,
                // position 0 gives "7-0,".
                for (int i = 0; i < irArray.length(); i++) {
                    JSONObject iobject = irArray.getJSONObject(i);
                    if (Integer.parseInt(iobject.getString("position")) != -1) {
                        ir += iobject.getString("id") + "-" + iobject.getString("position") + ",";
                    } else {
                        ir += iobject.getString("id") + ",";
                    }
                }
                room.setIr_id(ir);
                // 插入wifi设备
                JSONArray wifiArray = object.getJSONArray("wifi_dev");
                // Wifi devices use the same "id-position," / "id," packing as infrared entries,
                // with -1 meaning no position.
                for (int i = 0; i < wifiArray.length(); i++) {
                    JSONObject wiobject = wifiArray.getJSONObject(i);
                    if (Integer.parseInt(wiobject.getString("position")) != -1) {
                        wifi += wiobject.getString("id") + "-" + wiobject.getString("position") + ",";
                    } else {
                        wifi += wiobject.getString("id") + ",";
                    }
                }
                room.setWifi_id(wifi);
                infos.add(room);
            }
            // All rooms are written together in one transaction, so a parse failure earlier leaves
            // none of them stored.
            DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insertInTx(infos);
            // Records the room version of the family that FamilyManager reports as current, keyed
            // by that family's id and not by the currentFamilyID argument, so callers should pass
            // the current family.
            SPManager.getSPManager().setFamilyRoomVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().roomVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过家庭id查询房间
     *
     * @param context
     * @param familyID
     */
    public void queryRoomForFid(final Context context, String familyID) {
        // Rebuilds the server room_list JSON from the stored rows by unpacking the comma-packed
        // device strings written by insertRoomData.
        List<RoomInfo> roomInfos = DbManager.getInstance().getDaoSession(context)
                .getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Family_id.eq(familyID)).list();
        final JSONObject data = new JSONObject();
        JSONArray roomArray = new JSONArray();
        for (RoomInfo room : roomInfos) {
            JSONObject js = new JSONObject();
            JSONArray equipmentArray = new JSONArray();
            JSONArray cameraArray = new JSONArray();
            JSONArray irArray = new JSONArray();
            JSONArray wifiArray = new JSONArray();
            try {
                js.put("room_name", room.getRoom_name());
                js.put("id", room.getRoom_id());
                js.put("is_main", room.getIs_main());
                js.put("room_img", room.getRoom_img());
                // 放入设备信息
                String[] equipment = room.getMac().split(",");
                for (int i = 0; i < equipment.length; i++) {
                    // An empty stored string splits into one empty element; testing element 0
                    // skips that case, so the room gets an empty equipment array.
                    if (!"".equals(equipment[0])) {
                        JSONObject eobject = new JSONObject();
                        eobject.put("mac", equipment[i].split("_")[0]);
                        if (equipment[i].contains("-")) {
                            eobject.put("index", equipment[i].split("_")[1].split("-")[0]);
                            eobject.put("position", equipment[i].split("_")[1].split("-")[1]);
                        } else {
                            eobject.put("index", equipment[i].split("_")[1]);
                            eobject.put("position", -1);
                        }
                        equipmentArray.put(eobject);
                    }
                }
                // 放入摄像头信息
                String[] camera = room.getCamera_id().split(",");
                for (int i = 0; i < camera.length; i++) {
                    // Same empty-string check as for equipment: a room stored with "" cameras
                    // yields an empty camera array.
                    if (!"".equals(camera[0])) {
                        JSONObject cobject = new JSONObject();
                        cobject.put("id", camera[i]);
                        cameraArray.put(cobject);
                    }
                }
                // 放入红外信息
                String[] ir = room.getIr_id().split(",");
                for (int i = 0; i < ir.length; i++) {
                    // "7-0" gives id "7" with position "0"; "7" alone gives position -1, matching
                    // the packing in insertRoomData.
                    if (!"".equals(ir[0])) {
                        JSONObject iobject = new JSONObject();
                        if (ir[i].contains("-")) {
                            iobject.put("id", ir[i].split("-")[0]);
                            iobject.put("position", ir[i].split("-")[1]);
                        } else {
                            iobject.put("id", ir[i]);
                            iobject.put("position", -1);
                        }
                        irArray.put(iobject);
                    }
                }
                // 放入wifi设备
                String[] wifi = room.getWifi_id().split(",");
                for (int i = 0; i < wifi.length; i++) {
                    // Unpacks wifi devices exactly as infrared entries, with -1 as the position
                    // when no dash is present.
                    if (!"".equals(wifi[0])) {
                        JSONObject wiobject = new JSONObject();
                        if (wifi[i].contains("-")) {
                            wiobject.put("id", wifi[i].split("-")[0]);
                            wiobject.put("position", wifi[i].split("-")[1]);
                        } else {
                            wiobject.put("id", wifi[i]);
                            wiobject.put("position", -1);
                        }
                        wifiArray.put(wiobject);
                    }
                }
                js.put("equipment", equipmentArray);
                js.put("camera", cameraArray);
                js.put("ir", irArray);
                js.put("wifi_dev", wifiArray);
                roomArray.put(js);
                // room_list is set after every room; it always points at the same growing array,
                // so the final value holds all rooms.
                data.put("room_list", roomArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no rows the loop never sets room_list, so it is added here as an empty array and
        // listeners can read the key in every case.
        if (roomInfos.size() == 0) {
            try {
                data.put("room_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the cast above requires context to be a MainActivity, and
                // any other Context throws ClassCastException before the listener is reached.
                myqueryRoomComplete.onQueryComplete(data);
            }
        });
    }

    /**
     * 通过家庭ID查询房间
     *
     * @param context
     * @param familyID
     */
    public List<RoomInfo> queryRoom(final Context context, String familyID) {
        // Returns the family's room rows; insertRoomData uses this list to delete them before
        // rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Family_id.eq(familyID)).list();
    }

    /**
     * 根据rid获取房间
     *
     * @param context
     * @param rid
     * @return
     */
    public RoomInfo queryRoomfromRid(Context context, String rid) {
        // Looks up one room by its server id: null when none matches, and greenDAO's unique()
        // throws when more than one row has that id.
        return DbManager.getInstance().getDaoSession(context)
                .getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Room_id.eq(rid)).unique();
    }

    /**
     * 更新房间
     *
     * @param context
     * @param roomid
     * @param familyid
     * @param object
     */
    public void updateRoom(Context context, String roomid, String familyid, JSONObject object) {
        // Upserts one room's equipment and infrared strings from a JSON object and leaves its
        // name, image and camera and wifi strings untouched.
        RoomInfo room = queryRoomfromRid(context, roomid);
        // A newly created room only gets family id and room id before the device strings are set,
        // then is inserted rather than updated.
        boolean isUpdate = true;
        if (room == null) {
            room = new RoomInfo();
            room.setFamily_id(familyid);
            room.setRoom_id(roomid);
            isUpdate = false;
        }
        try {
            // 更新设备信息
            JSONArray eArray = object.getJSONArray("equipment");
            String eId = "";
            for (int i = 0; i < eArray.length(); i++) {
                JSONObject vobject = eArray.getJSONObject(i);
                // This packing is "mac-position," with no index part, unlike the
                // "mac_index-position," written by insertRoomData. Example: mac A1, position 3
                // gives "A1-3,".
                eId += vobject.getString("mac") + "-" + vobject.getString("position") + ",";
            }
            room.setMac(eId);
            // 更新红外信息
            JSONArray vArray = object.getJSONArray("ir");
            String vId = "";
            for (int i = 0; i < vArray.length(); i++) {
                JSONObject vobject = vArray.getJSONObject(i);
                // Infrared ids come from the key "ir_id" here, not "id" as in insertRoomData; the
                // packing is the same "id-position,".
                vId += vobject.getString("ir_id") + "-" + vobject.getString("position") + ",";
            }
            room.setIr_id(vId);
            // The flag records whether the row already existed, because update needs a stored row
            // and insert needs a new one.
            if (!isUpdate) {
                DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insert(room);
            } else {
                DbManager.getInstance().getDaoSession(context).getRoomInfoDao().update(room);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入网关数据
     *
     * @param context
     * @param data
     * @param familyID
     */
    public void insertGatewayData(Context context, final JSONObject data, String familyID) {
        // Rebuilds the family's gateway rows from gateway_list, packing each gateway's devices
        // into one string.
        List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
        // The family's gateways are deleted before parsing, so a JSON error below leaves the
        // family with none and its gateway version unrecorded.
        DbManager.getInstance().getDaoSession(context).getGatewayInfoDao()
                .deleteInTx(queryGateway(context, familyID));
        try {
            JSONArray array = data.getJSONArray("gateway_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Looks up by uuid after the delete, so only a gateway stored under another family
                // is reused.
                GatewayInfo gateway = queryGatewayfromUuid(context, object.getString("uuid"));
                if (gateway == null) {
                    gateway = new GatewayInfo();
                }
                gateway.setFamily_id(familyID);
                gateway.setName(object.getString("name"));
                gateway.setGid(object.getString("id"));
                gateway.setUuid(object.getString("uuid"));
                // 插入设备信息
                JSONArray eArray = object.getJSONArray("equipment");
                String equipment = "";
                for (int j = 0; j < eArray.length(); j++) {
                    JSONObject eobject = eArray.getJSONObject(j);
                    // Each device is four fields joined by "_jshouse_" and ended with "&&".
                    // Example: name Lamp, type 1, mac A1, pass p gives
                    // "Lamp_jshouse_1_jshouse_A1_jshouse_p&&". A field containing either separator
                    // would shift the fields when read back.
                    equipment += eobject.getString("name") + "_jshouse_" + eobject.getString("type") + "_jshouse_" + eobject.getString("mac") + "_jshouse_" + eobject.getString("pass") + "&&";
                }
                gateway.setEquipment(equipment);
                gatewayInfos.add(gateway);
            }
            DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().insertInTx(gatewayInfos);
            // Records the current family's gateway device version once all gateways are stored.
            SPManager.getSPManager().setFamilyGatewayDeviceVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().gatewayDeviceVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过家庭ID查询网管数据
     *
     * @param context
     * @param currentFamilyID
     */
    public void queryGatewayForFid(Context context, final String currentFamilyID, boolean isNow) {
        // Rebuilds gateway_list JSON from the stored rows, splitting each equipment string on "&&"
        // and each device on "_jshouse_".
        List<GatewayInfo> gatewayInfos = DbManager.getInstance().getDaoSession(context)
                .getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Family_id.eq(currentFamilyID)).list();
        final JSONObject data = new JSONObject();
        JSONArray gatewayArray = new JSONArray();
        for (GatewayInfo gateway : gatewayInfos) {
            JSONObject js = new JSONObject();
            JSONArray equipmentArray = new JSONArray();
            try {
                js.put("name", gateway.getName());
                js.put("id", gateway.getGid());
                js.put("uuid", gateway.getUuid());
                // 放入设备信息
                String[] equipment = gateway.getEquipment().split("&&");
                for (int i = 0; i < equipment.length; i++) {
                    if (!"".equals(equipment[0])) {
                        JSONObject eobject = new JSONObject();
                        eobject.put("name", equipment[i].split("_jshouse_")[0]);
                        eobject.put("type", equipment[i].split("_jshouse_")[1]);
                        eobject.put("mac", equipment[i].split("_jshouse_")[2]);
                        // A device with fewer than four parts throws
                        // ArrayIndexOutOfBoundsException; the catch below is for Exception, so
                        // only that gateway is left out of the list.
                        eobject.put("pass", equipment[i].split("_jshouse_")[3]);
                        equipmentArray.put(eobject);
                    }
                }
                js.put("equipment", equipmentArray);
                gatewayArray.put(js);
                data.put("gateway_list", gatewayArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (gatewayInfos.size() == 0) {
            try {
                data.put("gateway_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // With isNow true the listener runs at once on the calling thread and context is never
        // cast; otherwise it is posted to the MainActivity UI thread.
        if (isNow) {
            myqueryGatewayComplete.onQueryComplete(data);
        } else {
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myqueryGatewayComplete.onQueryComplete(data);
                }
            });
        }
    }

    /**
     * 通过UUID获取网关信息
     *
     * @param context
     * @param uuid
     * @return
     */
    public GatewayInfo queryGatewayfromUuid(Context context, String uuid) {
        // Matches on uuid; save uses this to choose between insert and update for a gateway.
        return DbManager.getInstance().getDaoSession(context)
                .getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * 通过Gid获取网关信息
     *
     * @param context
     * @param gid
     * @return
     */
    public GatewayInfo queryGatewayfromGid(Context context, String gid) {
        // Matches on the server gateway id; delete uses this instead of uuid to find the stored
        // gateway.
        return DbManager.getInstance().getDaoSession(context)
                .getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Gid.eq(gid)).unique();
    }

    /**
     * 通过familyID获取网关列表
     *
     * @param context
     * @param familyID
     * @return
     */
    public List<GatewayInfo> queryGateway(Context context, String familyID) {
        // Returns the family's gateway rows; insertGatewayData deletes this list before rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Family_id.eq(familyID)).list();
    }

    /**
     * 插入摄像头列表
     *
     * @param context
     * @param data
     * @param currentFamilyID
     */
    public void insertCameraData(Context context, final JSONObject data, String currentFamilyID) {
        // Rebuilds the family's camera rows from camera_list in one transaction after deleting the
        // old ones.
        List<CameraInfo> cameraInfos = new ArrayList<>();
        // Deleting first means a JSON error below leaves the family with no cameras and its camera
        // version unrecorded.
        DbManager.getInstance().getDaoSession(context).getCameraInfoDao()
                .deleteInTx(queryCamera(context, currentFamilyID));
        try {
            JSONArray array = data.getJSONArray("camera_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CameraInfo camera = queryCamerafromCid(context, object.getString("id"));
                if (camera == null) {
                    camera = new CameraInfo();
                }
                camera.setFamily_id(currentFamilyID);
                camera.setName(object.getString("name"));
                camera.setPass(object.getString("pass"));
                camera.setCid(object.getString("id"));
                // main_type and sub_type are optional; when absent a new camera keeps null, which
                // querycameraForFid reports as 0.
                if (object.has("main_type"))
                    camera.setMainType(object.getString("main_type"));
                if (object.has("sub_type"))
                    camera.setSubType(object.getString("sub_type"));
                cameraInfos.add(camera);
            }
            DbManager.getInstance().getDaoSession(context).getCameraInfoDao().insertInTx(cameraInfos);
            // Records the current family's camera version once all cameras are stored.
            SPManager.getSPManager().setFamilyCameraVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().cameraVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过家庭id获取摄像头列表
     *
     * @param context
     * @param fid
     */
    public void querycameraForFid(final Context context, String fid) {
        // Rebuilds camera_list JSON from the stored rows and posts it to the camera listener on
        // the UI thread.
        List<CameraInfo> cameraInfos = DbManager.getInstance().getDaoSession(context)
                .getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject data = new JSONObject();
        JSONArray cameraArray = new JSONArray();
        for (CameraInfo camera : cameraInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", camera.getName());
                js.put("id", camera.getCid());
                js.put("pass", camera.getPass());
                // A null type becomes the number 0, while a stored type stays a string, so readers
                // of main_type and sub_type must accept both JSON types.
                js.put("main_type", camera.getMainType() == null ? 0 : camera.getMainType());
                js.put("sub_type", camera.getSubType() == null ? 0 : camera.getSubType());
                cameraArray.put(js);
                data.put("camera_list", cameraArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Guarantees camera_list is present as an empty array when the family has no cameras.
        if (cameraInfos.size() == 0) {
            try {
                data.put("camera_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryCameraComplete.onQueryComplete(data);
            }
        });
    }

    /**
     * 根据cid获取摄像头信息
     *
     * @param context
     * @param cid
     * @return
     */
    public CameraInfo queryCamerafromCid(Context context, String cid) {
        // Matches on the server camera id; null when none, and greenDAO's unique() throws when
        // several match.
        return DbManager.getInstance().getDaoSession(context)
                .getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Cid.eq(cid)).unique();
    }

    /**
     * 根据家庭ID获取摄像头列表
     *
     * @param context
     * @param familyID
     * @return
     */
    public List<CameraInfo> queryCamera(Context context, String familyID) {
        // Returns the family's camera rows; insertCameraData deletes this list before rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Family_id.eq(familyID)).list();
    }

    /**
     * 插入遥控器信息
     *
     * @param context
     * @param data
     * @param currentFamilyID
     */
    public void insertYKData(Context context, final JSONObject data, String currentFamilyID) {
        // Replaces the family's old remotes and, for each remote in the list, that remote's
        // infrared entries.
        List<YKInfo> ykInfos = new ArrayList<>();
        // Old remote rows for the family are deleted first, but infrared rows are deleted only per
        // uuid below, so entries of remotes missing from the new list stay stored.
        DbManager.getInstance().getDaoSession(context).getYKInfoDao()
                .deleteInTx(queryYK(context, currentFamilyID));
        try {
            JSONArray array = data.getJSONArray("remote_list");
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                String uuid = object.getString("uuid");
                // A fresh entity is always built instead of looking one up, and
                // insertOrReplaceInTx later replaces any row with the same primary key.
                YKInfo yk = new YKInfo();
                yk.setFamily_id(currentFamilyID);
                yk.setYid(object.getString("id"));
                yk.setUuid(object.getString("uuid"));
                yk.setName(object.getString("name"));
                yk.setMac(object.getString("mac"));
                // Each remote's infrared entries are written in their own transaction before the
                // remotes themselves; they are keyed by the remote's uuid, not its id.
                insertYKIRData(context, object.getJSONArray("ir_list"), uuid);
                ykInfos.add(yk);
            }
            // Remotes are written together after the loop, so a parse error in any remote leaves
            // the remotes unwritten while earlier remotes' infrared entries stay written.
            DbManager.getInstance().getDaoSession(context).getYKInfoDao().insertOrReplaceInTx(ykInfos);
            SPManager.getSPManager().setFamilyIrVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().irVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新空调遥控器
     *
     * @param context
     * @param data
     * @param currentFamilyID
     */
    public void insertNewYKData(Context context, final JSONObject data, String currentFamilyID, boolean isUpdata) {
        // 新空调红外数据插入(覆盖)
        if (isUpdata) {
            // Update mode touches only remotes already stored for this family and refreshes their
            // infrared code data; the remote rows themselves are not rewritten.
            List<NewYKInfo> ykInfos = queryNewYK(context, currentFamilyID);
            List<String> uuids = new ArrayList<>();
            for (NewYKInfo ykInfo : ykInfos) {
                uuids.add(ykInfo.getUuid());
            }
            try {
                JSONArray array = data.getJSONArray("remote_list");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    String uuid = object.getString("uuid");
                    // Remotes in the JSON that are not yet stored are skipped in update mode; they
                    // are only added by a call with isUpdata false.
                    if (uuids.contains(uuid)) {
                        // Passing true makes insertNewYKIRData refresh the code tables of infrared
                        // entries that are already known.
                        insertNewYKIRData(context, object.getJSONArray("ir_list"), uuid, isUpdata);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 新空调信息插入(删除添加)
            List<NewYKInfo> ykInfos = new ArrayList<>();
            // Replace mode deletes the family's new remotes first and then writes each remote and
            // its infrared list entries.
            DbManager.getInstance().getDaoSession(context).getNewYKInfoDao()
                    .deleteInTx(queryNewYK(context, currentFamilyID));
            try {
                JSONArray array = data.getJSONArray("remote_list");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    String uuid = object.getString("uuid");
                    NewYKInfo yk = new NewYKInfo();
                    yk.setFamily_id(currentFamilyID);
                    yk.setYid(object.getString("id"));
                    yk.setUuid(object.getString("uuid"));
                    yk.setName(object.getString("name"));
                    yk.setMac(object.getString("mac"));
                    // Passing false here writes only the infrared list entries, not their code
                    // data, and deletes the remote's old list entries first.
                    insertNewYKIRData(context, object.getJSONArray("ir_list"), uuid, isUpdata);
                    ykInfos.add(yk);
                }
                DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().insertOrReplaceInTx(ykInfos);
                // New remotes update the same family ir version as old remotes, so either import
                // marks the family's infrared data as current.
                SPManager.getSPManager().setFamilyIrVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().irVer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入遥控器红外数据
     *
     * @param context
     * @param data
     */
    public void insertYKIRData(Context context, final JSONArray data, String uuid) {
        // Replaces all infrared entries of one old remote, where yid is the remote's uuid as
        // passed by insertYKData.
        List<IRInfo> irInfos = new ArrayList<IRInfo>();
        // Existing entries for this uuid are deleted before parsing, so a malformed entry leaves
        // the remote with none.
        DbManager.getInstance().getDaoSession(context).getIRInfoDao()
                .deleteInTx(queryIr(context, uuid));
        try {
            for (int j = 0; j < data.length(); j++) {
                JSONObject ir = data.getJSONObject(j);
                IRInfo irInfo = new IRInfo();
                irInfo.setYid(uuid);
                irInfo.setIid(ir.getString("id"));
                irInfo.setName(ir.getString("name"));
                irInfo.setCode(ir.getString("code"));
                irInfo.setType(ir.getString("type"));
                irInfo.setVersion(ir.getString("version"));
                irInfos.add(irInfo);
            }
            // insertOrReplace replaces any row whose primary key matches instead of failing on a
            // duplicate.
            DbManager.getInstance().getDaoSession(context).getIRInfoDao().insertOrReplaceInTx(irInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新空调遥控器信息
     *
     * @param context
     * @param data
     * @param yid
     * @param isUpdata
     */
    public void insertNewYKIRData(Context context, final JSONArray data, String yid, boolean isUpdata) {
        // Two modes. Update mode refreshes code tables for infrared entries already stored under
        // yid. Replace mode rewrites the infrared list entries of yid without touching their code
        // tables.
        if (isUpdata) {
            List<NewIRInfo> irInfos = queryNewIr(context, yid);
            List<String> iids = new ArrayList<String>();
            for (NewIRInfo irInfo : irInfos) {
                iids.add(irInfo.getIid());
            }
            try {
                for (int j = 0; j < data.length(); j++) {
                    JSONObject ir = data.getJSONObject(j);
                    // Only entries whose id is already stored are refreshed; unknown ids are
                    // ignored in this mode.
                    if (iids.contains(ir.getString("id"))) {
                        String type = ir.getString("type");
                        // Air-conditioner entries keep their codes nested as code.code, an array
                        // of ir_index/ir_code pairs.
                        if (type.equals("1")) { // 空调红外
                            insertNewYKAirCodeData(context, ir.getJSONObject("code").getJSONArray("code"), ir.getString("modelid"), ir.getString("id"), true);
                        } else if (type.equals("0")) { // 通用红外
                            // Type "0" entries have only learned keys, stored under the fixed
                            // model id "000000", and nothing is written when learn_key is absent
                            // or JSON null.
                            if (!ir.isNull("learn_key")) {
                                insertNewYKIRLearnCodeData(context, ir.getJSONObject("learn_key"), "000000", ir.getString("id"), true);
                            }
                        } else { // 经典红外
                            // Every other type stores its classic key table and also learned keys
                            // when present, both under the entry's own modelid.
                            insertNewYKIRCodeData(context, ir.getJSONObject("key"), ir.getString("modelid"), ir.getString("id"), true);
                            if (!ir.isNull("learn_key")) {
                                insertNewYKIRLearnCodeData(context, ir.getJSONObject("learn_key"), ir.getString("modelid"), ir.getString("id"), true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            List<NewIRInfo> irInfos = new ArrayList<NewIRInfo>();
            // Replace mode deletes yid's list entries first, so a parse error below leaves the
            // remote with none stored.
            DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().deleteInTx(queryNewIr(context, yid));
            try {
                for (int j = 0; j < data.length(); j++) {
                    JSONObject ir = data.getJSONObject(j);
                    NewIRInfo irInfo = new NewIRInfo();
                    String type = ir.getString("type");
                    irInfo.setYid(yid);
                    irInfo.setIid(ir.getString("id"));
                    irInfo.setName(ir.getString("name"));
                    irInfo.setType(type);
                    irInfo.setVersion(ir.getString("version"));
                    // Type "0" entries are stored with model id "000000" and key sequence "00"
                    // instead of reading modelid and key_squency, which this branch does not
                    // require for that type.
                    if (type.equals("0")) {
                        irInfo.setMid("000000");
                        irInfo.setKey_squency("00");
                    } else {
                        irInfo.setMid(ir.getString("modelid"));
                        irInfo.setKey_squency(ir.getString("key_squency"));
                    }
                    irInfos.add(irInfo);
                }
                DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insertOrReplaceInTx(irInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入一个新空调遥控器信息
     *
     * @param context
     * @param data
     * @param yid
     */
    public void insertOneNewYKIRData(Context context, final JSONObject data, String yid) {
        // Adds or replaces one new-remote infrared entry and writes its code data first, without
        // deleting existing code rows for that id.
        List<NewIRInfo> irInfos = new ArrayList<NewIRInfo>();
        try {
            NewIRInfo irInfo = new NewIRInfo();
            irInfo.setYid(yid);
            irInfo.setIid(data.getString("id"));
            irInfo.setMid(data.getString("modelid"));
            irInfo.setName(data.getString("name"));
            irInfo.setType(data.getString("type"));
            irInfo.setVersion(data.getString("version"));
            // id, modelid, name, type, version and key_squency are all read before any code is
            // written, so a missing field throws here and nothing is stored.
            irInfo.setKey_squency(data.getString("key_squency"));
            if (data.getString("type").equals("1")) { // 空调红外
                // Unlike the update path, this reads the air code array directly from "code"
                // rather than from code.code.
                insertNewYKAirCodeData(context, data.getJSONArray("code"), data.getString("modelid"), data.getString("id"), false);
            } else {
                // Any type other than "1", including "0", takes this branch and needs a "key"
                // object with keylist and keyvalue arrays.
                insertNewYKIRCodeData(context, data.getJSONObject("key"), data.getString("modelid"), data.getString("id"), false);
                if (!data.isNull("learn_key")) {
                    insertNewYKIRLearnCodeData(context, data.getJSONObject("learn_key"), data.getString("modelid"), data.getString("id"), false);
                }
            }
            irInfos.add(irInfo);
            // The list entry is written after its code data, so a failure while writing codes
            // leaves no list entry.
            DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insertOrReplaceInTx(irInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新空调红外遥控器空调红外数据
     *
     * @param context
     * @param data
     * @param iid
     */
    public void insertNewYKAirCodeData(Context context, final JSONArray data, String modelid, String iid, boolean isUpdata) {
        // Writes one air-conditioner entry's code rows, one per ir_index/ir_code pair, tagged with
        // the entry id and model id.
        List<NewAirDataInfo> airInfos = new ArrayList<NewAirDataInfo>();
        // Old rows are removed only in update mode; otherwise insertOrReplace adds to or
        // overwrites the rows already stored for this iid.
        if (isUpdata) {
            DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().deleteInTx(queryNewYKAir(context, iid));
        }
        try {
            // A failure on any pair aborts before the insert, so no pairs are stored for that
            // call.
            for (int j = 0; j < data.length(); j++) {
                JSONObject air = data.getJSONObject(j);
                NewAirDataInfo airInfo = new NewAirDataInfo();
                airInfo.setIid(iid);
                airInfo.setModeid(modelid);
                airInfo.setIndex(air.getString("ir_index"));
                airInfo.setCode(air.getString("ir_code"));
                airInfos.add(airInfo);
            }
            DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().insertOrReplaceInTx(airInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新空调红外遥控器经典红外data
     *
     * @param context
     * @param data
     * @param iid
     */
    public void insertNewYKIRCodeData(Context context, final JSONObject data, String modelid, String iid, boolean isUpdata) {
        // Writes one classic infrared entry's key table from two parallel arrays, keylist and
        // keyvalue, pairing elements at the same index.
        List<NewIrDataInfo> irDataInfos = new ArrayList<NewIrDataInfo>();
        if (isUpdata) {
            DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().deleteInTx(queryNewYKIR(context, iid));
        }
        try {
            JSONArray array = data.getJSONArray("keyvalue");
            // The loop runs over keyvalue's length. Example: keyvalue with 4 items and keylist
            // with 3 throws at j = 3 and stores nothing; a longer keylist has its extra names
            // ignored.
            for (int j = 0; j < array.length(); j++) {
                NewIrDataInfo irDataInfo = new NewIrDataInfo();
                irDataInfo.setIid(iid);
                irDataInfo.setModeid(modelid);
                irDataInfo.setKey(data.getJSONArray("keylist").get(j).toString());
                irDataInfo.setKeyvalue(array.get(j).toString());
                irDataInfos.add(irDataInfo);
            }
            DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().insertOrReplaceInTx(irDataInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入新空调红外遥控器经典红外learn
     *
     * @param context
     * @param data
     * @param iid
     */
    public void insertNewYKIRLearnCodeData(Context context, final JSONObject data, String modelid, String iid, boolean isUpdata) {
        // Writes learned keys from the same parallel keylist/keyvalue layout, but the loop runs
        // over keylist's length this time.
        List<NewIRLearnInfo> learnInfos = new ArrayList<NewIRLearnInfo>();
        if (isUpdata) {
            DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().deleteInTx(queryNewYKIRLearn(context, iid));
        }
        try {
            JSONArray array = data.getJSONArray("keylist");
            for (int j = 0; j < array.length(); j++) {
                NewIRLearnInfo learnInfo = new NewIRLearnInfo();
                learnInfo.setIid(iid);
                learnInfo.setModeid(modelid);
                learnInfo.setKey(array.get(j).toString());
                // A keyvalue shorter than keylist throws here and no learned keys are stored for
                // this call, since the insert comes after the loop.
                learnInfo.setKeyvalue(data.getJSONArray("keyvalue").get(j).toString());
                learnInfos.add(learnInfo);
            }
            DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().insertOrReplaceInTx(learnInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入Wifi设备
     *
     * @param context
     * @param data
     * @param currentFamilyID
     */
    public void insertWifiDeviceData(Context context, final JSONObject data, String currentFamilyID) {
        // Rebuilds the family's wifi devices from dev_list in one transaction.
        List<WifiDeviceModelInfo> wifiDeviceInfos = new ArrayList<WifiDeviceModelInfo>();

        // The family's devices are deleted first, so a JSON error below leaves none and the wifi
        // device version unrecorded.
        DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao().deleteInTx(queryWifiDevice(context, currentFamilyID));
        try {
            JSONArray array = data.getJSONArray("dev_list");
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);
                String uuid = object.getString("uuid");
                WifiDeviceModelInfo wifiDeviceInfo = new WifiDeviceModelInfo();
                wifiDeviceInfo.setFamily_id(currentFamilyID);
                wifiDeviceInfo.setWid(object.getString("id"));
                wifiDeviceInfo.setUuid(uuid);
                wifiDeviceInfo.setName(object.getString("name"));
                wifiDeviceInfo.setMac(object.getString("mac"));
                wifiDeviceInfo.setType(object.getString("type"));
                wifiDeviceInfos.add(wifiDeviceInfo);
            }
            DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao().insertOrReplaceInTx(wifiDeviceInfos);
            // Records the current family's wifi device version once all devices are stored.
            SPManager.getSPManager().setFamilyWifiDeviceVer(context, FamilyManager.getFamilyManager().getCurrentFamily().id, FamilyManager.getFamilyManager().getCurrentFamily().wifiDeviceVer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据家庭ID查询Wifi设备
     *
     * @param context
     * @param familyId
     */
    public void queryWifiDeviceForFid(Context context, String familyId) {
        // Rebuilds dev_list JSON from the stored rows and posts it to the wifi listener on the
        // MainActivity UI thread.
        List<WifiDeviceModelInfo> wifiDeviceModelInfos = DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao()
                .queryBuilder().where(WifiDeviceModelInfoDao.Properties.Family_id.eq(familyId)).list();
        final JSONObject data = new JSONObject();
        JSONArray wifiDeviceArray = new JSONArray();
        for (WifiDeviceModelInfo wifiDeviceModelInfo : wifiDeviceModelInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("id", wifiDeviceModelInfo.getWid());
                js.put("name", wifiDeviceModelInfo.getName());
                js.put("uuid", wifiDeviceModelInfo.getUuid());
                js.put("mac", wifiDeviceModelInfo.getMac());
                js.put("type", wifiDeviceModelInfo.getType());
                wifiDeviceArray.put(js);
                data.put("dev_list", wifiDeviceArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Guarantees dev_list is present as an empty array when the family has no wifi devices.
        if (wifiDeviceModelInfos.size() == 0) {
            try {
                data.put("dev_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryWifiDeviceComplete.onQueryComplete(data);
            }
        });
    }

    /**
     * 根据UUID查询遥控器
     *
     * @param context
     * @param uuid
     * @return
     */
    public YKInfo queryYKfromUUid(Context context, String uuid) {
        // Matches an old remote on uuid; save and delete use it to find the stored row.
        return DbManager.getInstance().getDaoSession(context)
                .getYKInfoDao().queryBuilder().where(YKInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * 根据iid获取老空调红外信息
     *
     * @param context
     * @param iid
     * @return
     */
    public IRInfo queryIrinfofromIid(Context context, String iid) {
        // Matches an old-remote infrared entry on iid; save and delete use it to find the stored
        // row.
        return DbManager.getInstance().getDaoSession(context)
                .getIRInfoDao().queryBuilder().where(IRInfoDao.Properties.Iid.eq(iid)).unique();
    }

    /**
     * 根据家庭ID获取老遥控器
     *
     * @param context
     * @param familyID
     * @return
     */
    public List<YKInfo> queryYK(Context context, String familyID) {
        // Returns the family's old remotes; insertYKData deletes this list before rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getYKInfoDao().queryBuilder().where(YKInfoDao.Properties.Family_id.eq(familyID)).list();
    }

    /**
     * 根据遥控器ID获取老空调遥控器红外信息
     *
     * @param context
     * @param yid
     * @return
     */
    public List<IRInfo> queryIr(Context context, String yid) {
        // Returns infrared entries whose Yid matches, which for old remotes holds the remote's
        // uuid.
        return DbManager.getInstance().getDaoSession(context)
                .getIRInfoDao().queryBuilder().where(IRInfoDao.Properties.Yid.eq(yid)).list();
    }

    /**
     * 根据家庭ID获取wifi设备信息
     *
     * @param context
     * @param currentFamilyID
     * @return
     */
    public List<WifiDeviceModelInfo> queryWifiDevice(Context context, String currentFamilyID) {
        // Returns the family's wifi devices; insertWifiDeviceData deletes this list before
        // rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getWifiDeviceModelInfoDao().queryBuilder().where(WifiDeviceModelInfoDao.Properties.Family_id.eq(currentFamilyID)).list();
    }

    /**
     * 根据UUID获取wifi设备信息
     *
     * @param context
     * @param uuid
     * @return
     */
    public WifiDeviceModelInfo queryWifiDevicefromUUid(Context context, String uuid) {
        // Matches a wifi device on uuid; save and delete use it to find the stored row.
        return DbManager.getInstance().getDaoSession(context)
                .getWifiDeviceModelInfoDao().queryBuilder().where(WifiDeviceModelInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * 拷贝数据库
     *
     * @param context
     */
    public void copyDbFile(Context context) {
        // Builds the app's databases folder path from the package name, so the copied file lands
        // where databases opened by name are looked up.
        String path = "/data/data/" + context.getPackageName() + "/databases/";
        File dbfile = new File(path + DB_NAME);
        File javaFilePath = new File(path);
        // The folder may not exist before the app opens its first database, and FileOutputStream
        // cannot create missing parent folders.
        if (!javaFilePath.exists()) {//判断文件夹是否存在，不存在就新建一个
            javaFilePath.mkdirs();
        }
        // An existing file is never overwritten, so the bundled copy is written only once per
        // install unless the file is deleted.
        if (dbfile.exists()) {
            return;
        }
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getResources().openRawResource(R.raw.ir);
            os = new FileOutputStream(dbfile);
            // Copies the raw resource in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally; an IOException while closing the input is caught
            // before the output close runs.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过Uid获取用户数据
     *
     * @param context
     * @param nUid
     * @return
     */
    public UserModelInfo queryUserModelInfoForUid(Context context, int nUid) {
        // Matches a user row on uid; insertUserData uses it to decide between reuse and insert.
        return DbManager.getInstance().getDaoSession(context)
                .getUserModelInfoDao().queryBuilder().where(UserModelInfoDao.Properties.Uid.eq(nUid)).unique();
    }

    /**
     * 通过Uuid获取新遥控器
     *
     * @param context
     * @param uuid
     * @return
     */
    public NewYKInfo queryNewYKfromUUid(Context context, String uuid) {
        // Matches a new remote on uuid; save and delete use it to find the stored row.
        return DbManager.getInstance().getDaoSession(context)
                .getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * 根据Iid获取新红外遥控器
     *
     * @param context
     * @param iid
     * @return
     */
    public NewIRInfo queryNewIrinfofromIid(Context context, String iid) {
        // Matches a new-remote infrared list entry on iid; save and delete use it to find the
        // stored row.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Iid.eq(iid)).unique();
    }

    /**
     * 根据参数获取新红外遥控器空调信息
     *
     * @param context
     * @param iid
     * @param modelid
     * @param index
     * @return
     */
    public NewAirDataInfo queryNewAir(Context context, String iid, String modelid, String index) {
        // All three fields must match; this composite match is how save and delete find one air
        // code row.
        return DbManager.getInstance().getDaoSession(context)
                .getNewAirDataInfoDao().queryBuilder().where(NewAirDataInfoDao.Properties.Iid.eq(iid), NewAirDataInfoDao.Properties.Modeid.eq(modelid), NewAirDataInfoDao.Properties.Index.eq(index)).unique();
    }

    /**
     * 根据参数获取新红外遥控器经典红外data
     *
     * @param context
     * @param iid
     * @param modelid
     * @param key
     * @return
     */
    public NewIrDataInfo queryNewIr(Context context, String iid, String modelid, String key) {
        // Matches one classic key row on iid, model id and key name; the name is shared with the
        // one-argument queryNewIr, which returns list entries instead.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIrDataInfoDao().queryBuilder().where(NewIrDataInfoDao.Properties.Iid.eq(iid), NewIrDataInfoDao.Properties.Modeid.eq(modelid), NewIrDataInfoDao.Properties.Key.eq(key)).unique();
    }

    /**
     * 根据参数获取新红外遥控器经典红外learn
     *
     * @param context
     * @param iid
     * @param modelid
     * @param key
     * @return
     */
    public NewIRLearnInfo queryNewIrLearn(Context context, String iid, String modelid, String key) {
        // Matches one learned key row on iid, model id and key name.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIRLearnInfoDao().queryBuilder().where(NewIRLearnInfoDao.Properties.Iid.eq(iid), NewIRLearnInfoDao.Properties.Modeid.eq(modelid), NewIRLearnInfoDao.Properties.Key.eq(key)).unique();
    }

    /**
     * 根据家庭ID获取新空调遥控器信息列表
     *
     * @param context
     * @param currentFamilyID
     * @return
     */
    public List<NewYKInfo> queryNewYK(Context context, String currentFamilyID) {
        // Returns the family's new remotes; both modes of insertNewYKData start from this list.
        return DbManager.getInstance().getDaoSession(context)
                .getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Family_id.eq(currentFamilyID)).list();
    }

    /**
     * 根据yid查新空调遥控器红外信息列表
     *
     * @param context
     * @param yid
     * @return
     */
    public List<NewIRInfo> queryNewIr(Context context, String yid) {
        // Returns the infrared list entries of one new remote, matched on yid, which holds the
        // remote uuid.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Yid.eq(yid)).list();
    }

    /**
     * 根据iid查询新空调红外遥控器空调红外信息
     *
     * @param context
     * @param iid
     * @return
     */
    public List<NewAirDataInfo> queryNewYKAir(Context context, String iid) {
        // Returns all air code rows of one entry; update mode deletes this list before rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getNewAirDataInfoDao().queryBuilder().where(NewAirDataInfoDao.Properties.Iid.eq(iid)).list();
    }

    /**
     * 根据iid查询新空调红外遥控器经典红外data
     *
     * @param context
     * @param iid
     * @return
     */
    public List<NewIrDataInfo> queryNewYKIR(Context context, String iid) {
        // Returns all classic key rows of one entry; update mode deletes this list before
        // rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIrDataInfoDao().queryBuilder().where(NewIrDataInfoDao.Properties.Iid.eq(iid)).list();
    }

    /**
     * 根据iid查询新空调红外遥控器经典红外learn
     *
     * @param context
     * @param iid
     * @return
     */
    public List<NewIRLearnInfo> queryNewYKIRLearn(Context context, String iid) {
        // Returns all learned key rows of one entry; update mode deletes this list before
        // rewriting.
        return DbManager.getInstance().getDaoSession(context)
                .getNewIRLearnInfoDao().queryBuilder().where(NewIRLearnInfoDao.Properties.Iid.eq(iid)).list();
    }

    /**
     * 根据设备查询格式库
     *
     * @param context
     * @param deviceid
     * @return
     */
    public List<FormatsInfo> queryFormats(Context context, int deviceid) {
        // Reads from the bundled database file, not the app's main one; list() has loaded every
        // row before closeDB runs, so the returned list stays usable afterwards.
        List<FormatsInfo> formatsInfos = DbManager.getInstance().getDaoSessionWithDB(context, DB_NAME).getFormatsInfoDao()
                .queryBuilder().where(FormatsInfoDao.Properties.Device_id.eq(deviceid)).list();
        DbManager.getInstance().closeDB();
        return formatsInfos;
    }


    /**
     * Same open-read-close pattern on the bundled file, returning the model rows for one device
     * id.
     */
    public List<ModelInfo> queryModel(Context context, int deviceid) {
        List<ModelInfo> modelInfos = DbManager.getInstance().getDaoSessionWithDB(context, DB_NAME).getModelInfoDao()
                .queryBuilder().where(ModelInfoDao.Properties.Device_id.eq(deviceid)).list();
        DbManager.getInstance().closeDB();
        return modelInfos;
    }

    /**
     * Looks up one model by primary key in the bundled file and closes it afterwards; returns null
     * when no row has that id.
     */
    public ModelInfo queryModel(Context context, Long modelid) {
        ModelInfo modelInfos = DbManager.getInstance().getDaoSessionWithDB(context, DB_NAME).getModelInfoDao()
                .queryBuilder().where(ModelInfoDao.Properties.Id.eq(modelid)).unique();
        DbManager.getInstance().closeDB();
        return modelInfos;
    }

    /**
     * Maps bundled model rows to InfraredModel objects; a non-numeric m_rank throws
     * NumberFormatException out of this method.
     */
    public List<InfraredModel> getAllAcModel(Context mcontext, int deviceid) {
        List<InfraredModel> dataLists = new ArrayList<InfraredModel>();
        List<ModelInfo> modelInfos = queryModel(mcontext, deviceid);//查询数据库资料信息
        for (ModelInfo infos : modelInfos) {
            InfraredModel dataList = new InfraredModel();
            dataList.setId((int) infos.getId());
            dataList.setmFormatId(infos.getM_format_id());
            dataList.setmRank(Integer.parseInt(infos.getM_rank()));
            dataLists.add(dataList);
        }
        return dataLists;
    }

    /**
     * Maps bundled format rows to InfraredFormats, keeping only the format id and its match data.
     */
    public List<InfraredFormats> getAllAcMormat(Context mcontext, int deviceid) {
        List<InfraredFormats> dataLists = new ArrayList<InfraredFormats>();
        List<FormatsInfo> modelInfos = queryFormats(mcontext, deviceid);//查询数据库资料信息
        for (FormatsInfo infos : modelInfos) {
            InfraredFormats dataList = new InfraredFormats();
            dataList.setFid(infos.getFid());
            dataList.setMatchs(infos.getMatchs());
            dataLists.add(dataList);
        }
        return dataLists;
    }


    /**
     * 查询遥控器
     *
     * @param context
     * @param fid
     */
    public void queryYKIRForFid(final Context context, String fid) {
        // Rebuilds remote_list JSON for old remotes, nesting each remote's infrared entries, and
        // posts it to the old-remote listener on the UI thread.
        List<YKInfo> ykInfos = DbManager.getInstance().getDaoSession(context)
                .getYKInfoDao().queryBuilder().where(YKInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject data = new JSONObject();
        JSONArray ykArray = new JSONArray();
        for (YKInfo ykInfo : ykInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("id", ykInfo.getYid());
                js.put("uuid", ykInfo.getUuid());
                js.put("name", ykInfo.getName());
                js.put("mac", ykInfo.getMac());
                // The remote's uuid is passed as yid because insertYKIRData stores entries under
                // the uuid.
                js.put("ir_list", queryIRForUUid(context, ykInfo.getUuid()));
                ykArray.put(js);
                data.put("remote_list", ykArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Guarantees remote_list is present as an empty array when the family has no old remotes.
        if (ykInfos.size() == 0) {
            try {
                data.put("remote_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryYKIRComplete.onQueryComplete(data);
            }
        });
    }

    /**
     * 根据yid获取红外信息
     *
     * @param context
     * @return
     */
    public JSONArray queryIRForUUid(Context context, String yid) {
        // Serializes one old remote's infrared entries; the argument must be the remote uuid,
        // since Yid stores that value.
        List<IRInfo> irInfos = DbManager.getInstance().getDaoSession(context)
                .getIRInfoDao().queryBuilder().where(IRInfoDao.Properties.Yid.eq(yid)).list();
        JSONArray irJsons = new JSONArray();
        for (IRInfo irInfo : irInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", irInfo.getName());
                js.put("id", irInfo.getIid());
                js.put("code", irInfo.getCode());
                js.put("type", irInfo.getType());
                js.put("version", irInfo.getVersion());
                irJsons.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return irJsons;
    }

    /**
     * 查询新遥控器
     *
     * @param context
     * @param fid
     */
    public void queryNewYKIRForFid(final Context context, String fid) {
        // Rebuilds remote_list JSON for new remotes with their infrared list entries and posts it
        // to the new-remote listener; code tables are not included.
        List<NewYKInfo> ykInfos = DbManager.getInstance().getDaoSession(context)
                .getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject data = new JSONObject();
        JSONArray ykArray = new JSONArray();
        for (NewYKInfo ykInfo : ykInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("id", ykInfo.getYid());
                js.put("uuid", ykInfo.getUuid());
                js.put("name", ykInfo.getName());
                js.put("mac", ykInfo.getMac());
                // Uses the uuid, matching the yid that insertNewYKData passes when it stores list
                // entries.
                js.put("ir_list", queryNewIRForUUid(context, ykInfo.getUuid()));
                ykArray.put(js);
                data.put("remote_list", ykArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ykInfos.size() == 0) {
            try {
                data.put("remote_list", new JSONArray());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryNewYKIRComplete.onQueryComplete(data);
            }
        });
    }

    /**
     * 根据yid获取新空调遥控器红外信息
     *
     * @param context
     * @return
     */
    public JSONArray queryNewIRForUUid(Context context, String yid) {
        // Serializes one new remote's infrared list entries with model id and key sequence; code
        // rows are fetched separately through the single-row queries.
        List<NewIRInfo> irInfos = DbManager.getInstance().getDaoSession(context)
                .getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Yid.eq(yid)).list();
        JSONArray irJsons = new JSONArray();
        for (NewIRInfo irInfo : irInfos) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", irInfo.getName());
                js.put("id", irInfo.getIid());
                js.put("modelid", irInfo.getMid());
                js.put("type", irInfo.getType());
                js.put("version", irInfo.getVersion());
                js.put("key_squency", irInfo.getKey_squency());
                irJsons.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return irJsons;
    }

    /**
     * 通用方法，插入数据
     *
     * @param context
     * @param object
     * @param version
     */
    public void save(Context context, Object object, int version) {
        // Upserts one entity chosen by version: it inserts when no stored row matches the type's
        // lookup key, otherwise it updates. update writes by the passed entity's own primary key,
        // so that entity must carry the stored row's key.
        switch (version) {
            case ROOM_VERSION:
                RoomInfo aroom = (RoomInfo) object;
                // A new room gets the current family's id, default image "0.jpg", is_main "0" and
                // empty device strings, which queryRoomForFid reads as empty arrays.
                if (queryRoomfromRid(context, aroom.getRoom_id()) == null) {
                    aroom.setFamily_id(FamilyManager.getFamilyManager().getCurrentFamily().id + "");
                    aroom.setRoom_img("0.jpg");
                    aroom.setIs_main("0");
                    aroom.setMac("");
                    aroom.setIr_id("");
                    aroom.setCamera_id("");
                    aroom.setWifi_id("");
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insert(aroom);
                } else {
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().update(aroom);
                }
                break;
            case GATEWAY_VERSION:
                GatewayInfo agateway = (GatewayInfo) object;
                // A new gateway starts with an empty equipment string; its family id is taken as
                // supplied by the caller.
                if (queryGatewayfromUuid(context, agateway.getUuid()) == null) {
                    agateway.setEquipment("");
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().insert(agateway);
                } else {
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().update(agateway);
                }
                break;
            case YK_VERSION:
                YKInfo yk = (YKInfo) object;
                // Only a new remote is stamped with the current family's id; an update keeps
                // whatever family id the caller set.
                if (queryYKfromUUid(context, yk.getUuid()) == null) {
                    yk.setFamily_id(FamilyManager.getFamilyManager().getCurrentFamily().id + "");
                    DbManager.getInstance().getDaoSession(context).getYKInfoDao().insert(yk);
                } else {
                    DbManager.getInstance().getDaoSession(context).getYKInfoDao().update(yk);
                }
                break;
            case IR_VERSION:
                IRInfo ir = (IRInfo) object;
                // Infrared entries get no family id here; they are linked to their remote through
                // the Yid already set on the entity.
                if (queryIrinfofromIid(context, ir.getIid()) == null) {
                    DbManager.getInstance().getDaoSession(context).getIRInfoDao().insert(ir);
                } else {
                    DbManager.getInstance().getDaoSession(context).getIRInfoDao().update(ir);
                }
                break;
            case CAMERAY_VERSION:
                CameraInfo camera = (CameraInfo) object;
                // A new camera is stamped with the current family's id, as in the room and remote
                // branches.
                if (queryCamerafromCid(context, camera.getCid()) == null) {
                    camera.setFamily_id(FamilyManager.getFamilyManager().getCurrentFamily().id + "");
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().insert(camera);
                } else {
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().update(camera);
                }
                break;
            case NEW_YK_VERSION:
                NewYKInfo anewyk = (NewYKInfo) object;
                if (queryNewYKfromUUid(context, anewyk.getUuid()) == null) {
                    anewyk.setFamily_id(FamilyManager.getFamilyManager().getCurrentFamily().id + "");
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().insert(anewyk);
                } else {
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().update(anewyk);
                }
                break;
            case NEW_IR_VERSION:
                NewIRInfo anewir = (NewIRInfo) object;
                if (queryNewIrinfofromIid(context, anewir.getIid()) == null) {
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insert(anewir);
                } else {
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().update(anewir);
                }
                break;
            case NEW_AIR_CODE_VERSION:
                NewAirDataInfo anewair = (NewAirDataInfo) object;
                // Existence is checked on iid, model id and index together, so the same index
                // under another model id counts as a separate row.
                if (queryNewAir(context, anewair.getIid(), anewair.getModeid(), anewair.getIndex()) == null) {
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().insert(anewair);
                } else {
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().update(anewair);
                }
                break;
            case NEW_IR_CODE_VERSION:
                NewIrDataInfo anewir1 = (NewIrDataInfo) object;
                // Existence is checked on iid, model id and key name together.
                if (queryNewIr(context, anewir1.getIid(), anewir1.getModeid(), anewir1.getKey()) == null) {
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().insert(anewir1);
                } else {
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().update(anewir1);
                }
                break;
            case WIFI_DEVICE_VERSION:
                WifiDeviceModelInfo wifiDeviceModelInfo = (WifiDeviceModelInfo) object;
                // Wifi devices are matched on uuid and get no family id here, so the caller must
                // set it before inserting.
                if (queryWifiDevicefromUUid(context, wifiDeviceModelInfo.getUuid()) == null) {
                    DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao().insert(wifiDeviceModelInfo);
                } else {
                    DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao().update(wifiDeviceModelInfo);
                }
                break;
        }
    }

    /**
     * 通用方法，根据id删除数据
     *
     * @param context
     * @param object
     * @param version
     */
    public void delete(Context context, Object object, int version) {
        // Deletes one entity chosen by version. The stored row is found first by the type's lookup
        // key, so the object passed in only needs that key filled; nothing happens when no row
        // matches.
        switch (version) {
            case ROOM_VERSION:
                RoomInfo aroom = (RoomInfo) object;
                RoomInfo room1 = queryRoomfromRid(context, aroom.getRoom_id());
                if (room1 != null) {
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().delete(room1);
                }
                break;
            case GATEWAY_VERSION:
                GatewayInfo agateway = (GatewayInfo) object;
                // Gateways are found by server id (gid) here, while save finds them by uuid.
                GatewayInfo gateway = queryGatewayfromGid(context, agateway.getGid());
                if (gateway != null) {
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().delete(gateway);
                }
                break;
            case YK_VERSION:
                YKInfo ayk = (YKInfo) object;
                YKInfo yk = queryYKfromUUid(context, ayk.getUuid());
                if (yk != null) {
                    DbManager.getInstance().getDaoSession(context).getYKInfoDao().delete(yk);
                }
                break;
            case IR_VERSION:
                IRInfo ir = (IRInfo) object;
                IRInfo irinfo1 = queryIrinfofromIid(context, ir.getIid());
                if (irinfo1 != null) {
                    DbManager.getInstance().getDaoSession(context).getIRInfoDao().delete(irinfo1);
                }
                break;
            case CAMERAY_VERSION:
                CameraInfo acamera = (CameraInfo) object;
                CameraInfo camera = queryCamerafromCid(context, acamera.getCid());
                if (camera != null) {
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().delete(camera);
                }
                break;
            case NEW_YK_VERSION:
                NewYKInfo anewyk = (NewYKInfo) object;
                NewYKInfo newyk1 = queryNewYKfromUUid(context, anewyk.getUuid());
                if (newyk1 != null) {
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().delete(newyk1);
                }
                break;
            case NEW_IR_VERSION:
                NewIRInfo anewir = (NewIRInfo) object;
                NewIRInfo newir1 = queryNewIrinfofromIid(context, anewir.getIid());
                if (newir1 != null) {
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().delete(newir1);
                }
                break;
            case NEW_AIR_CODE_VERSION:
                NewAirDataInfo anewair1 = (NewAirDataInfo) object;
                // Air code rows need iid, model id and index filled on the passed object to be
                // found.
                NewAirDataInfo newair2 = queryNewAir(context, anewair1.getIid(), anewair1.getModeid(), anewair1.getIndex());
                if (newair2 != null) {
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().delete(newair2);
                }
                break;
            case NEW_IR_CODE_VERSION:
                NewIrDataInfo anewir2 = (NewIrDataInfo) object;
                NewIrDataInfo newir2 = queryNewIr(context, anewir2.getIid(), anewir2.getModeid(), anewir2.getKey());
                if (newir2 != null) {
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().delete(newir2);
                }
                break;
            case WIFI_DEVICE_VERSION:
                WifiDeviceModelInfo wifiDeviceModelInfo = (WifiDeviceModelInfo) object;
                WifiDeviceModelInfo wifi = queryWifiDevicefromUUid(context, wifiDeviceModelInfo.getUuid());
                if (wifi != null) {
                    DbManager.getInstance().getDaoSession(context).getWifiDeviceModelInfoDao().delete(wifi);
                }
                break;
        }
    }

    /**
     * 清空数据库
     *
     * @param context
     */
    public void clearSqlite(Context context) {
        // Empties the listed tables of the app database. Learned key rows, wifi devices and user
        // profiles are not cleared here, while the UserInfo table of the GreenDaoManager session
        // is.
        DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao().deleteAll();
        // 清除老空调红外和遥控器
        DbManager.getInstance().getDaoSession(context).getIRInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getYKInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getCameraInfoDao().deleteAll();
        // 清除新空调红外和遥控器
        DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().deleteAll();
        // This table belongs to a separate session from GreenDaoManager, not the DbManager session
        // used everywhere else in this class.
        UserInfoDao dao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
        if (dao != null) {
            dao.deleteAll();
        }
        // Marks each cleared data set through SPManager and clears the infrared download record
        // there.
        SPManager.getSPManager().setYKIRIsClearSqlite(context, true);
        SPManager.getSPManager().setNewYKIRIsClearSqlite(context, true);
        SPManager.getSPManager().setRoomIsClearSqlite(context, true);
        SPManager.getSPManager().setGWIsClearSqlite(context, true);
        SPManager.getSPManager().setCameraIsClearSqlite(context, true);
        SPManager.getSPManager().clearYkIrDownload(context);
    }

    /**
     * 清除房间数据
     *
     * @param context
     */
    public void clearRoom(Context context) {
        // Deletes every room of every family, not just the current one, then marks rooms as
        // cleared.
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao().deleteAll();
        SPManager.getSPManager().setRoomIsClearSqlite(context, true);
    }
}
