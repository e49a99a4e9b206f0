// Stand-in for the doorbell demo's Utils: finds the running Application; not the vendor's code.
package com.szjcyh.demo.utils;

import android.app.Application;

public class Utils {
    private static Application app;

    /** The process's Application, looked up once through ActivityThread. */
    public static synchronized Application getApp() {
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return app;
    }
}
