/*
 * Relays camera P2P SDK setting callbacks, received through the ISetting interface, to the rest of
 * the app so that screens can react to device replies. Each handled callback takes one of two
 * paths. It either builds an Intent with a fixed action string and extras and sends it through the
 * application object MyApp.app, or it posts an EventMessage on the default EventBus. A few
 * callbacks also touch shared state: the checkStatus flag chooses the shape of device-status
 * events, the SD card ACK result is copied into the static BroadcastManager.SD_Status, and defence
 * replies write into the camera models of the current family. Many callbacks have empty bodies, so
 * those replies go no further than this class.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.p2p.core.P2PInterface.ISetting;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class SettingListener implements ISetting {
    /**
     * Log tag used by most callbacks here. vRetCheckDeviceUpdate and vRetGetSdCard log under their
     * own tags instead, so a log filter on this value misses those two.
     */
    String TAG="Com.p2p.SDK";
    // Main-thread handler that only passes messages to the default handling
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    /**
     * Broadcasts only the result code. The device id and cmd are not put in the intent, so a
     * receiver of ACK_RET_GET_NPC_SETTINGS cannot tell which device or request the acknowledgement
     * belongs to.
     */
    @Override
    public void ACK_vRetGetNpcSettings(String id,int cmd,int result) {
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_GET_NPC_SETTINGS");
        MyApp.app.sendBroadcast(intent);
        Log.e(TAG, "ACK_vRetGetNpcSettings:" + result);
    }
    /**
     * The string argument is passed through unchanged as the "time" extra. Receivers of
     * RET_GET_TIME read it with getStringExtra, not as a number.
     */
    @Override
    public void vRetGetDeviceTimeResult(String sIpAddress) {
        Log.e(TAG,"vRetGetDeviceTimeResult:"+sIpAddress);
        Intent intent = new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_TIME");
        intent.putExtra("time",sIpAddress);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * The set-time completion uses the action RET_SET_TIME, and the acknowledgement uses
     * ACK_RET_SET_TIME. Receivers must register for both if they need to see the request accepted
     * as well as finished.
     */
    @Override
    public void vRetSetDeviceTimeResult(int status) {
        Log.e(TAG,"vRetSetDeviceTimeResult:"+status);
        Intent intent = new Intent();
        intent.putExtra("result",status);
        intent.setAction("com.SmartHome.zhongnan.RET_SET_TIME");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Only result is forwarded. The cmd argument is logged nowhere and dropped.
     */
    @Override
    public void ACK_vRetSetDeviceTime(int cmd,int result) {
        Log.e(TAG,"ACK_vRetSetDeviceTime:"+result);
        Intent intent = new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_SET_TIME");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Mirrors ACK_vRetSetDeviceTime but on the get-time action, so a receiver can keep get and set
     * acknowledgements apart by action alone.
     */
    @Override
    public void ACK_vRetGetDeviceTime(int cmd, int result) {
        Log.e(TAG, "ACK_vRetGetDeviceTime:" + result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_GET_TIME");
        MyApp.app.sendBroadcast(intent);

    }

    /**
     * Camera password replies go over EventBus, not broadcasts. Event names are matched as whole
     * strings, and here the prefix "com.SmartHome.zhongnan" runs straight into the suffix with no
     * dot, unlike the broadcast actions. A subscriber must use the exact name. The cmd value is
     * carried under "msgId" so the subscriber can match the reply to its request.
     */
    @Override
    public void ACK_vRetSetDevicePassword(int cmd, int status) {

            EventMessage msg = new EventMessage("com.SmartHome.zhongnanACK_SET_CAMERA_PASSWORD_COMPLETE");
            msg.put("msgId", cmd);
            msg.put("result", status);
            EventBus.getDefault().post(msg);


    }

    /**
     * Carries only the final status under "result". There is no msgId here, unlike the ACK event
     * above.
     */
    @Override
    public void vRetSetDevicePasswordResult(int status) {

            EventMessage msg2 = new EventMessage("com.SmartHome.zhongnanSET_CAMERA_PASSWORD_COMPLETE");
            msg2.put("result", status);
            EventBus.getDefault().post(msg2);


    }

    /**
     * Network-type acknowledgement. It is broadcast with the result code only, under
     * ACK_RET_SET_NET_TYPE.
     */
    @Override
    public void ACK_vRetSetNpcSettingsNetType(int cmd,int result) {
        Log.e(TAG,"ACK_vRetSetNpcSettingsNetType:"+result);
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_SET_NET_TYPE");
        intent.putExtra("result",result);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Completion of a network-type change, sent on RET_SET_NET_TYPE. It is separate from the
     * RET_GET_NET_TYPE action used for the current type below.
     */
    @Override
    public void vRetSetNetTypeResult(int status) {
        Log.e(TAG, "vRetSetNetTypeResult:" + status);
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_SET_NET_TYPE");
        intent.putExtra("result",status);
        MyApp.app.sendBroadcast(intent);

    }

    /**
     * The current network type is carried under the key "type", not "result", so receivers must
     * read that key.
     */
    @Override
    public void vRetGetNetTypeResult(int netType) {
        Log.e(TAG,"vRetGetNetTypeResult:"+netType);
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_NET_TYPE");
        intent.putExtra("type",netType);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Acknowledgement for a Wi-Fi set request, sent on ACK_RET_SET_WIFI.
     */
    @Override
    public void ACK_vRetSetWifi(int cmd,int result) {
        Log.e(TAG,"ACK_vRetSetWifi:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_SET_WIFI");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * The Wi-Fi list acknowledgement uses the action ACK_GET_SET_WIFI, which differs from
     * ACK_RET_SET_WIFI above. A receiver can therefore tell a list request's ACK from a set
     * request's ACK. The requestID is not forwarded.
     */
    @Override
    public void ACK_vRetGetWifiList(int requestID,int result) {
        Log.e(TAG,"ACK_vRetGetWifiList:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_GET_SET_WIFI");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * One SDK callback serves two outcomes, chosen by iReslt. With 1, the scan data goes out on
     * RET_GET_WIFI as parallel arrays (iType, iStrength, names) plus the count and the current
     * index. With any other value, only the code goes out, and on RET_SET_WIFI. For example,
     * iReslt = 0 produces a RET_SET_WIFI intent with result 0 and no list. A receiver waiting for
     * the list must therefore also handle RET_SET_WIFI.
     */
    @Override
    public void vRetWifiResult(int iReslt, int iCurrentId, int iCount, int[] iType, int[] iStrength, String[] name) {
        Log.e(TAG,"vRetWifiResult:"+iReslt+":"+iCurrentId);
        if(iReslt==1){
            Intent intent = new Intent();
            intent.setAction("com.SmartHome.zhongnan.RET_GET_WIFI");
            intent.putExtra("iCurrentId",iCurrentId);
            intent.putExtra("iCount",iCount);
            intent.putExtra("iType",iType);
            intent.putExtra("iStrength",iStrength);
            intent.putExtra("names",name);
            MyApp.app.sendBroadcast(intent);
        }else {
            Intent intent = new Intent();
            intent.putExtra("result",iReslt);
            intent.setAction("com.SmartHome.zhongnan.RET_SET_WIFI");
            MyApp.app.sendBroadcast(intent);
        }
    }
    /*
   获取报警ID状态
    */

    @Override
    public void vRetBindAlarmIdResult(int nIndex, int nStatus,int iCount, String[] ContactIdList) {
        // Starts as null and is always assigned in one of the two branches below before the post,
        // so the posted message is never null.
        EventMessage msg=null;
       // Any status other than 1 posts SET_ALARM_ID_COMPLETE with no fields at all.
       // vRetDeleteDeviceAlarmID posts the same name with "result" and "id". Subscribers to that
       // name must cope with both shapes, for example by treating a missing "result" as absent.
       if (nStatus != 1) {
             msg = new EventMessage("com.SmartHome.zhongnanSET_ALARM_ID_COMPLETE");

        } else {
           // Status 1 carries the bound list: nIndex under "id", iCount under "maxCount", and the
           // ContactIdList array under "userIds".
           msg = new EventMessage("com.SmartHome.zhongnanGET_ALARM_ID_COMPLETE");
            msg.put("result", nStatus);
            msg.put("id", nIndex);
            msg.put("maxCount", iCount);
            msg.put("userIds", ContactIdList);
        }
       EventBus.getDefault().post(msg);
    }




    /**
     * The motion-detection state is posted under "status" as GET_MOTION_COMPLETE.
     */
    @Override
    public void vRetGetMotionResult(int status) {
        EventMessage msg = new EventMessage("com.SmartHome.zhongnanGET_MOTION_COMPLETE");
        msg.put("status", status);
        EventBus.getDefault().post(msg);

    }

    /**
     * The set reply is posted under GET_MOTION, without the COMPLETE suffix. Subscribers tell a
     * set confirmation from a get reply only by this name difference.
     */
    @Override
    public void vRetSetMotionResult(int status) {


            EventMessage msg = new EventMessage("com.SmartHome.zhongnanGET_MOTION");
            msg.put("status", status);
            EventBus.getDefault().post(msg);


    }

    /**
     * Posts the buzzer state under "status" and logs it at info level.
     */
    @Override
    public void vRetGetBuzzerResult(int status) {


            EventMessage msg = new EventMessage("com.SmartHome.zhongnanGET_CAMERA_BUZZER_COMPLETE");
            msg.put("status", status);
        Log.i(TAG, "vRetGetBuzzerResult: "+status);
            EventBus.getDefault().post(msg);


    }

    /**
     * The set-buzzer reply is only logged. No event or broadcast follows, so nothing in the app is
     * told that the change finished.
     */
    @Override
    public void vRetSetBuzzerResult(int status) {

        Log.i(TAG, "vRetSetBuzzerResult: "+status);
    }




    /**
     * Posts only the device id under "cameraId". The cmd and result arguments are not added, so
     * subscribers to SET_CAMERA_DEFENCE_COMPLETE learn which camera replied but not the outcome.
     */
    @Override
    public void ACK_vRetSetRemoteDefence(String id, int cmd,int result) {

            EventMessage msg = new EventMessage("com.SmartHome.zhongnanSET_CAMERA_DEFENCE_COMPLETE");
            msg.put("cameraId", id);
            EventBus.getDefault().post(msg);


    }

    /**
     * Acknowledgement for a remote-record set request. It carries the result code under "result".
     */
    @Override
    public void ACK_vRetSetRemoteRecord(int requestID,int result) {
        Log.e(TAG,"ACK_vRetSetRemoteRecord:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_SET_REMOTE_RECORD");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * The defence value is stored on the matching CameraModel inside FamilyManager's current
     * family, not in the event. Subscribers to GET_CAMERA_DEFENCE_COMPLETE must read camera.value
     * from the model. Without a current family, the reply is dropped.
     */
    @Override
    public void vRetGetRemoteDefenceResult(String sIpAddress, int nValue) {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return;
        Iterator<RoomModel> iterator = FamilyManager.getFamilyManager()
                .getCurrentFamily().rooms.iterator();
        while (iterator.hasNext()) {
            RoomModel roomModel = iterator.next();
            Iterator<CameraModel> iterator1 = roomModel.cameras.iterator();
            while (iterator1.hasNext()) {
                CameraModel camera = iterator1.next();
                // Ids are compared as strings, so a numeric cameraId of 123 matches an argument of
                // "123". If no camera matches, nothing is posted.
                if (String.valueOf(camera.cameraId).equals(sIpAddress)) {
                    camera.value = nValue;
                    EventMessage msg = new EventMessage(
                            "com.SmartHome.zhongnanGET_CAMERA_DEFENCE_COMPLETE");
                    EventBus.getDefault().post(msg);
                    // The break leaves only the inner camera loop, so the outer loop still visits
                    // the remaining rooms. If the same id appears in two rooms, both models are
                    // updated and two events are posted.
                    break;
                }
            }
        }
    }

    /**
     * Remote-record state uses the key "state" rather than "result", both here and in the set
     * reply below.
     */
    @Override
    public void vRetGetRemoteRecordResult(int result) {
        Log.e(TAG,"vRetGetRemoteRecordResult:"+result);
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_REMOTE_RECORD");
        intent.putExtra("state",result);
        MyApp.app.sendBroadcast(intent);
    }

    @Override
    public void vRetSetRemoteRecordResult(int result) {
        Log.e(TAG,"vRetSetRemoteRecordResult:"+result);
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_SET_REMOTE_RECORD");
        intent.putExtra("state",result);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Acknowledgement of an update check, sent on ACK_RET_CHECK_DEVICE_UPDATE.
     */
    @Override
    public void ACK_vRetCheckDeviceUpdate(int requestID,int result) {
        Log.e(TAG,"ACK_vRetCheckDeviceUpdate:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_CHECK_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * The update-check result carries both version strings and the device id. The device id goes
     * under "contactId" so a receiver can route the reply when several devices are checked. The
     * current version's key is "cur_version", not the parameter name.
     */
    @Override
    public void vRetCheckDeviceUpdate(String id,int nResult, String curr_version, String upg_version) {
        Log.e("vRetCheckDeviceUpdate", "vRetCheckDeviceUpdate:"+nResult+"cur_version-->"+curr_version+"upg_version-->"+upg_version);
        Intent intent =new Intent();
        intent.putExtra("result",nResult);
        intent.putExtra("cur_version",curr_version);
        intent.putExtra("upg_version",upg_version);
        intent.putExtra("contactId", id);
        intent.setAction("com.SmartHome.zhongnan.RET_CHECK_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Acknowledgement of an update start. The requestID is not forwarded.
     */
    @Override
    public void ACK_vRetDoDeviceUpdate(int requestID,int result) {
        Log.e(TAG,"ACK_vRetDoDeviceUpdate:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_DO_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Update progress or outcome for one device. nMax goes under "value" and the device id under
     * "contactId".
     */
    @Override
    public void vRetDoDeviceUpdate(String id,int nResult, int nMax) {
        Log.e(TAG,"vRetDoDeviceUpdate:"+nResult);
        Intent intent =new Intent();
        intent.putExtra("result",nResult);
        intent.putExtra("value",nMax);
        intent.putExtra("contactId",id);
        intent.setAction("com.SmartHome.zhongnan.RET_DO_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Acknowledgement of an update cancel, sent on ACK_RET_CANCEL_DEVICE_UPDATE.
     */
    @Override
    public void ACK_vRetCancelDeviceUpdate(int requestID,int result) {
        Log.e(TAG,"ACK_vRetCancelDeviceUpdate:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_CANCEL_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Final result of an update cancel, sent on RET_CANCEL_DEVICE_UPDATE.
     */
    @Override
    public void vRetCancelDeviceUpdate(int result) {
        Log.e(TAG,"vRetCancelDeviceUpdate:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.RET_CANCEL_DEVICE_UPDATE");
        MyApp.app.sendBroadcast(intent);

    }

    /**
     * Acknowledgement for the playback file list request. The actual list arrives separately
     * through vRetGetRecordFiles.
     */
    @Override
    public void ACK_vRetGetRecordFileList(int requestID,int result) {
        Log.e(TAG,"ACK_vRetGetRecordFileList:"+result);
        Intent intent =new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.SmartHome.zhongnan.ACK_RET_GET_PLAYBACK_FILES");
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * The file names and option1 are forwarded. option1 is a byte extra, so receivers read it with
     * getByteExtra. The flag argument is not forwarded.
     */
    @Override
    public void vRetGetRecordFiles(String[] recordList, byte flag, byte option1) {
        Intent intent =new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_PLAYBACK_FILES");
        intent.putExtra("recordList",recordList);
        intent.putExtra("option1", option1);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Friend-status replies are only logged. Device online states reach the app through
     * vRetGetIndexFriendStatus instead.
     */
    @Override
    public void vRetGetFriendStatus(int result, String[] contactId, int[] onLineStatus, int[] mode, boolean isFriend) {
        Log.e(TAG,"vRetGetFriendStatus:"+result);

    }


    /*
      摄像头SD卡总容量剩余容量
       */
    @Override
    public void vRetGetSdCard(int total_capacity, int remain_capacity, int SDcardID, int state) {
        // Capacities, the card id and the state are forwarded unchanged as int extras. No
        // conversion or unit change happens here.
        Intent intent = new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_SD_CARD_CAPACITY");
        intent.putExtra("total_capacity", total_capacity);
        intent.putExtra("remain_capacity", remain_capacity);
        intent.putExtra("SDcardID", SDcardID);
        intent.putExtra("state", state);
        MyApp.app.sendBroadcast(intent);
        Log.e("sdid",""+SDcardID);
    }

    /*
    获取SD卡信息
     */
    @Override
    public void ACK_vRetGetSDCard(int nRequestType, int nResult) {
        // The ACK result is written to the static BroadcastManager.SD_Status before the broadcast
        // is sent. Code that checks SD_Status later sees the latest value even if it missed the
        // broadcast.
        BroadcastManager.SD_Status = nResult;
        Intent intent = new Intent();
        intent.setAction("com.SmartHome.zhongnan.ACK_GET_SD_CARD_CAPACITY");
        intent.putExtra("result", nResult);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Acknowledgement of an SD format request, sent on ACK_GET_SD_CARD_FORMAT.
     */
    @Override
    public void ACK_vRetSdFormat(int nRequestType, int nResult) {
        Intent intent = new Intent();
        intent.setAction("com.SmartHome.zhongnan.ACK_GET_SD_CARD_FORMAT");
        intent.putExtra("result", nResult);
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Final format result, sent on RET_GET_SD_CARD_FORMAT.
     */
    @Override
    public void vRetSdFormat(int nResult) {
        Intent intent = new Intent();
        intent.setAction("com.SmartHome.zhongnan.RET_GET_SD_CARD_FORMAT");
        intent.putExtra("result", nResult);
        MyApp.app.sendBroadcast(intent);
    }
   /*
      删除报警ID状态
       */

    @Override
    public void vRetDeleteDeviceAlarmID(String contactId, int groupId, int result) {
            // The result and the device id are added to the message before it is posted; groupId
            // goes no further.
            EventMessage msg = new EventMessage("com.SmartHome.zhongnanSET_ALARM_ID_COMPLETE");
            msg.put("result", result);
            msg.put("id", contactId);
            EventBus.getDefault().post(msg);
    }
   /*
    获取报警图片
     */
    @Override
    public void vRetGetAllarmImage(int size, String fileName, int result) {
        // The action is given in the constructor, and, like the EventBus names, it has no dot
        // after the package prefix. The size argument is stored under "id" and the result under
        // "errorCode".
        Intent intent =new Intent("com.SmartHome.zhongnanGET_CAMERA_IMAGE_COMPLETE");
        intent.putExtra("id", size);
        intent.putExtra("fileName", fileName);
        intent.putExtra("errorCode", result);
        // Sent as an ordered broadcast with no permission. Android delivers it to one receiver at
        // a time by priority, and any receiver may abort it before lower-priority ones see it.
        MyApp.app.sendOrderedBroadcast(intent,null);
    }

    /*
       设备类型
        */
    @Override
    public void vRetDeviceType(String contactId, int result, int useFulResult) {
        // The two type codes are posted as "mainType" and "subType" together with the device id,
        // so a subscriber can store the type per camera.
        EventMessage msg2 = new EventMessage("com.SmartHome.zhongnanGET_CAMERA_MODE");
        msg2.put("mainType", result);
        msg2.put("subType", useFulResult);
        msg2.put("id", contactId);
        EventBus.getDefault().post(msg2);
    }

   /*
    移动侦测灵敏度状态
     */
    @Override
    public void vRetGetMotionSensResult(int status) {
            // The sensitivity is posted under "value" rather than "status".
            EventMessage msg = new EventMessage("com.SmartHome.zhongnanGET_MOTION_SENS_COMPLETE");
            msg.put("value", status);
            EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetSetMotionSensResult(int status) {
            // The set reply again drops the COMPLETE suffix, matching the motion pattern above.
            // The value is posted under "value" as in the get reply.
            EventMessage msg = new EventMessage("com.SmartHome.zhongnanGET_MOTION_SENS");
            msg.put("value", status);
            EventBus.getDefault().post(msg);
    }


    // When set, device status replies are posted as a full list instead of a single state
     private boolean checkStatus;

    /**
     * The flag is read when a status reply arrives, not when the request is made. It must be set
     * before the request and stays set until changed again.
     */
    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    @Override
    public void vRetGetIndexFriendStatus(int iResult, String[] contactId, int[] contactType, int[] onLineState, int[] version, int[] suppVideoParam, int[] videoParamVersion, byte lpBuf, long[] pIps) {
        // With checkStatus set, the full id and state arrays go out as GET_DEV_STATUS_COMPLETE for
        // a bulk check.
        if(checkStatus){
            EventMessage msg2 = new EventMessage("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE");
            msg2.put("cameraIds",contactId);
            msg2.put("status",onLineState);
            EventBus.getDefault().post(msg2);
        }else {
            // Otherwise the event name is plain "DEV_STATUS" with no package prefix. It carries
            // only onLineState[0], the first entry, alongside the whole id array. An empty
            // onLineState array would throw ArrayIndexOutOfBoundsException here.
            EventMessage msg2 = new EventMessage("DEV_STATUS");
            msg2.put("cameraIds",contactId);
            msg2.put("status",onLineState[0]);
            EventBus.getDefault().post(msg2);
        }

    }

    /**
     * Door-open acknowledgements have an empty body and are not relayed.
     */
    @Override
    public void ACK_OpenDoor(int nRequestType, int nResult) {

    }

    /**
     * Posts SET_CAMERA_LAMP_COMPLETE with no fields. Neither the device id nor nStatus is added.
     */
    @Override
    public void vRetSetWhiteLight(String id,int nStatus) {
        EventMessage message=new EventMessage("com.SmartHome.zhongnanSET_CAMERA_LAMP_COMPLETE");
        EventBus.getDefault().post(message);
    }

    /**
     * The lamp state goes under "result" and the device id under "deviceId". Posting happens
     * before the log line.
     */
    @Override
    public void vRetGetWhiteLightState(String id,int status) {
        EventMessage message=new EventMessage("com.SmartHome.zhongnanGET_CAMERA_LAMP_COMPLETE");
        message.put("result",status);
        message.put("deviceId", id);
        EventBus.getDefault().post(message);
        Log.i(TAG, "vRetGetWhiteLightState: "+status);
    }

    /**
     * Every callback from here to the end of the class has an empty body, so these SDK replies are
     * not forwarded anywhere. To relay one, follow the pattern above: build an Intent or an
     * EventMessage and send it with a name its listener already uses.
     */
    @Override
    public void ACK_vRetSetInfraredSwitch(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetDefenceArea(int requestID, int result) {

    }

    @Override
    public void ACK_VRetSetKeepClient(String id, int cmd, int result) {

    }

    @Override
    public void ACK_VRetSetVisitorDevicePassword(int requestID, int result) {

    }

    @Override
    public void ACK_VRetSetLed(String id, int cmd, int result) {

    }

    @Override
    public void ACK_VRetGetLed(String id, int cmd, int result) {

    }

    @Override
    public void ACK_vResult(String contactId, int requestId) {

    }

    @Override
    public void ACK_vRetClearDefenceAreaState(int requestID, int result) {

    }

    @Override
    public void ACK_vRetGetSensorSwitchs(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetSensorSwitchs(int requestID, int result) {

    }

    @Override
    public void ACK_vRetCheckDevicePassword(int requestID, int result, String dev_version) {

    }

    @Override
    public void ACK_vRetGetDefenceArea(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetInitPassword(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetImageReverse(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetTimeZone(int requestID, int result) {

    }

    @Override
    public void ACK_VRetGetPresetPos(int requestID, int result) {

    }

    @Override
    public void ACK_vRetCustomCmd(int requestID, int result) {

    }

    @Override
    public void ACK_vRetGetPIRLight(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetPIRLight(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsMotion(int requestID, int result) {

    }

    @Override
    public void VRetGetUsb(int requestID, int result, int runCapacity, int totalCapacity) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoVolume(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoFormat(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordType(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordTime(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordPlanTime(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsMotionSens(int requestID, int result) {

    }

    @Override
    public void ACK_vRetSetPreRecord(int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsBuzzer(int requestId, int result) {

    }

    @Override
    public void ACK_vRetGetAlarmCenter(int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetAlarmCenter(int requestId, int result) {

    }

    /**
     * Firmware version details reported here are not forwarded. Version strings reach the app only
     * through the update-check broadcast.
     */
    @Override
    public void vRetGetDeviceVersion(int result, String version, int iUbootVersion, int iKernelVersion, int iRootfsVersion) {

    }

    @Override
    public void vRetGetTimeZone(int timeZone) {

    }

    @Override
    public void vRetSetInfraredSwitch(int result) {

    }

    @Override
    public void vRetSetTimeZone(int result) {

    }

    @Override
    public void vRetNVRInfo(int result, byte[] data, int length) {

    }

    @Override
    public void vRetSetInitPasswordResult(int result) {

    }

    @Override
    public void vRetClearDefenceAreaState(int result) {

    }

    @Override
    public void vRetGetNvrIpcList(String contactId, String[] ipcList, int count) {

    }

    @Override
    public void vRetRTSPType_M3(String contactId, int type) {

    }

    @Override
    public void vRetAlarmPresetMotorPos(byte[] data) {

    }

    @Override
    public void vRetPresetMotorPos(byte[] data) {

    }

    @Override
    public void vRetOfflineGroupMessage(String contactId, int groupId, int messageId, byte[] data, int length, int type) {

    }

    @Override
    public void vRetDeviceLanguege(int result, int languageCount, int currentLanguage, int[] languages) {

    }

    @Override
    public void vRetIpConfig(byte[] data) {

    }

    @Override
    public void vRetCustomCmd(int contactId, int length, byte[] data) {

    }

    @Override
    public void vRetLoginAnother(int result) {

    }

    @Override
    public void vRetFTPConfigInfo(String contactId, byte[] data) {

    }

    @Override
    public void vRetNPCSettings(int contactId, int count, int[] types, int[] values) {

    }

    @Override
    public void vRetSysMessage(String message) {

    }

    @Override
    public void vRetMessage(String contactId, String message) {

    }

    @Override
    public void vRetGroupMessage(String contactId, int groupId, int messageId, byte[] data, int length, int type) {

    }

    @Override
    public void vRetGetIRLEDResult(int result) {

    }

    @Override
    public void vRetSetIRLEDResult(String contactId, int result) {

    }

    @Override
    public void vRetDeviceNotSupportAlarmCenter() {

    }

    @Override
    public void vRetFishEyeData(int contactId, byte[] data, int length) {

    }

    @Override
    public void vRetGetAudioDeviceType(int type) {

    }

    @Override
    public void vRetGetGPIO(String contactId, int result, int bValueNs) {

    }

    @Override
    public void vRetSetGPIO(String contactId, int result) {

    }

    @Override
    public void vRetSetPreRecord(int result) {

    }

    @Override
    public void vRetGetPreRecord(int result) {

    }

    @Override
    public void vRetNPCVistorPwd(int password) {

    }

    @Override
    public void vRetSetVisitorDevicePassword(int result) {

    }

    @Override
    public void vRetDefenceSwitchStatus(int status) {

    }

    /**
     * The remote-defence set result is ignored here. Only ACK_vRetSetRemoteDefence signals
     * completion, and it carries just the camera id.
     */
    @Override
    public void vRetSetRemoteDefenceResult(String contactId, int result) {

    }

    @Override
    public void vRetSystemMsgNotify(long time, int type, byte[] data, int length) {

    }

    @Override
    public void vRetGroupMessageAck(String contactId, int groupId, int result) {

    }

    @Override
    public void vRetGroupMessageOver() {

    }

    /**
     * The defence-area data list and its group and item indices are dropped along with the result.
     */
    @Override
    public void vRetDefenceAreaResult(int result, ArrayList<int[]> data, int group, int item) {

    }


    @Override
    public void vRetVideoQuality(String contactId, byte[] videoQualityInfo) {

    }

    @Override
    public void vRetGetPIRLightControl(int result) {

    }

    @Override
    public void vRetLockInfo(String contactId, byte[] data) {

    }

    @Override
    public void vRetSetRTSPResult(String contactId, int result) {

    }

    @Override
    public void vRetSupport443DoorBell(String contactId, int result) {

    }

    @Override
    public void vRetGetAutoSnapshotSwitch(int result) {

    }

    @Override
    public void vRetSetAutoSnapshotSwitch(int result) {

    }

    @Override
    public void vRetGetDefenceSwitch(int result) {

    }

    @Override
    public void vRetSetDefenceSwitch(int result) {

    }

    @Override
    public void vRetGetDefenceWorkGroup(String contactId, byte[] data) {

    }

    @Override
    public void vRetSetDefenceWorkGroup(String contactId, byte[] data) {

    }

    @Override
    public void ACK_vRetGetDefenceWorkGroup(int requestId, int result) {

    }

    /**
     * The sensor switch states in the data list are not relayed.
     */
    @Override
    public void vRetGetSensorSwitchs(int result, ArrayList<int[]> data) {

    }

    @Override
    public void ACK_vRetGetDefenceStates(String contactId, int requestId, int result) {

    }

    @Override
    public void vRetGPIOStatus(String contactId, byte[] data) {

    }

    @Override
    public void vRecvGetPrepointSurpporte(String deviceId, int supportPoint) {

    }

    @Override
    public void vRetAPModeSurpport(String deviceId, int apmode) {

    }

    @Override
    public void vACK_RecvSetLAMPStatus(int requestID, int status) {

    }

    @Override
    public void ACK_vRetSetLEDStatus(String contactId, int requestId, int result) {

    }

    @Override
    public void vRecvSetGPIOStatus(String deviceId, byte[] data) {

    }

    @Override
    public void vRetGetLockState(String contactId, int lockState) {

    }

    @Override
    public void vRecvSetLAMPStatus(String deviceId, int mode) {

    }

    @Override
    public void vRetFocusZoom(String deviceId, int value) {

    }

    @Override
    public void ACK_vRetMessage(int requestId, int result) {

    }

    @Override
    public void vRetSetWiredAlarmInput(int status) {

    }

    @Override
    public void vRetSetWiredAlarmOut(int status) {

    }

    @Override
    public void vRetGetWiredAlarmInput(int status) {

    }

    @Override
    public void vRetGetWiredAlarmOut(int status) {

    }

    @Override
    public void vRetAlarmEmailResult(int error, String recipient) {

    }

    @Override
    public void vRetAlarmEmailResultWithSMTP(int error, String recipient, int port, byte enable, String[] account, byte flag) {

    }

    @Override
    public void ACK_vRetGetAlarmEmail(int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetAlarmEmail(int requestId, int result) {

    }

    @Override
    public void vRetSetSensorSwitchs(int result) {

    }

    @Override
    public void ACK_vRetSetLockInfo(String deviceId, int requestId, int result) {

    }

    @Override
    public void ACK_vRetGetLockInfo(String deviceId, int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetUpdateId(String deviceId, int requestId, int result) {

    }

    @Override
    public void vRetSetVisitorAuthority(String deviceId, byte[] data) {

    }

    @Override
    public void vRetDefenceFrag(String ontactId, int status) {

    }

    @Override
    public void vRetGetDeviceIPInfo(String ontactId, byte[] data) {

    }

    @Override
    public void ACK_vRetSetWiredAlarmInput(int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetWiredAlarmOut(int requestId, int result) {

    }

    /**
     * Alarm bind-id acknowledgements are empty. Bound ids reach subscribers only through
     * vRetBindAlarmIdResult.
     */
    @Override
    public void ACK_vRetSetAlarmBindId(int requestId, int result) {

    }

    @Override
    public void ACK_vRetGetAlarmBindId(int requestId, int result) {

    }

    @Override
    public void vRetDeviceNotSupport(String id) {

    }

    @Override
    public void ACK_vRetSetAutomaticUpgrade(int requestId, int result) {

    }

    @Override
    public void vRetSetAutomaticUpgrade(int result) {

    }

    @Override
    public void vRetGetAutomaticUpgrade(int result) {

    }

    @Override
    public void vRetSetRecordTypeResult(int result) {

    }

    @Override
    public void vRetSetRecordTimeResult(int result) {

    }

    @Override
    public void vRetSetRecordPlanTimeResult(int result) {

    }

    @Override
    public void vRetGetVideoVolumeResult(int result) {

    }

    @Override
    public void vRetGetVideoFormatResult(int result) {

    }

    @Override
    public void vRetGetRecordTypeResult(int result) {

    }

    @Override
    public void vRetGetRecordTimeResult(int result) {

    }

    @Override
    public void vRetGetRecordPlanTimeResult(String result) {

    }

    /**
     * Overloads the two-argument vRetSetGPIO above. Both bodies are empty.
     */
    @Override
    public void vRetSetGPIO(int result) {

    }

    @Override
    public void vRetSetVolumeResult(int result) {

    }

    @Override
    public void vRetSetVideoFormatResult(int result) {

    }

    @Override
    public void vRetSetApStaWifiInfo(String ontactId, byte[] data) {

    }

    @Override
    public void ACK_vRetSetApStaWifiInfo(String ontactId, int requestId, int result) {

    }

    @Override
    public void vRetWhiteLightScheduleTimeSetting(String id, byte[] data) {

    }

    @Override
    public void vRetSetWhiteLightSchedule(String id, int result) {

    }

    @Override
    public void vRetSetWifiMode(String id, int status) {

    }

    @Override
    public void vRetGetWhiteLightSupport(String id, int status) {

    }

    @Override
    public void ACK_vRetSetApStart(String id, int requestId, int result) {

    }

    @Override
    public void vRetGetInfraredSwitch(int result) {

    }

    @Override
    public void vRetGetAlarmCenter(int result, int state, String ipdomain, int port, String userId) {

    }

    @Override
    public void vRetSetRTSPPWD(String id, int status) {

    }

    @Override
    public void ACK_vRetGetDeviceVersion(int requestId, int result) {

    }

    @Override
    public void vRetGetLEDResult(String id, int status) {

    }

    @Override
    public void vRetSetLEDResult(String id, int status) {

    }

    @Override
    public void vRetSetApStart(String id, int status) {

    }

    @Override
    public void ACK_vRetSetVideoQuality(int requestId, int result) {

    }

    @Override
    public void vRetGetRTSPResult(String id, int status) {

    }

    @Override
    public void ACK_vRetGetFTPInfo(int requestId, int result) {

    }

    @Override
    public void vRetGetVisitorAuthority(String ontactId, byte[] data) {

    }

    @Override
    public void ACK_vRetGetVisitorAuthority(String ontactId, int result) {

    }

    @Override
    public void vRetDefenceSwitchStatusResult(byte[] data) {

    }

    @Override
    public void vRetGetFocusZoom(String ontactId, int requestId, int result) {

    }

    @Override
    public void ACK_vRetGetVideoQuality(int requestId, int result) {

    }

    @Override
    public void vRetDefenceAreaName(String ontactId, byte[] data) {

    }

    @Override
    public void vRetFishInfo(String ontactId, byte[] data) {

    }

    @Override
    public void ACK_vRetSetVisitorAuthority(String ontactId, int result) {

    }

    @Override
    public void ACK_VRetGetNvrInfo(String id, int requestId, int result) {

    }

    @Override
    public void ACK_VRetGetNvrIpcList(int requestId, int result) {

    }

    @Override
    public void ACK_vRetGetApIsWifiSetting(String id, int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetGPIO(int requestId, int result) {

    }

    @Override
    public void ACK_vRetSetGPIO1_0(int requestId, int result) {

    }

    /**
     * Lamp status is not relayed from here. The lamp state reaches subscribers through
     * vRetGetWhiteLightState.
     */
    @Override
    public void vRecvGetLAMPStatus(String deviceId, int status) {

    }

    @Override
    public void vRetGetApIsWifiSetting(String id, byte[] data) {

    }

    @Override
    public void vRetGetImageReverseResult(int result) {

    }

    @Override
    public void vRetSetAlarmCenter(int result) {

    }

    @Override
    public void vRetSetFocusZoom(String id, int requestId, int result) {

    }

    @Override
    public void vRetSetImageReverse(int result) {

    }

    @Override
    public void vRetVisitorAuthority(String id, int status) {

    }


}
