/*
 * Central list of string keys passed between components, mostly Intent actions for broadcasts
 * about devices, cameras, rooms, families and login state, plus a few mutable static values shared
 * across the process. Most keys are MAIN_TAG followed by a suffix, and a sender and receiver only
 * match when they use the same value. Some values differ from their field names:
 * GET_CAMERA_STATUS_COMPLETE equals GET_DEV_STATUS_COMPLETE, so a receiver for either action gets
 * both, and UPFATE_DEV_STATUS, GET_KEY4_COMPLETE and GET_IR_COMPLETE end in UPDATE_DEV,
 * SET_KEY4_COMPLETE and GET_YK_COMPLETE.
 */
package com.SmartHome.zhongnan.util.Manager;

public class BroadcastManager {

	/**
	 * Joined to each suffix with no separator, so REFRESH_ROOMS is
	 * "com.SmartHome.zhongnanREFRESH_ROOMS".
	 */
	private static final String MAIN_TAG = "com.SmartHome.zhongnan";
	// 获取设备
	public final static String GET_DEV_COMPLETE = MAIN_TAG
			+ "GET_DEV_COMPLETE";
	// 获取设备状态
	public final static String GET_DEV_STATUS_COMPLETE = MAIN_TAG
			+ "GET_DEV_STATUS_COMPLETE";
	// 更新设备
	public final static String UPFATE_DEV_STATUS = MAIN_TAG + "UPDATE_DEV";

	// 获取联动
	public final static String GET_LINKAGE_COMPLETE = MAIN_TAG
			+ "GET_LINKAGE_COMPLETE";

	// 获取设备联动列表
	public final static String GET_DEV_LINKAGE_COMPLETE = MAIN_TAG
			+ "GET_DEV_LINKAGE_COMPLETE";

	//获取wifi设备列表
	public final static String GET_WIFI_DEVICE_COMPLETE = MAIN_TAG
			+ "GET_WIFI_DEVICE_COMPLETE";

	//刷新界面
	public final static String REFRESH_WIFI_DEVICE = MAIN_TAG
			+ "REFRESH_WIFI_DEVICE";

	// 获取房间图片
	public final static String GET_ROOM_PIC_COMPLETE = MAIN_TAG
			+ "GET_ROOM_PIC_COMPLETE";

	// 添加红外设备
	public final static String ADD_IR_COMPLETE = MAIN_TAG
			+ "ADD_IR_COMPLETE";

	// 获取头像
	public final static String GET_HEAD_COMPLETE = MAIN_TAG
			+ "GET_HEAD_COMPLETE";

	// 添加设备
	public final static String ADD_DEV_COMPLETE = MAIN_TAG
			+ "ADD_DEV_COMPLETE";

	// 添加摄像头
	public final static String ADD_CAMERA_COMPLETE = MAIN_TAG
			+ "ADD_CAMERA_COMPLETE";

	// 获取摄像头
	public final static String GET_CAMERA_COMPLETE = MAIN_TAG
			+ "GET_CAMERA_COMPLETE";

	// 获取摄像头状态
	public final static String GET_CAMERA_STATUS_COMPLETE = MAIN_TAG
			+ "GET_DEV_STATUS_COMPLETE";

	//获取摄像头图片
	public final static String GET_CAMERA_IMAGE_COMPLETE = MAIN_TAG
			+ "GET_CAMERA_IMAGE_COMPLETE";

	// 设置摄像头密码
	public final static String SET_CAMERA_PASSWORD_COMPLETE = MAIN_TAG
			+ "SET_CAMERA_PASSWORD_COMPLETE";
	
	//设置密码回复
	public final static String ACK_SET_CAMERA_PASSWORD_COMPLETE = MAIN_TAG
			+ "ACK_SET_CAMERA_PASSWORD_COMPLETE";

	// 设置摄像头布防
	public final static String SET_CAMERA_DEFENCE_COMPLETE = MAIN_TAG
			+ "SET_CAMERA_DEFENCE_COMPLETE";

	// 获取摄像头布防
	public final static String GET_CAMERA_DEFENCE_COMPLETE = MAIN_TAG
			+ "GET_CAMERA_DEFENCE_COMPLETE";

	// 设备名称修改成功
	public final static String EDIT_NICK_COMPLETE = MAIN_TAG
			+ "EDIT_NICK_COMPLETE";
	// 修改头像成功
	public final static String EDIT_HEAD_COMPLETE = MAIN_TAG
			+ "EDIT_HEAD_COMPLETE";

	// 房间名称修改成功
	public final static String EDIT_ROOM_NAME_SUCCESS = MAIN_TAG
			+ "EDIT_ROOM_NAME_SUCCESS";

	// 添加房间成功
	public final static String ADD_ROOM_SUCCESS = MAIN_TAG + "ADD_ROOM_SUCCESS";

	// 删除房间成功
	public final static String REMOVE_ROOM_SUCCESS = MAIN_TAG
			+ "REMOVE_ROOM_SUCCESS";

	// 上传图片成功
	public final static String UPLOAD_IMG_SUCCESS = MAIN_TAG
			+ "UPLOAD_IMG_SUCCESS";

	// 设置flash
	public final static String SET_CAMERA_LAMP_COMPLETE = MAIN_TAG
			+ "SET_CAMERA_LAMP_COMPLETE";

	// 获取flash
	public final static String GET_CAMERA_LAMP_COMPLETE = MAIN_TAG
			+ "GET_CAMERA_LAMP_COMPLETE";

	// key4 设置完成
	public final static String GET_KEY4_COMPLETE = MAIN_TAG + "SET_KEY4_COMPLETE";

	// 获取蜂鸣器
	public final static String GET_CAMERA_BUZZER_COMPLETE = MAIN_TAG
			+ "GET_CAMERA_BUZZER_COMPLETE";
	// 获取摄像头模式
	public final static String GET_CAMERA_MODE = MAIN_TAG
			+ "GET_CAMERA_MODE";

	// 红外遥控下载
	public final static String IR_CODE_DOWNLOAD = MAIN_TAG
			+ "IR_CODE_DOWNLOAD";


	// 红外遥控更新
	public final static String IR_UPDATE_FW = MAIN_TAG
			+ "IR_UPDATE_FW";

	// 刷新网关
	public final static String REFRESH_GATEWAY = MAIN_TAG + "REFRESH_GATEWAY";

	// 刷新房间列表
	public final static String REFRESH_ROOMS = MAIN_TAG + "REFRESH_ROOMS";
	// 刷新yk
	public final static String REFRESH_YK = MAIN_TAG + "REFRESH_YK";

	// 刷新yk学习界面
	public final static String REFRESH_YK_LEARN = MAIN_TAG + "REFRESH_YK_LEARN";

	// 刷新场景
	public final static String REFRESH_SCENCE = MAIN_TAG + "REFRESH_SCENCE";

	// 刷新全景
	public final static String REFRESH_PANO = MAIN_TAG + "REFRESH_PANO";

	//刷新提示
	public final static String REFRESH_ALERT = MAIN_TAG + "REFRESH_ALERT";

	//刷新MQTT yk
	public final static String REFRESH_MQTT_YK = MAIN_TAG + "REFRESH_MQTT_YK";

	//获取红外列表
	public final static String GET_IR_COMPLETE = MAIN_TAG+ "GET_YK_COMPLETE";

	//获取定时器
	public final static String GET_TIMER_COMPLETE = MAIN_TAG+ "GET_TIMER_COMPLETE";
	//刷新定时器
	public final static String REFRESH_WIFI_TIMER = MAIN_TAG+ "REFRESH_WIFI_TIMER";

	//刷新家庭
	public final static String REFRESH_FAMILY = MAIN_TAG+ "REFRESH_FAMILY";

    //退出登录广播,后台处理
    public static final String ASK_TO_LOGOUT = MAIN_TAG + "ASK_TO_LOGOUT";

    //改变家庭广播
    public static final String CHANGED_FAMLIY = MAIN_TAG + "CHANGED_FAMLIY";

    //退出登录缓存准备完成,可以退出了
    public static final String READY_TO_LOGOUT = MAIN_TAG + "READY_TO_LOGOUT";

    //退出登录
    public static final String LOGOUT = MAIN_TAG + "LOGOUT";

    //没有网络广播
    public static final String NO_INTERNET = MAIN_TAG + "NO_INTERNET";

    //监视界面退出
    public static String FinishMonitor = MAIN_TAG + "finish_monitor";
    /**
     * FinishMonitor above and these two are plain static fields, not final, so any assignment
     * changes the action for every later sender and receiver; their suffixes are lower case.
     */
    public static String KillMonitor = MAIN_TAG + "kill_monitor";
    public static String KillViewMonitor = MAIN_TAG + "kill_viewMonitor";

    //录像回放
    public static String PLAY_BACK = "play_back";

    //设备状态
    public static final String DEV_STATUS = "DEV_STATUS";

    //P2P接受广播
    public static String P2P_ACCEPT = "com.yoosee.P2P_ACCEPT";
    /**
     * The P2P actions are not built from MAIN_TAG and are not final either.
     */
    public static String P2P_REJECT = "com.yoosee.P2P_REJECT";
    public static String P2P_READY = "com.yoosee.P2P_READY";


    /**
     * Process-wide int that stays -1 until some code assigns it; being static, it lives as long as
     * the process, not one screen.
     */
    public static int Reject_Reson = -1 ;

    /**
     * Also starts at -1 and is shared the same way.
     */
    public static int SD_Status = -1 ;

    //监视界面状态
    public static boolean monitorVisible;
    /**
     * Starts at 0; monitorVisible above starts as false, since a boolean field without an
     * initialiser defaults to false.
     */
    public static int Monitor_Counter = 0;

    /**
     * The value ends in CAMEAR_VB, spelled differently from the field name, so code must refer to
     * this constant rather than retype the string.
     */
    public static String CAMEARA_VB = MAIN_TAG + "CAMEAR_VB";

    public static final String GET_ALARM_ID_COMPLETE = MAIN_TAG + "GET_ALARM_ID_COMPLETE";
    public static final String SET_ALARM_ID_COMPLETE = MAIN_TAG + "SET_ALARM_ID_COMPLETE";
    public static final String REFRESH_MESSAGE = MAIN_TAG + "REFRESH_MESSAGE";
    /**
     * GET_MOTION and GET_MOTION_COMPLETE are separate actions with different values, as is the
     * _SENS pair below.
     */
    public static final String GET_MOTION = MAIN_TAG + "GET_MOTION";
    public static final String GET_MOTION_COMPLETE = MAIN_TAG + "GET_MOTION_COMPLETE";
    public static final String GET_MOTION_SENS = MAIN_TAG + "GET_MOTION_SENS";
    public static final String GET_MOTION_SENS_COMPLETE = MAIN_TAG + "GET_MOTION_SENS_COMPLETE";

    public static final String GET_FAMILY_COMPLETE = MAIN_TAG + "GET_FAMILY_COMPLETE";

    public static final String REFRESH_CAMERA = MAIN_TAG + "REFRESH_CAMERA";
    public static final String CHANGE_ALIVE_MODE = MAIN_TAG + "CHANGE_ALIVE_MODE";
    
    /**
     * Unprefixed: these two values are exactly "FROM_CAPTURE" and "FROM_GALLERY".
     */
    public static final String FROM_CAPTURE = "FROM_CAPTURE";
	public static final String FROM_GALLERY = "FROM_GALLERY";
}
