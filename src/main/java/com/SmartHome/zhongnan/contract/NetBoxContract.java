/*
 * Describes a set-top box remote: the Presenter sends commands and polls online state, and the
 * View shows online or offline.
 */
package com.SmartHome.zhongnan.contract;

public interface NetBoxContract {
    interface View {
        void setOnline();

        void setOffline();
    }

    interface Presenter {
        void sendCMD(String cmd);

        void sendAirCMD(String cmd);

        void refreshYKOnline();
    }
}
