/*
 * Describes a pull-to-refresh list. The Presenter supplies the adapter, the item-click listener
 * and the refresh listener, and the View installs them. refreshDone lets the Presenter end a pull
 * once reloading finishes. The event-bus pair brackets the time the Presenter receives events.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface IrContract {
    interface View {
        void setListAdapter(ListAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);
        void refreshDone();
        void showEmpty();
        void hideEmpty();
    }

    interface Presenter {
        void initIR();
        void initRefreshLayout();
        void notifyEmpty();
        void registerEventBus();
        void unregisterEventBus();
        /**
         * Reload entry point; the View's refreshDone is the matching call that ends the pull
         * gesture.
         */
        void refreshIR();
    }
}
