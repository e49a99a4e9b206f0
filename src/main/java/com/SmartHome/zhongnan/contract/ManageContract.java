/*
 * Declares an empty View and a Presenter whose only member is navigating to a given Activity
 * class.
 */
package com.SmartHome.zhongnan.contract;

public interface ManageContract {
    interface View {
    }

    interface Presenter {
        void toActivity(Class targetActivity);
    }
}
