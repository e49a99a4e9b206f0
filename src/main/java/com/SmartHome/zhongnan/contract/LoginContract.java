/*
 * Models a login form. The View exposes the typed username and password through getters and shows
 * or clears a per-field error. The Presenter reads those getters to validate and submit, and
 * writes back through the error setters.
 */
package com.SmartHome.zhongnan.contract;

public interface LoginContract {
    interface View {
        void hideUsernameError();

        void hidePasswordError();

        void showUsernameError(String error);

        void showPasswordError(String error);

        String getUsername();

        String getPassword();

        /**
         * Lets the Presenter prefill the username field rather than only read it.
         */
        void setUsername(String username);
    }

    interface Presenter {
        //检查登录
        void checkLogin();

        //登录
        void login();

        //显示注册界面
        void showRegisterInfo();

        //注册
        void register();

        //忘记密码
        void forgetPass();
    }
}
