package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机唯一标识
 * Sent with login/autoLogin and compared with the "unique" of MQTT 9006, which tells this install
 * from another device logged in to the same account.
 */
public class UniqueUtil {

    private static final String TABLE = "UNIQUE_ID";
    private static final String KEY = "unique_id";
    private static String uniqueId;

    /**
     * A random UUID made on first use and kept in SharedPreferences, so it stays the same for the
     * life of the install and is new after a reinstall or data clear.
     */
    public static synchronized String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(TABLE, Context.MODE_PRIVATE);
            uniqueId = sp.getString(KEY, null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                sp.edit().putString(KEY, uniqueId).commit();
            }
        }
        return uniqueId;
    }
}
