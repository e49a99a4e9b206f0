// Stand-in for the doorbell SDK demo's ToastUtil: shows a short toast; not the vendor's code.
package cn.jcyh.mysmartdemo.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
