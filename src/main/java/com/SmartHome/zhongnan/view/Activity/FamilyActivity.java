/*
 * Shows a pull-to-refresh list of family entries and provides the FamilyContract view methods for
 * the empty label and the end of a refresh. onCreate sets the presenter and the views, then has
 * the presenter load the list, wire item clicks and refresh, and register on the event bus.
 * onDestroy reverses the registration and clears the refresh layout's handler before calling
 * super.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.FamilyContract;
import com.SmartHome.zhongnan.presenter.FamilyPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class FamilyActivity extends BaseActivity implements FamilyContract.View, View.OnClickListener {
    private TextView tvEmpty;
    public PullableListView lvFamily;
    public PullToRefreshLayout layoutRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new FamilyPresenter());
        setContentView(R.layout.activity_family);
        // The views must be found before the presenter's init calls, which come next, so that the
        // empty-label and refresh methods have their widgets.
        initUI();
        getPresenter().initFamily();
        getPresenter().initOnItemClickListener();
        getPresenter().initRefreshListener();
        getPresenter().registerEventBus();
    }

    @Override
    public FamilyPresenter getPresenter() {
        return (FamilyPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void initUI(){
        lvFamily = (PullableListView) findViewById(R.id.lvPullable);
        lvFamily.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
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
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches registerEventBus in onCreate, and it is done before the
        // layout is cleared and the activity destroyed.
        getPresenter().unregisterEventBus();
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}
