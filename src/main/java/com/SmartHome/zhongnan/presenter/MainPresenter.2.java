package com.SmartHome.zhongnan.presenter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.Activity.PanoActivity;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.libhttp.entity.ThirdPartyLoginResult;
import com.libhttp.http.HttpMethods;
import com.libhttp.http.HttpSender;
import com.libhttp.subscribers.SubscriberListener;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.HttpSend;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the main screen: loads gateway and WIFI devices for the current family, builds the
 * room device grid, and starts camera login and viewing.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {
    private PopupMenu popupMenu;
    public int normalCID;
    public boolean callToActivity;
    private SettingListener settingListener;
    private FragmentTransaction ftx;
    private FragmentManager fm;
    private Menu menu;
    /**
     * Static, so the adapter outlives any one presenter instance; switchRoomDevice reuses it while
     * the grid still has an adapter attached.
     */
    public static DeviceAdapter deviceAdapter;
    private String cameraId;

    @Override
    public void initGatewayDevices() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) return;
        // The local database is used only when the stored version is at least the family's version
        // and the clear flag is not set; otherwise the list is fetched again.
        if (SPManager.getSPManager().getFamilyGatewayDeviceVer(getView(), familyModel.id)
                >= familyModel.gatewayDeviceVer && !SPManager.getSPManager().getGWIsClearSqlite(getView())) {
            getView().getStoreFragment().setLoad(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoHelper.getHelper().queryGatewayForFid(getView(), "" + familyModel.id, false);
                }
            }).start();
            DaoHelper.getHelper().setOnQueryGWCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject result) {
                    try {
                        // An empty cached list is treated as no cache and falls back to the fetch
                        // task.
                        if (result.getJSONArray("gateway_list").length() > 0) {
                            getGatewayComplete(result, familyModel.id, false);
                        } else {
                            new GetGatewayDevicesTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the loading state is cleared even when the cached JSON
                        // cannot be read.
                        getView().getStoreFragment().setLoad(false);
                    }
                }
            });
        } else {
            new GetGatewayDevicesTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
    /**
     * When isSample is true the result is written into the local database and the clear flag
     * reset; the cached path passes false so the same data is not written back.
     */
    private void getGatewayComplete(JSONObject result, int fid, boolean isSample) {
        try {
            if (isSample) {
                SPManager.getSPManager().setGWIsClearSqlite(getView(), false);
                DaoHelper.getHelper().insertGatewayData(getView(), result, "" + fid);
            }
            DeviceManager.getDeviceManager().resolveGetGWDevResult(getView(), result);
            // Status requests and view refresh run only while no logout is pending; device parsing
            // above still happens.
            if (!UserManager.getUserManager().isNeedLogout()) {
                MqttManager.getMqttManager().getGatewayInfo();
                switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                stopDeletingDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(getView().getString(R.string.exception));
        } finally {
            // Posted in finally so listeners get the completion event even after a parse failure.
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_DEV_COMPLETE"));
        }
    }

    /**
     * 获取WIFI设备信息
     */
    public void initWifiDevice() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) {
            return;
        }
        if (SPManager.getSPManager().getFamilyWifiDeviceVer(getView(), familyModel.id)
                >= familyModel.wifiDeviceVer && !SPManager.getSPManager().getGWIsClearSqlite(getView())) {
            getView().getStoreFragment().setLoad(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoHelper.getHelper().queryWifiDeviceForFid(getView(), "" + familyModel.id);
                }
            }).start();
            DaoHelper.getHelper().setOnQueryWifiDeviceCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject result) {
                    try {
                        Log.d("JSHouse", "wifi   onQueryComplete: " + result);
                        if (result.getJSONArray("dev_list").length() > 0) {
                            resolveWifiDevice(result, familyModel.id);
                        } else {
                            new GetWifiDeviceTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        getView().getStoreFragment().setLoad(false);
                    }
                }
            });
        } else {
            new GetWifiDeviceTask(familyModel.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses the current family, not fid, to hold the devices.
     */
    private void resolveWifiDevice(JSONObject jsonObject, int fid) {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        //清空每个房间WIFI设备
        for (int i = 0; i < familyModel.rooms.size(); i++) {
            RoomModel roomModel = familyModel.rooms.get(i);
            roomModel.wifiDeviceModels.clear();
        }
        try {
            familyModel.wifiDevices.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("dev_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                String id = jb.getString("id");
                String name = jb.getString("name");
                String uuid = jb.getString("uuid");
                String mac = jb.getString("mac");
                String type = jb.getString("type");
                WifiDeviceModel wifiDeviceModel = new WifiDeviceModel(id, uuid, type, mac, name);
                //添加WIFI设备到家庭
                familyModel.wifiDevices.add(wifiDeviceModel);
                //分配WIFI设备到对应房间
                putWifiDevice2Room(getView(), wifiDeviceModel);
            }
            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            MqttManager.getMqttManager().getWifiDeviceStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the event is posted even when parsing fails partway.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_WIFI_DEVICE_COMPLETE"));
    }

    /**
     * 将WIFI设备添加到对应房间
     */
    private void putWifiDevice2Room(Context context, WifiDeviceModel wifiDeviceModel) {
        // The saved position is looked up per room, so it is read for the stored room id.
        int rid = SPManager.getSPManager().getWifiDeviceRoomId(context, wifiDeviceModel.getId());
        int pos = SPManager.getSPManager().getWifiDeviceRoomPosition(context, wifiDeviceModel.getId(),
                rid);
        wifiDeviceModel.setWifiPosition(pos);
        // Room id -1 or -2 sends the device to the first room. With no rooms the device stays only
        // in the family list.
        if (rid == -1 || rid == -2) {
            //默认放到第一个房间
            if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily()
                        .rooms.get(0);
                roomModel.wifiDeviceModels.add(wifiDeviceModel);
                wifiDeviceModel.room = roomModel;
            }
        } else {
            RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().
                    getRoom(rid);
            if (roomModel != null) {
                // Only when addWifiDev returns false is the device appended here and its room id
                // saved.
                if (!roomModel.addWifiDev(wifiDeviceModel)) {
                    roomModel.wifiDeviceModels.add(wifiDeviceModel);
                    wifiDeviceModel.room = roomModel;
                    SPManager.getSPManager().setWifiDeviceRoomId(context, wifiDeviceModel.getId(), roomModel.id);
                }
            } else {
                //默认放到第一个房间
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel roomModel2 = FamilyManager.getFamilyManager().getCurrentFamily()
                            .rooms.get(0);
                    roomModel2.wifiDeviceModels.add(wifiDeviceModel);
                    wifiDeviceModel.room = roomModel2;
                    SPManager.getSPManager().setWifiDeviceRoomId(context, wifiDeviceModel.getId(), roomModel2.id);
                }
            }
        }
    }

    @Override
    public void initCameraClickListener(final ImageView ivCamera) {
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                final List<CameraModel> cameras = roomModel.cameras;
                popupMenu = new PopupMenu(getView(), ivCamera);
                menu = popupMenu.getMenu();
                // Menu item ids are the camera index plus 1; the click listener subtracts 1 to get
                // the index back.
                if (cameras.size() > 1) {
                    for (int m = 0; m < cameras.size(); m++) {
                        menu.add(0, m + 1, 0, cameras.get(m).name);
                    }
                    popupMenu.show();
                    popmenulistener();
                } else {
                    roomModel.setCurrentCameraModel(cameras.get(0));
                    callToMonitor(0);
                }
            }
        });
    }

    private void popmenulistener() {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // The monitor is called before the current camera is set from the same index.
                callToMonitor(menuItem.getItemId() - 1);
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                roomModel.setCurrentCameraModel(roomModel.cameras.get(menuItem.getItemId() - 1));
                return false;
            }
        });

    }

    /**
     * normalCID is recorded before the bounds check. An index past the end of the room's camera
     * list returns without showing anything.
     */
    public void callToMonitor(final int cID) {
        normalCID = cID;
        if (cID >= RoomManager.getRoomManager().getCurrentRoom().cameras.size()) {
            return;
        }
        final CameraModel cameraModel = RoomManager.getRoomManager().
                getCurrentRoom().cameras.get(cID);
        // A camera whose password is "123" must get a new password before it can be viewed; no
        // monitor opens on this path.
        if ("123".equals(cameraModel.password)) {
            final Tools t = new Tools();
            final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
            final View modifyview = getView().getLayoutInflater().inflate(R.layout.layout_modify_password, null);
            builder.setContentView(modifyview);

            builder.setTitle(getView().getString(R.string.update_pass))
                    .setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText etEn = (EditText) modifyview.findViewById(R.id.edit_enturepass);
                            EditText et = (EditText) modifyview.findViewById(R.id.edit_newpass);
                            // A new password shorter than 6 characters only marks the field; the
                            // dialog is dismissed only when both entries match.
                            if (et.getText().length() < 6) {
                                et.setError(getView().getString(R.string.password_length_incorrect));
                            } else if (et.getText().toString().trim().equals(etEn.getText().toString().trim())) {
                                dialog.dismiss();
                                // The strength check runs after dismissal, so a too simple
                                // password shows a toast and the dialog must be opened again.
                                if (t.isSimplePass(et.getText().toString().trim())) {
                                    getView().showToast(R.string.pass_too_simple);
                                } else {
                                    // The old password "123" is passed so the camera accepts the
                                    // change.
                                    editPass(String.valueOf(cameraModel.cameraId), "123", et.getText().toString().trim(),
                                            RoomManager.getRoomManager().getCurrentRoom().id,
                                            cameraModel.name, true, false);
                                }
                            } else {
                                etEn.setError(getView().getString(R.string.password_not_confirm));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.create().show();
        } else {
            int subType = SPManager.getSPManager().getCameraSubType(getView(), cameraModel.cameraId);
            // Subtype -1 means no type is stored for this camera; callToActivity is set before the
            // settings request is sent.
            if (subType == -1) {
                callToActivity = true;
                P2PHandler.getInstance().getNpcSettings("" + cameraModel.cameraId,
                        P2PHandler.getInstance().EntryPassword(cameraModel.password));
            } else {
                int mainType = SPManager.getSPManager().getCameraMainType(getView(), cameraModel.cameraId);
                if (cameraModel != null) {
                    cameraModel.setMainType(mainType);
                    cameraModel.setSubType(subType);
                }
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                // Panorama cameras open their own activity; others replace the rooms container
                // with a MonitorFragment.
                if (roomModel != null && roomModel.isPanoCamera(cameraModel.cameraId)) {
                    Intent intent = new Intent(getView(), PanoActivity.class);
                    getView().startActivity(intent);
                } else {
                    Bundle b = new Bundle();
                    b.putInt("camera_index", normalCID);
                    MonitorFragment monitorFragment = new MonitorFragment();
                    monitorFragment.setArguments(b);
                    fm = getView().getFragmentManager();
                    ftx = fm.beginTransaction();
                    // Added to the back stack so back returns to the room view.
                    ftx.addToBackStack(null);
                    ftx.replace(getView().getRoomsFragment().monitor.getId(),
                            monitorFragment, "monitor");
                    getView().setMonitorFragment(monitorFragment);
                    ftx.commit();
                }
            }
        }
    }

    //切换房间视图
    @Override
    public void switchRoomDevice(@Nullable RoomModel roomModel) {
        // A new adapter is built and attached when none exists or the grid has lost its adapter. A
        // null room shows an empty grid.
        if (deviceAdapter != null && getView().getRoomsFragment().gvDevices.getAdapter() != null) {
            if (roomModel == null) {
                deviceAdapter.setData(new ArrayList<>(), new ArrayList<>(),
                        new ArrayList<>());
            } else {
                deviceAdapter.setData(roomModel.devices, roomModel.yk, roomModel.wifiDeviceModels);
            }
            deviceAdapter.notifyDataSetChanged();
        } else {
            if (roomModel == null) {
                deviceAdapter = new DeviceAdapter(new ArrayList<>(), new
                        ArrayList<>(), new ArrayList<>());
            } else {
                deviceAdapter = new DeviceAdapter(roomModel.devices, roomModel.yk,
                        roomModel.wifiDeviceModels);
            }
            deviceAdapter.setShowNetStatus(true);
            deviceAdapter.setShowAlert(true);
            getView().getRoomsFragment().setGridViewDevices(deviceAdapter);
        }
        notifyEmpty();
    }

    @Override
    public void loginCamera() {
        UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
        // An empty or "null" session1 means no camera credentials are stored, so a fresh login is
        // made.
        if ("".equals(userModel.session1) || userModel.session1.equals("null")) {
            getCameraID();
        } else {
            settingListener = new SettingListener();
            P2PHandler.getInstance().p2pInit(getView().getApplication(), new P2PListener(), settingListener);
            // session1 and camera_verify2 are parsed as long and cast, keeping the low 32 bits;
            // "4294967295" becomes -1. A non-numeric string throws NumberFormatException.
            int res = P2PHandler.getInstance().p2pConnect(userModel.camera_userid,
                    (int) Long.parseLong(userModel.session1), Integer.parseInt(userModel.session2),
                    Integer.parseInt(userModel.camera_verify1), (int) Long.parseLong(userModel.camera_verify2),
                    0);
            Log.e("connect", "res =" + res);
        }
    }

    private void getCameraID() {
        SubscriberListener cameralistener = new SubscriberListener<ThirdPartyLoginResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(ThirdPartyLoginResult thirdPartyLoginResult) {
                String errorCode = thirdPartyLoginResult.getError_code();
                // Any error code other than "0" ends the login without a message.
                if (!errorCode.equals("0")) {
                    return;
                }
                // Same long-then-int cast as loginCamera, so session values above
                // Integer.MAX_VALUE wrap instead of throwing.
                int session = (int) Long.parseLong(thirdPartyLoginResult.getSessionID());
                int session2 = (int) Long.parseLong(thirdPartyLoginResult.getSessionID2());
                settingListener = new SettingListener();
                P2PHandler.getInstance().p2pInit(getView().getApplication(), new P2PListener(), settingListener);
                P2PHandler.getInstance().p2pConnect(thirdPartyLoginResult.getUserID(), session, session2,
                        Integer.parseInt(thirdPartyLoginResult.getP2PVerifyCode1()),
                        Integer.parseInt(thirdPartyLoginResult.getP2PVerifyCode2()), 0);
                // The returned ids and session values are stored so the next loginCamera can
                // connect without logging in again.
                new saveCameraInfo(UserManager.getUserManager().getCurrentUser(getView()).uid,
                        thirdPartyLoginResult.getUserID(),
                        thirdPartyLoginResult.getP2PVerifyCode1(),
                        thirdPartyLoginResult.getP2PVerifyCode2(),
                        String.valueOf(session), String.valueOf(session2)).execute();
            }

            @Override
            public void onError(String e, Throwable throwable) {
                Log.e("MainPresenter", "Connect Error:" + e + "throwable：" + throwable.getMessage());
            }
        };
        // Both HTTP singletons get the context before the request is sent.
        HttpMethods.getInstance().initContext(getView());
        HttpSender.getInstance().initContext(getView());
        try {
            // The camera service account is the app username followed by "JSHouse0".
            HttpSend.getInstance().SpecialEmailLogin(UserManager.getUserManager().getCurrentUser(getView()).username
                    + "JSHouse0", cameralistener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化红外
     */
    public void initIRMqtt() {
        MqttManager.getMqttManager().initIR();
        setLisntern();
    }

    public void setLisntern() {
        //设置红外转发适配器的键值监听
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel device) {
                // The adapter exists only after switchRoomDevice has run, so state updates before
                // that are ignored.
                if(deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
