/*
 * Describes a security-zone screen. The Presenter arms or disarms all zones, builds the list, and
 * listens for device status and broadcasts. The View shows the closed/total zone ratio, installs
 * the adapter and toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

import com.SmartHome.zhongnan.adapter.ListAdapter;

public interface SecurityContract {
    interface View {
        /**
         * Receives two raw counts rather than a percentage; 3 closed of 4 is 75%, and with
         * totalZone 0 there is no ratio to show.
         */
        void setSecurityPercent(int closedZone, int totalZone);

        void setAdapter(ListAdapter adapter);

        void showEmpty();

        void hideEmpty();
    }

    interface Presenter {
        void closeAllSecurity();

        void openAllSecurity();

        void registerBroadcast();

        void unregisterBroadcast();

        void vibrateNegative();

        void vibratePositive();

        void initListView();

        void initOnGetDevStatusListener();

        void clearListener();
    }
}
