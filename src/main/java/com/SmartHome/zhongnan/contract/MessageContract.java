/*
 * Describes a message list with pull-to-refresh. The Presenter builds the adapter and the click
 * and refresh listeners, and the View installs them, ends the pull and toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.MessageAdapter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface MessageContract {
    interface View {
        void setAdapter(MessageAdapter adapter);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);

        void showEmpty();

        void refreshDone();

        void hideEmpty();

        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);
    }

    interface Presenter {
        void initMessage();

        void initOnItemClickListener();

        void initOnRefreshListener();

        /**
         * The main list and the family list are reloaded through separate calls.
         */
        void refreshMain();

        void refreshFamily();

        /**
         * The point where the Presenter chooses between the View's showEmpty and hideEmpty.
         */
        void notifyEmpty();
    }
}
