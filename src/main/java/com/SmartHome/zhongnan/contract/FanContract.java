/*
 * Fan control contract shaped like the air-conditioner one, plus paired event bus registration;
 * the view shows online or offline state.
 */
package com.SmartHome.zhongnan.contract;

public interface FanContract {
    interface View{
        void setOnline();
        void setOffline();
    }

    interface Presenter{
        void registerEventBus();
        void unregisterEventBus();
        void sendCMD(String qr_code);
        void refreshYKOnline();
        void sendAirCMD(String hex);
    }
}
