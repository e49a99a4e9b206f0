/*
 * The view supplies a repeat string, and the presenter reads the screen's intent.
 */
package com.SmartHome.zhongnan.contract;

public interface AddLinkageTimeContract {

    interface View{
        String getRepeat();
    }

    interface Presenter{
        void getIntent();
    }
}
