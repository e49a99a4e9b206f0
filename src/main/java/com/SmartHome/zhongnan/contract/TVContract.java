/*
 * Uses the same members as TVBoxContract for a TV remote. The Presenter sends commands and
 * refreshes online state, and the View shows online or offline.
 */
package com.SmartHome.zhongnan.contract;

public interface TVContract {
    interface View {
        void setOnline();

        void setOffline();
    }

    interface Presenter {
        void sendCMD(String cmd);

        void sendAirCMD(String cmd);

        void refreshYKOnline();

        void registerEventBus();

        void unregisterEventBus();
    }
}
