/*
 * Lists door records in a pull-to-refresh list, with the empty label shown or hidden by the
 * presenter. DoorPresenter loads the first data once initUI has bound the views, then installs the
 * refresh listener; the DoorContract.View methods pass adapters, listeners and refresh completion
 * to the widgets.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.DoorContract;
import com.SmartHome.zhongnan.presenter.DoorPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class OpenDetailActivity extends BaseActivity implements DoorContract.View, View.OnClickListener {

    private TextView tvEmpty;
    private ImageView Exit;
    private PullToRefreshLayout layoutRefresh;
    public PullableListView lvDoor;

    @Override
    public DoorPresenter getPresenter() {
        return (DoorPresenter) super.getPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before the layout and views so getPresenter() has a DoorPresenter
        // for the calls in onCreate.
        setPresenter(new DoorPresenter());
        setContentView(R.layout.layout_door_detail);
        initUI();
        getPresenter().initData(true);
        getPresenter().initRefreshLayout();
    }

    private void initUI() {
        tvEmpty = (TextView) findViewById(R.id.doorEmpty);
        Exit = (ImageView) findViewById(R.id.ivDoorBack);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        lvDoor = (PullableListView) findViewById(R.id.lvPullable);
        // Both pull directions are enabled, so the list can be refreshed from the top and pulled
        // for more at the bottom.
        lvDoor.setPullUp(true);
        lvDoor.setPullDown(true);
        Exit.setOnClickListener(this);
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
        lvDoor.setAdapter(adapter);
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
        lvDoor.setOnItemClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        // The refresh layout's handler is cleared before the activity is torn down.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivDoorBack:
                finish();
                break;
        }
    }
}
