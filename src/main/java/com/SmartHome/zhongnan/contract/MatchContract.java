/*
 * Declares an empty View and a Presenter that initialises, operates and fetches a remote control
 * by brand id and type.
 */
package com.SmartHome.zhongnan.contract;

public interface MatchContract {
    interface View {

    }

    interface Presenter {
        void init();
        void operate();
        void getRemoteControl(String brandId, int type);
    }
}
