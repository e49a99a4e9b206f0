/*
 * Keeps the logged-in user and carries out login and logout. resolveLoginResult stores the
 * session, builds a UserModel from the login reply, saves it to the local database and SPManager,
 * binds a push alias and starts the door service. Logout takes two steps over EventBus. First,
 * logout posts an ask-to-logout event and sets a flag. When a ready-to-logout event arrives on the
 * main thread, the user, family, session, room and MQTT state are cleared, and a logout event
 * carrying the saved ip is posted.
 */
package com.SmartHome.zhongnan.model.manager;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.ServiceMangerUtils;
import com.SmartHome.zhongnan.util.Tools;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * User held in memory; while it is null, getCurrentUser rebuilds one from the database using
     * the stored uid.
     */
    private UserModel currentUser;
    private static volatile UserManager userManager;
    /**
     * Set by logout; the ready-to-logout handler acts only while this is true.
     */
    private boolean needLogout;


    public static UserManager getUserManager(){
        if(userManager == null){
            synchronized (UserManager.class){
                if(userManager == null){
                    userManager = new UserManager();
                }
            }
        }
        return userManager;
    }


    /**
     * Registers with EventBus when created, so onEventMainThread receives events for the life of
     * the singleton.
     */
    public UserManager(){
        EventBus.getDefault().register(this);
    }

    public void setCurrentUser(UserModel currentUser) {
        this.currentUser = currentUser;

    }

    public void clearCurrentUser(){
        currentUser = null;
    }

    /**
     * 获取当前用户，内存中没有时从数据库读取
     * @return
     */
    public UserModel getCurrentUser(Context context) {

        if(currentUser != null){
            return currentUser;
        }

        // A stored uid of 0 means nobody is logged in.
        if(SPManager.getSPManager().getUID(context) == 0){
            return null;
        }

        // Not cached: each call while currentUser is null builds a new UserModel from the database
        // row.
        return new UserModel(DaoHelper.getHelper().queryUserModelInfoForUid(context, SPManager.getSPManager().getUID(context)));
    }

    /**
     * 保存登录后的用户的信息
     * @param context
     * @param jsonObject
     */
    public void resolveLoginResult(Context context, JSONObject jsonObject) throws JSONException {
        // The session id goes into the shared static NetManager.USER_SESSION and is then saved
        // with the phone number.
        NetManager.USER_SESSION = jsonObject.getString("session_id");
        int uid = jsonObject.getInt("uid");
        String phone = jsonObject.getString("phone");

        SPManager.getSPManager().saveUser(context, phone, NetManager.USER_SESSION);

        String qr_id = jsonObject.getString("qr_id");

        UserModel userModel = new UserModel(uid, phone, qr_id);

        String email = jsonObject.getString("email");
        // The literal text "null" in the reply becomes an empty email.
        userModel.email = "null".equals(email)? "" : email;

        userModel.sex = jsonObject.getString("sex");
        userModel.head = "http://203.0.113.10/Public/img/header/" + jsonObject.getString("head_id");
        userModel.name = jsonObject.getString("name");

        userModel.camera_userid = jsonObject.getString("camera_userid");
        userModel.camera_verify1 = jsonObject.getString("camera_verify1");
        userModel.camera_verify2 = jsonObject.getString("camera_verify2");

        userModel.session1 = jsonObject.getString("session1");
        userModel.session2 = jsonObject.getString("session2");

        userModel.ip = jsonObject.getString("ip");

        // The user is saved to the database before becoming current, so getCurrentUser can later
        // rebuild it from the uid saved below.
        DaoHelper.getHelper().insertUserData(context, userModel);

        /**
         * 绑定别名
         */

        if (new Tools().isLanguageZH()) {
            // The push alias is the uid with an _zh or _en suffix, chosen by Tools.isLanguageZH.
            JPushInterface.setAlias(context.getApplicationContext(), userModel.uid, userModel.uid + "_zh");
        }else {
            JPushInterface.setAlias(context.getApplicationContext(), userModel.uid, userModel.uid + "_en");
        }

        this.setCurrentUser(userModel);

        SPManager.getSPManager().setUserID(context, uid);

        SPManager.getSPManager().setUserIP(context, userModel.ip);

        // Runs last, after the user, uid and ip have been stored.
        DoorRegiest(context);

    }
    /**
     * Starts DoorRegistService only when ServiceMangerUtils does not report a service with that
     * name as running.
     */
    public void DoorRegiest(Context context) {
        if (!ServiceMangerUtils.isServiceWorked(context.getApplicationContext(), "DoorRegistService")) {
            Intent DoorRegistService = new Intent(context, com.SmartHome.zhongnan.service.DoorRegistService.class);
            context.startService(DoorRegistService);
        }
    }

    public boolean isNeedLogout() {
        return needLogout;
    }

    public void setNeedLogout(boolean needLogout) {
        this.needLogout = needLogout;
    }

    /**
     * 用户成功退出登录清空相关的信息
     */
    private String ip;
    /**
     * Starts logout by asking listeners to get ready and keeping ip, which may be null, for the
     * final event. The state itself is cleared later, in onEventMainThread.
     */
    public void logout(@Nullable String ip){
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanASK_TO_LOGOUT"));
        this.ip = ip;
        needLogout = true;
    }
    /**
     * Runs on the main thread. On READY_TO_LOGOUT with a pending logout, it clears the user,
     * family, session, room and MQTT state, then posts LOGOUT with the stored ip. Any other action
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage){
        switch (eventMessage.getAction()) {
            case "com.SmartHome.zhongnanREADY_TO_LOGOUT":
                if (isNeedLogout()) {
                    clearCurrentUser();
                    FamilyManager.getFamilyManager().clearCurrentFamily();
                    NetManager.USER_SESSION = "";

                    RoomManager.getRoomManager().clearCurrentRoom();
                    MqttManager.getMqttManager().clear();

                    EventMessage msg = new EventMessage("com.SmartHome.zhongnanLOGOUT");
                    msg.put("ip",ip);
                    EventBus.getDefault().post(msg);
                }
                break;
        }
    }


}
