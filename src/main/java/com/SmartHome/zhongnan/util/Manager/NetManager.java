/*
 * A lazily created singleton holds the chosen region server. Each cloud method lists its form
 * fields as alternating name and value arguments to post, which builds the form, sends it through
 * send and maps any exception to SERVER_EXCEPTION; some methods then pass that reply through
 * plain. The gateway methods go through lan, which shares send but reports failures as short
 * codes. USER_SESSION is static and read on every post, so a value set once applies to all later
 * cloud requests. Every request method blocks on network I/O, and Android rejects such calls on
 * the main thread.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 云端HTTP接口. Every request is a form-encoded POST (as JSProjectAPI declares) to
 * base + "/api/" + the method's name, e.g. login → POST /api/login with phone, password, unique,
 * app_type. The form field names are the ones written in each method below; JSONObject arguments
 * go as their JSON text in the field "data". When USER_SESSION is set it is sent as the cookie
 * "PHPSESSID". The reply body is returned as it is, or turned into "success" / "fail" / the
 * server's info text by plain(). Any failed request returns "SERVER_EXCEPTION".
 * The base is the region's server chosen by setNetType, or the system property zhongnan.cloud
 * (e.g. http://127.0.0.1:8080) when that is set.
 * The gateway's LAN web API (gateway*) posts JSON to http://<ip> the user typed instead: see lan().
 */
public class NetManager {

    /**
     * Failure marker returned by post; plain returns it unchanged because it is not JSON, so
     * callers of either kind of method can compare against it.
     */
    public static final String SERVER_EXCEPTION = "SERVER_EXCEPTION";
    // 亚洲服务器 (the host the code's image and MQTT addresses use)
    private static final String SERVER_ASIA = "http://203.0.113.10";
    // 欧洲服务器: the code names no address for it, so this is a placeholder
    private static final String SERVER_EUROPE = "http://198.51.100.10";
    /**
     * Sent only by login and autoLogin; getGatewaySoftware and checkUpdate take the app type as an
     * argument instead.
     */
    private static final int APP_TYPE = 15;

    /**
     * Public and static, so it is shared by every caller; null or empty means the request carries
     * no Cookie header.
     */
    public static String USER_SESSION = "";

    /**
     * volatile so that a thread which sees a non-null value in the unlocked check also sees a
     * fully constructed instance.
     */
    private static volatile NetManager netManager;
    private String server = SERVER_ASIA;

    private NetManager() {
    }

    public static NetManager getNetManager() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (netManager == null) {
            synchronized (NetManager.class) {
                if (netManager == null)
                    netManager = new NetManager();
            }
        }
        return netManager;
    }

    /** 1 亚洲, 2 欧洲 */
    public void setNetType(int type) {
        // Only 2 selects the second server; 1, 0 or any other value selects SERVER_ASIA. The
        // change applies to requests made afterwards, since base() reads server on each call.
        server = type == 2 ? SERVER_EUROPE : SERVER_ASIA;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        // No active network, or one that exists but is not connected, both give false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private String base() {
        String local = System.getProperty("zhongnan.cloud");
        // The property wins over the region setting whenever it is set and non-empty; it is read
        // on each request, so it can be changed at run time.
        return local != null && local.length() > 0 ? local : server;
    }

    /** Posts name/value pairs to /api/<path> and returns the body, or SERVER_EXCEPTION. */
    private String post(String path, Object... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Arguments are read as name, value pairs, and a trailing name without a value is
            // dropped: ("a", 1, "b") gives "a=1". Names go in unencoded. Values pass through
            // String.valueOf, so ints become digits, a JSONObject becomes its JSON text and null
            // becomes "null", and are then URL-encoded: "name", "a b" gives "name=a+b".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (form.length() > 0)
                    form.append('&');
                form.append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(base() + "/api/" + path).openConnection();
            // Connect waits up to 10 s and each read up to 20 s; exceeding either throws and ends
            // as SERVER_EXCEPTION.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (USER_SESSION != null && USER_SESSION.length() > 0)
                conn.setRequestProperty("Cookie", "PHPSESSID=" + USER_SESSION);
            // The form is sent as UTF-8 bytes to match the charset named in Content-Type.
            return send(conn, form.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // Every failure lands here, including a non-200 status thrown by send, a timeout or an
            // encoding error, so the caller cannot tell them apart.
            e.printStackTrace();
            return SERVER_EXCEPTION;
        } finally {
            // Runs after send has read the whole body into memory, so closing the connection here
            // cannot cut the reply short.
            if (conn != null)
                conn.disconnect();
        }
    }

    private String send(HttpURLConnection conn, byte[] body) throws IOException {
        // The body has to be written and the stream closed before getResponseCode, which sends the
        // request and waits for the reply.
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        // Any status other than 200, including other 2xx codes, becomes an IOException, which post
        // and lan each turn into their own failure value.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1)
            buf.write(b, 0, n);
        in.close();
        // The whole body is decoded as UTF-8 and trimmed, so success followed by a trailing
        // newline still compares equal to "success".
        return buf.toString("UTF-8").trim();
    }

    /** {success:true} → "success", {success:false,info} → info or "fail"; other text unchanged. */
    private String plain(String reply) {
        try {
            // Text that is not a JSON object, such as a JSON array or SERVER_EXCEPTION, throws
            // here and is returned unchanged by the catch.
            JSONObject object = new JSONObject(reply);
            if (!object.has("success"))
                return reply;
            // Several forms count as success: {"success":true} and {"success":"true"} pass
            // optBoolean, and {"success":1} fails optBoolean but passes optInt.
            if (object.optBoolean("success") || object.optInt("success") == 1)
                return "success";
            String info = object.optString("info");
            // {"success":0,"info":"wrong password"} yields "wrong password"; with info missing or
            // empty it yields "fail".
            return info.length() > 0 ? info : "fail";
        } catch (Exception e) {
            return reply;
        }
    }

    /**
     * 网关局域网接口: POST the JSON to http://<ip><path>, with the cookie header when given.
     * Returns the body; "404" when the gateway can't be reached or answers an error, "-1" on a
     * timeout, "" on any other failure.
     */
    private String lan(String ip, String path, JSONObject json, String cookie) {
        HttpURLConnection conn = null;
        try {
            // ip is pasted into the URL unchanged, so a host:port value reaches that port, and
            // path starts with a slash.
            conn = (HttpURLConnection) new URL("http://" + ip + path).openConnection();
            // These limits are shorter than post's: 5 s to connect and 10 s per read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A null cookie sends no Cookie header; gatewayLoginForCookie and gatewayGetWifi
            // always pass null.
            if (cookie != null)
                conn.setRequestProperty("Cookie", cookie);
            // SocketTimeoutException is a subclass of IOException, so its catch must come first or
            // timeouts would be reported as "404". A non-200 status and a refused connection both
            // fall to "404", and an error such as a null json falls to "".
            return send(conn, json.toString().getBytes("UTF-8"));
        } catch (SocketTimeoutException e) {
            return "-1";
        } catch (IOException e) {
            return "404";
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    // ---------------- 账号 ----------------

    public String login(String phone, String password, String unique) {
        // The reply comes back raw, not through plain, so the caller reads the JSON itself; the
        // same holds for each method here that does not wrap post in plain.
        return post("login", "phone", phone, "password", password, "unique", unique, "app_type", APP_TYPE);
    }

    public String autoLogin(String phone, String cookie, String unique) {
        return post("autoLogin", "phone", phone, "cookie", cookie, "unique", unique, "app_type", APP_TYPE);
    }

    public String register(String phone, String password) {
        return plain(post("register", "phone", phone, "password", password));
    }

    public String sendShortMessageByReg(String session, String phone) {
        // session goes out as a form field, separate from the PHPSESSID cookie that USER_SESSION
        // supplies.
        return post("sendShortMessageByReg", "session", session, "phone", phone);
    }

    public String sendShortMessageByForget(String session, String phone) {
        return post("sendShortMessageByForget", "session", session, "phone", phone);
    }

    public String sendShortMessageByDoorLock(String session, String phone) {
        return post("sendShortMessageByDoorLock", "session", session, "phone", phone);
    }

    public String validateShortMessage(String session, String phone, String code) {
        return post("validateShortMessage", "session", session, "phone", phone, "code", code);
    }

    public String resetPass(String phone, String password) {
        return plain(post("resetPass", "phone", phone, "password", password));
    }

    public String editPassword(String phone, String oldpass, String newpass) {
        return plain(post("editPassword", "phone", phone, "oldpass", oldpass, "newpass", newpass));
    }

    public String editInfo(int uid, String sex, String name) {
        // Both editInfo overloads hit the same endpoint; this one sends no email field.
        return plain(post("editInfo", "uid", uid, "sex", sex, "name", name));
    }

    public String editInfo(int uid, String email, String sex, String name) {
        return plain(post("editInfo", "uid", uid, "email", email, "sex", sex, "name", name));
    }

    public String editHead(int uid, String headPic) {
        return post("editHead", "uid", uid, "head_pic", headPic);
    }

    // ---------------- 家庭与成员 ----------------

    public String getFamily(int uid) {
        return post("getFamily", "uid", uid);
    }

    public String addFamily(int uid, String name) {
        return post("addFamily", "uid", uid, "name", name);
    }

    public String editFamilyName(int familyId, String name) {
        return plain(post("editFamilyName", "family_id", familyId, "name", name));
    }

    public String deleteFamily(int familyId) {
        return post("deleteFamily", "family_id", familyId);
    }

    public String transferFamily(int familyId, String phone, String newPhone) {
        return post("transferFamily", "family_id", familyId, "phone", phone, "new_phone", newPhone);
    }

    public String getFamilyMember(int familyId) {
        return post("getFamilyMember", "family_id", familyId);
    }

    public String removeChildren(int familyId, int uid) {
        return plain(post("removeChildren", "family_id", familyId, "uid", uid));
    }

    public String exit(int uid, int familyId) {
        return plain(post("exit", "uid", uid, "family_id", familyId));
    }

    public String invite(int familyId, String phone) {
        return plain(post("invite", "family_id", familyId, "phone", phone));
    }

    public String getInvite(int uid) {
        return post("getInvite", "uid", uid);
    }

    public String setInviteStatus(int id, int status) {
        return plain(post("setInviteStatus", "id", id, "status", status));
    }

    public String deleteInvite(int id) {
        return plain(post("deleteInvite", "id", id));
    }

    public String getRemoveMessage(int uid) {
        return post("getRemoveMessage", "uid", uid);
    }

    public String deleteRemoveMessage(int id) {
        return plain(post("deleteRemoveMessage", "id", id));
    }

    // ---------------- 房间 ----------------

    public String getRoom(int familyId) {
        return post("getRoom", "family_id", familyId);
    }

    public String addRoom(int familyId, String name, int img) {
        // The field names differ from the parameters: name goes out as room_name and img as
        // room_img.
        return post("addRoom", "family_id", familyId, "room_name", name, "room_img", img);
    }

    public String editRoomName(int roomId, String name) {
        return post("editRoomName", "room_id", roomId, "room_name", name);
    }

    public String deleteRoom(int familyId, int roomId) {
        return plain(post("deleteRoom", "family_id", familyId, "room_id", roomId));
    }

    public String editRoomPic(int roomId, String img) {
        return post("editRoomPic", "room_id", roomId, "img", img);
    }

    public String restRoomPic(int roomId) {
        return post("restRoomPic", "room_id", roomId);
    }

    public String editDevicePosition(JSONObject data) {
        // The whole JSONObject travels as one field, data, holding its URL-encoded JSON text; the
        // other JSONObject cloud methods work the same way.
        return post("editDevicePosition", "data", data);
    }

    public String saveRoomDev(JSONObject data) {
        return post("saveRoomDev", "data", data);
    }

    public String removeRoomDev(JSONObject data) {
        return post("removeRoomDev", "data", data);
    }

    public String removeRoomIr(JSONObject data) {
        return post("removeRoomIr", "data", data);
    }

    public String removeRoomCamera(int roomId, int cameraId) {
        return post("removeRoomCamera", "room_id", roomId, "camera_id", cameraId);
    }

    // ---------------- 网关与设备 ----------------

    public String getGateway(int familyId) {
        return post("getGateway", "family_id", familyId);
    }

    public String checkGateway(String uuid) {
        return post("checkGateway", "uuid", uuid);
    }

    /** 新建家庭并添加网关 */
    public String addGateway(int uid, String uuid, String name, String familyName, String mac) {
        // Both addGateway overloads post to the same endpoint; this one sends uid and family_name,
        // while the other sends family_id and no uid.
        return post("addGateway", "uid", uid, "uuid", uuid, "name", name, "family_name", familyName, "mac", mac);
    }

    /** 添加网关到已有家庭 */
    public String addGateway(String uuid, String name, int familyId, String mac) {
        return post("addGateway", "uuid", uuid, "name", name, "family_id", familyId, "mac", mac);
    }

    public String removeGateway(int familyId, String uuid) {
        return post("removeGateway", "family_id", familyId, "uuid", uuid);
    }

    public String editGatewayName(int gatewayId, String name) {
        return plain(post("editGatewayName", "id", gatewayId, "name", name));
    }

    public String getGatewaySoftware(int appType) {
        // Uses the caller's appType, not APP_TYPE.
        return post("getGatewaySoftware", "app_type", appType);
    }

    public String checkDevice(String mac) {
        return post("checkDevice", "mac", mac);
    }

    public String modifyDeviceName(String mac, String name) {
        return plain(post("modifyDeviceName", "mac", mac, "name", name));
    }

    public String checkDoorPass(String mac, String pass) {
        return post("checkDoorPass", "mac", mac, "pass", pass);
    }

    public String editDoorPass(String mac, String pass) {
        return post("editDoorPass", "mac", mac, "pass", pass);
    }

    // ---------------- 网关局域网接口 ----------------

    /** The whole reply body is the cookie. */
    public String gatewayLoginForCookie(String ip, JSONObject login) {
        // A failure comes back as one of lan's codes ("404", "-1" or "") rather than a cookie, so
        // check for those before using the result.
        return lan(ip, "/cookie", login, null);
    }

    public String gatewayLogin(String ip, JSONObject login, String cookie) {
        return lan(ip, "/login", login, cookie);
    }

    /** The cookie is in the JSON body. */
    public String gatewayGetWifi(String ip, JSONObject json) {
        return lan(ip, "/wifi/scan", json, null);
    }

    public String gatewayConnetWifi(String ip, JSONObject json, String cookie) {
        return lan(ip, "/wifi/connect", json, cookie);
    }

    // ---------------- 摄像头 ----------------

    public String getCamera(int familyId) {
        return post("getCamera", "family_id", familyId);
    }

    public String addCamera(int familyId, String name, int cameraId, String pass, int roomId) {
        return plain(post("addCamera", "family_id", familyId, "name", name, "camera_id", cameraId,
                "pass", pass, "room_id", roomId));
    }

    public String deleteCamera(int familyId, int cameraId) {
        return plain(post("deleteCamera", "family_id", familyId, "camera_id", cameraId));
    }

    public String editCameraName(int cameraId, String name) {
        return plain(post("editCameraName", "camera_id", cameraId, "name", name));
    }

    public String editCameraPass(int cameraId, String name, String pass) {
        return plain(post("editCameraPass", "camera_id", cameraId, "name", name, "pass", pass));
    }

    public String saveCameraInfo(int uid, String userId, String verify1, String verify2, String session1, String session2) {
        return plain(post("saveCameraInfo", "uid", uid, "camera_userid", userId, "camera_verify1", verify1,
                "camera_verify2", verify2, "session1", session1, "session2", session2));
    }

    // ---------------- WiFi设备 ----------------

    public String getWifiDevice(int familyId) {
        return post("getWifiDevice", "family_id", familyId);
    }

    public String deleteWifiDevice(String uuid) {
        return post("deleteWifiDevice", "uuid", uuid);
    }

    public String editWifiDeviceName(String uuid, String name) {
        return post("editWifiDeviceName", "uuid", uuid, "name", name);
    }

    public String moveWifiDevice(String wifiDeviceId, int fromRoomId, int toRoomId) {
        return post("moveWifiDevice", "wifi_device_id", wifiDeviceId, "from_room_id", fromRoomId,
                "to_room_id", toRoomId);
    }

    public String getWifiTimer(int familyId) {
        return post("getWifiTimer", "family_id", familyId);
    }

    public String getIrFwVer() {
        // There are no fields, so the POST carries an empty form body; getMqttServer does the
        // same.
        return post("getIrFwVer");
    }

    // ---------------- 红外遥控 ----------------

    public String addYKIR(String familyId, String name, String mac) {
        // familyId is a String here, and String.valueOf makes it the same wire text an int would.
        return post("addYKIR", "family_id", familyId, "name", name, "mac", mac);
    }

    public String getYKIR(int familyId) {
        return post("getYKIR", "family_id", familyId);
    }

    public String getNewYKIR(int familyId, int type) {
        return post("getNewYKIR", "family_id", familyId, "type", type);
    }

    public String getOneYKIR(String irId) {
        return post("getOneYKIR", "ir_id", irId);
    }

    /** irIds: comma-separated */
    public String getIrEquipmentLearnCode(String irIds) {
        // The commas are URL-encoded as %2C along with the rest of the value.
        return post("getIrEquipmentLearnCode", "ir_id", irIds);
    }

    public String addYK(String uuid, String code, String name, String type, String version, int roomId) {
        return post("addYK", "uuid", uuid, "code", code, "name", name, "type", type, "version", version,
                "room_id", roomId);
    }

    public String addNewYK(String uuid, String name, String type, String modelid, int roomId) {
        return post("addNewYK", "uuid", uuid, "name", name, "type", type, "modelid", modelid, "room_id", roomId);
    }

    public String editYKCode(String irId, String code) {
        return post("editYKCode", "ir_id", irId, "code", code);
    }

    public String addNewYKLearnCode(JSONObject data) {
        return post("addNewYKLearnCode", "data", data);
    }

    public String getIndexCode(JSONObject data) {
        return post("getIndexCode", "data", data);
    }

    public String getNewYkBrand(String deviceId, String mac) {
        return post("getNewYkBrand", "device_id", deviceId, "mac", mac);
    }

    public String getNewYkMode(String deviceId, String mac, String bid) {
        return post("getNewYkMode", "device_id", deviceId, "mac", mac, "bid", bid);
    }

    public String getBrandCode(String tid, String bid) {
        return post("getBrandCode", "tid", tid, "bid", bid);
    }

    public String editYKIRName(int remoteId, String name) {
        return plain(post("editYKIRName", "id", remoteId, "name", name));
    }

    public String deleteYKIR(int familyId, int remoteId) {
        return plain(post("deleteYKIR", "family_id", familyId, "id", remoteId));
    }

    public String editIrName(int irId, String name) {
        return plain(post("editIrName", "ir_id", irId, "name", name));
    }

    public String editNewIrName(int irId, String name) {
        return plain(post("editNewIrName", "ir_id", irId, "name", name));
    }

    public String deleteIr(int irId, String uuid) {
        return plain(post("deleteIr", "ir_id", irId, "uuid", uuid));
    }

    public String deleteNewIr(int irId, String uuid) {
        return plain(post("deleteNewIr", "ir_id", irId, "uuid", uuid));
    }

    public String getCustomIr(int irId) {
        return post("getCustomIr", "ir_id", irId);
    }

    public String addCustomIr(int irId, String name, String code) {
        return post("addCustomIr", "ir_id", irId, "name", name, "code", code);
    }

    public String editCustomIr(int id, String name, String code) {
        return post("editCustomIr", "id", id, "name", name, "code", code);
    }

    public String deleteCustomIr(int id) {
        return post("deleteCustomIr", "id", id);
    }

    // ---------------- 报警、门锁记录、健康、OTT、升级、门铃 ----------------

    public String getAlert(int familyId, int index, int count) {
        // index and count are sent as given; getDoor passes the same two fields.
        return post("getAlert", "family_id", familyId, "index", index, "count", count);
    }

    public String deleteAlert(int id) {
        return plain(post("deleteAlert", "id", id));
    }

    public String clearAlert(int familyId) {
        return plain(post("clearAlert", "family_id", familyId));
    }

    /** uuids: the gateways' uuids, comma-separated */
    public String getDoor(String uuids, int index, int count) {
        return post("getDoor", "uuid", uuids, "index", index, "count", count);
    }

    public String deleteAllOpeninfo(int id, boolean isAll, int familyId) {
        // The boolean is sent as 1 or 0, because String.valueOf would otherwise send "true" or
        // "false".
        return post("deleteAllOpeninfo", "id", id, "is_all", isAll ? 1 : 0, "family_id", familyId);
    }

    public String deleteOpeninfo(int id) {
        return post("deleteOpeninfo", "id", id);
    }

    public String getFamilyRoles(int familyId) {
        return post("getFamilyRoles", "family_id", familyId);
    }

    public String getHealth(int roleId, int type) {
        // The field name is roleid, without an underscore.
        return post("getHealth", "roleid", roleId, "type", type);
    }

    public String getBindOTT(int uid) {
        return post("getBindOTT", "uid", uid);
    }

    public String addOTTName(String mac, String name, int uid) {
        return post("addOTTName", "mac", mac, "name", name, "uid", uid);
    }

    public String editOTT(int uid, String mac) {
        return post("editOTT", "uid", uid, "mac", mac);
    }

    public String checkUpdate(int appType) {
        return post("checkUpdate", "app_type", appType);
    }

    public String getMqttServer() {
        return post("getMqttServer");
    }

    public String RegistDoorBell(String phone, String password) {
        return post("RegistDoorBell", "phone", phone, "password", password);
    }

    public String SyncNewDoorBell(JSONObject data) {
        return post("SyncNewDoorBell", "data", data);
    }
}
