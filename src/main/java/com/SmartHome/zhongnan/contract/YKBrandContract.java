/*
 * Describes a remote-control brand list with pull-to-refresh and an alphabet slide bar. The
 * Presenter builds the adapter and the click, refresh and letter listeners, and the View installs
 * them, ends the pull and toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.SlideBar;

public interface YKBrandContract {
    interface View {

        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);

        void refreshDone();

        void setListAdapter(ListAdapter adapter);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);

        void showEmpty();

        void hideEmpty();

        /**
         * The slide bar listener is what lets a touched letter move the brand list.
         */
        void setOnTouchLetterChangeListenner(SlideBar.OnTouchLetterChangeListenner listener);
    }

    interface Presenter {
        void initYK();

        void initRefreshLayout();

        void notifyEmpty();

        /**
         * Takes an int type, so a tapped brand can lead to a different next step for each kind of
         * remote.
         */
        void initOnItemClickListener(int type);

        void initOnTouchLetter();
    }
}
