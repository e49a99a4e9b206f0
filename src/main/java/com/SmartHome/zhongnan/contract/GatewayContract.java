/*
 * Gateway list contract shaped like DeviceContract: it wires a list adapter, a click listener and
 * a pull-to-refresh listener, loads and refreshes gateways, pairs event bus registration and
 * reports emptiness. It also adds checkIntent.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface GatewayContract {
    interface View{
        void setOnRefreshListener(final PullToRefreshLayout.OnRefreshListener listener);
        void setListAdapter(ListAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void hideEmpty();
        void showEmpty();
        void refreshDone();
    }

    interface Presenter{
        void initGateway();
        void initRefreshLayout();
        void unregisterEventBus();
        void registerEventBus();
        void refreshGateway();
        void notifyEmpty();
        void checkIntent();
    }
}
