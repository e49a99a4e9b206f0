/*
 * Shows one alert's details and lets the user delete it or go to its room, device or gateway.
 * getData must run first: it finds the alert in the current family by the "id" extra and stores it
 * in alertModel, which the other methods read. Deleting asks for confirmation, calls the server in
 * the background, drops the local copy on success, and finishes with result 1. toRoom finishes
 * with result 2 and the action toRoom, so the calling screen does the navigation.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AlertInfoContract;
import com.SmartHome.zhongnan.model.AlertModel;
import com.SmartHome.zhongnan.model.manager.AlertManager;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.AlertInfoActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;

public class AlertInfoPresenter extends BasePresenter implements AlertInfoContract.Presenter {
    private AlertModel alertModel;

    @Override
    public AlertInfoActivity getView() {
        return (AlertInfoActivity) super.getView();
    }

    @Override
    public void getData() {
        // -1 is the default when the extra is absent.
        int alertId = getView().getIntent().getIntExtra("id", -1);
        // The loop does not break, so if two alerts share an id the last one wins.
        for (AlertModel alertModel : FamilyManager.getFamilyManager().getCurrentFamily().alerts) {
            if (alertModel.id == alertId) {
                this.alertModel = alertModel;
            }
        }
        // When no alert matched, nothing is filled in.
        if (alertModel != null) {
            // Device, gateway and room fields are shown only when those links exist; each link is
            // checked on its own.
            if (alertModel.deviceModel != null) {
                getView().setDevImage(DeviceManager.getDeviceManager().getDevPicture(alertModel.deviceModel.type, alertModel.deviceModel.value, alertModel.deviceModel.lightIndex));
                getView().setDevName(alertModel.deviceModel.name);
                if (alertModel.deviceModel.gateway != null) {
                    getView().setGatewayName(alertModel.deviceModel.gateway.name);
                    getView().setGatewayVer(alertModel.deviceModel.gateway.softwareVer);
                }
                if (alertModel.deviceModel.room != null)
                    getView().setRoomName(alertModel.deviceModel.room.name);
            }
            getView().setTime(new Tools().getProbableTime(alertModel.time));
            // Type and title come from the alert's own deviceType, so they are shown even when no
            // device is linked.
            getView().setDevType(DeviceManager.getDeviceManager().getDevTypeName(alertModel.deviceType));
            getView().setTitle(AlertManager.getAlertManager().getDescByType(alertModel.deviceType));
        }
    }

    @Override
    public void deleteAlert() {
        new MAlertDialog.Builder(getView())
                .setTitle(R.string.delete_alert).setMessage(R.string.ensure_delete_alert)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read when OK is tapped, so it is the alert that getData
                        // loaded.
                        new DeleteAlertTask(alertModel.id).execute();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create().show();
    }

    /**
     * Deletes one alert on the server by id and then updates the local alert list and the screen.
     */
    private class DeleteAlertTask extends AsyncTask {

        private int alertId;

        public DeleteAlertTask(int id) {
            this.alertId = id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteAlert(alertId);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Skips all UI work if the activity has gone before the request returns.
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // The alert-refresh event is posted for every result, failures included, before
                // the result is checked.
                refreshMain();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (result.equals("success")) {
                    for (AlertModel model : FamilyManager.getFamilyManager().getCurrentFamily().alerts) {
                        if (model.id == alertId) {
                            FamilyManager.getFamilyManager().getCurrentFamily().alerts.remove(model);
                            // Stopping right after remove keeps the for-each loop from going on
                            // over a list it has just changed, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    getView().showToast(R.string.operate_success);
                    // Result code 1 tells the caller the alert was deleted.
                    getView().setResult(1);
                    getView().finish();
                } else {
                    getView().showToast(getView().getString(R.string.fail));
                }
            }
        }
    }

    public void refreshMain() {
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ALERT"));
    }

    @Override
    public void toRoom() {
        // Does nothing when the alert has no device.
        if (alertModel.deviceModel != null) {
            Intent intent = new Intent();
            intent.setAction("toRoom");
            getView().setResult(2, intent);
            // roomId is added only when the device has a room; otherwise the toRoom result carries
            // no room.
            if (alertModel.deviceModel.room != null)
                intent.putExtra("roomId", alertModel.deviceModel.room.id);
            getView().finish();
        }
    }

    @Override
    public void toDevice() {
        if (alertModel.deviceModel != null) {
            Intent intent = new Intent(getView(), DeviceActivity.class);
            if (alertModel.deviceModel != null)
                intent.putExtra("deviceMac", alertModel.deviceModel.mac);
            getView().startActivity(intent);
        }
    }

    @Override
    public void toGateway() {
        if (alertModel.deviceModel != null) {
            Intent intent = new Intent(getView(), GatewayActivity.class);
            // gatewayId is added only when the device has a gateway; otherwise the gateway screen
            // starts without it.
            if (alertModel.deviceModel != null && alertModel.deviceModel.gateway != null)
                intent.putExtra("gatewayId", alertModel.deviceModel.gateway.id);
            getView().startActivity(intent);
        }
    }
}
