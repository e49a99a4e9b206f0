/*
 * Process-wide holder for one JSUserModel, created lazily with double-checked locking; getJSUser
 * returns null until setJSUser is called, and each set replaces the previous value.
 */
package com.SmartHome.zhongnan.util.Manager;

import com.SmartHome.zhongnan.model.JSUserModel;

public class JSUserManager {
    private JSUserModel jsUserModel;

    private static volatile JSUserManager userManager = null;

    private JSUserManager() {
    }

    public static JSUserManager getUserManager(){
        if(userManager == null){
            synchronized (JSUserManager.class) {
                if(userManager == null)
                    userManager = new JSUserManager();
            }
        }
        return userManager;
    }

    public void setJSUser(JSUserModel jsUserModel){
        this.jsUserModel = jsUserModel;
    }

    public JSUserModel getJSUser(){
        return this.jsUserModel;
    }
}
