/*
 * Device list contract: the presenter sets the view's list adapter, click listener and
 * pull-to-refresh listener. initGateway and refreshGateway load and reload the data, and
 * notifyEmpty toggles the empty state. registerEventBus and unregisterEventBus form a pair.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface DeviceContract {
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
    }
}
