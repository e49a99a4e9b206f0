/*
 * Describes a device picker for timers: the Presenter loads devices, selects one by a string id
 * and resets the list, and the View toggles the empty hint.
 */
package com.SmartHome.zhongnan.contract;

public interface TimerDevContract {
    interface View {
        void showEmpty();

        void hideEmpty();
    }

    interface Presenter {
        void initDevices();

        void notifyEmpty();

        void selectDev(String contactId);

        void resetList();
    }
}
