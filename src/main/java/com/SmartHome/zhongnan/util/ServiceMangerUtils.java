package com.SmartHome.zhongnan.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务状态工具
 */
public class ServiceMangerUtils {

    /**
     * 判断服务是否正在运行
     * serviceName is either the full class name or the simple one ("JSService"), as the callers
     * pass it. Only this app's own services are listed on current Android versions.
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            if (className.equals(serviceName) || className.endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }
}
