/*
 * Shows a dialog with one single-line text box, built entirely in the constructor. The constructor
 * passes a padded layout and two buttons to MAlertDialog.Builder.apply on this instance. The
 * confirm button hands the trimmed text to onYesClick and the cancel button calls onNoClick. A
 * null listener means either button only closes the dialog.
 */
package com.SmartHome.zhongnan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 带一个输入框的对话框，确定时把输入内容交给监听，点任一按钮都会关闭
 */
public class ImputDialog extends MAlertDialog {

    public interface MyInputClickListner {
        /** view 是输入框，context 是去掉首尾空格后的输入内容 */
        void onYesClick(Dialog dialog, View view, String context);

        void onNoClick(View view);
    }

    public ImputDialog(Context context, String title, String hint, String defaultText, String ok, String cancel,
                       final MyInputClickListner listener) {
        super(context);
        final EditText etInput = new EditText(context);
        etInput.setSingleLine(true);
        etInput.setHint(hint);
        if (defaultText != null) {
            etInput.setText(defaultText);
            // Puts the cursor after the prefilled text: for "abc" the cursor goes to position 3,
            // so typing appends.
            etInput.setSelection(defaultText.length());
        }
        LinearLayout layout = new LinearLayout(context);
        // Uses 16dp on the left and right and 8dp below, with none on top, because the title row
        // above already has bottom padding.
        int pad = dp(context, 16);
        layout.setPadding(pad, 0, pad, pad / 2);
        layout.addView(etInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new Builder(context).setTitle(title).setContentView(layout)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before the callback because a non-null button listener
                        // replaces apply's default close-on-click; without this line the dialog
                        // would stay open.
                        dialog.dismiss();
                        if (listener != null)
                            listener.onYesClick(ImputDialog.this, etInput, etInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onNoClick(etInput);
                    }
                })
                .apply(this);
    }
}
