/*
 * Builds the screen for creating or editing a scene: it gathers gateway devices and infrared YK
 * models into a candidate grid and lets the user move each one into an "open" list or a "close"
 * list. Three adapters share the work: the candidate adapter keeps gateway devices in list and YK
 * models in list3, and the two SimpleDevOCAdapter instances hold the chosen items, which the click
 * listeners move between the three lists. Type 1 YK models get a settings dialog whose choices are
 * stored on the model as an ir_desc text and a fetched IR code. When saving, addScene turns both
 * lists into per-gateway maps and sends them over MQTT, and updateScene first deletes the existing
 * per-gateway scenes. getIntent must run before addScene, and initDevice must run before any save,
 * because both read state that those methods set.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.SimpleDevAdapter;
import com.SmartHome.zhongnan.adapter.SimpleDevOCAdapter;
import com.SmartHome.zhongnan.contract.AddSceneDevContract;
import com.SmartHome.zhongnan.model.AirIndexModel;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.view.Activity.AddSceneDevActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddSceneDevPresenter extends BasePresenter implements AddSceneDevContract.Presenter {
    /**
     * Items chosen to be switched on when the scene runs; it holds DeviceModel and YKModel objects
     * mixed in one list.
     */
    private SimpleDevOCAdapter openAdapter;
    /**
     * Items chosen to be switched off; it mixes DeviceModel and YKModel entries the same way as
     * openAdapter.
     */
    private SimpleDevOCAdapter closeAdapter;
    /**
     * Filled only by getIntent and passed unchanged to every MQTT addScene call made by addScene.
     */
    private String sceneName;
    /**
     * Candidate grid that has not been assigned yet: gateway devices live in its list and YK
     * models in its list3, and the click handlers move items out of and back into both.
     */
    private SimpleDevAdapter sceneDevAdapter;


    @Override
    public AddSceneDevActivity getView() {
        // Narrows the base view to the activity so its fields and setters, such as isupdate and
        // the adapter setters, can be reached.
        return (AddSceneDevActivity) super.getView();
    }

    @Override
    public void getIntent() {
        // Reads the "sceneName" extra; if the extra is absent, sceneName stays null and addScene
        // passes that null on.
        sceneName = getView().getIntent().getStringExtra("sceneName");
    }

    @Override
    public void initDevice() {
        // Candidate gateway devices from every gateway of the current family, kept only when
        // DeviceManager reports their type as usable in a combination scene.
        List<DeviceModel> gridViewList = new ArrayList<>();
        // Candidate YK models; they come only from YK centers whose isNew() is true and only when
        // their type is 1 or 2.
        List<YKModel> listYK=new ArrayList<>();
        for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
            for (DeviceModel deviceModel : gatewayModel.devices) {
                if (DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.type))
                    gridViewList.add(deviceModel);
            }
        }
        for(YKCenterModel ykCenterModel:YKManager.getykManager().gizWifiDevices){
            if(ykCenterModel.isNew()){
                for(YKModel ykModel:ykCenterModel.getYkModelList()){
                    // Type 1 models later get the full settings dialog and type 2 models the
                    // simple open/close menu, so no other type can reach the lists.
                    if(ykModel.getType()==1||ykModel.getType()==2){
                        listYK.add(ykModel);
                    }
                }
            }
        }
        // In update mode, the existing scene's entries are sorted into the open and close lists
        // and removed from the candidates, so each device starts in the column it already
        // occupies.
        if (getView().isupdate) {
            List<Object> openList = new ArrayList<>();
            List<Object> closeList = new ArrayList<>();
            for (DeviceModel deviceModel : gridViewList) {
                SceneModel sceneModel = SceneManager.getSceneManager().getCurrentSceneModel();
                // A scene is stored as one BaseSceneModel per gateway, so every base entry is
                // scanned for a map that refers to this device.
                for (int i = 0; i < sceneModel.listBase.size(); i++) {
                    List<HashMap<String, Object>> list = sceneModel.listBase.get(i).devices;
                    for (HashMap<String, Object> map : list) {
                        if (map.get("device") instanceof DeviceModel) {
                            DeviceModel temp = (DeviceModel) map.get("device");
                            // Devices are matched by mac plus lightIndex, so separate lights that
                            // share one mac count as different entries.
                            if (deviceModel.mac.equals(temp.mac) && deviceModel.lightIndex == temp.lightIndex) {
                                // Curtains are sorted by operate2, where 0 means open, and other
                                // devices by operate, where 1 means open; addScene writes these
                                // same values, so saving and reloading gives back the same column.
                                if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                    if ((Integer) map.get("operate2") == 0) {
                                        openList.add(deviceModel);
                                    } else {
                                        closeList.add(deviceModel);
                                    }
                                } else {
                                    if ((Integer) map.get("operate") == 1) {
                                        openList.add(deviceModel);
                                    } else {
                                        closeList.add(deviceModel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            SceneModel sceneModel = SceneManager.getSceneManager().getCurrentSceneModel();
            for (int i = 0; i < sceneModel.listBase.size(); i++) {
                List<HashMap<String, Object>> list = sceneModel.listBase.get(i).devices;
                 for (HashMap<String, Object> map : list) {
                    // YK entries are not matched against the candidates; the stored model object
                    // is added to a list directly after its saved code and description are copied
                    // back onto it.
                    if (map.get("device") instanceof YKModel) {
                        YKModel temp = (YKModel) map.get("device");
                         String ir_code=map.get("code").toString();
                        String ir_desc=map.get("ir_desc").toString();
                         temp.setIr_code(ir_code);
                         temp.setIr_desc(ir_desc);
                        // Takes the single character right after "onoff" in the description; for
                        // example "onoff0mode1temp24…" gives "0", which puts the item in the open
                        // list, and any other character puts it in the close list.
                        String type=ir_desc.substring(ir_desc.indexOf("onoff")+5,ir_desc.indexOf("onoff")+6);
                         if("0".equals(type)){
                             openList.add(temp);
                         }else{
                             closeList.add(temp);
                         }
                    }
                }
            }
            // Removing the assigned items keeps each device in one place only: the grid, the open
            // list or the close list.
            gridViewList.removeAll(openList);
            gridViewList.removeAll(closeList);

            listYK.removeAll(openList);
            listYK.removeAll(closeList);
            sceneDevAdapter = new SimpleDevAdapter(getView(),gridViewList,new ArrayList<WifiDeviceModel>(),listYK);
            getView().setGridViewAdapter(sceneDevAdapter);
            // The empty placeholder depends only on the gateway-device list, so YK models alone do
            // not hide it.
            if (gridViewList.size() > 0) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
            openAdapter = new SimpleDevOCAdapter(getView(), openList);
            getView().setOpenAdapter(openAdapter);

            closeAdapter = new SimpleDevOCAdapter(getView(), closeList);
            getView().setCloseAdapter(closeAdapter);
        } else {
            sceneDevAdapter = new SimpleDevAdapter(getView(), gridViewList,new ArrayList<WifiDeviceModel>(),listYK);
            getView().setGridViewAdapter(sceneDevAdapter);
            if (gridViewList.size() > 0) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
            openAdapter = new SimpleDevOCAdapter(getView(), new ArrayList<>());
            getView().setOpenAdapter(openAdapter);

            closeAdapter = new SimpleDevOCAdapter(getView(), new ArrayList<>());
            getView().setCloseAdapter(closeAdapter);
        }

        // Clicking a grid item opens a menu that moves the item into the open or close list;
        // gateway devices need their own gateway online first.
        AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object ob = parent.getAdapter().getItem(position);
                if (ob instanceof DeviceModel) {
                    final DeviceModel deviceModel = (DeviceModel) ob;
                    // Only online == 1 counts as online; any other value shows the gate_offline
                    // toast and opens no menu.
                    if (deviceModel.gateway.online == 1) {
                        View v = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                        final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setContentView(v).setCanceledOnTouchOutside(true).create();
                        Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The device leaves the grid, and it is added to the open list
                                // only if it is not already there, which keeps repeated clicks
                                // from making duplicates.
                                sceneDevAdapter.list.remove(deviceModel);
                                sceneDevAdapter.notifyDataSetChanged();
                                if (!openAdapter.list.contains(deviceModel)) {
                                    openAdapter.list.add(deviceModel);
                                }
                                openAdapter.notifyDataSetChanged();
                            }
                        });
                        Button btnClose = (Button) v.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sceneDevAdapter.list.remove(deviceModel);
                                sceneDevAdapter.notifyDataSetChanged();
                                if (!closeAdapter.list.contains(deviceModel)) {
                                    closeAdapter.list.add(deviceModel);
                                }
                                closeAdapter.notifyDataSetChanged();
                            }
                        });
                        dialog.show();
                    } else {
                        getView().showToast(R.string.gate_offline);
                    }
                }
                // For YK models, b ends up holding the online flag of the first gateway in the
                // current family; with no gateways it stays false and the gateway_offline toast is
                // shown.
                if(parent.getAdapter().getItem(position) instanceof YKModel){
                    boolean b = false;
                    for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().gateways.size(); i++) {
                        b = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0).online == 1;
                    }
                    if(b){
                        final  YKModel ykModel=(YKModel) parent.getAdapter().getItem(position);
                        // Type 1 models go to the full settings dialog; all other models get the
                        // same open/close menu used for gateway devices.
                        if(ykModel.getType()==1){
                            showAirOprateeDailog(ykModel);
                        }else{
                            View v = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                            final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setContentView(v).setCanceledOnTouchOutside(true).create();
                            Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
                            btnOpen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Both buttons fetch the same NEW_POWER code, so the open or
                                    // close meaning is carried only by the ir_desc written
                                    // afterwards.
                                    String code=YKOperator.getYkOperator().getNewIrCode(getView(),""+ykModel.id,""+ykModel.modelid,YKOperator.getYkOperator().NEW_POWER);
                                    // A null code leaves the model in the grid and shows a toast,
                                    // so nothing is assigned unless there is a code to send.
                                    if(code!=null) {
                                        sceneDevAdapter.list3.remove(ykModel);
                                        sceneDevAdapter.notifyDataSetChanged();
                                        if (!openAdapter.list.contains(ykModel)) {
                                            openAdapter.list.add(ykModel);
                                        }
                                        openAdapter.notifyDataSetChanged();
                                        // "onoff0" marks open; initDevice reads the character
                                        // after "onoff" to sort the item when the scene is edited
                                        // again.
                                        ykModel.setIr_desc("onoff0");
                                        ykModel.setIr_code(code);
                                    }else{
                                        getView().showToast(R.string.air_scene_no_code_tip);
                                    }
                                }
                            });
                            Button btnClose = (Button) v.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String code=YKOperator.getYkOperator().getNewIrCode(getView(),""+ykModel.id,""+ykModel.modelid,YKOperator.getYkOperator().NEW_POWER);
                                    if(code!=null) {
                                        sceneDevAdapter.list3.remove(ykModel);
                                        sceneDevAdapter.notifyDataSetChanged();
                                        if (!closeAdapter.list.contains(ykModel)) {
                                            closeAdapter.list.add(ykModel);
                                        }
                                        closeAdapter.notifyDataSetChanged();
                                        // "onoff1" marks close, the opposite of the open button,
                                        // matching the else branch of the initDevice sort.
                                        ykModel.setIr_desc("onoff1");
                                        ykModel.setIr_code(code);
                                    }else{
                                        getView().showToast(R.string.air_scene_no_code_tip);
                                    }
                                }
                            });
                            dialog.show();
                        }

                    }else{
                        getView().showToast(R.string.gateway_offline);
                    }
                }
            }
        };
        getView().setGridViewOnItemClickListener(gridViewOnItemClickListener);

        // Clicking an item in the open list sends a gateway device straight back to the grid; a
        // type 1 YK model first gets an edit/remove menu.
        AdapterView.OnItemClickListener openOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object ob = parent.getAdapter().getItem(position);
                if (ob instanceof DeviceModel) {
                    final DeviceModel deviceModel = (DeviceModel) ob;
                    openAdapter.list.remove(deviceModel);
                    openAdapter.notifyDataSetChanged();
                    if (!sceneDevAdapter.list.contains(deviceModel)) {
                        sceneDevAdapter.list.add(deviceModel);
                    }
                    sceneDevAdapter.notifyDataSetChanged();
                }
                if(ob instanceof YKModel){
                    final YKModel ykModel=(YKModel)  parent.getAdapter().getItem(position);
                    if(ykModel.getType()==1){
                        View v = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                        final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setContentView(v).setCanceledOnTouchOutside(true).create();
                        Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
                        // The shared menu layout is reused here with new labels: the first button
                        // edits the air settings and the second removes the model from the scene.
                        btnOpen.setText(getView().getString(R.string.air_scene_edit));
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Type 1 is already known at this point, so this button always
                                // reopens the settings dialog, preloaded from the model's current
                                // ir_desc.
                                if(ykModel.getType()==1){
                                    showAirOprateeDailog(ykModel);
                                }else{
                                    openAdapter.list.remove(ykModel);
                                    openAdapter.notifyDataSetChanged();
                                    if (!sceneDevAdapter.list3.contains(ykModel)) {
                                        sceneDevAdapter.list3.add(ykModel);
                                    }
                                    sceneDevAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                        Button btnClose = (Button) v.findViewById(R.id.btnClose);
                        btnClose.setText(getView().getString(R.string.air_scene_remove));
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                openAdapter.list.remove(ykModel);
                                openAdapter.notifyDataSetChanged();
                                if (!sceneDevAdapter.list3.contains(ykModel)) {
                                    sceneDevAdapter.list3.add(ykModel);
                                }
                                sceneDevAdapter.notifyDataSetChanged();
                                // Clearing the code and description makes the next settings dialog
                                // start from its defaults, because it only restores state when
                                // ir_desc is not empty.
                                ykModel.setIr_code("");
                                ykModel.setIr_desc("");
                            }
                        });
                        dialog.show();
                    }else{
                        // YK models that are not type 1 go back to the grid straight away and keep
                        // their current code and description.
                        openAdapter.list.remove(ykModel);
                        openAdapter.notifyDataSetChanged();
                        if (!sceneDevAdapter.list3.contains(ykModel)) {
                            sceneDevAdapter.list3.add(ykModel);
                        }
                        sceneDevAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        getView().setOpenOnItemClickListener(openOnItemClickListener);

        // Mirrors the open-list handler for the close list: gateway devices return to the grid,
        // and type 1 YK models get the edit/remove menu.
        AdapterView.OnItemClickListener closeOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object ob = parent.getAdapter().getItem(position);
                if (ob instanceof DeviceModel) {
                    final DeviceModel deviceModel = (DeviceModel) ob;
                    closeAdapter.list.remove(deviceModel);
                    closeAdapter.notifyDataSetChanged();
                    if (!sceneDevAdapter.list.contains(deviceModel)) {
                        sceneDevAdapter.list.add(deviceModel);
                    }
                    sceneDevAdapter.notifyDataSetChanged();
                }
                if(ob instanceof YKModel){
                    final YKModel ykModel=(YKModel)  parent.getAdapter().getItem(position);
                    if(ykModel.getType()==1){
                        View v = getView().getLayoutInflater().inflate(R.layout.layout_scene_dev_menu, null);
                        final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setContentView(v).setCanceledOnTouchOutside(true).create();
                        Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
                        btnOpen.setText(getView().getString(R.string.air_scene_edit));
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if(ykModel.getType()==1){
                                   showAirOprateeDailog(ykModel);
                                }else{
                                    closeAdapter.list.remove(ykModel);
                                    closeAdapter.notifyDataSetChanged();
                                    if (!sceneDevAdapter.list3.contains(ykModel)) {
                                        sceneDevAdapter.list3.add(ykModel);
                                    }
                                    sceneDevAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                        Button btnClose = (Button) v.findViewById(R.id.btnClose);
                        btnClose.setText(getView().getString(R.string.air_scene_remove));
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                closeAdapter.list.remove(ykModel);
                                closeAdapter.notifyDataSetChanged();
                                if (!sceneDevAdapter.list3.contains(ykModel)) {
                                        sceneDevAdapter.list3.add(ykModel);
                                    }
                                    sceneDevAdapter.notifyDataSetChanged();
                                // Removing the model clears its stored code and description, just
                                // as the open-list remove button does.
                                ykModel.setIr_code("");
                                ykModel.setIr_desc("");
                            }
                        });
                        dialog.show();
                    }else{
                        // YK models that are not type 1 go back to the grid without a menu.
                        closeAdapter.list.remove(ykModel);
                        closeAdapter.notifyDataSetChanged();
                        if (!sceneDevAdapter.list3.contains(ykModel)) {
                            sceneDevAdapter.list3.add(ykModel);
                        }
                        sceneDevAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        getView().setCloseOnItemClickListener(closeOnItemClickListener);
    }
    /**
     * Shows the settings dialog for a type 1 YK model; on OK it builds an index from the chosen
     * settings, fetches the matching IR code and places the model in the open or close list
     * according to the power switch.
     */
    public void showAirOprateeDailog(final YKModel ykModel){
        // Each setting is held in a one-element array so the anonymous listeners below can change
        // it; Java captures only effectively final locals.
        final int [] c_onoff={1};
        final int [] c_mode={1};
        // c_temp is an offset from 16 degrees, so its range 0..14 matches temperature 16..30, as
        // the restore step shows with temperature = c_temp + 16.
        final int [] c_temp={2};
        final int [] c_wind= {0};
        final int [] c_winddir={0};
        // c_key records the last control touched: 0 for power, 1 for mode, 2 for temperature, 3
        // for wind speed and 4 for wind direction.
        final int[] c_key = {0};
        final  int up_wind[]={0};
        final  int left_wind[]={0};
        final  int temp_f[]={0};
        // The start value 5 is outside the mode spinner's positions 0..4, so the first selection
        // always differs and runs the mode switch below.
        final int[] current_mode={5};
        final int temperature[] = {24};
        View view = getView().getLayoutInflater().inflate(R.layout.dailog_airchoose,null);

        MAlertDialog.Builder ab = new MAlertDialog.Builder(getView())
                .setTitle(R.string.air_scene_oprate)
                .setContentView(view).setCanceledOnTouchOutside(true);
          final  Spinner spinner = (Spinner)view.findViewById(R.id.spinner_model);
          final  Spinner spinner1=(Spinner)view.findViewById(R.id.spinner_wind_speed);
        final   TextView textView_temp=(TextView)view.findViewById(R.id.text_temp);
        final Switch switch_onoff =(Switch)view.findViewById(R.id.switch_onoff);
        final Switch upWindSwitch = (Switch) view.findViewById(R.id.switch_upwind);
        final Switch leftWindSwitch=(Switch)view.findViewById(R.id.switch_leftwind);
        final ImageView reduce=(ImageView)view.findViewById(R.id.air_reduce);
        final ImageView add=(ImageView)view.findViewById(R.id.air_add);
        final LinearLayout  scene_infolayout=(LinearLayout)view.findViewById(R.id.scene_info);
        switch_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    scene_infolayout.setVisibility(View.VISIBLE);
                }else{
                    scene_infolayout.setVisibility(View.VISIBLE);
                    scene_infolayout.setVisibility(View.GONE);
                }
                // The power switch is stored inverted: checked gives 0, which later means the open
                // list, and unchecked gives 1, which means the close list.
                c_onoff[0] =isChecked?0:1;
                if(ykModel.type==1){
                        c_key[0] = 0;
                }
            }
        });
        upWindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isClicked) {
                // Either direction switch steps c_winddir through 0..4 and wraps around, for
                // example 4 becomes 5 and then 5 % 5 = 0.
                c_winddir[0]++;
                c_winddir[0] %= 5;
                c_key[0] =  4;
                if (!isClicked) {
                    up_wind[0] = 0;
                } else{
                    up_wind[0] = 1;
                }
            }
        });
        // 左右风向
        leftWindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isClicked) {
                c_winddir[0]++;
                c_winddir[0] %= 5;
                c_key[0] =  4;
                if (!isClicked) {
                    left_wind[0] = 0;
                } else {
                    left_wind[0] = 1;
                }
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Temperature can only change when the mode spinner is at position 1 or 4; in every
              // other mode a toast is shown and nothing changes.
              if (current_mode[0] == 1 || current_mode[0] == 4) {
                    // The shown temperature stops at 16, and c_temp is separately held at 0 or
                    // above, so repeated taps stay in range.
                    if (temperature[0] > 16) {
                        temperature[0]--;
                    }
                    c_temp[0]--;
                    if(c_temp[0] < 0) {
                        c_temp[0] = 0;
                    }
                    c_key[0] = 2;
                    temp_f[0] = 1;
                    textView_temp.setText(temperature[0]+ "℃");
                } else {
                    getView().showToast(R.string.air_tip);
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_mode[0] == 1 || current_mode[0] == 4) {
                    // The upper bounds match each other: temperature stops at 30 and c_temp is
                    // capped at 14, since 16 + 14 = 30.
                    if (temperature[0] < 30) {
                        temperature[0]++;
                    }
                    c_temp[0]++;
                    if(c_temp[0] > 14) {
                        c_temp[0] = 14;
                    }
                    c_key[0]  = 2;
                    temp_f[0] = 0;
                    textView_temp.setText(temperature[0]+ "℃");
                } else {
                    getView().showToast(R.string.air_tip);
                }
            }
        });

        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ab.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The description is a fixed key-value text; for example onoff 0, mode 1, 24
                // degrees and wind 2 give "onoff0mode1temp24wind2winddir0key2up1left0", which the
                // restore code reads back by fixed positions.
                String ir_desc="onoff"+c_onoff[0]+"mode"+c_mode[0]+"temp"+temperature[0]+"wind"+c_wind[0]+"winddir"+c_winddir[0]+"key"+c_key[0]+"up"+up_wind[0]+"left"+left_wind[0];
                AirIndexModel airIndexModel=new AirIndexModel();
                airIndexModel.setC_key(c_key[0]);
                airIndexModel.setC_mode(c_mode[0]);
                airIndexModel.setC_onoff(c_onoff[0]);
                airIndexModel.setC_temp(c_temp[0]);
                airIndexModel.setC_wind(c_wind[0]);
                airIndexModel.setC_winddir(c_winddir[0]);
                // Temp_f is always sent as 0, whatever value the temperature buttons stored in
                // temp_f.
                airIndexModel.setTemp_f(0);
                // The index is computed from the settings model and the YK model, and then used to
                // look up the code for this model id and modelid.
                String code=YKOperator.getYkOperator().getAirCode(getView(),""+ykModel.id,ykModel.modelid,YKOperator.getYkOperator().getAirIndex(airIndexModel,ykModel)+"");
                Log.d("JSHouse", "OperateNewAir: index  "+YKOperator.getYkOperator().getAirIndex(airIndexModel,ykModel)+"   OperateNewAir: code  "+code);
                // If no code is found, the dialog closes and the model's previous code,
                // description and list position stay as they were.
                if(code!=null){
                    ykModel.setIr_code(code);
                    ykModel.setIr_desc(ir_desc);
                    // The checked switch, stored as c_onoff 0, puts the model in the open list;
                    // the model is also removed from the grid and from the close list, so it sits
                    // in only one place.
                    if(switch_onoff.isChecked()){

                        sceneDevAdapter.list3.remove(ykModel);
                        sceneDevAdapter.notifyDataSetChanged();
                        if (!openAdapter.list.contains(ykModel)) {
                        openAdapter.list.add(ykModel);
                        }
                        if(closeAdapter.list.contains(ykModel)){
                            closeAdapter.list.remove(ykModel);
                            closeAdapter.notifyDataSetChanged();
                        }
                        openAdapter.notifyDataSetChanged();
                    }else{

                        // When unchecked, the model goes to the close list and leaves the grid and
                        // the open list.
                        sceneDevAdapter.list3.remove(ykModel);
                        sceneDevAdapter.notifyDataSetChanged();
                        if (!closeAdapter.list.contains(ykModel)) {
                            closeAdapter.list.add(ykModel);
                        }
                        if(openAdapter.list.contains(ykModel)){
                            openAdapter.list.remove(ykModel);
                            openAdapter.notifyDataSetChanged();
                        }
                        closeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // A non-empty description means the model was set before, so the settings are read back
        // from it by fixed positions after each key name.
        String signal=ykModel.getIr_desc();
        if(!"".equals(signal)){
            c_onoff[0]=Integer.parseInt(signal.substring(signal.indexOf("onoff")+5,signal.indexOf("onoff")+6));
            c_mode[0]=Integer.parseInt(signal.substring(signal.indexOf("mode")+4,signal.indexOf("mode")+5));
            // The temperature takes two digits because it runs from 16 to 30; for example "temp24"
            // gives 24 - 16 = 8 as c_temp.
            c_temp[0]=Integer.parseInt(signal.substring(signal.indexOf("temp")+4,signal.indexOf("temp")+6))-16;
            // The first "wind" in the text is the wind-speed key, because the description writes
            // "wind" before "winddir".
            c_wind[0]=Integer.parseInt(signal.substring(signal.indexOf("wind")+4,signal.indexOf("wind")+5));
            c_winddir[0]=Integer.parseInt(signal.substring(signal.indexOf("winddir")+7,signal.indexOf("winddir")+8));
            c_key[0]=Integer.parseInt(signal.substring(signal.indexOf("key")+3,signal.indexOf("key")+4));
            up_wind[0]=Integer.parseInt(signal.substring(signal.indexOf("up")+2,signal.indexOf("up")+3));
            left_wind[0]=Integer.parseInt(signal.substring(signal.indexOf("left")+4,signal.indexOf("left")+5));
            temperature[0]=c_temp[0]+16;
        }
       // The spinner position is the mode value itself, 0..4, so c_mode and the restore selection
       // map one to one onto this array.
       String  []   mode=new String[]{getView().getString(R.string.model_self_motion),getView().getString(R.string.model_refrigeration),getView().getString(R.string.model_arefaction) ,getView().getString(R.string.model_blastn),getView().getString(R.string.model_heating)};
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getView(),android.R.layout.simple_spinner_item,mode);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 2 and 3 reset the shown temperature to 18, while positions 1 and 4
                // keep the current one; every real change also sets c_key to 1.
                if (current_mode[0] != position) {
                    switch (position){
                        case 0:
                            current_mode[0]=0;
                            c_mode[0] = 0;
                            temperature[0] = 18;
                            break;
                        case 1:
                            current_mode[0]=1;
                            c_mode[0] = 1;
                            break;
                        case 2:
                            current_mode[0]=2;
                            c_mode[0] = 2;
                            temperature[0] = 18;
                            break;
                        case 3:
                            current_mode[0]=3;
                            c_mode[0] = 3;
                            temperature[0] = 18;
                            break;
                        case 4:
                            current_mode[0]=4;
                            c_mode[0] = 4;
                            break;
                    }
                    textView_temp.setText(temperature[0] + "℃");
                    c_key[0] = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final String [] wind_speed=new String[]{getView().getString(R.string.model_1),getView().getString(R.string.model_2),getView().getString(R.string.model_3),getView().getString(R.string.model_4)};
        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(getView(),android.R.layout.simple_spinner_item,wind_speed);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The wind-speed position is stored directly as c_wind, from 0 to 3, with c_key
                // set to 3.
                c_wind[0]=position;
                c_key[0] = 3;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restoring happens after the listeners are attached, so changing a switch or spinner here
        // runs its listener; restoring a direction switch to checked steps c_winddir and sets
        // c_key to 4, and spinner selections can overwrite c_key.
        if(!"".equals(signal)) {
            switch (c_onoff[0]) {
                case 0:
                    // onoff 0 checks the power switch, and its listener then shows the settings
                    // area; onoff 1 leaves the switch unchecked.
                    switch_onoff.setChecked(true);
                    break;
                case 1:
                    switch_onoff.setChecked(false);
                    break;
            }
            switch (up_wind[0]){
                case 0:
                    upWindSwitch.setChecked(false);

                    break;
                case 1:
                    upWindSwitch.setChecked(true);
                    break;

            }
            switch (left_wind[0]){
                case 0:
                    leftWindSwitch.setChecked(false);
                    break;
                case 1:
                    leftWindSwitch.setChecked(true);
                    break;
            }
            switch (c_mode[0]){
                case 0:
                    spinner.setSelection(0);
                    break;
                case 1:
                    spinner.setSelection(1);
                    break;
                case 2:
                    spinner.setSelection(2);
                    break;
                case 3:
                    spinner.setSelection(3);
                    break;
                case 4:
                    spinner.setSelection(4);
                    break;
            }
            switch (c_wind[0]){
                case 0:
                    spinner1.setSelection(0);
                    break;
                case 1:
                    spinner1.setSelection(1);
                    break;
                case 2:
                    spinner1.setSelection(2);
                    break;
                case 3:
                    spinner1.setSelection(3);
                    break;
            }
            // This repeats the earlier wind-direction restore; since the switches already hold
            // these states, the calls change nothing and fire no listener.
            switch (up_wind[0]){
                case 0:
                    upWindSwitch.setChecked(false);
                    break;
                case 1:
                    upWindSwitch.setChecked(true);
                    break;
            }
            switch (left_wind[0]){
                case 0:
                    leftWindSwitch.setChecked(false);
                    break;
                case 1:
                    leftWindSwitch.setChecked(true);
                    break;
            }
        }
       // The dialog is shown only after all views are set up and restored, so the user first sees
       // the restored values.
       ab.create().show();
    }
    @Override
    public void addScene() {
        int openCount = openAdapter.getCount();
        int closeCount = closeAdapter.getCount();
        int count = openCount + closeCount;
        if (count > 0) {
            // i counts the gateways so that YK models are attached only while processing the first
            // one.
            int i = 0;
            for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                List<HashMap<String, Object>> listDevices = new ArrayList<>();
                boolean isHaveOperatePair = false;
                // j walks both lists as one sequence: indexes below the open size read the open
                // list, and the rest read the close list at j - openCount; for example, with 2
                // open and 3 close items, j = 3 reads close item 1.
                for (int j = 0; j < count; j++) {
                    boolean isOperate = false;
                    DeviceModel deviceModel = null;
                    HashMap<String, Object> map = new HashMap<>();
                    if (j < openAdapter.list.size()) {
                        Object ob = openAdapter.list.get(j);
                        if (ob instanceof DeviceModel) {
                            deviceModel = (DeviceModel) ob;
                            // A gateway device goes only into the map list of its own gateway,
                            // found by comparing uuids; devices of other gateways are skipped in
                            // this pass.
                            if (gatewayModel.uuid.equals(deviceModel.gateway.uuid)) {
                                isOperate = true;
                                // Open is written as operate 1, plus operate2 0 for curtains, and
                                // close as operate 0 and operate2 1; initDevice reads these same
                                // values.
                                map.put("operate", 1);
                                if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                    map.put("operate2", 0);
                                }
                                isHaveOperatePair = true;
                            }
                        }
                    } else {
                        Object ob = closeAdapter.list.get(j - openCount);
                        if (ob instanceof DeviceModel) {
                           deviceModel = (DeviceModel) ob;
                            if (gatewayModel.uuid.equals(deviceModel.gateway.uuid)) {
                                isOperate = true;
                                map.put("operate", 0);
                                if (DeviceManager.getDeviceManager().isCurtain(deviceModel.type)) {
                                    map.put("operate2", 1);
                                }
                                isHaveOperatePair = true;
                            }
                        }
                    }
                    // Only entries that matched this gateway are added, so YK entries and devices
                    // of other gateways leave no empty maps behind.
                    if (isOperate) {
                        map.put("device", deviceModel);
                        listDevices.add(map);

                    }

                }
                // Infrared devices are only attached to the first gateway's scene
                if (i == 0) {
                    // YK entries carry their stored code and description; the open or close
                    // meaning lives in the "onoff" digit of ir_desc, not in an operate key.
                    for (int j = 0; j < count; j++) {
                        YKModel ykModel= null;
                        HashMap<String, Object> map = new HashMap<>();
                        if (j < openAdapter.list.size()) {
                            Object ob = openAdapter.list.get(j);
                            if (ob instanceof YKModel) {
                                ykModel = (YKModel) ob;
                                map.put("code",ykModel.getIr_code());
                                map.put("ir_desc",ykModel.getIr_desc());
                                isHaveOperatePair=true;
                            }
                        } else {
                            Object ob = closeAdapter.list.get(j - openCount);
                            if (ob instanceof YKModel) {
                                ykModel = (YKModel) ob;
                                map.put("code",ykModel.getIr_code());
                                map.put("ir_desc",ykModel.getIr_desc());
                                isHaveOperatePair=true;
                            }
                        }
                        if (ykModel != null) {
                            map.put("device",ykModel);
                            listDevices.add(map);
                        }
                    }
                }
                // A gateway gets an addScene message only when at least one device or YK entry was
                // assigned to it.
                if (isHaveOperatePair) {
                    MqttManager.getMqttManager().addScene(gatewayModel.uuid, sceneName, listDevices);

                }
                i++;
            }
            // The activity closes once every gateway has been processed, without waiting for any
            // MQTT reply.
            getView().finish();
        }
    }

    @Override
    public void updateScene() {
        for (BaseSceneModel baseSceneModel : SceneManager.getSceneManager().getCurrentSceneModel().listBase) {
            for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                if (baseSceneModel.uuid.equals(gatewayModel.uuid)) {
                    // An offline gateway only produces a toast; its delete request is still sent
                    // and the rebuild still goes ahead.
                    if (gatewayModel.online == 0) {
                        getView().showToast(R.string.gateway_offline);
                    }
                }
            }
            MqttManager.getMqttManager().deleteScene(baseSceneModel.uuid, baseSceneModel.id);
        }
        addScene();
    }

    /**
     * Returns true when every map in the larger list also appears in the smaller one, using
     * HashMap equality; for example [a, b] and [b, a] give true, while [a, b] and [a] give false.
     */
    public boolean IsSameList(List<HashMap<String, Object>> list1, List<HashMap<String, Object>> list2) {
        List<HashMap<String, Object>> listBig = new ArrayList<>();
        List<HashMap<String, Object>> listSmall = new ArrayList<>();
        if (list1.size() >= list2.size()) {
            listBig.addAll(list1);
            listSmall.addAll(list2);
        } else {
            listBig.addAll(list2);
            listSmall.addAll(list1);
        }
        // removeAll removes every copy of each map found in the smaller list, so duplicate entries
        // in the larger list are removed too.
        listBig.removeAll(listSmall);
        return listBig.size() > 0 ? false : true;
    }


    @Override
    public void setUpdateSceneThread(Thread thread) {
       // Besides passing the thread to MqttManager, this clears the code and description of every
       // YK model, so a new editing session starts with no leftover air settings or onoff markers.
       MqttManager.getMqttManager().setUpdateSceneThread(thread);
        for(YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices){
            for(YKModel ykModel :ykCenterModel.getYkModelList()){
                ykModel.setIr_desc("");
                ykModel.setIr_code("");
            }
        }
    }
}
