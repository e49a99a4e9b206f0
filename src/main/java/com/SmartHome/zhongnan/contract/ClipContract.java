/*
 * Only the presenter declares a method, initSrcPic; the view is empty.
 */
package com.SmartHome.zhongnan.contract;

public interface ClipContract {
    interface View{
    }

    interface Presenter{
        void initSrcPic();
    }
}
