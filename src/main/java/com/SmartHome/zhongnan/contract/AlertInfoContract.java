/*
 * Alert detail contract: the presenter fills the view with the device's image, name and type, the
 * gateway, room and time, and can delete the alert or move to its gateway, device or room.
 */
package com.SmartHome.zhongnan.contract;

public interface AlertInfoContract {
    interface View{
        void setDevImage(int res);
        void setDevName(String name);
        void setTitle(String name);
        void setDevType(String devtype);
        void setGatewayVer(String vername);
        void setGatewayName(String gatewayname);
        void setRoomName(String roomname);
        void setTime(String time);
    }

    interface Presenter{
        void getData();
        void deleteAlert();
        void toGateway();
        void toDevice();
        void toRoom();
    }
}
