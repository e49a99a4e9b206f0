/*
 * Describes a Wi-Fi device list with pull-to-refresh. The Presenter supplies the adapter and the
 * item and refresh listeners, reloads the list and brackets its event-bus use. The View installs
 * these, ends the pull and toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface WifiDeviceContract {
    interface View {
        void setListAdapter(ListAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);
        void refreshDone();
        void showEmpty();
        void hideEmpty();
    }

    interface Presenter {
        void initWifiDevice();
        void initRefreshLayout();
        /**
         * Reload entry point whose completion the View signals with refreshDone.
         */
        void refreshWifiDevice();
        void registerEventBus();
        void unregisterEventBus();
        void notifyEmpty();
    }
}
