/*
 * Drives the main smart-home screen. After init it loads the current family, then that family's
 * rooms, gateway devices, cameras, infrared remotes and WIFI devices; each comes from the local
 * database when the saved version is current and from the server otherwise. Server calls run in
 * AsyncTask subclasses whose onPostExecute updates the manager models, saves to the database and
 * refreshes the room pager and device grid. EventBus messages handled in onEventMainThread feed
 * back into the same loaders and drive the camera call, password and monitor-fragment flows. The
 * grid handlers share the static deviceAdapter, which must exist before stopDeletingDevice runs.
 */
package com.SmartHome.zhongnan.presenter;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.adapter.RoomAdapter;
import com.SmartHome.zhongnan.adapter.SceneAdapter;
import com.SmartHome.zhongnan.adapter.WifiScanAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.DbManager;
import com.SmartHome.zhongnan.greendao.UserInfoDao;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.UserInfo;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.WifiModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.WidgetUserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EnUtils;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.SettingsManager;
import com.SmartHome.zhongnan.util.Manager.VibratorManager;
import com.SmartHome.zhongnan.util.MyRecognizerListener;
import com.SmartHome.zhongnan.util.MySynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanSDKManager;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;
import com.SmartHome.zhongnan.view.Activity.AirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.ByApHotActivity;
import com.SmartHome.zhongnan.view.Activity.CameraConnectActivity;
import com.SmartHome.zhongnan.view.Activity.CurtainActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.FanActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.JSWidget;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.NetBoxActivity;
import com.SmartHome.zhongnan.view.Activity.NewAirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.PanoActivity;
import com.SmartHome.zhongnan.view.Activity.ProjectorActivity;
import com.SmartHome.zhongnan.view.Activity.SpeakActivity;
import com.SmartHome.zhongnan.view.Activity.TVActivity;
import com.SmartHome.zhongnan.view.Activity.TVBoxActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.view.Activity.YKWifiConfigActivity;
import com.SmartHome.zhongnan.view.Activity.YkCustomActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.DragGridView;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.NormalDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.libhttp.entity.ThirdPartyLoginResult;
import com.libhttp.http.HttpMethods;
import com.libhttp.http.HttpSender;
import com.libhttp.subscribers.SubscriberListener;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.HttpSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the main screen: loads gateway and WIFI devices for the current family, builds the
 * room device grid, and starts camera login and viewing.
 *
 * Main screen presenter. It installs the device grid's tap and long-press handlers, ignores taps
 * for 300 ms after each successful command, and shows the energy socket dialog when a reading
 * comes back.
 *
 * Presenter for the main screen. It turns EventBus messages into updates of the rooms, devices,
 * cameras and monitor views.
 *
 * Presenter for the main screen. It builds the "plus" popup menu and runs the dialog flows behind
 * each item: gateway network config, camera setup, the two YK screens, drag mode and adding a
 * family.
 *
 * 首页Presenter层
 *
 * Presenter for the main screen. It runs the background tasks that check a scanned device before
 * adding it and check whether the family's gateways need new firmware.
 *
 * Presenter for the main screen. Each server call runs in its own AsyncTask, and the result is
 * applied to the view and the local database on the UI thread.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter. The delayed update checks, the 300 ms tap window and the reposted
     * EventBus handling all run on that thread.
     */
    private Handler myHandler = new Handler();
    /**
     * Built on the first spoken phrase in chat and then reused for every later phrase.
     */
    private MySynthesizerListener mySynthesizerListener;
    private SpeechSynthesizer speechSynthesizer; //讯飞tts
    /**
     * Only initRecognizer creates this, so startSpeaking, stopSpeaking and cancelSpeaking need
     * initSpeech to have run first.
     */
    private SpeechRecognizer speechRecognizer; //讯飞语音识别
    /**
     * Replaced by every initRoomViewPager call. The add-room, remove-room and image-upload event
     * branches call it directly, so they expect the pager to have been built.
     */
    private RoomAdapter roomAdapter;
    /**
     * These four values are captured by the OK button of addCameraBynet. The DEV_STATUS branch
     * reads them again when the camera answers the status query, so they must stay set between
     * those two steps.
     */
    private String addCamera_cameraName;
    private String addCamera_cameraId;
    private String addCamera_cameraPass;
    private int addCamera_roomId;

    /**
     * Static, so the adapter outlives any one presenter instance; switchRoomDevice reuses it while
     * the grid still has an adapter attached.
     *
     * Static, so every presenter instance shares the same adapter and listeners. It must be set
     * before stopDeletingDevice runs, because that method calls setDeleting on it.
     */
    public static DeviceAdapter deviceAdapter;
    /**
     * Static like deviceAdapter. stopDeletingDevice builds a fresh one on every call and hands it
     * to the rooms fragment.
     */
    public static DragGridView.DrageOnItemLongClickListener drageOnItemLongClickListener;
    /**
     * Static tap handler for the device grid. stopDeletingDevice recreates it only when it is null
     * or when the grid has no click listener; otherwise the existing instance is attached again.
     */
    public static AdapterView.OnItemClickListener onDeviceOperateListener;
    private AdapterView.OnItemLongClickListener onDeviceLongClickListener;
    /**
     * Camera chooser anchored to the camera icon. A new one is built on every tap, and
     * popmenulistener attaches the click handler after show().
     */
    private PopupMenu popupMenu;
    private PopupMenu popupMenu1;
    //light dev cntrl
    Switch swStatusAfterOn;
    /**
     * These views belong to the energy socket dialog. They are looked up once, when the dialog is
     * first inflated, and setEnergySocketDialog fills them from each new reading.
     */
    Switch swDisableBtn;
    TextView tvName;
    TextView tvPower;
    TextView tvCurrent;
    TextView tvVoltage;
    /**
     * The socket whose reading the dialog waits for. It is set on long-press and cleared when the
     * dialog is dismissed, so a reading for another MAC, or one that arrives after dismissal, is
     * ignored.
     */
    private EnergySocketDM energySocket;
    private int roomId;
    /**
     * Created on the first reading and only shown again afterwards, so its switches and text views
     * stay bound to the same inflated layout.
     */
    private MAlertDialog energySocketDialog;
    /**
     * Only one firmware prompt is kept. GetGatewaySoftware dismisses a prompt that is still
     * showing before it creates the next one.
     */
    private MAlertDialog gatewayUpdateDialog;
    /**
     * Read by stopDeletingDevice. Its "room" array lists, per room_id, the dev_mac values to strip
     * from the stored room rows, and removeIR's "ir" array does the same with ir_id values.
     */
    private JSONObject removeDev;
    private JSONObject removeIR;
    /**
     * Menu of popupMenu, refilled with one item per camera of the current room on each tap of the
     * camera icon.
     */
    private Menu menu;
    private Menu menu1;
    private JSONArray rooms;
    private JSONArray irrooms;
    /**
     * Number of connect timeouts since the last PreCall. The P2P_REJECT branch retries a timed-out
     * call only while this count is at most 1.
     */
    private int CallCount;
    /**
     * Spinner position in the gateway chooser of the two network-config dialogs. A value of -1
     * means nothing was reported, and OK then only shows a toast.
     */
    private int currentGateway;
    /**
     * True for 300 ms after a successful command. Grid taps during that window show a toast
     * instead of operating a device.
     */
    private boolean operated;
    /**
     * New camera password sent by editPass. It is reused when SET_CAMERA_PASSWORD_COMPLETE
     * confirms the change.
     */
    private String newPass;
    /**
     * Gateway spinner position in the add-device dialog. A value of -1 leads to the no-gateway
     * toast when OK is pressed.
     */
    private int selectGatewayIndex;
    /**
     * Set by editPass. True means a confirmed change updates an existing camera through
     * ModifyCameraPass; false means it registers a new camera through addCamera.
     */
    private boolean isSample;
    public boolean isHandOperateSwitch;// 是否为手动操作开关
    /**
     * Set when callToMonitor asks a camera for its type. The GET_CAMERA_MODE branch acts only
     * while this is true and clears it first, so one answer opens one view.
     */
    public boolean callToActivity;
    private String cameraName;
    /**
     * Non-null only while a password change sent by editPass is awaited. The completion branch
     * copies it and then clears it.
     */
    private String cameraId;
    /**
     * Index, within the current room's cameras, of the camera being called. PreCall sets it, and
     * the DEV_STATUS and reject retries call that same index again.
     */
    public int camera_index;
    /**
     * Index handed to MonitorFragment as "camera_index". callToMonitor stores it before the range
     * check.
     */
    public int normalCID;
    /**
     * Room id carried by the last UPLOAD_IMG_SUCCESS event, passed to roomAdapter.editRoomPic.
     */
    public int room_index;
    private EditText etCameraPassword;
    /**
     * Shared by callToMonitor, the GET_CAMERA_MODE branch and removeFragment. Each of them
     * reassigns fm from the activity before beginning a transaction.
     */
    private FragmentManager fm;
    private FragmentTransaction ftx;

    /**
     * Created on the first startSpeaking and reused for later sessions.
     */
    public MyRecognizerListener myRecognizerListener;
    /**
     * Built by initScene. showScene and notifyScene skip it while it is still null.
     */
    public SceneAdapter sceneAdapter;
    private FragmentTransaction ftx1;
    /**
     * Created together with the P2P init in loginCamera or getCameraID, so it stays null until one
     * of them has run. Its setCheckStatus flag separates the bulk status query in resolveCamera
     * from single-camera queries.
     */
    private SettingListener settingListener;
    /**
     * Name of the current WIFI network with surrounding quotes removed. It is passed on to
     * CameraConnectActivity.
     */
    private String ssid;
    /**
     * This is the spinner position of the room picked in the hotspot camera flow. -1 means no
     * selection has been reported.
     *
     * Spinner positions for the room of each switch channel. They stay -1 until a room is picked
     * and are passed to getRoomIdByIndex.
     *
     * addCameraBynet also keeps the room spinner position of its camera dialog here.
     * Each of the three flows resets it to -1 before use.
     */
    private int roomIndex = -1;
    private int roomIndex2 = -1;
    private int roomIndex3 = -1;
    /**
     * Chooses the DEV_STATUS branch. True sends the new password to a camera being added; false
     * treats the answer as part of a monitor call.
     */
    private boolean isAddCamera = false;
    /**
     * Gate for the OK buttons of the add-camera and add-device dialogs. Every name edit or room
     * pick recomputes it from the duplicate-name check, and the last change decides.
     */
    boolean doAdd = false;
    private final String TAG;

    public MainPresenter() {
        TAG = "JSHouse";
    }

    /**
     * Start-up sequence: registers door handling, logs into the camera service and loads the saved
     * family id. Family loading and MQTT setup start only when the network is available, so an
     * offline start leaves the screen empty until a later refresh event.
     */
    public void init() {
        getView().DoorRegiest();
        loginCamera();
        initSettings();
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            getFamily();
            MqttManager.getMqttManager().init(getView());
            getView().openMqttService();
        }
    }
    @Override
    public void checkUpdate() {  // 延迟 10s 检查更新
        // Waits 10000 ms and then checks with jumpIgnore false. That mode shows no loading dialog
        // and only a toast when a newer version exists.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate(false);
            }
        }, 10000);
    }
    @Override
    public void getMqttServer() {
        new GetServerTask().execute();   // 获取 mqtt 服务器的 id
    }
    //获取远程服务分组ID号
    private class GetServerTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getMqttServer();
        }
        @Override
        protected void onPostExecute(Object result) {
            if (getView() != null) {
                String ret = result.toString();
                if (!ret.equals("SERVER_EXCEPTION") && !"fail".equals(ret) && !"code错误".equals(ret)) {
                    try {
                        JSONObject resultJson = new JSONObject(ret);
                        int id = resultJson.getInt("id");
                        // Parse errors are only logged, so the previous serverId stays in place.
                        MqttManager.getMqttManager().serverId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void initSettings() {
        SPManager.getSPManager().loadFamilyId(getView()); // 读取当前操作的家庭 id
    }

    @Override
    public MainActivity getView() {
        // Narrows BasePresenter's view to MainActivity. The tasks below check it for null before
        // touching the screen.
        return (MainActivity)super.getView();
    }

    @Override
    public void checkUpdate(boolean jumpIgnore) {
        // Nothing happens while offline. jumpIgnore becomes CheckUpdateTask's showDialog flag:
        // true shows loading and either the update dialog or an up-to-date toast, while false
        // shows only a toast when a newer version exists.
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new CheckUpdateTask(jumpIgnore).execute();
        }
    }

    public void uploadGateway(String mac, String vid) {
        // Arguments reach UploadGaetwayTask in order, so mac lands in its uuid field and vid in
        // its mac field. The first argument is the one checkGateway receives.
        new UploadGaetwayTask(mac, vid).execute();
    }

    /**
     * 开始下载 bin 文件
     * @param version
     * @param binName
     */
    @Override
    public void startDownloading(float version, String binName) {
        // binName is the path appended to the download base URL, and version names the saved file.
        // The task starts only while the network is available.
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new DownloadTask(version, binName).execute();
        }
    }

    @Override
    public String getCurrentRoomName() {
        return RoomManager.getRoomManager().getCurrentRoom().name;
    }
    @Override
    public ArrayList<ImageView> getAllRoomPic() {
        // Builds one ImageView per room of the current family. It prefers the base64 image cached
        // in the UserInfo table under the room id, then the room's own URL, then the bundled
        // default. Unlike initRoomViewPager, it does not prefix room_img, and it returns an empty
        // list when there is no family.
        ArrayList<ImageView> list=new ArrayList<>();
        FamilyModel currentFamily=FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily!=null){
            for (RoomModel roomModel:currentFamily.rooms){
                ImageView imageView=new ImageView(getView());
                //数据库中缓存的 base64 图片
                UserInfoDao userInfoDao= GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
                String room_img= null;
                try {
                    // A missing row makes load return null, so getRoom_img throws. The catch
                    // leaves room_img null, and the URL path below runs.
                    room_img = userInfoDao.load(Long.parseLong(String.valueOf(roomModel.id))).getRoom_img();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (room_img!=null) {
                    Glide.with(getView()).load(Base64.decode(room_img, Base64.DEFAULT)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(imageView);
                } else{
                    if (roomModel.room_img.length() > 0) {
                        // GetRoomPic fetches and caches the image for later builds, while Glide
                        // shows this view straight from the URL.
                        new GetRoomPic(roomModel.room_img, roomModel.id).execute();
                        Glide.with(getView()).load(roomModel.room_img).dontAnimate().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.living_room).into(imageView);
                    } else {
                        //默认图片
                        imageView.setImageResource(R.mipmap.living_room);
                    }
                }
                list.add(imageView);
            }
        }
        return list;
    }

    @Override
    public void initRooms() {
        // Chooses between the local database and the server by version. With a saved room version
        // of 3 and family.roomVer 3, the rooms come from the database; with roomVer 4 they are
        // fetched again. The current room is kept by id across the reload.
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily(); // 当前的家庭
        if (currentFamily != null) {
            int familyRoomVer = SPManager.getSPManager().getFamilyRoomVer(getView(), currentFamily.id); // 保存到本地的房间版本
            RoomModel currentRoom = RoomManager.getRoomManager().getCurrentRoom();
            // Position of the current room within the family, or 0 when no room is current, so the
            // pager reopens on the same page after loading.
            int roomIndexById = currentRoom!=null ? currentFamily.getRoomIndexById(currentRoom.id) : 0;
            // The clear-sqlite flag forces a server fetch even when the versions match.
            // GetRoomTask resets the flag after a successful load.
            if (familyRoomVer >= currentFamily.roomVer && !SPManager.getSPManager().getRoomIsClearSqlite(getView())) {    // 本地数据是最新的，从数据库读取
                getView().getStoreFragment().setLoad(true);
                // The database query runs on a plain thread and reports through the listener
                // registered just below.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DaoHelper.getHelper().queryRoomForFid(getView(), "" + currentFamily.id);  // 根据当前家庭 id 从数据库查询房间列表
                            }
                        }).start();
                final int index = roomIndexById;
                DaoHelper.getHelper().setOnQueryRoomCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try {
                            JSONArray room = data.getJSONArray("room_list");
                            // An empty cached list counts as missing data and falls back to
                            // GetRoomTask.
                            if (room.length() > 0) {
                                RoomManager.getRoomManager().resolveGetRoomResult(getView(), data);
                                // Same order as GetRoomTask: the pager first, then gateway
                                // devices, cameras, remotes and WIFI devices, which are all
                                // assigned into the rooms just resolved.
                                initRoomViewPager(index);
                                initGatewayDevices();
                                initCamera();
                                getYKIR();
                                initWifiDevice();
                            } else {
                                new GetRoomTask(currentFamily.id, index).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // Runs also when parsing fails, so the loading flag set above is
                            // always cleared.
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            } else {
                new GetRoomTask(currentFamily.id, roomIndexById).execute();  // 版本已更新，重新拉取数据
            }
        } else {
            // Without a family, the current room, both adapters and the pager dots are emptied.
            RoomManager.getRoomManager().clearCurrentRoom();
            if (roomAdapter != null) roomAdapter.clear();
            getView().getRoomsFragment().layoutDots.removeAllViews();
            if (deviceAdapter != null) deviceAdapter.clear();
        }
    }

    /**
     * Rebuilds the room pager from the current family's rooms and wires page changes to the device
     * grid and camera icon. index is the page to open, which initRooms derives from the room that
     * was current before the reload.
     */
    private void initRoomViewPager(int index) {
        List<ImageView> list = new ArrayList<>();
        for (RoomModel roomModel : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            ImageView imageView = new ImageView(getView());
            // Mutates the model in place: a non-empty room_img turns from a bare file name into a
            // full server URL, and code that reads room_img afterwards sees the prefixed form.
            if (roomModel.room_img.length() > 0) roomModel.room_img = "http://203.0.113.10/Public/img/room/" + roomModel.room_img;
            //数据库中缓存的 base64 图片
            UserInfoDao userInfoDao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
            String room_img = null;
            UserInfo userInfo = userInfoDao.load(Long.parseLong(String.valueOf(roomModel.id)));
            if (userInfo != null) room_img = userInfo.getRoom_img();
            if (room_img != null) {
                try {
                    Glide.with(getView()).load(Base64.decode(room_img, Base64.DEFAULT)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (roomModel.room_img.length() > 0) {
                new GetRoomPic(roomModel.room_img, roomModel.id).execute();
                Glide.with(getView()).load(roomModel.room_img).dontAnimate().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.living_room).into(imageView);
            } else {
                //默认图片
                imageView.setBackgroundResource(R.mipmap.living_room);
            }
            list.add(imageView);
        }
        roomAdapter = new RoomAdapter(getView(), list);
        getView().getRoomsFragment().setRoomAdapter(roomAdapter);
        getView().getRoomsFragment().setRoomPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages past the last room are ignored.
                if (position >= FamilyManager.getFamilyManager().getCurrentFamily().rooms.size()) return;
                // The current room must be set before switchRoomDevice and switchRoomCamera,
                // because both read it.
                RoomManager.getRoomManager().setCurrentRoom(position);
                getView().getRoomsFragment().setRoomName(FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(position).name);
                getView().getRoomsFragment().moveDot(position);
                switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        getView().getRoomsFragment().initViewPagerDots(currentFamily != null ? currentFamily.rooms.size() : 1);
        // Page 0 is the pager's default, so only other pages need moving.
        if (index != 0) {
            getView().getRoomsFragment().moveDot(index);
            getView().getRoomsFragment().vpRooms.setCurrentItem(index);
        }
        // Reads back the page actually shown after the move. Without a family it falls back to the
        // fixed literal.
        getView().getRoomsFragment().setRoomName(currentFamily != null ? currentFamily.rooms.get(getView().getRoomsFragment().vpRooms.getCurrentItem()).name : "客厅");
    }

    /**
     * Applies an old-format remote-control list. sqLite true marks server data, which is stored
     * and clears the remote clear flag. The grid is then refreshed, and GET_YK_COMPLETE is posted
     * in finally, also when parsing fails.
     */
    private void getYKComplete(JSONObject data,int familyId,boolean sqLite) {
        try {
            if (sqLite){
                SPManager.getSPManager().setYKIRIsClearSqlite(getActivity(),false);
                DaoHelper.getHelper().insertYKData(getView(),data, "" + familyId);
            }
            YKManager.getykManager().resolveGetYKResult(getView(), data);
            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            stopDeletingDevice();
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(R.string.exception);
        }finally {
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_YK_COMPLETE"));
        }
    }
    /**
     * Applies the new-format remote list, starts infrared MQTT and then asks for the learn codes
     * of every remote. It returns right after resolving when a logout is pending, but the finally
     * block still posts GET_YK_COMPLETE.
     */
    private void getNewYKComplete(JSONObject data,int familyId,boolean sqLite) {
        try {
            if (sqLite)
                SPManager.getSPManager().setYKIRIsClearSqlite(getActivity(),false);
            YKManager.getykManager().resolveGetNewYKResult(getView(), data);
            if (UserManager.getUserManager().isNeedLogout()) {
                return;
            }
            initIRMqtt();

            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            stopDeletingDevice();
            // 拼接所有红外设备的 id，用逗号分隔
            String ids="";
            // With remote ids 5 and 9 the loop builds "5,9,", and the substring drops the trailing
            // comma, so "5,9" is sent. With no remotes there is no request.
            for (YKCenterModel model:YKManager.getykManager().gizWifiDevices){
                for(Object ykModel:model.getYkModelList()){
                    ids+=((YKModel) ykModel).id+",";
                }
            }
            if(!"".equals(ids)){
                String[] strings = {ids.substring(0,ids.length()-1)};

                new GetIrEquipmentLearnCodeTask().execute(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(R.string.exception);
        }finally {
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_YK_COMPLETE"));
        }
    }
    /**
     * 清空yk
     */
    public void clearYK(){
        YKManager.getykManager().gizWifiDevices.clear();
        YKManager.getykManager().YKDevices.clear();
        YKManager.getykManager().NewYKDevices.clear();
        RoomManager.getRoomManager().getCurrentRoom().yk.clear();
    }
    @Override
    public void getUnreadAlertCount() {
        getView().getStoreFragment().getUnreadAlertCount();
    }

    @Override
    public void getUnreadMessageCount(boolean refreshController) {
        getView().getStoreFragment().getUnreadMessageCount(refreshController);
    }
    /**添加紅外*/
    public void addYKIR(String ykName,String ykType){
        new addYKIR(ykName,ykType).execute();
    }
    /**
     * Creates JSHouse/Download under external storage when it is mounted, else under the app
     * cache, and returns that path. It returns "" when storage is unmounted and the view is gone;
     * DownloadTask then writes to "/JSHouse<version>.apk".
     */
    private String initDownloadDir() {
        String dir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            dir = sdcardPath + "/JSHouse";
            File JSHouse = new File(dir);
            if (!JSHouse.exists()) JSHouse.mkdir();

            dir = sdcardPath + "/JSHouse/Download";
            File download = new File(dir);
            if (!download.exists()) download.mkdir();
        } else if (getView() != null) {
            String appCache = getView().getCacheDir().getAbsolutePath();
            dir = appCache + "/JSHouse";
            File app = new File(dir);
            if (!app.exists()) app.mkdir();

            dir = appCache + "/JSHouse/Download";
            File download = new File(dir);
            if (!download.exists()) download.mkdir();
        }
        return dir;
    }
    @Override
    public void installApk(String apkPath) {
        File apk = new File(apkPath);
        String fileName = apk.getName();
        // Takes the text after the last dot and lower-cases it, so "JSHouse2.1.APK" yields "apk".
        // Any other extension is ignored.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if ("apk".equals(fileType)) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK starts the package installer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            getView().startActivity(intent);
        }
    }

    /**
     * Loads remotes in two stages. On the cached path the old-format query runs first, and its
     * listener starts the new-format query; each falls back to its own server task when its list
     * is empty. Otherwise GetYKIRTask(true) fetches old remotes and then chains GetNewYKIRTask.
     */
    public void getYKIR(){

        final FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if(currentFamily!=null){
            int familyYKIRVer = SPManager.getSPManager().getFamilyIrVer(getView(),currentFamily.id);
            // Cleared before loading, so the grid shows no remotes until a result arrives.
            clearYK();
            if (familyYKIRVer>=currentFamily.irVer && !SPManager.getSPManager().getYKIRIsClearSqlite(getView())){
                getView().getStoreFragment().setLoad(true);
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DaoHelper.getHelper().queryYKIRForFid(getView(),""+FamilyManager.getFamilyManager().getCurrentFamily().id);
                            }
                        }).start();
                DaoHelper.getHelper().setOnQueryYKCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try{
                            getView().getStoreFragment().setLoad(true);
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            DaoHelper.getHelper().queryNewYKIRForFid(getView(),""+FamilyManager.getFamilyManager().getCurrentFamily().id);
                                        }
                                    }).start();
                            JSONArray dataArray = data.getJSONArray("remote_list");
                            if(dataArray.length()>0) {
                                Log.d("JSHouse", "DaoHelper:YK " + data.toString());
                                getYKComplete(data, currentFamily.id,false);
                            }else{
                                // Passes false because the new-format query is already running
                                // above, so this task must not chain GetNewYKIRTask again.
                                new GetYKIRTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
                DaoHelper.getHelper().setOnQueryNewYKCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try{
                            JSONArray dataArray = data.getJSONArray("remote_list");
                            if(dataArray.length()>0) {
                                Log.d("JSHouse", "DaoHelper:NewYK " + data.toString());
                                getNewYKComplete(data, currentFamily.id,false);
                            }else{
                                new GetNewYKIRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            }else{
                new GetYKIRTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    //初始化语音识别
    @Override
    public void initSpeech(){
        initTTS();
        initRecognizer();
    }
    private void initTTS() {
        if (speechSynthesizer == null) {
            // The voice follows the device language through Tools. Speed "65" and volume "80" are
            // fixed, and synthesis uses the cloud engine.
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(getView(), null);
            String langCode = getView().getResources().getConfiguration().locale.getLanguage();
            String voiceName = new Tools().getXunfeiVoiceName(langCode);
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
            speechSynthesizer.setParameter(SpeechConstant.SPEED, "65");
            speechSynthesizer.setParameter(SpeechConstant.VOLUME, "80");
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        }
    }
    private void initRecognizer() {
        if (speechRecognizer == null) {
            // Recognition language comes from the device locale, while the accent stays "mandarin"
            // and results come back as plain text.
            speechRecognizer = SpeechRecognizer.createRecognizer(getView(), null);
            speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");// 应用领域
            String langCode = getView().getResources().getConfiguration().locale.getLanguage();
            String voiceName = new Tools().getXunfeiLanguage(langCode);
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, voiceName); // 语言
            speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin"); // 语言区域
            speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain"); // 返回结果格式
        }
    }


    @Override
    public void initGatewayDevices() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) return;
        if (SPManager.getSPManager().getFamilyGatewayDeviceVer(getView(), familyModel.id)
                >= familyModel.gatewayDeviceVer && !SPManager.getSPManager().getGWIsClearSqlite(getView())) {
            getView().getStoreFragment().setLoad(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoHelper.getHelper().queryGatewayForFid(getView(), "" + familyModel.id, false);
                }
            }).start();
            DaoHelper.getHelper().setOnQueryGWCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject result) {
                    try {
                        if (result.getJSONArray("gateway_list").length() > 0) {
                            getGatewayComplete(result, familyModel.id, false);
                        } else {
                            // THREAD_POOL_EXECUTOR lets this fetch run beside the camera, remote
                            // and WIFI fetches started in the same pass, instead of waiting in
                            // AsyncTask's serial queue.
                            new GetGatewayDevicesTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        getView().getStoreFragment().setLoad(false);
                    }
                }
            });
        } else {
            new GetGatewayDevicesTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
    /**
     * isSample true marks server data, which is saved and clears the gateway clear flag. After
     * resolving, and unless a logout is pending, gateway info is requested over MQTT and the grid
     * is refreshed. GET_DEV_COMPLETE is posted in every case.
     */
    private void getGatewayComplete(JSONObject result, int fid, boolean isSample) {
        try {
            if (isSample) {
                SPManager.getSPManager().setGWIsClearSqlite(getView(), false);
                DaoHelper.getHelper().insertGatewayData(getView(), result, "" + fid);
            }
            DeviceManager.getDeviceManager().resolveGetGWDevResult(getView(), result);
            if (!UserManager.getUserManager().isNeedLogout()) {
                MqttManager.getMqttManager().getGatewayInfo();
                switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                stopDeletingDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getString(R.string.exception));
        } finally {
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_COMPLETE"));
        }
    }

    /**
     * 获取WIFI设备信息
     */
    public void initWifiDevice() {
        // Uses the version rule with wifiDeviceVer. It shares the gateway clear flag with
        // initGatewayDevices rather than having its own.
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) {
            return;
        }
        if (SPManager.getSPManager().getFamilyWifiDeviceVer(getView(), familyModel.id)
                >= familyModel.wifiDeviceVer && !SPManager.getSPManager().getGWIsClearSqlite(getView())) {
            getView().getStoreFragment().setLoad(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoHelper.getHelper().queryWifiDeviceForFid(getView(), "" + familyModel.id);
                }
            }).start();
            DaoHelper.getHelper().setOnQueryWifiDeviceCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject result) {
                    try {
                        Log.d("JSHouse", "wifi   onQueryComplete: " + result);
                        if (result.getJSONArray("dev_list").length() > 0) {
                            resolveWifiDevice(result, familyModel.id);
                        } else {
                            new GetWifiDeviceTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        getView().getStoreFragment().setLoad(false);
                    }
                }
            });
        } else {
            new GetWifiDeviceTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Replaces all WIFI devices. Every room's list and the family list are cleared, then each
     * dev_list entry is built and placed in a room. GET_WIFI_DEVICE_COMPLETE is posted after the
     * try, including after a parse failure.
     */
    private void resolveWifiDevice(JSONObject jsonObject, int fid) {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        //清空每个房间WIFI设备
        for (int i = 0; i < familyModel.rooms.size(); i++) {
            RoomModel roomModel = familyModel.rooms.get(i);
            roomModel.wifiDeviceModels.clear();
        }
        try {
            familyModel.wifiDevices.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("dev_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                String id = jb.getString("id");
                String name = jb.getString("name");
                String uuid = jb.getString("uuid");
                String mac = jb.getString("mac");
                String type = jb.getString("type");
                WifiDeviceModel wifiDeviceModel = new WifiDeviceModel(id, uuid, type, mac, name);
                //添加WIFI设备到家庭
                familyModel.wifiDevices.add(wifiDeviceModel);
                //分配WIFI设备到对应房间
                putWifiDevice2Room(getView(), wifiDeviceModel);
            }
            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            MqttManager.getMqttManager().getWifiDeviceStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_WIFI_DEVICE_COMPLETE"));
    }

    /**
     * 将WIFI设备添加到对应房间
     */
    private void putWifiDevice2Room(Context context, WifiDeviceModel wifiDeviceModel) {
        int rid = SPManager.getSPManager().getWifiDeviceRoomId(context, wifiDeviceModel.getId());
        int pos = SPManager.getSPManager().getWifiDeviceRoomPosition(context, wifiDeviceModel.getId(),
                rid);
        // The grid position saved for this device in that room is applied before placement.
        wifiDeviceModel.setWifiPosition(pos);
        if (rid == -1 || rid == -2) {
            //默认放到第一个房间
            if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily()
                        .rooms.get(0);
                roomModel.wifiDeviceModels.add(wifiDeviceModel);
                wifiDeviceModel.room = roomModel;
            }
        } else {
            RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().
                    getRoom(rid);
            if (roomModel != null) {
                // Only when addWifiDev returns false is the device appended here and its room id
                // stored.
                if (!roomModel.addWifiDev(wifiDeviceModel)) {
                    roomModel.wifiDeviceModels.add(wifiDeviceModel);
                    wifiDeviceModel.room = roomModel;
                    SPManager.getSPManager().setWifiDeviceRoomId(context, wifiDeviceModel.getId(), roomModel.id);
                }
            } else {
                //默认放到第一个房间
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel roomModel2 = FamilyManager.getFamilyManager().getCurrentFamily()
                            .rooms.get(0);
                    roomModel2.wifiDeviceModels.add(wifiDeviceModel);
                    wifiDeviceModel.room = roomModel2;
                    SPManager.getSPManager().setWifiDeviceRoomId(context, wifiDeviceModel.getId(), roomModel2.id);
                }
            }
        }
    }

    @Override
    public void initCameraClickListener(final ImageView ivCamera) {
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                final List<CameraModel> cameras = roomModel.cameras;
                popupMenu = new PopupMenu(getView(), ivCamera);
                menu = popupMenu.getMenu();
                if (cameras.size() > 1) {
                    for (int m = 0; m < cameras.size(); m++) {
                        menu.add(0, m + 1, 0, cameras.get(m).name);
                    }
                    popupMenu.show();
                    popmenulistener();
                } else {
                    roomModel.setCurrentCameraModel(cameras.get(0));
                    callToMonitor(0);
                }
            }
        });
    }

    /**
     * Turns the item id back into an index for callToMonitor. The room's current camera model is
     * set after that call.
     */
    private void popmenulistener() {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                callToMonitor(menuItem.getItemId() - 1);
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                roomModel.setCurrentCameraModel(roomModel.cameras.get(menuItem.getItemId() - 1));
                return false;
            }
        });

    }

    /**
     * Opens the camera at cID in the current room. A password of "123" first asks for a new one of
     * at least 6 characters, confirmed and not simple, sent through editPass with isSample true.
     * Otherwise an unknown type is queried first; a known type opens PanoActivity for panorama
     * cameras or the monitor fragment.
     */
    public void callToMonitor(final int cID) {
        normalCID = cID;
        // An out-of-range index returns here, after normalCID has already been stored.
        if (cID >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) {
            return;
        }
        final CameraModel cameraModel = RoomManager.getRoomManager().
                getCurrentRoom().cameras.get(cID);
        if ("123".equals(cameraModel.password)) {
            final Tools t = new Tools();
            final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
            final View modifyview = getView().getLayoutInflater().inflate(R.layout.layout_modify_password, null);
            builder.setContentView(modifyview);

            builder.setTitle(getView().getString(R.string.update_pass))
                    .setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText etEn = (EditText) modifyview.findViewById(R.id.edit_enturepass);
                            EditText et = (EditText) modifyview.findViewById(R.id.edit_newpass);
                            // The dialog stays open on a short or mismatched password, with the
                            // error shown on the field concerned.
                            if (et.getText().length() < 6) {
                                et.setError(getView().getString(R.string.password_length_incorrect));
                            } else if (et.getText().toString().trim().equals(etEn.getText().toString().trim())) {
                                dialog.dismiss();
                                if (t.isSimplePass(et.getText().toString().trim())) {
                                    getView().showToast(R.string.pass_too_simple);
                                } else {
                                    editPass(String.valueOf(cameraModel.cameraId), "123", et.getText().toString().trim(),
                                            RoomManager.getRoomManager().getCurrentRoom().id,
                                            cameraModel.name, true, false);
                                }
                            } else {
                                etEn.setError(getView().getString(R.string.password_not_confirm));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.create().show();
        } else {
            int subType = SPManager.getSPManager().getCameraSubType(getView(), cameraModel.cameraId);
            // -1 means no type was saved. callToActivity tells the GET_CAMERA_MODE branch to open
            // the view once the camera answers.
            if (subType == -1) {
                callToActivity = true;
                P2PHandler.getInstance().getNpcSettings("" + cameraModel.cameraId,
                        P2PHandler.getInstance().EntryPassword(cameraModel.password));
            } else {
                int mainType = SPManager.getSPManager().getCameraMainType(getView(), cameraModel.cameraId);
                if (cameraModel != null) {
                    cameraModel.setMainType(mainType);
                    cameraModel.setSubType(subType);
                }
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                if (roomModel != null && roomModel.isPanoCamera(cameraModel.cameraId)) {
                    Intent intent = new Intent(getView(), PanoActivity.class);
                    getView().startActivity(intent);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("camera_index", normalCID);
                    MonitorFragment monitorFragment = new MonitorFragment();
                    monitorFragment.setArguments(b);
                    fm = getView().getFragmentManager();
                    ftx = fm.beginTransaction();
                    // The back stack entry lets Back remove the monitor. The "monitor" tag is how
                    // removeFragment and releaseMonitor find it.
                    ftx.addToBackStack(null);
                    ftx.replace(getView().getRoomsFragment().monitor.getId(),
                            monitorFragment, "monitor");
                    getView().setMonitorFragment(monitorFragment);
                    ftx.commit();
                }
            }
        }
    }

    //切换房间视图
    @Override
    public void switchRoomDevice(@Nullable RoomModel roomModel) {
        // A null room shows an empty grid. A newly created adapter also gets its network-status
        // and alert indicators turned on, while a reused one keeps its settings and only receives
        // new lists. notifyEmpty then toggles the empty view.
        if (deviceAdapter != null && getView().getRoomsFragment().gvDevices.getAdapter() != null) {
            if (roomModel == null) {
                deviceAdapter.setData(new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>());
            } else {
                deviceAdapter.setData(roomModel.devices, roomModel.yk, roomModel.wifiDeviceModels);
            }
            deviceAdapter.notifyDataSetChanged();
        } else {
            if (roomModel == null) {
                deviceAdapter = new DeviceAdapter(new ArrayList<>(), new
                        ArrayList<>(), new ArrayList<>());
            } else {
                deviceAdapter = new DeviceAdapter(roomModel.devices, roomModel.yk,
                        roomModel.wifiDeviceModels);
            }
            deviceAdapter.setShowNetStatus(true);
            deviceAdapter.setShowAlert(true);
            getView().getRoomsFragment().setGridViewDevices(deviceAdapter);
        }
        notifyEmpty();
    }

    @Override
    public void loginCamera() {
        UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
        if ("".equals(userModel.session1) || userModel.session1.equals("null")) {
            getCameraID();
        } else {
            settingListener = new SettingListener();
            P2PHandler.getInstance().p2pInit(getView().getApplication(), new P2PListener(), settingListener);
            int res = P2PHandler.getInstance().p2pConnect(userModel.camera_userid,
                    (int) Long.parseLong(userModel.session1), Integer.parseInt(userModel.session2),
                    Integer.parseInt(userModel.camera_verify1), (int) Long.parseLong(userModel.camera_verify2),
                    0);
            Log.e("connect", "res =" + res);
        }
    }

    /**
     * Third-party login with the username plus a fixed suffix. On error code "0" it initialises
     * P2P, connects with the returned values and saves them through saveCameraInfo; any other code
     * is ignored, and errors are only logged.
     */
    private void getCameraID() {
        SubscriberListener cameralistener = new SubscriberListener<ThirdPartyLoginResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(ThirdPartyLoginResult thirdPartyLoginResult) {
                String errorCode = thirdPartyLoginResult.getError_code();
                if (!errorCode.equals("0")) {
                    return;
                }
                int session = (int) Long.parseLong(thirdPartyLoginResult.getSessionID());
                int session2 = (int) Long.parseLong(thirdPartyLoginResult.getSessionID2());
                settingListener = new SettingListener();
                P2PHandler.getInstance().p2pInit(getView().getApplication(), new P2PListener(), settingListener);
                P2PHandler.getInstance().p2pConnect(thirdPartyLoginResult.getUserID(), session, session2,
                        Integer.parseInt(thirdPartyLoginResult.getP2PVerifyCode1()),
                        (int) Long.parseLong(thirdPartyLoginResult.getP2PVerifyCode2()), 0);
                new saveCameraInfo(UserManager.getUserManager().getCurrentUser(getView()).uid,
                        thirdPartyLoginResult.getUserID(),
                        thirdPartyLoginResult.getP2PVerifyCode1(),
                        thirdPartyLoginResult.getP2PVerifyCode2(),
                        String.valueOf(session), String.valueOf(session2)).execute();
            }

            @Override
            public void onError(String e, Throwable throwable) {
                Log.e("MainPresenter", "Connect Error:" + e + "throwable：" + throwable.getMessage());
            }
        };
        // Both HTTP helpers receive the context before the login request is sent.
        HttpMethods.getInstance().initContext(getView());
        HttpSender.getInstance().initContext(getView());
        try {
            HttpSend.getInstance().SpecialEmailLogin(UserManager.getUserManager().getCurrentUser(getView()).username
                    + "JSHouse0", cameralistener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化红外
     */
    public void initIRMqtt() {
        // initIR runs before the listener is attached, and getNewYKComplete calls this after every
        // new-format remote load.
        MqttManager.getMqttManager().initIR();
        setLisntern();
    }

    /**
     * Registers the remote-center listener. Any state change only redraws the grid; this listener
     * does not touch the models.
     */
    public void setLisntern() {
        //设置红外转发适配器的键值监听
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel device) {
                if(deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void stopDeletingDevice() {
        if(removeDev!=null||removeIR!=null){
        try {

            rooms = removeDev.getJSONArray("room");
            irrooms = removeIR.getJSONArray("ir");
            if(rooms.length()>0){
                List<String> remove = new ArrayList();
                for(int i = 0;i<rooms.length();i++){
                    RoomInfo info = DaoHelper.getHelper().queryRoomfromRid(getView(),rooms.getJSONObject(i).getString("room_id"));
                    if(info!=null){
                        String newMacs = "";
                        // Filters the stored CSV: "a,b,c" with dev_mac ["b"] is saved as "a,c,",
                        // keeping a trailing comma.
                        List<String> macs = Arrays.asList(info.getMac().split(","));
                        List<String> macList = new ArrayList(macs);
                        if(macList.size()<=0){
                            return;
                        }
                        JSONArray jsonArray1 = rooms.getJSONObject(i).getJSONArray("dev_mac");
                        for(int j = 0;j<jsonArray1.length();j++){
                            String macInList =(String) jsonArray1.get(j);
                            for(String mac: macList){
                                if(macInList.equals(mac)){
                                    remove.add(mac);
                                }
                            }
                        }
                        macList.removeAll(remove);
                        for(String string:macList){
                            newMacs+=(string+",");
                        }
                        info.setMac(newMacs);
                        DaoHelper.getHelper().save(getView(),info, 1);
                    }
                }

            }
            if(irrooms.length()>0){
                List<String> remove = new ArrayList();
                for(int i = 0;i<irrooms.length();i++){
                    RoomInfo info = DaoHelper.getHelper().queryRoomfromRid(getView(),irrooms.getJSONObject(i).getString("room_id"));
                    if(info!=null) {
                        String newIR = "";
                        List<String> IRs = Arrays.asList(info.getIr_id().split(","));
                        List<String> IRList = new ArrayList(IRs);
                        if(IRList.size()<=0){
                            return;
                        }
                        JSONArray jsonArray1 = irrooms.getJSONObject(i).getJSONArray("ir_id");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            // Remote ids arrive as JSON numbers and are compared as decimal text
                            // against the stored list.
                            String macInList = ""+(int)jsonArray1.get(j);
                            for(String mac: IRList){
                                if(macInList.equals(mac)){
                                    remove.add(mac);
                                }
                            }
                        }
                        IRList.removeAll(remove);
                        for(String string:IRList){
                            newIR+=(string+",");
                        }
                        info.setIr_id(newIR);
                        DaoHelper.getHelper().save(getView(), info, 1);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }}
        // The tap handler is rebuilt only when it is missing or detached from the grid. Otherwise
        // the existing instance is attached again below.
        if(onDeviceOperateListener==null||getView().getRoomsFragment().gvDevices.getOnItemClickListener()==null)
            onDeviceOperateListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final RoomModel currentRoom = RoomManager.getRoomManager().getCurrentRoom();
                    // Reads the static adapter at tap time, so the adapter current at that moment
                    // resolves the position.
                    final DeviceAdapter mManager = deviceAdapter;
                    Object src = mManager.getItem(position);
                    // Without a current room a tap only releases the monitor.
                    if (currentRoom == null) {
                        releaseMonitor();
                    } else {
                        if (src instanceof DeviceModel) {
                            final DeviceModel deviceModel = (DeviceModel) src;
                            if ("door_lock_1".equals(deviceModel.type)) {
                                // "true" in pass means a lock password is set. It is asked for and
                                // checked by CheckDoorPass before the lock is operated; otherwise
                                // the user is offered DeviceActivity to set one.
                                if ("true".equals(deviceModel.pass)) {
                                    View view1 = LayoutInflater.from(getView()).inflate(R.layout.layout_finger_pass, null);
                                    final EditText editText = (EditText) view1.findViewById(R.id.etFingerPw);
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                            .setTitle(R.string.finger_pw)
                                            .setContentView(view1)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    if(!"".equals(editText.getText().toString().trim())) {
                                                        dialog.dismiss();
                                                        new CheckDoorPass(deviceModel.mac, editText.getText().toString().trim(), deviceModel).execute();
                                                    }else {
                                                        getView().showToast(getView().getString(R.string.finger_pw_et));
                                                    }
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                } else {
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                            .setTitle(R.string.remind_msg)
                                            .setMessage(R.string.finger_no_pw)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    toActivityFinger(DeviceActivity.class, deviceModel.mac);
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                }
                            } else {
                                if (DeviceManager.getDeviceManager().isAlertSensor(deviceModel.type)) {
                                    final SensorDM sendorDM = (SensorDM) deviceModel;
                                    // An unseen alert takes over the tap: it offers AlertActivity
                                    // and clears the flag locally, so the next tap operates the
                                    // sensor.
                                    if (sendorDM.alert == 1) {
                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                .setTitle("设备报警")
                                                .setMessage("[" + sendorDM.name + "]在" + new Tools().getProbableTime(sendorDM.lastAlertTime) + "报警过，前去查看详细信息吗？")
                                                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        toActivity(AlertActivity.class);
                                                    }
                                                }).setNegativeButton(R.string.btn_cancel, null);
                                        builder.create().show();
                                        sendorDM.alert = 0;

                                        mManager.notifyDataSetChanged();
                                    } else {
                                        // Within 300 ms of a successful command, taps are refused
                                        // with a toast.
                                        if(operated){
                                            getView().showToast("点的太快了，让设备休息一下吧");
                                        }else
                                        if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                            // position_curtain opens its own screen, while other
                                            // curtains get a three-button dialog.
                                            if ("position_curtain".equals(deviceModel.type)) {
                                                CurtainActivity.startIntent(getView(), deviceModel.getMac(), deviceModel.getType(), currentRoom.getName(), deviceModel.getName(), deviceModel.lightIndex);
                                            } else {
                                                View curtainView = getView().getLayoutInflater().inflate(R.layout.layout_curtain, null);
                                                ImageView ivClose = (ImageView) curtainView.findViewById(R.id.ivCurtainClose);
                                                ImageView ivOpen = (ImageView) curtainView.findViewById(R.id.ivCurtainOpen);
                                                ImageView ivStop = (ImageView) curtainView.findViewById(R.id.ivCurtainStop);
                                                ivClose.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Close passes 0 and open passes 1, while stop sends
                                                        // the "touch" and "touch_1" pair. A result code of 1
                                                        // counts as success and gives the short vibration;
                                                        // anything else gives the long one.
                                                        if (MqttManager.getMqttManager().operate(deviceModel, 0).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                ivStop.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        MqttOperation mqttOperationOn = new MqttOperation("touch", 0);
                                                        MqttOperation mqttOperationOff = new MqttOperation("touch_1", 0);
                                                        if (MqttManager.getMqttManager().operate(deviceModel, mqttOperationOn, mqttOperationOff).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                ivOpen.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (MqttManager.getMqttManager().operate(deviceModel, 1).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(
                                                        ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle(deviceModel.name).setContentView(curtainView);
                                                builder.setCanceledOnTouchOutside(true);
                                                builder.create().show();
                                            }
                                        } else {
                                            // Every other device sends operate with 2, and the
                                            // vibration tells success from failure.
                                            if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                                operateSucceed();
                                            } else {
                                                vibrateNegative();
                                            }
                                        }
                                    }
                                } else {
                                    // Non-alert devices go through the same throttle and curtain
                                    // handling as alert sensors that have no pending alert.
                                    if(operated){
                                        getView().showToast("点的太快了，让设备休息一下吧");
                                    }else
                                    if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                        if ("position_curtain".equals(deviceModel.type)) {
                                            CurtainActivity.startIntent(getView(), deviceModel.getMac(), deviceModel.getType(), currentRoom.getName(), deviceModel.getName(), deviceModel.lightIndex);
                                        } else {
                                            View curtainView = getView().getLayoutInflater().inflate(R.layout.layout_curtain, null);
                                            ImageView ivClose = (ImageView) curtainView.findViewById(R.id.ivCurtainClose);
                                            ImageView ivOpen = (ImageView) curtainView.findViewById(R.id.ivCurtainOpen);
                                            ImageView ivStop = (ImageView) curtainView.findViewById(R.id.ivCurtainStop);
                                            ivClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (MqttManager.getMqttManager().operate(deviceModel, 0).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            ivStop.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MqttOperation mqttOperationOn = new MqttOperation("touch", 0);
                                                    MqttOperation mqttOperationOff = new MqttOperation("touch_1", 0);
                                                    if (MqttManager.getMqttManager().operate(deviceModel, mqttOperationOn, mqttOperationOff).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            ivOpen.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (MqttManager.getMqttManager().operate(deviceModel, 1).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            MAlertDialog.Builder builder = new MAlertDialog.Builder(
                                                    ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle(deviceModel.name).setContentView(curtainView);
                                            builder.setCanceledOnTouchOutside(true);
                                            builder.create().show();
                                        }
                                    } else {
                                        if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                            operateSucceed();
                                        } else {
                                            vibrateNegative();
                                        }

                                    }

                                }
                            }
                        } else if (src instanceof YKModel) {
                            YKModel ykModel = (YKModel) src;
                            Intent intent = new Intent();
                            intent.putExtra("name", ykModel.name);
                            intent.putExtra("id", "" + ykModel.id);
                            intent.putExtra("version", ykModel.version);
                            intent.putExtra("room", currentRoom.name);
                            // Version "0" remotes use one type table and other versions another.
                            // Type 1 opens NewAirConditionActivity here but TVBoxActivity below,
                            // type 2 opens TVActivity in both, and unknown types open
                            // AirConditionActivity. Version 0 also passes key_squency and modelid,
                            // other versions pass code.
                            if ("0".equals(ykModel.version)) {
                                intent.putExtra("key_squency", ykModel.key_squency);
                                intent.putExtra("modelid", ykModel.modelid);
                                // type codes of version "0" remotes
                                switch (ykModel.type) {
                                    case 1:
                                        intent.setClass(getView(), NewAirConditionActivity.class);
                                        break;
                                    case 2:
                                        intent.setClass(getView(), TVActivity.class);
                                        break;
                                    case 3:
                                        intent.setClass(getView(), TVBoxActivity.class);
                                        break;
                                    case 8:
                                        intent.setClass(getView(), ProjectorActivity.class);
                                        break;
                                    case 10:
                                        intent.setClass(getView(), NetBoxActivity.class);
                                        break;
                                    case 0:
                                        intent.setClass(getView(), YkCustomActivity.class);
                                        break;
                                    case 5:
                                        intent.setClass(getView(), FanActivity.class);
                                        break;
                                    default:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                }
                            } else {
                                intent.putExtra("code", ykModel.code);
                                // type codes of other remote versions
                                switch (ykModel.type) {
                                    case 7:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                    case 2:
                                        intent.setClass(getView(), TVActivity.class);
                                        break;
                                    case 1:
                                        intent.setClass(getView(), TVBoxActivity.class);
                                        break;
                                    case 5:
                                        intent.setClass(getView(), ProjectorActivity.class);
                                        break;
                                    case 10:
                                        intent.setClass(getView(), NetBoxActivity.class);
                                        break;
                                    case 0:
                                        intent.setClass(getView(), YkCustomActivity.class);
                                        break;
                                    case 6:
                                        intent.setClass(getView(), FanActivity.class);
                                        break;
                                    default:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                }
                            }
                            // The monitor is released before the remote screen starts.
                            releaseMonitor();
                            getView().startActivity(intent);
                        } else if (src instanceof WifiDeviceModel) {
                            // WIFI devices share the 300 ms throttle and send operate with 2.
                            if(operated){
                                getView().showToast("点的太快了，让设备休息一下吧");
                            }else {
                                WifiDeviceModel deviceModel = (WifiDeviceModel) src;
                                if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                    operateSucceed();
                                } else {
                                    vibrateNegative();
                                }
                            }
                        } else {
                            releaseMonitor();
                        }
                    }
                }
            };
        getView().getRoomsFragment().setOnDeviceClickListener(onDeviceOperateListener);
        // Rebuilt on every call. Only energy_sw devices react: they remember the socket and send
        // para_read, and the reply reaches showEnergySocketMenu, which matches it by MAC.
        // Returning true consumes the long press for every item.
        drageOnItemLongClickListener = new DragGridView.DrageOnItemLongClickListener() {
            @Override
            public boolean onDrageItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if(obj instanceof DeviceModel){
                    DeviceModel deviceMode = (DeviceModel) obj;
                    if("energy_sw".equals(deviceMode.type)){
                        final EnergySocketDM mode = (EnergySocketDM) deviceMode;
                        energySocket = mode;
                        MqttManager.getMqttManager().operate(mode,new MqttOperation("para_read",1));
                    }
                }
                return true;
            }
        };
        getView().getRoomsFragment().setOnDeviceLongClickListener(drageOnItemLongClickListener);
        deviceAdapter.setDeleting(false);

    }
    /**
     * Starts the 300 ms window. operated blocks grid taps and the adapter's selector is off until
     * the delayed runnable restores both.
     */
    private void operateSucceed(){
        vibratePositive();
        operated = true;
        deviceAdapter.setUseSelector(false);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operated = false;
                deviceAdapter.setUseSelector(true);
            }
        },300);
    }

    @Override
    public void showEnergySocketMenu(final EnergySocketDM energySocketDM) {
        getView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(energySocket != null &&energySocketDM.mac.equals(energySocket.mac)){
                    // Cleared before the dialog is filled, so the setChecked calls in
                    // setEnergySocketDialog do not send commands.
                    isHandOperateSwitch = false;
                    if(energySocketDialog == null){
                        View view = LayoutInflater.from(getView()).inflate(R.layout.layout_energy_socket,null);
                        swDisableBtn = (Switch) view.findViewById(R.id.swDisableBtn);
                        swStatusAfterOn = (Switch) view.findViewById(R.id.swStatusAfterOn);
                        tvCurrent = (TextView) view.findViewById(R.id.tvCurrent);
                        tvVoltage = (TextView) view.findViewById(R.id.tvVoltage);
                        tvPower = (TextView) view.findViewById(R.id.tvPower);
                        tvName = (TextView) view.findViewById(R.id.tvName);
                        // ACTION_DOWN marks the next check change as the user's, while
                        // programmatic changes leave the flag false. Returning false lets the
                        // switch handle the touch normally.
                        swDisableBtn.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    isHandOperateSwitch = true;
                                }
                                return false;
                            }
                        });
                        swDisableBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Log.i("JSHouse",(isHandOperateSwitch?"手动触发":"自动触发")+"准备"+swDisableBtn.isChecked());
                                // A user toggle is undone at once and the request is sent, so the
                                // switch shows the device state only when the next reading
                                // arrives. The inner setChecked re-enters this listener with the
                                // flag already false, so only the logs run. Example: the switch
                                // shows checked, the user unchecks it, it is reset to checked, and
                                // key_enable 1 is sent.
                                if(isHandOperateSwitch){
                                    isHandOperateSwitch = false;
                                    swDisableBtn.setChecked(!swDisableBtn.isChecked());
                                    MqttManager.getMqttManager().operate(energySocket,new MqttOperation("key_enable",swDisableBtn.isChecked()?1:0));
                                }
                                Log.i("JSHouse",isHandOperateSwitch?"手动触发":"自动触发结果"+swDisableBtn.isChecked());
                            }
                        });
                        swStatusAfterOn.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    isHandOperateSwitch = true;
                                }
                                return false;
                            }
                        });
                        swStatusAfterOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isHandOperateSwitch) {
                                    isHandOperateSwitch = false;
                                    swStatusAfterOn.setChecked(!swStatusAfterOn.isChecked());
                                    // After the reset, isChecked is the old state, and XOR 1 sends
                                    // its opposite. Example: the switch is unchecked, the user
                                    // checks it, it is reset to unchecked, and switch_attr 1 is
                                    // sent.
                                    MqttManager.getMqttManager().operate(energySocket, new MqttOperation("switch_attr", (swStatusAfterOn.isChecked()?1:0)^1));
                                }
                            }
                        });

                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView())
                                .setTitle("计量插座")
                                .setContentView(view)
                                .setCanceledOnTouchOutside(true);
                        energySocketDialog = builder.create();
                        energySocketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the socket makes later readings ignored until the next
                                // long press.
                                energySocket = null;
                            }
                        });
                        energySocketDialog.show();
                    }else if(!energySocketDialog.isShowing()) energySocketDialog.show();

                    setEnergySocketDialog(energySocketDM);
                }
            }
        });
    }

    private void setEnergySocketDialog(EnergySocketDM energySocketDM) {
        // The mapping is inverted here: isEnableBtn 1 shows unchecked and any other value checked.
        // statusAfterOn 1 shows checked.
        swDisableBtn.setChecked(energySocketDM.isEnableBtn != 1);
        swStatusAfterOn.setChecked(energySocketDM.statusAfterOn == 1);
        tvCurrent.setText(energySocketDM.current);
        tvVoltage.setText(energySocketDM.voltage);
        tvPower.setText(energySocketDM.power);
        tvName.setText(energySocketDM.name);
    }


    @Override
    public void notifyEmpty() {
        RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
        if (roomModel != null) {
            if (roomModel.devices.size() == 0 && roomModel.yk.size() == 0 && roomModel.wifiDeviceModels.size() == 0) {
                getView().getRoomsFragment().showEmpty();
            } else {
                getView().getRoomsFragment().hideEmpty();
            }
        } else {
            getView().getRoomsFragment().showEmpty();
        }
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventMessage eventMessage) {
        // Already on the main thread, but posting again runs the handling after the current
        // message finishes.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                String action = eventMessage.getAction();
                if (action.equals("com.SmartHome.zhongnanADD_DEV_COMPLETE")) {
                    // switchCurrentRoom true reloads the current room's lists; otherwise the
                    // adapter is only redrawn. Both paths need deviceAdapter.
                    boolean isSwitch = (boolean) eventMessage.get("switchCurrentRoom", false);
                    if (isSwitch) {
                        switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                    }
                    deviceAdapter.notifyDataSetChanged();
                    notifyEmpty();
                } else if (action.equals("com.SmartHome.zhongnanADD_CAMERA_COMPLETE")) {
                    if (RoomManager.getRoomManager().getCurrentRoom().cameras.size() > 0) {
                        getView().getRoomsFragment().showCamera();
                    } else {
                        getView().getRoomsFragment().hideCamera();
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_GATEWAY")) {
                    initGatewayDevices();
                } else if (action.equals("com.SmartHome.zhongnanADD_IR_COMPLETE")) {
                    deviceAdapter.setData(RoomManager.getRoomManager().getCurrentRoom().devices,
                            RoomManager.getRoomManager().getCurrentRoom().yk, RoomManager.getRoomManager().getCurrentRoom().wifiDeviceModels);
                    deviceAdapter.notifyDataSetChanged();
                    notifyEmpty();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_YK")) {
                    getYKIR();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_MQTT_YK")) {
                    // With the family's learn-code flag set, only the learn codes are refreshed,
                    // using ids joined as "5,9". Otherwise all remotes reload through getYKIR.
                    if (SPManager.getSPManager().getFamilyLeanCode(getView(), FamilyManager.getFamilyManager().getCurrentFamily().id)) {
                        String ykId = "";
                        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
                            for (YKModel ykModel : ykCenterModel.getYkModelList()) {
                                ykId += ykModel.id + ",";
                            }
                        }
                        if (!"".equals(ykId)) {
                            String data[] = new String[1];
                            data[0] = ykId.substring(0, ykId.length() - 1);
                            new GetIrEquipmentLearnCodeTask().execute(data);
                        }
                    } else {
                        getYKIR();
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_CAMERA")) {
                    initCamera();
                } else if (action.equals("com.SmartHome.zhongnanGET_CAMERA_MODE")) {
                    if (callToActivity) {
                        callToActivity = false;
                        int mainType = (int) eventMessage.get("mainType", "");
                        int subType = (int) eventMessage.get("subType", "");
                        // The id arrives as a string and is parsed to find the camera. Both types
                        // go to shared preferences and the camera table before the view opens as
                        // in callToMonitor; an unknown id does nothing.
                        int cid = Integer.parseInt((String) eventMessage.get("id", ""));
                        CameraModel cameraModel = CameraManager.getCameraManager().getCamera(cid);
                        if (cameraModel != null) {
                            cameraModel.setMainType(mainType);
                            cameraModel.setSubType(subType);
                            SPManager.getSPManager().setCameraMainType(getView(), cameraModel.cameraId, mainType);
                            SPManager.getSPManager().setCameraSubType(getView(), cameraModel.cameraId, subType);
                            CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(getView(), cid + "");
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setMainType(mainType + "");
                            cameraInfo.setSubType(subType + "");
                            // 5 selects the camera table
                            DaoHelper.getHelper().save(getView(), cameraInfo, 5);
                            RoomModel model = RoomManager.getRoomManager().getCurrentRoom();
                            if (model != null && model.isPanoCamera(cid)) {
                                Intent intent = new Intent(getView(), PanoActivity.class);
                                getView().startActivity(intent);
                            } else {
                                Bundle b = new Bundle();
                                b.putInt("camera_index", normalCID);
                                MonitorFragment fragment = new MonitorFragment();
                                fragment.setArguments(b);
                                fm = getView().getFragmentManager();
                                ftx = fm.beginTransaction();
                                ftx.addToBackStack(null);
                                ftx.replace(getView().getRoomsFragment().monitor.getId(), fragment, "monitor");
                                getView().setMonitorFragment(fragment);
                                ftx.commit();
                            }

                        }
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_FAMILY")) {
                    getFamily();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_ROOMS")) {
                    initRooms();
                } else if (action.equals("DEV_STATUS")) {
                    int status = (int) eventMessage.get("status", 0);
                    // Answer to a status query from PreCall or addCameraBynet. While adding,
                    // online (1) sends the random password through editPass and offline (0) shows
                    // a toast. Otherwise online calls the camera and offline is written in the
                    // monitor. Other values do nothing.
                    if (!isAddCamera) {
                        if (status == 0) {
                            getView().getMonitorFragment().setContent(getView().getString(R.string.camera_offline));
                        } else if (status == 1) {
                            callDevice(camera_index);
                        }
                    } else {
                        // Cleared on any answer, so the next status belongs to the monitor path.
                        isAddCamera = false;
                        if (status == 0) {
                            getView().showToast(R.string.camera_offline);
                        } else if (status == 1) {
                            editPass(addCamera_cameraId, "123", addCamera_cameraPass, addCamera_roomId, addCamera_cameraName, false, false);
                        }
                    }
                } else if (action.equals(BroadcastManager.P2P_ACCEPT)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }

                    // Panorama cameras skip the monitor text updates. After the check, CAMEARA_VB
                    // is posted for every accepted call.
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model .cameraId)) {
                        getView().getMonitorFragment().setContent("");
                    }
                    EventBus.getDefault().post(new EventMessage(BroadcastManager.CAMEARA_VB));
                } else if (action.equals(BroadcastManager.P2P_READY)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model.cameraId)) {
                        // A non-null pView means the monitor view exists. The ready text is
                        // cleared after 1000 ms, and the view wrapper is hidden.
                        if (MonitorFragment.pView != null) {
                            getView().setSpeakEnable(false);
                            getView().getMonitorFragment().tvContent.append(getView().getString(R.string.ready_minitor));
                            MonitorFragment.pView.sendStartBrod();
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getView().getMonitorFragment().setContent("");
                                }
                            }, 1000);
                            getView().getMonitorFragment().hideViewWrapper();
                            getView().getMonitorFragment().showBtnRefresh();
                        }
                    }
                } else if (action.equals(BroadcastManager.P2P_REJECT)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model.cameraId)) {
                        getView().setSpeakEnable(true);
                        P2PHandler.getInstance().reject();
                        getView().getMonitorFragment().showViewWrapper();
                        getView().getMonitorFragment().showBtnRefresh();

                        // Each reject reason maps to a message. Reason 1 retries every time it
                        // arrives, while reason 10 retries once per PreCall: CallCount goes from 0
                        // to 1 with a retry, then to 2 without one.
                        switch (BroadcastManager.Reject_Reson) {
                            case 0:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.pass_error));
                                break;
                            case 1:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_busy));
                                callDevice(camera_index);
                                break;
                            case 2:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.unknow_error));
                                break;
                            case 3:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_userid_invaild));
                                break;
                            case 4:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.userid_invaild));
                                break;
                            case 5:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_userid_invaild));
                                break;
                            case 6:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_offline));
                                break;

                            case 7:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.not_message));
                                break;
                            case 9:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_hungup));
                                break;
                            case 10:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.connect_timeout));
                                CallCount++;
                                if (CallCount <= 1) {
                                    Log.e("monitor", "first monitor fail");
                                    getView().getMonitorFragment().setContent(getView().getString(R.string.second_connect));
                                    callDevice(camera_index);
                                }
                                break;
                            case 13:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.connect_fail_remind));
                                break;
                            default:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.monitor_disconnect));
                                break;
                        }
                    }
                } else if (action.equals(BroadcastManager.FinishMonitor)) {
                    removeFragment();
                } else if (action.equals("com.SmartHome.zhongnanEDIT_NICK_COMPLETE")) {
                    getView().setNick(UserManager.getUserManager().getCurrentUser(getView()).name);
                } else if (action.equals("com.SmartHome.zhongnanADD_ROOM_SUCCESS")) {
                    getView().getRoomsFragment().addDot();
                    // A new room appears as the last page, which is then shown.
                    roomAdapter.add();
                    getView().getRoomsFragment().setCurrentPage(roomAdapter.getCount() - 1);
                } else if (action.equals("com.SmartHome.zhongnanREMOVE_ROOM_SUCCESS")) {
                    int position = (int) eventMessage.get("position", -1);
                    // After a removal the pager returns to page 0.
                    roomAdapter.remove(position);
                    getView().getRoomsFragment().removeDot();
                    getView().getRoomsFragment().setCurrentPage(0);
                } else if (action.equals("com.SmartHome.zhongnanEDIT_ROOM_NAME_SUCCESS")) {
                    int roomId = (int) eventMessage.get("roomId", -1);
                    String roomName = (String) eventMessage.get("roomName", -1);
                    if (RoomManager.getRoomManager().getCurrentRoom().id == roomId) {
                        getView().getRoomsFragment().setRoomName(roomName);
                    }
                    // The model's name is updated too, so later pager rebuilds show the new name.
                    // The position is looked up from the room id.
                    int position = FamilyManager.getFamilyManager().getRoomPositionById(roomId);
                    FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(position).name = roomName;
                } else if (action.equals("com.SmartHome.zhongnanUPLOAD_IMG_SUCCESS")) {
                    room_index = (int) eventMessage.get("roomId", -1);
                    String roomImgUrl = (String) eventMessage.get("roomUrl", -1);
                    roomAdapter.editRoomPic(room_index, roomImgUrl);
                    roomAdapter.notifyDataSetChanged();
                } else if (action.equals("com.SmartHome.zhongnanACK_SET_CAMERA_PASSWORD_COMPLETE")) {
                    int result = (int) eventMessage.get("result", 0);
                    // Results 9999, 9998 and 9996 hide loading and show their messages. 9997
                    // leaves the loading dialog up, and any other value shows the unknown-error
                    // toast.
                    switch (result) {

                        case 9999:
                            getView().hideLoading();
                            getView().showToast(R.string.prepass_error);
                            break;
                        case 9998:
                            getView().hideLoading();
                            getView().showLongToast(R.string.modifypass_error);
                            break;
                        case 9996:
                            getView().hideLoading();
                            getView().showToast(R.string.permission_error);
                            break;
                        case 9997:

                            break;
                        default:
                            getView().hideLoading();
                            getView().showToast(R.string.unknow_error);
                            break;
                    }
                } else if (action.equals("com.SmartHome.zhongnanSET_CAMERA_PASSWORD_COMPLETE")) {
                    int result = (int) eventMessage.get("result", 0);
                    // Only the change editPass sent from here is answered, once: CameraActivity
                    // changes camera passwords too while this screen waits below it.
                    if (cameraId == null) return;
                    // The field is copied and then cleared before the result is used, so a second
                    // completion is ignored.
                    String cameraId = MainPresenter.this.cameraId;
                    MainPresenter.this.cameraId = null;
                    if (result != 0) {
                        getView().hideLoading();
                        getView().showToast(R.string.modifypass_error);
                    } else {
                        getView().hideLoading();
                        // isSample true updates an existing camera's password on the server; false
                        // registers a new camera with the new password in the saved roomId.
                        if (isSample) {
                            new ModifyCameraPass(Integer.valueOf(cameraId), cameraName, newPass).execute();
                        } else {
                            addCamera(cameraName, Integer.valueOf(cameraId), newPass, roomId);
                        }
                    }
                } else if (action.equals("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE")) {
                    // The status and id arrays pair by index. The loop follows status, so ids must
                    // be at least as long.
                    int[] status = (int[]) eventMessage.get("status", new int[0]);
                    String[] ids = (String[]) eventMessage.get("cameraIds", new String[0]);
                    for (int i = 0; i < status.length; i++) {
                        CameraManager.getCameraManager().setCameraOnline(Integer.valueOf(ids[i]), status[i]);
                    }
                } else if (action.equals("com.SmartHome.zhongnanNO_INTERNET")) {
                    getView().setRoomTitle(2);
                } else if (action.equals("com.SmartHome.zhongnanLOGOUT")) {
                    Object ip = eventMessage.get("ip",null);
                    if(ip !=null){
                        getView().showOffline(ip.toString());
                    }
                } else if (action.equals("com.SmartHome.zhongnanASK_TO_LOGOUT")) {
                    // Logout proceeds only when no progress dialog is open and no store loading
                    // remains; otherwise nothing is posted.
                    if (getView().getProgressCount() > 0 ||  getView().getStoreFragment().getLoadTimes() > 0) {
                    } else {
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREADY_TO_LOGOUT"));
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_WIFI_DEVICE")) {
                    initWifiDevice();
                }
            }
        });
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initCamera() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            if (SPManager.getSPManager().getFamilyCameraVer(getView(), familyModel.id) >= familyModel.cameraVer && !SPManager.getSPManager().getCameraIsClearSqlite(getView())) {
                getView().getStoreFragment().setLoad(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().querycameraForFid(getView(), familyModel.id + "");
                    }
                }).start();

                DaoHelper.getHelper().setOnQueryCameraCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getJSONArray("camera_list")
                                    .length() > 0) {
                                resolveCamera(jsonObject);
                            } else {
                                new GetCameraTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            } else {
                new GetCameraTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }




    /**
     * Sends the grid order after a drag. Room and family ids are captured now, so the local row
     * updated after the reply belongs to the room the drag happened in. Objects other than gateway
     * devices and remotes are skipped.
     */
    public void EditDevicePosition(List<Object> devList) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArray1 = new JSONArray();
        int roomId = RoomManager.getRoomManager().getCurrentRoom().id;
        int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;

        for (Object obj : devList) { //将界面中移动后的设备坐标写入jsonarray

            if (obj instanceof DeviceModel) {
                DeviceModel devMod = (DeviceModel) obj;
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    // Gateway devices are keyed by mac plus light index: MAC "00AA" with index 2
                    // gives "00AA_2".
                    jsonObject1.put("mac", devMod.mac + "_" + devMod.lightIndex);
                    jsonObject1.put("position", devMod.getDevPosition());
                    jsonArray.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (obj instanceof YKModel) {
                YKModel irModel = (YKModel) obj;
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("ir_id", irModel.id);
                    jsonObject1.put("position", irModel.getYKPosition());
                    jsonArray1.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        try {
            jsonObject.put("room_id", roomId); //房间id
            jsonObject.put("equipment", jsonArray); //传设备数组
            jsonObject.put("ir", jsonArray1); //传红外设备数组
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new EditDevicePositionTask(jsonObject, roomId, familyId).execute();

    }



    /**
     * Clears every room's cameras and reassigns them from camera_list. Each camera gets a
     * defence-state query, then one friend-status query covers all ids when settingListener
     * exists. GET_CAMERA_COMPLETE is broadcast in finally, also after a failure.
     */
    public void resolveCamera(JSONObject result) {
        try {
            JSONArray cameraList = result.getJSONArray("camera_list");
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                room.cameras.clear();
            }
            String[] callIds = new String[cameraList.length()];
            for (int i = 0; i < cameraList.length(); i++) {
                JSONObject json = cameraList.getJSONObject(i);
                CameraModel camera = new CameraModel(json.getInt("id"), json.getString("name"), json.getString("pass"));
                // main_type and sub_type are applied only when present and not the text "null";
                // otherwise the model keeps its defaults.
                if (json.isNull("main_type") || "null".equals(json.getString("main_type"))) {
                } else {
                    camera.setMainType(Integer.parseInt(json.getString("main_type")));
                }
                if (json.isNull("sub_type") || "null".equals(json.getString("sub_type"))) {
                } else {
                    camera.setSubType(Integer.parseInt(json.getString("sub_type")));
                }
                putCamera2Room(camera);
                P2PHandler.getInstance().getDefenceStates(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password));

                callIds[i] = json.getString("id");
            }
            // Checking is switched on for this bulk query, unlike the single-camera queries in
            // PreCall and addCameraBynet.
            if (callIds.length > 0 && settingListener != null) {
                settingListener.setCheckStatus(true);
                P2PHandler.getInstance().getFriendStatus(callIds, 1);
            }
            switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getString(R.string.exception));
        } finally {
            // 通知门眼列表加载完成
            Intent intent = new Intent();
            intent.setAction("com.SmartHome.zhongnanGET_CAMERA_COMPLETE");
            getView().sendBroadcast(intent);
        }
    }

    /**
     * 将门眼绑定到房间
     */
    private void putCamera2Room(CameraModel camera) {
        List<CameraModel> cLt = new ArrayList<>();
        int rId = SPManager.getSPManager().getCameraRoomId(getView(), camera.cameraId);
        if (rId != -1 && rId != -2) {
            RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(rId);
            if (room != null) {
                if (!room.addCamera(camera)) {// 查看指定房间中是否存在该门眼，
                    room.cameras.add(camera);
                    camera.room = room;
                    SPManager.getSPManager().setCameraRoomId(getView(), camera.cameraId, room.id);
                    cLt.add(camera);
                }
            } else {// 指定房间已被删除则默认将门眼放置在当前第一个房间
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel room2 = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                    room2.cameras.add(camera);
                    camera.room = room2;
                    SPManager.getSPManager().setCameraRoomId(getView(), camera.cameraId, room2.id);
                    cLt.add(camera);
                }
            }
        } else {// 未能查询到关系，默认将其显示到第一个房间中
            if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                room.cameras.add(camera);
                camera.room = room;
            }
        }


    }



    @Override
    public void switchRoomCamera(RoomModel currentRoom) {
        // Needs a non-null room; the camera icon shows only when the room has at least one camera.
        if (currentRoom.cameras.size() > 0) {
            getView().getRoomsFragment().showCamera();
        } else {
            getView().getRoomsFragment().hideCamera();
        }
    }

    @Override
    public void initPopupMenu(PopupMenu popupMenu) {
        // Item ids Menu.FIRST+0 to +6 tie each entry to its case below, so adding or reordering
        // items means changing both places.
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, Menu.FIRST + 0, 0, getView().getString(R.string.menu_plus_qr_code));//扫一扫
        menu.add(Menu.NONE, Menu.FIRST + 1, 0, getView().getString(R.string.net_config));//配网
        menu.add(Menu.NONE, Menu.FIRST + 2, 0, getView().getString(R.string.menu_plus_add_camera));//摄像头
        menu.add(Menu.NONE, Menu.FIRST + 3, 0, getView().getString(R.string.popmenu_3));//萤卡配网
        menu.add(Menu.NONE, Menu.FIRST + 4, 0, getView().getString(R.string.menu_plus_add_yk));//萤卡
        menu.add(Menu.NONE, Menu.FIRST + 5, 0, getView().getString(R.string.menu_plus_drag));//拖拽
        menu.add(Menu.NONE, Menu.FIRST + 6, 0, getView().getString(R.string.menu_plus_add_family));//添加家庭

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case Menu.FIRST + 0://扫码
                        toActivity(ZxingActivity.class, 2);
                        break;

                    case Menu.FIRST + 1://配网
                        // Network config needs a current family that the user owns. With one
                        // gateway the command goes straight to it, and with several a spinner
                        // picks one.
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                View v = LayoutInflater.from(getView()).inflate(R.layout.layout_net_menu, null);
                                MAlertDialog menuDialog = new MAlertDialog.Builder(getView())
                                        .setTitle("选择网关类型")
                                        .setContentView(v)
                                        .setCanceledOnTouchOutside(true)
                                        .create();

                                Button wifiExpansion = (Button) v.findViewById(R.id.btnConfig433);
                                wifiExpansion.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        menuDialog.dismiss();
                                        String[] gNames = FamilyManager.getFamilyManager().getGatewayNames();
                                        if (gNames.length > 0) {
                                            if (gNames.length == 1) {
                                                GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0);
                                                // configNet takes the family id and the gateway
                                                // uuid, while the Zigbee variant below takes only
                                                // the uuid.
                                                MqttManager.getMqttManager().configNet(FamilyManager.getFamilyManager().getCurrentFamily().id, gatewayModel.uuid);
                                            } else {
                                                // Reset before the spinner is shown; it stays -1
                                                // only if the spinner never reports a selection.
                                                currentGateway = -1;
                                                View net433View = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_linkgateway, null);
                                                Spinner gSpinner = (Spinner) net433View.findViewById(R.id.spGateway);
                                                ArrayAdapter<String> gSpinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, gNames);
                                                gSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                gSpinner.setAdapter(gSpinnerAdapter);
                                                gSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        currentGateway = i;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                        currentGateway = -1;
                                                    }
                                                });
                                                new MAlertDialog.Builder(getView())
                                                        .setTitle(R.string.linkage_gateway)
                                                        .setContentView(net433View)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                if (currentGateway != -1) {
                                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(currentGateway);
                                                                    MqttManager.getMqttManager().configNet(FamilyManager.getFamilyManager().getCurrentFamily().id, gatewayModel.uuid);
                                                                } else {
                                                                    getView().showToast("请选择一个网关");
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null)
                                                        .create().show();
                                            }
                                        } else {
                                            getView().showLongToast("请先添加一个网关");
                                        }
                                    }
                                });


                                Button btnConfigZigbee = (Button) v.findViewById(R.id.btnConfigZigbee);
                                btnConfigZigbee.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        menuDialog.dismiss();
                                        String[] gNames = FamilyManager.getFamilyManager().getGatewayNames();
                                        if (gNames.length > 0) {
                                            if (gNames.length == 1) {
                                                GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0);
                                                MqttManager.getMqttManager().configNetZigbee(gatewayModel.uuid);
                                            } else {
                                                currentGateway = -1;
                                                View configZigbeeView = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_linkgateway, null);
                                                Spinner gSpinner = (Spinner) configZigbeeView.findViewById(R.id.spGateway);
                                                ArrayAdapter<String> gSpinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, gNames);
                                                gSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                gSpinner.setAdapter(gSpinnerAdapter);
                                                gSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        currentGateway = i;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                        currentGateway = -1;
                                                    }
                                                });
                                                new MAlertDialog.Builder(getView())
                                                        .setTitle(R.string.linkage_gateway)
                                                        .setContentView(configZigbeeView)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                if (currentGateway != -1) {
                                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(currentGateway);
                                                                    MqttManager.getMqttManager().configNetZigbee(gatewayModel.uuid);
                                                                } else {
                                                                    getView().showToast("请选择一个网关");
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null)
                                                        .create().show();
                                            }
                                        } else {
                                            getView().showLongToast("请先添加一个网关");
                                        }
                                    }
                                });

                                menuDialog.show();
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 2://摄像头
                        // Camera adding needs at least one family and ownership of the current
                        // one. It offers three ways: by id through addCameraBynet, by sound wave
                        // after a WIFI check, or by hotspot through ByApHotActivity.
                        if (FamilyManager.getFamilyManager().familyList.size() > 0) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                MAlertDialog.Builder builder0 = new MAlertDialog.Builder(getView());
                                View view = getView().getLayoutInflater().inflate(R.layout.layout_add_camera_menth, null);
                                Button byNet = (Button) view.findViewById(R.id.btn_by_net);//通过网络
                                Button noNet = (Button) view.findViewById(R.id.btn_no_net);//不走网络
                                Button btnHotPoint = (Button) view.findViewById(R.id.btn_hotPoint);
                                builder0.setContentView(view);
                                builder0.setTitle(R.string.add_camera_mode);
                                builder0.setCanceledOnTouchOutside(true);
                                MAlertDialog dialog0 = builder0.create();
                                dialog0.show();
                                byNet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog0.dismiss();
                                        addCameraBynet(false, 0);
                                    }
                                });
                                noNet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog0.dismiss();
                                        Tools tools = new Tools();
                                        // The sound-wave path needs a WIFI connection on 2.4 GHz.
                                        // Both a 5 GHz network and no WIFI connection show the
                                        // connect_2_4G prompt.
                                        if (tools.isWIFIConnect(getView())) {
                                            if (tools.is5GWIFI(getView())) {
                                                //当前wifi为5G频段
                                                NormalDialog dialog = new NormalDialog(getView());
                                                dialog.setTitle(R.string.prompt);
                                                dialog.setContentStr(R.string.connect_2_4G);
                                                dialog.showPromptDialog();
                                            } else {

                                                WifiInfo old_wifi = tools.getCurWifi(getView());
                                                ssid = old_wifi.getSSID();
                                                // A name reported inside double quotes, such as
                                                // "Home" with its quotes, becomes Home.
                                                if ("\"".equals(ssid.substring(0, 1)) && "\"".equals(ssid.substring(ssid.length() - 1, ssid.length()))) {
                                                    ssid = ssid.substring(1, ssid.length() - 1);
                                                }
                                                View v = getView().getLayoutInflater().inflate(R.layout.layout_camera_connect_wifi, null);
                                                MAlertDialog.Builder builder1 = new MAlertDialog.Builder(getView());
                                                builder1.setContentView(v);
                                                builder1.setTitle(R.string.cameara_connect_wifi);
                                                TextView wifi_ssid = (TextView) v.findViewById(R.id.wifi_ssid);
                                                EditText wifi_pass = (EditText) v.findViewById(R.id.wifi_pass);
                                                wifi_ssid.setText(ssid);


                                                builder1.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // An empty WIFI password keeps the dialog open with
                                                        // an error on the field.
                                                        if ("".equals(wifi_pass.getText().toString()) || (wifi_pass.getText().toString()) == null) {
                                                            wifi_pass.setError(getView().getString(R.string.wifi_pass_null));
                                                        } else {
                                                            dialogInterface.dismiss();
                                                            MAlertDialog.Builder builder2 = new MAlertDialog.Builder(getView());
                                                            builder2.setMessage(R.string.camear_ready_ok);
                                                            builder2.setTitle(R.string.camera_ok);
                                                            builder2.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                                    View view = getView().getLayoutInflater().inflate(R.layout.activity_send_sound_wave_guide, null);
                                                                    builder.setContentView(view);
                                                                    builder.setTitle(R.string.wait_connect);
                                                                    MAlertDialog guideDialog = builder.create();
                                                                    guideDialog.show();
                                                                    Button send = (Button) view.findViewById(R.id.send_wave);
                                                                    send.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            String pass = wifi_pass.getText().toString();
                                                                            guideDialog.dismiss();
                                                                            Intent intent = new Intent(getView(), CameraConnectActivity.class);
                                                                            intent.putExtra("wifi_ssid", ssid);
                                                                            intent.putExtra("wifi_pass", pass);
                                                                            // Started for a result with request code 30001,
                                                                            // passing the SSID and password typed here.
                                                                            getView().startActivityForResult(intent, 30001);
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            builder2.setNegativeButton(R.string.not_listen_voice, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                                    View view = getView().getLayoutInflater().inflate(R.layout.dialog_no_listen, null);
                                                                    TextView tx_know = (TextView) view.findViewById(R.id.tx_know);
                                                                    builder.setContentView(view);
                                                                    builder.setTitle(R.string.not_listen_voice);
                                                                    MAlertDialog dialog = builder.create();
                                                                    dialog.show();
                                                                    tx_know.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            dialog.dismiss();
                                                                            // After the tip, a new readiness dialog is built
                                                                            // from builder2 and shown again.
                                                                            builder2.create().show();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                            MAlertDialog dialog1 = builder2.create();
                                                            dialog1.show();
                                                        }
                                                    }
                                                });
                                                builder1.setNegativeButton(R.string.btn_cancel, null);
                                                builder1.create().show();
                                            }
                                        } else {
                                            NormalDialog dialog = new NormalDialog(getView());
                                            dialog.setTitle(R.string.prompt);
                                            dialog.setContentStr(R.string.connect_2_4G);
                                            dialog.showPromptDialog();
                                        }
                                    }
                                });
                                btnHotPoint.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog0.dismiss();
                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                        View view = getView().getLayoutInflater().inflate(R.layout.layout_hot_net_ready, null);
                                        TextView tv_no_voice = (TextView) view.findViewById(R.id.tv_no_voice);
                                        tv_no_voice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                        Button btn_notice_next = (Button) view.findViewById(R.id.btn_notice_next);
                                        builder.setTitle(R.string.camera_ok).setContentView(view);
                                        Dialog dl = builder.create();
                                        dl.show();
                                        tv_no_voice.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                View noListenView = getView().getLayoutInflater().inflate(R.layout.dialog_no_listen, null);
                                                TextView tx_know = (TextView) noListenView.findViewById(R.id.tx_know);
                                                builder.setContentView(noListenView);
                                                builder.setTitle(R.string.not_listen_voice);
                                                MAlertDialog dialog = builder.create();
                                                dialog.show();
                                                tx_know.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        btn_notice_next.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Tools tools = new Tools();
                                                // Without a WIFI connection the hotspot dialog stays
                                                // open with the prompt; otherwise it closes and the
                                                // configure dialog follows.
                                                if (!tools.isWIFIConnect(getView())) {
                                                    NormalDialog dialog = new NormalDialog(getView());
                                                    dialog.setTitle(R.string.prompt);
                                                    dialog.setContentStr(R.string.connect_2_4G);
                                                    dialog.showPromptDialog();
                                                    return;
                                                } else {
                                                    dl.dismiss();
                                                }
                                                View configureView = getView().getLayoutInflater().inflate(R.layout.layout_camera_configure, null);
                                                String rooms[] = FamilyManager.getFamilyManager().getRoomNames();
                                                if (rooms == null)
                                                    rooms = new String[0];
                                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, rooms);
                                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                Spinner roomSpinner = (Spinner) configureView.findViewById(R.id.spDeviceRoom);
                                                roomSpinner.setAdapter(spinnerAdapter);
                                                roomIndex = -1;
                                                roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        roomIndex = position;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                });
                                                final AutoCompleteTextView etWifi = (AutoCompleteTextView) configureView.findViewById(R.id.etWifi);//wifi信息可能是5G或者为空
                                                final EditText etWifiPd = (EditText) configureView.findViewById(R.id.et_wifi_Password);
                                                final EditText etDevicePd = (EditText) configureView.findViewById(R.id.et_camear_Password);
                                                final EditText etDeviceName = (EditText) configureView.findViewById(R.id.et_camear_name);
                                                Button btn_camera_next = (Button) configureView.findViewById(R.id.btn_camera_next);

                                                MAlertDialog.Builder builder_Scan = new MAlertDialog.Builder(getView());
                                                builder_Scan.setTitle("配置摄像头");
                                                builder_Scan.setContentView(configureView);
                                                Dialog dl_Scan = builder_Scan.create();
                                                // A one-element array lets the inner click listener
                                                // store the chosen network's ssid_type for the
                                                // Intent below.
                                                final int[] ssid_type = new int[1];
                                                dl_Scan.show();
                                                etWifi.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                        View wifiListView = getView().getLayoutInflater().inflate(R.layout.layout_wifi_list, null);
                                                        final ListView lvWifi = (ListView) wifiListView.findViewById(R.id.wifi_list);
                                                        final Button btn = (Button) wifiListView.findViewById(R.id.wifi_list_btn);
                                                        // An empty scan shows a retry button instead of the
                                                        // list. The button scans again and shows a toast
                                                        // when that scan is also empty.
                                                        List<WifiModel> list = tools.getWifiList(getView(), false);

                                                        WifiScanAdapter adapter = new WifiScanAdapter(getView(), list);
                                                        lvWifi.setAdapter(adapter);
                                                        builder.setContentView(wifiListView);
                                                        builder.setTitle("Wifi列表");
                                                        final Dialog dl_wifi_Scan = builder.create();
                                                        dl_wifi_Scan.show();
                                                        if (list.size() == 0) {
                                                            btn.setVisibility(View.VISIBLE);
                                                            lvWifi.setVisibility(View.GONE);
                                                        }
                                                        btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                List<WifiModel> list = tools.getWifiList(getView(), false);
                                                                if (list.size() > 0) {
                                                                    adapter.setData(list);
                                                                    adapter.notifyDataSetChanged();
                                                                    btn.setVisibility(View.GONE);
                                                                    lvWifi.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    getView().showToast("WIFI列表获取失败，请重试");
                                                                }
                                                            }
                                                        });
                                                        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                dl_wifi_Scan.dismiss();
                                                                WifiModel wifiModel = adapter.getItem(position);
                                                                ssid_type[0] = wifiModel.getSsid_type();
                                                                etWifi.setText(wifiModel.getWifiName());
                                                            }
                                                        });
                                                    }
                                                });

                                                btn_camera_next.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String ssid = etWifi.getText().toString().trim();
                                                        String wifiPwd = etWifiPd.getText().toString().trim();
                                                        // The device password is generated rather than
                                                        // typed, so the empty and simplicity checks below
                                                        // run on the random string.
                                                        String str = new Tools().getStringRandom();//随机生成设备的密码
                                                        String deviceName = etDeviceName.getText().toString().trim();
                                                        if (tools.is5GWIFI(getView(), ssid)) {
                                                            etWifi.setError(getView().getString(R.string.connect_2_4G));
                                                        } else if (ssid.equals("")) {
                                                            etWifi.setError("Wifi为空");
                                                        } else if (wifiPwd.equals("")) {
                                                            etWifiPd.setError(getView().getString(R.string.wifi_pass_null));
                                                        } else if (str.equals("")) {
                                                            etDevicePd.setError("设备密码为空");
                                                        } else if (str.matches("^[A-Z0-9]{1,5}") || str.matches("^[a-z0-9]{1,5}") || tools.isNumeric(str)) {
                                                            // Strings of 1 to 5 uppercase letters and digits, 1
                                                            // to 5 lowercase letters and digits, or all digits
                                                            // count as too simple: "AB12" fails, "aB12x9"
                                                            // passes.
                                                            etDevicePd.setError(getView().getString(R.string.pass_too_simple));
                                                        } else if (deviceName.equals("")) {
                                                            etDeviceName.setError("设备名称为空");
                                                        } else {
                                                            dl_Scan.dismiss();
                                                            Intent intent = new Intent(getView(), ByApHotActivity.class);
                                                            intent.putExtra("wifi_name", ssid);
                                                            intent.putExtra("wifi_pd", wifiPwd);
                                                            intent.putExtra("wifi_type", ssid_type[0]);
                                                            intent.putExtra("device_pd", str);
                                                            intent.putExtra("device_name", deviceName);
                                                            // A room id of 0 stops the flow with a retry toast
                                                            // before the activity starts.
                                                            int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            if (roomId != 0) {
                                                                intent.putExtra("roomId", roomId);
                                                            } else {
                                                                getView().showToast("请重试");
                                                                return;
                                                            }
                                                            getView().startActivity(intent);
                                                        }

                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }
                        break;
                    case Menu.FIRST + 3://打开萤卡配网

                        // Remote-center config needs at least one family and ownership of the
                        // current one. The monitor is released before the config screen opens.
                        if (!FamilyManager.getFamilyManager().familyList.isEmpty()) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                releaseMonitor();
                                toActivity(YKWifiConfigActivity.class);
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 4://打开萤卡列表
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                releaseMonitor();
                                toActivity(YKDeviceActivity.class);
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }
                        break;

                    case Menu.FIRST + 5://开启拖拽
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.remind_msg)
                                        .setMessage(R.string.drag_hint)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                // Drag mode is switched on in the grid, and the plus
                                                // icon is swapped for the two text controls until
                                                // drag mode ends.
                                                getView().getRoomsFragment().gvDevices.changeDrage(true);
                                                getView().getRoomsFragment().ivPlus_text.setVisibility(View.VISIBLE);
                                                getView().getRoomsFragment().ivPlus_cancel_text.setVisibility(View.VISIBLE);
                                                getView().getRoomsFragment().ivPlus.setVisibility(View.GONE);
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 6://添加家庭
                        // At most five owned families. The sixth attempt only shows a toast, and
                        // returning false leaves the menu event unconsumed.
                        if (FamilyManager.getFamilyManager().myFamilyList.size() >= 5) {
                            getView().showToast(R.string.add_family_home_tip2);
                            return false;
                        }
                        View view = LayoutInflater.from(getView()).inflate(R.layout.add_family_home, null);
                        final EditText editText = (EditText) view.findViewById(R.id.add_family_name);
                        new MAlertDialog.Builder(getView())
                                .setTitle(getView().getString(R.string.menu_plus_add_family))
                                .setContentView(view)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String familyName = editText.getText().toString().trim();

                                        // An empty or duplicate family name keeps the dialog open
                                        // with an error on the field.
                                        if ("".equals(familyName) || familyName == null) {
                                            editText.setError("家庭名称不能为空");
                                        } else if (FamilyManager.getFamilyManager().haveSameFamilyName(familyName)) {
                                            editText.setError("已经有同名家庭啦");
                                        } else {
                                            dialog.dismiss();
                                            addFamily(UserManager.getUserManager().getCurrentUser(getView()).uid, familyName);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Dialog to add a camera by id. isWave true comes from sound-wave setup: the id is pre-filled
     * from code, and the flow goes straight to editPass with a 6000 ms delay. isWave false first
     * queries the camera's online status and continues in the DEV_STATUS branch. Both send a
     * random new password with "123" as the old one.
     */
    public void addCameraBynet(final boolean isWave,final int code) {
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
               // doAdd becomes true only when no camera in the chosen room already has this name.
               doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(getView(),s.toString(),roomIndex,etCameraName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
                        // While doAdd is false, OK does nothing and leaves the dialog as it is.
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
                            // An id beyond the int range, such as 3000000000, throws here before
                            // the dialog is dismissed.
                            Integer.parseInt(addCamera_cameraId);
                            dialog.dismiss();
                            addCamera_cameraPass = new Tools().getStringRandom();
                            addCamera_roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                            //表示是添加摄像头
                            isAddCamera = !isWave;
                            // Only the status-query path sets isAddCamera, so its DEV_STATUS
                            // answer goes to editPass.
                            if(!isWave){
                             // Checking is off, which separates this single-camera query from the
                             // bulk one in resolveCamera.
                             settingListener.setCheckStatus(false);
                             P2PHandler.getInstance().getFriendStatus(new String[]{addCamera_cameraId},1);}
                             else {
                                editPass(addCamera_cameraId, "123", addCamera_cameraPass, addCamera_roomId, addCamera_cameraName, false, true);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }
    /**
     * Stores the target in fields that SET_CAMERA_PASSWORD_COMPLETE reads later, shows loading for
     * up to 6000 ms and sends the change with both passwords passed through EntryPassword. Wave
     * setup waits 6000 ms before sending. Exceptions from the send are only logged.
     */
    private void editPass(final String cameraId,String pass, final String newPass, final int roomId, final String cameraName, final boolean isSample, boolean isWave){
        getView().showLoading(6000);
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
        boolean isSimple = tools.isSimplePass(cameraPass);
        new AddCameraTask(FamilyManager.getFamilyManager().getCurrentFamily().id, cameraId, cameraType, cameraPass, isSimple, roomId).execute();
    }

    /**
     * 添加成功后 加入房间中
     */
    private void addCamera2Room(int roomId, int deviceId){
        // Appends the id and a comma to the room row's camera list, so "12," with 34 becomes
        // "12,34,". The room row must exist in the database.
        RoomInfo room = DaoHelper.getHelper().queryRoomfromRid(getView(),String.valueOf(roomId));
        String camera = room.getCamera_id() + deviceId + ",";
        room.setCamera_id(camera);
        DaoHelper.getHelper().save(getView(), room, 1);
    }

    /**
     * 判断当前是否为删除状态
     */
    @Override
    public boolean isDeleting() {
        // Reads the flag from the static adapter, so deviceAdapter must already exist.
        return deviceAdapter.isDeleting();
    }

    @Override
    public void initVibrator() {
        VibratorManager.getVibratorManager().init(getView());
    }

    @Override
    public void vibratePositive() {
        Log.i("JSJ", "vibratePositive: "+this.toString());
        // The short vibration runs only when vibrate mode is enabled in preferences;
        // vibrateNegative uses the long one under the same rule.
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
        // Each navigation helper releases the monitor before starting the next activity.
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
    /**
     * 查询当前房间中摄像头的在线状态
     */
    public void PreCall(int index) {
        // Starts a monitor call for index. It resets the retry count, remembers the index and asks
        // for that camera's online status with checking off; the DEV_STATUS answer then calls
        // callDevice.
        if (index >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) return;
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
        // Shows the connecting text first, so an index past the room's cameras returns with that
        // text still on screen.
        getView().getMonitorFragment().showViewWrapper();
        getView().getMonitorFragment().setContent("             正在连接监控...\n流畅观看需要50K以上网络上行");
        if (index >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) return;
        CameraModel model = RoomManager.getRoomManager().getCurrentRoom().cameras.get(index);
        final String callId = P2PHandler.getInstance().EntryPassword(model.password);
        String call_id = String.valueOf(""+model.cameraId);
        getView().getMonitorFragment().setCurrentCamera(model.name);
        String userId = null;
        // Any failure while reading the user leaves userId null, which shows the no-id message
        // instead of calling.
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

    /**
     * Removes only the "monitor" fragment, committing with state loss allowed so it works after
     * the state has been saved. Unlike releaseMonitor, it posts no kill event.
     */
    public void removeFragment(){
        if(getView()!=null){
            fm = getView().getFragmentManager();
            ftx1 = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag("monitor");
            if(null != fragment){
                ftx1.remove(fragment);
                ftx1.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 释放监控界面
     */
    public void releaseMonitor(){
        // For each fragment found by tag it posts KillMonitor or KillViewMonitor, then removes
        // them in one transaction. Nothing happens when neither tag is present.
        fm = getView().getFragmentManager();
        ftx1 = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("monitor");
        Fragment viewfragment = fm.findFragmentByTag("viewMonitor");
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
            // Pending remote centers are kept per family. On confirmation each is added with its
            // last four characters as the name, so "ABCD1234" becomes "1234".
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
        // Does nothing without a scene fragment. The adapter is refilled only when both a family
        // and an adapter exist.
        if(getView().getSceneFragment()!=null) {
            FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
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
        // With no current user the login screen opens and this activity finishes.
        if(UserManager.getUserManager().getCurrentUser(getView()) == null){
            toActivity(LoginActivity.class);
            getView().finish();
            return;
        }
        new GetFamilyTask(UserManager.getUserManager().getCurrentUser(getView()).uid).execute();
        // Writes "count" and "uid" as JSON; uid is transformed by EnData with the value from
        // getEncode. The widget user is then cleared, and JSWidget reloads its data.
        EnUtils mEnUtils = new EnUtils();
        long mcodelong = mEnUtils.getEncode();
        JSONObject codejson = new JSONObject();
        try {
            codejson.put("count", String.valueOf(mcodelong));
            codejson.put("uid", mEnUtils.EnData(String.valueOf(UserManager.getUserManager().getCurrentUser(getView()).uid), mcodelong));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEnUtils.writeTxtToFile(codejson.toString(), getView());
        WidgetUserManager.getWidgetUserManager().clearCurrentUser();
        new JSWidget().initData(getView());
    }

    @Override
    public void checkGatewayUpdate() {
        // Only for an owned family, 15000 ms after the call.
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
            if (speechSynthesizer == null) initTTS();
            // Each text goes to startSpeaking in turn, with one listener shared across calls.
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
        // Modes 0, 1 and 2 turn the cancel zone on, remove it or turn it off; other values do
        // nothing.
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

    /**
     * With a name, it registers the box under that name; without one, it edits the binding. On
     * success the QR login result is sent over MQTT with the id and mac.
     */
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
            if(name!=null){
                return NetManager.getNetManager().addOTTName(mac,name, UserManager.getUserManager().getCurrentUser(getView()).uid);
            }else{
                return NetManager.getNetManager().editOTT(UserManager.getUserManager().getCurrentUser(getView()).uid,mac);
            }
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            if(getView()==null) return;
            getView().hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(aVoid.toString());
                if(jsonObject.getBoolean("success")){
                    // The values 1 and 15 are passed to sendQrLoginResult unchanged on every
                    // success.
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
        return 0;
    }

    @Override
    public void initFamily() {
    }

    @Override
    public void initUserinfo() {
    }

    /**
     * Checks a scanned device MAC on the server. An existing device shows a refusal dialog;
     * otherwise the add-device dialog opens if the family has a gateway, or a toast asks for a
     * gateway first.
     */
    private class CheckDeviceTask extends AsyncTask {

        private String mac;
        private String type;

        public CheckDeviceTask(String mac, String type) {
            this.mac = mac;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkDevice(mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) {
                return;
            }

            getView().hideLoading();

            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean has_device = json.getBoolean("exist");

                    if (has_device) {
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle("\u65e0\u6cd5\u6dfb\u52a0")
                                .setMessage("\u8fd9\u4e2a\u8bbe\u5907\u5df2\u7ecf\u88ab\u4eba\u6dfb\u52a0\u8fc7\u4e86\uff0c\u6362\u4e00\u53f0\u8bbe\u5907\u8bd5\u8bd5")
                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);

                        MAlertDialog ad = builder.create();
                        ad.show();
                    } else {
                        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
                        if (family == null) {
                            return;
                        }
                        if (family.gateways.size() > 0) {
                            // Reset so that OK stays inert until a name edit or room pick runs the
                            // duplicate check.
                            doAdd = false;

                            LayoutInflater inflater = getView().getLayoutInflater();
                            View v = inflater.inflate(R.layout.layout_add_device, null);

                            Tools tools = new Tools();
                            final EditText etDeviceName = (EditText) v.findViewById(R.id.etDeviceName);
                            etDeviceName.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex, etDeviceName);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName);
                            final EditText etDeviceName2 = (EditText) v.findViewById(R.id.etDeviceName2);
                            etDeviceName2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex2, etDeviceName2);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName2);
                            final EditText etDeviceName3 = (EditText) v.findViewById(R.id.etDeviceName3);
                            etDeviceName3.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex3, etDeviceName3);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName3);
                            String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                            if (roomNames == null) {
                                roomNames = new String[0];
                            }
                            ArrayAdapter adapter = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            final Spinner spDeviceRoom = (Spinner) v.findViewById(R.id.spDeviceRoom);
                            spDeviceRoom.setAdapter(adapter);
                            roomIndex = -1;
                            spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    roomIndex = position;
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName.getText().toString(), roomIndex, etDeviceName);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Two- and three-channel switches show extra name fields and room
                            // spinners, one per channel.
                            if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                                etDeviceName.setHint("\u4e00\u4f4d\u5f00\u5173\u540d\u79f0");
                                v.findViewById(R.id.layoutDeviceName2).setVisibility(View.VISIBLE);
                                tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName2);
                                ArrayAdapter adapter2 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                Spinner spDeviceRoom2 = (Spinner) v.findViewById(R.id.spDeviceRoom2);
                                spDeviceRoom2.setAdapter(adapter2);
                                spDeviceRoom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        roomIndex2 = position;
                                        doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName2.getText().toString(), roomIndex2, etDeviceName2);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                if (type.equals("light_sw_3")) {
                                    v.findViewById(R.id.layoutDeviceName3).setVisibility(View.VISIBLE);
                                    tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName3);
                                    ArrayAdapter adapter3 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                                    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    Spinner spDeviceRoom3 = (Spinner) v.findViewById(R.id.spDeviceRoom3);
                                    spDeviceRoom3.setAdapter(adapter3);
                                    spDeviceRoom3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            roomIndex3 = position;
                                            doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName3.getText().toString(), roomIndex3, etDeviceName3);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            }


                            Spinner spGateway = (Spinner) v.findViewById(R.id.spGateway);
                            String[] sss = FamilyManager.getFamilyManager().getGatewayNames();
                            if (sss == null) {
                                sss = new String[0];
                            }
                            ArrayAdapter adapter1 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, sss);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spGateway.setAdapter(adapter1);
                            // Reset before the spinner attaches; -1 makes OK show the no-gateway
                            // toast.
                            selectGatewayIndex = -1;
                            spGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    selectGatewayIndex = position;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    selectGatewayIndex = -1;
                                }
                            });

                            ImageView ivDevice = (ImageView) v.findViewById(R.id.ivDevice);
                            ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevPicture(type, 0, 0));
                            TextView tv = (TextView) v.findViewById(R.id.tvDeviceType);
                            tv.setText(DeviceManager.getDeviceManager().getDevTypeName(type));


                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                            builder.setTitle("\u7ed9\u8bbe\u5907\u8d77\u4e2a\u540d\u5b57\u5427")
                                    .setContentView(v)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!doAdd) {
                                                return;
                                            }
                                            String name = etDeviceName.getText().toString().trim();
                                            String name2 = etDeviceName2.getText().toString().trim();
                                            String name3 = etDeviceName3.getText().toString().trim();
                                            if (!"".equals(name)) {
                                                // A missing second or third channel name keeps the
                                                // dialog open, with the error on that field.
                                                if (type.equals("light_sw_3") | type.equals("light_sw_2")) {
                                                    if (type.equals("light_sw_2") && "".equals(name2)) {
                                                        etDeviceName2.setError("\u4e8c\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                        return;
                                                    } else if (type.equals("light_sw_3")) {
                                                        if ("".equals(name2)) {
                                                            etDeviceName2.setError("\u4e8c\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                            return;
                                                        } else if ("".equals(name3)) {
                                                            etDeviceName3.setError("\u4e09\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                            return;
                                                        }
                                                    }
                                                }

                                                if (selectGatewayIndex != -1) {
                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(selectGatewayIndex);
                                                    // Only a gateway with online == 1 receives the add
                                                    // command; an offline one leaves the dialog open
                                                    // with a toast.
                                                    if (gatewayModel.online == 1) {
                                                        Integer roomId1 = null;
                                                        Integer roomId2 = null;
                                                        Integer roomId3 = null;
                                                        Integer roomId = null;
                                                        // Multi-channel names are comma-joined, so "Hall"
                                                        // and "Bed" become "Hall,Bed", with one room id per
                                                        // channel and roomId left null. Single devices send
                                                        // roomId only.
                                                        if (type.equals("light_sw_2")) {
                                                            name = name + "," + name2;
                                                            roomId1 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            roomId2 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex2);
                                                        } else if (type.equals("light_sw_3")) {
                                                            name = name + "," + name2 + "," + name3;
                                                            roomId1 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            roomId2 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex2);
                                                            roomId3 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex3);
                                                        } else {
                                                            roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                        }
                                                        MqttManager.getMqttManager().addDev(gatewayModel.uuid, mac, name, roomId, roomId1, roomId2, roomId3, type);
                                                        // A key4 device also shows a caution dialog after
                                                        // the add command.
                                                        if ("key4".equals(type)) {
                                                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                            builder.setTitle(R.string.caution)
                                                                    .setMessage(R.string.before_add_key_4)
                                                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .setNegativeButton(R.string.btn_cancel, null);

                                                            MAlertDialog ad = builder.create();
                                                            ad.show();
                                                        }
                                                        getView().showToast(R.string.adding_dev);
                                                        dialog.dismiss();
                                                    } else {
                                                        getView().showLongToast(R.string.gateway_offline);
                                                    }
                                                } else {
                                                    getView().showToast(R.string.have_not_gateway_yet);
                                                }
                                            } else {
                                                etDeviceName.setError(getView().getString(R.string.device_null));
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null);
                            MAlertDialog ad = builder.create();
                            ad.show();
                        } else {
                            getView().showLongToast("\u6dfb\u52a0\u8bbe\u5907\u524d\u8bf7\u5148\u6dfb\u52a0\u4e00\u4e2a\u7f51\u5173");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * Sorts online, non-updating gateways with a known version (neither null nor "0"). Those below
     * min_version are required, and those below only new_version are optional. Required ones get a
     * prompt without cancel, whose OK updates both lists; optional ones alone get a cancelable
     * prompt.
     */
    private class GetGatewaySoftware extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getGatewaySoftware(15);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) {
                return;
            }
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String url = json.getString("url");
                    final String new_version = json.getString("new_version");
                    final String min_version = json.getString("min_version");
                    // min_version is stored globally in MyApp before the family check, so it is
                    // set even without a family.
                    MyApp.min_gateway_version = min_version;
                    final String md5 = json.getString("md5");
                    FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
                    if (family == null) {
                        return;
                    }
                    final List<GatewayModel> needUpdateGateways = new ArrayList<>();
                    final List<GatewayModel> needToUpdateGateways = new ArrayList<>();
                    Tools tools = new Tools();
                    for (GatewayModel gatewayModel : family.gateways) {
                        if (gatewayModel.online == 1 && gatewayModel.softwareVer != null && !"0".equals(gatewayModel.softwareVer) && !gatewayModel.isUpdating) {
                            if (tools.needUpdate(gatewayModel.softwareVer, min_version)) {
                                needToUpdateGateways.add(gatewayModel);
                            } else if (tools.needUpdate(gatewayModel.softwareVer, new_version)) {
                                needUpdateGateways.add(gatewayModel);
                            }
                        }
                    }
                    if (needToUpdateGateways.size() > 0) {
                        if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                            gatewayUpdateDialog.dismiss();
                        }
                        MAlertDialog.Builder builder1 = new MAlertDialog.Builder(getView());
                        builder1.setTitle("\u7f51\u5173\u68c0\u67e5\u5230\u65b0\u7248\u672c")
                                .setMessage("\u4e3a\u4e86\u65b9\u4fbf\u60a8\u7684\u4f7f\u7528\uff0c\u60a8\u7684\u7f51\u5173\u9700\u8981\u5347\u7ea7\u5230\u6700\u65b0\u7248\u56fa\u4ef6\u3002")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (GatewayModel gatewayModel : needToUpdateGateways) {
                                            if (!gatewayModel.isUpdating) {
                                                try {
                                                    MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                    // isUpdating keeps a later check or a second OK from
                                                    // sending the same gateway twice, and a failed send
                                                    // resets it.
                                                    gatewayModel.isUpdating = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    gatewayModel.isUpdating = false;
                                                }
                                            }
                                        }
                                        if (needUpdateGateways.size() > 0) {
                                            if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                                                gatewayUpdateDialog.dismiss();
                                            }
                                            for (GatewayModel gatewayModel : needUpdateGateways) {
                                                if (!gatewayModel.isUpdating) {
                                                    try {
                                                        MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                        gatewayModel.isUpdating = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        gatewayModel.isUpdating = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                        gatewayUpdateDialog = builder1.create();
                        gatewayUpdateDialog.show();

                    } else if (needUpdateGateways.size() > 0) {
                        if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                            gatewayUpdateDialog.dismiss();
                        }
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle("\u7f51\u5173\u68c0\u67e5\u5230\u65b0\u7248\u672c")
                                .setMessage("\u60a8\u6709" + needUpdateGateways.size() + "\u4e2a\u7f51\u5173\u53ef\u4ee5\u5347\u7ea7\u5230\u6700\u65b0\u7248\u56fa\u4ef6\u3002\u73b0\u5728\u5c31\u5347\u7ea7\u5417\uff1f")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (GatewayModel gatewayModel : needUpdateGateways) {
                                            if (!gatewayModel.isUpdating) {
                                                try {
                                                    MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                    gatewayModel.isUpdating = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    gatewayModel.isUpdating = false;
                                                }
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);
                        gatewayUpdateDialog = builder.create();
                        gatewayUpdateDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * Loads the user's families. On success it opens GatewayActivity when a gateway uuid is
     * pending, then shows either the no-family prompt or the rooms. GET_FAMILY_COMPLETE is posted
     * in finally unless the network failed.
     */
    private class GetFamilyTask extends AsyncTask {
        private int uid;

        public GetFamilyTask(int uid) {
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
            Log.d("JSHouse", "getFamily() start");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamily(uid);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            Log.d("JSHouse", "getFamily()" + result);
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                // The lists are cleared only for a non-exception response, so a network error
                // keeps the previous families.
                FamilyManager.getFamilyManager().familyList.clear();
                FamilyManager.getFamilyManager().clearCurrentFamily();
                try {
                    JSONObject json = new JSONObject(result);
                    FamilyManager.getFamilyManager().resolveGetFamilyResult(getView(), json);
                    if (SettingsManager.gatewayUuid != null) {
                        Intent intent = new Intent(getView(), GatewayActivity.class);
                        getView().startActivity(intent);
                    }
                    if (FamilyManager.getFamilyManager().familyList.size() < 1) {
                        getView().getRoomsFragment().hideSubTitle();
                        new MAlertDialog.Builder(getView()).setTitle(R.string.have_no_family)
                                .setMessage(R.string.create_or_join_family)
                                .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                    }
                                }).setNegativeButton(R.string.btn_wait, null).create().show();
                        // With no family the grid is emptied, and stopDeletingDevice still
                        // installs the grid handlers.
                        switchRoomDevice(null);
                        stopDeletingDevice();
                    } else {
                        getView().getRoomsFragment().showSubTitle();
                        initRooms();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                } finally {
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_FAMILY_COMPLETE"));
                }
            }
        }
    }

    /**
     * The server's info text is shown either way, and success reloads every family through
     * getFamily.
     */
    private class AddFamilyTask extends AsyncTask {
        private int uid;
        private String familyName;

        public AddFamilyTask(int uid, String familyName) {
            this.uid = uid;
            this.familyName = familyName;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().addFamily(uid, familyName);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    String info = json.getString("info");
                    getView().showToast(info);
                    if (success) getFamily();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * On success the same JSON that was sent updates the room row in the local database; the
     * server's info text is shown either way.
     */
    private class EditDevicePositionTask extends AsyncTask {
        JSONObject jsonObject;
        int roomid;
        int Fid;

        public EditDevicePositionTask(JSONObject jsonObject, int id, int Fid) {
            this.jsonObject = jsonObject;
            this.roomid = id;
            this.Fid = Fid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editDevicePosition(this.jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            try {
                String result = o.toString();
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                if (success) {
                    //更新成功
                    DaoHelper.getHelper().updateRoom(getView(), roomid + "", Fid + "", jsonObject);
                }
                getView().showToast(json.getString("info"));
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(getView().getString(R.string.exception));
            }
        }
    }

    /**
     * Fetches rooms for familyId and then runs the same load chain as the cached path in
     * initRooms. The loading flag is cleared after both success and failure.
     */
    private class GetRoomTask extends AsyncTask {
        private int familyId;
        private int index;

        public GetRoomTask(int familyId, int index) {
            this.familyId = familyId;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getRoom(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            Log.d("JSHouse", "getRoom()  " + result);
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    SPManager.getSPManager().setRoomIsClearSqlite(getView(), false);
                    // All cached room images are deleted before the new rooms are stored, so each
                    // image is fetched again.
                    UserInfoDao dao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
                    if (dao != null) {
                        dao.deleteAll();
                    }
                    JSONObject json = new JSONObject(result);
                    DaoHelper.getHelper().insertRoomData(getView(), json, familyId + "");
                    RoomManager.getRoomManager().resolveGetRoomResult(getView(), json);
                    initRoomViewPager(index);
                    initGatewayDevices();
                    initCamera();
                    getYKIR();
                    initWifiDevice();
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(getView().getString(R.string.exception));
                }
            }
            getView().getStoreFragment().setLoad(false);
        }
    }

    /**
     * Applies the list before storing it. A false success leaves the current devices unchanged,
     * and parse errors are only logged.
     */
    private class GetWifiDeviceTask extends AsyncTask {
        private int familyId;

        public GetWifiDeviceTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getWifiDevice(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {

            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        resolveWifiDevice(json, familyId);
                        DaoHelper.getHelper().insertWifiDeviceData(getView(), json, String.valueOf(familyId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getView().getStoreFragment().setLoad(false);
        }
    }

    /**
     * "SERVER_EXCEPTION" shows a toast, "fail" is ignored, and anything else is resolved and
     * stored. The clear flag is reset before parsing.
     */
    private class GetCameraTask extends AsyncTask {
        private int familyId;

        public GetCameraTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getCamera(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (!"fail".equals(result)) {
                try {
                    SPManager.getSPManager().setCameraIsClearSqlite(getView(), false);
                    JSONObject json = new JSONObject(result);
                    resolveCamera(json);
                    //保存相机数据到本地库
                    DaoHelper.getHelper().insertCameraData(getView(), json, familyId + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(getView().getString(R.string.exception));
                }
            }

            getView().getStoreFragment().setLoad(false);
        }
    }

    /**
     * Registers the camera on the server. On "success" the camera is added to its room in memory,
     * the camera table and the room row's camera list, and ADD_CAMERA_COMPLETE updates the camera
     * icon. Other responses are shown as they are.
     */
    private class AddCameraTask extends AsyncTask<String, String, String> {
        private int roomId;
        private int familyId;
        private String cameraName;
        private int cameraId;
        private String cameraPass;
        private boolean isSimplePass;

        public AddCameraTask(int familyId, String cameraName, int cameraId, String cameraPass, boolean isSimplePass, int roomId) {
            this.familyId = familyId;
            this.cameraName = cameraName;
            this.cameraId = cameraId;
            this.cameraPass = cameraPass;
            this.isSimplePass = isSimplePass;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String[] params) {
            return NetManager.getNetManager().addCamera(familyId,cameraName,cameraId,cameraPass,roomId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (getView() == null) return;
            getView().hideLoading();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (result.equals("success")) {
                // The add-camera flag is reset here only on success.
                isAddCamera = false;
                CameraModel cameraModel = new CameraModel(cameraId, cameraName, cameraPass);
                for (RoomModel m : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                    if (m.id == roomId) {
                        m.addCamera(cameraModel);
                        break;
                    }
                }
                //更新本地库
                CameraInfo info= DaoHelper.getHelper().queryCamerafromCid(getView(),cameraId+"");
                if (info==null){
                    info=new CameraInfo();
                }
                info.setCid(cameraId+"");
                info.setPass(cameraPass);
                info.setName(cameraName);
                DaoHelper.getHelper().save(getView(),info,5);

                getView().showToast(getView().getString(R.string.add_success));
                addCamera2Room(roomId,cameraId);
                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_CAMERA_COMPLETE"));  //更新房间仓库界面
            } else {
                getView().showToast(result);
            }
        }
    }

    /**
     * Server check of the lock password. On success the lock gets operate 2 with the usual
     * vibration and throttle; the server's info text is shown in both cases.
     */
    private class CheckDoorPass extends AsyncTask {
        private String mac;
        private String pass;
        private DeviceModel deviceModel;

        public CheckDoorPass(String mac, String pass,DeviceModel deviceModel) {
            this.mac = mac;
            this.pass = pass;
            this.deviceModel=deviceModel;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkDoorPass(mac, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                            operateSucceed();
                        } else vibrateNegative();
                    }
                    String info = json.getString("info");
                    getView().showLongToast(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }
    // Saves the camera account credentials on the server and in the current user
    private class saveCameraInfo extends AsyncTask{
        private int uid;
        private String camera_userid;
        private String camera_verify1;
        private String camera_verify2;
        private String session1;
        private String session2;

        public saveCameraInfo(int uid, String camera_userid, String camera_verify1, String camera_verify2, String session1, String session2) {
            this.uid = uid;
            this.camera_userid = camera_userid;
            this.camera_verify1 = camera_verify1;
            this.camera_verify2 = camera_verify2;
            this.session1 = session1;
            this.session2 = session2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().saveCameraInfo(uid,camera_userid,camera_verify1,camera_verify2,session1,session2);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Only "success" updates the in-memory user. Other answers are logged, so the next
            // start goes through getCameraID again.
            if (getView()==null)return;
            getView().hideLoading();
            String result=o.toString();
            if ("SERVER_EXCEPTION".equals(result)){
                getView().showToast(getView().getString(R.string.internet_exception));
            }else if ("success".equals(result)){
                UserModel userModel= UserManager.getUserManager().getCurrentUser(getView());
                if (userModel!=null){
                    userModel.camera_userid=camera_userid;
                    userModel.camera_verify1=camera_verify1;
                    userModel.camera_verify2=camera_verify2;
                    userModel.session1=session1;
                    userModel.session2=session2;
                }
            }else {
                Log.e("camera_userid","camera userid save fail");
            }
        }
    }

    /**
     * On "success" the password is updated in the camera table and in the matching camera of each
     * room. "fail" shows the same-password message, and other answers are shown as they are.
     */
    private class ModifyCameraPass extends AsyncTask {
        private int cid;
        private String name;
        private String pass;

        public ModifyCameraPass(int cid, String name, String pass) {
            this.cid = cid;
            this.name = name;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editCameraPass(cid, name, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            getView().hideLoading();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if ("success".equals(result)) {
                //更新本地库
                CameraInfo info= DaoHelper.getHelper().queryCamerafromCid(getView(),cid+"");
                if (info!=null){
                    info.setPass(pass);
                    DaoHelper.getHelper().save(getView(),info,5);
                }

                // The break leaves only the inner loop, so each room's first camera with this id
                // is updated.
                for (RoomModel m : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                    for (CameraModel c : m.cameras) {
                        if (cid == c.cameraId) {
                            c.password = pass;
                            break;
                        }
                    }
                }
                getView().showToast(getView().getString(R.string.edit_success));
            } else if ("fail".equals(result)) {
                getView().showToast(R.string.pass_edit_same);
            } else {
                getView().showToast(result);
            }
        }
    }

    /**
     * Fetches gateway devices and passes them on with isSample true, so they are stored.
     */
    private class GetGatewayDevicesTask extends AsyncTask {
        private int familyId;

        public GetGatewayDevicesTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            Log.i("JSHouse", "getGatewayDevice() start");
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getGateway(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parse failure leaves json null, and it is still passed on;
                // getGatewayComplete's catch and finally then apply.
                getGatewayComplete(json, familyId, true);
            }
            getView().getStoreFragment().setLoad(false);
        }
    }
    /**
     * Downloads a room image at full size, base64-encodes it and stores it in UserInfo under the
     * room id held in room_index. getAllRoomPic and initRoomViewPager read that row on later
     * builds.
     */
    class GetRoomPic extends AsyncTask{
        private String url;
        private int room_index;

        public GetRoomPic(String url, int room_index) {
            this.url = url;
            this.room_index = room_index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            try {
                // Glide's get blocks until the bitmap is ready, which is possible here because
                // doInBackground runs off the main thread.
                Bitmap myBitmap = Glide.with(getView())
                        .load(url)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                // 把bitmap转换为base64
                String str = Base64.encodeToString(Tools.convertByte(myBitmap), Base64.DEFAULT);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure null is returned, and onPostExecute stores nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView() == null) return;
            // 存图片到本地数据库
            UserInfo userInfo = new UserInfo(Long.parseLong(String.valueOf(room_index)), (String) o);
            //获得操作对象
            UserInfoDao dao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
            // An insert that fails, for example for an id already stored, is only logged.
            try {
                //插入数据
                if (o != null) dao.insert(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getView().getStoreFragment().setLoad(false);
        }
    }

    /**
     * Downloads the update APK into the download directory with progress. It keeps the file only
     * when the package name and signatures match the installed app, and "success" leads to
     * ensureInstall.
     */
    class DownloadTask extends AsyncTask {
        private String apkPath;
        private float version;
        private String downloadUrl;

        public DownloadTask(float version, String downloadUrl) {
            this.version = version;
            this.downloadUrl = downloadUrl;
        }

        @Override
        protected void onPreExecute() {
            getView().startDownloading();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                String initDir = initDownloadDir();
                // the system property zhongnan.cloud (see NetManager), when set, serves the download
                URL baseUrl = new URL(System.getProperty("zhongnan.cloud", "http://www.update-server.example"));
                URL url = new URL(baseUrl.toString() + downloadUrl);
                // A downloadUrl that moves the request to another host after concatenation is
                // refused.
                if (!baseUrl.getHost().equalsIgnoreCase(url.getHost())) {
                    return "SERVER_EXCEPTION";
                }
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                InputStream is = urlConnection.getInputStream();
                // Version 2.1 gives ".../Download/JSHouse2.1.apk".
                apkPath = initDir + "/JSHouse" + version + ".apk";
                File file = new File(apkPath);
                FileOutputStream fos = null;
                boolean written = false;
                try {
                    fos = new FileOutputStream(file);
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed on as the total.
                    int total = urlConnection.getContentLength();
                    int count = 0;
                    // Reads up to 10240 bytes at a time, publishing the running count after each
                    // chunk.
                    byte[] bs = new byte[1024 * 10];
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        fos.write(bs, 0, len);
                        count += len;
                        publishProgress(count, total);
                    }
                    written = true;
                } finally {
                    try {
                        is.close();
                    } finally {
                        if (fos != null) fos.close();
                        // A file left incomplete by a failed copy is deleted.
                        if (!written) file.delete();
                    }
                }
                if (!hasAppSignature(apkPath)) {
                    file.delete();
                    return "SERVER_EXCEPTION";
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "SERVER_EXCEPTION";
            }
        }

        /**
         * True only when the archive has signatures, the same package name and a signature array
         * equal to that of the installed app.
         */
        private boolean hasAppSignature(String path) throws Exception {
            PackageManager pm = getView().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getView().getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (getView() != null) {
                getView().showDownload(Integer.parseInt(values[0].toString()), Integer.parseInt(values[1].toString()));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().endDownloading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (result.equals("success")) {
                    getView().ensureInstall(apkPath);
                }
            }
        }
    }

    /**
     * Compares versions as floats: a versionName of "1.5" with a server version of 1.6 means an
     * update is available.
     */
    private class CheckUpdateTask extends AsyncTask {
        private boolean showDialog;

        public CheckUpdateTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                getView().showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkUpdate(15);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                if (showDialog) {
                    getView().hideLoading();
                }
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            float version = Float.parseFloat(object.getString("version"));
                            String versionName = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0).versionName;
                            if (Float.valueOf(versionName) < version) {
                                if (showDialog) {
                                    String HistoryKey = object.getString("log");
                                    String downloadUrl = object.getString("url");
                                    getView().ensureUpdate(version, downloadUrl, HistoryKey);
                                } else {
                                    getView().showLongToast(R.string.new_version_available);
                                }
                            } else {
                                if (showDialog) {
                                    getView().showToast(getView().getString(R.string.lastest_version_already));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    /**
     * Registers a remote center. Both success and failure remove it from the pending list used by
     * checkAddRomete, and success stores it in the remote table with its server id and uuid.
     */
    private class addYKIR extends AsyncTask {
        private String family_id, name, mac;

        public addYKIR(String name, String mac) {
            this.mac = mac;
            this.family_id = "" + FamilyManager.getFamilyManager().getCurrentFamily().id;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().addYKIR(family_id, name, mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            String yid = jsonObject.getString("remote_id");
                            String uuid = jsonObject.getString("remote_uuid");
                            YkanSDKManager.getInstance().setDeviceId(uuid);
                            SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                            YKInfo remoteController = DaoHelper.getHelper().queryYKfromUUid(getView(), uuid);
                            if (remoteController == null) {
                                remoteController = new YKInfo();
                            }
                            remoteController.setMac(mac);
                            remoteController.setUuid(uuid);
                            remoteController.setYid(yid);
                            remoteController.setName(name);
                            DaoHelper.getHelper().save(getView(), remoteController, 3);

                            getView().showToast(R.string.configuration_successful);
                        } else {
                            String info = jsonObject.getString("info");
                            getView().showToast(info);
                            SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(result);
                    }
                }
            }
        }


    }

    private class GetYKIRTask extends AsyncTask {
        /**
         * The family id is read when the task is created, so a family switch before it runs does
         * not change the request.
         */
        private int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;
        private boolean flag;

        public GetYKIRTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getYKIR(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                Log.d("JSHouse", "onPostExecute:YK " + result);
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getYKComplete(jsonObject, familyId, true);
                }
                // flag true chains the new-format fetch after the old one, even when the old fetch
                // failed.
                if (flag) {//重新获取遥控器
                    Log.d("JSHouse", "GetNewYKIRTask:start ");
                    new GetNewYKIRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                getView().getStoreFragment().setLoad(false);
            }
        }
    }

    /**
     * 新获取遥控器接口
     */
    private class GetNewYKIRTask extends AsyncTask {
        /**
         * The family id is read when the task is created, like in GetYKIRTask.
         */
        private int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;

        public GetNewYKIRTask() {}

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getNewYKIR(familyId, 0);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                Log.d("JSHouse", "onPostExecute:NewYK " + result);
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored with false; the following getNewYKComplete call with true resets the
                    // remote clear flag.
                    DaoHelper.getHelper().insertNewYKData(getView(), jsonObject, familyId + "", false);
                    getNewYKComplete(jsonObject, familyId, true);
                }
                getView().getStoreFragment().setLoad(false);

            }
        }
    }

    //设备学习码
    public class GetIrEquipmentLearnCodeTask extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strs) {
            String result = NetManager.getNetManager().getIrEquipmentLearnCode(strs[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (getView() == null) {
                    return;
                }
                // An empty reply is skipped, and any other failure is only logged.
                if (!s.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray learnCodeArray = jsonObject.getJSONArray("learn");
                        //清空学习码
                        if(learnCodeArray.length() > 0){
                            DbManager.getInstance().getDaoSession(MainPresenter.this.getView()).getNewIRLearnInfoDao().deleteAll();
                        }

                        for (int i = 0; i < learnCodeArray.length(); i++) {
                            DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), learnCodeArray.getJSONObject(i), learnCodeArray.getJSONObject(i).getString("mid"), learnCodeArray.getJSONObject(i).getString("ir_id"), false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * gateway_family false opens AddGatewayActivity with both values; true shows the child-user
     * notice instead.
     */
    private class UploadGaetwayTask extends AsyncTask {
        private String uuid, mac;

        public UploadGaetwayTask(String uuid, String mac) {
            this.uuid = uuid;
            this.mac = mac;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkGateway(uuid);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (!jsonObject.getBoolean("gateway_family")) {
                        Intent intent = new Intent(getView(), AddGatewayActivity.class);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("mac", mac);
                        getView().startActivity(intent);
                    } else {
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle(R.string.tv_become_child)
                                .setMessage(R.string.tv_child_user_info)
                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null).create().show();
                        //孩子用户提示
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
