/*
 * Builds the list of devices a user can pick when creating a device timer, a linkage action, a
 * linkage condition or a four-key button binding, and turns a tap on one into the next step.
 * initDevices filters the current family's gateway devices by the view's linkage mode, adds every
 * Wi-Fi device, hands both lists to a SimpleDevAdapter and installs the tap handler. A tap opens
 * an on/off menu or a confirm dialog, which then starts the next activity, sends a command through
 * MqttManager, or opens a date picker for Wi-Fi devices. selectDev and resetList swap the
 * adapter's lists between filtered copies and the full lists. notifyEmpty, selectDev and resetList
 * all need the adapter that initDevices creates.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.SimpleDevAdapter;
import com.SmartHome.zhongnan.contract.TimerDevContract;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.Activity.AddLinkageTimeActivity;
import com.SmartHome.zhongnan.view.Activity.AddTimerActivity;
import com.SmartHome.zhongnan.view.Activity.TimerDevActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerDevPresenter extends BasePresenter implements TimerDevContract.Presenter {
    /**
     * Created in initDevices; notifyEmpty, selectDev and resetList dereference it, so they depend
     * on initDevices having run first.
     */
    private SimpleDevAdapter devAdapter;
    /**
     * Full candidate lists filled by initDevices; each call appends without clearing, so entries
     * accumulate across calls.
     */
    private List<DeviceModel> listDevices = new ArrayList<>();
    private List<WifiDeviceModel> listWifiDevices = new ArrayList<>();

    /**
     * Scratch lists reused by selectDev for the filtered result; they are cleared at the start of
     * each search and then handed to the adapter.
     */
    private List<DeviceModel> listTemp = new ArrayList<>();
    private List<WifiDeviceModel> tempWifiDevices = new ArrayList<>();

    /**
     * Narrows the base presenter's view to TimerDevActivity so its linkage field, gvDev grid and
     * intent extras can be read.
     */
    @Override
    public TimerDevActivity getView() {
        return (TimerDevActivity) super.getView();
    }



    /**
     * Walks every device of every gateway in the current family and keeps the ones valid for the
     * mode in getView().linkage: mode 2 keeps condition-capable devices, while modes 1, 3 and any
     * other value all keep combo-capable devices.
     */
    @Override
    public void initDevices() {
        for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
            for (DeviceModel deviceModel : gatewayModel.devices) {
                int onLine = deviceModel.gateway.online;
                // In linkage condition mode the chosen device becomes the trigger for the pending
                // linkage, whose action device was stored earlier and is read through
                // getToaddLinkage.
                if(getView().linkage==2){
                    //是联动的话
                    //判断此设备是否可作为联动条件设备
                    DeviceModel _targetDevice = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().deviceModel;
                    // A candidate must not be the target itself and must sit on the target's
                    // gateway. Devices are identified by mac plus lightIndex, so a device sharing
                    // the target's mac is still offered when its lightIndex differs; for example,
                    // with mac A index 1 as the target, mac A index 2 on the same gateway is
                    // listed.
                    if(DeviceManager.getDeviceManager().isAvailableForCondition(deviceModel.type)){
                        //是的话 判断mac是否与目标设备不同
                        if(_targetDevice!=null){
                            if (!deviceModel.mac.equals(_targetDevice.mac)) {
                                //将不同的判断是否属于同一个网关 若是则添加
                                if (_targetDevice.gateway.uuid.equals(deviceModel.gateway.uuid))
                                    listDevices.add(deviceModel);
                            } else {
                                //同一mac时比较lightIndex
                                if (deviceModel.lightIndex != _targetDevice.lightIndex) {
                                    if (_targetDevice.gateway.uuid.equals(deviceModel.gateway.uuid))
                                        listDevices.add(deviceModel);
                                }
                            }
                        }else{
                            // With no target device stored, every condition-capable device is
                            // offered, whatever its gateway.
                            listDevices.add(deviceModel);
                        }

                    }

                }
                else if(getView().linkage==1){
                    if(DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.type))
                        listDevices.add(deviceModel);
                }else if(getView().linkage==3) {
                    if(DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.type))
                        listDevices.add(deviceModel);
                }else{
                    if(DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.type))
                        listDevices.add(deviceModel);
                }
            }
        }

        // Wi-Fi devices are not filtered by mode; all of the family's Wi-Fi devices are offered.
        listWifiDevices.addAll(FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices);

        // An empty YKModel list is passed, so only gateway and Wi-Fi devices reach the adapter.
        devAdapter = new SimpleDevAdapter(getView(), listDevices,listWifiDevices,new ArrayList<YKModel>());
        getView().gvDev.setAdapter(devAdapter);

        // The empty view follows the adapter's item count, Wi-Fi devices included.
        notifyEmpty();


        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter mixes gateway and Wi-Fi devices, so the item type decides which menu
                // opens; anything that is not a DeviceModel is cast to WifiDeviceModel.
                Object item = devAdapter.getItem(position);

                if(item instanceof  DeviceModel){
                    final DeviceModel deviceModel = (DeviceModel) item;
                    // Mode 3 binds a button of a four-key controller to the tapped device instead
                    // of showing an on/off menu; btnIndex comes from the launching intent and
                    // defaults to 0.
                    if (getView().linkage==3){
                        final int btnIndex = getView().getIntent().getIntExtra("btnIndex",0);

                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle(R.string.ensure_please)
                                .setMessage("随意贴的"+btnIndex+"号按键将和"+deviceModel.name+"绑定")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        //需要拿到 灵活贴的四键控制器
                                        String group= getView().getIntent().getStringExtra("uuid");
                                        int key4Id=getView().getIntent().getIntExtra("key4Id",0);

                                        for (GatewayModel gatewayModel: FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                                            if(gatewayModel.uuid.equals(group)){

                                                for (DeviceModel deviceModel2:gatewayModel.devices) {

                                                    if(DeviceManager.getDeviceManager().isKeyDevice(deviceModel2.type)){

                                                        // The cast takes a true result from isKeyDevice to
                                                        // mean the object is a Key4Model.
                                                        Key4Model key4Model= (Key4Model) deviceModel2;

                                                        if(key4Model.key4Id==key4Id){

                                                            MqttManager.getMqttManager().setKey4Button (key4Model,deviceModel,btnIndex);
                                                            getView().finish();
                                                        }
                                                    }
                                                }


                                            }
                                        }


                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);
                        builder.create().show();
                        return;
                    }else{
                        // The remaining modes share one two-button menu; btnOpen passes value 1
                        // and btnClose passes value 0 to the chosen flow.
                        View control_view = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                        final MAlertDialog builder = new MAlertDialog.Builder(getView()).setContentView(control_view).setCanceledOnTouchOutside(true).create();
                        Button btnOpen = (Button) control_view.findViewById(R.id.btnOpen);
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                builder.dismiss();
                                // Mode 1 stores a new pending linkage with this device as its
                                // action and moves on to time setup; mode 2 completes the pending
                                // linkage with this device as its condition and sends it; any
                                // other mode starts a plain device timer.
                                if(getView().linkage==1){
                                    startToAddLinkageActivity(deviceModel,1);
                                }else if(getView().linkage==2){
                                    LinkageModel linkageModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage();
                                    // Curtains keep their state in condition_touch and other
                                    // devices in condition_value; startToAddLinkageActivity makes
                                    // the same split between dev_touch and dev_value.
                                    if(DeviceManager.getDeviceManager().isCurtain(deviceModel.type)){
                                        linkageModel.condition_touch = 1;
                                    }else{
                                        linkageModel.condition_value =1;
                                    }

                                    linkageModel.setConditionDev(deviceModel);

                                    MqttManager.getMqttManager().addLinkage(linkageModel);
                                    // Once the linkage is sent, the linkage-creation activities
                                    // are closed together through ActivityManager.
                                    ActivityManager.getActivityManager().clearLinkageAct();
                                }else{
                                    startToAddTimerActivity(deviceModel,1);
                                }
                            }
                        });
                        Button btnClose = (Button) control_view.findViewById(R.id.btnClose);

                        // In condition mode both buttons are relabelled as triggers; alert sensors
                        // and the door_lock_1 type keep only the first button, so for them the
                        // condition can only be set to value 1.
                        if(getView().linkage==2){
                            btnOpen.setText("打开时触发");
                            btnClose.setText("关闭时触发");

                            if(DeviceManager.getDeviceManager().isAlertSensor(deviceModel.type)){

                                btnOpen.setText("报警时触发");
                                btnClose.setVisibility(View.GONE);
                            }

                            if(deviceModel.type.equals("door_lock_1"))
                            {
                                btnClose.setVisibility(View.GONE);
                            }

                        }

                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                builder.dismiss();
                                if(getView().linkage==1){
                                    startToAddLinkageActivity(deviceModel,0);
                                }else if(getView().linkage==2){
                                    LinkageModel _linkageModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage();
                                    if(DeviceManager.getDeviceManager().isCurtain(deviceModel.type)){
                                        _linkageModel.condition_touch = 0;
                                    }else{
                                        _linkageModel.condition_value = 0;
                                    }

                                    _linkageModel.setConditionDev(deviceModel);

                                    MqttManager.getMqttManager().addLinkage(_linkageModel);
                                    ActivityManager.getActivityManager().clearLinkageAct();

                                }else{
                                    startToAddTimerActivity(deviceModel,0);
                                }
                            }
                        });

                        builder.show();
                    }


                }else{
                    // Wi-Fi devices skip the mode logic and always go to a dated timer, whatever
                    // the linkage mode.
                    final WifiDeviceModel wifiDeviceModel = (WifiDeviceModel) item;
                    View control_view = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                    final MAlertDialog builder = new MAlertDialog.Builder(getView()).setContentView(control_view).setCanceledOnTouchOutside(true).create();

                    Button btnOpen = (Button) control_view.findViewById(R.id.btnOpen);
                    btnOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.dismiss();
                            chooseTime(wifiDeviceModel,1);
                        }
                    });
                    Button btnClose = (Button) control_view.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.dismiss();
                            chooseTime(wifiDeviceModel,0);
                        }
                    });
                    builder.show();
                }

            }
        };

        getView().gvDev.setOnItemClickListener(listener);
    }

    /**
     * Asks for a calendar date and sends a Wi-Fi timer for that day with value 1 for on or 0 for
     * off. Only year, month and day come from the picker, so the hour, minute and second are those
     * of the moment OK is pressed.
     */
    private void chooseTime(WifiDeviceModel wifiDeviceModel,int value) {
        View view = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_time,null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        new MAlertDialog.Builder(getView())
                .setTitle("选择时间")
                .setContentView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Date date = new Date();
                        // Date.setYear expects years since 1900
                        date.setDate(1);
                        date.setYear(datePicker.getYear() - 1900);
                        date.setMonth(datePicker.getMonth());
                        date.setDate(datePicker.getDayOfMonth());
                        // getTime gives epoch milliseconds, and that is the value sent as the
                        // timer's time.
                        MqttManager.getMqttManager().addTimer(wifiDeviceModel.getUuid(),date.getTime(),value);
                    }
                })
                .setNegativeButton(R.string.btn_cancel,null)
                .create().show();
    }


    /**
     * Passes the device's identity (gateway uuid, mac, lightIndex) and the on/off value to
     * AddTimerActivity, then finishes this picker so back navigation skips it.
     */
    private void startToAddTimerActivity(DeviceModel lightModel, int value) {
        Intent intent=new Intent(getView(), AddTimerActivity.class);
        intent.putExtra("uuid", lightModel.gateway.uuid);
        intent.putExtra("mac", lightModel.mac);
        intent.putExtra("lightIndex", lightModel.lightIndex);
        intent.putExtra("value", value);
        getView().startActivity(intent);
        getView().finish();
    }

    /**
     * Starts a new pending linkage with this device as its action target and stores it on the
     * current family, where the next activity and a later condition-mode pass read it through
     * getToaddLinkage.
     */
    private void startToAddLinkageActivity(DeviceModel lightModel, int value) {
        LinkageModel linkageModel = new LinkageModel();
        if(DeviceManager.getDeviceManager().isCurtain(lightModel.type)){

            linkageModel.dev_touch = value;
        }else{
            linkageModel.dev_value = value;
        }


        linkageModel.setDeviceModel(lightModel);
        FamilyManager.getFamilyManager().getCurrentFamily().setToaddLinkage(linkageModel);
        Intent intent=new Intent(getView(), AddLinkageTimeActivity.class);
        getView().startActivity(intent);
        getView().finish();
    }

    /**
     * Uses the adapter's count rather than listDevices, so the result follows the current filter
     * set by selectDev or resetList.
     */
    @Override
    public void notifyEmpty() {
        if (devAdapter.getCount()>0)
            getView().hideEmpty();
        else
            getView().showEmpty();
    }
    /**
     * Filters both full lists with a case-sensitive substring match on the device name.
     */
    @Override
    public void selectDev(String name) {
        listTemp.clear();
        tempWifiDevices.clear();
        for (DeviceModel deviceModel : listDevices) {
            if (deviceModel.name.contains(name))
                listTemp.add(deviceModel);
        }

        for (WifiDeviceModel deviceModel:listWifiDevices){

            if(deviceModel.getName().contains(name))
                tempWifiDevices.add(deviceModel);
        }
        // The adapter receives the scratch lists themselves, so the next search clears the lists
        // it is showing before refilling them.
        devAdapter.setList(listTemp,tempWifiDevices);
        notifyEmpty();
    }
    @Override
    public void resetList() {
        // Restores the full lists built by initDevices; nothing is re-read from FamilyManager.
        devAdapter.setList(listDevices,listWifiDevices);
        notifyEmpty();
    }
}
