/*
 * Debounces clicks: a call within 500 ms of the last accepted click returns true, and only
 * accepted clicks reset the timer.
 */
package com.SmartHome.zhongnan.shengbike.utils;

public class Utils {

    private static long lastClickTime;
    private static long MaxClickDuration = 500;

    public synchronized static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeDelta = time - lastClickTime;
        if (0 < timeDelta && timeDelta < MaxClickDuration) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
