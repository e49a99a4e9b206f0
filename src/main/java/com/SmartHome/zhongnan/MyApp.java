/*
 * Application that stores itself in the static app field, restores the last chosen network type,
 * copies the bundled database and follows the lifecycle of every activity. Started activities are
 * counted up on start and down on stop, and created or resumed activities become ActivityManager's
 * current one. The reconnect flag is only stored here for other code to read and set.
 */
package com.SmartHome.zhongnan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;

/**
 * 应用入口，记录当前显示的Activity以及应用是否在前台
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so it is null before the Application has been created.
     */
    public static MyApp app;
    // 网关最低固件版本，由检查网关更新时设置；检查之前为"0"，即没有最低版本
    public static String min_gateway_version = "0";
    // 1表示主页已经打开
    public int mAppStatu = 0;
    // 处于started状态的Activity个数，大于0表示在前台
    private int startedCount = 0;
    // MQTT断开后是否重连，连接摄像头热点时关闭
    private boolean shouldReconnect = true;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(this);
        // 自动登录在选择服务器之前，先用上次选择的服务器
        NetManager.getNetManager().setNetType(SPManager.getSPManager().getNetType(this));
        // 红外码库随应用打包，第一次启动时复制到数据库目录
        DaoHelper.getHelper().copyDbFile(this);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean shouldReconnect() {
        return shouldReconnect;
    }

    public void setShouldReconnect(boolean shouldReconnect) {
        this.shouldReconnect = shouldReconnect;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityManager.getActivityManager().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and stop come in pairs for each activity; when switching screens the new activity
        // starts before the old one stops, so the count stays above 0 in between.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also sets it, so going back to an older activity makes it current again.
        ActivityManager.getActivityManager().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The matching decrement; 0 means no activity is visible and isForeground returns false.
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
