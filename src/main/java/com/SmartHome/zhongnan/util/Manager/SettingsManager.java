/*
 * App-wide constants: directory and cache file names, a room-count limit and timing values, plus
 * one mutable static gateway uuid that other code assigns at runtime.
 */
package com.SmartHome.zhongnan.util.Manager;

public class SettingsManager {
    public static final String mainDir = "/JSHouse";
    public static final String downloadDir = "/Download";
    public static final String alarmImage = "/AlarmImage";


    /**
     * 默认的网关uuid
     */
    public static String gatewayUuid;

    public static final String Cache = "/cache.txt";

    public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
    public static final int MAX_ROOM_COUNT = 18;
    public static final int OPERATE_TIME_DEFAULT = 300;

    public static final int REFRESH_TIMEOUT = 8000;

}
