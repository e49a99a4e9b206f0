/*
 * Door list contract: initData takes an isDoorRefresh flag and initRefreshLayout wires
 * pull-to-refresh. The view takes the list adapter and click listener, ends refreshing, and shows
 * or hides its empty state.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface DoorContract {
    interface View{
        void setOnRefreshListener(final PullToRefreshLayout.OnRefreshListener listener);
        void setListAdapter(ListAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void refreshDone();
        void hideEmpty();
        void showEmpty();
    }

    interface Presenter{
        void initData(boolean isDoorRefresh);
        void initRefreshLayout();
    }
}
