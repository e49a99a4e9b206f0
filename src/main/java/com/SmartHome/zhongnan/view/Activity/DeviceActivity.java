/*
 * Shows a pull-to-refresh list of gateways and provides the DeviceContract view methods the
 * presenter uses to set the adapter, show or hide the empty label and end a refresh. onCreate sets
 * the presenter and the views, then has the presenter load gateways, attach refresh handling,
 * register on the event bus and check the launching intent. onDestroy unregisters and clears the
 * refresh layout's handler before calling super.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.DeviceContract;
import com.SmartHome.zhongnan.presenter.DevicePresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class DeviceActivity extends BaseActivity implements DeviceContract.View, View.OnClickListener {

    private TextView tvEmpty;
    private PullToRefreshLayout layoutRefresh;
    public PullableListView lvGateway;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new DevicePresenter());
        setContentView(R.layout.activity_device);
        // The presenter calls come after initUI so that any view method they reach finds tvEmpty,
        // layoutRefresh and lvGateway already assigned.
        initUI();
        getPresenter().initGateway();
        getPresenter().initRefreshLayout();
        getPresenter().registerEventBus();
        getPresenter().checkIntent();
    }

    @Override
    public DevicePresenter getPresenter() {
        return (DevicePresenter) super.getPresenter();
    }
    private void initUI(){
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        lvGateway = (PullableListView) findViewById(R.id.lvPullable);
        lvGateway.setPullDown(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
        }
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
        lvGateway.setAdapter(adapter);
    }
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvGateway.setOnItemClickListener(listener);
    }
    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }
    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    protected void onDestroy() {
        // This undoes registerEventBus from onCreate, before the layout and the activity are torn
        // down, so that events stop reaching this screen first.
        getPresenter().unregisterEventBus();
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}
