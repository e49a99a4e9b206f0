/*
 * Lists cameras in a pull-to-refresh list. Its adapter, refresh and item-click listeners and empty
 * state are set up by CameraPresenter through this activity's view methods, while the activity
 * itself only binds views and forwards lifecycle steps.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.CameraContract;
import com.SmartHome.zhongnan.presenter.CameraPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class CameraActivity extends BaseActivity implements CameraContract.View, View.OnClickListener {

    public PullableListView lvCamera;
    private PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new CameraPresenter());

        setContentView(R.layout.activity_managecamera);

        // initUI runs first so lvCamera, layoutRefresh and tvEmpty exist before the presenter is
        // asked to set up the list and the refresh behaviour.
        initUI();
        getPresenter().initCamera();
        getPresenter().initRefreshLayout();
        // The registration here is paired with unregisterBroadcast in onDestroy.
        getPresenter().registerBroadcast();
    }

    private void initUI() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        lvCamera = (PullableListView) findViewById(R.id.lvPullable);
        lvCamera.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only btnBack is handled here; any other id does nothing.
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public CameraPresenter getPresenter() {
        return (CameraPresenter) super.getPresenter();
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
    public void setListAdapter(ListAdapter listAdapter) {
        lvCamera.setAdapter(listAdapter);
    }

    @Override
    public void refreshDone() {
        // Stops the refresh animation that a pull-down started.
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener onRefreshListener) {
        layoutRefresh.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        lvCamera.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onDestroy() {
        getPresenter().unregisterBroadcast();
        // Clears the refresh layout's queued work before the activity is destroyed.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}
