/*
 * Alert-list contract: the presenter installs an adapter, an item-click listener and a
 * pull-to-refresh listener on the view, loads alerts through getAlert with an isClear flag, and
 * can sort by a type position. The view ends refreshing or loading through refreshDone and
 * loadDone and shows or hides its empty state.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.AlertAdapter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface AlertContract {
    interface View{
        void setAdapter(AlertAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);
        void hideEmpty();
        void showEmpty();
        void refreshDone();
        void loadDone();
    }

    interface Presenter{
        void initOnItemClickListener();
        void initAlert();
        void getAlert(boolean isClear);
        void initOnRefreshListener();
        void sortListByType(int pos);
        void notifyEmpty();
        void refreshMain();
    }
}
