/*
 * Describes Wi-Fi provisioning for a remote hub. The Presenter gets a network name, password and
 * EspWifiAdminSimple, plus a Handler for posting back. The View has no members.
 */
package com.SmartHome.zhongnan.contract;

import android.os.Handler;

import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

public interface YKCenterContract {
    interface View {

    }

    interface Presenter {
        void networking(String name, String password, EspWifiAdminSimple mWifiAdmin);

        /**
         * An android.os.Handler lets the Presenter post results to the looper thread the Handler
         * was made on.
         */
        void setHandler(Handler handler);
    }
}
