/*
 * Describes a linkage list screen whose Presenter loads entries, adds device or scene linkages and
 * listens on an event bus. The View only toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

public interface LinkageContract {
    interface View {
        //显示空提示
        void showEmpty();
        //隐藏空提示
        void hideEmpty();
    }

    interface Presenter {
        void registerEventBus();

        void unregisterEventBus();

        void initTimer();

        /**
         * The point where the Presenter decides between the View's showEmpty and hideEmpty.
         */
        void notifyEmpty();

        //添加设备联动
        void addDeviceLinkage();

        //添加场景联动
        void addSceneLinkage();
    }
}
