/*
 * Re-registers the current user's push alias whenever the system locale changes, so the alias
 * carries a suffix for the new language.
 */
package com.SmartHome.zhongnan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Tools;

public class LocaleChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            Log.d("LocaleChangeReceiver", "onReceive: ");
            // The alias is the user's uid plus "_zh" when the Tools check reports Chinese,
            // otherwise "_en". For example, uid 42 gives "42_zh". The same uid is also passed as
            // the second argument of setAlias.
            if (new Tools().isLanguageZH()) {
                JPushInterface.setAlias(context.getApplicationContext(), UserManager.getUserManager().getCurrentUser(context).uid,UserManager.getUserManager().getCurrentUser(context).uid+"_zh");
            } else {
                JPushInterface.setAlias(context.getApplicationContext(), UserManager.getUserManager().getCurrentUser(context).uid,UserManager.getUserManager().getCurrentUser(context).uid+"_en");
            }
        }

    }
}
