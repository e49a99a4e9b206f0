/*
 * Air-conditioner control contract: the view shows online or offline state, and the presenter
 * sends plain and hex commands and runs refreshYKOnline.
 */
package com.SmartHome.zhongnan.contract;

public interface AirConditionContract {
    interface View{
        void setOnline();
        void setOffline();
    }

    interface Presenter{
        int sendOpenCMD(String qr_code);
        void sendCMD(String cmd);
        void refreshYKOnline();
        void sendAirCMD(String hex);
    }
}
