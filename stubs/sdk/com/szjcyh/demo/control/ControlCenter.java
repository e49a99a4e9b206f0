// Stand-in for the doorbell demo's ControlCenter: holds the signed-in doorbell cloud user; not the vendor's code.
package com.szjcyh.demo.control;

import cn.jcyh.nimlib.entity.UserRequest;

public class ControlCenter {
    private static final UserManager userManager = new UserManager();

    public static UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        private UserRequest user;

        public synchronized void setUser(UserRequest user) {
            this.user = user;
        }
    }
}
