/*
 * Builds a dialog that shows a list from the caller's adapter and reports item clicks. The builder
 * keeps the adapter and item listener itself and passes the title and outside-touch flag on to a
 * shared MAlertDialog.Builder. create makes a new ListView, puts it in that builder's content area
 * and applies the common layout to a new GatewayWifiListDialog.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 网关搜到的 WiFi 列表，点一项交给监听（监听可在 create 之后再设）
 */
public class GatewayWifiListDialog extends MAlertDialog {

    protected GatewayWifiListDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Holds the title and outside-touch settings; this builder stores only the adapter and the
         * item listener itself.
         */
        private MAlertDialog.Builder base;
        private ListAdapter adapter;
        private OnItemClickListener onItemClickListener;

        public interface OnItemClickListener {
            void onItemClick(AdapterView<?> parent, View view, int position, long id);
        }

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

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            base.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public GatewayWifiListDialog create() {
            ListView listView = new ListView(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field is read when a click happens, not when create runs, so a null
                    // listener means clicks are ignored until one is set.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(parent, view, position, id);
                }
            });
            base.setContentView(listView);
            // Each create call builds a new ListView and a new dialog, and apply wraps the shared
            // title and card layout around the list.
            return base.apply(new GatewayWifiListDialog(context));
        }
    }
}
