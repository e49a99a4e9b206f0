/*
 * Keeps an in-memory registry of infrared hubs and the infrared appliances attached to them. The
 * registry is filled from server JSON in an old and a new format, and each appliance is then
 * placed into a room of the current family. The one shared instance comes from getykManager, and
 * its public lists are appended to by the resolve methods; lookups by id or UUID scan those lists.
 * For new-format appliances whose code data is not stored locally, GetYKIRTask downloads it and
 * records its state in preferences: 0 while running, 1 on success, -1 on failure, and a stored -1
 * allows a new download. The class also turns air-conditioner state strings, type ids and icon
 * types into display text and drawables.
 */
package com.SmartHome.zhongnan.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.NewIRInfo;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.facebook.stetho.common.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外设备操作管理类
 */

public class YKManager {

    /**
     * Type ids of the old server format, which getTypeByTid maps to names; the same numbers appear
     * as literals in the old branch of getYKPicByType.
     */
    private final int TID_TV_BOX = 1;
    private final int TID_TV = 2;
    private final int TID_AIR = 7;
    private final int TID_DVD = 3;
    private final int TID_PROJECTOR = 5;
    private final int TID_NET_BOX = 10;
    private final int TID_FAN = 6;
    private final int TID_LIGHT = 8;
    private final int TID_SPEAKER = 13;
    private final int TID_SWEEPER = 12;
    private final int TID_AIR_PURIFIER = 15;
    private final int TID_CAMERA = 14;
    private final int TID_CUSTOM = 0;//0自定义电器

    /**
     * Type ids of the new server format, which getNewTypeByTid maps to names; the new branch of
     * getYKPicByType uses the same numbers as literals.
     */
    public static final int NEW_TID_AIR = 1;
    public static final int NEW_TID_TV = 2;
    public static final int NEW_TID_TV_BOX = 3;
    public static final int NEW_TID_PROJECTOR = 8;
    public static final int NEW_TID_FAN = 5;
    public static final int NEW_TID_NET_BOX = 10;


    /**
     * volatile is required for the double-checked locking in getykManager, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile YKManager ykManager = null;
    /**
     * Nothing in this class clears these lists, so each resolve call appends to them and repeated
     * calls add the same hubs and appliances again.
     */
    public List<YKCenterModel> gizWifiDevices = new ArrayList<>();//红外中心
    public List<YKModel> YKDevices = new ArrayList<>();//旧版红外设备
    public List<YKModel> NewYKDevices = new ArrayList<>();//新版红外设备
    /**
     * Chosen lazily by getCurrentDevice when nothing has been set through setCurrentDevice.
     */
    private YKCenterModel CurrentDevice;

    private String voiceAirType="";

    public String getVoiceAirType() {
        return voiceAirType;
    }

    public void setVoiceAirType(String voiceAirType) {
        this.voiceAirType = voiceAirType;
    }

    /**
     * Picks the first online hub and falls back to the first hub in the list. For hubs [A offline,
     * B online], A is cached on the first pass, then B replaces it and is returned. With an empty
     * list nothing is cached, so the next call searches again.
     */
    public YKCenterModel getCurrentDevice() {
        if (CurrentDevice == null) {
            if (gizWifiDevices.size() > 0) {
                for (YKCenterModel ykgizWifiDevice : gizWifiDevices) {
                    if (ykgizWifiDevice.getOnline()) {
                        CurrentDevice = ykgizWifiDevice;
                        return CurrentDevice;
                    } else if (CurrentDevice == null) {
                        CurrentDevice = gizWifiDevices.get(0);
                    }
                }
                return CurrentDevice;
            } else {
                return null;
            }
        } else {
            return CurrentDevice;
        }
    }

    public void setCurrentDevice(YKCenterModel currentDevice) {
        CurrentDevice = currentDevice;
    }

    /**
     * The unlocked check skips synchronization once the instance exists, and the second check
     * inside the lock stops two threads from both creating one.
     */
    public static YKManager getykManager() {
        if (ykManager == null) {
            synchronized (YKManager.class) {
                if (ykManager == null) {
                    ykManager = new YKManager();
                }
            }
        }
        return ykManager;
    }


    /**
     * 根据红外设备id得到其所在的红外中心
     *
     * @return 红外中心
     */
    public YKCenterModel getDevicebyID(String id) {
        // Returns the first hub whose appliance list holds this id. The id is parsed on every
        // comparison, so a non-numeric id throws NumberFormatException, but only if at least one
        // appliance is scanned; otherwise the result is simply null.
        for (YKCenterModel ykgizWifiDevice : gizWifiDevices) {
            for (YKModel model : ykgizWifiDevice.getYkModelList()) {
                if (model.id == Integer.parseInt(id)) {
                    return ykgizWifiDevice;
                }
            }
        }
        return null;

    }

    /**
     * 根据红外中心的UUID得到红外中心
     * @param UUID 红外中心UUID
     * @return 红外中心
     */
    public YKCenterModel getYKCenterByUUID(String UUID){
        // "".equals(UUID) is evaluated first and is false for null, so the null check that follows
        // still catches a null argument without a NullPointerException.
        if("".equals(UUID)||UUID==null){
            return null;
        }else {
            for (YKCenterModel ykgizWifiDevice : gizWifiDevices) {
                if(UUID.equals(ykgizWifiDevice.getUuid())){
                    return ykgizWifiDevice;
                }
            }
        }
        return null;
    }

    /**
     * 根据红外设备id得到其所在的红外中心，仅当该红外中心在线时返回
     *
     * @return 在线的红外中心
     */
    public YKCenterModel getDeviceOnline(String id) {
        // An id found under an offline hub does not end the search; other hubs are still scanned,
        // and null is returned if no online hub holds it.
        for (YKCenterModel ykgizWifiDevice : gizWifiDevices) {
            for (YKModel model : ykgizWifiDevice.getYkModelList()) {
                if (model.id == Integer.parseInt(id)) {
                    if (ykgizWifiDevice.getOnline()) {
                        return ykgizWifiDevice;
                    }
                }
            }
        }
        return null;
    }




    /**
     * 获得所有红外（旧版本接口）
     * @param context context
     * @param serverResult 接口数据
     * @throws JSONException json解析异常
     */
    public void resolveGetYKResult(Context context,JSONObject serverResult) throws JSONException, IOException {
        // Each hub is added to gizWifiDevices before its ir_list is read, which lets
        // getYKCenterByUUID below find it. If two hubs share a UUID, the appliances are attached
        // to whichever of them comes first in the list.
        JSONArray remote_lists = serverResult.getJSONArray("remote_list");
        for (int i = 0; i < remote_lists.length(); i++) {
            YKCenterModel ykCenterModel = new YKCenterModel();
            JSONObject jsonObject = remote_lists.getJSONObject(i);
            ykCenterModel.setId(jsonObject.getString("id"));//远程id
            ykCenterModel.setUuid(jsonObject.getString("uuid"));//UUID
            ykCenterModel.setMac(jsonObject.getString("mac"));//MAC
            ykCenterModel.setName(jsonObject.getString("name"));//名称
            ykCenterModel.setNew(false);//旧版本
            gizWifiDevices.add(ykCenterModel);//添加红外中心
            JSONArray ir_lists = jsonObject.getJSONArray("ir_list");//红外设备
            for (int j = 0; j < ir_lists.length(); j++) {
                JSONObject jsonObject1 = ir_lists.getJSONObject(j);

                int iid = jsonObject1.getInt("id");

                String code = jsonObject1.getString("code");
                // A non-empty code is Base64-decoded, then unzipped; when the zip path yields
                // null, the same bytes are tried as GZip. An empty code stays "".
                if (!"".equals(code)) {
                    byte[] codeByte = Base64.decode(code, Base64.DEFAULT);
                    code = new Tools().getZipUncompress(codeByte);
                    if (code == null) {
                        code = new Tools().uncompressWithGZip(codeByte);
                    }
                }
                // The old format keeps type as an int and stores the decompressed code in the
                // model.
                YKModel model = new YKModel(iid, jsonObject1.getString("name"), code, jsonObject1.getInt("type"), jsonObject1.getString("version"));

                getYKCenterByUUID(ykCenterModel.getUuid()).getYkModelList().add(model);//将红外数据添加到红外中心中
                YKDevices.add(model);
            }

        }
        // The whole accumulated YKDevices list is passed, not only the appliances parsed in this
        // call.
        putYK2Room(context, YKDevices);
    }

    /**
     * 获得所有红外（新版本接口）
     * @param context context
     * @param server_result 接口数据
     */
    public void resolveGetNewYKResult(Context context,JSONObject server_result)throws JSONException, IOException{
        // In the new format, type is compared as the string "0". Appliances carry a model id and
        // key sequence instead of an embedded code.
        JSONArray remote_lists = server_result.getJSONArray("remote_list");
        for (int i = 0; i < remote_lists.length(); i++) {
            YKCenterModel ykCenterModel = new YKCenterModel();
            JSONObject jsonObject = remote_lists.getJSONObject(i);
            ykCenterModel.setId(jsonObject.getString("id"));
            ykCenterModel.setUuid(jsonObject.getString("uuid"));
            ykCenterModel.setMac(jsonObject.getString("mac"));
            ykCenterModel.setName(jsonObject.getString("name"));
            ykCenterModel.setNew(true);//新版本
            gizWifiDevices.add(ykCenterModel);
            JSONArray ir_lists = jsonObject.getJSONArray("ir_list");
            for (int j = 0; j < ir_lists.length(); j++) {
                JSONObject jsonObject1 = ir_lists.getJSONObject(j);
                int iid = jsonObject1.getInt("id");
                YKModel model;
                if(jsonObject1.getString("type").equals("0")){//类型为自定义电器
                    // Custom appliances have no modelid or key_squency in the response, so the
                    // fixed placeholders "000000" and "00" are stored.
                    model = new YKModel(iid, jsonObject1.getString("name"), "000000", jsonObject1.getString("type"), jsonObject1.getString("version"),"00");
                }else {//非自定义电器
                    model = new YKModel(iid, jsonObject1.getString("name"), jsonObject1.getString("modelid"), jsonObject1.getString("type"), jsonObject1.getString("version"),jsonObject1.getString("key_squency"));
                }

                //本地查找不到该红外设备的红码信息且尚未下载  下载
                if (!DaoHelper.getHelper().queryNewIrinfofromIid(context, iid + "").getHascode()) {
                    // The download starts only when the local database lacks code for this iid and
                    // the preference flag is -1. A flag of 0 (already running) or 1 (done) skips
                    // it, so the same iid is not fetched twice.
                    if (SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, iid + "") == -1) {
                        // The task runs asynchronously, so the model below is added to its hub and
                        // room before its code data arrives.
                        new GetYKIRTask(context, iid + "").execute();
                    }
                }
                getYKCenterByUUID(ykCenterModel.getUuid()).getYkModelList().add(model);//将红外数据添加到红外中心中

                NewYKDevices.add(model);

            }

        }


        //将红外设备添加到对应的房间中
        putYK2Room(context, NewYKDevices);
    }

    /**
     * 根据本地红外信息添加单一自定义红外设备
     * @param context context
     * @param iRinfo 红外信息
     */
    public void resolveOneNewYKResult(Context context,NewIRInfo iRinfo)throws JSONException, IOException{
        // Only hubs already in gizWifiDevices are used. If the UUID is unknown, or the appliance
        // is not custom (type "0"), nothing happens.
        YKCenterModel ykCenterModel = getYKCenterByUUID(iRinfo.getYid());//iRinfo中包含红外中心的UUID

        //仅处理自定义电器
        if(ykCenterModel!=null && iRinfo.getType().equals("0")){
            YKModel model = new YKModel(Integer.parseInt(iRinfo.getIid()), iRinfo.getName(),  "000000", iRinfo.getType(),
                    iRinfo.getVersion(),"00");
            MqttManager.getMqttManager().getIRState();
            ykCenterModel.getYkModelList().add(model);//将红外数据添加到红外中心中
            //将红外设备显示到对应的房间中
            List<YKModel> YKModelList = new ArrayList<>();
            YKModelList.add(model);
            // The single model is wrapped in a list so putYK2Room places only this appliance and
            // not the whole registry.
            putYK2Room(context, YKModelList);

        }
    }


    /**
     * 获得单一红外设备（新版本接口）
     * @param context context
     * @param serverResult 接口数据
     * @throws JSONException json解析异常
     */
    public void resolveOneNewYKResult(Context context,JSONObject serverResult) throws JSONException, IOException {
        //根据uuid找到对应的红外中心，找不到则不处理
        YKCenterModel ykCenterModel = getYKCenterByUUID(serverResult.getString("uuid"));//获得response中的uuid值

        // Reads the same keys (uuid, id, name, type, version, modelid, key_squency) that
        // GetYKIRTask builds. An unknown hub UUID leaves the registry unchanged.
        if(ykCenterModel!=null){
            YKModel model;
            if (serverResult.getString("type").equals("0")) {
                model = new YKModel(serverResult.getInt("id"), serverResult.getString("name"), "000000", serverResult.getString("type"),
                        serverResult.getString("version"),"00");
            }else {
                model = new YKModel(serverResult.getInt("id"), serverResult.getString("name"), serverResult.getString("modelid"), serverResult.getString("type"),
                        serverResult.getString("version"),serverResult.getString("key_squency"));
            }
            MqttManager.getMqttManager().getIRState();


            ykCenterModel.getYkModelList().add(model);//将红外数据添加到红外中心中



            //将红外设备显示到对应的房间中
            List<YKModel> YKModelList = new ArrayList<>();
            YKModelList.add(model);
            putYK2Room(context, YKModelList);
        }
    }

    /**
     * Downloads one appliance's code data and keeps the preference flag for this family and iid in
     * step with the download. The raw AsyncTask type passes Object for both params and result.
     */
    private class GetYKIRTask extends AsyncTask {

        private Context context;
        private String Iid;

        public GetYKIRTask(Context context, String Iid) {
            this.context = context;
            this.Iid = Iid;
        }

        @Override
        protected void onPreExecute() {
            // Set to 0 on the main thread before the background work starts, so a parse that runs
            // meanwhile sees the download as in progress and does not start another one.
            SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, 0);
            LogUtil.d("JSHouse", "onPreExecute: " + Iid);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The network call runs off the main thread; a null or non-JSON result makes the
            // JSONObject constructor throw, which leads to the "EXCEPTION" path.
            String result = NetManager.getNetManager().getOneYKIR(Iid);
            LogUtil.d("JSHouse", "doInBackground: " + result);
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2;
            try {
                jsonObject2 = new JSONObject(result);
                if (!jsonObject2.getBoolean("success")) {
                    // "SERVER_EXCEPTION" is not JSON, so onPostExecute fails to parse it and the
                    // download flag is reset to -1.
                    return "SERVER_EXCEPTION";
                }

                // success is copied as a string, e.g. "true"; org.json's getBoolean in
                // onPostExecute accepts the strings "true" and "false", so the round trip still
                // works.
                jsonObject1.put("success", jsonObject2.getString("success"));

                jsonObject1.put("info", jsonObject2.getString("info"));
                jsonObject1.put("id", jsonObject2.getString("id"));
                jsonObject1.put("name", jsonObject2.getString("name"));
                jsonObject1.put("modelid", jsonObject2.getString("modelid"));
                jsonObject1.put("type", jsonObject2.getString("type"));
                jsonObject1.put("version", jsonObject2.getString("version"));
                jsonObject1.put("key_squency", jsonObject2.getString("key_squency"));
                jsonObject1.put("uuid", jsonObject2.getString("uuid"));
                // The full server object is stored locally under its hub UUID. A missing key in
                // any getString above throws before this line, so nothing is stored in that case.
                DaoHelper.getHelper().insertOneNewYKIRData(context, jsonObject2, jsonObject2.getString("uuid"));

            } catch (Exception e) {
                e.printStackTrace();
                // "EXCEPTION" is not JSON either, so onPostExecute lands in its catch and resets
                // the flag to -1, which lets a later parse retry the download.
                return "EXCEPTION";
            }

            return jsonObject1.toString();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread. The result is either the JSON built in doInBackground or
            // one of the two marker strings.
            String result = o.toString();


            LogUtil.d("JSHouse", "onPostExecute: " + result);

            JSONObject json = null;
            try {
                json = new JSONObject(result);
                  /*如果结果为true红码下载成功*/
                if (json.getBoolean("success")) {
                    // doInBackground only returns JSON when success was true, so the flag ends as
                    // 1 here or -1 in the catch. The posted event carries the iid for listeners.
                    SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, 1);

                    EventMessage e = new EventMessage("com.SmartHome.zhongnanIR_CODE_DOWNLOAD");
                    e.put("iid", Iid);

                    EventBus.getDefault().post(e);

                }
            } catch (Exception e) {
                SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, -1);
                e.printStackTrace();
            }


        }
    }

    /**
     * Places each appliance in a room of the current family, using the room id and position saved
     * in preferences. If the family has no rooms, an appliance that needs the fallback room is not
     * placed at all.
     */
    private void putYK2Room(Context context,List<YKModel> ykModels) {

        List<YKModel> errorRoom = new ArrayList<>();
        for (YKModel ykModel : ykModels) {
            int RoomId = SPManager.getSPManager().getYKRoomId(context, ykModel.id);
            // The saved position is applied before placement, whichever room the appliance ends up
            // in.
            int Position = SPManager.getSPManager().getYKRoomPosition(context, ykModel.id, RoomId);
            ykModel.setYKPosition(Position);
            // -1 and -2 mean no saved room: the appliance goes into the first room, and no room id
            // is written back.
            if (RoomId == -1 || RoomId == -2) {
                //没有保存的房间，放入第一个房间
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                    roomModel.yk.add(ykModel);
                    ykModel.room = roomModel;
                    errorRoom.add(ykModel);
                }
            } else {
                RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(RoomId);
                if (roomModel != null) {
                    // When addYK returns false, the model is appended directly, linked to the
                    // room, and the room id is saved again; when it returns true, nothing more is
                    // done here.
                    if (!roomModel.addYK(ykModel)) {
                        roomModel.yk.add(ykModel);
                        ykModel.room = roomModel;
                        SPManager.getSPManager().setYKRoomId(context, ykModel.id, roomModel.id);
                    }
                } else {
                    //保存的房间已不存在，改放入第一个房间
                    if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                        // The saved room no longer exists, so the first room is used and its id
                        // replaces the stale one in preferences.
                        RoomModel roomModel1 = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                        roomModel1.yk.add(ykModel);
                        ykModel.room = roomModel1;
                        SPManager.getSPManager().setYKRoomId(context, ykModel.id, roomModel1.id);
                        errorRoom.add(ykModel);
                    }
                }
            }
        }
    }


    /**
     * 根据空调状态字符串获得空调状态描述
     *
     * @param type 空调状态字符串
     * @return 空调状态描述
     */
    public String getAirIndexStr(Context context, String type) {
        // Reads single digits after the keywords onoff, mode, wind, winddir and key, and two
        // digits after temp. For "onoff0mode1temp26wind0winddir0key0", onoff 0 and mode 1 give
        // "26°C    " followed by the refrigeration text, while onoff 1 gives only the off text. A
        // one-digit temp such as "temp9w" fails to parse, and "wind" must come before "winddir",
        // since indexOf finds the first match.
        String str = "";
        try {
            if (type.isEmpty()) {
                return "";
            } else {
                int onoff = Integer.parseInt(type.substring(type.indexOf("onoff") + 5, type.indexOf("onoff") + 6));
                int mode = Integer.parseInt(type.substring(type.indexOf("mode") + 4, type.indexOf("mode") + 5));
                int temp = Integer.parseInt(type.substring(type.indexOf("temp") + 4, type.indexOf("temp") + 6));
                int wind = Integer.parseInt(type.substring(type.indexOf("wind") + 4, type.indexOf("wind") + 5));
                int winddir = Integer.parseInt(type.substring(type.indexOf("winddir") + 7, type.indexOf("winddir") + 8));
                int key = Integer.parseInt(type.substring(type.indexOf("key") + 3, type.indexOf("key") + 4));

                switch (onoff) {
                    case 0:
                        break;
                    case 1:
                        str = str + context.getResources().getString(R.string.off);
                        break;
                }
                switch (onoff) {
                    case 0:
                        str = str + temp + "°C    ";
                        switch (mode) {
                            case 0:
                                str = str + context.getResources().getString(R.string.model_self_motion);
                                break;
                            case 1:
                                str = str + context.getResources().getString(R.string.model_refrigeration);
                                break;
                            case 2:
                                str = str + context.getResources().getString(R.string.model_arefaction);
                                break;
                            case 3:
                                str = str + context.getResources().getString(R.string.model_heating);
                                break;
                            case 4:
                                str = str + context.getResources().getString(R.string.model_blastn);
                                break;
                        }
                        break;
                    case 1:

                        break;
                }
            }
        }catch (Exception e){
            // Any parse failure is swallowed. Because all parsing happens before str is built, a
            // failure returns "".
            e.toString();
        }

        return str;
    }


    /**
     * Names for the new-format type ids, with 0 as a custom appliance; any other id gives the
     * unknown-device name.
     */
    public String getNewTypeByTid(int tid) {

        switch (tid) {
            case 0:
                return "自定义电器";
            case NEW_TID_AIR:
                return "空调";
            case NEW_TID_TV:
                return "电视";
            case NEW_TID_TV_BOX:
                return "电视机顶盒";
            case NEW_TID_PROJECTOR:
                return "投影仪";
            case NEW_TID_NET_BOX:
                return "互联网机顶盒";
            case NEW_TID_FAN:
                return "风扇";
            default:
                return "未知红外设备";
        }
    }

    /**
     * Names for the old-format type ids, with 0 as a custom appliance and unknown ids falling
     * through to the default name.
     */
    public String getTypeByTid(int tid) {
        switch (tid) {
            case 0:
                return "自定义电器";
            case TID_TV_BOX:
                return "电视机顶盒";
            case TID_TV:
                return "电视";
            case TID_PROJECTOR:
                return "投影仪";
            case TID_AIR:
                return "空调";
            case TID_DVD:
                return "DVD";
            case TID_SPEAKER:
                return "音响";
            case TID_LIGHT:
                return "智能灯泡";
            case TID_NET_BOX:
                return "互联网机顶盒";
            case TID_CAMERA:
                return "照相机";
            case TID_SWEEPER:
                return "扫地机器人";
            case TID_FAN:
                return "风扇";
            case TID_AIR_PURIFIER:
                return "空气净化器";

        }
        return "未知红外设备";

    }

    /**
     * 根据红外类型，与红外设备类型来获得对应的图标，请注意 0为新版本   其他为旧版本
     *
     * @param tid  tid
     * @param type type
     * @return 对应图片
     */
    public int getYKPicByType(int tid, int type) {
        // type 0 selects the new numbering, any other value the old one. Example: tid 5 gives the
        // fan icon for type 0 but the projector icon otherwise, matching TID_PROJECTOR. Any tid
        // not listed gives the box icon.
        if (type == 0) {
            switch (tid) {

                case 1:
                    return R.mipmap.air_condition;
                case 3:
                case 10:
                    return R.mipmap.box_off;
                case 2:
                    return R.mipmap.tv_off;
                case 5:
                    return R.mipmap.fan;
                case 8:
                    return R.mipmap.projector;
            }
        } else {
            switch (tid) {
                case 1:
                case 10:
                    return R.mipmap.box_off;
                case 2:
                    return R.mipmap.tv_off;
                case 5:
                    return R.mipmap.projector;
                case 6:
                    return R.mipmap.fan;
                case 7:
                    return R.mipmap.air_condition;
            }
        }
        return R.mipmap.box_off;
    }
}
