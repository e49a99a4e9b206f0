package com.SmartHome.zhongnan.presenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.adapter.RoomAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.view.Activity.PanoActivity;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.p2p.core.P2PHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the main screen. It turns EventBus messages into updates of the rooms, devices,
 * cameras and monitor views.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {
    private Handler myHandler = new Handler();

    public boolean callToActivity;

    public static DeviceAdapter deviceAdapter;

    private RoomAdapter roomAdapter;

    private JSONArray rooms;

    private FragmentManager fm;
    private FragmentTransaction ftx;

    public int camera_index;

    public int room_index;

    public int normalCID;

    /**
     * Counts connection timeouts and decides whether a timeout triggers another call.
     */
    private int CallCount;

    /**
     * These fields hold a pending add-camera request until its DEV_STATUS reply arrives.
     */
    private boolean isAddCamera = false;
    private String addCamera_cameraId;
    private String addCamera_cameraName;
    private String addCamera_cameraPass;
    private int addCamera_roomId;

    /**
     * These fields hold a pending password change until SET_CAMERA_PASSWORD_COMPLETE arrives.
     */
    private String cameraId;
    private String cameraName;
    private String newPass;
    private int roomId;
    private boolean isSample;

    TextView tvCurrent;
    TextView tvVoltage;
    TextView tvPower;
    TextView tvName;
    Switch swDisableBtn;
    Switch swStatusAfterOn;

    private void setEnergySocketDialog(EnergySocketDM energySocketDM) {
        // The switch shows the disabled state, so it is checked whenever isEnableBtn is anything
        // other than 1.
        swDisableBtn.setChecked(energySocketDM.isEnableBtn != 1);
        swStatusAfterOn.setChecked(energySocketDM.statusAfterOn == 1);
        tvCurrent.setText(energySocketDM.current);
        tvVoltage.setText(energySocketDM.voltage);
        tvPower.setText(energySocketDM.power);
        tvName.setText(energySocketDM.name);
    }


    @Override
    public void notifyEmpty() {
        RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
        if (roomModel != null) {
            // A room counts as empty only when its devices, YK list and Wi-Fi devices are all
            // empty. A missing current room is also shown as empty.
            if (roomModel.devices.size() == 0 && roomModel.yk.size() == 0 && roomModel.wifiDeviceModels.size() == 0) {
                getView().getRoomsFragment().showEmpty();
            } else {
                getView().getRoomsFragment().hideEmpty();
            }
        } else {
            getView().getRoomsFragment().showEmpty();
        }
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventMessage eventMessage) {
        // The subscriber already runs on the main thread, but posting to myHandler defers each
        // event until the current loop turn ends. Events still run in the order they arrive.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                String action = eventMessage.getAction();
                if (action.equals("com.SmartHome.zhongnanADD_DEV_COMPLETE")) {
                    // Without the flag, the adapter is only refreshed and keeps its current room's
                    // lists.
                    boolean isSwitch = (boolean) eventMessage.get("switchCurrentRoom", false);
                    if (isSwitch) {
                        switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                    }
                    deviceAdapter.notifyDataSetChanged();
                    notifyEmpty();
                } else if (action.equals("com.SmartHome.zhongnanADD_CAMERA_COMPLETE")) {
                    // The camera section is shown only when the current room has at least one
                    // camera.
                    if (RoomManager.getRoomManager().getCurrentRoom().cameras.size() > 0) {
                        getView().getRoomsFragment().showCamera();
                    } else {
                        getView().getRoomsFragment().hideCamera();
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_GATEWAY")) {
                    initGatewayDevices();
                } else if (action.equals("com.SmartHome.zhongnanADD_IR_COMPLETE")) {
                    // Unlike ADD_DEV_COMPLETE, this rebinds the adapter to the current room's
                    // three lists before refreshing.
                    deviceAdapter.setData(RoomManager.getRoomManager().getCurrentRoom().devices,
                            RoomManager.getRoomManager().getCurrentRoom().yk, RoomManager.getRoomManager().getCurrentRoom().wifiDeviceModels);
                    deviceAdapter.notifyDataSetChanged();
                    notifyEmpty();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_YK")) {
                    getYKIR();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_MQTT_YK")) {
                    // When the family's learn-code flag is set, learn codes are fetched for every
                    // YK model. Otherwise the plain YK refresh runs.
                    if (SPManager.getSPManager().getFamilyLeanCode(getView(), FamilyManager.getFamilyManager().getCurrentFamily().id)) {
                        String ykId = "";
                        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
                            for (YKModel ykModel : ykCenterModel.getYkModelList()) {
                                ykId += ykModel.id + ",";
                            }
                        }
                        // If no center has any YK model, the string stays empty and no request is
                        // made.
                        if (!"".equals(ykId)) {
                            String data[] = new String[1];
                            // This drops the trailing comma left by the loop. For example, ids 3
                            // and 7 build "3,7," and are sent as "3,7".
                            data[0] = ykId.substring(0, ykId.length() - 1);
                            new GetIrEquipmentLearnCodeTask().execute(data);
                        }
                    } else {
                        getYKIR();
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_CAMERA")) {
                    initCamera();
                } else if (action.equals("com.SmartHome.zhongnanGET_CAMERA_MODE")) {
                    // The flag is consumed here, so only the first GET_CAMERA_MODE after a call
                    // opens a camera view. Later replies are ignored until callToActivity is set
                    // again.
                    if (callToActivity) {
                        callToActivity = false;
                        int mainType = (int) eventMessage.get("mainType", "");
                        int subType = (int) eventMessage.get("subType", "");
                        // The camera id arrives as a String and must be numeric.
                        int cid = Integer.parseInt((String) eventMessage.get("id", ""));
                        CameraModel cameraModel = CameraManager.getCameraManager().getCamera(cid);
                        if (cameraModel != null) {
                            cameraModel.setMainType(mainType);
                            cameraModel.setSubType(subType);
                            SPManager.getSPManager().setCameraMainType(getView(), cameraModel.cameraId, mainType);
                            SPManager.getSPManager().setCameraSubType(getView(), cameraModel.cameraId, subType);
                            // An existing camera row is updated in place. Otherwise a new row is
                            // saved that holds only the two types.
                            CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(getView(), cid + "");
                            if (cameraInfo == null) {
                                cameraInfo = new CameraInfo();
                            }
                            cameraInfo.setMainType(mainType + "");
                            cameraInfo.setSubType(subType + "");
                            // 5 selects the camera table
                            DaoHelper.getHelper().save(getView(), cameraInfo, 5);
                            RoomModel model = RoomManager.getRoomManager().getCurrentRoom();
                            // Panoramic cameras open a separate activity. All others get a
                            // MonitorFragment in the rooms fragment's monitor container, added to
                            // the back stack so that back removes it.
                            if (model != null && model.isPanoCamera(cid)) {
                                Intent intent = new Intent(getView(), PanoActivity.class);
                                getView().startActivity(intent);
                            } else {
                                Bundle b = new Bundle();
                                b.putInt("camera_index", normalCID);
                                MonitorFragment fragment = new MonitorFragment();
                                fragment.setArguments(b);
                                fm = getView().getFragmentManager();
                                ftx = fm.beginTransaction();
                                ftx.addToBackStack(null);
                                ftx.replace(getView().getRoomsFragment().monitor.getId(), fragment, "monitor");
                                // The new fragment is registered before commit, so the P2P events
                                // that follow can reach it through getMonitorFragment.
                                getView().setMonitorFragment(fragment);
                                ftx.commit();
                            }

                        }
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_FAMILY")) {
                    getFamily();
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_ROOMS")) {
                    initRooms();
                } else if (action.equals("DEV_STATUS")) {
                    int status = (int) eventMessage.get("status", 0);
                    // DEV_STATUS has two uses. During an add-camera request, a status of 1 moves
                    // on to the password step; otherwise it starts monitoring. isAddCamera is
                    // cleared, so only one status reply is spent on the add flow.
                    if (!isAddCamera) {
                        if (status == 0) {
                            getView().getMonitorFragment().setContent(getView().getString(R.string.camera_offline));
                        } else if (status == 1) {
                            callDevice(camera_index);
                        }
                    } else {
                        isAddCamera = false;
                        if (status == 0) {
                            getView().showToast(R.string.camera_offline);
                        } else if (status == 1) {
                            editPass(addCamera_cameraId, "123", addCamera_cameraPass, addCamera_roomId, addCamera_cameraName, false, false);
                        }
                    }
                } else if (action.equals(BroadcastManager.P2P_ACCEPT)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }

                    // Panoramic cameras are shown in PanoActivity, so the monitor fragment text is
                    // left alone for them.
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model .cameraId)) {
                        getView().getMonitorFragment().setContent("");
                    }
                    EventBus.getDefault().post(new EventMessage(BroadcastManager.CAMEARA_VB));
                } else if (action.equals(BroadcastManager.P2P_READY)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model.cameraId)) {
                        if (MonitorFragment.pView != null) {
                            getView().setSpeakEnable(false);
                            getView().getMonitorFragment().tvContent.append(getView().getString(R.string.ready_minitor));
                            MonitorFragment.pView.sendStartBrod();
                            // The ready text is cleared after 1000 ms.
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getView().getMonitorFragment().setContent("");
                                }
                            }, 1000);
                            getView().getMonitorFragment().hideViewWrapper();
                            getView().getMonitorFragment().showBtnRefresh();
                        }
                    }
                } else if (action.equals(BroadcastManager.P2P_REJECT)) {
                    CameraModel model = null;
                    if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                        model = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                    }
                    if (model == null || !RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(model.cameraId)) {
                        getView().setSpeakEnable(true);
                        P2PHandler.getInstance().reject();
                        getView().getMonitorFragment().showViewWrapper();
                        getView().getMonitorFragment().showBtnRefresh();

                        switch (BroadcastManager.Reject_Reson) {
                            case 0:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.pass_error));
                                break;
                            case 1:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_busy));
                                // A busy camera is called again right away, with no limit on how
                                // many times.
                                callDevice(camera_index);
                                break;
                            case 2:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.unknow_error));
                                break;
                            case 3:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_userid_invaild));
                                break;
                            case 4:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.userid_invaild));
                                break;
                            case 5:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_userid_invaild));
                                break;
                            case 6:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_offline));
                                break;

                            case 7:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.not_message));
                                break;
                            case 9:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.camera_hungup));
                                break;
                            case 10:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.connect_timeout));
                                // CallCount only ever increases here. Only the first timeout, when
                                // the count reaches 1, replaces the timeout text with the retry
                                // text and calls again; later timeouts keep the timeout message.
                                CallCount++;
                                if (CallCount <= 1) {
                                    Log.e("monitor", "first monitor fail");
                                    getView().getMonitorFragment().setContent(getView().getString(R.string.second_connect));
                                    callDevice(camera_index);
                                }
                                break;
                            case 13:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.connect_fail_remind));
                                break;
                            default:
                                getView().getMonitorFragment().setContent(getView().getString(R.string.monitor_disconnect));
                                break;
                        }
                    }
                } else if (action.equals(BroadcastManager.FinishMonitor)) {
                    removeFragment();
                } else if (action.equals("com.SmartHome.zhongnanEDIT_NICK_COMPLETE")) {
                    getView().setNick(UserManager.getUserManager().getCurrentUser(getView()).name);
                } else if (action.equals("com.SmartHome.zhongnanADD_ROOM_SUCCESS")) {
                    // The dot and the adapter page are added together so that dots and pages stay
                    // equal, and the new last page is shown.
                    getView().getRoomsFragment().addDot();
                    roomAdapter.add();
                    getView().getRoomsFragment().setCurrentPage(roomAdapter.getCount() - 1);
                } else if (action.equals("com.SmartHome.zhongnanREMOVE_ROOM_SUCCESS")) {
                    // Removal is by adapter position, and the view then goes back to the first
                    // page.
                    int position = (int) eventMessage.get("position", -1);
                    roomAdapter.remove(position);
                    getView().getRoomsFragment().removeDot();
                    getView().getRoomsFragment().setCurrentPage(0);
                } else if (action.equals("com.SmartHome.zhongnanEDIT_ROOM_NAME_SUCCESS")) {
                    int roomId = (int) eventMessage.get("roomId", -1);
                    String roomName = (String) eventMessage.get("roomName", -1);
                    if (RoomManager.getRoomManager().getCurrentRoom().id == roomId) {
                        getView().getRoomsFragment().setRoomName(roomName);
                    }
                    // The cached family room name is updated too, so it matches the title that was
                    // just shown.
                    int position = FamilyManager.getFamilyManager().getRoomPositionById(roomId);
                    FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(position).name = roomName;
                } else if (action.equals("com.SmartHome.zhongnanUPLOAD_IMG_SUCCESS")) {
                    room_index = (int) eventMessage.get("roomId", -1);
                    String roomImgUrl = (String) eventMessage.get("roomUrl", -1);
                    roomAdapter.editRoomPic(room_index, roomImgUrl);
                    roomAdapter.notifyDataSetChanged();
                } else if (action.equals("com.SmartHome.zhongnanACK_SET_CAMERA_PASSWORD_COMPLETE")) {
                    int result = (int) eventMessage.get("result", 0);
                    switch (result) {

                        // 9997 does nothing, so the loading indicator stays visible. Every other
                        // non-listed result, including 0, hides it with an unknown-error toast.
                        case 9999:
                            getView().hideLoading();
                            getView().showToast(R.string.prepass_error);
                            break;
                        case 9998:
                            getView().hideLoading();
                            getView().showLongToast(R.string.modifypass_error);
                            break;
                        case 9996:
                            getView().hideLoading();
                            getView().showToast(R.string.permission_error);
                            break;
                        case 9997:

                            break;
                        default:
                            getView().hideLoading();
                            getView().showToast(R.string.unknow_error);
                            break;
                    }
                } else if (action.equals("com.SmartHome.zhongnanSET_CAMERA_PASSWORD_COMPLETE")) {
                    int result = (int) eventMessage.get("result", 0);
                    // A result of 0 is success. isSample then picks between changing an existing
                    // camera's password and adding the camera with the new one.
                    if (result != 0) {
                        getView().hideLoading();
                        getView().showToast(R.string.modifypass_error);
                    } else {
                        getView().hideLoading();
                        if (isSample) {
                            new ModifyCameraPass(Integer.valueOf(cameraId), cameraName, newPass).execute();
                        } else {
                            addCamera(cameraName, Integer.valueOf(cameraId), newPass, roomId);
                        }
                    }
                } else if (action.equals("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE")) {
                    int[] status = (int[]) eventMessage.get("status", new int[0]);
                    String[] ids = (String[]) eventMessage.get("cameraIds", new String[0]);
                    // status and cameraIds are paired by index. The loop length follows status, so
                    // ids must have at least as many entries.
                    for (int i = 0; i < status.length; i++) {
                        CameraManager.getCameraManager().setCameraOnline(Integer.valueOf(ids[i]), status[i]);
                    }
                } else if (action.equals("com.SmartHome.zhongnanNO_INTERNET")) {
                    getView().setRoomTitle(2);
                } else if (action.equals("com.SmartHome.zhongnanLOGOUT")) {
                    Object ip = eventMessage.get("ip",null);
                    // A LOGOUT event without an ip shows nothing.
                    if(ip !=null){
                        getView().showOffline(ip.toString());
                    }
                } else if (action.equals("com.SmartHome.zhongnanASK_TO_LOGOUT")) {
                    // Logout is held back while any progress dialog or store load is running.
                    // READY_TO_LOGOUT is posted only when both counts are zero, and nothing is
                    // queued to retry.
                    if (getView().getProgressCount() > 0 ||  getView().getStoreFragment().getLoadTimes() > 0) {
                    } else {
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREADY_TO_LOGOUT"));
                    }
                } else if (action.equals("com.SmartHome.zhongnanREFRESH_WIFI_DEVICE")) {
                    initWifiDevice();
                }
            }
        });
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initCamera() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            // Cameras are read from the local database only when the saved camera version is at
            // least the family's and the local store has not been cleared. Otherwise they are
            // fetched from the network.
            if (SPManager.getSPManager().getFamilyCameraVer(getView(), familyModel.id) >= familyModel.cameraVer && !SPManager.getSPManager().getCameraIsClearSqlite(getView())) {
                getView().getStoreFragment().setLoad(true);
                // The database query runs off the main thread, and its result arrives through the
                // listener below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().querycameraForFid(getView(), familyModel.id + "");
                    }
                }).start();

                DaoHelper.getHelper().setOnQueryCameraCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject jsonObject) {
                        try {
                            // An empty cached list falls back to the network fetch.
                            if (jsonObject.getJSONArray("camera_list")
                                    .length() > 0) {
                                resolveCamera(jsonObject);
                            } else {
                                new GetCameraTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The store loading flag is cleared whether the cached data was used,
                            // the network fetch was started, or parsing failed.
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            } else {
                // This path never sets the store loading flag here.
                new GetCameraTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

}
