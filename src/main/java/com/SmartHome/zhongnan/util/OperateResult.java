/*
 * Wraps an operation outcome code together with a Chinese message for display. The constructor
 * maps one of the public constants, -1 through 13, to its text once and keeps both, and the
 * getters only read them. Most texts are fixed literals, while the infrared-download text comes
 * from string resources.
 */
package com.SmartHome.zhongnan.util;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;

public class OperateResult
{
    /**
     * Code 0 is the MQTT connection error and SUCCESS is 1, so callers must not treat 0 as
     * success.
     */
    public static final int MQTT_EXCEPTION=0;
    public static final int EXCEPTION =-1;
    public static final int SUCCESS=1;
    public static final int ALREADY_OPEN =2;
    public static final int ALREADY_CLOSE=3;
    public static final int CANT_CLOSE_DOOR_LOCK=4;
    public static final int OFFLINE=5;//设备离线
    public static final int GATEWAY_OFFLINE=6;//设备所在的网关离线
    public static final int CANT_CLOSE_FOR_SECURITY=7;//安全起见，这类设备不能关闭
    public static final int YK_OFFLINE=8;//设备所在的遥控中心离线
    public static final int ALREADY_CLOSE_VOICE=9;//已经关闭声音了
    public static final int ALREADY_OPEN_VOICE=10;//已经打开声音了
    public static final int GW_VERSION_LOW=11;//网关版本过低
    public static final int CANT_OPERATE_KEY_4=12;//不能开关随意贴！
    public static final int IR_CODE_DOWNLOAD=13;//红外码下载中
    private final String EXCEPTION_DESC="操作发生异常";
    private final String MQTT_EXCEPTION_DESC="网络连接发生异常";
    private final String SUCCESS_DESC="操作成功";
    private final String ALREADY_OPEN_DESC="已经是开着的了";
    private final String ALREADY_CLOSE_DESC="已经是关着的了";
    private final String CANT_CLOSE_DOOR_LOCK_DESC="门锁只能打开不能关闭";
    private final String OFFLINE_DESC="设备已经离线";
    private final String GATEWAY_OFFLINE_DESC="设备的网关离线";
    private final String CANT_CLOSE_FOR_SECURITY_DESC="安全起见，这类设备不能关闭";
    private final String YK_OFFLINE_DESC="设备的遥控中心离线";
    private final String ALREADY_CLOSE_VOICE_DESC="已经关闭声音了";
    private final String ALREADY_OPEN_VOICE_DESC="已经打开声音了";
    private final String GW_VERSION_LOW_DESC="网关版本过低";
    private final String CANT_OPERATE_KEY_4_DESC="不能开关随意贴";
    /**
     * Read from resources through MyApp.app each time an instance is built, so MyApp.app must be
     * set before any OperateResult is created or construction throws.
     */
    private final String IR_CODE_DOWNLOAD_DESC =MyApp.app.getString(R.string.ir_code_download);
    private int code;
    /**
     * Stays null for any code without a case, such as 14 or -2.
     */
    private String description;
    public OperateResult(int code)
    {
        this.code=code;

        // Example: new OperateResult(6) sets the text meaning the device's gateway is offline, and
        // getCode() returns 6.
        switch (code){
            case EXCEPTION:
                description=EXCEPTION_DESC;
                break;
            case MQTT_EXCEPTION:
                description=MQTT_EXCEPTION_DESC;
                break;
            case SUCCESS:
                description=SUCCESS_DESC;
                break;
            case ALREADY_OPEN:
                description=ALREADY_OPEN_DESC;
                break;
            case ALREADY_CLOSE:
                description=ALREADY_CLOSE_DESC;
                break;
            case CANT_CLOSE_DOOR_LOCK:
                description=CANT_CLOSE_DOOR_LOCK_DESC;
                break;
            case OFFLINE:
                description=OFFLINE_DESC;
                break;
            case GATEWAY_OFFLINE:
                description=GATEWAY_OFFLINE_DESC;
                break;
            case CANT_CLOSE_FOR_SECURITY:
                description=CANT_CLOSE_FOR_SECURITY_DESC;
                break;
            case YK_OFFLINE:
                description=YK_OFFLINE_DESC;
                break;
            case ALREADY_CLOSE_VOICE:
                description=ALREADY_CLOSE_VOICE_DESC;
                break;
            case ALREADY_OPEN_VOICE:
                description=ALREADY_OPEN_VOICE_DESC;
                break;
            case GW_VERSION_LOW:
                description=GW_VERSION_LOW_DESC;
                break;
            case CANT_OPERATE_KEY_4:
                description=CANT_OPERATE_KEY_4_DESC;
                break;
            case IR_CODE_DOWNLOAD:
                description=IR_CODE_DOWNLOAD_DESC;
            default:
                break;
        }
    }
    public int getCode()
    {
        return code;
    }
    public String getDescription()
    {
        return description;
    }
}
