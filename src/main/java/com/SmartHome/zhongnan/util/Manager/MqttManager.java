package com.SmartHome.zhongnan.util.Manager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import com.SmartHome.zhongnan.util.OnGatewayDeleteListener;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.OnGetDevStatusListener;
import com.SmartHome.zhongnan.util.OnMusicOperateListener;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.MainActivity;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttManager {

    /*
        外网地址

     */

    private final String DEFAULT_SERVER = "tcp://203.0.113.10:61613";
    public String server = DEFAULT_SERVER;
    public int serverId;

    /**
     * The IR client's broker is on the same host as DEFAULT_SERVER but uses port 1883 instead of
     * 61613.
     */
    public String MQTT_IR_SERVER = "tcp://203.0.113.10:1883";

    // 订阅的话题前缀后缀
    private final String TOPIC_PREFIXION = "2017/rf/";
    private final String TOPIC_POSTFIXION = "/toapp";

    //用户手机话题
    private final String USER_TOPIC_PREFIXION = "2017/user/";
    private final String IR_PREFIXION ="2017/ir/";

    private final String TOPIC_OTT_PREFIXION = "2018/ariari/";

    private  MqttClient IRmqttClient;

    public MqttClient mqttClient;

    private MainActivity mainActivity;

    private Context context;

    private NotificationManager manager;

    private Notification.Builder builder;

    private int notiftId = 1;

    private boolean isReconnecting;

    private boolean islearn;

    private static volatile MqttManager mqttManager;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager and
     * throws if that thread has none. The first getMqttManager call must therefore run on a Looper
     * thread.
     */
    private Handler handler = new Handler();

    private Thread updateSceneThread;

    private int CurrentUesrId;

    private final int REFRESH_DOOR_LOCK_TIME = 5000;


    public MqttManager() {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one. The field is
     * volatile so other threads see a fully built object.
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


    private IDeviceControllerListener deviceControllerListener;
    private OnGetDevStatusListener onGetDevStatusListener;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;
    private OnGatewayDeleteListener onGatewayDeleteListener;
    private OnMusicOperateListener onMusicOperateListener;


    /*

        ------------------------干网二维码协议-------------------------

     */


    // 网关离线上报
    private final int GW_STATUS = 1001;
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
     * Same value as ADD_SOCKET_TIMER, and UPDATE shares 3002 with IR_UPDATE, so neither pair can
     * be separate cases of one switch.
     */
    private final int ALL_DEV_SIMPLE = 1005;
    /**
     * Same value as IR_CMD, so the two cannot be separate cases of one switch.
     */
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

    private final int NEW_IR_CMD_LEARN = 1015;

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

    private MqttConnectOptions options;



    private final int REFRESH_SQLITE = 9999;

    private int seq;

    private final int DOOR_ADD_USER = 19;

    /**
     * The context field points to the same activity, so both fields refer to one object after this
     * call.
     */
    public void init(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        context = mainActivity;
        initMqtt(false);
        SoundManager.getSoundManager().init(mainActivity);
    }



    /**
     * A connected IR client is reused to query state, so initIRMqtt only runs when there is no
     * client or it has dropped.
     */
    public void initIR() {
        if (IRmqttClient != null && IRmqttClient.isConnected()) {
            getIRState();
        } else {
            initIRMqtt();
        }

    }


    /**
     * The mainActivity field is left as it was, which is null if the other init was never called.
     */
    public void init(Context context) {
        this.context = context;
        initMqtt(false);
        SoundManager.getSoundManager().init(context);
    }

}
