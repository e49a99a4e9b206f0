/*
 * The presenter reads time and repeat from the view and adds a timer from a task name and the
 * cronTimeGator string.
 */
package com.SmartHome.zhongnan.contract;

public interface AddTimerContract {
    interface View{
        String getTime();
        String getRepeat();
        void setTimerTitle(String taskName);
    }

    interface Presenter {
        void getIntent();
        void addTimer(String taskName,String cronTimeGator);
    }
}
