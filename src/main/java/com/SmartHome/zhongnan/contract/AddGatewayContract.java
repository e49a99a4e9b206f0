/*
 * The presenter has two addGateway overloads: one takes a numeric user id, and the other takes a
 * device name and qrcode.
 */
package com.SmartHome.zhongnan.contract;

public interface AddGatewayContract {
    interface View{

    }

    interface Presenter{
        void addGateway(String ip, String port, int gateways_user_id, String ott);
        void addGateway(String ip, String port, String devname, String qrcode);
    }
}
