/*
 * Drives the gateway detail screen: it finds the selected gateway in the current family, fills the
 * view from it, and handles rename, firmware update, restart, delete and removal. Live changes
 * come from listener objects registered on MqttManager, whose callbacks turn each change into a
 * Message on the presenter's Handler, and handleMessage applies it to the view. Network work runs
 * in AsyncTask subclasses whose onPostExecute parses the reply and touches the view only when
 * getView() is non-null. Setting the gateway's Wi-Fi is a chain of tasks: a login that yields a
 * cookie, a second login with it, a scan shown as a list dialog, and a connect request with the
 * chosen network and password. getGateway has to run before the other gateway calls, because they
 * all read the gatewayModel field it sets.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.GatewayWifiAdapter;
import com.SmartHome.zhongnan.contract.GatewayInfoContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.GatewayWifiModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.OnGatewayDeleteListener;
import com.SmartHome.zhongnan.util.OnGatewayNetChangeListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.GatewayInfoActivity;
import com.SmartHome.zhongnan.widget.GatewayWifiListDialog;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayInfoPresenter extends BasePresenter implements GatewayInfoContract.Presenter {
    /**
     * Set by getGateway and read by nearly every method and task; rename results and the
     * isUpdating flag are written back into this same object, so later checks see them.
     */
    private GatewayModel gatewayModel;
    /**
     * Counts setGatewaySoftwareVer callbacks for this presenter; only the first one schedules
     * autoCheckUpdate.
     */
    private int getGatewayStatusTimes = 0;
    /**
     * Shared by every scan: gatewayGetWifiTask clears and refills it, the list adapter shows it,
     * and the item-click handler reads the chosen entry from it by position.
     */
    private List<GatewayWifiModel> wifilList = new ArrayList<>();

    /**
     * Message codes for the handler's msg.what; each maps to one view call in handleMessage, and
     * only ONLINE and OFFLINE are sent without a value.
     */
    private final int EDIT_MAC = 1;
    private final int EDIT_ROUTER_MAC = 2;
    private final int EDIT_HARDWARE_VER = 3;
    private final int EDIT_SOFTWARE_VER = 4;
    private final int ONLINE = 5;
    private final int OFFLINE = 6;
    private final int BIND_IP = 7;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * presenter, so every view update posted here runs on that thread, not on the thread that
     * delivered the callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For messages sent through sendEmptyMessage there is no data, so getData() gives an
            // empty Bundle and value is null; the ONLINE and OFFLINE cases never read it.
            String value = msg.getData().getString("value");
            switch (msg.what) {
                case EDIT_MAC:
                    getView().setGatewayMac(value);
                    break;
                case EDIT_ROUTER_MAC:
                    getView().setGatewayRouterMac(value);
                    break;
                case EDIT_HARDWARE_VER:
                    getView().setGatewayHardwareVer(value);
                    break;
                case EDIT_SOFTWARE_VER:
                    getView().setGatewaySoftwareVer(value);
                    break;
                case ONLINE:
                    getView().gatewayOnline();
                    break;
                case OFFLINE:
                    getView().gatewayOffline();
                    break;
                case BIND_IP:
                    // The bind IP travels as a decimal string made by String.valueOf in the
                    // listener and is parsed back here; for example 3 becomes "3" and then 3
                    // again.
                    getView().setBindIp(Integer.valueOf(value));
                    break;
            }
        }
    };

    @Override
    public GatewayInfoActivity getView() {
        return (GatewayInfoActivity) super.getView();
    }

    @Override
    public void getGateway() {
        // Without a current family nothing can be looked up, so the screen shows a toast and
        // closes before reading the intent.
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
            getView().showToast("未获取到家庭信息，请稍候重试");
            getView().finish();
            return;
        }

        // The extra defaults to -1 when the intent does not carry it.
        int gatewayId = getView().getIntent().getIntExtra("gatewayId", -1);
        // The loop has no break: if several gateways share the id the last one wins, and if none
        // matches, gatewayModel keeps whatever value it held before.
        for (GatewayModel model : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
            if (gatewayId == model.id) {
                this.gatewayModel = model;
            }
        }

        // The view is filled once from the model here; later changes reach it through the listener
        // callbacks and the handler.
        getView().setGatewayName(gatewayModel.name);
        getView().setGatewayMac(gatewayModel.mac);
        getView().setGatewayRouterMac(gatewayModel.routerMac);
        getView().setGatewayHardwareVer(gatewayModel.hardwareVer);
        getView().setGatewaySoftwareVer(gatewayModel.softwareVer);
        getView().setGatewayUuid(gatewayModel.uuid);
        getView().setBindIp(gatewayModel.bindIp);
        // Only the owner of the family gets the rename control; members of a shared family see it
        // hidden.
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            getView().showEditName();
        } else {
            getView().hideEditName();
        }
    }

    @Override
    public void notifyGatewayNetChanged() {
        // An online value of exactly 1 counts as online; every other value is shown as offline.
        if (gatewayModel.online == 1) {
            getView().gatewayOnline();
        } else {
            getView().gatewayOffline();
        }
    }

    @Override
    public void setOnGatewayNetChangeListener() {
        // Each callback first checks that a view is still attached and then posts a message
        // instead of calling the view, so the view work runs on the handler's thread.
        OnGatewayNetChangeListener onGatewayNetChangeListener = new OnGatewayNetChangeListener() {
            @Override
            public void onGatewayOnline() {
                if (getView() != null) {
                    sendMessage(ONLINE);
                }
            }

            @Override
            public void onGatewayOffline() {
                if (getView() != null) {
                    sendMessage(OFFLINE);
                }
            }

            @Override
            public void setGatewayMac(String gatewayMac) {
                if (getView() != null) {
                    sendMessage(EDIT_MAC, gatewayMac);
                }
            }

            @Override
            public void setGatewayRouterMac(String gatewayRouterMac) {
                if (getView() != null) {
                    sendMessage(EDIT_ROUTER_MAC, gatewayRouterMac);
                }
            }

            @Override
            public void setGatewayHardwareVer(String gatewayHardwareVer) {
                if (getView() != null) {
                    sendMessage(EDIT_HARDWARE_VER, gatewayHardwareVer);
                }
            }

            @Override
            public void setGatewaySoftwareVer(String gatewaySoftwareVer) {
                if (getView() != null) {
                    sendMessage(EDIT_SOFTWARE_VER, gatewaySoftwareVer);

                    //首次刷新，自动去检查升级更新
                    getGatewayStatusTimes++;
                    //自动检查更新
                    if (getGatewayStatusTimes < 2) {
                        // The counter is raised before the test, so the first callback makes it 1
                        // and schedules the check, while a second callback makes it 2 and 2 < 2
                        // fails, so no further check is scheduled.
                        autoCheckUpdate();
                    }
                }
            }

            @Override
            public void setBindIp(int bindIp) {
                if (getView() != null) {
                    sendMessage(BIND_IP, String.valueOf(bindIp));
                }
            }

            @Override
            public void refreshGatewayDone() {
                if (getView() == null) {
                    return;
                }
                // This callback bypasses the handler and uses runOnUiThread instead; getView() is
                // checked again inside the Runnable because the view can be detached between
                // posting and running.
                getView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().endRefresh();
                        }
                    }
                });
            }
        };
        // Replaces whatever listener MqttManager held before; clearListener later sets it back to
        // null.
        MqttManager.getMqttManager().setOnGatewayNetChangeListener(onGatewayNetChangeListener);
    }

    /**
     * Entry point of the Wi-Fi setup chain; the next three methods are called by the tasks
     * themselves as each step succeeds.
     */
    public void gatewayLoginForCookie() {
        new gatewayLoginForCookieTask().execute();
    }

    public void gatewayLogin(String cookie) {
        new gatewayLoginTask(cookie).execute();
    }

    public void gatewayGetWifi(String cookie) {
        new gatewayGetWifiTask(cookie).execute();
    }

    /**
     * Last step of the chain, started from the password dialog with the cookie from the first
     * login.
     */
    public void gatewayConnetWifi(GatewayWifiModel gatewayWifiModel, String password, String cookie) {
        new gatewayConnetWifiTask(gatewayWifiModel, password, cookie).execute();
    }

    @Override
    public void editName() {
        // Renaming is limited to the family owner; others get an information dialog instead.
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            View contentView = LayoutInflater.from(getView()).inflate(R.layout.layout_gateway_name, null);
            final EditText etGatewayName = (EditText) contentView.findViewById(R.id.etGatewayName);
            etGatewayName.setText(gatewayModel.name);
            // Places the cursor after the current name so the user can edit it from the end.
            etGatewayName.setSelection(gatewayModel.name.length());
            new Tools().setEditTextInhibitInputSpeChat(getView(),etGatewayName);
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.btn_edit_gateway_name)
                    .setContentView(contentView)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed name decides the outcome: empty sets an error on the
                            // field and dialog.dismiss is not called, an unchanged name closes the
                            // dialog without a request, and with no network the dialog closes and
                            // nothing is sent.
                            String gatewayName = etGatewayName.getText().toString().trim();
                            if (!"".equals(gatewayName)) {
                                dialog.dismiss();
                                if (!gatewayName.equals(gatewayModel.name)) {
                                    if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                                        new EditGatewayNameTask(gatewayModel.id, gatewayName).execute();
                                    }
                                }
                            } else {
                                etGatewayName.setError(getView().getString(R.string.gateway_name_empty));
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create().show();
        } else {
            // Shown to non-owners; both buttons only close the dialog.
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.no_permission)
                    .setMessage(R.string.cant_edit_family)
                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
        }
    }

    @Override
    public void refreshGatewayInfo() {
        // Being offline only triggers a warning toast; the hardware info request below is still
        // sent.
        if (gatewayModel.online != 1) {
            getView().showToast(R.string.gateway_offline);
        }
        try {
            // This method only sends the request and sets no view fields itself; if the send
            // throws, the loading indicator is hidden so the screen does not stay busy.
            MqttManager.getMqttManager().getGWHardwareInfo(gatewayModel.uuid);
        } catch (Exception e) {
            e.printStackTrace();
            getView().hideLoading();
        }
    }

    //升级网关
    @Override
    public void updateGateway(String url, String md5) {
        // An empty url or an update already in progress skips the request. isUpdating is set only
        // after the call returns, so a throw leaves it false and a later attempt can try again.
        if (!"".equals(url) && !gatewayModel.isUpdating) {
            try {
                MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                gatewayModel.isUpdating = true;
            } catch (Exception e) {
                e.printStackTrace();
                gatewayModel.isUpdating = false;
            }

        }
    }

    @Override
    public void getGatewaySoftware(int mode) {
        // The firmware check needs, in order: ownership, online == 1, a known version (not null
        // and not "0"), and no update already in progress; each failed test shows its own toast or
        // dialog.
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            if (gatewayModel.online == 1) {
                if (gatewayModel.softwareVer == null || "0".equals(gatewayModel.softwareVer)) {
                    getView().showToast(R.string.gateway_no_info);
                } else {
                    if (!gatewayModel.isUpdating) {
                        new GetGatewaySoftware(mode).execute();
                    } else {
                        getView().showToast(R.string.gateway_updating);
                    }
                }
            } else {
                getView().showToast(R.string.gateway_offline);
            }
        } else {
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.no_permission)
                    .setMessage(R.string.cant_edit_family)
                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
        }
    }

    @Override
    public void clearListener() {
        // Passes null for both listeners so MqttManager holds neither callback object of this
        // presenter afterwards.
        MqttManager.getMqttManager().setOnGatewayNetChangeListener(null);
        MqttManager.getMqttManager().setOnGatewayDeleteListener(null);
    }

    @Override
    public void autoCheckUpdate() {
        // Runs one second later on the handler's thread, and re-reads the view, the version and
        // the family at that moment, since any of them may have changed during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && gatewayModel.softwareVer != null && !"0".equals(gatewayModel.softwareVer)) {
                    // When Tools.needUpdate returns true for the gateway version against
                    // MyApp.min_gateway_version, and the user owns the family, the guide is shown
                    // on the UI thread.
                    if (new Tools().needUpdate(gatewayModel.softwareVer, MyApp.min_gateway_version)) {
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null && FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                            getView().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getView().showGuide();
                                }
                            });
                        }
                    }
                }
            }
        }, 1000);

    }

    @Override
    public void restartGateway() {
        // Unlike deleteGateway, the restart request is sent without checking ownership or the
        // online flag.
        MqttManager.getMqttManager().restartGateway(gatewayModel.uuid);
    }

    @Override
    public void deleteGateway() {
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.btn_delete_gateway)
                    .setMessage(R.string.ensure_delete_gateway)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // An offline gateway gets a toast and no delete request; the outcome
                            // of a sent request is handled by the listener from setDeleteListener.
                            if (gatewayModel.online == 1) {
                                MqttManager.getMqttManager().deleteGateway(gatewayModel.uuid);
                            } else {
                                getView().showToast(R.string.gateway_offline);
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create().show();
        } else {
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.no_permission)
                    .setMessage(R.string.cant_edit_family)
                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
        }
    }

    @Override
    public void setDeleteListener() {
        // Both callbacks ignore uuids other than this screen's gateway; a successful delete shows
        // a toast and closes the screen.
        MqttManager.getMqttManager().setOnGatewayDeleteListener(new OnGatewayDeleteListener() {
            @Override
            public void onGatewayDeleteSucceed(String uuid) {
                if (uuid.equals(gatewayModel.uuid)) {
                    getView().showToast(R.string.gateway_delete_done);
                    getView().finish();
                }
            }

            @Override
            public void onGatewayDeleteFail(String uuid) {
                if (uuid.equals(gatewayModel.uuid)) {
                    getView().showToast(R.string.gateway_delete_fail);
                }
            }
        });
    }

    @Override
    public void btnRemoveGateway() {
        // Removal goes over HTTP keyed by family id and gateway uuid; with no current family or no
        // network the method does nothing.
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                new RemoveTask(FamilyManager.getFamilyManager().getCurrentFamily().id, gatewayModel.uuid).execute();
            }
        }
    }

    /**
     * Message.obtain reuses a pooled Message; the value is stored under the "value" key that
     * handleMessage reads back.
     */
    private void sendMessage(int what, String value) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putString("value", value);
        handler.sendMessage(msg);
    }

    /**
     * Sends no data, so handleMessage sees a null value for this message.
     */
    private void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Raw AsyncTask: the reply comes back as an Object whose toString is parsed as JSON with
     * "info" and "success" fields.
     */
    private class RemoveTask extends AsyncTask {
        private int familyId;
        private String uuid;

        public RemoveTask(int familyId, String uuid) {
            this.familyId = familyId;
            this.uuid = uuid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute, before the background request starts.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().removeGateway(familyId, uuid);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            // The server's info text is shown for both outcomes, before "success" is read.
            String result = o.toString();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String info = jsonObject.getString("info");
                getView().showToast(info);
                boolean success = jsonObject.getBoolean("success");
                // On success the local database row for this uuid is deleted, a family refresh
                // event is posted on EventBus, and the screen closes.
                if (success) {
                    GatewayInfo removeGateway = DaoHelper.getHelper().queryGatewayfromUuid(getView(), uuid);
                    DaoHelper.getHelper().delete(getView(), removeGateway, 2);
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    getView().finish();
                }
            } catch (Exception e) {
                // A reply that is not valid JSON, lacks a field, or fails the database step ends
                // here; the loading indicator was already hidden above.
                e.printStackTrace();
                getView().showToast(R.string.exception);
            }
        }
    }

    /**
     * Mode 0 is the manual check that asks before updating; any other mode updates without asking
     * or comparing versions.
     */
    private class GetGatewaySoftware extends AsyncTask {
        private int mode;

        public GetGatewaySoftware(int mode) {
            this.mode = mode;
        }


        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The mode picks the argument for the lookup: mode 2 sends 7, and every other mode, 0
            // included, sends 15.
            return NetManager.getNetManager().getGatewaySoftware(mode == 2 ? 7 : 15);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String content = o.toString();
                // "SERVER_EXCEPTION" is the reply string this code treats as a network failure;
                // anything else is parsed as JSON with url, new_version and md5.
                if (content.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        final String url = jsonObject.getString("url");
                        String newVersion = jsonObject.getString("new_version");
                        final String md5 = jsonObject.getString("md5");
                        // Example: mode 0 with a newer version opens the confirm dialog, and OK
                        // calls updateGateway; mode 2 calls updateGateway at once, where only its
                        // own url and isUpdating guards apply.
                        if (mode == 0) {
                            //手动检查
                            if (new Tools().needUpdate(gatewayModel.softwareVer, newVersion)) {
                                new MAlertDialog.Builder(getView())
                                        .setTitle("检查到新版本")
                                        .setMessage("网关固件有新版本[" + newVersion + "]，确定更新吗？")
                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                updateGateway(url, md5);
                                            }
                                        })
                                        .setNegativeButton(R.string.btn_cancel, null)
                                        .create().show();
                            } else {
                                getView().showLongToast(R.string.gateway_last_version_already);
                            }
                        } else {
                            //自动检查
                            updateGateway(url, md5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(R.string.exception);
                    }
                }
            }
        }
    }

    /**
     * Sends the new name for the gateway id; on success the in-memory model, the view, the local
     * database and other screens via EventBus are all brought up to date.
     */
    private class EditGatewayNameTask extends AsyncTask {
        private int gatewayId;
        private String gatewayName;

        public EditGatewayNameTask(int gatewayId, String gatewayName) {
            this.gatewayId = gatewayId;
            this.gatewayName = gatewayName;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editGatewayName(gatewayId, gatewayName);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String content = o.toString();
                // Three outcomes: "SERVER_EXCEPTION" is a network error, the exact text "success"
                // is a rename, and any other reply counts as failure.
                if (content.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (content.equals("success")) {
                    // Updating the model first means a later editName compares against the new
                    // name.
                    gatewayModel.name = gatewayName;
                    getView().setGatewayName(gatewayName);
                    //更新本地数据库
                    GatewayInfo gatewayInfoDB = DaoHelper.getHelper().queryGatewayfromUuid(getView(), gatewayModel.uuid + "");
                    if (gatewayInfoDB != null) {
                        gatewayInfoDB.setName(gatewayName);
                        DaoHelper.getHelper().save(getView(), gatewayInfoDB, 2);
                    }
                    // Tells other screens listening on EventBus that gateway data changed.
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_GATEWAY"));
                    getView().showToast(R.string.edit_success);
                } else {
                    getView().showToast(getView().getString(R.string.fail));
                }
            }
        }
    }

    /**
     * Builds the connect request once in the constructor, on the calling thread, from the scanned
     * network and the typed password.
     */
    private class gatewayConnetWifiTask extends AsyncTask {
        private GatewayWifiModel gatewayWifiModel;
        private String password;
        final String cookie;
        JSONObject jsonObject;

        public gatewayConnetWifiTask(GatewayWifiModel gatewayWifiModel, String password, String cookie) {
            this.gatewayWifiModel = gatewayWifiModel;
            this.password = password;
            this.cookie = cookie;
            jsonObject = new JSONObject();
            JSONObject wlanObject = new JSONObject();
            try {
                // The request nests the network settings under "wlan" next to "proto"; the scan's
                // address is sent as "bssid", and client and device are fixed values.
                wlanObject.put("ssid", gatewayWifiModel.getSsid());
                wlanObject.put("bssid", gatewayWifiModel.getAddress());
                // Every backslash character is removed from the scanned encryption text, so a\b is
                // sent as ab.
                wlanObject.put("encryption", gatewayWifiModel.getEncryption().replace("\\", ""));
                wlanObject.put("key", password);
                wlanObject.put("channel", gatewayWifiModel.getChannel());
                wlanObject.put("client", "0");
                wlanObject.put("device", "radio0");

                jsonObject.put("proto", "wlan");
                jsonObject.put("wlan", wlanObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {


            // wifiIP is read from the view on the background thread at the moment the request is
            // made.
            return NetManager.getNetManager().gatewayConnetWifi(getView().wifiIP, jsonObject, cookie);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String content = o.toString();
                // "404" and "-1" are the reply strings treated as disconnected and timed out; an
                // empty reply shows nothing, and any other reply is parsed for errCode, where "0"
                // means connected.
                if ("404".equals(content)) {
                    getView().showdisconnect();
                } else if ("-1".equals(content)) {//连接超时
                    getView().hideLoading();
                    getView().showConnectTimeout();
                } else if (!"".equals(content)) {
                    try {
                        JSONObject contentObject = new JSONObject(content);
                        String errCode = contentObject.getString("errCode");
                        String errMsg = contentObject.getString("errMsg");
                        if ("0".equals(errCode)) {
                            getView().showToast(R.string.gateway_wifi_ok);
                        } else {
                            getView().showToast(R.string.gateway_wifi_err);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getView().showToast(R.string.gateway_wifi_err);
                    }
                }
            }
        }
    }

    /**
     * Has no onPreExecute work because the loading indicator shown by the cookie task is still
     * visible when this step starts.
     */
    private class gatewayGetWifiTask extends AsyncTask {
        final String cookie;
        private JSONObject wifiScanjsonObject;

        public gatewayGetWifiTask(String cookie) {
            this.cookie = cookie;
            // The scan request body carries only the cookie.
            wifiScanjsonObject = new JSONObject();
            try {
                wifiScanjsonObject.put("cookie", cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {


            return NetManager.getNetManager().gatewayGetWifi(getView().wifiIP, wifiScanjsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                // Hidden first, so every outcome below, including an empty reply, leaves the
                // indicator off.
                getView().hideLoading();
                String content = o.toString();

                if ("404".equals(content)) {
                    getView().showdisconnect();
                } else if ("-1".equals(content)) {//连接超时
                    getView().hideLoading();
                    getView().showConnectTimeout();
                } else if (!"".equals(content)) {
                    try {
                        JSONObject contentObject = new JSONObject(content);
                        String errCode = contentObject.getString("errCode");
                        String errMsg = contentObject.getString("errMsg");
                        // Only errCode "0" rebuilds the list; each scan entry must have all six
                        // fields, or the JSONException ends parsing and no dialog is shown.
                        if ("0".equals(errCode)) {
                            JSONArray wifiarray = contentObject.getJSONArray("scanResult");
                            wifilList.clear();
                            for (int i = 0; i < wifiarray.length(); i++) {
                                JSONObject jsonObject = wifiarray.getJSONObject(i);
                                GatewayWifiModel model = new GatewayWifiModel();
                                model.setAddress(jsonObject.getString("address"));
                                model.setChannel(jsonObject.getString("channel"));
                                model.setEncryption(jsonObject.getString("encryption"));
                                model.setMode(jsonObject.getString("mode"));
                                model.setQuality(jsonObject.getString("quality"));
                                model.setSsid(jsonObject.getString("ssid"));
                                // Entries are appended to the presenter-wide wifilList, which is
                                // cleared before each scan, so the dialog lists this scan only.
                                wifilList.add(model);
                            }

                            // The adapter gets the shared list itself, so the dialog shows exactly
                            // this scan's entries.
                            GatewayWifiAdapter gatewayWifiAdapter = new GatewayWifiAdapter(getView(), wifilList);
                            GatewayWifiListDialog.Builder gatewayWifiBuild = new GatewayWifiListDialog.Builder(getView());
                            gatewayWifiBuild.setTitle("WiFi列表");
                            gatewayWifiBuild.setAdapter(gatewayWifiAdapter);

                            gatewayWifiBuild.setCanceledOnTouchOutside(true);
                            final GatewayWifiListDialog gatewayWifiListDialog = gatewayWifiBuild.create();
                            gatewayWifiBuild.setOnItemClickListener(new GatewayWifiListDialog.Builder.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    // Tapping a network opens a second dialog that asks for its
                                    // password.
                                    View contentView = LayoutInflater.from(getView()).inflate(R.layout.layout_gateway_wifi_pass, null);

                                    final EditText etFingerPw = (EditText) contentView.findViewById(R.id.etFingerPw);

                                    new MAlertDialog.Builder(getView())
                                            .setTitle("输入WiFi密码")
                                            .setContentView(contentView)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final String password = etFingerPw.getText().toString().trim();
                                                    // An empty password shows a toast and returns
                                                    // without dismissing either dialog, so the user can
                                                    // type again.
                                                    if (TextUtils.isEmpty(password)) {
                                                        Toast.makeText(getView(), "密码不能为空", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    // position indexes the shared wifilList as it is at
                                                    // click time; after starting the connect task both
                                                    // the password dialog and the list dialog are
                                                    // closed.
                                                    gatewayConnetWifi(wifilList.get(position), password, cookie);
                                                    dialog.dismiss();
                                                    gatewayWifiListDialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(R.string.btn_cancel, null)
                                            .create().show();
                                }
                            });

                            gatewayWifiListDialog.show();
                        } else {
                            // A non-zero errCode shows the gateway's own errMsg text.
                            Toast.makeText(getView(), errMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; the loading indicator was already hidden
                        // above.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Logs in to the gateway with fixed credentials and the cookie. errCode "0" moves on to the
     * scan. Any other errCode, or an unreadable reply, ends the chain with a failure toast.
     */
    private class gatewayLoginTask extends AsyncTask {
        /**
         * Credentials go in the JSON body while the cookie from the first step is passed to
         * NetManager separately.
         */
        JSONObject loginJsonObject;
        final String cookie;

        public gatewayLoginTask(String cookie) {
            try {
                loginJsonObject = new JSONObject();
                loginJsonObject.put("username", "admin");
                loginJsonObject.put("password", "admin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.cookie = cookie;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Second step: logs in with the cookie at the gateway address held by the view.
            return NetManager.getNetManager().gatewayLogin(
                    getView().wifiIP, loginJsonObject, cookie);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String content = o.toString();
                Log.d("gatewaywifi", "gatewayLogin: " + content);
                if ("404".equals(content)) {
                    // On the success path the loading indicator stays until the scan reply
                    // arrives. Every other non-empty reply hides it here.
                    getView().hideLoading();
                    getView().showdisconnect();
                } else if ("-1".equals(content)) {//连接超时
                    getView().hideLoading();
                    getView().showConnectTimeout();
                } else if (!"".equals(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String errCode = jsonObject.getString("errCode");
                        if ("0".equals(errCode)) {
                            // Success moves straight to the scan with the same cookie, leaving the
                            // loading indicator on.
                            gatewayGetWifi(cookie);
                        } else {
                            getView().hideLoading();
                            getView().showToast(R.string.fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getView().hideLoading();
                        getView().showToast(R.string.exception);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * First step of the chain: shows the loading indicator and logs in without a cookie to obtain
     * one.
     */
    private class gatewayLoginForCookieTask extends AsyncTask {
        JSONObject loginJsonObject;

        public gatewayLoginForCookieTask() {
            try {
                loginJsonObject = new JSONObject();
                loginJsonObject.put("username", "admin");
                loginJsonObject.put("password", "admin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The gateway is reached at the view's wifiIP address, read on the background thread.
            return NetManager.getNetManager().gatewayLoginForCookie(getView().wifiIP, loginJsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String content = o.toString();
                Log.d("gatewaywifi", "atewayLoginForCookie: " + content);
                if ("404".equals(content)) {
                    getView().hideLoading();
                    getView().showdisconnect();
                } else if ("-1".equals(content)) {//连接超时
                    getView().hideLoading();
                    getView().showConnectTimeout();
                } else if (!"".equals(content)) {
                    // Any other non-empty reply is passed on whole, without parsing, as the cookie
                    // for the second login.
                    gatewayLogin(content);
                }
            }
        }
    }
}
