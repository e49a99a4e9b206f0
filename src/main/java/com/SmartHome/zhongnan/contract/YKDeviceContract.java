/*
 * Declares an empty View and a Presenter with a single listener-setup member.
 */
package com.SmartHome.zhongnan.contract;

public interface YKDeviceContract {
    interface View {

    }

    interface Presenter {
        void initLinstern();
    }
}
