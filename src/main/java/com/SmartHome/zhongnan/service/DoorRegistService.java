/*
 * Chains network steps for the doorbell account derived from the stored username, each time an
 * intent is handled. RegisterTask's reply decides whether the credentials are saved and, for
 * failure code "001", whether a doorbell login runs. That login starts and binds
 * KeepBackLocalService. Separately, getToken leads to loginNew, then addDoorBell and
 * getBindDoorBell, and finally SyncDoorBellTask posts each device serial with its bound user
 * phones. Every onFailure does nothing, so a chain stops at whichever step fails. mDoorBellUser is
 * written by the login callback and read by the service connection and the delayed friend fetch.
 */
package com.SmartHome.zhongnan.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;
import cn.jcyh.mysmartdemo.control.DoorBellControlCenter;
import cn.jcyh.mysmartdemo.http.action.DoorBellAction;
import cn.jcyh.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.jcyh.mysmartdemo.service.KeepBackLocalService;
import cn.jcyh.mysmartdemo.util.SharePreUtil;
import cn.jcyh.nimlib.entity.BindDoorbellUser;
import cn.jcyh.nimlib.entity.Doorbell;
import cn.jcyh.nimlib.entity.DoorbellRequest;
import cn.jcyh.nimlib.entity.TokenRequest;
import cn.jcyh.nimlib.entity.TokenResponse;
import cn.jcyh.nimlib.entity.UserRequest;
import cn.jcyh.nimlib.http.HttpAction;
import cn.jcyh.nimlib.http.OnHttpRequestListener;

import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.szjcyh.demo.control.ControlCenter;
import com.szjcyh.demo.service.MainService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册智能门铃用户等
 */

public class DoorRegistService extends IntentService {
    /**
     * Binder of KeepBackLocalService, set when the connection is made and used once to hand over
     * mDoorBellUser.
     */
    private KeepBackLocalService.MyBinder mBinder;
    /**
     * Doorbell user from a login reporting at least one device. It must be set before the service
     * connects, because onServiceConnected passes it on.
     */
    private DoorBellUser mDoorBellUser;

    public DoorRegistService() {
        super("DoorRegistService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Registration runs on an AsyncTask while getToken sends its own request, so the two
        // chains do not wait for each other.
        String tel = SPManager.getSPManager().getUsername(this);
        new RegisterTask(tel, "DOORBELL_PASSWORD_PLACEHOLDER").execute();
        getToken();
    }

    public void getToken() {
        // The token account is the literal "znyk" followed directly by the stored username.
        TokenRequest tokenRequest = new TokenRequest("znyk" + SPManager.getSPManager().getUsername(this));
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                if (tokenResponse != null) {
                    // A null response ends the chain. Otherwise the returned user id and access
                    // token are used for the next login.
                    loginNew(tokenResponse.getUserId(), tokenResponse.getAccessToken());
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {

            }
        });
    }

    /**
     * On a successful login the user is stored, MainService is started, and the doorbell sync
     * begins.
     */
    public void loginNew(String userName, final String token) {
        LoginInfo loginInfo = new LoginInfo(userName, token);
        HttpAction.getHttpAction().login(loginInfo, new OnHttpRequestListener<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (loginInfo != null) {
                    // The account returned by the login is used as both user id and user name,
                    // paired with the token from getToken.
                    UserRequest userRequest = new UserRequest();
                    userRequest.setUserId(loginInfo.getAccount());
                    userRequest.setAccessToken(token);
                    userRequest.setUserName(loginInfo.getAccount());
                    addDoorBell(userRequest);
                    ControlCenter.getUserManager().setUser(userRequest);
                    startService(new Intent(DoorRegistService.this, MainService.class));
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {

            }
        });
    }

    public void addDoorBell(UserRequest userRequest) {
        HttpAction.getHttpAction().getDoorbells(userRequest, new OnHttpRequestListener<List<Doorbell>>() {
            @Override
            public void onSuccess(List<Doorbell> doorbellList) {
                getBindDoorBell(doorbellList);
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {
            }
        });
    }

    public void getBindDoorBell(List<Doorbell> doorbellList) {
        // count starts at the number of doorbells and is kept in a one-element array so the
        // anonymous callbacks can decrement it. The list is synced only when count reaches zero.
        // For example, 3 doorbells give count 3, and the third successful reply posts
        // {"list":[three entries]}.
        final int size = doorbellList.size();
        final int[] count = {doorbellList.size()};
        // An empty list returns before any request is made, so no sync is sent.
        if (size <= 0) return;
        final JSONObject jsonObject0 = new JSONObject();
        final JSONArray jsonArray1 = new JSONArray();
        for (int i = 0; i < size; i++) {
            final String deviceId = doorbellList.get(i).getDeviceId();
            DoorbellRequest doorbellRequest = new DoorbellRequest(deviceId);
            HttpAction.getHttpAction().getBindDoorbellUsers(doorbellRequest, new OnHttpRequestListener<List<BindDoorbellUser>>() {
                @Override
                public void onSuccess(List<BindDoorbellUser> bindDoorbellUsers) {
                    count[0]--;
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonObject.put("sn", deviceId);
                        for (BindDoorbellUser bindDoorbellUser : bindDoorbellUsers) {
                            // Each phone entry is a bound user's name with every "znyk_znyk"
                            // removed. For example, "znyk_znyk123" becomes "123".
                            jsonArray.put(bindDoorbellUser.getUserName().replace("znyk_znyk", ""));
                        }
                        jsonObject.put("userPhones", jsonArray);
                        jsonArray1.put(jsonObject);
                        if (count[0] == 0) {
                            jsonObject0.put("list", jsonArray1);
                            syncDoorbell(jsonObject0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMsg) {
                }
            });
        }
    }

    public void syncDoorbell(JSONObject jsonObject) {
        SyncDoorBellTask syncDoorBellTask = new SyncDoorBellTask(jsonObject);
        syncDoorBellTask.execute();
    }

    private void login(String account, String password) {
        // An empty account or password ends the login before any request.
        if ("".equals(account) || "".equals(password)) {
            return;
        }

        DoorBellAction.getInstance(getApplicationContext()).loginDoorBell(account, password,
                new HttpCallBackListener<DoorBellUser>() {
                    @Override
                    public void onSuccess(DoorBellUser t) {
                        // Only a user with device_count above zero is kept. Its service is
                        // started, and then bound so the binder can receive that user.
                        if (t.getDevice_count() > 0) {
                            mDoorBellUser = t;
                            Intent intent = new Intent(DoorRegistService.this, KeepBackLocalService.class);
                            startService(intent);
                            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);//绑定服务,拿到iBinder
                            // Friend data is requested 2000 ms later, independently of whether the
                            // bind has completed by then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //获取门铃好友
                                    DoorBellControlCenter.getInstance(DoorRegistService.this).getFriendDatas(mDoorBellUser);
                                }
                            }, 2000);

                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder receives the user, and the connection is released right away because it
            // served only this hand-off. The service keeps running because it was also started
            // with startService.
            mBinder = (KeepBackLocalService.MyBinder) service;
            mBinder.updateDoorbellUser(mDoorBellUser);
            DoorRegistService.this.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Registers the doorbell account in the background and interprets the JSON reply on the main
     * thread.
     */
    private class RegisterTask extends AsyncTask {
        private String username;
        private String password;

        public RegisterTask(String tel, String pwd) {
            this.username = tel;
            this.password = pwd;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().RegistDoorBell(username, password);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A reply that is not JSON, or that lacks status or code where they are read, ends in
            // the JSONException catch.
            String str = o.toString();
            try {
                JSONObject jsonObj = new JSONObject(str);
                Log.d("intoMaindoor", "RegisterTask:  " + str);
                String status = jsonObj.getString("status");
                // "success" saves the account and password. "failure" with code "001" saves them
                // and then logs in with them. Any other status or code changes nothing.
                if ("success".equals(status)) {
                    SharePreUtil shareUtil = SharePreUtil.getInstance(getApplicationContext());
                    shareUtil.setString("account", username);
                    shareUtil.setString("pwd", password);
                } else if ("failure".equals(status)) {
                    String code = jsonObj.getString("code");
                    if ("001".equals(code)) {
                        SharePreUtil shareUtil = SharePreUtil.getInstance(getApplicationContext());
                        shareUtil.setString("account", username);
                        shareUtil.setString("pwd", password);
                        login(username, password);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the collected doorbell list in the background. The reply is not used.
     */
    private class SyncDoorBellTask extends AsyncTask {
        private JSONObject jsonObject;

        public SyncDoorBellTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().SyncNewDoorBell(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }
}
