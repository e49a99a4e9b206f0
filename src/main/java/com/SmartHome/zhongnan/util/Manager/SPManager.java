/*
 * Singleton wrapper over Android SharedPreferences that persists login data, per-user settings,
 * device room placement, IR download flags and per-family version counters. Entries land in one of
 * three files: a global file for login, language, family versions and similar app-wide values; a
 * per-user file named from the current user's uid for settings and room layout; and a per-user IR
 * file for download flags. Getters return a default when a key is absent: -1 for unset room ids
 * and positions, 0 for versions, and false or true for flags as each method chooses. Every writer
 * commits synchronously except changeFamily, which applies in the background and also caches the
 * family id in memory for getFamilyId.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPManager {
    /**
     * Volatile so the double-checked locking in getSPManager publishes a fully built instance to
     * every thread.
     */
    private static volatile SPManager spManager;

    /**
     * Private, so getSPManager is the only way to obtain an instance.
     */
    private SPManager() {
    }

    public static SPManager getSPManager() {
        if (spManager == null) {
            synchronized (SPManager.class) {
                if (spManager == null) {
                    spManager = new SPManager();
                }
            }
        }
        return spManager;
    }

    /**
     * Name of the global preferences file, shared no matter which user is current.
     */
    private final String SR_TABLE = "PHICOMM_SMART_HOUSE";
    private final String SR_LAST_COOKIE = "LAST_COOKIE";

    /**
     * Public, unlike the other keys, so code outside this class can name the same entry.
     */
    public static final String SR_LAST_USERNAME = "LAST_USERNAME";

    /**
     * Key for the Set<String> holding every username that saveUser has recorded.
     */
    private final String SR_LOGINED_USERNAME = "LOGINED_USERNAME";
    /**
     * Prefixes for the per-user files; the current user's uid is appended to each.
     */
    private final String SR_USER_TABLE = "USERINFO";
    private final String IR_CODE_TABLE = "IRCODEINFO";

    /**
     * 存储最近一次登录成功的用户的用户名和cookie信息，并记录到已登录的用户名列表
     *
     * @param context
     * @param username
     * @param cookie
     */
    public void saveUser(Context context, String username, String cookie) {
        // All three writes go through one editor and one commit, so they are persisted together.
        SharedPreferences now = getSRTable(context);
        SharedPreferences.Editor editor = now.edit();
        editor.putString(SR_LAST_USERNAME, username);
        editor.putString(SR_LAST_COOKIE, cookie);
        // 复制一份，不能直接修改getStringSet返回的集合
        Set<String> users = new HashSet<String>(now.getStringSet(SR_LOGINED_USERNAME, new HashSet<String>()));
        // A Set ignores a name that is already present, so repeat logins do not duplicate entries.
        users.add(username);
        editor.putStringSet(SR_LOGINED_USERNAME, users);
        editor.commit();
    }

    /**
     * 获取最新登录成功过的用户名
     *
     * @param context
     * @return
     */
    public String getUsername(Context context) {
        SharedPreferences now = getSRTable(context);
        // Returns an empty string when no login has been saved.
        return now.getString(SR_LAST_USERNAME, "");
    }

    /**
     * 获取最新登录成功的用户名对应的cookie
     *
     * @param context
     * @return
     */
    public String getCookie(Context context) {
        SharedPreferences now = getSRTable(context);
        return now.getString(SR_LAST_COOKIE, "");
    }

    /**
     * 获取登录成功过的用户名列表
     *
     * @param context
     * @return
     */
    public String[] getUsernames(Context context) {
        SharedPreferences now = getSRTable(context);
        // The array follows the set's iteration order, which is not login order.
        Set<String> users = now.getStringSet(SR_LOGINED_USERNAME, new HashSet<String>());
        return users.toArray(new String[users.size()]);
    }

    /**
     * 返回用于保存数据的SharePrefenerce
     *
     * @param context
     * @return
     */
    private SharedPreferences getSRTable(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(SR_TABLE, Context.MODE_PRIVATE);
    }

    /**
     * 返回用于保存用户自定义内容的SharePrefenerce
     *
     * @param context
     * @return
     */
    private SharedPreferences getUserTable(Context context) {
        UserModel my = UserManager.getUserManager().getCurrentUser(context);
        // Uid 42 gives the file "USERINFO42"; with no current user it is "USERINFO0", so
        // everything written while logged out shares one file. The user is looked up on every
        // call, so reads and writes follow whoever is current at that moment.
        String userName = SR_USER_TABLE + String.valueOf(my != null ? my.uid : 0);
        return context.getSharedPreferences(userName, Context.MODE_PRIVATE);
    }

    private SharedPreferences getIRTable(Context context) {
        UserModel my = UserManager.getUserManager().getCurrentUser(context);
        // Same naming scheme with the IR prefix, giving each user a separate file for download
        // flags.
        String userName = IR_CODE_TABLE + String.valueOf(my != null ? my.uid : 0);
        return context.getSharedPreferences(userName, Context.MODE_PRIVATE);
    }

    private final String VIBRATE_MODE_NAME = "VIBRATE_MODE";
    /**
     * Key vibration is on by default, while keep-alive mode (below) is off by default.
     */
    private final boolean VIBRATE_MODE_DEFAULT = true;

    private final String ALIVE_MODE_NAME = "ALIVE_MODE";
    private final boolean ALIVE_MODE_DEFAULT = false;

    /**
     * 按键震动使能
     *
     * @param context
     * @return
     */
    public boolean getVibrateMode(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean(VIBRATE_MODE_NAME, VIBRATE_MODE_DEFAULT);
    }

    public void changeVibrateMode(Context context, boolean mode) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean(VIBRATE_MODE_NAME, mode);
        editor.commit();
    }

    /**
     * 常亮模式使能
     *
     * @param context
     * @return
     */
    public boolean getAliveMode(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean(ALIVE_MODE_NAME, ALIVE_MODE_DEFAULT);
    }

    public void changeAliveMode(Context context, boolean mode) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean(ALIVE_MODE_NAME, mode);
        editor.commit();
    }

    /**
     * 家庭id
     */
    private int FAMILY_ID;

    private final String FAMILY_ID_NAME = "FAMILY_ID";

    /**
     * Refreshes the cached id from the current user's file, or -1 when none is stored. Until this
     * method or changeFamily runs, getFamilyId returns the field's initial 0.
     */
    public void loadFamilyId(Context context) {
        FAMILY_ID = getUserTable(context).getInt(FAMILY_ID_NAME, -1);
        Log.i("jsfamily", "加载了家庭id: " + FAMILY_ID);
    }

    public int getFamilyId(){
        return FAMILY_ID;
    }

    public void changeFamily(Context context, int familyId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        // The memory copy is updated first, and apply writes to disk asynchronously, so
        // getFamilyId sees the new id at once even before the write finishes.
        this.FAMILY_ID = familyId;
        editor.putInt(FAMILY_ID_NAME, FAMILY_ID);
        editor.apply();
    }

    public void setSensorDeviceAlert(Context context, String mac, boolean alert) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        // The key is the mac followed by "alert", stored in the current user's file. A mac of "M1"
        // gives "M1alert", and the getter returns false when the key is missing.
        editor.putBoolean(mac + "alert", alert);
        editor.commit();
    }

    public boolean getSensorDeviceAlert(Context context, String mac) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean(mac + "alert", false);
    }

    public int getDeviceRoomId(Context context, String mac, int type) {
        SharedPreferences now = getUserTable(context);
        // The key joins prefix, mac and type, so mac "M1" with type 3 gives "DevM13roomId". A
        // result of -1 means no room has been assigned.
        return now.getInt("Dev" + mac + type + "roomId", -1);
    }

    public void setDeviceRoomId(Context context, String mac, int type, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Dev" + mac + type + "roomId", roomId);
        editor.commit();
    }

    public int getWifiDeviceRoomId(Context context, String mac) {
        SharedPreferences now = getUserTable(context);
        // WiFi devices use the "WifiDev" prefix and no type in their room-id key.
        return now.getInt("WifiDev" + mac + "roomId", -1);
    }

    public void setWifiDeviceRoomId(Context context, String mac, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("WifiDev" + mac + "roomId", roomId);
        editor.commit();
    }

    public int getDeviceRoomPosition(Context context, String mac, int type, int roomId) {
        SharedPreferences now = getUserTable(context);
        // The position key extends the room key with the room id, so a device keeps a separate
        // position in each room; for example "DevM13roomId5position".
        return now.getInt("Dev" + mac + type + "roomId" + roomId + "position", -1);
    }

    public void setDeviceRoomPosition(Context context, String mac, int type, int roomId, int position) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Dev" + mac + type + "roomId" + roomId + "position", position);
        editor.commit();
    }

    public void setYKRoomPosition(Context context, int ykId, int roomId, int position) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        // Remote keys use the numeric ykId: ykId 4 in room 5 gives "YK4roomId5position". The
        // getter below reads the same key and returns -1 when it is absent.
        editor.putInt("YK" + ykId + "roomId" + roomId + "position", position);
        editor.commit();
    }

    public int getYKRoomPosition(Context context, int ykId, int roomId) {
        SharedPreferences now = getUserTable(context);
        return now.getInt("YK" + ykId + "roomId" + roomId + "position", -1);
    }

    public int getYKRoomId(Context context, int ykId) {
        SharedPreferences now = getUserTable(context);
        return now.getInt("YK" + ykId + "roomId", -1);
    }

    public void setYKRoomId(Context context, int ykId, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("YK" + ykId + "roomId", roomId);
        editor.commit();
    }

    public int getWifiDeviceRoomPosition(Context context, String mac, int roomId) {
        SharedPreferences now = getUserTable(context);
        // This key uses the "WIFI" prefix, not the "WifiDev" prefix used for WiFi room ids, and
        // the setter below must build the identical string.
        return now.getInt("WIFI" + mac + "roomId" + roomId + "position", -1);
    }

    public void setWifiDeviceRoomPosition(Context context, String mac, int roomId, int position) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("WIFI" + mac + "roomId" + roomId + "position", position);
        editor.commit();
    }

    //保存 Camera roomId
    public int getCameraRoomId(Context context, int deviceId) {
        SharedPreferences now = getUserTable(context);
        // Camera entries live in the user file, keyed by "Cam", the numeric device id and a suffix
        // (roomId, sub_type or main_type). Each returns -1 when unset.
        return now.getInt("Cam" + deviceId + "roomId", -1);
    }

    public void setCameraRoomId(Context context, int deviceId, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + deviceId + "roomId", roomId);
        editor.commit();
    }

    //保存Camera sub type
    public int getCameraSubType(Context context, int deviceId) {
        SharedPreferences now = getUserTable(context);
        return now.getInt("Cam" + deviceId + "sub_type", -1);
    }

    public void setCameraSubType(Context context, int deviceId, int subType) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + deviceId + "sub_type", subType);
        editor.commit();
    }

    //保存Camera main type
    public int getCameraMainType(Context context, int deviceId) {
        SharedPreferences now = getUserTable(context);
        return now.getInt("Cam" + deviceId + "main_type", -1);
    }

    public void setCameraMainType(Context context, int deviceId, int mainType) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + deviceId + "main_type", mainType);
        editor.commit();
    }

    //遥控器是否已下载指令
    public int getYKIRIsDownload(Context context, int deviceId, String path) {
        // Stored in the IR file rather than the user file, so clearYkIrDownload can drop them all
        // at once. The key is "YKIRIsDownload", then the device id, then the path, and the value
        // is -1 when it was never set.
        SharedPreferences now = getIRTable(context);
        return now.getInt("YKIRIsDownload" + deviceId + path, -1);
    }

    public void setYKIRIsDownload(Context context, int deviceId, String path, int status) {
        SharedPreferences.Editor editor = getIRTable(context).edit();
        editor.putInt("YKIRIsDownload" + deviceId + path, status);
        editor.commit();
    }

    public void clearYkIrDownload(Context context) {
        SharedPreferences.Editor editor = getIRTable(context).edit();
        // clear removes every key in the current user's IR file, not just the entries for one
        // device.
        editor.clear();
        editor.commit();
    }

    //SQLITE_YKIR_CLEAR
    public boolean getYKIRIsClearSqlite(Context context) {
        SharedPreferences now = getUserTable(context);
        // These clear-done flags are stored per user and read false until the matching setter
        // stores true.
        return now.getBoolean("SQLITE_YKIR_CLEAR", false);
    }

    public void setYKIRIsClearSqlite(Context context, boolean status) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_YKIR_CLEAR", status);
        editor.commit();
    }

    //SQLITE_NEW_YKIR_CLEAR
    public boolean getNewYKIRIsClearSqlite(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean("SQLITE_NEW_YKIR_CLEAR", false);
    }

    public void setNewYKIRIsClearSqlite(Context context, boolean status) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_NEW_YKIR_CLEAR", status);
        editor.commit();
    }

    //SQLITE_ROOM_CLEAR
    public boolean getRoomIsClearSqlite(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean("SQLITE_ROOM_CLEAR", false);
    }

    public void setRoomIsClearSqlite(Context context, boolean status) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_ROOM_CLEAR", status);
        editor.commit();
    }

    //SQLITE_GW_CLEAR
    public boolean getGWIsClearSqlite(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean("SQLITE_GW_CLEAR", false);
    }

    public void setGWIsClearSqlite(Context context, boolean status) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_GW_CLEAR", status);
        editor.commit();
    }

    //SQLITE_CAMERA_CLEAR
    public boolean getCameraIsClearSqlite(Context context) {
        SharedPreferences now = getUserTable(context);
        return now.getBoolean("SQLITE_CAMERA_CLEAR", false);
    }

    public void setCameraIsClearSqlite(Context context, boolean status) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_CAMERA_CLEAR", status);
        editor.commit();
    }

    //第一次登陆的标志位
    public void setIsFirst(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    public boolean getIsFirst(Context context) {
        // Kept in the global file, so it is shared by all users and reads true until
        // setIsFirst(false) is stored.
        return getSRTable(context).getBoolean("isFirst", true);
    }


    //每个家庭的网关设备版本信息
    public void setFamilyGatewayDeviceVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // The key is the tag followed by the family id, so family 7 gives "GATEWAY_DEVICE_VER7".
        // These counters live in the global file and read 0 when they have never been set.
        editor.putInt(TAG_GATEWAY_DEVICE_VER + familyId, ver);
        editor.commit();
    }

    public int getFamilyGatewayDeviceVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_GATEWAY_DEVICE_VER + familyId, 0);
    }

    //每个家庭的是否需要学习红外码信息
    public void setFamilyLeanCode(Context context, int familyId, boolean ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putBoolean(TAG_LEARN_CODE + familyId, ver);
        editor.commit();
    }

    public boolean getFamilyLeanCode(Context context, int familyId) {
        // Unlike the version counters, the learn-code flag defaults to true when absent.
        return getSRTable(context).getBoolean(TAG_LEARN_CODE + familyId, true);
    }

    //每个家庭的摄像头设备版本信息
    public void setFamilyCameraVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_CAMERA_VER + familyId, ver);
        editor.commit();
    }

    public int getFamilyCameraVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_CAMERA_VER + familyId, 0);
    }

    //每个家庭的红外设备版本信息
    public void setFamilyIrVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_IR_VER + familyId, ver);
        editor.commit();
    }

    public int getFamilyIrVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_IR_VER + familyId, 0);
    }

    //每个家庭的WiFi设备版本信息
    public int getFamilyWifiDeviceVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_WIFI_DEVICE_VER + familyId, 0);
    }

    public void setFamilyWifiDeviceVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_WIFI_DEVICE_VER + familyId, ver);
        editor.commit();
    }

    //每个家庭的房间版本信息
    public void setFamilyRoomVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_ROOM_VER + familyId, ver);
        editor.commit();
    }

    public int getFamilyRoomVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_ROOM_VER + familyId, 0);
    }

    //userid
    public void setUserID(Context context, int id) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // The key is the tag concatenated with itself, "UIDUID", and reads 0 when unset.
        editor.putInt(TAG_UID + TAG_UID, id);
        editor.commit();
    }

    public int getUID(Context context) {
        return getSRTable(context).getInt(TAG_UID + TAG_UID, 0);
    }

    //ip
    public void setUserIP(Context context, String ip) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // The key is "UIPUIP", and the getter returns an empty string when nothing is stored.
        editor.putString(TAG_IP + TAG_IP, ip);
        editor.commit();
    }

    public String getIP(Context context) {
        return getSRTable(context).getString(TAG_IP + TAG_IP, "");
    }

    /**
     * Key prefixes for the per-family entries above; the family id is appended to each.
     */
    private final String TAG_GATEWAY_DEVICE_VER = "GATEWAY_DEVICE_VER";
    private final String TAG_LEARN_CODE = "LEARN_CODE";
    private final String TAG_CAMERA_VER = "CAMERA_VER";
    private final String TAG_IR_VER = "IR_VER";
    private final String TAG_WIFI_DEVICE_VER = "WIFI_DEVICE_VER";
    private final String TAG_ROOM_VER = "ROOM_VER";
    private final String TAG_UID = "UID";
    private final String TAG_IP = "UIP";

    //记录当前时间戳
    private final String TAG_ALIVE = "REALIVE";

    public void setRealive(Context context) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Stores the wall-clock time in milliseconds under "REALIVEREALIVE". getRealive returns 0
        // when nothing has been recorded and returns it boxed as a Long.
        editor.putLong(TAG_ALIVE + TAG_ALIVE, System.currentTimeMillis());
        editor.commit();
    }

    public Long getRealive(Context context) {
        return getSRTable(context).getLong(TAG_ALIVE + TAG_ALIVE, 0);
    }

    /**
     * update设备版本
     * TYPE 1 房间信息
     * TYPE 2 网关信息
     * TYPE 3 红外转换
     * TYPE 4 摄像机
     *
     * @param context
     * @param familyId
     */
    public void updateVer(Context context, int familyId, int type) {
        // Each counter is read and then written back plus one, and types 2–4 also bump the room
        // counter. For example, with room 3 and gateway 1, type 2 leaves gateway 2 and room 4. Any
        // other type changes nothing.
        switch (type) {
            case 1:
                getSPManager().setFamilyRoomVer(context, familyId, getFamilyRoomVer(context, familyId) + 1);
                break;
            case 2:
                getSPManager().setFamilyGatewayDeviceVer(context, familyId, getFamilyGatewayDeviceVer(context, familyId) + 1);
                getSPManager().setFamilyRoomVer(context, familyId, getFamilyRoomVer(context, familyId) + 1);
                break;
            case 3:
                getSPManager().setFamilyIrVer(context, familyId, getFamilyIrVer(context, familyId) + 1);
                getSPManager().setFamilyRoomVer(context, familyId, getFamilyRoomVer(context, familyId) + 1);
                break;
            case 4:
                getSPManager().setFamilyCameraVer(context, familyId, getFamilyCameraVer(context, familyId) + 1);
                getSPManager().setFamilyRoomVer(context, familyId, getFamilyRoomVer(context, familyId) + 1);
                break;
        }
    }

    public List<String> getYKRomete(Context context, int deviceId) {
        List<String> rometeMac = new ArrayList<>();
        SharedPreferences now = getSRTable(context);
        // Stored in the global file under "YK_ROMETE" plus the device id as {"romete_mac":[...]}.
        // When the key is absent, the empty default makes new JSONObject throw JSONException,
        // which is caught, and the method returns an empty list; malformed JSON ends the same way.
        String romete = now.getString("YK_ROMETE" + deviceId, "");
        try {
            JSONObject jsonObject = new JSONObject(romete);
            JSONArray jsonArray = jsonObject.getJSONArray("romete_mac");
            for (int i = 0; i < jsonArray.length(); i++) {
                rometeMac.add((String) jsonArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rometeMac;
    }

    public void setYKRomete(Context context, int deviceId, String romete) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Reads the current list first. A stored value that fails to parse reads as empty, so this
        // save replaces it with only the new entry.
        List<String> rometeMac = getYKRomete(context, deviceId);

        // Adds the entry only if it is absent, so the list never holds duplicates; the whole list
        // is then rewritten.
        if (!rometeMac.contains(romete))
            rometeMac.add(romete);
        for (String s : rometeMac) {
            jsonArray.put(s);
        }
        try {
            jsonObject.put("romete_mac", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putString("YK_ROMETE" + deviceId, jsonObject.toString());
        editor.commit();
    }

    public void removeYKRomete(Context context, int deviceId, String romete) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<String> rometeMac = getYKRomete(context, deviceId);

        // List.remove(Object) drops the first equal entry. The list is rewritten even if nothing
        // was removed, which leaves {"romete_mac":[]} once it is empty.
        if (rometeMac.contains(romete))
            rometeMac.remove(romete);
        for (String s : rometeMac) {
            jsonArray.put(s);
        }
        try {
            jsonObject.put("romete_mac", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putString("YK_ROMETE" + deviceId, jsonObject.toString());
        editor.commit();
    }

    public void saveLanguage(Context context, String language) {
        SharedPreferences now = getSRTable(context);
        SharedPreferences.Editor editor = now.edit();
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

    private final String LANGUAGE = "LANGUAGE";

    /**
     * 获取保存的语言，默认为中文
     *
     * @param context
     * @return
     */
    public String getLanguage(Context context) {
        SharedPreferences now = getSRTable(context);
        // Defaults to Locale.CHINESE.getLanguage(), which is "zh".
        return now.getString(LANGUAGE, Locale.CHINESE.getLanguage());
    }

    public void setCameraImage(Context context, String path, String filename) {
        SharedPreferences now = getSRTable(context);
        SharedPreferences.Editor editor = now.edit();
        // The filename is used directly as a key in the global file, so it shares that file's key
        // space with every other entry there. The getter returns an empty string when the key is
        // missing.
        editor.putString(filename, path);
        editor.commit();
    }

    public String getCameraImage(Context context, String filename) {
        SharedPreferences now = getSRTable(context);
        return now.getString(filename, "");
    }

    private final String FINGER_USER = "FINGER_USER";

    public void setUserFinger(Context mContext, String username, String finger) {
        SharedPreferences now = getSRTable(mContext);
        SharedPreferences.Editor editor = now.edit();
        // The key is the username followed by "FINGER_USER", so each username has its own entry in
        // the global file.
        editor.putString(username + FINGER_USER, finger);
        editor.commit();
    }

    public String getUserFinger(Context mContext, String username) {
        SharedPreferences now = getSRTable(mContext);
        return now.getString(username + FINGER_USER, "");
    }

    private final String NET_TYPE = "NET_TYPE";

    public void setNetType(Context mContext, int type) {
        SharedPreferences now = getSRTable(mContext);
        SharedPreferences.Editor editor = now.edit();
        editor.putInt(NET_TYPE, type);
        editor.commit();
    }

    public int getNetType(Context mContext) {
        SharedPreferences now = getSRTable(mContext);
        // Returns 0 when no network type has been stored.
        return now.getInt(NET_TYPE, 0);
    }
}
