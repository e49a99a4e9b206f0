/*
 * Shows the same pull-to-refresh infrared list driven by IrYKPresenter, plus a device listener on
 * MqttManager. The listener is installed in onResume and cleared in onPause, so it is only set
 * while the activity is in the foreground. When an update reports a firmware version different
 * from the one the presenter holds, the presenter's value is replaced and a success toast is
 * shown. onDestroy unregisters the event bus and clears the refresh handler.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.IrYKContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.presenter.IrYKPresenter;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class IrYKActivity extends BaseActivity implements IrYKContract.View, View.OnClickListener {

    private TextView tvEmpty;
    private PullToRefreshLayout layoutRefresh;
    private PullableListView lvIR;
    /**
     * Built once in initUI, then attached to and detached from MqttManager as the activity resumes
     * and pauses.
     */
    private IDeviceControllerListener deviceControllerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new IrYKPresenter());
        setContentView(R.layout.activity_manage_ir_yk);
        initUI();
        getPresenter().initIR();
        getPresenter().initRefreshLayout();
        getPresenter().registerEventBus();
    }

    private void initUI() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        lvIR = (PullableListView) findViewById(R.id.lvPullable);
        lvIR.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        deviceControllerListener = new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                String fw = model.getFw_ver();
                // equals is called on the presenter's stored fw, so it must be non-null before the
                // first update arrives. For example, with "1.0" stored, an update with "1.1" shows
                // the toast once, and a repeat "1.1" shows nothing.
                if (!getPresenter().fw.equals(fw)){
                    getPresenter().fw = fw;
                    showToast("操作成功");
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume because onPause clears it.
        MqttManager.getMqttManager().setOnDeviceControllerListener(deviceControllerListener);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that no update toast is raised while the activity is
        // paused.
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
        super.onPause();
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
    public IrYKPresenter getPresenter() {
        return (IrYKPresenter) super.getPresenter();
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
        // Undoes the event-bus registration from onCreate and clears the refresh layout's handler
        // before the base teardown.
        getPresenter().unregisterEventBus();
        layoutRefresh.clearHandler();
        super.onDestroy();
    }

}
