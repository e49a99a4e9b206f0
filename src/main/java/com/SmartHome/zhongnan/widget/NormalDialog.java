/*
 * Wraps an MAlertDialog.Builder to show a notice with a title, a message and one button. The
 * button's listener is null, so a click just dismisses the dialog.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;

/**
 * 只有一个“我知道了”按钮的提示框
 */
public class NormalDialog {
    private MAlertDialog.Builder builder;

    public NormalDialog(Context context) {
        builder = new MAlertDialog.Builder(context);
    }

    public void setTitle(int titleId) {
        builder.setTitle(titleId);
    }

    public void setContentStr(int contentId) {
        builder.setMessage(contentId);
    }

    public void showPromptDialog() {
        // Each call builds and shows a new dialog from the same builder settings.
        builder.setPositiveButton("我知道了", null).create().show();
    }
}
