/*
 * Builds a dialog with a ListView in the middle that is filled by the caller's adapter. The
 * builder sends the title and buttons to a shared MAlertDialog.Builder and keeps the adapter and
 * the last created dialog itself. changeTitle updates both the stored title, used by any later
 * create call, and the visible title of that last dialog.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 中间是列表的对话框，列表内容由调用者的 adapter 提供，标题可在显示后修改
 */
public class MListDialog extends MAlertDialog {

    protected MListDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private MAlertDialog.Builder base;
        private ListAdapter adapter;
        private MListDialog dialog;

        public Builder(Context context) {
            this.context = context;
            base = new MAlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            base.setTitle(title);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            base.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            base.setNegativeButton(text, listener);
            return this;
        }

        /** 每次调用都按当前设置新建一个对话框，changeTitle 作用于最后建的那个 */
        public MListDialog create() {
            ListView listView = new ListView(context);
            listView.setAdapter(adapter);
            // Each create call passes a new ListView, so dialogs created earlier keep their own
            // list.
            base.setContentView(listView);
            dialog = base.apply(new MListDialog(context));
            return dialog;
        }

        public void changeTitle(String title) {
            // Also stores the new title, so a later create call uses it.
            base.setTitle(title);
            // Before create has run, dialog is null and only the stored title changes.
            if (dialog != null)
                dialog.setTitle(title);
        }
    }
}
