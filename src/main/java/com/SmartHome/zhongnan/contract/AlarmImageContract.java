/*
 * Only the view declares a method, initImage; the presenter is empty.
 */
package com.SmartHome.zhongnan.contract;

public interface AlarmImageContract {
    interface View{
        void initImage();
    }

    interface Presenter{

    }
}
