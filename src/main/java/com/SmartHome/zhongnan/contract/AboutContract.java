/*
 * Pairs an about-screen view that shows a version string with a presenter that fetches it.
 */
package com.SmartHome.zhongnan.contract;

public interface AboutContract {
interface View{
    void setVersion(String version);
}

    interface Presenter{
        void getVersion();
    }
}
