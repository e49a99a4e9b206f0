/*
 * The presenter loads music for a gateway name; the view sets up music, calls getOTT and reports
 * emptiness.
 */
package com.SmartHome.zhongnan.contract;

public interface BGMContract {
    public interface View{
        void initMusic();
        void getOTT();
        void notifyEmpty();
    }

    public interface Presenter{
        void getMusic(String gatewayName);
    }
}
