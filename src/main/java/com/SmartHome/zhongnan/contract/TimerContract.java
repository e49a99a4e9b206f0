/*
 * Describes a timer list screen whose Presenter loads timers, adds device or scene timers and
 * listens on an event bus, while the View only toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

public interface TimerContract {
    interface View {
        //显示空提示
        void showEmpty();

        //隐藏空提示
        void hideEmpty();
    }

    interface Presenter {
        //初始化View
        void initTimer();

        //设置空项目提示
        void notifyEmpty();

        //添加设备定时器
        void addDeviceTimer();

        //添加场景定时器
        void addSceneTimer();

        void registerEventBus();

        void unregisterEventBus();
    }
}
