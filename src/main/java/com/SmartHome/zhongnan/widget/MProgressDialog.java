/*
 * Builds the loading indicator in the constructor: a centred, dark, translucent rounded panel with
 * a spinner and a fixed label, over a lightly dimmed screen. It does not use MAlertDialog's
 * builder but reuses its dp helper. Only outside touches are turned off, so the dialog stays
 * cancelable in the base Dialog's default way.
 */
package com.SmartHome.zhongnan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的转圈提示框，点外面不会关闭
 */
public class MProgressDialog extends Dialog {

    public MProgressDialog(Context context) {
        super(context);
        // Must come before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = MAlertDialog.dp(context, 20);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC is 204 out of 255, about 80% opaque black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(MAlertDialog.dp(context, 8));
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText("加载中...");
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, pad / 2, 0, 0);
        root.addView(tv);
        setContentView(root);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // A transparent window background means only the rounded panel is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of 0.2 darkens the screen behind only slightly, on a scale where 0 is
            // no dimming and 1 is fully dark.
            getWindow().setDimAmount(0.2f);
        }
    }
}
