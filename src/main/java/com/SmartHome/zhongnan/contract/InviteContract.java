/*
 * Covers an invite-by-phone screen: the Presenter loads the family id and contacts, and handles
 * invites and phone picks. The View shows an empty hint or a chosen number.
 */
package com.SmartHome.zhongnan.contract;

public interface InviteContract {
    interface View {
        void showEmpty();
        void hideEmpty();
        void setPhoneNumber(String phoneNumber);
    }

    interface Presenter {
        void getFamilyId();
        void initContact();
        void invite(String phone);
        /**
         * Picking a contact and sending the invite are separate calls, both taking the phone as a
         * plain string.
         */
        void selectPhone(String phone);
        void resetList();
    }
}
