/*
 * Describes a room list with pull-to-refresh. The Presenter builds the adapter and listeners,
 * handles incoming EventMessage objects, adds rooms and restores a room picture. The View installs
 * what it is given, ends the pull, toggles the empty hint and exposes its RoomsFragment.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

public interface RoomContract {
    interface View {
        void setListAdapter(ListAdapter adapter);

        void setOnItemClickListener(AdapterView.OnItemClickListener listener);

        void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener);

        void showEmpty();

        void refreshDone();

        void hideEmpty();

        RoomsFragment getRoomsFragment();
    }

    interface Presenter {
        /**
         * The picture is identified by an int, not a file name, together with the int id of the
         * room it belongs to.
         */
        void restorePic(int picName, int roomId);

        /**
         * Events reach the Presenter as a whole EventMessage for it to branch on.
         */
        void handleEventMessage(EventMessage msg);

        void initRoom();

        void initRefreshLayout();

        void addRoom();
    }
}
