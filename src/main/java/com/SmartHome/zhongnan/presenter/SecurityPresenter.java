/*
 * Drives the security screen. It lists every alert sensor and camera of the current family with an
 * arm switch, shows how many are armed, and lets the user edit a camera's motion detection,
 * sensitivity, alarm receipt and buzzer. Switch taps send commands through MqttManager for sensors
 * and P2PHandler for cameras. Replies come back through the MQTT status listener and EventBus
 * events, which clear the spinner rows in operateDevs and refresh the list and the percentage.
 * Touch listeners set isOperateSwitch or isHandOperate, so state changes made from code send
 * nothing; the register and listener setup calls must be matched by their clear and unregister
 * calls.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.SecurityContract;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.VibratorManager;
import com.SmartHome.zhongnan.util.OnGetDevStatusListener;
import com.SmartHome.zhongnan.util.OperateResult;
import com.SmartHome.zhongnan.view.Activity.SecurityActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 安全防护页面的逻辑处理
 */
public class SecurityPresenter extends BasePresenter implements SecurityContract.Presenter {

    //列表布局
    private ListAdapter listAdapter;
    //列表项
    Category category;
    //用于设置动画的记录
    private List<String> operateDevs = new ArrayList<>();
    //监听开关所用的变量
    private boolean isOperateSwitch;
    //守护百分比统计
    int sensorCount = 0;
    /**
     * Armed part of sensorCount; notifyPercent, the bulk arm and disarm calls and single sensor
     * toggles keep it, and each change is passed with sensorCount to setSecurityPercent.
     */
    int openSensorCount = 0;

    //编辑摄像机是所用的对话框
    private MAlertDialog motionDialog;
    //正在编辑的摄像机
    private CameraModel currentCamera;

    /**
     * These widgets belong to the camera dialog that was built last and are reassigned each time
     * it opens; the event handlers touch most of them only while motionDialog is showing, and
     * isHandOperate decides whether their change callbacks send commands.
     */
    private Switch swMotion;
    private SeekBar skMotionSens;
    private Switch swReceiveAlarm;
    private Spinner spBuzzer;
    private RelativeLayout layoutMotion;
    private LinearLayout layoutMotionSens;
    private ProgressBar pbGetMotion;
    private TextView tvMotion;
    //是否为手动操作
    private boolean isHandOperate;

    /**
     * 获取界面的实体类
     *
     * @return .View
     */
    @Override
    public SecurityActivity getView() {
        // Casts the base view, so the presenter only works when it is attached to a
        // SecurityActivity.
        return (SecurityActivity) super.getView();
    }

    /**
     * Lets listener code nested inside the anonymous adapter reach the activity without writing
     * SecurityPresenter.this.getView(), as the other nested calls do.
     */
    public SecurityActivity mGetView() {
        return getView();
    }

    /**
     * 初始化ListView
     */
    @Override
    public void initListView() {
        // One category holds every row; notifyPercent clears and refills its items, so this object
        // must exist before notifyPercent runs.
        category = new Category(getView().getString(R.string.tv_security_info));
        List<Category> datas = new ArrayList<>();
        datas.add(category);

        //设置需要执行动画的字段
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            for (CameraModel camera : room.cameras) {
                // Every camera starts with its spinner showing; the ids are removed when
                // DEV_STATUS or GET_DEV_STATUS_COMPLETE events list them after the online status
                // request at the end of this method. Camera ids and sensor macs share this one
                // list as strings.
                operateDevs.add(String.valueOf(camera.cameraId));
            }
        }

        //初始化Adapter布局
        listAdapter = new ListAdapter(getView(), datas, R.layout.lv_security_item) {
            @Override
            public void convert(ViewHolder holder, final Object data) {
                ImageView ivImg = (ImageView) holder.getView(R.id.ivImg);
                ImageView ivOffline = (ImageView) holder.getView(R.id.ivOffline);
                TextView tvItem = (TextView) holder.getView(R.id.tvItem);
                ProgressBar pbSecurity = (ProgressBar) holder.getView(R.id.pbSecurity);
                TextView tvItemSub = (TextView) holder.getView(R.id.tvItemSub);
                final SwitchCompat scSecurity = (SwitchCompat) holder.getView(R.id.scSecurity);
                ImageView ivDetail = (ImageView) holder.getView(R.id.ivDetail);

                // Rows are either DeviceModel sensors or CameraModel cameras; anything that is not
                // a DeviceModel is cast to CameraModel below.
                if (data instanceof DeviceModel) {
                    final DeviceModel deviceModel = (DeviceModel) data;
                    ivDetail.setVisibility(View.GONE);
                    //设置设备图片
                    ivImg.setImageResource(DeviceManager.getDeviceManager().getDevPicture(deviceModel.type, deviceModel.value, deviceModel.lightIndex));

                    //设置是否离线
                    ivOffline.setVisibility(deviceModel.online == 1 ? View.INVISIBLE : View.VISIBLE);
                    tvItem.setText(deviceModel.name);
                    if (deviceModel.room != null)
                        tvItemSub.setText(deviceModel.room.name);

                    //执行动画
                    pbSecurity.setVisibility(operateDevs.contains(deviceModel.mac) ? View.VISIBLE : View.GONE);

                    // This setChecked runs without a touch, so isOperateSwitch stays false and the
                    // change listener sends no command.
                    scSecurity.setChecked(deviceModel.value == 1);

                    // Marks a finger press so the next checked change counts as the user's;
                    // returning false lets the switch still handle the touch and toggle.
                    scSecurity.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isOperateSwitch = true;
                            }
                            return false;
                        }
                    });
                    scSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The flag is cleared right after the command, so only the one change
                            // that follows a press is acted on.
                            if (isOperateSwitch) {
                                OperateResult result;
                                if (scSecurity.isChecked()) {
                                    result = MqttManager.getMqttManager().operate(deviceModel, 1);
                                } else {
                                    result = MqttManager.getMqttManager().operate(deviceModel, 0);
                                }
                                isOperateSwitch = false;
                                // A code of 1 means the command went out; any other code takes the
                                // failure branch.
                                if (result.getCode() == 1) {
                                    //播放动画
                                    if (deviceModel.type.equals("pir")) {
                                        // For pir sensors the switch is put back and a spinner
                                        // shown; the row changes only when the device reports back
                                        // through getDevStatus(mac) and the list is redrawn from
                                        // the model.
                                        operateDevs.add(deviceModel.mac);
                                        listAdapter.notifyDataSetChanged();
                                        scSecurity.setChecked(!scSecurity.isChecked());
                                    } else {
                                        listAdapter.notifyDataSetChanged();

                                        // Other sensors keep the new switch position and the count
                                        // is adjusted locally; for example with 5 sensors and 2
                                        // armed, arming one gives setSecurityPercent(5, 3).
                                        if (scSecurity.isChecked()) {
                                            openSensorCount++;
                                        } else {
                                            openSensorCount--;
                                        }

                                        //显示百分比
                                        SecurityPresenter.this.getView().setSecurityPercent(sensorCount, openSensorCount);
                                    }
                                    vibratePositive();
                                } else {
                                    // On failure the switch returns to its previous position and
                                    // the reason is shown with a long vibration.
                                    scSecurity.setChecked(!scSecurity.isChecked());
                                    SecurityPresenter.this.getView().showToast(result.getDescription());
                                    vibrateNegative();
                                }
                            }
                        }
                    });
                } else {
                    final CameraModel cameraModel = (CameraModel) data;
                    ivDetail.setVisibility(View.VISIBLE);
                    ivDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //显示编辑对话框
                            currentCamera = cameraModel;
                            MAlertDialog.Builder builder = new MAlertDialog.Builder(SecurityPresenter.this.getView());
                            View layout = SecurityPresenter.this.getView().getLayoutInflater().inflate(R.layout.layout_motion, null);
                            swMotion = (Switch) layout.findViewById(R.id.swMotion);
                            swMotion.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        // Same press-detection idea as the list switches, but with
                                        // isHandOperate, which the reply handlers set to false
                                        // before they fill the dialog from the camera's values.
                                        isHandOperate = true;
                                    }
                                    return false;
                                }
                            });
                            swMotion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isHandOperate) {
                                        // The chosen motion state is sent and the switch put back;
                                        // its shown state is set only from the GET_MOTION_COMPLETE
                                        // event handled below.
                                        P2PHandler.getInstance().setMotion(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), isChecked ? 1 : 0);
                                        swMotion.setChecked(!swMotion.isChecked());
                                    }
                                }
                            });
                            skMotionSens = (SeekBar) layout.findViewById(R.id.skMotionSens);
                            skMotionSens.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        isHandOperate = true;
                                    }
                                    return false;
                                }
                            });
                            skMotionSens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    if (isHandOperate) {
                                        // The bar runs opposite to the sensitivity value, and
                                        // GET_MOTION_SENS_COMPLETE uses the same 6 - x mapping;
                                        // for example progress 1 sends 5, and a reported value of
                                        // 2 sets progress 4.
                                        int sens = 6 - seekBar.getProgress();
                                        P2PHandler.getInstance().setMotionSens(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), sens);
                                    }
                                }
                            });
                            layoutMotionSens = (LinearLayout) layout.findViewById(R.id.layoutMotionSens);
                            layoutMotion = (RelativeLayout) layout.findViewById(R.id.layoutMotion);
                            pbGetMotion = (ProgressBar) layout.findViewById(R.id.pbGetMotion);
                            tvMotion = (TextView) layout.findViewById(R.id.tvMotion);
                            swReceiveAlarm = (Switch) layout.findViewById(R.id.swReceiveAlarm);
                            swReceiveAlarm.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        isHandOperate = true;
                                    }
                                    return false;
                                }
                            });
                            swReceiveAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isHandOperate) {
                                        UserModel user = UserManager.getUserManager().getCurrentUser(mGetView());
                                        if (isChecked) {
                                            // alarmIds and maxAlarmIdCount are filled by the
                                            // GET_ALARM_ID_COMPLETE reply to the getBindAlarmId
                                            // request made when the dialog opens.
                                            if (cameraModel.alarmIds == null) return;
                                            // The current user's camera id is added only if there
                                            // is room; for example with maxAlarmIdCount 5 and 3
                                            // bound ids, a 4-element array is built with the user
                                            // id last and sent with its length.
                                            if (cameraModel.maxAlarmIdCount > cameraModel.alarmIds.length) {
                                                String alarmIds[] = new String[cameraModel.alarmIds.length + 1];
                                                for (int i = 0; i < cameraModel.alarmIds.length; i++) {
                                                    alarmIds[i] = cameraModel.alarmIds[i];
                                                }
                                                alarmIds[alarmIds.length - 1] = user.camera_userid;
                                                P2PHandler.getInstance().setBindAlarmId(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), alarmIds.length, alarmIds);
                                            } else {
                                                SecurityPresenter.this.getView().showToast(R.string.over_camera_alarm_count);
                                            }
                                        } else {
                                            // Turning the switch off removes alarm ids for this
                                            // camera through DeleteDeviceAlarmId.
                                            P2PHandler.getInstance().DeleteDeviceAlarmId(String.valueOf(cameraModel.cameraId));
                                        }
                                        // The switch returns to its old position;
                                        // SET_ALARM_ID_COMPLETE triggers a re-read of the bound
                                        // ids, and that reply sets the real state.
                                        swReceiveAlarm.setChecked(!swReceiveAlarm.isChecked());
                                    }
                                }
                            });
                            spBuzzer = (Spinner) layout.findViewById(R.id.spBuzzer);

                            // The four options are used by position, 0 to 3, which is sent as the
                            // buzzer value and read back as the selection index in
                            // GET_CAMERA_BUZZER_COMPLETE.
                            String spinnerItems[] = new String[4];
                            spinnerItems[0] = "关闭";
                            spinnerItems[1] = "持续1分钟";
                            spinnerItems[2] = "持续2分钟";
                            spinnerItems[3] = "持续3分钟";

                            ArrayAdapter spinnerAdapter = new ArrayAdapter(SecurityPresenter.this.getView(), android.R.layout.simple_spinner_item, spinnerItems);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spBuzzer.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        isHandOperate = true;
                                    }
                                    return false;
                                }
                            });
                            // Setting the adapter can fire onItemSelected; setBuzzer is sent only
                            // after a press has set isHandOperate.
                            spBuzzer.setAdapter(spinnerAdapter);
                            spBuzzer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (isHandOperate) {
                                        P2PHandler.getInstance().setBuzzer(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), position);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // The dialog can be closed by touching outside it.
                            builder.setContentView(layout).setTitle(SecurityPresenter.this.getView().getString(R.string.btn_motion)).setCanceledOnTouchOutside(true);
                            motionDialog = builder.create();
                            motionDialog.show();
                            // Clearing the field on dismiss makes the reply handlers that check
                            // motionDialog ignore late replies for a closed dialog.
                            motionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    motionDialog = null;
                                }
                            });

                            // Asks the camera for its bound alarm ids and its settings after the
                            // dialog is shown; the replies arrive as EventBus events that fill the
                            // dialog.
                            P2PHandler.getInstance().getBindAlarmId(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password));
                            P2PHandler.getInstance().getNpcSettings(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password));
                        }
                    });
                    ivImg.setImageResource(R.mipmap.camera);
                    ivOffline.setVisibility(cameraModel.online == 1 ? View.INVISIBLE : View.VISIBLE);
                    tvItem.setText(cameraModel.name);
                    if (cameraModel.room != null)
                        tvItemSub.setText(cameraModel.room.name);
                    // Camera rows are keyed by the camera id as a string, matching the entries
                    // added at startup and after a defence command.
                    pbSecurity.setVisibility(operateDevs.contains(String.valueOf(cameraModel.cameraId)) ? View.VISIBLE : View.GONE);
                    scSecurity.setChecked(cameraModel.value == 1);
                    scSecurity.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                isOperateSwitch = true;
                            }
                            return false;
                        }
                    });
                    scSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The flag is cleared before the switch is flipped back, so that flip
                            // sends no second command.
                            if (isOperateSwitch) {
                                isOperateSwitch = false;
                                currentCamera = cameraModel;
                                if (scSecurity.isChecked()) {
                                    // Camera arming goes through setRemoteDefence; the row shows a
                                    // spinner and keeps its old switch position until
                                    // SET_CAMERA_DEFENCE_COMPLETE removes the id and the defence
                                    // state is read back.
                                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), 1);
                                } else {
                                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(cameraModel.cameraId), P2PHandler.getInstance().EntryPassword(cameraModel.password), 0);
                                }
                                operateDevs.add(String.valueOf(cameraModel.cameraId));
                                listAdapter.notifyDataSetChanged();
                                scSecurity.setChecked(!scSecurity.isChecked());
                            }
                        }
                    });
                }
            }
        };

        getView().setAdapter(listAdapter);

        // Fills the category before the empty check below, which reads its count.
        notifyPercent();

        //设置没有信息提示
        if (category.getCount() > 1) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }

        // The replies to this request remove camera ids from operateDevs, ending the startup
        // spinners.
        CameraManager.getCameraManager().getAllCameraOnlineStatus();
    }

    /**
     * 更新环状进度条的百分比
     */
    private void notifyPercent() {
        // Without a current family the counts and rows are left as they were.
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) return;
        sensorCount = 0;
        openSensorCount = 0;

        // Rebuilds the rows from the model each time, so rows follow the latest device and camera
        // values.
        category.clearItem();

        for (GatewayModel gateway : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
            for (DeviceModel device : gateway.devices) {
                // Only device types that isAlertSensor accepts become rows; every camera in every
                // room is added after them. For example 3 alert sensors with 2 armed and 1 armed
                // camera give setSecurityPercent(4, 3).
                if (DeviceManager.getDeviceManager().isAlertSensor(device.type)) {
                    category.addItem(device);
                    sensorCount++;
                    if (device.value == 1) {
                        openSensorCount++;
                    }
                }
            }
        }

        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            for (CameraModel camera : room.cameras) {
                category.addItem(camera);
                sensorCount++;
                if (camera.value == 1) {
                    openSensorCount++;
                }
            }
        }

        getView().setSecurityPercent(sensorCount, openSensorCount);
    }

    /**
     * 布防所有安防设备
     */
    @Override
    public void openAllSecurity() {
        // The checks here treat the category count as rows plus one, comparing the armed count
        // with getCount() - 1.
        if (category.getCount() > 1) {
            isOperateSwitch = false;
            // operateSecurity returns the total in info[0] and the armed count in info[1].
            int info[] = FamilyManager.getFamilyManager().operateSecurity(1);
            sensorCount = info[0];
            openSensorCount = info[1];
            // The toast appears only when the armed count equals the row count and is not zero;
            // for example 4 rows, count 5, 4 armed gives the toast with no refresh, while 3 armed
            // refreshes the list and percentage.
            if (!(openSensorCount == category.getCount() - 1) || openSensorCount == 0) {
                listAdapter.notifyDataSetChanged();
                getView().setSecurityPercent(sensorCount, openSensorCount);
            } else {
                getView().showToast(R.string.security_already_open);
            }
        }
    }

    /**
     * 撤防所有安防设备
     */
    @Override
    public void closeAllSecurity() {
        if (category.getCount() > 1) {
            isOperateSwitch = false;
            // Same result layout as openAllSecurity, asking for disarm with 0.
            int info[] = FamilyManager.getFamilyManager().operateSecurity(0);
            sensorCount = info[0];
            openSensorCount = info[1];
            // The toast appears when nothing is armed and there are rows; the list and percentage
            // are refreshed after either branch as well.
            if (openSensorCount == 0 && category.getCount() - 1 != 0) {
                getView().showToast(R.string.security_already_close);
            } else {
                listAdapter.notifyDataSetChanged();
                getView().setSecurityPercent(sensorCount, openSensorCount);
            }
            listAdapter.notifyDataSetChanged();

            getView().setSecurityPercent(sensorCount, openSensorCount);
        }
    }

    /**
     * 添加MQTT监听器
     */
    @Override
    public void initOnGetDevStatusListener() {
        // The MQTT manager holds this listener until clearListener sets it to null; its callbacks
        // post list changes through runOnUiThread.
        OnGetDevStatusListener listener = new OnGetDevStatusListener() {
            //接收状态变化的广播
            @Override
            public void getDevStatus(final String mac) {
                // Only a mac waiting in operateDevs causes a redraw, which hides its spinner and
                // shows the updated model value.
                if (operateDevs.contains(mac)) {
                    getView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            operateDevs.remove(mac);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            //接收网关状态广播
            @Override
            public void getDevStatus() {
                // A gateway-wide report drops any pending press flag and rebuilds all rows and
                // counts.
                getView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isOperateSwitch = false;
                        listAdapter.notifyDataSetChanged();
                        notifyPercent();
                    }
                });
            }
        };

        MqttManager.getMqttManager().setOnGetDevStatusListener(listener);
    }

    /**
     * 删除MQTT监听器
     */
    @Override
    public void clearListener() {
        MqttManager.getMqttManager().setOnGetDevStatusListener(null);
    }

    //注册接收广播
    @Override
    public void registerBroadcast() {
        // Must be matched by unregisterBroadcast, or EventBus keeps delivering to this presenter.
        EventBus.getDefault().register(this);
    }

    //注销接收广播
    @Override
    public void unregisterBroadcast() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so widgets can be changed directly; the action
     * string selects the reply being handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        switch (message.getAction()) {
            case "com.SmartHome.zhongnanGET_CAMERA_BUZZER_COMPLETE":
                // isHandOperate is cleared first so that setting the reported selection does not
                // send it back to the camera.
                if (motionDialog != null && motionDialog.isShowing()) {
                    int status = (Integer) message.get("status", 0);
                    isHandOperate = false;
                    spBuzzer.setSelection(status);
                }
                break;
            case "com.SmartHome.zhongnanSET_CAMERA_DEFENCE_COMPLETE":
                // The camera id arrives as a string; its spinner is removed and the defence state
                // requested again, and that reply is handled by GET_CAMERA_DEFENCE_COMPLETE.
                String cid = (String) message.get("cameraId", "0");
                operateDevs.remove(cid);
                listAdapter.notifyDataSetChanged();
                CameraModel camera = CameraManager.getCameraManager().getCamera(Integer.valueOf(cid));
                if (camera != null) {
                    P2PHandler.getInstance().getDefenceStates(cid, P2PHandler.getInstance().EntryPassword(camera.password));
                }
                break;
            case "com.SmartHome.zhongnanGET_CAMERA_DEFENCE_COMPLETE":
                // Rebuilds rows and counts from the model after a defence state reply.
                isOperateSwitch = false;
                listAdapter.notifyDataSetChanged();
                notifyPercent();
                break;
            case "com.SmartHome.zhongnanGET_MOTION_COMPLETE":
                // Hides the loading bar and shows the motion controls; status 1 shows the switch
                // on with the sensitivity row, 0 shows it off without that row, and 255 hides the
                // switch and shows tvMotion instead.
                if (motionDialog != null && motionDialog.isShowing()) {
                    pbGetMotion.setVisibility(View.GONE);
                    layoutMotion.setVisibility(View.VISIBLE);
                    isHandOperate = false;
                    int status = (Integer) message.get("status", 0);
                    if (status == 1) {
                        layoutMotionSens.setVisibility(View.VISIBLE);
                        swMotion.setVisibility(View.VISIBLE);
                        swMotion.setChecked(true);
                        tvMotion.setVisibility(View.GONE);
                    } else if (status == 0) {
                        layoutMotionSens.setVisibility(View.GONE);
                        swMotion.setVisibility(View.VISIBLE);
                        swMotion.setChecked(false);
                        tvMotion.setVisibility(View.GONE);
                    } else if (status == 255) {
                        //设备不支持移动侦测
                        layoutMotionSens.setVisibility(View.GONE);
                        swMotion.setVisibility(View.GONE);
                        tvMotion.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "com.SmartHome.zhongnanGET_MOTION_SENS":
                // Both GET_MOTION_SENS and GET_MOTION lead to a new settings request for the
                // camera being edited, whose replies fill the dialog.
                if (currentCamera != null) {
                    P2PHandler.getInstance().getNpcSettings(String.valueOf(currentCamera.cameraId), P2PHandler.getInstance().EntryPassword(currentCamera.password));
                }
                break;
            case "com.SmartHome.zhongnanGET_MOTION_SENS_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    pbGetMotion.setVisibility(View.GONE);
                    layoutMotionSens.setVisibility(View.VISIBLE);
                    isHandOperate = false;
                    // Converts the reported sensitivity to bar progress, mirroring the 6 - x
                    // mapping used when sending.
                    int sens = 6 - (Integer) message.get("value", 0);
                    skMotionSens.setProgress(sens);
                }
                break;
            case "com.SmartHome.zhongnanGET_MOTION":
                if (currentCamera != null) {
                    P2PHandler.getInstance().getNpcSettings(String.valueOf(currentCamera.cameraId), P2PHandler.getInstance().EntryPassword(currentCamera.password));
                }
                break;
            case "com.SmartHome.zhongnanGET_ALARM_ID_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    int id = (Integer) message.get("id", 0);
                    // Replies for another camera are ignored.
                    if (currentCamera != null && currentCamera.cameraId == id) {
                        int camera_result = (Integer) message.get("result", 0);
                        String alarmIds[] = (String[]) message.get("userIds", new String[0]);
                        UserModel user = UserManager.getUserManager().getCurrentUser(getView());
                        // With result 1 the switch is on only if the current user's camera id is
                        // among the bound ids; the loop stops at the first match.
                        if (camera_result == 1) {
                            isHandOperate = false;
                            if (alarmIds != null) {
                                boolean openSwitch = false;
                                for (String alarmId : alarmIds) {
                                    if (alarmId.equals(user.camera_userid)) {
                                        swReceiveAlarm.setChecked(true);
                                        openSwitch = true;
                                        break;
                                    }
                                }
                                if (!openSwitch)
                                    swReceiveAlarm.setChecked(false);
                            } else {
                                swReceiveAlarm.setChecked(false);
                            }
                        }
                        // The limit and the ids are stored on the camera whatever the result, and
                        // the add-alarm branch of swReceiveAlarm reads them.
                        currentCamera.maxAlarmIdCount = (Integer) message.get("maxCount", 0);
                        currentCamera.alarmIds = alarmIds;
                    }
                }
                break;
            case "com.SmartHome.zhongnanSET_ALARM_ID_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    int rest = (Integer) message.get("result", 0);
                    // A result of 0 re-reads the bound ids so the switch shows the new binding;
                    // other results show a failure toast.
                    if (rest == 0) {
                        if (currentCamera != null) {
                            P2PHandler.getInstance().getBindAlarmId(String.valueOf(currentCamera.cameraId), P2PHandler.getInstance().EntryPassword(currentCamera.password));
                        }
                    } else {
                        getView().showToast(R.string.set_fail);
                    }
                }
                break;
            case "DEV_STATUS":
                // Both status events remove the listed camera ids from operateDevs, hiding their
                // spinners; a missing list is read as empty.
                String ss[] = (String[]) message.get("cameraIds", new String[0]);
                for (String aSs : ss) {
                    operateDevs.remove(aSs);
                }
                listAdapter.notifyDataSetChanged();
                break;
            case "com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE":
                String ss2[] = (String[]) message.get("cameraIds", new String[0]);
                for (String aSs : ss2) {
                    operateDevs.remove(aSs);
                }
                listAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 震动提示
     */
    @Override
    public void vibratePositive() {//正向振动短
        // Vibrates only when vibration is enabled in the saved preferences; success uses the short
        // pattern.
        if (SPManager.getSPManager().getVibrateMode(getView()))
            VibratorManager.getVibratorManager().vibrateShort();
    }

    /**
     * 震动提示
     */
    @Override
    public void vibrateNegative() {//负向振动长
        // Same preference check, with the long pattern used for failures.
        if (SPManager.getSPManager().getVibrateMode(getView()))
            VibratorManager.getVibratorManager().vibrateLong();
    }
}
