/*
 * Handles the buttons of a daily-features screen, each routed by id through one onClick. Most
 * buttons open an activity at once. Three first do remote work: the door bell button logs in with
 * a stored account, the new door bell button chains a token request, a messaging login and a
 * ControlCenter user update, and the background-music button loads the user's bound OTT boxes on a
 * background task. It then lets the user choose one from a dialog. Both door bell paths show
 * MainActivity's loading view before the first request, and callbacks check getActivity() before
 * touching it, because replies can arrive after the fragment has left.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;
import cn.jcyh.mysmartdemo.doorbell.DoorBellHomeActivity;
import cn.jcyh.mysmartdemo.http.action.DoorBellAction;
import cn.jcyh.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.jcyh.mysmartdemo.util.SharePreUtil;
import cn.jcyh.mysmartdemo.util.ToastUtil;
import cn.jcyh.nimlib.entity.TokenRequest;
import cn.jcyh.nimlib.entity.TokenResponse;
import cn.jcyh.nimlib.entity.UserRequest;
import cn.jcyh.nimlib.http.HttpAction;
import cn.jcyh.nimlib.http.OnHttpRequestListener;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.OTTModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.shengbike.ui.activity.JdDeviceListActivity;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.view.Activity.BGMActivity;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.SmartHome.zhongnan.view.Activity.HealthActivity;
import com.SmartHome.zhongnan.view.Activity.LinkageActivity;
import com.SmartHome.zhongnan.view.Activity.OpenDetailActivity;
import com.SmartHome.zhongnan.view.Activity.TimerActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.facebook.stetho.common.LogUtil;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.szjcyh.demo.control.ControlCenter;
import com.szjcyh.demo.function.ui.DoorbellHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyFragment extends Fragment implements View.OnClickListener {
    private View v;

    private Button bluetooth_light;
    private Button daily_fingerprint;
    private Button daily_timing;
    private Button daily_linkage;
    private Button daily_health;
    private Button daily_doorbell;
    private Button dailyBGM;
    private Button dailyShengbike;
    private Button daily_doorbell_new;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        // initView reads this field, so it must be set before the call.
        v = inflater.inflate(R.layout.fragment_daily, container, false);
        initView();
        return v;
    }

    /**
     * Every button sends its clicks to this fragment's onClick. Each id must exist in
     * fragment_daily, or findViewById returns null and setting the listener throws.
     */
    public void initView() {
        bluetooth_light = (Button) v.findViewById(R.id.bluetooth_light);
        daily_fingerprint = (Button) v.findViewById(R.id.daily_fingerprint);
        daily_timing = (Button) v.findViewById(R.id.daily_timing);
        daily_linkage = (Button) v.findViewById(R.id.daily_linkage);
        daily_health = (Button) v.findViewById(R.id.daily_health);
        daily_doorbell = (Button) v.findViewById(R.id.daily_doorbell);
        dailyBGM = v.findViewById(R.id.btnBGM);
        dailyShengbike = v.findViewById(R.id.btnShengbike);
        daily_doorbell_new = (Button) v.findViewById(R.id.daily_doorbell_new);

        bluetooth_light.setOnClickListener(this);
        daily_fingerprint.setOnClickListener(this);
        daily_timing.setOnClickListener(this);
        daily_linkage.setOnClickListener(this);
        daily_health.setOnClickListener(this);
        daily_doorbell.setOnClickListener(this);
        dailyBGM.setOnClickListener(this);
        dailyShengbike.setOnClickListener(this);
        daily_doorbell_new.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parameter v shadows the field v holding the root view. Here it is the clicked
        // button.
        switch (v.getId()) {
            case R.id.bluetooth_light:
                Intent intent = new Intent(getActivity(), DailyControlActivity.class);
                startActivity(intent);
                break;
            case R.id.daily_fingerprint:
                startActivity(new Intent(getActivity(), OpenDetailActivity.class));
                break;
            case R.id.daily_timing:
                Intent intent1 = new Intent(getActivity(), TimerActivity.class);
                // The localised label goes to TimerActivity under the key tip_name.
                intent1.putExtra("tip_name", getResources().getString(R.string.daily_timing));
                startActivity(intent1);
                break;
            case R.id.daily_linkage:
                startActivity(new Intent(getActivity(), LinkageActivity.class));
                break;
            case R.id.daily_health:
                startActivity(new Intent(getActivity(), HealthActivity.class));
                break;
            case R.id.daily_doorbell:
                intoMain();
                break;

            case R.id.btnBGM:
                checkBindOTT();
                break;
            case R.id.btnShengbike:
                startActivity(new Intent(getActivity(), JdDeviceListActivity.class));
                break;
            case R.id.daily_doorbell_new:
                getToken();
                break;
            default:
                break;
        }
    }

    /**
     * First step of the new door bell login. On success it hands the user id and access token to
     * loginNew, which ends the loading view.
     */
    public void getToken() {
        ((MainActivity) getActivity()).showLoading();
        // The account id is the stored username with "znyk" in front, so username "alice" requests
        // a token for "znykalice".
        String id = "znyk" + SPManager.getSPManager().getUsername(getActivity());
        final TokenRequest request = new TokenRequest(id);

        HttpAction.getHttpAction().getToken(request, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int code,String message) {
                // Failures are only logged. The user just sees the loading view go away.
                LogUtil.d(message);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onSuccess(TokenResponse loginResponse) {
                if (loginResponse != null) {
                    // The loading view stays up here. loginNew hides it on either outcome.
                    loginNew(loginResponse.getUserId(), loginResponse.getAccessToken());
                } else if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * The token is captured as final because the login callback places it in the UserRequest
     * instead of reading one from the reply.
     */
    public void loginNew(String userId, final String token) {
        final LoginInfo loginInfo = new LoginInfo(userId, token);

        HttpAction.getHttpAction().login(loginInfo, new OnHttpRequestListener<LoginInfo>() {
            @Override
            public void onFailure(int code, String message) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onSuccess(LoginInfo loginResponse) {
                // Returning here skips both hiding the loading view and starting the activity once
                // the fragment has no activity.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).hideLoading();
                if (loginResponse != null) {
                    UserRequest user = new UserRequest();
                    // The reply's account serves as both user id and user name.
                    user.setUserId(loginResponse.getAccount());
                    user.setAccessToken(token);
                    user.setUserName(loginResponse.getAccount());
                    // The user is stored in ControlCenter before DoorbellHomeActivity starts.
                    ControlCenter.getUserManager().setUser(user);
                    Intent intent = new Intent(getActivity(), DoorbellHomeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Proceeds only when both stored values are non-empty. Missing keys default to "", so without
     * saved credentials the click does nothing.
     */
    private void intoMain() {
        SharePreUtil shareUtil = SharePreUtil.getInstance(getActivity());
        String doorbellAccount = shareUtil.getString("account", "");
        String doorbellPwd = shareUtil.getString("pwd", "");
        Log.d("intoMaindoor", "intoMain:account: " + doorbellAccount);
        if (!"".equals(doorbellAccount) && !"".equals(doorbellPwd)) {
            ((MainActivity) getActivity()).showLoading();
            // 登录门铃
            DoorBellAction.getInstance(getActivity()).loginDoorBell(doorbellAccount, doorbellPwd, new HttpCallBackListener<DoorBellUser>() {
                @Override
                public void onSuccess(DoorBellUser value) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).hideLoading();
                    // Sets the login flag on the ControlCenter in cn.jcyh.mysmartdemo, a different
                    // class from the one loginNew updates.
                    cn.jcyh.mysmartdemo.control.ControlCenter.sIsLogin = true;
                    Intent intent = new Intent(getActivity(), DoorBellHomeActivity.class);
                    Bundle bundle = new Bundle();
                    // The logged-in user goes to DoorBellHomeActivity as a Serializable extra
                    // under "doorbellUser".
                    bundle.putSerializable("doorbellUser", value);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }

                @Override
                public void onFailure(String error) {
                    // The failure can arrive after the fragment has left its activity, so the
                    // loading view is hidden and the message shown only while one exists.
                    Log.d("intoMaindoor", "onFailure: " + error);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                        ToastUtil.showToast(getActivity(), getString(R.string.login_error) + error);
                    }
                }
            });
        }

    }

    /**
     * Index of the spinner choice, written by the selection listener and read by the OK button. It
     * is a fragment field, so it keeps its value between dialogs.
     */
    private int ottPosition;
    /**
     * doInBackground runs off the main thread and onPostExecute runs back on it. A new instance is
     * made per click because an AsyncTask executes only once.
     */
    private class CheckOTTTask extends AsyncTask {
        private int uid;


        public CheckOTTTask(int uid) {
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Whatever getBindOTT returns is passed on as is. A null result fails at toString
            // inside the try and is only logged.
            return NetManager.getNetManager().getBindOTT(uid);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // With no view the fragment is gone, so the result is dropped without updating the
            // user or showing anything.
            if (getView() == null)
                return;
            JSONObject jsonObject = null;
            JSONArray jsonArray=null;
            try {
                // Expects an object whose "ott" array holds objects with "name" and "mac". A
                // missing key throws, is caught below, and no dialog or toast appears.
                jsonObject = new JSONObject(o.toString());
                jsonArray = jsonObject.getJSONArray("ott");
                String[] mac_list = new String[jsonArray.length()];
                OTTModel ottModel;
                UserModel user = UserManager.getUserManager().getCurrentUser(getContext());
                // The user's cached list is rebuilt from this reply, so user.ott and mac_list line
                // up index by index with the spinner rows.
                user.ott.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject ott = jsonArray.getJSONObject(i);
                    ottModel = new OTTModel();
                    ottModel.name = ott.getString("name");
                    ottModel.mac = ott.getString("mac");
                    user.ott.add(ottModel);
                    // The spinner shows names. The mac is looked up later in user.ott by the same
                    // index.
                    mac_list[i] = ott.getString("name");
                }

                // With two boxes in the reply the spinner lists two names. Picking the second sets
                // ottPosition to 1, and OK opens BGMActivity with user.ott.get(1).mac.
                if (jsonArray.length() > 0) {
                    // 有绑定的OTT
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getActivity());
                    View content = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_ott, null);
                    Spinner spOTT = content.findViewById(R.id.spOTT);
                    ArrayAdapter spAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mac_list);
                    spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spOTT.setAdapter(spAdapter);

                    spOTT.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            ottPosition = i;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    builder.setTitle(R.string.choose_ott)
                            .setContentView(content)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Reads the mac from the user's list at the chosen index
                                    // rather than from the spinner.
                                    String curMac = user.ott.get(ottPosition).mac;
                                    Intent intent = new Intent(getActivity(), BGMActivity.class);
                                    intent.putExtra("mac", curMac);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                } else {
                    // 无绑定OTT
                    Toast.makeText(getActivity(), R.string.bind_ott_first, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkBindOTT() {
        // Passes the current user's uid to the task.
        new CheckOTTTask(UserManager.getUserManager().getCurrentUser(getActivity()).uid).execute();
    }
}
