/*
 * Shows the Wi-Fi device list inside a pull-to-refresh layout driven by a
 * WifiDeviceManagerPresenter. onCreate binds the views, then has the presenter set up the devices
 * and the refresh layout and subscribe to the event bus. The setter methods let the presenter
 * install the list adapter, the refresh listener and the item click listener, and refreshDone ends
 * a pull. showEmpty and hideEmpty switch the empty-state label.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.WifiDeviceContract;
import com.SmartHome.zhongnan.presenter.WifiDeviceManagerPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class WifiDeviceManagerActivity extends BaseActivity implements WifiDeviceContract.View, View.OnClickListener {
    private TextView tvEmpty;
    private PullableListView lvIR;
    private PullToRefreshLayout layoutRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new WifiDeviceManagerPresenter());
        setContentView(R.layout.activity_manage_wifi_device);
        initUI();
        // Views are bound first, so the setters on this view can be used as soon as the presenter
        // starts.
        getPresenter().initWifiDevice();
        getPresenter().initRefreshLayout();
        getPresenter().registerEventBus();
    }

    private void initUI() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        lvIR = (PullableListView) findViewById(R.id.lvPullable);
        lvIR.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public WifiDeviceManagerPresenter getPresenter() {
        return (WifiDeviceManagerPresenter) super.getPresenter();
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        lvIR.setAdapter(adapter);
    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvIR.setOnItemClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        getPresenter().unregisterEventBus();
        // The refresh layout's clearHandler is called while the view still exists, after
        // unregistering from the event bus and before super.onDestroy.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}
