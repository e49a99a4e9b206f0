/*
 * Family detail contract: the presenter fills the view's head image, by int id or by URL, and its
 * names, and flags whether this is the user's own family. It renames, deletes, leaves, invites to
 * or transfers the family, and loads its member list with a click listener.
 */
package com.SmartHome.zhongnan.contract;

public interface FamilyInfoContract {
    interface View{
        void sethead(int id);
        void setHead(String url);
        void setUsername(String username);
        void setName(String name);
        void setFamilyName(String familyName);
        void setIsMyFamily(boolean isMyFamily);
        void hideEmpty();
        void showEmpty();
    }

    interface Presenter{
        void getFamily();
        String getFamilyName();
        void editFamilyName(String familyName);
        void deleteFamily();
        void exit();
        void invite();
        void transferFamily(String username);
        void initFamilyMember();
        void getFamilyMember();
        void initOnItemClickListener();
        void notifyEmpty();
    }
}
