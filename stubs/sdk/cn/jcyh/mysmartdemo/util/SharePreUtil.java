// Stand-in for the doorbell SDK demo's SharePreUtil: string preferences of the doorbell module; not the vendor's code.
package cn.jcyh.mysmartdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
    private static SharePreUtil instance;
    private final SharedPreferences preferences;

    private SharePreUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("doorbell", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreUtil getInstance(Context context) {
        if (instance == null) instance = new SharePreUtil(context);
        return instance;
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
