/*
 * Camera list contract: the presenter loads cameras into the view's list adapter, sets the click
 * and refresh listeners, and refreshes the list. registerBroadcast and unregisterBroadcast form a
 * pair. notifyEmpty chooses between the view's showEmpty and hideEmpty.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface CameraContract {
    interface View{
        void setListAdapter(ListAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);
        void refreshDone();
        void hideEmpty();
        void showEmpty();
    }

    interface Presenter{
        void initCamera();
        void registerBroadcast();
        void unregisterBroadcast();
        void initRefreshLayout();
        void refreshCamera();
        void notifyEmpty();
    }
}
