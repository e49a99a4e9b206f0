/*
 * Keeps the signed-in user for widget code in a lazily created singleton; the getter returns null
 * until setCurrentUserModel runs and again after clearCurrentUser.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.model.UserModel;

public class WidgetUserManager {

    public static volatile WidgetUserManager widgetUserManager;

    public static  WidgetUserManager getWidgetUserManager(){
        // Double-checked locking on the class; the volatile field lets other threads see the
        // finished instance.
        if(widgetUserManager==null){
            synchronized (WidgetUserManager.class){
                if(widgetUserManager==null){
                    widgetUserManager=new WidgetUserManager();
                }
            }
        }
        return  widgetUserManager;
    }

    private UserModel currentUserModel;

    // Return current user.
    public UserModel getCurrentUserModel() {
        return currentUserModel;
    }

    //Set current user.
    public void setCurrentUserModel(UserModel currentUserModel) {
        this.currentUserModel = currentUserModel;
    }

    //Remove current user
    public  void clearCurrentUser(){
        if(currentUserModel!=null)
            currentUserModel=null;
    }
}
