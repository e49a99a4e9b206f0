// Stand-in for the doorbell SDK demo's SharePreUtil: string preferences of the doorbell module; not the vendor's code.
package cn.jcyh.mysmartdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
    private static SharePreUtil instance;
    private final Context app;
    private final SharedPreferences preferences;

    private SharePreUtil(Context context) {
        app = context.getApplicationContext();
        preferences = app.getSharedPreferences("doorbell", Context.MODE_PRIVATE);
    }

    /** One instance per Application (a new process, or a test's new Application, gets its own). */
    public static synchronized SharePreUtil getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) instance = new SharePreUtil(context);
        return instance;
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
