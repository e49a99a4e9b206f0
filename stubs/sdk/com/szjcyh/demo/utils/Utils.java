// Stand-in for the doorbell demo's Utils: finds the running Application; not the vendor's code.
package com.szjcyh.demo.utils;

import android.app.Application;

public class Utils {

    /** The process's current Application, looked up through ActivityThread. */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
