// Stand-in for the ToastTools of the lsemtmf SDK: shows a short toast; not the vendor's code.
package com.lsemtmf.genersdk.tools.commen;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {

    public static void short_Toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
