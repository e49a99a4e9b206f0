package com.SmartHome.zhongnan.presenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.AirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.CurtainActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.FanActivity;
import com.SmartHome.zhongnan.view.Activity.NetBoxActivity;
import com.SmartHome.zhongnan.view.Activity.NewAirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.ProjectorActivity;
import com.SmartHome.zhongnan.view.Activity.TVActivity;
import com.SmartHome.zhongnan.view.Activity.TVBoxActivity;
import com.SmartHome.zhongnan.view.Activity.YkCustomActivity;
import com.SmartHome.zhongnan.widget.DragGridView;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen presenter. It installs the device grid's tap and long-press handlers, ignores taps
 * for 300 ms after each successful command, and shows the energy socket dialog when a reading
 * comes back.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter,Chatter {
    /**
     * Created with the presenter and used only to clear the tap block after 300 ms.
     */
    private Handler myHandler = new Handler();
    private MAlertDialog energySocketDialog;
    /**
     * Set by a touch-down on either socket switch, so onCheckedChanged can tell a user toggle from
     * a setChecked call made in code. Reset to false before each programmatic update.
     */
    public boolean isHandOperateSwitch;
    /**
     * Pending removal payload: a "room" array whose entries hold "room_id" and a "dev_mac" string
     * array.
     */
    private JSONObject removeDev;
    /**
     * Pending removal payload: an "ir" array whose entries hold "room_id" and an "ir_id" integer
     * array.
     */
    private JSONObject removeIR;
    TextView tvCurrent;
    TextView tvVoltage;
    TextView tvPower;
    TextView tvName;
    Switch swDisableBtn;
    Switch swStatusAfterOn;
    private EnergySocketDM energySocket;
    /**
     * True for 300 ms after a successful command. While it is set, device taps show a toast and
     * send nothing.
     */
    private boolean operated = false;

    /**
     * Static, so every presenter instance shares the same adapter and listeners. It must be set
     * before stopDeletingDevice runs, because that method calls setDeleting on it.
     */
    public static DeviceAdapter deviceAdapter;
    public static AdapterView.OnItemClickListener onDeviceOperateListener;
    public static DragGridView.DrageOnItemLongClickListener drageOnItemLongClickListener;
    private JSONArray rooms;
    private JSONArray irrooms;


    /**
     * Removes the pending devices and remotes from the stored rooms, restores the grid's tap and
     * long-press handlers, then takes the adapter out of deleting mode.
     */
    @Override
    public void stopDeletingDevice() {
        if(removeDev!=null||removeIR!=null){
        try {

            rooms = removeDev.getJSONArray("room");
            irrooms = removeIR.getJSONArray("ir");
            if(rooms.length()>0){
                List<String> remove = new ArrayList();
                for(int i = 0;i<rooms.length();i++){
                    // A room_id with no stored room is skipped.
                    RoomInfo info = DaoHelper.getHelper().queryRoomfromRid(getView(),rooms.getJSONObject(i).getString("room_id"));
                    if(info!=null){
                        String newMacs = "";
                        // The stored list is comma separated with a trailing comma. For "a,b,c,",
                        // split gives [a, b, c], because String.split drops trailing empty
                        // strings.
                        List<String> macs = Arrays.asList(info.getMac().split(","));
                        // Copied into an ArrayList because the list from Arrays.asList is fixed
                        // size and cannot be used with removeAll.
                        List<String> macList = new ArrayList(macs);
                        if(macList.size()<=0){
                            return;
                        }
                        JSONArray jsonArray1 = rooms.getJSONObject(i).getJSONArray("dev_mac");
                        for(int j = 0;j<jsonArray1.length();j++){
                            String macInList =(String) jsonArray1.get(j);
                            for(String mac: macList){
                                if(macInList.equals(mac)){
                                    remove.add(mac);
                                }
                            }
                        }
                        // removeAll drops every occurrence of each MAC, including duplicates.
                        macList.removeAll(remove);
                        // Rebuilt with a comma after every entry. Removing b from "a,b,c," gives
                        // "a,c,", and an empty list gives "".
                        for(String string:macList){
                            newMacs+=(string+",");
                        }
                        info.setMac(newMacs);
                        DaoHelper.getHelper().save(getView(),info, 1);
                    }
                }

            }
            if(irrooms.length()>0){
                List<String> remove = new ArrayList();
                for(int i = 0;i<irrooms.length();i++){
                    RoomInfo info = DaoHelper.getHelper().queryRoomfromRid(getView(),irrooms.getJSONObject(i).getString("room_id"));
                    if(info!=null) {
                        String newIR = "";
                        List<String> IRs = Arrays.asList(info.getIr_id().split(","));
                        List<String> IRList = new ArrayList(IRs);
                        if(IRList.size()<=0){
                            return;
                        }
                        JSONArray jsonArray1 = irrooms.getJSONObject(i).getJSONArray("ir_id");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            // Each ir_id entry must be parsed as an Integer. The cast unboxes, so
                            // a Long or String entry throws ClassCastException rather than
                            // JSONException. Stored ids are strings, so the number is turned into
                            // text before comparing.
                            String macInList = ""+(int)jsonArray1.get(j);
                            for(String mac: IRList){
                                if(macInList.equals(mac)){
                                    remove.add(mac);
                                }
                            }
                        }
                        IRList.removeAll(remove);
                        for(String string:IRList){
                            newIR+=(string+",");
                        }
                        info.setIr_id(newIR);
                        DaoHelper.getHelper().save(getView(), info, 1);

                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged. The listener setup below still runs.
            e.printStackTrace();
        }}
        // The tap listener is rebuilt only if none exists yet or the grid has lost its listener.
        // Otherwise the existing static one is installed again.
        if(onDeviceOperateListener==null||getView().getRoomsFragment().gvDevices.getOnItemClickListener()==null)
            onDeviceOperateListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The room and the adapter are read at tap time, not when the listener is
                    // built.
                    final RoomModel currentRoom = RoomManager.getRoomManager().getCurrentRoom();
                    final DeviceAdapter mManager = deviceAdapter;
                    Object src = mManager.getItem(position);
                    // With no current room, a tap only releases the monitor.
                    if (currentRoom == null) {
                        releaseMonitor();
                    } else {
                        if (src instanceof DeviceModel) {
                            final DeviceModel deviceModel = (DeviceModel) src;
                            // Door locks are never operated from the grid. If pass is "true", the
                            // user is asked for the fingerprint password. Otherwise the user is
                            // offered the device screen.
                            if ("door_lock_1".equals(deviceModel.type)) {
                                if ("true".equals(deviceModel.pass)) {
                                    View view1 = LayoutInflater.from(getView()).inflate(R.layout.layout_finger_pass, null);
                                    final EditText editText = (EditText) view1.findViewById(R.id.etFingerPw);
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                            .setTitle(R.string.finger_pw)
                                            .setContentView(view1)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    // Blank or whitespace-only input keeps the dialog
                                                    // open and shows a hint. The trimmed text is what
                                                    // gets checked.
                                                    if(!"".equals(editText.getText().toString().trim())) {
                                                        dialog.dismiss();
                                                        new CheckDoorPass(deviceModel.mac, editText.getText().toString().trim(), deviceModel).execute();
                                                    }else {
                                                        getView().showToast(getView().getString(R.string.finger_pw_et));
                                                    }
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                } else {
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                            .setTitle(R.string.remind_msg)
                                            .setMessage(R.string.finger_no_pw)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    toActivityFinger(DeviceActivity.class, deviceModel.mac);
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                }
                            } else {
                                if (DeviceManager.getDeviceManager().isAlertSensor(deviceModel.type)) {
                                    // Relies on every type that isAlertSensor accepts being a
                                    // SensorDM instance.
                                    final SensorDM sendorDM = (SensorDM) deviceModel;
                                    // A pending alert takes over the tap. The alert dialog is
                                    // shown and no command is sent.
                                    if (sendorDM.alert == 1) {
                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                                                .setTitle("设备报警")
                                                .setMessage("[" + sendorDM.name + "]在" + new Tools().getProbableTime(sendorDM.lastAlertTime) + "报警过，前去查看详细信息吗？")
                                                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        toActivity(AlertActivity.class);
                                                    }
                                                }).setNegativeButton(R.string.btn_cancel, null);
                                        builder.create().show();
                                        // The alert is cleared as soon as the dialog appears,
                                        // whichever button the user picks. The adapter refresh
                                        // makes the change visible in the grid.
                                        sendorDM.alert = 0;

                                        mManager.notifyDataSetChanged();
                                    } else {
                                        // Tap block set by operateSucceed.
                                        if(operated){
                                            getView().showToast("点的太快了，让设备休息一下吧");
                                        }else
                                        if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                            // Position curtains open their own screen. Other
                                            // curtains get a close/stop/open dialog.
                                            if ("position_curtain".equals(deviceModel.type)) {
                                                CurtainActivity.startIntent(getView(), deviceModel.getMac(), deviceModel.getType(), currentRoom.getName(), deviceModel.getName(), deviceModel.lightIndex);
                                            } else {
                                                View curtainView = getView().getLayoutInflater().inflate(R.layout.layout_curtain, null);
                                                ImageView ivClose = (ImageView) curtainView.findViewById(R.id.ivCurtainClose);
                                                ImageView ivOpen = (ImageView) curtainView.findViewById(R.id.ivCurtainOpen);
                                                ImageView ivStop = (ImageView) curtainView.findViewById(R.id.ivCurtainStop);
                                                ivClose.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The close icon sends value 0 and the open icon
                                                        // sends 1. A result code of 1 counts as success.
                                                        if (MqttManager.getMqttManager().operate(deviceModel, 0).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                ivStop.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Stop sends "touch" and "touch_1", both with value
                                                        // 0, in a single operate call.
                                                        MqttOperation mqttOperationOn = new MqttOperation("touch", 0);
                                                        MqttOperation mqttOperationOff = new MqttOperation("touch_1", 0);
                                                        if (MqttManager.getMqttManager().operate(deviceModel, mqttOperationOn, mqttOperationOff).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                ivOpen.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (MqttManager.getMqttManager().operate(deviceModel, 1).getCode() == 1) {
                                                            operateSucceed();
                                                        } else {
                                                            vibrateNegative();
                                                        }
                                                    }
                                                });
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(
                                                        ActivityManager.getActivityManager().getCurrentActivity())
                                                        .setTitle(deviceModel.name).setContentView(curtainView);
                                                // The curtain dialog can be dismissed by tapping
                                                // outside it.
                                                builder.setCanceledOnTouchOutside(true);
                                                builder.create().show();
                                            }
                                        } else {
                                            // Devices other than curtains and door locks get value
                                            // 2, the same value sent for Wi-Fi devices.
                                            if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                                operateSucceed();
                                            } else {
                                                vibrateNegative();
                                            }
                                        }
                                    }
                                } else {
                                    // Devices that are not alert sensors get the same tap block
                                    // and curtain handling as alert sensors with no pending alert.
                                    if(operated){
                                        getView().showToast("点的太快了，让设备休息一下吧");
                                    }else
                                    if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                        if ("position_curtain".equals(deviceModel.type)) {
                                            CurtainActivity.startIntent(getView(), deviceModel.getMac(), deviceModel.getType(), currentRoom.getName(), deviceModel.getName(), deviceModel.lightIndex);
                                        } else {
                                            View curtainView = getView().getLayoutInflater().inflate(R.layout.layout_curtain, null);
                                            ImageView ivClose = (ImageView) curtainView.findViewById(R.id.ivCurtainClose);
                                            ImageView ivOpen = (ImageView) curtainView.findViewById(R.id.ivCurtainOpen);
                                            ImageView ivStop = (ImageView) curtainView.findViewById(R.id.ivCurtainStop);
                                            ivClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (MqttManager.getMqttManager().operate(deviceModel, 0).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            ivStop.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MqttOperation mqttOperationOn = new MqttOperation("touch", 0);
                                                    MqttOperation mqttOperationOff = new MqttOperation("touch_1", 0);
                                                    if (MqttManager.getMqttManager().operate(deviceModel, mqttOperationOn, mqttOperationOff).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            ivOpen.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (MqttManager.getMqttManager().operate(deviceModel, 1).getCode() == 1) {
                                                        operateSucceed();
                                                    } else {
                                                        vibrateNegative();
                                                    }
                                                }
                                            });
                                            MAlertDialog.Builder builder = new MAlertDialog.Builder(
                                                    ActivityManager.getActivityManager().getCurrentActivity())
                                                    .setTitle(deviceModel.name).setContentView(curtainView);
                                            builder.setCanceledOnTouchOutside(true);
                                            builder.create().show();
                                        }
                                    } else {
                                        if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                            operateSucceed();
                                        } else {
                                            vibrateNegative();
                                        }

                                    }

                                }
                            }
                        } else if (src instanceof YKModel) {
                            YKModel ykModel = (YKModel) src;
                            Intent intent = new Intent();
                            intent.putExtra("name", ykModel.name);
                            // The id is passed as a String.
                            intent.putExtra("id", "" + ykModel.id);
                            intent.putExtra("version", ykModel.version);
                            intent.putExtra("room", currentRoom.name);
                            // Version "0" remotes pass key_squency and modelid and use their own
                            // type numbering. Other versions pass code and number types
                            // differently, for example TV box is 3 in one and 1 in the other.
                            // Unknown types open AirConditionActivity in both.
                            if ("0".equals(ykModel.version)) {
                                intent.putExtra("key_squency", ykModel.key_squency);
                                intent.putExtra("modelid", ykModel.modelid);
                                // type codes of version "0" remotes
                                switch (ykModel.type) {
                                    case 1:
                                        intent.setClass(getView(), NewAirConditionActivity.class);
                                        break;
                                    case 2:
                                        intent.setClass(getView(), TVActivity.class);
                                        break;
                                    case 3:
                                        intent.setClass(getView(), TVBoxActivity.class);
                                        break;
                                    case 8:
                                        intent.setClass(getView(), ProjectorActivity.class);
                                        break;
                                    case 10:
                                        intent.setClass(getView(), NetBoxActivity.class);
                                        break;
                                    case 0:
                                        intent.setClass(getView(), YkCustomActivity.class);
                                        break;
                                    case 5:
                                        intent.setClass(getView(), FanActivity.class);
                                        break;
                                    default:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                }
                            } else {
                                intent.putExtra("code", ykModel.code);
                                // type codes of other remote versions
                                switch (ykModel.type) {
                                    case 7:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                    case 2:
                                        intent.setClass(getView(), TVActivity.class);
                                        break;
                                    case 1:
                                        intent.setClass(getView(), TVBoxActivity.class);
                                        break;
                                    case 5:
                                        intent.setClass(getView(), ProjectorActivity.class);
                                        break;
                                    case 10:
                                        intent.setClass(getView(), NetBoxActivity.class);
                                        break;
                                    case 0:
                                        intent.setClass(getView(), YkCustomActivity.class);
                                        break;
                                    case 6:
                                        intent.setClass(getView(), FanActivity.class);
                                        break;
                                    default:
                                        intent.setClass(getView(), AirConditionActivity.class);
                                        break;
                                }
                            }
                            // The monitor is released before leaving for the remote screen.
                            releaseMonitor();
                            getView().startActivity(intent);
                        } else if (src instanceof WifiDeviceModel) {
                            // Wi-Fi devices share the tap block and always get value 2. They have
                            // no curtain path.
                            if(operated){
                                getView().showToast("点的太快了，让设备休息一下吧");
                            }else {
                                WifiDeviceModel deviceModel = (WifiDeviceModel) src;
                                if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                    operateSucceed();
                                } else {
                                    vibrateNegative();
                                }
                            }
                        } else {
                            // Items of any other type only release the monitor.
                            releaseMonitor();
                        }
                    }
                }
            };
        // Installed on every call, including when the existing listener is reused.
        getView().getRoomsFragment().setOnDeviceClickListener(onDeviceOperateListener);
        // Rebuilt on every call. A long press on an "energy_sw" device remembers that socket and
        // requests "para_read". The dialog opens later, in showEnergySocketMenu, when the reply
        // arrives.
        drageOnItemLongClickListener = new DragGridView.DrageOnItemLongClickListener() {
            @Override
            public boolean onDrageItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if(obj instanceof DeviceModel){
                    DeviceModel deviceMode = (DeviceModel) obj;
                    if("energy_sw".equals(deviceMode.type)){
                        final EnergySocketDM mode = (EnergySocketDM) deviceMode;
                        energySocket = mode;
                        MqttManager.getMqttManager().operate(mode,new MqttOperation("para_read",1));
                    }
                }
                // Always returns true, so the long press counts as handled for every item.
                return true;
            }
        };
        getView().getRoomsFragment().setOnDeviceLongClickListener(drageOnItemLongClickListener);
        // Runs last, after the listeners are back in place.
        deviceAdapter.setDeleting(false);

    }
    /**
     * Vibrates, then blocks taps and turns off the item selector for 300 ms. The Handler's
     * Runnable restores both.
     */
    private void operateSucceed(){
        vibratePositive();
        operated = true;
        deviceAdapter.setUseSelector(false);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operated = false;
                deviceAdapter.setUseSelector(true);
            }
        },300);
    }

    @Override
    public void showEnergySocketMenu(final EnergySocketDM energySocketDM) {
        getView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // energySocket is cleared on dismiss, so a reply that arrives after the dialog
                // closes is ignored.
                if(energySocket != null &&energySocketDM.mac.equals(energySocket.mac)){
                    // Cleared before the views are filled, so setChecked calls made by
                    // setEnergySocketDialog are treated as automatic and send nothing.
                    isHandOperateSwitch = false;
                    // The dialog and its views are built once and reused. Later calls only show it
                    // again if it is hidden.
                    if(energySocketDialog == null){
                        View view = LayoutInflater.from(getView()).inflate(R.layout.layout_energy_socket,null);
                        swDisableBtn = (Switch) view.findViewById(R.id.swDisableBtn);
                        swStatusAfterOn = (Switch) view.findViewById(R.id.swStatusAfterOn);
                        tvCurrent = (TextView) view.findViewById(R.id.tvCurrent);
                        tvVoltage = (TextView) view.findViewById(R.id.tvVoltage);
                        tvPower = (TextView) view.findViewById(R.id.tvPower);
                        tvName = (TextView) view.findViewById(R.id.tvName);
                        swDisableBtn.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Touch-down marks the next change as the user's. Returning false
                                // lets the switch still handle the touch.
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    isHandOperateSwitch = true;
                                }
                                return false;
                            }
                        });
                        swDisableBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Log.i("JSHouse",(isHandOperateSwitch?"手动触发":"自动触发")+"准备"+swDisableBtn.isChecked());
                                if(isHandOperateSwitch){
                                    // Cleared before the revert below, so the revert's own
                                    // callback does not send a second command.
                                    isHandOperateSwitch = false;
                                    // The switch is flipped back, so it keeps showing the device's
                                    // reported state until a new reading arrives. After the
                                    // revert, isChecked is the pre-tap state. Turning the switch
                                    // from off to on therefore sends key_enable 0.
                                    swDisableBtn.setChecked(!swDisableBtn.isChecked());
                                    MqttManager.getMqttManager().operate(energySocket,new MqttOperation("key_enable",swDisableBtn.isChecked()?1:0));
                                }
                                Log.i("JSHouse",isHandOperateSwitch?"手动触发":"自动触发结果"+swDisableBtn.isChecked());
                            }
                        });
                        swStatusAfterOn.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    isHandOperateSwitch = true;
                                }
                                return false;
                            }
                        });
                        swStatusAfterOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isHandOperateSwitch) {
                                    isHandOperateSwitch = false;
                                    // Same revert as above. Because of the XOR, the tapped-to
                                    // value is sent, the opposite of key_enable. Turning the
                                    // switch from off to on sends switch_attr 1.
                                    swStatusAfterOn.setChecked(!swStatusAfterOn.isChecked());
                                    MqttManager.getMqttManager().operate(energySocket, new MqttOperation("switch_attr", (swStatusAfterOn.isChecked()?1:0)^1));
                                }
                            }
                        });

                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView())
                                .setTitle("计量插座")
                                .setContentView(view)
                                .setCanceledOnTouchOutside(true);
                        energySocketDialog = builder.create();
                        energySocketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Forgets the socket, so readings that arrive later do not reopen
                                // the dialog.
                                energySocket = null;
                            }
                        });
                        energySocketDialog.show();
                    }else if(!energySocketDialog.isShowing()) energySocketDialog.show();

                    // Runs on every matching call, so the values shown are refreshed even while
                    // the dialog is already open.
                    setEnergySocketDialog(energySocketDM);
                }
            }
        });
    }

}
