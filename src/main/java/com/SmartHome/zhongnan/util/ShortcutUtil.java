package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * 桌面快捷方式工具
 */
public class ShortcutUtil {

    /**
     * 判断桌面上是否已有该名称的快捷方式
     * Asks the home launcher's favorites table for a row with this title. A launcher that does not
     * share its table (or any error) counts as "not found".
     */
    public static boolean isShortCutExist(Context context, String title) {
        String authority = getLauncherAuthority(context);
        Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"title"}, "title=?",
                    new String[]{title}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The provider of the current home app whose read permission ends in READ_SETTINGS, or the
     * classic launcher authority when none is found.
     */
    private static String getLauncherAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        try {
            ResolveInfo resolveInfo = pm.resolveActivity(home, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                ProviderInfo[] providers = pm.getPackageInfo(resolveInfo.activityInfo.packageName,
                        PackageManager.GET_PROVIDERS).providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.readPermission != null && provider.readPermission.endsWith("READ_SETTINGS")) {
                            return provider.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "com.android.launcher.settings";
    }
}
