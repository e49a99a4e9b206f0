/*
 * Receives lists of scene uuids and ids in its Intent. When both lists are present and a network
 * is active, it hands them to ShortCutService and closes without setting a layout.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.ShortCutService;

import java.util.ArrayList;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> arr_string = getIntent().getStringArrayListExtra("scence_uuid");
        ArrayList<Integer> arr_id = getIntent().getIntegerArrayListExtra("scence_id");

        // Both extras must be present. If either is missing, a toast is shown and this method does
        // not call finish. When the network check fails, finish still runs and only the toast from
        // isNetworkAvailable is seen.
        if (arr_string != null && arr_id != null) {
            if (isNetworkAvailable(this)) {
                Intent intent = new Intent(ShortcutActivity.this, ShortCutService.class);
                intent.putStringArrayListExtra("scence_uuid", arr_string);
                intent.putIntegerArrayListExtra("scence_id", arr_id);
                startService(intent);
            }
            finish();
        } else {
            Toast.makeText(ShortcutActivity.this, "快捷情景暂不支持当前手机", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when a context is given, an active network exists and that network reports
     * itself available. With no active network it shows the no_internet toast before returning
     * false.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            } else {
                Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }
}
