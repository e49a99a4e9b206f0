/*
 * Runs a screen that lists remote-control brands in a pull-to-refresh list with a letter slide bar
 * for jumping through it, while a YKBrandPresenter fills it in. onCreate registers the activity
 * with ActivityManager, attaches the presenter, finds the widgets and only then asks the presenter
 * to load data and install its letter, refresh and item-click handlers. The presenter reaches back
 * through the View methods to set the adapter and listeners, show or hide the empty text and end a
 * refresh. While the screen is in the foreground, an MQTT listener keeps the header showing
 * whether the current remote center is online.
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
import com.SmartHome.zhongnan.presenter.YKBrandPresenter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;
import com.SmartHome.zhongnan.widget.SlideBar;

public class YKBrandActivity extends BaseActivity implements YKBrandContract.View{

	private ImageView ivBack, ivOnline;
	public PullableListView YKList;
	public TextView tvBrand, tvLetter;
	private SlideBar slideBar;
	private TextView tvEmpty;
	private PullToRefreshLayout layoutRefresh;

	public int tid;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getActivityManager().addykActivity(this);


		setPresenter(new YKBrandPresenter(){});

		//这里是自己写的绑定presenter联系
		setContentView(R.layout.act_brand);
		// A missing "tid" extra yields -1, and that value is still passed on to the item-click
		// setup below.
		this.tid = this.getIntent().getIntExtra("tid", -1);
		initUI();
		// With no network the initial load is skipped, but the letter, refresh and click handlers
		// are still installed, so a later pull-down can retry.
		if(NetManager.getNetManager().isNetworkAvailable(this)){
			getPresenter().initYK();
		}
		getPresenter().initOnTouchLetter();
		getPresenter().initRefreshLayout();
		// The View callbacks below dereference the widgets found in initUI, so initUI has to run
		// before any of these presenter calls.
		getPresenter().initOnItemClickListener(this.tid);
	}

	@Override
	public YKBrandPresenter getPresenter() {
		return (YKBrandPresenter) super.getPresenter();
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
		// The current device is read without a null check, so one must already be selected before
		// this screen resumes.
		if(YKManager.getykManager().getCurrentDevice().getOnline()){
			tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
			ivOnline.setImageResource(R.drawable.shape_online);
		}else{
			tvBrand.setText("遥控中心离线");
			ivOnline.setImageResource(R.drawable.shape_offline);
		}
		MqttManager.getMqttManager().reConnect();
		// The listener is registered here and cleared in onPause, so device-state pushes only
		// update this header while the screen is visible.
		MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
			@Override
			public void updateDeviceState(YKCenterModel ykModel) {

				// Only updates for the selected remote center matter, and the shown name is taken
				// from the stored current device, not from the pushed model.
				if (ykModel.getId().equals(YKManager.getykManager().getCurrentDevice().getId())) {
					if (ykModel.getOnline()) {
						tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
						ivOnline.setImageResource(R.drawable.shape_online);
					}else{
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
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		YKList.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener onRefreshListener) {
		layoutRefresh.setOnRefreshListener(onRefreshListener);
	}

	@Override
	public void setOnTouchLetterChangeListenner(SlideBar.OnTouchLetterChangeListenner onTouchLetterChangeListenner) {
			slideBar.setOnTouchLetterChangeListenner(onTouchLetterChangeListenner);
	}

	@Override
	public void refreshDone() {
		layoutRefresh.refreshFinish(0);
	}

	@Override
	protected void onDestroy() {
		// The refresh layout's handler is cleared before the activity is torn down.
		layoutRefresh.clearHandler();
		super.onDestroy();
	}
}
