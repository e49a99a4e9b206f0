/*
 * Pairs a View that reads its launching Intent and registers and unregisters a broadcast receiver
 * with a Presenter that has no members.
 */
package com.SmartHome.zhongnan.contract;

import android.content.Intent;

public interface ImageContract {
    interface View {
        void getData(Intent intent);
        void registerBroadcast();
        void unregisterBroadcast();
    }

    interface Presenter {

    }
}
