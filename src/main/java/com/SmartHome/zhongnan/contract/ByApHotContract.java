/*
 * Contract for a pull-to-refresh list of Wi-Fi data. The presenter loads the data, sets up the
 * refresh layout, and adds a camera from a nickname, ip, port, name, flag and user id. The view
 * takes the list adapter and click listener, ends refreshing and shows or hides its empty state.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface ByApHotContract {

    interface View{
        void setOnRefreshListener(final PullToRefreshLayout.OnRefreshListener listener);
        void getData();
        void setListAdapter(ListAdapter listAdapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void refreshDone();
        void showEmpty();
        void hideEmpty();
    }
    interface Presenter{
        void wifiData();
        void addCamera(String nickname,String ip,int port,String name,int flag,int camera_user_id);
        void initRefreshLayout();
    }
}
