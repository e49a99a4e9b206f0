/*
 * Family list contract: the presenter loads families, sets the refresh and click listeners, and
 * reports emptiness, with event bus registration paired. The view toggles its empty state and ends
 * refreshing.
 */
package com.SmartHome.zhongnan.contract;

public interface FamilyContract {
    interface View{
        void showEmpty();
        void hideEmpty();
        void refreshDone();

    }

    interface Presenter{
        void registerEventBus();
        void unregisterEventBus();
        void initFamily();
        void initRefreshListener();
        void refresh();
        void initOnItemClickListener();
        void notifyEmpty();
    }
}
