/*
 * Keep-alive service that, when no MQTT client exists, logs in again in the background and
 * rebuilds the in-memory family and gateway device state. Start, create and destroy each ask for
 * the guard service to start if the check reports it stopped, and each start does the same for the
 * door service. The reload chain runs AutoLoginTask, then GetFamilyTask, then either a local
 * database query or GetGatewayDevicesTask, with the tasks reading the time, nowtime and id fields
 * that onStartCommand set. Once gateway devices load, gateway info is requested from MQTT,
 * setRealive is called and a completion event is posted on EventBus.
 */
package com.SmartHome.zhongnan.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.ServiceMangerUtils;
import com.SmartHome.zhongnan.util.UniqueUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个service 负责保活，检测keepalive并尝试重新连上mqtt服务器
 */
public class JSService extends Service {


    public static final String TAG = "JSService";


    /**
     * User id for the family fetch: the current user's uid, or the stored UID when no current user
     * is loaded.
     */
    int id = 0;
    /**
     * Second values compared in AutoLoginTask; they are set only when the MQTT client is null, the
     * only case that starts the task reading them.
     */
    Long time,nowtime;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServiceTwo();
        startDoor();

        // Only with no MQTT client is the login-and-reload chain started; otherwise this start
        // only requests the companion services.
        if (MqttManager.getMqttManager().mqttClient == null) {
            // Both values are cut to whole seconds before their gap is compared with 120: a stored
            // 1000000 gives time 1000, a clock of 1100000 ms gives nowtime 1100, a gap of 100, so
            // families are not refetched.
            time = SPManager.getSPManager().getRealive(this) / 1000;
            nowtime = System.currentTimeMillis() / 1000;
            if (UserManager.getUserManager().getCurrentUser(this) == null) {
                id = SPManager.getSPManager().getUID(this);
            } else {
                id = UserManager.getUserManager().getCurrentUser(this).uid;
            }
            // Login uses the saved username and cookie plus the device unique id; its result
            // decides whether GetFamilyTask runs.
            new AutoLoginTask(SPManager.getSPManager().getUsername(JSService.this), SPManager.getSPManager().getCookie(JSService.this)).execute();
        }

        // START_STICKY asks the system to recreate the service after a kill and call this again
        // with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startServiceTwo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startServiceTwo();
    }



    /**
     * The running-service check keeps an already running DoorRegistService from getting another
     * start command.
     */
    public void startDoor(){
        if(!ServiceMangerUtils.isServiceWorked(getApplicationContext().getApplicationContext(),"DoorRegistService")){
            Intent i = new Intent(JSService.this, DoorRegistService.class);
            startService(i);
        }
    }
        private void startServiceTwo () {
            if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), "JSGuardService")) {
                Intent i = new Intent(JSService.this, JSGuardService.class);
                startService(i);
            }
        }
        private void startServiceJob () {
            if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), "JSService")) {
                Intent i = new Intent(JSService.this, JSService.class);
                startService(i);
            }
        }

        /**

         * 重新尝试登录

         */
        private class AutoLoginTask extends AsyncTask{

            private String username;

            private String cookie;

            public AutoLoginTask(String username, String cookie) {
                this.username = username;

                this.cookie = cookie;
            }

            @Override

            protected void onPreExecute() {

            }

            @Override

            protected Object doInBackground(Object[] params) {

                return NetManager.getNetManager().autoLogin(username, cookie, UniqueUtil.getUniqueId(JSService.this));

            }

            @Override

            protected void onPostExecute(Object o) {

                // The result is either the marker SERVER_EXCEPTION or JSON whose boolean success
                // must be true; bad JSON or a missing field throws, is caught below and ends the
                // chain.
                String autoResult = o.toString();
                try {
                    if (!autoResult.equals("SERVER_EXCEPTION")) {
                        JSONObject resultObject = new JSONObject(autoResult);
                        if (resultObject.getBoolean("success")) {

                            // 从未刷新过，或距上次刷新已满120秒时重新获取家庭
                            if (time == 0) {
                                new GetFamilyTask(id).execute();
                            } else if (time != 0 && nowtime - time >= 120) {
                                // Reached at a gap of 120 seconds or more; the example gap of 100
                                // from onStartCommand starts no task.
                                new GetFamilyTask(id).execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private class GetFamilyTask extends AsyncTask {

            private int uid;

            public GetFamilyTask(int uid) {

                this.uid = uid;

            }

            @Override

            protected void onPreExecute() {

            }

            @Override

            protected Object doInBackground(Object[] params) {

                return NetManager.getNetManager().getFamily(uid);

            }

            @Override

            protected void onPostExecute(Object o) {

                String s = o.toString();

                // Old families are cleared only once a non-error response arrives, so if parsing
                // then fails, the list and current family stay empty.
                if (!s.equals("SERVER_EXCEPTION")) {
                    //清空集合和当前家庭缓存
                    FamilyManager.getFamilyManager().familyList.clear();
                    FamilyManager.getFamilyManager().clearCurrentFamily();
                    try {

                        // resolveGetFamilyResult refills familyList and the current family from
                        // this object; with no families, MQTT is not initialised.
                        JSONObject familyResult = new JSONObject(s);
                        //初始化内存中的家庭信息
                        FamilyManager.getFamilyManager().resolveGetFamilyResult(JSService.this,familyResult);
                        //如果家庭信息不为空
                        if (FamilyManager.getFamilyManager().familyList.size() >= 1) {
                            //先初始化MQTT
                            MqttManager.getMqttManager().init(JSService.this);
                            //获取当前家庭
                            final FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
                            if (family != null) {
                                // Stored gateway version equal to or above the server's, with the
                                // clear-SQLite flag unset, reads devices from the local database;
                                // otherwise they are fetched. Stored 3 against server 3 stays
                                // local, stored 2 against server 3 refetches.
                                if (SPManager.getSPManager().getFamilyGatewayDeviceVer(JSService.this, family.id) >= family.gatewayDeviceVer && !SPManager.getSPManager().getGWIsClearSqlite(JSService.this)) {
                                    //存本地读本地
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Queries the local gateway rows for this family id,
                                            // passed as a string, off the main thread; results
                                            // come through the listener set just below.
                                            DaoHelper.getHelper().queryGatewayForFid(JSService.this, family.id+"", true);
                                        }
                                    });
                                    thread.start();
                                    //接口方法
                                    DaoHelper.getHelper().setOnQueryGWCompleteListern(new DaoHelper.QueryComplete() {
                                        @Override
                                        public void onQueryComplete(JSONObject queryResult) {
                                            try {
                                                // An empty gateway_list falls back to the network
                                                // fetch, started on the thread pool executor so it
                                                // does not wait in the default serial AsyncTask
                                                // queue.
                                                if (queryResult.getJSONArray("gateway_list").length() > 0) {
                                                    DeviceManager.getDeviceManager().resolveGetGWDevResult(JSService.this, queryResult);
                                                    MqttManager.getMqttManager().getGatewayInfo();
                                                    SPManager.getSPManager().setRealive(JSService.this);
                                                } else {
                                                    //网络端读写
                                                    new GetGatewayDevicesTask(family.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    // The fetch posts the completion event once its devices are in.
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Posted when the local data was used or its JSON was
                                            // unreadable.
                                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_COMPLETE"));

                                        }
                                    });
                                } else {
                                    //网络端读写
                                    new GetGatewayDevicesTask(family.id).execute();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        private class GetGatewayDevicesTask extends AsyncTask {
            private int familyId;

            public GetGatewayDevicesTask(int familyId) {
                this.familyId = familyId;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object[] params) {
                return NetManager.getNetManager().getGateway(familyId);
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = o.toString();
                // On the SERVER_EXCEPTION marker nothing below runs, so no completion event is
                // posted.
                if (!result.equals("SERVER_EXCEPTION")) {
                    try {
                        // The flag is reset before parsing, so it stays cleared even when the JSON
                        // is unreadable, letting a later load use the local path when versions
                        // allow.
                        SPManager.getSPManager().setGWIsClearSqlite(JSService.this, false);
                        JSONObject resObj = new JSONObject(result);
                        DeviceManager.getDeviceManager().resolveGetGWDevResult(JSService.this, resObj);
                        MqttManager.getMqttManager().getGatewayInfo();
                        SPManager.getSPManager().setRealive(JSService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // As on the local path, posted even when the response cannot be read.
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_COMPLETE"));
                    }
                }
            }
        }

    }
