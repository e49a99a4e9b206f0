/*
 * Describes a grid of custom remote buttons. The Presenter builds the grid adapter and the click
 * and long-click listeners, refreshes online state and brackets its event-bus use. The View
 * installs these, toggles the empty hint and shows online or offline.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.YKCustomGridAdapter;

public interface YkCustomContract {
    interface View {
        void setGridAdapter(YKCustomGridAdapter adapter);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);

        /**
         * Long-click handling has its own listener, separate from the plain click listener.
         */
        void setOnItemLongClickListerer(AdapterView.OnItemLongClickListener longListerer);

        void hideEmpty();

        void showEmpty();

        void setOnline();

        void setOffline();
    }

    interface Presenter {
        /**
         * Takes the control type as an int that selects which buttons to load.
         */
        void initYKCustom(int controltype);

        void initOnItemClickListener();

        void initOnItemLongClickListener();

        void registerEventBus();

        void unregisterEventBus();

        void refreshYKOnline();
    }
}
