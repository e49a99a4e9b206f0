/*
 * Registers a gateway with the server on a background task, either into an existing family by id
 * or into a new family named by the user, then stores the gateway locally and makes its family the
 * current one. Both public addGateway overloads build the same AddGateway task, and a familyId of
 * -1 marks the new-family path. On success it posts a family-refresh event, records the gateway
 * uuid in the settings and closes the screen. Server errors, a false success flag and parse
 * failures show a toast instead.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AddGatewayContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.SettingsManager;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddGatewayPresenter extends BasePresenter implements AddGatewayContract.Presenter {
    @Override
    public AddGatewayActivity getView() {
        return (AddGatewayActivity) super.getView();
    }

    @Override
    public void addGateway(String uuid, String name, int familyId, String zigbeeMac) {
        // Existing-family path: the family name is null because doInBackground uses it only when
        // familyId is -1.
        new AddGateway(UserManager.getUserManager().getCurrentUser(getView()).uid, uuid, name, familyId, null, zigbeeMac).execute();
    }

    @Override
    public void addGateway(String uuid, String name, String familyName, String zigbeeMac) {
        // Passing -1 as the id makes doInBackground send the request that carries the user id and
        // the new family name.
        new AddGateway(UserManager.getUserManager().getCurrentUser(getView()).uid, uuid, name, -1, familyName, zigbeeMac).execute();
    }

    /**
     * The refresh event is posted and the uuid recorded before finish, so listeners see the new
     * gateway once this screen closes.
     */
    private void addSuccess(String gatewayUuid) {
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
        SettingsManager.gatewayUuid = gatewayUuid;
        getView().finish();
    }

    /**
     * Holds every request value from construction, because doInBackground runs off the UI thread
     * and takes no usable params here.
     */
    private class AddGateway extends AsyncTask {
        private int uid;
        private String uuid,gatewayName,familyName,mac;
        private int familyId;

        public AddGateway(int uid,String uuid, String gatewayName, int familyId,String familyName,String mac) {
            this.uid = uid;
            this.uuid = uuid;
            this.gatewayName = gatewayName;
            this.familyId = familyId;
            this.familyName=familyName;
            this.mac=mac;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The same -1 test picks the request here and the family-id handling in onPostExecute,
            // so both always follow the same path.
            return familyId==-1?NetManager.getNetManager().addGateway(uid,uuid, gatewayName, familyName,mac):
                    NetManager.getNetManager().addGateway( uuid, gatewayName, familyId,mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity may be gone by the time the request returns; in that case nothing is
            // shown or saved.
            if (getView() != null) {
                getView().hideLoading();
                // The string SERVER_EXCEPTION marks a failed request, and any other text is parsed
                // as a JSON reply.
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jb=new JSONObject(result);
                        if(jb.getBoolean("success")){
                            // Reuses the local record already stored under this uuid, if there is
                            // one; otherwise a new record is filled in.
                            GatewayInfo gw= DaoHelper.getHelper().queryGatewayfromUuid(getView(),uuid);
                            if (gw==null)gw=new GatewayInfo();
                            if(familyId==-1){
                                // The server-created family id comes back as a string. A
                                // non-numeric value makes parseInt throw, and the catch below
                                // reports it, so the gateway is never saved.
                                String familyId=jb.getString("family_id");
                                gw.setFamily_id(familyId);
                                SPManager.getSPManager().changeFamily(getView(),Integer.parseInt(familyId));
                            }else{
                                // The record keeps the family id as a string, so the int is turned
                                // into text, e.g. 7 becomes "7".
                                gw.setFamily_id(familyId+"");
                                SPManager.getSPManager().changeFamily(getView(),familyId);
                            }
                            // If gw_id is missing, getString throws before save, so nothing is
                            // stored and the catch shows the network toast.
                            String gatewayId=jb.getString("gw_id");
                            gw.setName(gatewayName);
                            gw.setUuid(uuid);
                            gw.setGid(gatewayId);
                            // 2 is the gateway record type
                            DaoHelper.getHelper().save(getView(),gw, 2);
                            addSuccess(uuid);
                        }else{
                            getView().showToast(jb.getString("info"));
                        }
                    } catch (Exception e) {
                        // Covers bad JSON, missing keys and a non-numeric family_id; each ends in
                        // the same internet_exception toast.
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.internet_exception));
                    }
                }
            }
        }
    }
}
