package com.SmartHome.zhongnan.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.adapter.SceneAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.WidgetUserManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EnUtils;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.VibratorManager;
import com.SmartHome.zhongnan.util.MyRecognizerListener;
import com.SmartHome.zhongnan.util.MySynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.JSWidget;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.SpeakActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.p2p.core.P2PHandler;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 首页Presenter层
 */

public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter{
    private FragmentManager fm;
    private FragmentTransaction ftx1;
    private SettingListener settingListener;
    private EditText etCameraPassword;
    private String newPass;
    private String cameraId;
    private String cameraName;
    private int roomId;
    private boolean isSample;
    private SpeechSynthesizer speechSynthesizer;
    private SpeechRecognizer speechRecognizer;
    private MySynthesizerListener mySynthesizerListener;
    public MyRecognizerListener myRecognizerListener ;
    private int roomIndex = -1;
    private boolean isAddCamera = false;
    private int addCamera_roomId;
    private String addCamera_cameraName;
    private String addCamera_cameraPass;
    public static DeviceAdapter deviceAdapter;
    private String addCamera_cameraId;
    public SceneAdapter sceneAdapter;

    public void addCameraBynet(final boolean isWave,final int code) {
        // doAdd is reset so the result from an earlier dialog cannot enable adding. It is
        // recomputed whenever the name text changes or a room is selected.
        doAdd = false;
        final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        View view = getView().getLayoutInflater().inflate(R.layout.layout_add_camera, null);
        String[] list = FamilyManager.getFamilyManager().getRoomNames();
        if (list ==null ) list = new String[0];
        ArrayAdapter adapter = new ArrayAdapter<>(getView(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = (Spinner) view.findViewById(R.id.spDeviceRoom);
        sp.setAdapter(adapter);
        final EditText etCameraName = (EditText) view.findViewById(R.id.etCameraName);
        etCameraName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(getView(),s.toString(),roomIndex,etCameraName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // roomIndex stays -1 until the spinner reports a selection. With no rooms the list is
        // empty, so -1 is what reaches getRoomIdByIndex.
        roomIndex = -1;
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                roomIndex = position;
                doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(getView(),etCameraName.getText().toString(),roomIndex,etCameraName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final EditText etCameraId = (EditText) view.findViewById(R.id.etCameraId);
        if(isWave){
            etCameraId.setText(""+code+"");
        }
        etCameraPassword = (EditText) view.findViewById(R.id.etCameraPassword);
        //给摄像头名称 密码  添加不识别特殊字符
        Tools tools = new Tools();
        tools.setEditTextInhibitInputSpeChat(getView(),etCameraName);
        tools.setEditTextInhibitInputSpeChat(getView(),etCameraPassword);
        builder.setTitle(R.string.menu_plus_add_camera)
                .setContentView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The OK press does nothing while the name duplicates a camera in the
                        // selected room.
                        if(!doAdd){
                            return;
                        }
                        addCamera_cameraName = etCameraName.getText().toString().trim();
                        addCamera_cameraId = etCameraId.getText().toString().trim();
                        if("".equals(addCamera_cameraName)){
                            etCameraName.setError(getView().getString(R.string.camera_name_empty));
                        }else if("".equals(addCamera_cameraId)){
                            etCameraId.setError(getView().getString(R.string.camera_id_empty));
                        }else if(!new Tools().isNumeric(addCamera_cameraId)){
                            etCameraId.setError(getView().getString(R.string.camera_id_incorrect));
                        }else{
                            Integer.parseInt(addCamera_cameraId);
                            // Only this branch dismisses the dialog explicitly. The error branches
                            // just set a field error.
                            dialog.dismiss();
                            // The camera gets a freshly generated random password rather than a
                            // user-entered one.
                            addCamera_cameraPass = new Tools().getStringRandom();
                            addCamera_roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                            //表示是添加摄像头
                            isAddCamera = true;
                            if(!isWave){
                             settingListener.setCheckStatus(false);
                             // The network path asks for the camera's online status first, after
                             // resetting the check flag. Nothing else is sent from here.
                             P2PHandler.getInstance().getFriendStatus(new String[]{addCamera_cameraId},1);}
                             else {
                                // The wave path skips the online-status check. It sets the random
                                // password directly, giving the literal "123" as the current
                                // password, and editPass then waits 6000 ms before sending.
                                editPass(addCamera_cameraId, "123", addCamera_cameraPass, addCamera_roomId, addCamera_cameraName, false, true);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    private Handler myHandler = new Handler();
    private int CallCount;
    boolean doAdd = false;
    /**
     * Sends a new password to the camera. Both passwords go through EntryPassword, and newPass is
     * also passed unencoded. With isWave the call waits 6000 ms, which matches the
     * showLoading(6000) timeout below. Any exception from setDevicePassword is only printed, and
     * loading is not hidden here.
     */
    private void editPass(final String cameraId,String pass, final String newPass, final int roomId, final String cameraName, final boolean isSample, boolean isWave){
        getView().showLoading(6000);
        // These values are saved on the presenter before the request goes out. A later editPass
        // call overwrites them.
        this.cameraId = cameraId;
        this.roomId = roomId;
        this.cameraName = cameraName;
        this.isSample = isSample;
        this.newPass = newPass;
        final String old = P2PHandler.getInstance().EntryPassword(pass);
        final String newpass = P2PHandler.getInstance().EntryPassword(newPass);
        if(isWave){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        P2PHandler.getInstance().setDevicePassword(String.valueOf(cameraId),old,newpass,newPass,newPass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },6000);
        }else{
            try {
                P2PHandler.getInstance().setDevicePassword(String.valueOf(cameraId),old,newpass,newPass,newPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addFamily(int userId, String familyName) {
        new AddFamilyTask(userId,familyName).execute();
    }

    @Override
    public void addCamera(String cameraId, int cameraType, String cameraPass, int roomId) {
        Tools tools = new Tools();
        // Whether the password counts as simple is worked out here and passed along with it.
        boolean isSimple = tools.isSimplePass(cameraPass);
        new AddCameraTask(FamilyManager.getFamilyManager().getCurrentFamily().id, cameraId, cameraType, cameraPass, isSimple, roomId).execute();
    }

    /**
     * 添加成功后 加入房间中
     */
    private void addCamera2Room(int roomId, int deviceId){
        RoomInfo room = DaoHelper.getHelper().queryRoomfromRid(getView(),String.valueOf(roomId));
        // Camera ids are kept as one string where every id is followed by a comma. For example,
        // "3," plus device 7 gives "3,7,".
        String camera = room.getCamera_id() + deviceId + ",";
        room.setCamera_id(camera);
        DaoHelper.getHelper().save(getView(), room, 1);
    }

    /**
     * 判断当前是否为删除状态
     */
    @Override
    public boolean isDeleting() {
        return deviceAdapter.isDeleting();
    }

    @Override
    public void initVibrator() {
        VibratorManager.getVibratorManager().init(getView());
    }

    @Override
    public void vibratePositive() {
        Log.i("JSJ", "vibratePositive: "+this.toString());
        // Vibration happens only when the vibrate preference is on.
        if(SPManager.getSPManager().getVibrateMode(MyApp.app)){
            VibratorManager.getVibratorManager().vibrateShort();
        }
    }

    @Override
    public void vibrateNegative() {
        if(SPManager.getSPManager().getVibrateMode(MyApp.app)){
            VibratorManager.getVibratorManager().vibrateLong();
        }
    }

    @Override
    public void toActivity(Class aClass) {
        // Any open monitor is released before navigating, so video is torn down before leaving
        // this screen.
        releaseMonitor();
        Intent intent = new Intent(getView(), aClass);
        getView().startActivity(intent);
    }

    @Override
    public void toActivity(Class aClass, int requestCode) {
        releaseMonitor();
        Intent intent = new Intent(getView(), aClass);
        getView().startActivityForResult(intent, requestCode);
    }

    @Override
    public void toActivityFinger(Class aClass,String deviceMac) {
        releaseMonitor();
        Intent intent = new Intent(getView(), aClass);
        intent.putExtra("deviceMac",deviceMac);
        getView().startActivity(intent);
    }

    public int camera_index;
    /**
     * 查询当前房间中摄像头的在线状态
     */
    public void PreCall(int index) {
        // An index past the end of the current room's camera list is ignored. This also ends a
        // walk over the list.
        if (index >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) return;
        // The counter restarts for each camera whose status is queried.
        CallCount = 0;
        camera_index = index;
        CameraModel model = RoomManager.getRoomManager().getCurrentRoom().cameras.get(index);
        settingListener.setCheckStatus(false);
        P2PHandler.getInstance().getFriendStatus(new String[]{String.valueOf(model.cameraId)},1);

    }

    /**
     * 连接当前房间中的摄像头并开始视频通话
     */
    @Override
    public void callDevice(int index) {
        // The connecting text is shown before the index check. An out-of-range index returns with
        // that text still on screen.
        getView().getMonitorFragment().showViewWrapper();
        getView().getMonitorFragment().setContent("             正在连接监控...\n流畅观看需要50K以上网络上行");
        if (index >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) return;
        CameraModel model = RoomManager.getRoomManager().getCurrentRoom().cameras.get(index);
        // The camera's stored password, encoded by EntryPassword, is what gets passed to call.
        final String callId = P2PHandler.getInstance().EntryPassword(model.password);
        String call_id = String.valueOf(""+model.cameraId);
        getView().getMonitorFragment().setCurrentCamera(model.name);
        String userId = null;
        // Any failure while reading the user's camera id is swallowed. userId stays null, and the
        // user_no_id message is shown instead of calling.
        try{
            userId = UserManager.getUserManager().getCurrentUser(getView()).camera_userid;
        }catch(Exception e){
        }
        if(userId==null || "".equals(userId)){
            getView().getMonitorFragment().setContent( getView().getString(R.string.user_no_id));
        }else{
            P2PHandler.getInstance().call(userId, callId, 1==1, 1, call_id, "", "", 2, call_id);
            P2PHandler.getInstance().openAudioAndStartPlaying(1);
        }
    }

    public void removeFragment(){
        if(getView()!=null){
            fm = getView().getFragmentManager();
            ftx1 = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag("monitor");
            if(null != fragment){
                ftx1.remove(fragment);
                // commitAllowingStateLoss lets the removal run after the activity has saved its
                // state, where commit would throw IllegalStateException.
                ftx1.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 释放监控界面
     */
    public void releaseMonitor(){
        // Unlike removeFragment, this has no null check on the view. Callers must still have an
        // attached activity.
        fm = getView().getFragmentManager();
        ftx1 = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("monitor");
        Fragment viewfragment = fm.findFragmentByTag("viewMonitor");
        // Both monitor fragments are removed in one transaction, which is committed only if at
        // least one of them exists. Each kill event is posted before the removal is committed.
        if(fragment!=null || viewfragment!=null){
            if(fragment!=null){
                EventBus.getDefault().post(new EventMessage(BroadcastManager.KillMonitor));
                ftx1.remove(fragment);
            }
            if(viewfragment!=null){
                EventBus.getDefault().post(new EventMessage(BroadcastManager.KillViewMonitor));
                ftx1.remove(viewfragment);
            }
            ftx1.commitAllowingStateLoss();

        }
    }

    @Override
    public void toSpeakActivity() {
        toActivity(SpeakActivity.class);
    }

    /**
     * 检测是否有遥控IR需要添加
     */
    @Override
    public void checkAddRomete() {
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if(family!=null) {
            final List<String> remoteList = SPManager.getSPManager().getYKRomete(getView(), family.id);
            if (remoteList.size() > 0) {
                MAlertDialog.Builder bulider = new MAlertDialog.Builder(getView());
                bulider.setTitle(R.string.remind_msg)
                        .setMessage("您有"+remoteList.size()+"个遥控中心需要添加，现在添加吗？")
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                for (String s : remoteList){
                                    // The last four characters become the remote's name, so
                                    // "ABCD1234" is named "1234". An entry shorter than four
                                    // characters throws StringIndexOutOfBoundsException here.
                                    String name = s.substring(s.length() - 4, s.length());
                                    addYKIR(name,s);
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void initScene() {
        List<SceneModel> list;
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if(family!=null) {
            list = family.scenes;
            if (family.scenes.size() > 0) {
                getView().getSceneFragment().hideEmpty();
            }else{
                getView().getSceneFragment().showEmpty();
            }
        }else{
            // With no current family the adapter gets an empty list, so the fragment always
            // receives an adapter.
            list = new ArrayList<>();
            getView().getSceneFragment().showEmpty();
        }
        sceneAdapter = new SceneAdapter(getView(), list);
        getView().getSceneFragment().setSceneAdapter(sceneAdapter);
    }

    /**
     * 更新show scene
     */
    @Override
    public void showScene() {
        if(getView().getSceneFragment()!=null) {
            FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
            // sceneAdapter is null until initScene has run. In that case only the empty view is
            // refreshed.
            if(family!=null && sceneAdapter!=null) {
                sceneAdapter.setData(family.scenes);
            }
            notifySceneEmpty();
        }
    }

    /**
     * 获得当前用户的家庭信息
     */
    @Override
    public void getFamily() {
        // Without a logged-in user this goes to login and finishes. The return keeps the family
        // task and widget setup from running with no uid.
        if(UserManager.getUserManager().getCurrentUser(getView()) == null){
            toActivity(LoginActivity.class);
            getView().finish();
            return;
        }
        new GetFamilyTask(UserManager.getUserManager().getCurrentUser(getView()).uid).execute();
        EnUtils mEnUtils = new EnUtils();
        // The same encode value is stored as "count" and used to encode the uid. If a put throws,
        // whatever JSON was built so far is still written.
        long mcodelong = mEnUtils.getEncode();
        JSONObject codejson = new JSONObject();
        try {
            codejson.put("count", String.valueOf(mcodelong));
            codejson.put("uid", mEnUtils.EnData(String.valueOf(UserManager.getUserManager().getCurrentUser(getView()).uid), mcodelong));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEnUtils.writeTxtToFile(codejson.toString(), getView());
        // The widget's cached user is cleared before the widget data is rebuilt.
        WidgetUserManager.getWidgetUserManager().clearCurrentUser();
        new JSWidget().initData(getView());
    }

    @Override
    public void checkGatewayUpdate() {
        // The own-family check is made when scheduling. The task itself runs 15 * 1000 = 15000 ms
        // later, without checking again.
        if(FamilyManager.getFamilyManager().getCurrentFamily()!=null && FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetGatewaySoftware().execute();
                }
            }, 15 * 1000);
        }
    }

    @Override
    public Activity getActivity(){
        return getView();
    }

    @Override
    public boolean isEnabled() {
        return getView().isSpeakEnable();
    }

    @Override
    public void chat(String[] content, int mode) {
        // 模式0不播报，其余模式用TTS播报
        if (mode != 0) {
            // The synthesizer and its listener are created on first use. Every text in content is
            // then passed to startSpeaking in order, all with the same listener.
            if (speechSynthesizer == null) initTTS();
            for(String text : content){
                if(mySynthesizerListener == null) mySynthesizerListener = new MySynthesizerListener(this);
                speechSynthesizer.startSpeaking(text, mySynthesizerListener);
            }
        }
    }

    @Override
    public void toggleChatButton(boolean enable) {
        getView().setSpeakEnable(enable);
    }

    @Override
    public void toggleChatLong(boolean sampling) {
        }

    @Override
    public void instruct(String instruction) {
        }




    @Override
    public void toggleChatIndicator(int mode) {
        // Modes outside 0 to 2 leave the indicator unchanged.
        switch (mode){
            case 0:
                getView().cancelZoneOn();
                break;
            case 1:
                getView().removeCancelZone();
                break;
            case 2:
                getView().cancelZoneOff();
                break;
        }
    }

    @Override
    public void cancelSpeaking() {
        speechRecognizer.cancel();
    }

    @Override
    public void stopSpeaking() {
        speechRecognizer.stopListening();
    }

    @Override
    public void startSpeaking() {
        if(myRecognizerListener == null) myRecognizerListener = new MyRecognizerListener(this);
        speechRecognizer.startListening(myRecognizerListener);
    }

    @Override
    public void checkDevice(String mac, String id) {
        new CheckDeviceTask(mac,id).execute();
    }

    public void notifyScene() {
        if(sceneAdapter!=null) {
            sceneAdapter.notifyDataSetChanged();
        }
    }

    public void notifySceneEmpty() {
        if(FamilyManager.getFamilyManager().getCurrentFamily()!=null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().scenes.size() > 0) {
                getView().getSceneFragment().hideEmpty();
            }else{
                getView().getSceneFragment().showEmpty();
            }
        }else{
            getView().getSceneFragment().showEmpty();
        }
    }

    private class LoginOTTTask extends AsyncTask{
        private String mac;
        private String id;
        private String name;

        public LoginOTTTask(String mac,String id,@Nullable String name) {
            this.mac = mac;
            this.id = id;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A non-null name takes the add-name request. Otherwise the device is bound to the
            // current user with editOTT.
            if(name!=null){
                return NetManager.getNetManager().addOTTName(mac,name, UserManager.getUserManager().getCurrentUser(getView()).uid);
            }else{
                return NetManager.getNetManager().editOTT(UserManager.getUserManager().getCurrentUser(getView()).uid,mac);
            }
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            // The activity may be gone by the time the request finishes.
            if(getView()==null) return;
            getView().hideLoading();
            try {
                // A null or non-JSON result ends up in the catch block and shows the exception
                // toast.
                JSONObject jsonObject = new JSONObject(aVoid.toString());
                if(jsonObject.getBoolean("success")){
                    // The MQTT result is sent only when the server reports success.
                    MqttManager.getMqttManager().sendQrLoginResult(id,1,15,mac);
                    getView().showToast(R.string.operate_success);
                }else{
                    getView().showToast(R.string.operator_error);
                }

            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(R.string.exception);
            }
        }
    }

    /**
     * 扫描加载OTT 登陆
     */
    @Override
    public void loginOTTWithName(String mac, String name, String id) {
        new LoginOTTTask(mac,id,name).execute();
    }

    @Override
    public void loginOTT(String mac,String id) {
        new LoginOTTTask(mac,id,null).execute();
    }

    @Override
    public int getCurrentRoomType() {
        // Always reports room type 0.
        return 0;
    }

    @Override
    public void initFamily() {
    }

    @Override
    public void initUserinfo() {
    }
}
