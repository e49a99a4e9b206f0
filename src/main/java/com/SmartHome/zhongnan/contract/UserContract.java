/*
 * Describes the user panel. The Presenter navigates to the profile and password screens, logs out,
 * builds a personal QR code and loads the avatar. The View receives the avatar as bytes and the
 * nickname.
 */
package com.SmartHome.zhongnan.contract;

public interface UserContract {
    interface View {
        /**
         * Receives the avatar as a raw byte array rather than a decoded image.
         */
        void setUserHead(byte[] headImageByte);

        void setNick(String nick);
    }

    interface Presenter {

        //跳转到用户资料界面
        void toUserinfoActivity();

        //跳转到忘记密码界面
        void toForgetPassActivity();

        //跳转到修改密码界面
        void toEditPassActivity();

        //注销,退回到登录页
        void logout();

        //生成我的二维码
        void createMyCard();

        /**
         * The Presenter-side counterpart that loads the avatar and passes its bytes to the View's
         * setUserHead.
         */
        void setUserHead();

        void registerEventBus();

        void unregisterEventBus();
    }
}
