/*
 * Keeps two Eclipse Paho clients on separate brokers. The main client carries gateway, user and
 * OTT topics, and the IR client carries IR hub and Wi-Fi socket topics. Incoming JSON is
 * dispatched on its cmd field and merged into the current FamilyManager family (gateways, devices,
 * scenes, timers, linkages) or into the IR and Wi-Fi device lists. Screens then hear of the change
 * through EventBus, listeners or the main screen. Outgoing builders assemble one JSON command and
 * hand it to a publish method, which sends it from a new thread on a topic built from a gateway
 * uuid, hub uuid or box mac. An init call must run first so that context and the current user are
 * known; connecting, subscribing and the first gateway queries happen on background threads, which
 * share the seq, options and isReconnecting fields with the callback threads.
 */
package com.SmartHome.zhongnan.util.Manager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.IrYKContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.MusicModel;
import com.SmartHome.zhongnan.model.OTTModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.SocketTimerModel;
import com.SmartHome.zhongnan.model.TimerModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.OnGatewayDeleteListener;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.OnGetDevStatusListener;
import com.SmartHome.zhongnan.util.OnMusicOperateListener;
import com.SmartHome.zhongnan.util.OperateResult;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.UniqueUtil;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.CameraActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.FamilyInfoActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayInfoActivity;
import com.SmartHome.zhongnan.view.Activity.IrActivity;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the IR MQTT connection and turns incoming commands into model updates, EventBus events,
 * toasts and vibration. mainActivity and deviceControllerListener may be null, and every UI call
 * checks them first.
 *
 * Builds JSON command messages for gateways and publishes them by gateway uuid; also keeps the
 * MQTT connections alive. Every builder swallows exceptions, so a failed build means nothing is
 * published and the caller is not told.
 *
 * 功能：MQTT管理类
 */
public class MqttManager {

    /*
        外网地址

     */

    private final String DEFAULT_SERVER = "tcp://203.0.113.10:61613";
    /**
     * Broker URI for the main client. It is read only when initMqtt builds mqttClient, so changing
     * it later does not move an existing client; clear() sets it back to the default.
     */
    public String server = DEFAULT_SERVER;
    public int serverId;

    /**
     * Broker URI for the IR client, read each time initIRMqtt builds a new IRmqttClient.
     */
    public String MQTT_IR_SERVER = "tcp://203.0.113.10:1883";

    // 订阅的话题前缀后缀
    private final String TOPIC_PREFIXION = "2017/rf/";
    /**
     * Gateway replies arrive on "2017/rf/<uuid>/toapp" and commands go to "2017/rf/<uuid>/todev";
     * subscribe, publish and unsubscribeGateway spell these topics out in full.
     */
    private final String TOPIC_POSTFIXION = "/toapp";

    //用户手机话题
    private final String USER_TOPIC_PREFIXION = "2017/user/";
    /**
     * The main client listens on "2017/user/<uid>" and on "2017/user/". The IR client uses
     * "2017/ir/<uuid>/toapp" for hub and socket replies and "2017/ir/<uuid>/todev" for commands.
     */
    private final String IR_PREFIXION ="2017/ir/";

    /**
     * OTT boxes answer on "2018/ariari/<mac>/toapp" and are commanded on
     * "2018/ariari/<mac>/toott", both over the main client.
     */
    private final String TOPIC_OTT_PREFIXION = "2018/ariari/";

    //发送红外
    private  MqttClient IRmqttClient;

    //发送指令
    public MqttClient mqttClient;

    /**
     * Set only by init(MainActivity) and cleared by clear() and clearContext(). Replies that
     * arrive while it is null still update the models but skip their toasts, dialogs and screen
     * refreshes.
     */
    private MainActivity mainActivity;

    /**
     * Nearly every builder reads the current user through this context, so an init call must set
     * it before the first command is built.
     */
    private Context context;

    /**
     * Built in initMqtt when a context exists, and reused for every alarm notification that
     * setDevStatus raises while the app is in the background.
     */
    private NotificationManager manager;

    /**
     * One builder is reused for all alarms. setDevStatus rewrites its title and text before each
     * notification, and its content intent always opens AlertActivity.
     */
    private Notification.Builder builder;

    /**
     * Starts at 1 and grows by 2 before each notification, so the ids run 3, 5, 7 and so on. Each
     * alarm therefore gets its own entry instead of replacing the previous one.
     */
    private int notiftId = 1;

    /**
     * reConnect raises it before it starts connecting, and the end of the main client's connect
     * thread lowers it whether or not the connect worked. While it is raised, further reConnect
     * calls only show a toast.
     */
    private boolean isReconnecting;

    private boolean islearn;

    /**
     * volatile, so the double-checked creation in getMqttManager never hands another thread a
     * reference to an instance that is not fully built.
     */
    private static volatile MqttManager mqttManager;

    /**
     * Created along with the instance, so it posts to the looper of the thread that first called
     * getMqttManager. operate uses it to put a door lock's value back to 0 after five seconds.
     */
    private Handler handler = new Handler();

    /**
     * Handed in through setUpdateSceneThread. The 2019 scene reply joins this thread before it
     * rebuilds the scenes, so that thread's work on the scene list ends first.
     */
    private Thread updateSceneThread;

    /**
     * uid of the user who was signed in when initMqtt last ran. Replies compare seq with it to
     * tell this user's own requests from those of family members, who get different messages or
     * none.
     */
    private int CurrentUesrId;

    /**
     * Five seconds in milliseconds, the same span that operate waits before it resets a door
     * lock's value.
     */
    private final int REFRESH_DOOR_LOCK_TIME = 5000;


    /**
     * Callers normally use getMqttManager; every field stays unset until an init call runs.
     */
    public MqttManager() {
    }

    /**
     * Double-checked locking. The outer null test skips the lock once an instance exists, and the
     * inner test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static MqttManager getMqttManager() {
        if (mqttManager == null) {
            synchronized (MqttManager.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager();
                }
            }
        }
        return mqttManager;
    }


    /**
     * Each setter replaces the previous listener, and a listener is called only when it is
     * non-null, so only the last screen to register receives these callbacks.
     */
    private IDeviceControllerListener deviceControllerListener;
    private OnGetDevStatusListener onGetDevStatusListener;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;
    private OnGatewayDeleteListener onGatewayDeleteListener;
    //播放音乐的监听
    private OnMusicOperateListener onMusicOperateListener;


    /*

        ------------------------干网二维码协议-------------------------

     */


    // 网关离线上报
    private final int GW_STATUS = 1001;
    /**
     * Values of the cmd field. The switches and builders below use the bare numbers, and some
     * numbers mean different things on each channel: 1012 is a single device change on a gateway
     * topic but an IR record on the IR client, and 1005 is a status list on a gateway but a socket
     * timer on the IR client.
     */
    private final int GW_OFFLINE = 1003;


    // APP --> GW
    // 删除干网上单个设备
    private final int DELETE_DEV = 2004;
    // 添加设备请求
    private final int ADD_DEV = 2003;
    // 向服务器请求可添加的设备
    private final int ADD_DEV_SERVER = 2007;
    // 向服务器请求可删除的设备
    private final int DELETE_DEV_SERVER = 2008;
    // 设备重命名或者修改设备型号
    private final int SET_DEV = 2001;
    // 全局请求
    private final int ALL_DEV = 1002;

    /**
     * Handled as the full sensor list of one gateway, sent in answer to getDevInfo.
     */
    private final int ALL_DEV_SIMPLE = 1005;
    private final int SINGLE_DEV_CHANGED = 1012;

    /*
     * 获取干网的情景模式
     */
    private final int GET_SCENE = 2019;
    /*
        删除情景模式
     */
    private final int DELETE_SCENE = 2018;

    /*
        执行和关闭情景模式
     */
    private final int EXECUTE_SCENE = 2017;

    /*
        增加情景模式
     */
    private final int ADD_SCENE = 2016;

    /*
        修改情景模式
     */
    private final int EDIT_SCENE = 2015;

    /*
        增加定时器
     */
    private final int ADD_TIMER = 2020;

    /*
        删除定时器
     */
    private final int DELETE_TIMER = 2021;

    /*          GW --> APP
        获取定时器
     */
    private final int GET_TIMER = 2022;

    /*
        获取联动
     */
    private final int GET_LINKAGE = 2025;

    /*
        删除联动
     */
    private final int DELETE_LINKAGE = 2024;

    /*
        新增联动
     */
    private final int ADD_LINKAGE = 2026;

    // GW --> APP
    private final int UPDATE = 3002;
    // APP --> GW
    // 删除网关 成功
    private final int DELETE_GATEWAY = 3001;
    // 删除网关 服务器
    private final int DELETE_GATEWAY_SERVER = 3003;

    // 重启网关
    private final int RESTART_GATEWAY = 3000;

    private final int ENERGY_SOCKET = 2005;
    private final int ADD_WHITE_LIST = 2006;

    private final int SET_KEY_4_BUTTON = 4003;

    // 直接连接设备
    private final int CONFIG_NET = 1111;

    // GW --> DEV
    // 配置网络
    private final int CONFIG_NET_ZIGBEE = 5001;

    // QR -->
    // 扫码登录
    private final int QR_LOGIN = 8000;

    // APP -->  GW
    // 获取音乐列表
    private final int GET_MUSIC_LIST = 8001;

    // 操作音响
    private final int OPERATE_MUSIC = 8002;

    // APP --> GW  邀请家庭成员
    private final int INVITE_FAMILY = 9003;

    // 从家庭移除成员
    private final int REMOVE_FAMILY = 9004;


    /*
     * APP --> GW  GW在线或离线推送主要给APP使用
     */
    private final int ONLINE_NEW = 9006;


    // 获取当前所有已添加遥控器命令
    private final int IR_CMD = 1012;

    // APP --> GW 红外发送学习
    private final int IR_CMD_LEARN = 1013;

    /**
     * Learn replies from IR hubs. The IR handler turns their record into a learn_code event and
     * puts "02_" in front for this code.
     */
    private final int NEW_IR_CMD_LEARN = 1015;

    /**
     * Match replies. Their record goes into the learn_code event unchanged.
     */
    private final int NEW_IR_CMD_MATCH = 1014;

    // 升级固件 APP --> GW
    private final int IR_UPDATE = 3002;

     //APP --》 GW
    private final int SET_WIFI_DEVICE = 1004;

    //APP --》 GW
    private final int DELETE_SOCKET_TIMER = 1007;
    private final int ADD_SOCKET_TIMER = 1005;

    //GW --》App  回复处理情况
    private final int WIFI_DEVICE_CHANGED = 1008;

    /**
     * Shared by both clients. initMqtt builds it only when it is null, but initIRMqtt replaces it
     * every time, so whichever ran last sets the keep-alive used by the next connect of either
     * client.
     */
    private MqttConnectOptions options;



    /**
     * Arrives with a family's data version numbers; the 9999 handler stores them in that family.
     */
    private final int REFRESH_SQLITE = 9999;

    /**
     * Copied from each main-client message that carries seq; messages without one leave the last
     * value. Handlers compare it with CurrentUesrId, and runnables posted to the UI thread read it
     * when they run rather than when the message arrived.
     */
    private int seq;

    private final int DOOR_ADD_USER = 19;

    /**
     * Keeps the activity for UI work and as context, and readies the alarm sounds. isReconnection
     * is false here, so once the connect thread is up it queries the gateways instead of posting a
     * family refresh.
     */
    public void init(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        context = mainActivity;
        initMqtt(false);
        SoundManager.getSoundManager().init(mainActivity);
    }



    /**
     * If the IR client is live, only the hub topics are renewed. Otherwise the client is rebuilt,
     * which also replaces the shared connect options.
     */
    public void initIR() {
        if (IRmqttClient != null && IRmqttClient.isConnected()) {
            getIRState();
        } else {
            initIRMqtt();
        }

    }


    /**
     * For callers without a main screen. mainActivity keeps whatever it held, so UI reactions
     * still go to an earlier main screen, or are skipped when there is none.
     */
    public void init(Context context) {
        this.context = context;
        initMqtt(false);
        SoundManager.getSoundManager().init(context);
    }


    /**
     * The main client is built once and reused. A later call with mqttClient already set only
     * refreshes the cached user id and the notification builder, then reconnects through
     * connectSubscribe.
     */
    private void initMqtt(final boolean isReconnection) {
        // With no signed-in user, CurrentUesrId keeps its previous value, which starts at 0.
        if(UserManager.getUserManager().getCurrentUser(context) !=null){
            CurrentUesrId = UserManager.getUserManager().getCurrentUser(context).uid;
        }
        if(context != null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new Notification.Builder(context);
            // Tapping an alarm notification opens AlertActivity; the PendingIntent uses request
            // code 0 and no flags.
            Intent notificationIntent = new Intent(context, AlertActivity.class);
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(intent);
        }

        try {
            if(mqttClient == null){
                // Each new client gets a fresh random id. With clean sessions and in-memory
                // persistence, no subscription or queued message survives a reconnect, and the
                // connect threads subscribe again on every connect.
                String clientId = UUID.randomUUID().toString();
                // the system property zhongnan.mqtt (a broker URI), when set, replaces both brokers
                mqttClient = new MqttClient(System.getProperty("zhongnan.mqtt", server), clientId, new MemoryPersistence());
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {
                        // Called on a Paho thread. reConnect itself checks the network and both
                        // clients before it does anything.
                        Log.i("JSHouse","connectionLost: ");
                        reConnect();
                    }

                    // Payloads are JSON with an int cmd. Any exception, including a missing key,
                    // ends the handling of that message, and the catch logs the raw payload. No
                    // answer is sent back for any cmd.
                    @Override
                    public void messageArrived(final String topic, MqttMessage mqttMessage) {
                        try {
                            final String payload = mqttMessage.toString();
                            final JSONObject jsonMessage = new JSONObject(payload);
                            final int cmd = jsonMessage.getInt("cmd");
                            final FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();

                            // Defaults for messages without these keys: uuid stays empty and time
                            // stays 0. time becomes the alarm time when an alarm is raised.
                            String uuid = "";
                            long time = 0;
                            if (jsonMessage.has("time")) {
                                time = jsonMessage.getLong("time");
                            }
                            if (jsonMessage.has("seq")) {
                               seq = jsonMessage.getInt("seq");
                            }
                            if (jsonMessage.has("uuid")) {
                                uuid = jsonMessage.getString("uuid");
                                // ignore messages from gateways that are not in the current family
                                if (currentFamily != null){
                                    boolean isCurrentFamily = false;
                                    for (int i = 0; i < currentFamily.gateways.size(); i++) {
                                        if (currentFamily.gateways.get(i).uuid.equals(uuid)) {
                                            isCurrentFamily = true;
                                            break;
                                        }
                                    }
                                    // Only gateways listed in the current family pass. With no
                                    // current family, or no uuid in the message, the message is
                                    // handled as it is.
                                    if (!isCurrentFamily) {
                                        return;
                                    }
                                }
                            }
                            // A final copy, so the UI runnables below can capture the uuid; it is
                            // empty for messages that carried none.
                            final String uuidAddDev = uuid;
                            switch (cmd) {
                                case 1001:
                                    // Gateway status: the online flag is applied first, then the
                                    // details from gw_para. fw_ver loses its first "v", so
                                    // "v1.2.0" becomes "1.2.0". Without bind_ip, editGWInfo keeps
                                    // the stored value while the listener is given -1.
                                    int status = jsonMessage.getInt("online");
                                    setGWOnline(uuidAddDev, status);
                                    JSONObject object_GW = jsonMessage.getJSONObject("gw_para");
                                    String FW_version = object_GW.getString("fw_ver");
                                    FW_version = FW_version.replaceFirst("v", "");
                                    int bind_ip = -1;
                                    if(object_GW.has("bind_ip")) {
                                        bind_ip = object_GW.getInt("bind_ip");
                                        editGWInfo(uuidAddDev, object_GW.getString("mac"), object_GW.getString("router_mac"), object_GW.getString("zb_ver"),
                                            FW_version, bind_ip);
                                    }else {
                                        editGWInfo(uuidAddDev, object_GW.getString("mac"), object_GW.getString("router_mac"), object_GW.getString("zb_ver"),
                                            FW_version, null);
                                    }
                                    if (onGatewayNetChangeListener != null) {
                                        onGatewayNetChangeListener.setGatewayMac(object_GW.getString("mac"));
                                        onGatewayNetChangeListener.setGatewayRouterMac(object_GW.getString("router_mac"));
                                        onGatewayNetChangeListener.setGatewayHardwareVer(object_GW.getString("zb_ver"));
                                        onGatewayNetChangeListener.setGatewaySoftwareVer(FW_version);
                                        onGatewayNetChangeListener.setBindIp(bind_ip);
                                        onGatewayNetChangeListener.refreshGatewayDone();
                                    }
                                    // An auth value of 2 opens the no-network dialog for this
                                    // gateway, and only while a main screen exists.
                                    if (object_GW.getInt("auth") == 2 && mainActivity != null)
                                        ActivityManager.getActivityManager().showGatewayNoNetDialog(uuidAddDev);
                                    break;
                                case 1002:
                                    break;
                                case 1003:
                                    // The offline notice carries nothing else; setGWOnline records
                                    // 0 and tells the listener.
                                    int offline = 0;
                                    setGWOnline(uuidAddDev, offline);
                                    break;
                                case 1005:
                                    // Full status list sent in answer to getDevInfo. generate is
                                    // false, so stored values update but no alarm sound or
                                    // notification fires. The completion event is posted once,
                                    // after every device has been applied.
                                    JSONArray jsonArray1 = jsonMessage.getJSONArray("sensor_data");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    setDevStatus(uuidAddDev, object, time, false);
                                }
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE"));
                                    break;
                                case 1012:
                                    // A single device change. generate is true here, so an alarm
                                    // sensor can sound and notify.
                                    JSONObject object2 = jsonMessage.getJSONObject("sensor_data");
                                    setDevStatus(uuidAddDev, object2, time, true);
                                    break;
                                case 2001:
                                        // Only res -1 is reported; any other result passes
                                        // silently.
                                        int res = jsonMessage.getInt("res");
                                        if (res == -1) {
                                            if(mainActivity != null)
                                                mainActivity.showToast("操作失败，设备可能已经离线");
                                        }
                                    break;
                                case 2003:
                                    if (mainActivity!=null){
                                    // The result is read here on the MQTT thread, where a missing
                                    // key ends handling through the outer catch. "success" and
                                    // "repeat" both count as added; any other result opens a
                                    // failure dialog. Both outcomes are shown only when seq equals
                                    // the current user's uid.
                                    final String result = jsonMessage.getString("sensor_add_res");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if ("success".equals(result) || "repeat".equals(result)) {
                                                    if (seq == CurrentUesrId){
                                                        mainActivity.showToast("网关添加设备成功");
                                                    }
                                                } else if (seq == CurrentUesrId){
                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("添加设备失败")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null);
                                                    // "timeout" and "over" set the dialog text, and
                                                    // "over" also shows a toast. "fail" only shows a
                                                    // toast, so the dialog shows its title alone, as it
                                                    // does for any other result.
                                                    if ("timeout".equals(result))
                                                        builder.setMessage("网关添加设备超时");
                                                    else if ("over".equals(result)) {
                                                        builder.setMessage("网关添加设备超时");
                                                        mainActivity.showToast("网关添加设备失败，请勿重复添加");
                                                    }else if("fail".equals(result)) {
                                                        mainActivity.showToast("网关添加设备失败");
                                                    }
                                                    builder.create().show();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 2004:
                                    if (mainActivity!=null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Runs on the UI thread with its own catch. On
                                                    // success, the room ids kept for this mac in slots
                                                    // 0, 1 and 2 are reset to -1, and the device's entry
                                                    // is removed from the gateway's stored equipment
                                                    // string.
                                                    boolean suc = "success".equals(jsonMessage.getString("remove_res"));
                                                    if (suc) {
                                                        String uuid2 = jsonMessage.getString("uuid");
                                                        String mac2 = jsonMessage.getString("mac");
                                                        //清除保存的房间信息
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 0, -1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 1, -1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity, mac2, 2, -1);
                                                        mainActivity.showToast(seq == CurrentUesrId ? "网关删除设备成功" : "家人网关删除设备成功");
                                                        GatewayInfo gi = DaoHelper.getHelper().queryGatewayfromUuid(mainActivity,uuid2);
                                                        if(gi != null) {
                                                            String equipment = gi.getEquipment();
                                                            // Entries such as
                                                            // "name_jshouse_type_jshouse_mac_jshouse_false" are
                                                            // joined by "&&". Every entry that contains the mac
                                                            // is dropped, and each remaining entry is written
                                                            // back followed by "&&". Removing M1 from
                                                            // "a…M1…&&b…M2…&&" leaves "b…M2…&&".
                                                            String[] eles   = equipment.split("&&");
                                                            String replace = "";
                                                            for(String ele : eles){
                                                                if(!ele.contains(mac2))
                                                                    replace += ele+"&&";
                                                            }
                                                            gi.setEquipment(replace);
                                                            DaoHelper.getHelper().save(mainActivity,gi, 2);
                                                        }
                                                    } else {
                                                        Toast.makeText(mainActivity, seq == CurrentUesrId ? "网关删除设备失败" : "家人网关删除设备失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 1111:
                                    if (mainActivity!=null) {
                                        final String title;
                                        final String content;
                                        // res 0 shows the success dialog, whose text asks for the
                                        // device button within 30 seconds, the duration that
                                        // configNet sends. Any other res asks the user to retry.
                                        if (jsonMessage.getInt("res") == 0) {
                                            title = mainActivity.getString(R.string.net_config_success);
                                            content = "请在30秒内按下设备上的按钮,SOS报警器需要长按按钮";
                                        } else {
                                            title = mainActivity.getString(R.string.net_config_fail);
                                            content = "请重试";
                                        }

                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())

                                                    .setTitle(title)
                                                    .setMessage(content)
                                                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.btn_cancel, null)
                                                    .create().show();
                                            }
                                        });
                                    }
                                    break;
                                case 2006:
                                    // The toast is shown only when seq equals the current user's
                                    // uid.
                                    if (mainActivity != null && seq == CurrentUesrId)
                                        mainActivity.showLongToast(R.string.gateway_find_dev);
                                    break;
                                case 2007:
                                    if (mainActivity != null) {
                                        // res 0 means the device was added. The name is padded
                                        // below so that multi-gang switches end up with one name
                                        // per gang.
                                        int add_status = jsonMessage.getInt("res");
                                        JSONObject sensor_info = jsonMessage.getJSONObject("sensor_info");
                                        String sensor_names = sensor_info.getString("name");
                                        String sensor_mac = sensor_info.getString("mac");
                                        String sensor_type = sensor_info.getString("dev_type");
                                        // A two-gang switch whose name has no comma gets a
                                        // placeholder second name: "Hall" becomes "Hall,未命名".
                                        if(sensor_type.equals("light_sw_2"))
                                            if(!sensor_names.contains(","))
                                                sensor_names = sensor_names +","+"未命名";

                                        // Three-gang names are padded to three parts. "Hall"
                                        // becomes "Hall,未命名,未命名", "Hall," becomes the same, and
                                        // "Hall,Bed" gains ",未命名". Once a name is padded it splits
                                        // into three parts, so the later checks no longer match.
                                        if(sensor_type.equals("light_sw_3"))
                                            if(!sensor_names.contains(",")) {
                                                sensor_names = sensor_names + "," + "未命名" + "," + "未命名";
                                            }
                                            else{
                                                if(sensor_names.split(",").length ==1 && sensor_names.endsWith(","))
                                                    sensor_names += "未命名"+","+"未命名";
                                                if(sensor_names.split(",").length ==1 && sensor_names.startsWith(","))
                                                    sensor_names = "未命名"+sensor_names+","+"未命名";
                                                if(sensor_names.split(",").length ==2)
                                                    sensor_names += ",未命名";
                                            }


                                        final String finalSensor_mac = sensor_mac;
                                        final String finalSensor_names = sensor_names;
                                        final String finalSensor_type = sensor_type;
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle("添加设备完成")
                                                    .setNegativeButton(R.string.btn_cancel, null);
                                                // On success the cached rooms are cleared and a room
                                                // refresh is requested. The device is then appended
                                                // to the gateway's stored equipment string unless
                                                // its mac is already there.
                                                if (add_status == 0) {
                                                    DaoHelper.getHelper().clearRoom(mainActivity);
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
                                                    builder.setMessage(seq == CurrentUesrId?"设备添加成功啦，现在去看看吧？":"家人设备添加成功啦，现在去看看吧？")
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                mainActivity.startActivity(new Intent(mainActivity, DeviceActivity.class));
                                                            }
                                                        });

                                                    GatewayInfo gi =DaoHelper.getHelper().queryGatewayfromUuid(mainActivity,uuidAddDev);
                                                    if (gi != null) {
                                                        String replace = "";
                                                        if(!gi.getEquipment().contains(finalSensor_mac)) {
                                                            // New entries follow the equipment format, for
                                                            // example
                                                            // "Hall,未命名_jshouse_light_sw_2_jshouse_<mac>_jshouse_false&&".
                                                            // The 2004 removal finds entries by this mac.
                                                            replace += finalSensor_names + "_jshouse_" + finalSensor_type + "_jshouse_" + finalSensor_mac + "_jshouse_false&&";
                                                        }
                                                        gi.setEquipment(gi.getEquipment()+replace);
                                                        DaoHelper.getHelper().save(mainActivity,gi, 2);
                                                    }
                                                } else {
                                                    builder.setMessage(seq == CurrentUesrId?"设备添加失败":"家人设备添加失败")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                }
                                                builder.create().show();
                                            }
                                        });

                                    }
                                    break;
                                case 2008:
                                    if (mainActivity!=null){
                                        final int delete_status = jsonMessage.getInt("res");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle("删除设备完成")
                                                    .setNegativeButton(R.string.btn_cancel, null);
                                                if(delete_status == 0){
                                                    // On success the gateway device lists are reloaded
                                                    // through the presenter before the dialog offers to
                                                    // open the device screen.
                                                    mainActivity.getPresenter().initGatewayDevices();
                                                    builder.setMessage(seq == CurrentUesrId?"设备删除成功啦，现在去看看吧？":"家人设备删除成功啦，现在去看看吧？")
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                mainActivity.startActivity(new Intent(mainActivity, DeviceActivity.class));
                                                            }
                                                        });
                                                }else{
                                                    builder.setMessage(seq == CurrentUesrId?"设备可能没有正确删除":"家人设备可能没有正确删除")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                }
                                                builder.create().show();
                                            }
                                        });
                                    }
                                    break;
                                case 2005:
                                    // Carries one device's data and is applied like a single
                                    // change, with alarms allowed.
                                    final JSONObject object = jsonMessage.getJSONObject("sensor_data");
                                    setDevStatus(uuidAddDev, object, time, true);
                                    break;
                                case 2015:
                                    if(mainActivity != null){
                                        // res 0 is success and -2 a duplicate name. Family members
                                        // hear only of success, which is shown to them as the
                                        // scene list being updated.
                                        res = jsonMessage.getInt("res");
                                        if(res == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                        }
                                        else if(res == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败");
                                        }
                                    }
                                    break;
                                // Same outcome rules as the 2015 edit reply.
                                case 2016:
                                    if(mainActivity != null){
                                        res = jsonMessage.getInt("res");
                                        if(res == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                        }
                                        else if(res == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("情景操作失败");
                                        }
                                    }
                                    break;
                                case 2017:
                                    // Only the user who ran the scene is told. res 0 means it ran;
                                    // anything else is reported as a missing scene.
                                    if(mainActivity != null && seq == CurrentUesrId) {
                                        res = jsonMessage.getInt("res");
                                        mainActivity.showToast(res == 0 ? "情景执行成功" : "情景执行失败，该情景不存在");
                                    }
                                    break;
                                case 2018:
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // On success, the entry with this gateway uuid and
                                                    // scene id is removed from its scene, and the scene
                                                    // itself goes once it has no gateway entry left.
                                                    int removeRes = jsonMessage.getInt("remove_res");
                                                    if(removeRes == 0){
                                                        int scene_id        = jsonMessage.getInt("scene_id");
                                                        String uuid         = jsonMessage.getString("uuid");
                                                        for(SceneModel sm : FamilyManager.getFamilyManager().getCurrentFamily().scenes){
                                                            for(BaseSceneModel bsm : sm.listBase){
                                                                if(bsm.uuid.equals(uuid) && bsm.id == scene_id){
                                                                    sm.listBase.remove(bsm);
                                                                    if(sm.listBase.isEmpty())
                                                                        FamilyManager.getFamilyManager().getCurrentFamily().scenes.remove(sm);

                                                                    mainActivity.getPresenter().notifyScene();
                                                                    mainActivity.getPresenter().notifySceneEmpty();
                                                                    mainActivity.showToast(seq == CurrentUesrId?"情景操作成功":"情景列表已更新");
                                                                    // Returning right after the removal leaves both
                                                                    // loops before they step again. Only the first match
                                                                    // is removed, and neither list is walked after it
                                                                    // has changed.
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else{
                                                        if (seq == CurrentUesrId)
                                                            mainActivity.showToast("情景操作失败");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                case 2019://情景查询
                                    // Blocks this MQTT callback thread until the handed-in thread
                                    // has ended. An interrupt throws into the outer catch.
                                    if(updateSceneThread != null)
                                        updateSceneThread.join();

                                    final JSONArray scenes = jsonMessage.getJSONArray("scene_dat");
                                    Log.i("GET_SCENE", "scenes: " + scenes);
                                    // First, every entry from this gateway is taken out of every
                                    // scene, and scenes left empty are removed. Stepping i and j
                                    // back keeps each index on the element that slid into the
                                    // freed slot.
                                    if(currentFamily != null) {
                                        Log.i("GET_SCENE", "familyName: " + currentFamily.name);
                                        Log.i("GET_SCENE", "familySceneSize: " + currentFamily.scenes.size());
                                        for (int i = 0; i < currentFamily.scenes.size(); i++) {
                                            SceneModel model = currentFamily.scenes.get(i);
                                            for (int j = 0; j < model.listBase.size(); j++) {
                                                BaseSceneModel b = model.listBase.get(j);
                                                if (b.uuid.equals(uuidAddDev)) {
                                                    model.listBase.remove(b);
                                                    j--;
                                                }
                                            }
                                            if (model.listBase.size() == 0) {
                                                currentFamily.scenes.remove(model);
                                                i--;
                                            }
                                        }
                                    }

                                    // Then each reported scene is merged by name. A scene of the
                                    // same name from another gateway gains an entry for this
                                    // gateway, an existing entry for this gateway is replaced, and
                                    // a new name makes a new scene.
                                    for (int i = 0; i < scenes.length(); i++) {
                                        JSONObject scene = scenes.getJSONObject(i);
                                        String name = scene.getString("scene_name");
                                        int pic = 0;
                                        // the picture index is appended to the scene name after the last "_"
                                        if (name.contains("_")) {
                                            // The picture index in the name starts at 1. "Sleep_3"
                                            // gives pic 2 and name "Sleep", and "Sleep_0" is
                                            // clamped to pic 0. "Sleep_x" keeps the full name with
                                            // pic 0, because the parse fails before the name is
                                            // cut.
                                            String pic2 = name.substring(name.lastIndexOf("_") + 1);
                                            try {
                                                pic = Integer.valueOf(pic2);
                                                pic--;
                                                if (pic < 0)
                                                    pic = 0;
                                                name = name.substring(0, name.lastIndexOf("_"));
                                            } catch (NumberFormatException nfe) {
                                                pic = 0;
                                            }
                                        }
                                        int scene_id = scene.getInt("scene_id");
                                        // This entry goes into the scene list before its devices
                                        // are filled in below. The list holds the same object, so
                                        // the later additions show up there.
                                        BaseSceneModel baseSceneModel = new BaseSceneModel(scene_id, uuidAddDev, name, pic);
                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                        if (fm != null) {
                                            boolean existing = false;
                                            for (int j = 0; j < fm.scenes.size(); j++) {
                                                SceneModel sceneModel = fm.scenes.get(j);
                                                if (sceneModel.name.equals(name)) {
                                                    boolean exist = false;
                                                    for (int l = 0; l < sceneModel.listBase.size(); l++) {
                                                        final BaseSceneModel model = sceneModel.listBase.get(l);
                                                        if (uuidAddDev.equals(model.uuid)) {
                                                            exist = true;
                                                            sceneModel.name = name;
                                                            sceneModel.pic = pic;
                                                            sceneModel.listBase.set(l, baseSceneModel);
                                                        }
                                                    }

                                                    if (!exist) {
                                                        sceneModel.pic = pic;
                                                        sceneModel.name = name;
                                                        sceneModel.listBase.add(baseSceneModel);
                                                    }
                                                    existing = true;
                                                }
                                            }
                                            if (!existing) {
                                                SceneModel sceneModel = new SceneModel();
                                                sceneModel.listBase.add(baseSceneModel);
                                                sceneModel.pic = pic;
                                                sceneModel.name = name;
                                                fm.scenes.add(sceneModel);
                                            }

                                            // Each scene device is looked up by mac among this
                                            // gateway's devices. The map holds the device and its
                                            // target under "operate", plus "operate2" for
                                            // curtains. A multi-gang switch reported with several
                                            // keys matches each gang model whose lightIndex fits a
                                            // key that is present.
                                            final JSONArray devs = scene.getJSONArray("dev_dat");
                                            for (int j = 0; j < devs.length(); j++) {
                                                JSONObject devObject = devs.getJSONObject(j);
                                                String mac = devObject.getString("mac");
                                                for (int k = 0; k < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); k++) {
                                                    GatewayModel gm = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(k);
                                                    if (gm.uuid.equals(uuidAddDev)) {
                                                        for (int l = 0; l < gm.devices.size(); l++) {
                                                            DeviceModel model = gm.devices.get(l);
                                                            if (model.mac.equals(mac)) {
                                                                HashMap<String, Object> map = new HashMap<>();
                                                                if(model.type.equals("light_sw_2") || model.type.equals("light_sw_3")){
                                                                    if(devObject.has("switch") && model.lightIndex == 0){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch"));
                                                                    }
                                                                    if(devObject.has("switch_1") && model.lightIndex == 1){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch_1"));
                                                                    }
                                                                     if(devObject.has("switch_2") && model.lightIndex == 2){
                                                                        map.put("device", model);
                                                                        map.put("operate", devObject.getInt("switch_2"));
                                                                    }
                                                                }
                                                                 else if (model.type.equals("light_sw_1")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("switch"));
                                                                } else if (model.type.equals("power_sw")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("power_switch"));
                                                                } else if (model.type.equals("door_lock_1")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("door_value"));
                                                                } else if (DeviceManager.getDeviceManager().isCurtain(model.type)) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("touch"));
                                                                    map.put("operate2",devObject.getInt("touch_1"));
                                                                } else if (model.type.equals("energy_sw")) {
                                                                    map.put("device", model);
                                                                    map.put("operate", devObject.getInt("relay"));
                                                                }
                                                                // Types not listed leave the map empty, and empty
                                                                // maps are not stored.
                                                                if (!map.isEmpty())
                                                                    baseSceneModel.devices.add(map);
                                                            }
                                                        }
                                                    }
                                                }
                                                // An IR entry matches a remote when ir_id equals the
                                                // remote's id as text, searched across all rooms.
                                                // ir_desc and code are stored under the same keys
                                                // that addScene and updateScene read back.
                                                if (!devObject.isNull("ir_id")) {
                                                    String ir_id = devObject.getString("ir_id");
                                                    List<YKModel> models = new ArrayList<>();
                                                    for (RoomModel rm : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                                                        models.addAll(rm.yk);
                                                    }
                                                    for (YKModel ykModel : models) {
                                                        if (ir_id.equals("" + ykModel.id)) {
                                                            HashMap<String, Object> map = new HashMap<>();
                                                            map.put("device", ykModel);
                                                            map.put("ir_desc", devObject.getString("ir_desc"));
                                                            map.put("code", devObject.getString("code"));
                                                            map.put("ir_id", devObject.getString("ir_id"));
                                                            if (!map.isEmpty())
                                                                baseSceneModel.devices.add(map);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // showScene, not notifyScene: a reloaded family has a new
                                                // scene list, which the grid must be given
                                                mainActivity.getPresenter().showScene();
                                                mainActivity.getPresenter().notifySceneEmpty();
                                            }
                                        });
                                    }
                                    break;
                                case 2020:
                                    if(mainActivity != null){
                                        // Family members see only successful adds, reported to
                                        // them as a timer added by the family.
                                        int status2 = jsonMessage.getInt("res");
                                        if(status2 == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"定时添加成功":"家人添加了一个定时");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("定时添加失败");
                                        }
                                    }
                                    break;
                                case 2021:
                                    // On success, the first timer with this id and gateway uuid is
                                    // removed and a timer list refresh is posted. The break stops
                                    // the loop from stepping after the removal.
                                    status = jsonMessage.getInt("remove_res");
                                    if(status == 0){
                                        int timer_id = jsonMessage.getInt("timer_id");
                                        for(TimerModel tm : FamilyManager.getFamilyManager().getCurrentFamily().timers){
                                            if(tm.id == timer_id && uuidAddDev.equals(tm.uuid)) {
                                                FamilyManager.getFamilyManager().getCurrentFamily().timers.remove(tm);
                                                if(mainActivity != null){
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_TIMER_COMPLETE"));
                                                }
                                                break;
                                            }
                                        }
                                        if (mainActivity != null)
                                            mainActivity.showToast(seq == CurrentUesrId?"定时删除成功":"家人删除了一个定时");
                                    }else{
                                        if (seq == CurrentUesrId && mainActivity != null)
                                            mainActivity.showToast("定时删除失败");

                                    }
                                    break;
                                case 2022:
                                    // Scene timers are built directly from scene_id. Device timers
                                    // go through getTimer, which resolves the device by mac and
                                    // returns null when there is no current family.
                                    final JSONArray timers = jsonMessage.getJSONArray("timer_dat");
                                    for (int i = 0; i < timers.length(); i++) {
                                        final JSONObject timerObject = timers.getJSONObject(i);
                                        TimerModel timer;
                                        if (timerObject.has("scene_id")) {
                                            timer = new TimerModel(timerObject.getInt("timer_id"), timerObject.getString("execute_time"),
                                                    timerObject.getString("repeat_day"), timerObject.getInt("scene_id"), uuidAddDev);
                                        } else {
                                            timer = getTimer(timerObject, uuidAddDev);
                                        }

                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                        boolean exist = false, existing = false;
                                        if(fm != null){
                                            // A scene timer replaces one with the same scene name,
                                            // time and repeat days; a device timer replaces one
                                            // with the same id and gateway uuid. Anything
                                            // unmatched is appended, and the refresh event is
                                            // posted after the whole list.
                                            if (timerObject.has("scene_id")) {
                                                for (int j = 0; j < fm.timers.size(); j++) {
                                                    TimerModel cTimerModel = fm.timers.get(j);
                                                    if (cTimerModel.sceneModel != null &&  timer.sceneModel != null && cTimerModel.sceneModel.name.equals(timer.sceneModel.name) && cTimerModel.executeTime.equals(
                                                        timer.executeTime) && cTimerModel.repeat.equals(timer.repeat)) {
                                                        fm.timers.set(j,timer);
                                                        existing = true;
                                                    }
                                                }
                                            } else {
                                                for (int j = 0; j < fm.timers.size(); j++) {
                                                    TimerModel cTimerModel = fm.timers.get(j);
                                                    if (timer.sceneModel == null &&  timer.id == cTimerModel.id && timer.uuid.equals(cTimerModel.uuid)) {
                                                        fm.timers.set(j,timer);
                                                        exist = true;
                                                    }
                                                }
                                            }
                                        }
                                        if(fm != null && !exist && !existing)
                                            fm.timers.add(timer);
                                    }
                                    if(mainActivity != null){
                                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_TIMER_COMPLETE"));
                                    }
                                    break;
                                case 2024:
                                    // On success, every linkage of the replying gateway is taken
                                    // out of the family list. removeAll runs after the scan, so
                                    // the list is not changed while it is being walked.
                                    status = jsonMessage.getInt("remove_res");
                                    if(status == 0){
                                        List<LinkageModel> models= new ArrayList<>();
                                        for(LinkageModel tm : FamilyManager.getFamilyManager().getCurrentFamily().Linkages){
                                            if(tm.uuid.equals(uuidAddDev)) {
                                                models.add(tm);
                                            }
                                        }
                                        FamilyManager.getFamilyManager().getCurrentFamily().Linkages.removeAll(models);
                                        if(mainActivity != null){
                                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                        }
                                        if (mainActivity != null)
                                            mainActivity.showToast(seq == CurrentUesrId?"联动删除成功":"家人删除了一个联动");

                                    }else{
                                        if (seq == CurrentUesrId && mainActivity != null)
                                            mainActivity.showToast("联动删除失败");
                                    }
                                    break;
                                case 2025:
                                    // Two paths with one merge rule: with a main screen it runs on
                                    // the UI thread, otherwise here on the MQTT thread. Each
                                    // linkage replaces one with the same linkage_id and gateway
                                    // uuid, or is appended, and a refresh event is posted for each
                                    // linkage.
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final JSONArray linkagesArray = jsonMessage.getJSONArray("linkage_set");
                                                    String uuid1 = jsonMessage.getString("uuid");
                                                    Log.d("linkage", "messageArrivedToapp: "+jsonMessage.toString());
                                                    for(int i = 0 ;i<linkagesArray.length();i++) {
                                                        JSONObject linkageObject = linkagesArray.getJSONObject(i);
                                                        LinkageModel linkage = null;
                                                        // A linkage with scene_id fires scenes and is built
                                                        // directly. Otherwise getLinkage resolves the target
                                                        // and condition devices from their macs.
                                                        if (linkageObject.has("scene_id")) {
                                                            linkage = new LinkageModel(
                                                                linkageObject.getInt("linkage_id"),
                                                                linkageObject.getString("linkage_name"),
                                                                linkageObject.getString("start_time"),
                                                                linkageObject.getString("end_time"),
                                                                linkageObject.getString("linkage_day"),
                                                                linkageObject.getJSONArray("scene_id"),
                                                                uuid1,
                                                                linkageObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"), linkageObject);
                                                        } else {
                                                            try {
                                                                linkage = getLinkage(linkageObject, uuid1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                                        if(fm != null){
                                                            boolean exist = false;
                                                            for(int j = 0; j < fm.Linkages.size(); j++ ){
                                                    final LinkageModel cLinkageModel = fm.Linkages.get(j);
                                                                if (cLinkageModel.linkage_id == linkage.linkage_id && cLinkageModel.uuid.equals(linkage.uuid)) {
                                                                    FamilyManager.getFamilyManager().getCurrentFamily().Linkages.set(j, linkage);
                                                                    exist = true;
                                                                }
                                                            }
                                                            if(!exist) fm.Linkages.add(linkage);
                                                            if(mainActivity != null){
                                                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                                            }
                                                        }
                                                    }
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        final JSONArray linkagesArray = jsonMessage.getJSONArray("linkage_set");
                                        Log.d("linkage", "messageArrivedToapp: "+jsonMessage.toString());
                                        for(int i = 0 ;i<linkagesArray.length();i++) {
                                            JSONObject linkageObject = linkagesArray.getJSONObject(i);
                                            LinkageModel linkage = null;
                                            if (linkageObject.has("scene_id")) {
                                                linkage = new LinkageModel(
                                                    linkageObject.getInt("linkage_id"),
                                                    linkageObject.getString("linkage_name"),
                                                    linkageObject.getString("start_time"),
                                                    linkageObject.getString("end_time"),
                                                    linkageObject.getString("linkage_day"),
                                                    linkageObject.getJSONArray("scene_id"),
                                                    uuid,
                                                    linkageObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"), linkageObject);

                                            } else {
                                                try {
                                                    linkage = getLinkage(linkageObject, uuid);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            FamilyModel fm = FamilyManager.getFamilyManager().getCurrentFamily();
                                            if(fm != null) {
                                                boolean exist = false;
                                                for(int j = 0; j < fm.Linkages.size(); j++ ){
                                        final LinkageModel cLinkageModel = fm.Linkages.get(j);
                                                    if (cLinkageModel.linkage_id == linkage.linkage_id && cLinkageModel.uuid.equals(linkage.uuid)) {
                                                        FamilyManager.getFamilyManager().getCurrentFamily().Linkages.set(j, linkage);
                                                        exist = true;
                                                    }
                                                }
                                                if(!exist) fm.Linkages.add(linkage);
                                                if (mainActivity != null){
                                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE"));
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2026:
                                    if(mainActivity != null){
                                        // res 0 is success and -2 a duplicate name. Family members
                                        // hear only of success.
                                        status = jsonMessage.getInt("res");
                                        if(status == 0){
                                            mainActivity.showToast(seq == CurrentUesrId?"联动添加成功":"家人添加了一个联动");
                                        }
                                        else if(status == -2){
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("联动添加失败，名称重复");
                                        }
                                        else {
                                            if (seq == CurrentUesrId)
                                                mainActivity.showToast("联动添加失败");
                                        }
                                    }
                                    break;
                                case 5001:
                                    if(mainActivity != null) {
                                        // Reply to configNetZigbee; it only shows a toast.
                                        mainActivity.showToast("Zigbee网关开始组网");
                                    }
                                    break;
                                case 3002:
                                    if (mainActivity!=null) {
                                        // res 0 means the upgrade started and -1 that one is
                                        // already running. setGWOnline reports completion later,
                                        // when a gateway whose isUpdating flag is set sends its
                                        // status.
                                        status = jsonMessage.getInt("res");
                                        if (status == 0) {
                                            mainActivity.showLongToast(R.string.gateway_updating);
                                        } else if (status == -1) {
                                            mainActivity.showLongToast(R.string.gateway_already_updating);
                                        } else
                                            mainActivity.showToast(R.string.fail);
                                    }

                                    break;
                                case 3003:
                                    if (mainActivity!=null) {
                                        // res 0 reloads the gateway devices and tells the delete
                                        // listener of success; any other res reports failure.
                                        // Nothing happens without a main screen.
                                        status = jsonMessage.getInt("res");
                                        if (status == 0) {
                                            mainActivity.getPresenter().initGatewayDevices();
                                            if (onGatewayDeleteListener != null)
                                                onGatewayDeleteListener.onGatewayDeleteSucceed(uuidAddDev);
                                        } else {
                                            if (onGatewayDeleteListener != null)
                                                onGatewayDeleteListener.onGatewayDeleteFail(uuidAddDev);
                                        }
                                    }
                                    break;
                                case 3000:
                                    // Here res 1 means the gateway is restarting; any other value
                                    // is shown as a failed restart.
                                    status = jsonMessage.getInt("res");
                                    if (mainActivity!=null) {
                                        if (status == 1)
                                            mainActivity.showToast(R.string.gateway_restarting);
                                        else
                                            mainActivity.showToast(R.string.gateway_restart_fail);
                                    }
                                    break;
                                case 9003:
                                    // An invitation. Accepting runs SetInviteTask with status 1
                                    // and denying runs it with -1. The unread count is refreshed
                                    // as soon as the dialog shows, before the user answers.
                                    final String phone = jsonMessage.getString("parent_phone");
                                    final String name = jsonMessage.getString("parent_name");
                                    final String familyName = jsonMessage.getString("family_name");
                                    final int id = jsonMessage.getInt("id");
                                    if(mainActivity != null){
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("收到一份邀请")
                                                        .setMessage(name+"("+phone+")邀请您加入家庭("+familyName+")")
                                                        .setPositiveButton(R.string.btn_apply, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                new SetInviteTask(id, 1).execute();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                new SetInviteTask(id, -1).execute();
                                                            }
                                                        })
                                                        .create().show();
                                                mainActivity.getPresenter().getUnreadMessageCount(false);
                                            }
                                        });
                                    }
                                    break;
                                case 9004:
                                    if(mainActivity != null){
                                        // If the removed family is the current one, the open
                                        // management screen is closed first. The user is then
                                        // told, and a family refresh is requested.
                                        int kickFamilyId = jsonMessage.getInt("family_id");
                                        finishManageActivity(kickFamilyId);
                                        final String kickFamilyName = jsonMessage.getString("family_name");
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle("您已被移出家庭")
                                                        .setMessage("您被移出了[" + kickFamilyName + "]")
                                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .create().show();
                                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                                                mainActivity.getPresenter().getUnreadMessageCount(false);
                                            }
                                        });
                                    }
                                    break;
                                case 9006:
                                    // A sign-in notice is ignored when the cookie is this
                                    // session's own, when unique is this device's id, or when
                                    // app_type is anything other than "15". Otherwise the user is
                                    // logged out with the reported ip.
                                    String cookie = jsonMessage.getString("cookie");
                                    if (cookie.equals(NetManager.USER_SESSION))
                                        return;

                                    String unique = jsonMessage.getString("unique");
                                    if (unique.equals(UniqueUtil.getUniqueId(mainActivity != null ? mainActivity : context)))
                                        return;

                                    String appType = jsonMessage.getString("app_type");
                                    if (!appType.equals("15"))
                                        return;

                                    final String ip = jsonMessage.getString("ip");
                                    if(mainActivity != null)
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Logout runs on the UI thread when a main screen
                                                // exists, and on this MQTT thread otherwise.
                                                UserManager.getUserManager().logout(ip);
                                            }
                                        });
                                    else
                                        UserManager.getUserManager().logout(ip);
                                    break;
                                case 4003:
                                    status = jsonMessage.getInt("res");
                                    if(mainActivity != null){
                                        if(status == 0){
                                            mainActivity.showToast("随意贴配置成功");
                                        }else {
                                            mainActivity.showToast(jsonMessage.getString("info"));
                                        }
                                    }
                                    break;
                                case 9999:
                                    if(mainActivity != null){
                                        // Version notice for the family named by family_id. An
                                        // empty id, or a family that FamilyManager does not know,
                                        // ends handling. Every version must parse as an int, or
                                        // the outer catch ends handling.
                                        String family_id = jsonMessage.getString("family_id");
                                        String type = jsonMessage.getString("type");
                                        if("".equals(family_id) || family_id == null)
                                            return;
                                        FamilyModel cFamily = FamilyManager.getFamilyManager().getFamily(Integer.parseInt(family_id));
                                        if(cFamily == null)
                                            return;
                                        int room_ver    = Integer.parseInt(jsonMessage.getString("room_version"));
                                        int gateway_ver = Integer.parseInt(jsonMessage.getString("gateway_version"));
                                        int remote_ver  = Integer.parseInt(jsonMessage.getString("remote_version"));
                                        int camera_ver   = Integer.parseInt(jsonMessage.getString("camera_version"));
                                        int wifi_dev_ver = Integer.parseInt(jsonMessage.getString("wifi_dev_version"));
                                        cFamily.setVer(room_ver,gateway_ver,remote_ver,camera_ver,wifi_dev_ver);
                                        // For the user's own family, the stored version is updated
                                        // for the given type. For any other family only type "4"
                                        // has an effect, a camera refresh event.
                                        if(cFamily.isMyFamily)
                                            SPManager.getSPManager().updateVer(mainActivity, Integer.parseInt(family_id), Integer.parseInt(type));
                                        else if("4".equals(type))
                                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_CAMERA"));
                                    }
                                    break;
                                case 8001:
                                    // Music list from an OTT box. The first of the current user's
                                    // boxes with this mac gets its list replaced and the listener
                                    // is told; returning skips the rest of the loop.
                                    String ott_mac  = jsonMessage.getString("mac");
                                    for(OTTModel ott : UserManager.getUserManager().getCurrentUser(context).ott){
                                        if(ott.mac.equals(ott_mac)){
                                            ott.music.clear();
                                            JSONArray array = jsonMessage.getJSONArray("all_music");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject musicObject = array.getJSONObject(i);
                                                MusicModel music=new MusicModel(musicObject.getInt("music_id"),musicObject.getString("music_title"),musicObject.getString("music_artist"));
                                                ott.music.add(music);
                                            }
                                            if(onMusicOperateListener != null)
                                                onMusicOperateListener.onGetMusicComplete();
                                            return;
                                        }
                                    }
                                    break;
                                case 8002:
                                    if(onMusicOperateListener != null){
                                        // Only boxes owned by the current user are acted on, and
                                        // operate names that are not listed are ignored.
                                        ott_mac  = jsonMessage.getString("mac");
                                        boolean flag = false;
                                        for(OTTModel ott : UserManager.getUserManager().getCurrentUser(context).ott){
                                            if(ott_mac.equals(ott.mac)){
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if(!flag)
                                            return;
                                        int musicId = jsonMessage.getInt("music_id");
                                        String msg = jsonMessage.getString("operate");
                                        // 1: play, 2: pause, 3: stop
                                        if (msg.equals("play")||msg.equals("previous")||msg.equals("next")||msg.equals("continue")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 1);
                                        } else if (msg.equals("pause")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 2);
                                        } else if (msg.equals("stop")) {
                                            onMusicOperateListener.onMusicOperate(musicId, 3);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("messageArrived", "message: "+mqttMessage.toString());
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                    }
                });
            }
            // Clean session, a 5-second connect timeout and a 20-second keep-alive, set only when
            // no options object exists yet.
            if (options == null) {
                options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setUserName("admin");
                options.setPassword("password".toCharArray());
                options.setConnectionTimeout(5);
                options.setKeepAliveInterval(20);
            }
                // Connecting happens on a new thread, so initMqtt returns before the client is up.
                connectSubscribe(isReconnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The thread is kept until it is replaced. A thread that has already finished makes the later
     * join return at once, so an old one left here does not block.
     */
    public void setUpdateSceneThread(Thread thread) {
        this.updateSceneThread = thread;
    }

    /**
     * Acts only when the removed family is the current one. The screen on top is finished if its
     * simple class name is one of the family management screens listed below.
     */
    private void finishManageActivity(int id) {
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily != null && id == currentFamily.id) {
            Activity activity = ActivityManager.getActivityManager().getCurrentActivity();
            String mName = activity.getClass().getSimpleName();
            for (int i = 0; i < 2; i++) {
                if (mName.equals(FamilyInfoActivity.class.getSimpleName()) ||
                        mName.equals(DeviceActivity.class.getSimpleName()) ||
                        mName.equals(RoomActivity.class.getSimpleName()) ||
                        mName.equals(GatewayActivity.class.getSimpleName()) ||
                        mName.equals(GatewayInfoActivity.class.getSimpleName()) ||
                        mName.equals(CameraActivity.class.getSimpleName()) ||
                        mName.equals(IrActivity.class.getSimpleName()) ||
                        mName.equals(IrYKContract.class.getSimpleName())) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Always builds a new IR client with a six-second keep-alive. A message handler that fails on
     * one message does not affect the next.
     */
    private void initIRMqtt() {
        try {

            // A new random id for each build, so the new client never shares an id with the one
            // being closed.
            String cid = UUID.randomUUID().toString();
            // The old client is disconnected and closed first. Errors there are only logged, and
            // the new client is still built.
            if (IRmqttClient != null) {
                try {
                    if (IRmqttClient.isConnected()) {
                        IRmqttClient.disconnect();
                    }
                    IRmqttClient.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            IRmqttClient = new MqttClient(System.getProperty("zhongnan.mqtt", MQTT_IR_SERVER), cid, new MemoryPersistence());
            options = new MqttConnectOptions();
            options.setCleanSession(true);//断开后，是否隐藏底层清空session信息。如果设置为true，表示断开连接，隐藏底层保存的 连接信息。false为记住客户端的订阅等信息。
            // Log in server
            options.setUserName("admin");
            options.setPassword("password".toCharArray());
            options.setConnectionTimeout(5);//连接超时时间，单位为秒
            // Six-second keep-alive for the IR link, set on the shared options object that the
            // main client also reads.
            options.setKeepAliveInterval(6);
            IRmqttClient.setCallback(new MqttCallback() {
                // Every IR message must carry uuid, or the catch ends its handling. On this
                // channel seq comes as a string and is parsed before it is compared with the
                // user's uid; the seq field is not touched here.
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        JSONObject object = new JSONObject(message.toString());
                        Log.d("irmessageArrived", object.toString());
                        final int cmd = object.getInt("cmd");
                        final String uuid = object.getString("uuid");
                        switch (cmd) {
                            // Socket timer reply. On this channel res 1 is success, while the
                            // gateway replies use 0; the timer list refresh is posted only on
                            // success.
                            case 1005:
                                //设置定时
                                final int res = object.getInt("res");
                                if (mainActivity != null) {
                                    mainActivity.showToast(res == 1 ? "定时添加成功" : "定时添加失败");
                                }

                                if (res == 1) {
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_TIMER"));
                                }
                                break;

                            // Same rule as the add reply: res 1 is success and triggers the
                            // refresh.
                            case 1007:
                                //删除定时
                                final int res1 = object.getInt("res");
                                if (mainActivity != null) {
                                    mainActivity.showToast(res1 == 1 ? "定时删除成功" : "定时删除失败");
                                }

                                if (res1 == 1) {
                                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_TIMER"));
                                }
                                break;

                            case 3002:
                                // Firmware update result, delivered only to the requesting user.
                                // The event carries res unchanged.
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                final int seq = Integer.parseInt(object.getString("seq"));
                                if (seq == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    EventMessage message1 = new EventMessage("com.SmartHome.zhongnanIR_UPDATE_FW");
                                    message1.put("res", object.getInt("res"));
                                    EventBus.getDefault().post(message1);
                                }
                                break;

                            case 1012:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                // Learn progress reported as a record code and acted on only for
                                // the requesting user. Timeout and start become learn_code events,
                                // and a successful send vibrates.
                                final JSONObject record_data = object.getJSONObject("record_data");
                                final String code = record_data.getString("record");
                                int seq1 = Integer.parseInt(object.getString("seq"));
                                if (seq1 == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    if ("IR_LEARN_TIMEOUT".equals(code)) {
                                        EventMessage eventMessage = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                        eventMessage.put("learn_code", "IR_LEARN_TIMEOUT");
                                        EventBus.getDefault().post(eventMessage);
                                    }

                                    if ("IR_LEARN_START".equals(code)) {
                                        EventMessage eventMessage1 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                        eventMessage1.put("learn_code", "IR_LEARN_START");
                                        EventBus.getDefault().post(eventMessage1);
                                    }

                                    if ("IR_SEND_SUCESS".equals(code)) {
                                        //震动
                                        VibratorManager.getVibratorManager().vibrateShort();
                                    }
                                }
                                break;

                            // Socket state report; the uuid picks the socket whose value is set.
                            case 1008:
                                //设置红外状态
                                setDevStatus(uuid, object);
                                break;

                            // A learned code. Only the requester feels the vibration, but the
                            // learn_code event, the record with "02" in front, goes to every
                            // subscriber.
                            case 1013:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                final JSONObject record_data1 = object.getJSONObject("record_data");
                                final String stringvalue = record_data1.getString("record");

                                EventMessage eventMessage3 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                eventMessage3.put("learn_code", "02" + stringvalue);
                                EventBus.getDefault().post(eventMessage3);
                                break;

                            case 1014:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                final JSONObject record_data2 = object.getJSONObject("record_data");
                                final String stringvalue2 = record_data2.getString("record");

                                // A matched code, passed on without a prefix.
                                EventMessage eventMessage4 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                eventMessage4.put("learn_code", stringvalue2);
                                EventBus.getDefault().post(eventMessage4);
                                break;

                            case 1015:
                                if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                    return;
                                }
                                if (Integer.parseInt(object.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).uid) {
                                    //震动
                                    VibratorManager.getVibratorManager().vibrateShort();
                                }
                                final JSONObject record_data3 = object.getJSONObject("record_data");
                                final String stringvalue3 = record_data3.getString("record");

                                EventMessage eventMessage5 = new EventMessage("com.SmartHome.zhongnanREFRESH_YK_LEARN");
                                // Learned code of the newer kind, passed on with "02_" in front.
                                eventMessage5.put("learn_code", "02_" + stringvalue3);
                                EventBus.getDefault().post(eventMessage5);
                                break;

                            // An empty type means an IR hub: the hub with this uuid and all its
                            // remotes go online, and the device listener is told on the UI thread.
                            // "wifi_socket" covers the sockets.
                            case 1001:
                                //设备上线
                                String new_type = object.optString("type", "");
                                if ("".equals(new_type)) {
                                    for (YKCenterModel wifiDevice : YKManager.getykManager().gizWifiDevices) {
                                        if (uuid.equals(wifiDevice.getUuid())) {
                                            wifiDevice.setOnline(true);
                                            if (!object.isNull("fw_ver")) {
                                                wifiDevice.setFw_ver(object.getString("fw_ver"));
                                            }
                                            //设置上面板所有开关为在线
                                            for (YKModel ykModel : wifiDevice.getYkModelList()) {
                                                ykModel.online = true;
                                            }
                                            if (mainActivity != null && deviceControllerListener != null) {
                                                final YKCenterModel ykDeviceModel2 = wifiDevice;
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ykDeviceModel2);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else if ("wifi_socket".equals(new_type)) {
                                    FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
                                    if (currentFamily == null) {
                                        return;
                                    }
                                    // Every Wi-Fi device of the current family is marked online,
                                    // and the firmware version is stored only on the socket that
                                    // reported it.
                                    for (int i = 0; i < currentFamily.wifiDevices.size(); i++) {
                                        currentFamily.wifiDevices.get(i).setOnline(1);
                                    }
                                    // the socket reports its firmware with its online notice
                                    WifiDeviceModel reporter = WifiDeviceManager.getInstance().getWifiDeviceByUuid(uuid);
                                    if (reporter != null && !object.isNull("fw_ver"))
                                        reporter.setFwVer(object.getString("fw_ver"));

                                    //刷新
                                    if (mainActivity != null && MainPresenter.deviceAdapter != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainPresenter.deviceAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                break;

                            // Mirror of the online notice: either the hub and its remotes go
                            // offline, or every Wi-Fi device of the family does.
                            case 1003:
                                //提示有掉线或离网
                                String off_type = object.optString("type", "");
                                if ("".equals(off_type)) {
                                    for (YKCenterModel ykDeviceModel1 : YKManager.getykManager().gizWifiDevices) {
                                        if (uuid.equals(ykDeviceModel1.getUuid())) {
                                            ykDeviceModel1.setOnline(false);
                                            if (!object.isNull("fw_ver")) {
                                                ykDeviceModel1.setFw_ver(object.getString("fw_ver"));
                                            }
                                            //设置上面板所有开关为离线
                                            for (YKModel ykModel : ykDeviceModel1.getYkModelList()) {
                                                ykModel.online = false;
                                            }
                                            if (mainActivity != null && deviceControllerListener != null) {
                                                final YKCenterModel ykDeviceModel = ykDeviceModel1;
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ykDeviceModel);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else if ("wifi_socket".equals(off_type)) {
                                    FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
                                    if (currentFamily == null) {
                                        return;
                                    }
                                    for (int i = 0; i < currentFamily.wifiDevices.size(); i++) {
                                        currentFamily.wifiDevices.get(i).setOnline(0);
                                    }

                                    //刷新
                                    if (mainActivity != null && MainPresenter.deviceAdapter != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainPresenter.deviceAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    Log.d("messageArrived", "throwable: " + throwable);
                    // Same recovery as the main client; reConnect does nothing more when both
                    // clients are connected.
                    reConnect();
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when building the client failed; the connect thread then works on whatever
        // IRmqttClient holds.
        connectIRSubscribe();
    }

    /**
     * Resolves a device timer from a message. It finds the device by mac across the current
     * family's gateways and reads the key that holds its target value. It returns null without a
     * current family; other errors leave a partly filled model.
     */
    private TimerModel getTimer(JSONObject timerobject, String uuid) {
        TimerModel timerModel = null;
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily == null) {
            return null;
        }
        try {
            timerModel = new TimerModel(
                    timerobject.getInt("timer_id"),
                    timerobject.getString("execute_time"),
                    timerobject.getString("repeat_day"),
                    uuid);
            // Checked at the top of each gateway pass, so the search ends at the first gateway
            // pass after the device was found.
            for (GatewayModel gatewayModel : currentFamily.gateways) {
                if (timerModel.deviceModel != null) {
                    return timerModel;
                }
                for (DeviceModel deviceModel : gatewayModel.devices) {
                    if (deviceModel.mac.equals(timerobject.getString("mac"))) {
                        String type = deviceModel.type;
                        if (type.equals("light_sw_1")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("switch");
                            // break leaves only the device loop; the check at the top of the outer
                            // loop then returns.
                            break;
                        } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                            // A multi-gang switch has one model per gang, all sharing a mac.
                            // Models whose lightIndex does not match a key that is present are
                            // passed over without breaking.
                            if (timerobject.has("switch") && deviceModel.lightIndex == 0) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch");
                                break;
                            } else if (timerobject.has("switch_1") && deviceModel.lightIndex == 1) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch_1");
                                break;
                            } else if (timerobject.has("switch_2") && deviceModel.lightIndex == 2) {
                                timerModel.deviceModel = deviceModel;
                                timerModel.value = timerobject.getInt("switch_2");
                                break;
                            }
                        } else if (type.equals("power_sw")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("power_switch");
                            break;
                        } else if (type.equals("door_lock_1")) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("door_value");
                            break;
                        } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                            timerModel.deviceModel = deviceModel;
                            int touch = timerobject.getInt("touch");
                            int touch_1 = timerobject.getInt("touch_1");
                            // Curtains are reduced to one value: touch 1 with touch_1 0 gives 1,
                            // and touch 0 with touch_1 1 gives 0. Any other pair leaves value as
                            // the model was built.
                            if (touch == 1 && touch_1 == 0) {
                                //打开状态
                                timerModel.value = 1;
                            } else if (touch == 0 && touch_1 == 1) {
                                //关闭状态
                                timerModel.value = 0;
                            }
                            break;
                        } else if ("energy_sw".equals(deviceModel.type)) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("relay");
                            break;
                        } else if ("pir".equals(deviceModel.type)) {
                            timerModel.deviceModel = deviceModel;
                            timerModel.value = timerobject.getInt("work_status");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timerModel;
    }

    /**
     * Resolves a device-target linkage. It sets deviceModel and dev_value for the device named by
     * "mac", and conditionDev and condition_value for the first condition device. JSON errors go
     * to the caller, and it returns null without a current family.
     */
    private LinkageModel getLinkage(JSONObject jsonObject, String uuid) throws JSONException {
        LinkageModel linkageModel = null;
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily == null) {
            return null;
        }
        linkageModel = new LinkageModel(
                jsonObject.getInt("linkage_id"),
                jsonObject.getString("linkage_name"),
                jsonObject.getString("start_time"),
                jsonObject.getString("end_time"),
                jsonObject.getString("linkage_day"),
                uuid,
                jsonObject.getJSONArray("condition_dev").getJSONObject(0).getString("mac"),
                jsonObject.getString("mac"));

        // Both lookups run over every device of every gateway with no early exit, so the last
        // match wins.
        for (GatewayModel gatewayModel : currentFamily.gateways) {
            for (DeviceModel deviceModel : gatewayModel.devices) {
                if (deviceModel.mac.equals(jsonObject.getString("mac"))) {
                    String type = deviceModel.type;
                    if (type.equals("light_sw_1")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("switch");
                    } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                        if (jsonObject.has("switch") && deviceModel.lightIndex == 0) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch");
                        } else if (jsonObject.has("switch_1") && deviceModel.lightIndex == 1) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch_1");
                        } else if (jsonObject.has("switch_2") && deviceModel.lightIndex == 2) {
                            linkageModel.deviceModel = deviceModel;
                            linkageModel.dev_value = jsonObject.getInt("switch_2");
                        }
                    } else if (type.equals("power_sw")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("power_switch");
                    } else if (type.equals("door_lock_1")) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("door_value");
                    } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                        linkageModel.deviceModel = deviceModel;
                        int touch = jsonObject.getInt("touch");
                        int touch_1 = jsonObject.getInt("touch_1");
                        if (touch == 1 && touch_1 == 0) {
                            //打开状态
                            linkageModel.dev_value = 1;
                        } else if (touch == 0 && touch_1 == 1) {
                            //关闭状态
                            linkageModel.dev_value = 0;
                        }
                    } else if ("energy_sw".equals(deviceModel.type)) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("relay");
                    } else if ("pir".equals(deviceModel.type)) {
                        linkageModel.deviceModel = deviceModel;
                        linkageModel.dev_value = jsonObject.getInt("work_status");
                    }
                }

                /*
                 * 判断设备mac地址 (设置条件设备，设置联动状态)
                 * */
                if ((linkageModel.conditionDev != null) && deviceModel.mac.equals(linkageModel.conditionDev.mac)) {
                    // The condition type comes from the conditionDev set by the constructor,
                    // before that is swapped for the family's own model.
                    String type = linkageModel.conditionDev.type;
                    JSONObject conditionObject = jsonObject.getJSONArray("condition_dev").getJSONObject(0);

                    if (type.equals("light_sw_1")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("switch");
                    } else if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                        if (conditionObject.has("switch") && linkageModel.conditionDev.lightIndex == 0) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch");
                        } else if (conditionObject.has("switch_1") && linkageModel.conditionDev.lightIndex == 1) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch_1");
                        } else if (conditionObject.has("switch_2") && linkageModel.conditionDev.lightIndex == 2) {
                            linkageModel.conditionDev = deviceModel;
                            linkageModel.condition_value = conditionObject.getInt("switch_2");
                        }
                    } else if (type.equals("power_sw")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("power_switch");
                    } else if (type.equals("door_lock_1")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("door_value");
                    } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                        linkageModel.conditionDev = deviceModel;
                        int touch = conditionObject.getInt("touch");
                        int touch_1 = conditionObject.getInt("touch_1");
                        if (touch == 1 && touch_1 == 0) {
                            //打开状态
                            linkageModel.condition_value = 1;
                        } else if (touch == 0 && touch_1 == 1) {
                            //关闭状态
                            linkageModel.condition_value = 0;
                        }
                    } else if (type.equals("energy_sw")) {
                        linkageModel.conditionDev = deviceModel;
                        linkageModel.condition_value = conditionObject.getInt("relay");
                    } else if (type.equals("pir")) {
                        linkageModel.conditionDev = deviceModel;
                        // A pir condition reads pir_value, whereas a pir target above reads
                        // work_status.
                        linkageModel.condition_value = conditionObject.getInt("pir_value");
                    }
                }
            }
        }
        return linkageModel;
    }

    //添加联动
    public void addLinkage(LinkageModel linkage) {
        // Sends one add-linkage message per gateway involved. The condition device and its value
        // always go in condition_dev; the action is either a set of scenes or one target device.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2026);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("linkage_name", linkage.getLinkage_name());
            obj.put("is_allday", linkage.getIs_allday());
            JSONArray condition_devs = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("mac", linkage.conditionDev.mac);
            json.put("dev_type", linkage.conditionDev.type);
            // Curtains send touch together with its opposite as touch_1: touch 1 goes with touch_1
            // 0, and any other value goes with touch_1 1.
            if (DeviceManager.getDeviceManager().isCurtain(linkage.conditionDev.type)) {
                json.put("touch", linkage.getCondition_touch());
                if (linkage.getCondition_touch() == 1) {
                    json.put("touch_1", 0);
                } else {
                    json.put("touch_1", 1);
                }
            } else {
                MqttOperation operation;
                // Alarm sensors name their condition key through getAlertMqttOperation, and other
                // devices through getMqttOperation, whose "lock" is renamed "door_value" below.
                if (DeviceManager.getDeviceManager().isAlertSensor(linkage.conditionDev.type)){
                    operation = getAlertMqttOperation(linkage.conditionDev);
                }else {
                    operation = getMqttOperation(linkage.conditionDev);
                }
                // The key's value is the stored condition value, so the condition is sent exactly
                // as the model holds it.
                operation.value = linkage.condition_value;
                if (operation.operation.equals("lock"))
                    operation.operation = "door_value";
                json.put(operation.operation, operation.value);

            }
            condition_devs.put(json);
            obj.put("condition_dev", condition_devs);
            obj.put("start_time", linkage.getStart_time());
            obj.put("end_time", linkage.getEnd_time());
            obj.put("linkage_day", linkage.getLinkage_day());
            // Scenes are grouped by gateway with getSamData, and each group goes to its own
            // gateway with that gateway's scene ids. Scenes (A,1), (B,5) and (A,2) give scene_id
            // [1,2] to A and [5] to B.
            if (linkage.sceneModelList.size() > 0) {
                JSONArray scene_id_array = new JSONArray();
                List<List<BaseSceneModel>> samList = getSamData(linkage);
                for (List<BaseSceneModel> sceneModels : samList) {
                    obj.put("uuid", sceneModels.get(0).uuid);
                    scene_id_array = new JSONArray();
                    for (BaseSceneModel sceneModel : sceneModels) {
                        scene_id_array.put(sceneModel.id);
                    }
                    obj.put("scene_id", scene_id_array);
                    // publish serializes obj here, before the next group overwrites uuid and
                    // scene_id, so each message keeps its own group.
                    publish(sceneModels.get(0).uuid, obj.toString());

                }

            } else {
                // A device action puts its key and value at the top level together with mac,
                // dev_type and the device's gateway uuid, and goes only to that gateway.
                if (DeviceManager.getDeviceManager().isCurtain(linkage.deviceModel.type)) {
                    obj.put("touch", linkage.getDev_touch());
                    if (linkage.getDev_touch() == 1) {
                        obj.put("touch_1", 0);
                    } else {
                        obj.put("touch_1", 1);
                    }
                } else {
                    MqttOperation operation = getMqttOperation(linkage.deviceModel);
                    operation.value = linkage.dev_value;
                    if (operation.operation.equals("lock"))
                        operation.operation = "door_value";
                    obj.put(operation.operation, operation.value);
                }
                obj.put("mac", linkage.deviceModel.mac);
                obj.put("dev_type", linkage.deviceModel.type);
                obj.put("uuid", linkage.deviceModel.gateway.uuid);
                publish(linkage.deviceModel.gateway.uuid, obj.toString());
                Log.d("linkage", "messageArrivedTodev: " + obj.toString());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }










    //添加场景
    public void addScene(String uuid, String scene_name, List<HashMap<String, Object>> set_dat_list) {
        // Builds set_dat from maps that hold "device" plus "operate", "operate2" for curtains, or
        // "code" and "ir_desc" for remotes. Gangs of one switch are merged into a single entry,
        // and the reply comes back as cmd 2016.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2016);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_name", scene_name);
            JSONArray array = new JSONArray();
            for (HashMap<String, Object> set_dat : set_dat_list) {
                JSONObject json = new JSONObject();
                if (set_dat.get("device") instanceof DeviceModel) {
                    DeviceModel device = (DeviceModel) set_dat.get("device");
                    json.put("mac", device.mac);
                    json.put("dev_type", device.type);
                    json.put("uuid", device.gateway.uuid);
                    int operate = (int) set_dat.get("operate");
                    boolean isOldLight = false;
                    if (device.type.equals("light_sw_1")) {
                        json.put("switch", operate);
                    } else if (device.type.equals("light_sw_2") || device.type.equals("light_sw_3")) {
                        // A later gang of a mac that is already in the array adds its key to that
                        // entry instead of making a new one. Gang 0 set to 1 and gang 2 set to 0
                        // on mac M give one entry with switch 1 and switch_2 0.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (!object.getString("mac").equals(device.mac))
                                continue;
                            if (device.lightIndex == 0)
                                object.put("switch", operate);
                            else if (device.lightIndex == 1)
                                object.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                object.put("switch_2", operate);
                            isOldLight = true;
                            break;
                        }
                        if (!isOldLight) {
                            if (device.lightIndex == 0)
                                json.put("switch", operate);
                            else if (device.lightIndex == 1)
                                json.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                json.put("switch_2", operate);
                        }
                    } else if (device.type.equals("power_sw")) {
                        json.put("power_switch", operate);
                    } else if (device.type.equals("door_lock_1")) {
                        json.put("door_value", operate);
                    } else if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                        // operate2 must be present for curtains; it is cast to Integer and sent as
                        // touch_1.
                        json.put("touch", operate);
                        json.put("touch_1", (Integer) set_dat.get("operate2"));
                    } else if (device.type.equals("pir")) {
                        json.put("work_status", operate);
                    } else if (device.type.equals("energy_sw")) {
                        json.put("relay", operate);
                    }
                    // A merged gang was written into the earlier entry, so no new entry is added
                    // for it.
                    if (!isOldLight) array.put(json);
                } else if (set_dat.get("device") instanceof YKModel) {
                    YKModel yk = (YKModel) set_dat.get("device");
                    // A remote's entry uses the mac and uuid of its IR hub, found from the
                    // remote's id.
                    YKCenterModel yk_gateway = YKManager.getykManager().getDevicebyID("" + yk.id);
                    JSONObject ykObj = new JSONObject();
                    ykObj.put("code", set_dat.get("code"));
                    ykObj.put("ir_desc", set_dat.get("ir_desc"));
                    ykObj.put("dev_type", yk.getType() + "");
                    ykObj.put("mac", yk_gateway.getMac());
                    ykObj.put("ir_id", yk.id);
                    ykObj.put("uuid", yk_gateway.getUuid());
                    array.put(ykObj);
                }
            }
            obj.put("set_dat", array);
            // Seconds since the epoch, as in most gateway commands here.
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改场景
    public void updateScene(String uuid, int scene_id, String scene_name, List<HashMap<String, Object>> set_dat_list) {
        // Same set_dat rules as addScene, with three differences: scene_id picks the scene,
        // scene_name is sent only when it is not null, and device entries carry no uuid. The reply
        // comes back as cmd 2015.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2015);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            if (scene_name != null)
                obj.put("scene_name", scene_name);
            JSONArray array = new JSONArray();
            for (HashMap<String, Object> set_dat : set_dat_list) {
                JSONObject json = new JSONObject();
                if (set_dat.get("device") instanceof DeviceModel) {
                    DeviceModel device = (DeviceModel) set_dat.get("device");
                    json.put("mac", device.mac);
                    json.put("dev_type", device.type);
                    int operate = (int) set_dat.get("operate");
                    boolean isOldLight = false;
                    if (device.type.equals("light_sw_1")) {
                        json.put("switch", operate);
                    } else if (device.type.equals("light_sw_2") || device.type.equals("light_sw_3")) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (!object.getString("mac").equals(device.mac))
                                continue;
                            if (device.lightIndex == 0)
                                object.put("switch", operate);
                            else if (device.lightIndex == 1)
                                object.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                object.put("switch_2", operate);
                            isOldLight = true;
                            break;
                        }
                        if (!isOldLight) {
                            if (device.lightIndex == 0)
                                json.put("switch", operate);
                            else if (device.lightIndex == 1)
                                json.put("switch_1", operate);
                            else if (device.lightIndex == 2)
                                json.put("switch_2", operate);
                        }
                    } else if (device.type.equals("power_sw")) {
                        json.put("power_switch", operate);
                    } else if (device.type.equals("door_lock_1")) {
                        json.put("door_value", operate);
                    } else if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                        json.put("touch", operate);
                        json.put("touch_1", (Integer) set_dat.get("operate2"));
                    } else if (device.type.equals("pir")) {
                        json.put("work_status", operate);
                    } else if (device.type.equals("energy_sw")) {
                        json.put("relay", operate);
                    }
                    if (!isOldLight) array.put(json);
                } else if (set_dat.get("device") instanceof YKModel) {
                    YKModel yk = (YKModel) set_dat.get("device");
                    YKCenterModel yk_gateway = YKManager.getykManager().getDevicebyID("" + yk.id);
                    JSONObject ykObj = new JSONObject();
                    ykObj.put("code", set_dat.get("code"));
                    ykObj.put("ir_desc", set_dat.get("ir_desc"));
                    ykObj.put("dev_type", yk.getType() + "");
                    ykObj.put("mac", yk_gateway.getMac());
                    ykObj.put("ir_id", yk.id);
                    ykObj.put("uuid", yk_gateway.getUuid());
                    array.put(ykObj);
                }
            }
            obj.put("set_dat", array);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //执行场景
    public void executeScene(String uuid, int scene_id) {
        // Runs a scene on its gateway; the 2017 reply is shown only to the requester.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2017);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除场景
    public void deleteScene(String uuid, int scene_id) {
        // Nothing changes locally until the 2018 reply arrives, which then removes the scene
        // entry.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", 2018);
            obj.put("model", "ZBX5");
            obj.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            obj.put("uuid", uuid);
            obj.put("scene_id", scene_id);
            obj.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, so only one caller at a time decides whether to reconnect. Each step below
     * either ends the call or passes it on.
     */
    public synchronized void reConnect() {
        // log the caller that asked for the reconnect
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement ste = stack[3];
        Log.i("reconnect", "class: " + ste.getClassName() + ", method: " + ste.getMethodName());
        Log.i("reconnect", "--------------------------------");
        // Without a network nothing happens, and isReconnecting is not touched.
        if (!NetManager.getNetManager().isNetworkAvailable(context))
            return;

        // Both clients must be up for the call to stop here; one lost client is enough to go on.
        boolean connected = mqttClient != null && mqttClient.isConnected() &&
                IRmqttClient != null && IRmqttClient.isConnected();
        if (connected)
            return;
        // MyApp decides whether reconnecting is wanted; a false answer ends the call.
        if (!MyApp.app.shouldReconnect())
            return;
        if (isReconnecting) {
            showReconnect();
            return;
        }
        // Raised before the connect threads start; only the main client's thread lowers it again,
        // in connectSubscribe.
        isReconnecting = true;
        if (mainActivity != null) {
            mainActivity.setRoomTitle(1); //显示正在连接服务器
        }

        // With no main client, both clients are built from scratch. Otherwise both clients
        // reconnect, and a missing IR client is built.
        if (mqttClient == null) {
            // initMqtt(true) makes the connect thread post a family refresh instead of querying
            // the gateways directly.
            initMqtt(true);
            initIRMqtt();
        } else {
            // Reconnects the existing main client; the IR client is rebuilt only when it is
            // missing, and otherwise reconnected.
            connectSubscribe(true);
            if (IRmqttClient == null)
                initIRMqtt();
            else
                connectIRSubscribe();
        }

    }


    /**
     * The toast shows only while the app is in the foreground and a main screen exists.
     */
    private void showReconnect() {
        if (mainActivity != null && MyApp.app.isForeground())
            mainActivity.showToast(R.string.reconnecting);
    }

    public void setOnGetDevStatusListener(OnGetDevStatusListener onGetDevStatusListener) {
        this.onGetDevStatusListener = onGetDevStatusListener;
    }


    /**
     * Applies one device record from a gateway to the matching models of the current family and
     * may raise an alarm when generate is true. Every call that does not throw ends with a device
     * list refresh and the status listener's general callback.
     */
    private void setDevStatus(String uuid,JSONObject object,long time,boolean generate){
        try {
            String mac = object.getString("mac");
            // A missing network_status counts as online (1), and a missing linkage_mode as 0.
            int onLine = !object.has("network_status") ? 1 : object.getInt("network_status");
            int linkageModel = !object.has("linkage_mode") ? 0 : object.getInt("linkage_mode");
            // alert state is shared across all matched devices of this message
            boolean alert = false;
            int alertType = 1;
            // Only the gateway with this uuid is searched. Several models can share a mac, one per
            // switch gang, and each of them is updated.
            for (GatewayModel gate : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                if (gate.uuid.equals(uuid)) {
                    for (DeviceModel model : gate.devices) {
                        if (model.mac.equals(mac)) {
                            model.online = onLine;   //设置在线离线状态

                            if (model.getType().equals("position_curtain")){
                                // A position curtain needs position in every record, or the catch
                                // ends the update.
                                model.setCurtainPosition(object.getInt("position"));
                            }

                            // A change of linkage_mode is posted together with the mac.
                            if (model.linkageModel != linkageModel){
                                model.linkageModel = linkageModel;
                                EventMessage eventMessage = new EventMessage("com.SmartHome.zhongnanGET_DEV_LINKAGE_COMPLETE");
                                eventMessage.put("mac",mac);
                                EventBus.getDefault().post(eventMessage);
                            }

                            // For alarm sensors the status listener gets the mac before any alarm
                            // check. After this block, the value chain below still runs for every
                            // model, alarm sensors included.
                            if (DeviceManager.getDeviceManager().isAlertSensor(model.type)){
                                if (onGetDevStatusListener != null){
                                    onGetDevStatusListener.getDevStatus(model.mac);
                                }
                                // An alarm is considered only when the model's value is 1 and its
                                // linkageModel is not 1. alertType starts at 1 and becomes 2 for
                                // door, 3 for gas, 4 for pir, 5 for smoke and 6 for water.
                                if (model.value == 1 && model.linkageModel != 1){
                                    if (model.type.equals("door")){
                                        if (object.getInt("door_value") == 1){
                                            alert = true;
                                            alertType = 2;
                                        }
                                    }else if (model.type.equals("gas")){
                                        if (object.getInt("gas_value") == 1){
                                            alert = true;
                                            alertType = 3;
                                        }
                                    }else if (model.type.equals("smoke")){
                                        if (object.getInt("smoke_value") == 1){
                                            alert = true;
                                            alertType = 5;
                                        }
                                    }else if (model.type.equals("water")){
                                        if (object.getInt("water_value") == 1){
                                            alert = true;
                                            alertType = 6;
                                        }
                                    }else if (model.type.equals("pir")){
                                        if (object.getInt("pir_value") == 1){
                                            alert = true;
                                            alertType = 4;
                                        }
                                    }else if (model.type.equals("sos")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("sound_light")){
                                        int val = object.getInt("value");
                                        if (val == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("wind_rain")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }else if (model.type.equals("broken")){
                                        if (object.getInt("alert") == 1){
                                            alert = true;
                                        }
                                    }
                                    // Marks the sensor as alarmed with the message time and plays
                                    // the sound for alertType. It notifies when the app is in the
                                    // background, then refreshes the unread alarm count and any
                                    // open AlertActivity.
                                    if (alert && (generate)){
                                        // Every alarm sensor model must be a SensorDM, or the cast
                                        // throws into the catch.
                                        SensorDM alertModel = (SensorDM) model;
                                        alertModel.alert = 1;
                                        alertModel.lastAlertTime = time;
                                        SoundManager.getSoundManager().playAlert(alertType);

                                        if (!MyApp.app.isForeground()){
                                            Tools tools = new Tools();
                                            // Moves to the next odd id, so this alarm does not
                                            // replace an earlier one.
                                            notiftId += 2;
                                            builder.setContentTitle("警告！"+tools.getProbableTime(time)+"有设备报警");
                                            builder.setContentText("点击查看");
                                            Notification n = builder.getNotification();
                                            // Auto-cancel removes the notification once it is
                                            // tapped.
                                            n.flags |= Notification.FLAG_AUTO_CANCEL;
                                            manager.notify(notiftId, n);
                                        }
                                        if (mainActivity != null && mainActivity.getPresenter() != null){
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainActivity.getPresenter().getUnreadAlertCount();

                                                    final Activity act = ActivityManager.getActivityManager().getCurrentActivity();
                                                    // Compared by simple class name; an open
                                                    // AlertActivity reloads its list.
                                                    if (act.getClass().getSimpleName().equals(AlertActivity.class.getSimpleName())){
                                                        AlertActivity alertActivity = (AlertActivity) act;
                                                        alertActivity.getPresenter().getAlert(true);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }if (model.type.equals("light_sw_1")){
                                int switchStatus = object.getInt("switch");
                                model.value = switchStatus;
                            }else if (model.type.equals("light_sw_2") || model.type.equals("light_sw_3")) {
                                int switchStatus = -1;
                                if (model.lightIndex == 0){
                                    switchStatus = object.getInt("switch");
                                }else if (model.lightIndex == 1){
                                    switchStatus = object.getInt("switch_1");
                                }else if (model.lightIndex == 2){
                                    switchStatus = object.getInt("switch_2");
                                }
                                // A gang value other than 0 or 1 keeps the stored value, as does a
                                // lightIndex outside 0 to 2, which leaves -1.
                                if (switchStatus == 0 || switchStatus == 1){
                                    model.value = switchStatus;
                                }
                            }else if (model.type.equals("power_sw")){
                                int switchStatus = object.getInt("power_switch");
                                model.value = switchStatus;
                            }else if (model.type.equals("door_lock_1")){
                                // A door lock record names who opened the lock. A name ending in
                                // "%" that differs from the finger stored for this user plays
                                // sound 7.
                                if (object.has("record")){
                                    String replay = object.getString("record");
                                    Tools tools = new Tools();
                                    String user = tools.getNameByRecord(replay);
                                    if (user.endsWith("%") && !SPManager.getSPManager().getUserFinger(mainActivity,
                                            UserManager.getUserManager().getCurrentUser(context).uid+"").equals(user)){
                                        SoundManager.getSoundManager().playAlert(7);
                                    }
                                }
                            }else if (DeviceManager.getDeviceManager().isCurtain(model.type)){
                                // curtain position is already handled above
                            }else if ("energy_sw".equals(model.type)) {
                                EnergySocketDM dm = (EnergySocketDM)model;
                                if(object.has("relay"))
                                    dm.value = object.getInt("relay");
                                if(object.has("key_enable"))
                                    dm.isEnableBtn = object.getInt("key_enable");
                                if(object.has("switch_attr"))
                                    dm.statusAfterOn = object.getInt("switch_attr");
                                if(object.has("current")){
                                    // Readings arrive in tenths and are shown with at most one
                                    // decimal in the default locale's format, so current 1234
                                    // becomes "123.4毫安" and voltage 2205 becomes "220.5伏". A
                                    // record with current must also carry voltage and power.
                                    NumberFormat nf = NumberFormat.getNumberInstance();
                                    nf.setMaximumFractionDigits(1);
                                    String cur = nf.format(object.getDouble("current") / 10.0);
                                    dm.current = cur + "毫安";
                                    String vol = nf.format(object.getDouble("voltage") / 10.0);
                                    dm.voltage = vol + "伏";
                                    String pow = nf.format(object.getDouble("power") / 10.0);
                                    dm.power = pow + "瓦";
                                }
                                if(mainActivity !=null){
                                    // The energy socket menu is refreshed on every record for such
                                    // a socket.
                                    mainActivity.getPresenter().showEnergySocketMenu(dm);
                                }
                            }else if ("pir".equals(model.type)) {
                                model.value = object.getInt("work_status");
                            }else if ("door".equals(model.type)) {
                                if (object.has("alert"))
                                    model.value = object.getInt("alert");
                            }else if (DeviceManager.getDeviceManager().isKeyDevice(model.type)) {
                                // Key panels take key4_id and rebind each slot from key4_0 to
                                // key4_5 that is present in the record; the event is posted after
                                // all slots.
                                Key4Model  key4Model = (Key4Model)model;
                                key4Model.key4Id = object.getInt("key4_id");
                                if (object.has("key4_0")) {
                                    getKey(object, gate, key4Model,0);
                                }
                                if (object.has("key4_1")) {
                                    getKey(object, gate, key4Model,1);
                                }
                                if (object.has("key4_2")) {
                                    getKey(object, gate, key4Model,2);
                                }
                                if (object.has("key4_3")) {
                                    getKey(object, gate, key4Model,3);
                                }

                                if (object.has("key4_4")) {
                                    getKey(object, gate, key4Model,4);
                                }
                                if (object.has("key4_5")) {
                                    getKey(object, gate, key4Model,5);
                                }

                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanSET_KEY4_COMPLETE"));
                            }
                            else if ("sound_light".equals(model.type)) {
                                model.value = object.getInt("value");
                            }
                            else if ("arm".equals(model.type)) {
                                model.value = object.getInt("value");
                            }
                        }
                    }
                }
            }

            // The adapter belongs to the main screen's list, so it is notified on the UI thread.
            if (mainActivity!= null && MainPresenter.deviceAdapter != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainPresenter.deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

            // The general callback without a mac runs once per record, after the list refresh has
            // been queued.
            if (onGetDevStatusListener != null){
                onGetDevStatusListener.getDevStatus();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the value of each Wi-Fi socket with this uuid from status, then refreshes the device
     * list. With no current family, the catch ends it.
     */
    private void setDevStatus(String uuid,JSONObject object){
        try {
            for (WifiDeviceModel model : FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices) {
                if (model.getUuid().equals(uuid)) {
                    if (model.getType().equals("wifi_socket")){
                        int status = object.getInt("status");
                        model.setValue(status);
                    }
                }
            }

            if (mainActivity!= null && MainPresenter.deviceAdapter != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainPresenter.deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds one key panel slot. An object with mac binds a device and clears the slot's scene;
     * otherwise scene_id binds a scene of this gateway and clears the slot's device. A slot with
     * no match keeps its old binding.
     */
    private void getKey(JSONObject object,GatewayModel gate,Key4Model key4Model,int num) throws JSONException{
        JSONObject jsonObject =  object.getJSONObject("key4_"+num);
        if  (jsonObject.has("mac")){
            String mac = jsonObject.getString("mac");
            String devType = jsonObject.getString("dev_type");
            int lightNo = 0;
            // Only multi-gang switches send index; every other device matches gang 0.
            if (devType.equals("light_sw_2") || devType.equals("light_sw_3")){
                lightNo = jsonObject.getInt("index");
            }
            for (DeviceModel deviceModel : gate.devices){
                if (deviceModel.mac.equals(mac) && deviceModel.lightIndex == lightNo){
                    switch (num) {
                        case 0:
                            key4Model.deviceModel0 = deviceModel;
                            key4Model.sceneModel0 = null;
                            break;
                        case 1:
                            key4Model.deviceModel1 = deviceModel;
                            key4Model.sceneModel1 = null;
                            break;
                        case 2:
                            key4Model.deviceModel2 = deviceModel;
                            key4Model.sceneModel2 = null;
                            break;
                        case 3:
                            key4Model.deviceModel3 = deviceModel;
                            key4Model.sceneModel3 = null;
                            break;
                        case 4:
                            key4Model.deviceModel4 = deviceModel;
                            key4Model.sceneModel4 = null;
                            break;
                        case 5:
                            key4Model.deviceModel5 = deviceModel;
                            key4Model.sceneModel5 = null;
                            break;
                    }

                }
            }
        }else {
            int id = jsonObject.getInt("scene_id");
            for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().scenes) {
                for (BaseSceneModel scene : sceneModel.listBase) {
                    if (scene.uuid.equals(gate.uuid) && scene.id == id) {
                        switch (num) {
                            case 0:
                                key4Model.sceneModel0 = scene;
                                key4Model.deviceModel0 = null;
                                break;
                            case 1:
                                key4Model.sceneModel1 = scene;
                                key4Model.deviceModel1 = null;
                                break;
                            case 2:
                                key4Model.sceneModel2 = scene;
                                key4Model.deviceModel2 = null;
                                break;
                            case 3:
                                key4Model.sceneModel3 = scene;
                                key4Model.deviceModel3 = null;
                                break;
                            case 4:
                                key4Model.sceneModel4 = scene;
                                key4Model.deviceModel4 = null;
                                break;
                            case 5:
                                key4Model.sceneModel5 = scene;
                                key4Model.deviceModel5 = null;
                                break;
                        }
                    }
                }

            }
        }
    }



    public void setOnGatewayNetChangeListener(OnGatewayNetChangeListener onGatewayNetChangeListener) {
        this.onGatewayNetChangeListener = onGatewayNetChangeListener;
    }

    public void setOnGatewayDeleteListener(OnGatewayDeleteListener onGatewayDeleteListener) {
        this.onGatewayDeleteListener = onGatewayDeleteListener;
    }
    public void setOnDeviceControllerListener(IDeviceControllerListener deviceControllerListener){
        this.deviceControllerListener = deviceControllerListener;
    }


    /**
     * Connects the main client if needed and subscribes the user topics at QoS 2. After a first
     * connect it queries every gateway of the current family; after a reconnect it posts a family
     * refresh. Gateway topics are subscribed through getGatewayInfo.
     */
    private void connectSubscribe(final boolean isReconnection){


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connects only when needed, but the subscriptions are renewed on every call.
                    if (!mqttClient.isConnected()){
                        mqttClient.connect(options);
                    }

                        // Without a signed-in user, the uid saved by SPManager names the topic;
                        // "2017/user/" itself is subscribed in both cases.
                        if (UserManager.getUserManager().getCurrentUser(context) == null){
                            mqttClient.subscribe("2017/user/"+SPManager.getSPManager().getUID(context),2);
                            mqttClient.subscribe("2017/user/",2);
                        }else {
                            mqttClient.subscribe("2017/user/"+UserManager.getUserManager().getCurrentUser(context).uid,2);
                            mqttClient.subscribe("2017/user/",2);
                        }
                        // Gateways listed while this client was still connecting could not be
                        // subscribed then; they are asked for now.
                        if (!isReconnection && FamilyManager.getFamilyManager().getCurrentFamily() != null)
                            getGatewayInfo();
                        if (isReconnection){
                            // A reconnect posts a family refresh instead of querying the gateways
                            // directly.
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                            Log.i("t", "REFRESH_FAMILY: ");

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                // Runs whether or not the connect succeeded, so the next reConnect can try again
                // after a failed attempt.
                if (isReconnecting){
                    isReconnecting = false;
                    if (mainActivity != null) mainActivity.setRoomTitle(0);
                }

            }
        }).start();
    }

    /**
     * Connects the IR client if needed and subscribes each IR hub's topic at QoS 2, then renews
     * the Wi-Fi socket topics. A failing hub subscription is logged and the others go on.
     */
    private void connectIRSubscribe(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same options object as the main client, so its keep-alive is whichever was
                    // set last.
                    if (!IRmqttClient.isConnected()){
                        IRmqttClient.connect(options);
                    }
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.subscribe("2017/ir/"+yk.getUuid() + "/toapp", 2);

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                    // Wi-Fi devices listed before this client was up get their topics now.
                    if (FamilyManager.getFamilyManager().getCurrentFamily() != null)
                        getWifiDeviceStatus();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Without a connected IR client this only triggers reConnect. Otherwise a thread drops and
     * renews every socket topic of the current family and asks each socket for its state.
     */
    public void getWifiDeviceStatus(){
        if (!IRmqttClient.isConnected()){
            reConnect();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FamilyModel model = FamilyManager.getFamilyManager().getCurrentFamily();
                    for (int j = 0; j <model.wifiDevices.size(); j++) {
                        try {
                            WifiDeviceModel wifiDeviceModel = model.wifiDevices.get(j);
                            // Each topic is unsubscribed before it is subscribed again below, at
                            // the library's default QoS.
                            IRmqttClient.unsubscribe("2017/ir/"+wifiDeviceModel.getUuid() + "/toapp");

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                    for (int j = 0; j <model.wifiDevices.size(); j++) {
                        try {
                            WifiDeviceModel wifiDeviceModel = model.wifiDevices.get(j);
                            IRmqttClient.subscribe("2017/ir/"+wifiDeviceModel.getUuid() + "/toapp");
                            // The state request goes out through publish, on the main client's
                            // gateway command topic.
                            getWifiSocketStatus(wifiDeviceModel.getUuid());

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Asks a socket for its state with cmd 1008, using the current user's uid as seq.
     */
    private void getWifiSocketStatus(String uuid) throws JSONException {
        JSONObject object = new JSONObject();
        int cmd = 1008;
        object.put("cmd",cmd);
        object.put("model","IR_Control");
        object.put("seq",UserManager.getUserManager().getCurrentUser(context).uid);
        object.put("uuid",uuid);
        object.put("time",System.currentTimeMillis()/1000);
        publish(uuid,object.toString());
    }

    /**
     * Renews every IR hub topic at QoS 2, unsubscribing all of them first. Without a connected IR
     * client it only triggers reConnect.
     */
    public void getIRState(){
        if (IRmqttClient != null && IRmqttClient.isConnected()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.unsubscribe("2017/ir/"+yk.getUuid() + "/toapp");

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                    for (int j = 0; j < YKManager.getykManager().gizWifiDevices.size(); j++) {
                        try {
                            YKCenterModel yk = YKManager.getykManager().gizWifiDevices.get(j);
                            IRmqttClient.subscribe("2017/ir/"+yk.getUuid() + "/toapp", 2);

                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        }else {
            reConnect();
        }
    }


    /**
     * One thread per gateway of the current family, each dropping that gateway's reply topic; the
     * threads run in no set order.
     */
    public void unsubscribeGateway(){
        for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); i++) {
            final GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(i);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mqttClient.unsubscribe("2017/rf/"+gatewayModel.uuid + "/toapp");
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * One thread per IR hub, each dropping that hub's reply topic on the IR client.
     */
    public void unsubscribeIr(){
        for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {
            final YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
                new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IRmqttClient.unsubscribe("2017/ir/"+ym.getUuid() + "/toapp");
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Drops an OTT box's reply topic on a background thread.
     */
    public void unsubscribeOTT(final String mac){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.unsubscribe("2018/ariari/"+mac + "/toapp");
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 更新网关信息和设备信息
     */
    public void getGatewayInfo() {

        // One thread per gateway, each running the subscribe-and-query sequence of
        // getGatewayInfo(uuid). A current family must exist.
        for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); i++) {
            final GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getGatewayInfo(gatewayModel.uuid);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Unlike subscribe(uuid), this runs on the calling thread, and the blocking MqttClient call
     * waits until the broker answers or throws.
     */
    public void subscribeOTT(String mac) {

        try {
            mqttClient.subscribe("2018/ariari/" + mac + "/toapp", 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Groups scenes by gateway uuid in first-seen order: uuids A, B, A give [[A, A], [B]]. Each
     * pass takes every scene with the first remaining uuid. An empty scene list gives one empty
     * group.
     */
    public List<List<BaseSceneModel>> getSamData(LinkageModel linkageModel) {
        List<List<BaseSceneModel>> listList = new ArrayList<>();
        List<BaseSceneModel> base = new ArrayList<>(linkageModel.sceneModelList);
        boolean aa = true;
        while (aa) {
            List<BaseSceneModel> temp = new ArrayList<>();
            for (BaseSceneModel modelss : base) {
                if (TextUtils.equals(modelss.uuid, base.get(0).uuid)) {
                    temp.add(modelss);
                }
            }
            base.removeAll(temp);
            listList.add(temp);
            if (base.size() <= 0) {
                aa = false;
            }
        }
        return listList;
    }


    /**
     * Resets the server to the default, disconnects the main client on a background thread and
     * drops the main screen. The IR client and its subscriptions are left as they are.
     */
    public void clear() {
        serverId = 0;
        server = "tcp://203.0.113.10:61613";

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        mainActivity = null;
    }

    /**
     * Subscribes to the gateway's reply topic, then asks for hardware info, devices, scenes,
     * timers and linkages in that order, 50 ms apart. The replies arrive as cmd 1001, 1005, 2019,
     * 2022 and 2025.
     */
    private void getGatewayInfo(String uuid) throws MqttException, JSONException, InterruptedException {
        subscribe(uuid);
        getGWHardwareInfo(uuid);
        Thread.sleep(50);
        getDevInfo(uuid);
        Thread.sleep(50);
        getScene(uuid);
        Thread.sleep(50);
        getTimer(uuid);
        Thread.sleep(50);
        getLinkage(uuid);
    }


    /**
     * Subscribes on its own thread, so the call returns before the broker has answered.
     */
    public void subscribe(final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.subscribe("2017/rf/" + uuid + "/toapp", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Sets online on the matching gateway, and a gateway that was updating is marked as done with
     * a toast. The list refresh and the listener call happen for any uuid, matched or not.
     */
    private void setGWOnline(String uuid, int isOnline) {
        List<GatewayModel> list = FamilyManager.getFamilyManager().getCurrentFamily().gateways;
        for (GatewayModel gatewayModel : list) {
            if (gatewayModel.uuid.equals(uuid)) {
                gatewayModel.online = isOnline;
                if (gatewayModel.isUpdating) {
                    gatewayModel.isUpdating = false;
                    if (mainActivity != null) {
                        mainActivity.showLongToast(R.string.gateway_upgrade_done);
                    }
                }
            }
        }
        if (mainActivity != null && MainPresenter.deviceAdapter != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainPresenter.deviceAdapter.notifyDataSetChanged();
                }
            });
        }
        // The listener hears "online" only for 1; any other value counts as offline.
        if (onGatewayNetChangeListener != null) {
            if (isOnline == 1)
                onGatewayNetChangeListener.onGatewayOnline();
            else
                onGatewayNetChangeListener.onGatewayOffline();

        }
    }

    /**
     * An empty mac or router mac is stored as "无"; the versions are stored as given.
     */
    private void editGWInfo(String uuid, String strMac, String strRouterMac,
                            String strHardwareVer, String strSoftwareVer,
                            @Nullable Integer bindIp) {
        List<GatewayModel> list = FamilyManager.getFamilyManager().getCurrentFamily().gateways;
        for (GatewayModel gatewayModel : list) {
            if (gatewayModel.uuid.equals(uuid)) {
                gatewayModel.mac = "".equals(strMac) ? "无" : strMac;
                gatewayModel.routerMac = "".equals(strRouterMac) ? "无" : strRouterMac;
                gatewayModel.hardwareVer = strHardwareVer;
                gatewayModel.softwareVer = strSoftwareVer;
                // a gateway that reports no bind_ip keeps the one it has
                if (bindIp != null)
                    gatewayModel.bindIp = bindIp;
            }
        }
    }

    /**
     * Asks a gateway for its status; the 1001 reply fills in online state, macs, versions and
     * bind_ip. seq is fixed at 23 rather than a uid.
     */
    public void getGWHardwareInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1001);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 23);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }


    /**
     * Sends a door lock user code as a hex frame in set_dat.tran. The frame is "19", the
     * password's GB2312 bytes in hex and a "00" byte when there are fewer than 8 bytes, preceded
     * by a length, then "F5" and a four-digit checksum in front. For "1": "193100", length 03,
     * checksum 004d, so tran is "F5004D03193100".
     */
    public void addDoorAlertUser(String uuid, String mac, String password) {
        try {
            JSONObject jsonObject = new JSONObject();//设备控制指令,操作设备
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context) == null ? 1 : UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            JSONObject seceltDev = new JSONObject();
            seceltDev.put("mac", mac);
            seceltDev.put("dev_type", "door_lock_1");
            byte[] bytes = new byte[password.length() + 1];
            bytes = password.getBytes("gb2312");
            String temp = "";
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(byteToInt(aByte));
                if (hex.length() > 2) {
                    hex.substring(hex.length() - 2);
                }
                temp = temp + hex;
            }
            String temp1 = "19" + (bytes.length < 8 ? temp + "00" : temp);
            int size = temp1.length() / 2;
            // The length counts the hex pairs of temp1 and is written in decimal, with a leading
            // zero below 10.
            String temp2 = (size < 10 ? "0" + String.valueOf(size) : String.valueOf(size)) + temp1;
            String String2 = "F5" + (getDoorLRC(temp2)) + temp2;
            seceltDev.put("tran", String2.toUpperCase());
            jsonObject.put("set_dat", seceltDev);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sums the hex byte pairs of the string and returns the sum as exactly four lowercase hex
     * digits, cut to the last four or zero-padded. "03193100" sums 3+25+49+0 = 77, which is "4d",
     * returned as "004d".
     */
    private String getDoorLRC(String String2) {
        int i = 0;
        for (int j = 0; j < String2.length(); j += 2) {
            i += Integer.parseInt(String2.substring(j, j + 2), 16);//Integer参数值，基数(radix)。将字符串按照16进制转换
        }
        String temp = Integer.toHexString(i);//返回十六进制的无符号的整数
        if (temp.length() > 4) {
            temp = temp.substring(temp.length() - 4);
        } else {
            String str = "";
            for (int k = 0; k < (4 - temp.length()); k++) {
                str += "0";
            }
            temp = str + temp;
        }
        return temp;
    }


    /**
     * Sends update 1 with url and md5 inside ota_info; the 3002 reply reports whether the upgrade
     * started.
     */
    public void updateGateway(String uuid, String url, String md5) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 3002);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 23);
        jsonObject.put("uuid", uuid);
        JSONObject dataInfo = new JSONObject();
        dataInfo.put("update", 1);
        dataInfo.put("url", url);
        dataInfo.put("md5", md5);
        jsonObject.put("ota_info", dataInfo);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    /**
     * Asks for the full device list; the 1005 reply updates every device without raising alarms.
     * seq is fixed at 1.
     */
    public void getDevInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1005);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 1);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    /**
     * Copies the command and adds uid, the signed-in user's or else the one SPManager saved. It
     * then sends it on the gateway's command topic from a new thread, so calls return at once and
     * two quick calls are not sent in a set order.
     */
    public void publish(final String uuid, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (UserManager.getUserManager().getCurrentUser(context) == null) {
                        jsonObject.put("uid", SPManager.getSPManager().getUID(context));
                    } else {
                        jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).uid);
                    }
                    basePublish("2017/rf/" + uuid + "/todev", jsonObject.toString().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Sends the content as it is, without an added uid, on the IR command topic at QoS 0 from a
     * new thread. A disconnected client first triggers reConnect.
     */
    private void publishIR(final String uuid, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IRmqttClient == null || !IRmqttClient.isConnected()) {
                        reConnect();
                    }
                    IRmqttClient.publish("2017/ir/" + uuid + "/todev", content.getBytes(), 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Log.d("messageArrived", "messageArrivedTodev: " + content);
    }

    /**
     * Sends to a user's own topic on the main client, from a new thread.
     */
    private void publish(final int uid, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                basePublish("2017/user/" + uid, message.toString().getBytes());
            }
        }).start();
    }

    /**
     * Publishes at QoS 2 on the main client. A disconnected client first triggers reConnect, which
     * does its connecting on another thread.
     */
    private void basePublish(String uuid, byte[] content) {
        if (!mqttClient.isConnected()) {
            reConnect();
        }
        try {
            mqttClient.publish(uuid, content, 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to an OTT box's command topic from a new thread.
     */
    public void publishOTT(final String mac, final String content) {
        final MqttMessage message = new MqttMessage(content.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                basePublish("2018/ariari/" + mac + "/toott", message.toString().getBytes());
            }
        }).start();

    }

    /**
     * Result codes: 11 for a door when Tools.needUpdate flags its gateway's softwareVer against
     * "1.1.4", 7 for a dangerous sensor with a value other than 1, 2 when already on, 3 when
     * already off. Otherwise the publishing operate below decides.
     */
    public OperateResult operate(DeviceModel deviceModel, int value) {
        /* 通过网关uuid,mac,操作类型和操作参数进行发布 */
        if (deviceModel.type.equals("door") && new Tools().needUpdate(deviceModel.gateway.softwareVer, "1.1.4")) {
            return new OperateResult(11);
        }
        MqttOperation mqttOperation = getMqttOperation(deviceModel);
        // A value of 2 toggles against the stored value, so stored 1 sends 0. Checks 2 and 3
        // compare the raw value, so a toggle never matches them, while a dangerous sensor toggle
        // returns 7.
        if (value == 2) {
            mqttOperation.value = deviceModel.value == 0 ? 1 : 0;
        } else {
            mqttOperation.value = value;
        }

        if (DeviceManager.getDeviceManager().isDangerousSensor(deviceModel.type) && value != 1) {
            return new OperateResult(7);
        } else if (value == 1 && deviceModel.value == 1 && !DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(2);
        } else if (value == 0 && deviceModel.value == 0 && !DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            return new OperateResult(3);
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            // Curtains send touch together with its opposite as touch_1: target 1 goes with
            // touch_1 0, and target 0 with touch_1 1.
            MqttOperation operationTouch = new MqttOperation();
            operationTouch.operation = "touch_1";
            if (mqttOperation.value == 1) {
                operationTouch.value = 0;
            } else if (mqttOperation.value == 0) {
                operationTouch.value = 1;
            }
            return operate(deviceModel, mqttOperation, operationTouch);
        }

        return operate(deviceModel, mqttOperation);
    }

    /**
     * Same toggle and already-on or already-off rules for a Wi-Fi socket, whose command goes over
     * the IR client.
     */
    public OperateResult operate(WifiDeviceModel wifiDeviceModel, int value) {
        MqttOperation mqttOperation = getMqttOperation(wifiDeviceModel);
        if (value == 2) {
            mqttOperation.value = wifiDeviceModel.getValue() == 0 ? 1 : 0;
        } else {
            mqttOperation.value = value;
        }

        if (value == 1 && wifiDeviceModel.getValue() == 1) {
            return new OperateResult(2);
        } else if (value == 0 && wifiDeviceModel.getValue() == 0) {
            return new OperateResult(3);
        }
        return operate(wifiDeviceModel, mqttOperation);
    }

    /**
     * Sets a curtain position directly. It returns 1 once the command has been handed to publish,
     * and -1 only on a JSON error.
     */
    public OperateResult operateCurtain(String gwUuid, String mac, String type, int value) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("uuid", gwUuid);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObjectSetData.put("mac", mac);
            jsonObjectSetData.put("dev_type", type);
            jsonObjectSetData.put("position", value);
            jsonObject.put("set_dat", jsonObjectSetData);
            publish(gwUuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Maps a device type to the set_dat key that carries its value. A type that is not listed, or
     * a gang index outside 0 to 2, leaves operation as MqttOperation builds it.
     */
    public MqttOperation getMqttOperation(DeviceModel deviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        if (deviceModel.type.equals("light_sw_1")) {
            mqttOperation.operation = "switch";
        } else if (deviceModel.type.equals("light_sw_2") || deviceModel.type.equals("light_sw_3")) {
            if (deviceModel.lightIndex == 0) {
                mqttOperation.operation = "switch";
            } else if (deviceModel.lightIndex == 1) {
                mqttOperation.operation = "switch_1";
            } else if (deviceModel.lightIndex == 2) {
                mqttOperation.operation = "switch_2";
            }
        } else if (deviceModel.type.equals("power_sw")) {
            mqttOperation.operation = "power_switch";
        } else if (deviceModel.type.equals("door_lock_1")) {
            mqttOperation.operation = "lock";
        } else if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
            mqttOperation.operation = "touch";
        } else if (deviceModel.type.equals("pir")) {
            mqttOperation.operation = "work_status";
        } else if (deviceModel.type.equals("energy_sw")) {
            mqttOperation.operation = "relay";
        } else if (deviceModel.type.equals("door")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("sound_light")) {
            mqttOperation.operation = "value";
        } else if (deviceModel.type.equals("arm")) {
            mqttOperation.operation = "value";
        }
        return mqttOperation;
    }

    /**
     * Only "wifi_socket" has a key, "status".
     */
    public MqttOperation getMqttOperation(WifiDeviceModel wifiDeviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        switch (wifiDeviceModel.getType()) {
            case "wifi_socket":
                mqttOperation.operation = "status";
                break;
        }
        return mqttOperation;
    }

    /**
     * Key of the alarm value for each alarm sensor type, used for linkage conditions. door, pir
     * and sound_light get different keys here than from getMqttOperation.
     */
    public MqttOperation getAlertMqttOperation(DeviceModel deviceModel) {
        MqttOperation mqttOperation = new MqttOperation();
        if (deviceModel.type.equals("gas")) {
            mqttOperation.operation = "gas_value";
        } else if (deviceModel.type.equals("smoke")) {
            mqttOperation.operation = "smoke_value";
        } else if (deviceModel.type.equals("water")) {
            mqttOperation.operation = "water_value";
        } else if (deviceModel.type.equals("door")) {
            mqttOperation.operation = "door_value";
        } else if (deviceModel.type.equals("pir")) {
            mqttOperation.operation = "pir_value";
        } else if (deviceModel.type.equals("sos")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("wind_rain")) {
            mqttOperation.operation = "alert";
        } else if (deviceModel.type.equals("sound_light")) {
            mqttOperation.operation = "value";
        } else if (deviceModel.type.equals("broken")) {
            mqttOperation.operation = "alert";
        }
        return mqttOperation;
    }

    /**
     * Publishes a set command built from the given operations. A door lock takes only a nonzero
     * first value: it shows as 1 at once and goes back to 0 after five seconds, while 0 returns 4
     * without publishing.
     */
    public OperateResult operate(final DeviceModel deviceModel, MqttOperation... mqttOperations) {
        if (deviceModel.type.equals("door_lock_1")) {
            if (mqttOperations[0].value == 0) {
                return new OperateResult(4);
            }

            deviceModel.value = 1;
            MainPresenter.deviceAdapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceModel.value = 0;
                    MainPresenter.deviceAdapter.notifyDataSetChanged();
                }
            }, 5000);
        }
        String uuid = deviceModel.gateway.uuid;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 2001);
            jsonObject.put("model", "ZBX5");
            jsonObject.put("seq", 23);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", deviceModel.mac);
            jsonObjectSetData.put("dev_type", deviceModel.type);

            for (MqttOperation mqttOperation : mqttOperations) {
                jsonObjectSetData.put(mqttOperation.operation, mqttOperation.value);
            }

            jsonObject.put("set_dat", jsonObjectSetData);
            // Milliseconds here, while most gateway commands send seconds.
            jsonObject.put("time", System.currentTimeMillis());
            publish(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        // The command has already been sent when these checks run. The result is 5 for a device
        // offline, 6 for a gateway offline, 0 when the main client is disconnected and 1
        // otherwise; a door also triggers a full status request.
        if (deviceModel.online == 0) {
            return new OperateResult(5);
        } else if (deviceModel.gateway.online == 0) {
            return new OperateResult(6);
        } else {
            if (deviceModel.type.equals("door")) {
                try {
                    getDevInfo(deviceModel.gateway.uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!mqttClient.isConnected()) {
                return new OperateResult(0);
            } else {
                return new OperateResult(1);
            }
        }
    }

    /**
     * Sends cmd 1004 with each operation at the top level over the IR client. The result is 5 for
     * a socket offline, 0 when the main client is disconnected, 1 otherwise, and -1 on a JSON
     * error.
     */
    private OperateResult operate(WifiDeviceModel wifiDeviceModel, MqttOperation... mqttOperations) {
        String uuid = wifiDeviceModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 1004);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            for (MqttOperation mqttOperation : mqttOperations) {
                jsonObject.put(mqttOperation.operation, mqttOperation.value);
            }
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        if (wifiDeviceModel.getOnline() == 0) {
            return new OperateResult(5);
        } else {
            if (!mqttClient.isConnected()) {
                return new OperateResult(0);
            } else {
                return new OperateResult(1);
            }
        }
    }

    /**
     * Sends one IR code as record to the hub. An empty or null key returns -1 before anything is
     * built.
     */
    public OperateResult operate(YKCenterModel ykCenterModel, String _key) {
        if ("".equals(_key) || _key == null) {
            return new OperateResult(-1);
        }
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", _key);
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Starts learning: record "IRSTART" with type "2", sent over the IR client.
     */
    public OperateResult YKLearn(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("type", "2");
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", "IRSTART");
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Same start message as YKLearn, but with type "1".
     */
    public OperateResult YKMatch(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectSetData = new JSONObject();
        try {
            jsonObject.put("cmd", 1012);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObjectSetData.put("mac", ykCenterModel.getMac());
            jsonObjectSetData.put("type", "1");
            jsonObjectSetData.put("network_status", 1);
            jsonObjectSetData.put("record", "IRSTART");
            jsonObject.put("record_data", jsonObjectSetData);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * byte转为无符号int
     */
    public static int byteToInt(byte b) {
        // Widens a signed byte to the range 0 to 255: -1 becomes 255, and 0x31 stays 49.
        int r = b & 0xFF;
        return r;
    }

    /**
     * Ends learning with record "IRSTOP".
     */
    public OperateResult YKStopLearn(YKCenterModel model){
        String uuid = model.getUuid();
        JSONObject jsonMessage = new JSONObject();
        JSONObject record = new JSONObject();
        try {
            jsonMessage.put("cmd", 1012);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            record.put("mac", model.getMac());
            record.put("network_status", 1);
            record.put("record", "IRSTOP");
            jsonMessage.put("record_data", record);
            jsonMessage.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Asks an IR hub to update to the given version. The IR 3002 reply reaches only the requesting
     * user, as an IR_UPDATE_FW event.
     */
    public void YKUpdate(YKCenterModel model , String version){
        String uuid = model.getUuid();
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3002);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("fw_ver", version);
            jsonMessage.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same update message, sent to a Wi-Fi device.
     */
    public void WifiUpdate(WifiDeviceModel model, String version) {
        String uuid = model.getUuid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 3002);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonObject.put("uuid", uuid);
            jsonObject.put("fw_ver", version);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the gateway to remove a device. A key4 panel needs the user to confirm in a dialog
     * first, and only then is the message sent.
     */
    public void deleteDev(DeviceModel deviceModel) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2004);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", deviceModel.gateway.uuid);
            JSONObject sensorRemove = new JSONObject();
            sensorRemove.put("mac", deviceModel.mac);
            sensorRemove.put("dev_type", deviceModel.type);
            jsonMessage.put("sensor_remove", sensorRemove);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            // Shows a dialog, so for key4 this must be called on the UI thread.
            if ("key4".equals(deviceModel.type)) {
                MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity());
                builder.setTitle(R.string.caution)
                        .setMessage(R.string.before_delete_key_4)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                publish(deviceModel.gateway.uuid, jsonMessage.toString());
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
                return;
            }
            publish(deviceModel.gateway.uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a socket timer by its execute time over the IR client; the IR 1007 reply reports res
     * 1 on success.
     */
    public void deleteTimer(SocketTimerModel timer) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1007);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", timer.wifiDeviceModel.getUuid());
            jsonMessage.put("app_type", 15);
            jsonMessage.put("execute_time", timer.getTime());
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publishIR(timer.wifiDeviceModel.getUuid(), jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the gateway to add a device. Each room field is sent only when given, as room_id to
     * room_id3, and a key4 type adds is_key4 1.
     */
    public void addDev(String uuid, String mac, String name, @Nullable Integer roomId, @Nullable Integer appIndex,
                       @Nullable Integer bedId, @Nullable Integer wallIndex, String type) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2003);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("mac", mac);
            jsonMessage.put("name", name);
            if (roomId != null) {
                jsonMessage.put("room_id", roomId);
            }
            if (appIndex != null) {
                jsonMessage.put("room_id1", appIndex);
            }
            if (bedId != null) {
                jsonMessage.put("room_id2", bedId);
            }
            if (wallIndex != null) {
                jsonMessage.put("room_id3", wallIndex);
            }
            if ("key4".equals(type)) {
                jsonMessage.put("is_key4", 1);
            }
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scene timer: runs scene sceneId at time on days; the 2020 reply reports the result.
     */
    public void addTimer(String uuid, int sceneId, String time, String days) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2020);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("scene_id", sceneId);
            jsonMessage.put("execute_time", time);
            jsonMessage.put("repeat_day", days);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket timer on the IR client: sets status at execute_time. The IR 1005 reply uses res 1 for
     * success.
     */
    public void addTimer(String uuid, long time, int status) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1005);
            jsonMessage.put("model", "IR_Control");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("status", status);
            jsonMessage.put("execute_time", time);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publishIR(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device timer: the operation's key and value go at the top level, and curtains add the
     * opposite touch_1.
     */
    public void addTimer(String uuid, String mac, String type, MqttOperation mqttOperation, String time, String days) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2020);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("mac", mac);
            jsonMessage.put("dev_type", type);
            jsonMessage.put(mqttOperation.operation, mqttOperation.value);
            if (DeviceManager.getDeviceManager().isCurtain(type)) {
                if (mqttOperation.value == 1) {
                    jsonMessage.put("touch_1", 0);
                } else {
                    jsonMessage.put("touch_1", 1);
                }
            }
            jsonMessage.put("execute_time", time);
            jsonMessage.put("repeat_day", days);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for all timers; the 2022 reply merges them into the current family. seq is fixed at 23.
     */
    public void getTimer(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2022);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    /**
     * The 2021 reply removes the timer locally, and only on success.
     */
    public void deleteTimer(String uuid, int timerId) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2021);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("timer_id", timerId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for all linkages; the 2025 reply merges them into the current family. seq is fixed at
     * 23.
     */
    public void getLinkage(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2025);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    /**
     * On success, the 2024 reply removes this gateway's linkages from the family list.
     */
    public void deleteLinkage(String uuid, int linkageId) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 2024);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("linkage_id", linkageId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a QR sign-in on the OTT topic named by uCode, with the current session as cookie.
     */
    public void sendQrLoginResult(String id, int result, int appType, String uCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8000);
            object.put("uid", UserManager.getUserManager().getCurrentUser(context).uid);
            object.put("id", id);
            object.put("result", result);
            object.put("cookie", NetManager.USER_SESSION);
            object.put("app_type", appType);
            publishOTT(uCode, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for all scenes; the 2019 reply rebuilds this gateway's part of the scene list. seq is
     * fixed at 23.
     */
    public void getScene(String uuid) throws JSONException {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("cmd", 2019);
        jsonMessage.put("model", "ZBX5");
        jsonMessage.put("seq", 23);
        jsonMessage.put("uuid", uuid);
        jsonMessage.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonMessage.toString());
    }

    /**
     * Drops every UI and notification reference; an init call rebuilds the notification objects.
     */
    public void clearContext() {
        mainActivity = null;
        context = null;
        builder = null;
        manager = null;
    }


    //判断MQTT通道是否连接
    public boolean isCoonected() {
        // Returns false when no main client has been built yet; the IR client is not considered.
        if (mqttClient != null) {
            return mqttClient.isConnected();
        }
        return false;
    }

    /**
     * Asks the gateway to reset itself with gw_reset 1.
     */
    public void deleteGateway(String uuid) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3001);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("gw_reset", 1);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the answer to an invitation to the server off the UI thread and reports the outcome on
     * the UI thread.
     */
    private class SetInviteTask extends AsyncTask {
        private int id;
        private int status;

        public SetInviteTask(int id, int status) {
            this.id = id;
            this.status = status;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // status is 1 to accept and -1 to deny, as passed by the 9003 dialog.
            return NetManager.getNetManager().setInviteStatus(id, status);
        }

        @Override
        protected void onPostExecute(Object o) {
            // "success" after accepting requests a family refresh. "SERVER_EXCEPTION" and "fail"
            // show fixed messages, and any other text is shown as it came.
            if (mainActivity != null) {
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), R.string.internet_exception, Toast.LENGTH_SHORT).show();
                } else if (result.equals("success")) {
                    if (status == 1) {
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    }
                } else if ("fail".equals(result)) {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The 3000 reply uses res 1 for a restart in progress.
     */
    public void restartGateway(String uuid) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 3000);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds one key panel button and resends all six. Index 1 to 6 picks slot 0 to 5, and every
     * other slot keeps its device, or else its scene. An index outside 1 to 6 changes nothing but
     * still resends.
     */
    public void setKey4Button(Key4Model key4, DeviceModel device, int index) {
        Object deviceModel0 = key4.deviceModel0 != null ? key4.deviceModel0 : key4.sceneModel0;
        Object deviceModel1 = key4.deviceModel1 != null ? key4.deviceModel1 : key4.sceneModel1;
        Object deviceModel2 = key4.deviceModel2 != null ? key4.deviceModel2 : key4.sceneModel2;
        Object deviceModel3 = key4.deviceModel3 != null ? key4.deviceModel3 : key4.sceneModel3;
        Object deviceModel4 = key4.deviceModel4 != null ? key4.deviceModel4 : key4.sceneModel4;
        Object deviceModel5 = key4.deviceModel5 != null ? key4.deviceModel5 : key4.sceneModel5;
        switch (index) {
            case 1:
                deviceModel0 = device;
                break;
            case 2:
                deviceModel1 = device;
                break;
            case 3:
                deviceModel2 = device;
                break;
            case 4:
                deviceModel3 = device;
                break;
            case 5:
                deviceModel4 = device;
                break;
            case 6:
                deviceModel5 = device;
                break;
        }
        setKey4Button(key4.gateway.uuid, key4.key4Id, deviceModel0, deviceModel1, deviceModel2, deviceModel3, deviceModel4, deviceModel5);
    }

    /**
     * Same as the device overload, but binds a scene to the chosen button.
     */
    public void setKey4Button(Key4Model key4, BaseSceneModel scene, int index) {
        Object deviceModel0 = key4.deviceModel0 != null ? key4.deviceModel0 : key4.sceneModel0;
        Object deviceModel1 = key4.deviceModel1 != null ? key4.deviceModel1 : key4.sceneModel1;
        Object deviceModel2 = key4.deviceModel2 != null ? key4.deviceModel2 : key4.sceneModel2;
        Object deviceModel3 = key4.deviceModel3 != null ? key4.deviceModel3 : key4.sceneModel3;
        Object deviceModel4 = key4.deviceModel4 != null ? key4.deviceModel4 : key4.sceneModel4;
        Object deviceModel5 = key4.deviceModel5 != null ? key4.deviceModel5 : key4.sceneModel5;
        switch (index) {
            case 1:
                deviceModel0 = scene;
                break;
            case 2:
                deviceModel1 = scene;
                break;
            case 3:
                deviceModel2 = scene;
                break;
            case 4:
                deviceModel3 = scene;
                break;
            case 5:
                deviceModel4 = scene;
                break;
            case 6:
                deviceModel5 = scene;
                break;
        }
        setKey4Button(key4.gateway.uuid, key4.key4Id, deviceModel0, deviceModel1, deviceModel2, deviceModel3, deviceModel4, deviceModel5);
    }

    /**
     * Writes each non-null slot as key4_0 to key4_5; null slots are left out of the message.
     */
    private void setKey4Button(String gatewayUuid, int key4Id, @Nullable Object key4_0, @Nullable Object key4_1, @Nullable Object key4_2
            , @Nullable Object key4_3, @Nullable Object key4_4, @Nullable Object key4_5) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 4003);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", UserManager.getUserManager().getCurrentUser(context).uid);
            jsonMessage.put("uuid", gatewayUuid);
            jsonMessage.put("key4_id", key4Id);
            if (key4_0 != null) {
                setKey4ButtonJSON(jsonMessage, key4_0, 0);
            }
            if (key4_1 != null) {
                setKey4ButtonJSON(jsonMessage, key4_1, 1);
            }
            if (key4_2 != null) {
                setKey4ButtonJSON(jsonMessage, key4_2, 2);
            }
            if (key4_3 != null) {
                setKey4ButtonJSON(jsonMessage, key4_3, 3);
            }
            if (key4_4 != null) {
                setKey4ButtonJSON(jsonMessage, key4_4, 4);
            }
            if (key4_5 != null) {
                setKey4ButtonJSON(jsonMessage, key4_5, 5);
            }
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(gatewayUuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A device is sent as mac, dev_type and its gang index; anything else must be a BaseSceneModel
     * and is sent as scene_id. An index outside 0 to 5 writes under an empty key.
     */
    private void setKey4ButtonJSON(JSONObject jsonObject, Object o, int index) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        String key = "";
        switch (index) {
            case 0:
                key = "key4_0";
                break;
            case 1:
                key = "key4_1";
                break;
            case 2:
                key = "key4_2";
                break;
            case 3:
                key = "key4_3";
                break;
            case 4:
                key = "key4_4";
                break;
            case 5:
                key = "key4_5";
                break;
        }
        jsonObject.put(key, jsonObject1);
        if (o instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) o;
            jsonObject1.put("mac", deviceModel.mac);
            jsonObject1.put("dev_type", deviceModel.type);
            jsonObject1.put("index", deviceModel.lightIndex);
        } else {
            jsonObject1.put("scene_id", ((BaseSceneModel) o).id);
        }
    }

    /**
     * Asks a box for its music list; the 8001 reply fills in the box's list.
     */
    public void getOTTMusicList(String uCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8001);
            object.put("mac", uCode);
            publishOTT(uCode, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音乐
     */
    public void playMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        // Each music command goes to the box's command topic, and the box's 8002 echo drives the
        // music listener.
        JSONObject object = getMusicJSON(ucode, "play", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 继续
     */
    public void continueMusic(String mac, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(mac, "continue", musicId, musicTitle, musicArtist);
        publishOTT(mac, object.toString());
    }

    /**
     * 暂停
     */
    public void pauseMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "pause", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 停止
     */
    public void stopMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "stop", musicId, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * previous and next send no music_id, and the musicId argument is not read.
     */
    public void previousMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "previous", null, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    public void nextMusic(String ucode, int musicId, String musicTitle, String musicArtist) {
        JSONObject object = getMusicJSON(ucode, "next", null, musicTitle, musicArtist);
        publishOTT(ucode, object.toString());
    }

    /**
     * 控制音乐的JSON
     */
    private JSONObject getMusicJSON(String ucode, String operate, @Nullable Integer musicId, String musicTitle, String musicArtist) {
        // music_id is left out when it is null; a JSON error returns whatever has been filled in
        // so far.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", 8002);
            object.put("mac", ucode);
            object.put("operate", operate);
            object.put("music_title", musicTitle);
            object.put("music_artist", musicArtist);
            if (musicId != null) {
                object.put("music_id", musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    public void setOnMusicOperateListener(OnMusicOperateListener onMusicOperateListener) {
        this.onMusicOperateListener = onMusicOperateListener;
    }

    public OnMusicOperateListener getOnMusicOperateListener() {
        return onMusicOperateListener;
    }

    //进入配网
    public void configNet(int familyId, String uuid) {
        // Sends network 1 with a 30-second duration and the family id; the 1111 reply opens the
        // result dialog. seq is 0.
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 1111);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", 0);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("network", 1);
            jsonMessage.put("duration", 30);
            jsonMessage.put("family_id", familyId);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configNetZigbee(String uuid){
        // Sends networking 1 with a 10-second duration; the 5001 reply only shows a toast.
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("cmd", 5001);
            jsonMessage.put("model", "ZBX5");
            jsonMessage.put("seq", 0);
            jsonMessage.put("uuid", uuid);
            jsonMessage.put("networking", 1);
            jsonMessage.put("duration", 10);
            jsonMessage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
