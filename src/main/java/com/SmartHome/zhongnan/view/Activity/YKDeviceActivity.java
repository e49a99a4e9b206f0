/*
 * Runs a screen that shows a grid of remote-control types for one remote center, picked from a
 * spinner of YKManager.gizWifiDevices. onCreate makes the first center current, registers with
 * EventBus, builds the grid and spinner, then lets YKDevicePresenter install the grid click
 * handler. Picking a center in the spinner makes it current and refills the grid names, with a
 * different name set for new and old centers. EventBus learn-code events either open a naming
 * dialog that stops learning and asks the presenter to add the remote, or, while matching, send
 * the received code to the presenter. onResume picks between the spinner and the empty text and
 * hooks MQTT online updates, which onPause unhooks and onDestroy follows by leaving EventBus.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.YKGridViewAdapter;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKViewModel;
import com.SmartHome.zhongnan.model.YkMatchModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.YKDevicePresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.MGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YKDeviceActivity extends BaseActivity {

	public YKViewModel ykViewModel;
	private MGridView yk_grid;

	private List<String> viewNames;
	public int tid;

	/**
	 * Room chosen in the naming dialog's spinner, kept as a spinner position and turned into a
	 * room id only when OK is pressed.
	 */
	public int roomIndex;
	/**
	 * Within this class, isMatch blocks the naming dialog and sends incoming codes to matching
	 * instead, and iscanLearn and iscanClick are set true when the dialog opens.
	 */
	public boolean iscanLearn = false,iscanClick = true,isMatch = false,isFirst = true,doAdd = false;
	/**
	 * Guards against stacking naming dialogs when start events repeat, and is reset by the
	 * dialog's dismiss listener.
	 */
	private boolean iseditShow = false;
	private YKGridViewAdapter YKGridadapter;

	private ImageView ivOnline;
	private TextView tvEmpty;
	private Spinner devicesSpinner;
	private ImageView ivBack;
	public YkMatchLinstern ykMatchLinstern;
	private String deviceId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_code_api);

		ActivityManager.getActivityManager().addykActivity(this);
		ActivityManager.getActivityManager().addNewykActivity(this);
		setPresenter(new YKDevicePresenter(){});

		ykViewModel = new YKViewModel();
		//EventBus监听
		if(YKManager.getykManager().gizWifiDevices.size()>0){
			// The current center must be set before initView, because the grid's name set and
			// adapter are built from it.
			YKManager.getykManager().setCurrentDevice(YKManager.getykManager().gizWifiDevices.get(0));
		}
		EventBus.getDefault().register(this);
		this.initView();
		getPresenter().initLinstern();
	}

	@Override
	public YKDevicePresenter getPresenter() {
		return (YKDevicePresenter) super.getPresenter();
	}

	public void initView(){

		devicesSpinner = (Spinner) findViewById(R.id.devices);
		ivOnline = (ImageView) findViewById(R.id.ivOnline);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);

		yk_grid = (MGridView) findViewById(R.id.yk_grid);


		ivBack = (ImageView) findViewById(R.id.btnBack);


		if(YKManager.getykManager().getCurrentDevice()!=null&&YKManager.getykManager().getCurrentDevice().isNew())
		viewNames = new ArrayList<String>(Arrays.asList(ykViewModel.getNames(true)));
		else{
			viewNames = new ArrayList<String>(Arrays.asList(ykViewModel.getNames(false)));
		}
			// The adapter holds this same viewNames list, which is why the spinner handler refills
			// it with clear and addAll instead of assigning a new list.
			YKGridadapter = new YKGridViewAdapter(YKDeviceActivity.this, YKManager.getykManager().getCurrentDevice() , viewNames);
		yk_grid.setAdapter(YKGridadapter);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//初始化设备列表
		List<String> list = new ArrayList<>();
		for(int i=0;i<YKManager.getykManager().gizWifiDevices.size();i++){
			list.add(YKManager.getykManager().gizWifiDevices.get(i).getName());
		}
		// Names are added in gizWifiDevices order, so a spinner position is also an index into
		// gizWifiDevices.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(YKDeviceActivity.this,R.layout.spinner_item_ir,list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//添加配置好的适配器给spinner
		devicesSpinner.setAdapter(adapter);
		// Android normally reports the first item as selected once the spinner is laid out, so
		// this also runs at start and reapplies the center chosen in onCreate.
		devicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (YKManager.getykManager().gizWifiDevices.get(position).getOnline()) {
					ivOnline.setImageResource(R.drawable.shape_online);
				}else{
					ivOnline.setImageResource(R.drawable.shape_offline);
				}
				YKManager.getykManager().setCurrentDevice(YKManager.getykManager().gizWifiDevices.get(position));
				viewNames.clear();
				YKGridadapter.setYkCenterModel( YKManager.getykManager().getCurrentDevice());
				viewNames.addAll(Arrays.asList(ykViewModel.getNames(YKManager.getykManager().getCurrentDevice().isNew())));
				YKGridadapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public interface YkMatchLinstern{
		public void getMode(List<YkMatchModel> ykMatchModelList);
	}
	public void setYkMatchLinstern(YkMatchLinstern ykMatchLinstern){
		this.ykMatchLinstern = ykMatchLinstern;
	}

	public void initLinstern(AdapterView.OnItemClickListener clickListener){
		yk_grid.setOnItemClickListener(clickListener);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage event) {
		if (event.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN")) {
			// The "learn_code" extra is either a state word or, during matching, the received code
			// itself, and it falls back to "" when absent.
			String mode = (String) event.get("learn_code", "");
			if("IR_LEARN_START".equals(mode)){
				if(isMatch){
					return;
				}
				if(iseditShow==true)return;
				iseditShow = true;
				iscanLearn = true;
				iscanClick = true;

				MAlertDialog.Builder builder = new MAlertDialog.Builder(YKDeviceActivity.this);
				builder.setTitle("为设备命名");

				LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_yk_name,null);
				builder.setContentView(view);

				String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
				// A null room list becomes an empty array, so the adapter still gets a valid
				// array.
				if (roomNames == null) {
					roomNames = new String[0];
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						roomNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner spinner = (Spinner) view.findViewById(R.id.spDeviceRoom);
				spinner.setAdapter(adapter);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						roomIndex = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
				final EditText etYKName = (EditText) view.findViewById(R.id.etYKName);
				// The name field is prefilled with the type name for tid, looked up with the
				// new-center or old-center table to match the current center.
				if(YKManager.getykManager().getCurrentDevice().isNew()){
					etYKName.setText(YKManager.getykManager().getNewTypeByTid(tid));
				}else{
					etYKName.setText(YKManager.getykManager().getTypeByTid(tid));
				}

				final Tools tools=new Tools();
				tools.setEditTextInhibitInputSpeChat(this,etYKName);

				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing first means the dismiss listener clears iseditShow even when
						// an empty name returns early, so an empty name closes the dialog with
						// only a toast.
						dialog.dismiss();
						String name = etYKName.getText().toString().trim();
						if ("".equals(name)) {
							showToast("请为遥控中心命名");
							return;
						}

						// With no network nothing further happens, learning is not stopped and
						// nothing is added.
						if(NetManager.getNetManager().isNetworkAvailable(YKDeviceActivity.this)){
							tools.hideInput(YKDeviceActivity.this,etYKName);
							MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getCurrentDevice());
							int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
							// A room id of 0 is treated as no usable room, so the remote is not
							// added and the user is asked to retry.
							if (roomId != 0) {
								getPresenter().addYK(name, roomId);
							} else {
								showToast("请重试");
							}

						}
					}
				});

				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getCurrentDevice());
					}
				});

				MAlertDialog alertDialog = builder.create();
				// The dismiss listener covers both buttons and any other dismissal, so the next
				// start event can open a new dialog.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						iseditShow = false;
					}
				});
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
			}else if("IR_LEARN_TIMEOUT".equals(mode)){

			}else{
				// Any other value is passed to getID as a code only while matching, and is ignored
				// otherwise.
				if( isMatch)
				{
					showLongToast(R.string.ir_match_data);
					getPresenter().getID(mode);

				}

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no centers the spinner is hidden, the empty text is shown and no MQTT listener is
		// registered.
		if(YKManager.getykManager().gizWifiDevices.size()>0){
			devicesSpinner.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			// getCurrentDevice is non-null here because onCreate made the first center current
			// whenever the list was non-empty.
			if (YKManager.getykManager().getCurrentDevice().getOnline()) {
				ivOnline.setImageResource(R.drawable.shape_online);
			}else{
				ivOnline.setImageResource(R.drawable.shape_offline);
			}
			MqttManager.getMqttManager().reConnect();
			MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
				@Override
				public void updateDeviceState(YKCenterModel ykModel) {
					// Pushes for centers other than the current one are ignored.
					if (ykModel.getId().equals(YKManager.getykManager().getCurrentDevice().getId())) {
						if (ykModel.getOnline()) {
							ivOnline.setImageResource(R.drawable.shape_online);
						}else{
							ivOnline.setImageResource(R.drawable.shape_offline);
						}
					}
				}
			});
		}else{
			devicesSpinner.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			ivOnline.setImageResource(R.drawable.shape_offline);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MqttManager.getMqttManager().setOnDeviceControllerListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the EventBus registration in onCreate so events stop reaching this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
