/*
 * Shows the gateway list inside a pull-to-refresh layout and hands all data work to
 * GatewayPresenter. The presenter fills the list through setListAdapter, wires item clicks and
 * pull refresh through the setters, and toggles the empty hint. initUI runs first so the widgets
 * exist before the presenter steps start. The presenter registers with the event bus in onCreate
 * and unregisters in onDestroy.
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
import com.SmartHome.zhongnan.contract.GatewayContract;
import com.SmartHome.zhongnan.presenter.GatewayPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class GatewayActivity extends BaseActivity implements GatewayContract.View, View.OnClickListener {

    public PullableListView lvGateway;
    private PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new GatewayPresenter());
        setContentView(R.layout.activity_gateway);
        initUI();
        getPresenter().initGateway();
        getPresenter().initRefreshLayout();
        getPresenter().registerEventBus();
        getPresenter().checkIntent();
    }

    @Override
    public GatewayPresenter getPresenter() {
        return (GatewayPresenter) super.getPresenter();
    }

    private void initUI(){
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        lvGateway = (PullableListView) findViewById(R.id.lvPullable);
        // Allows the list to be pulled down, which is the gesture that starts a refresh in the
        // surrounding layout.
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
        // showEmpty and hideEmpty only toggle the hint and leave the list itself untouched.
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
        // Called once a refresh has completed, to end the pull-to-refresh state.
        layoutRefresh.refreshFinish(0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus and clears the refresh layout's handler before the base
        // teardown, so no pending event or queued message reaches a destroyed screen.
        getPresenter().unregisterEventBus();
        layoutRefresh.clearHandler();
        super.onDestroy();
    }


}
