/*
 * Only the presenter declares a method, sendWave; the view is empty.
 */
package com.SmartHome.zhongnan.contract;

public interface CameraConnectContract {
    interface View{

    }

    interface Presenter{
        void sendWave();
    }
}
