/*
 * Shows the brand list for the device type passed as "tid", with a pull-down refresh list and a
 * letter side bar. The screen only binds widgets; the presenter supplies the adapter and the item,
 * refresh and letter listeners through the YKBrandContract.View methods at the end of the class.
 * The header mirrors the current remote center's online state while the screen is resumed.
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
import com.SmartHome.zhongnan.contract.YKBrandContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.NewYKBrandPresenter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;
import com.SmartHome.zhongnan.widget.SlideBar;

public class NewYKBrandActivity extends BaseActivity implements YKBrandContract.View {

    public PullableListView YKList;
    private SlideBar slideBar;
    public TextView tvLetter;
    private TextView tvEmpty;
    public TextView tvBrand;
    private ImageView ivOnline;
    private PullToRefreshLayout layoutRefresh;
    private ImageView ivBack;

    /**
     * Type id from the launching intent, -1 when absent; handed to the presenter's item-click
     * setup.
     */
    public int tid;

    @Override
    public NewYKBrandPresenter getPresenter() {
        return (NewYKBrandPresenter) super.getPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with ActivityManager's new-remote activity list, as the matching
        // screen also does.
        ActivityManager.getActivityManager().addNewykActivity(this);
        setPresenter(new NewYKBrandPresenter() {});
        setContentView(R.layout.act_brand);
        tid = getIntent().getIntExtra("tid", -1);
        // Run before the presenter calls below so the list, side bar and refresh layout their View
        // methods reach are already bound.
        initUI();
        // Brand data is requested only when a network is available; the listeners are installed
        // either way, so a later pull-down refresh can still reach the presenter.
        if (NetManager.getNetManager().isNetworkAvailable(this)) {
            getPresenter().initYK();
        }
        getPresenter().initOnTouchLetter();
        getPresenter().initRefreshLayout();
        getPresenter().initOnItemClickListener(tid);
    }

    private void initUI() {
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvLetter = (TextView) findViewById(R.id.tvLetter);
        slideBar = (SlideBar) findViewById(R.id.slideBar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        YKList = (PullableListView) findViewById(R.id.lvPullable);
        // Only pull-down is enabled: the list can be refreshed but not paged by pulling up.
        YKList.setPullDown(true);
        YKList.setPullUp(false);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current remote center's name or the offline text with the matching indicator
        // when the screen comes back.
        if (YKManager.getykManager().getCurrentDevice().getOnline()) {
            tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
            ivOnline.setImageResource(R.drawable.shape_online);
        } else {
            tvBrand.setText("遥控中心离线");
            ivOnline.setImageResource(R.drawable.shape_offline);
        }
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(
                new IDeviceControllerListener() {
                    @Override
                    public void updateDeviceState(YKCenterModel model) {
                        // Read when each update arrives, so the comparison and name use whatever
                        // device YKManager holds at that moment.
                        YKCenterModel currentDevice = YKManager.getykManager()
                                .getCurrentDevice();
                        if (model.getId().equals(currentDevice.getId())) {
                            if (model.getOnline()) {
                                tvBrand.setText(currentDevice.getName());
                                ivOnline.setImageResource(R.drawable.shape_online);
                            } else {
                                tvBrand.setText("遥控中心离线");
                                ivOnline.setImageResource(R.drawable.shape_offline);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener so MQTT device updates stop reaching this screen while it is
        // paused.
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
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
        YKList.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        YKList.setOnItemClickListener(listener);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }

    @Override
    public void setOnTouchLetterChangeListenner(SlideBar.OnTouchLetterChangeListenner listenner) {
        slideBar.setOnTouchLetterChangeListenner(listenner);
    }

    @Override
    public void refreshDone() {
        // Ends the refresh layout's refreshing state once the presenter has new data.
        layoutRefresh.refreshFinish(0);
    }
}
