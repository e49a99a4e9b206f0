package com.SmartHome.zhongnan.model.manager;

/**
 * 定时与联动的重复日期
 * A repeat string is seven '0'/'1' flags, Sunday first, as AddTimerActivity and
 * AddLinkageTimeActivity build them; e.g. "0100010" is Monday and Friday.
 */
public class TimerManager {

    private static volatile TimerManager timerManager;

    private final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static TimerManager getTimerManager() {
        if (timerManager == null) {
            synchronized (TimerManager.class) {
                if (timerManager == null) {
                    timerManager = new TimerManager();
                }
            }
        }
        return timerManager;
    }

    /**
     * 将重复日期转为文字
     * All seven days give "每天", none (or a null/empty string) gives "不重复", otherwise the chosen
     * days joined by spaces, e.g. "0100010" gives "周一 周五". Characters past the seventh are ignored.
     */
    public String getDays(String repeat) {
        if (repeat == null) {
            return "不重复";
        }
        StringBuilder days = new StringBuilder();
        int count = 0;
        for (int i = 0; i < repeat.length() && i < DAYS.length; i++) {
            if (repeat.charAt(i) == '1') {
                if (count > 0) {
                    days.append(" ");
                }
                days.append(DAYS[i]);
                count++;
            }
        }
        if (count == 0) {
            return "不重复";
        }
        if (count == DAYS.length) {
            return "每天";
        }
        return days.toString();
    }
}
