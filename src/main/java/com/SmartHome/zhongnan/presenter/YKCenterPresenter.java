/*
 * Sends the phone's Wi-Fi credentials to a nearby device with ESPTouch, then registers the
 * discovered device with the server under the current family and stores it locally. setHandler
 * must be called before networking, because both the ESPTouch listener and the registration task
 * post their outcome to mHandler. Outcomes use HandlerKey ordinals as message.what. The found
 * device's BSSID is kept in shared preferences until the server replies. Registration starts 5
 * seconds after discovery, on the UI thread's looper.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.YKCenterContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.NewYKInfo;
import com.SmartHome.zhongnan.greendao.model.WifiDeviceModelInfo;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterfaceImpl;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanSDKManager;
import com.SmartHome.zhongnan.view.Activity.YKWifiConfigActivity;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

import org.json.JSONObject;

public class YKCenterPresenter extends BasePresenter implements YKCenterContract.Presenter {
    private Handler mHandler;
    private EspWifiAdminSimple mWifiAdmin;

    @Override
    public YKWifiConfigActivity getView() {
        return (YKWifiConfigActivity) super.getView();
    }

    /**
     * Ordinals become message.what values (TIMER_TEXT 0, START_TIMER 1, SUCCESSFUL 2, FAILED 3).
     * Reordering the constants therefore changes what the receiving handler sees.
     */
    public enum  HandlerKey{
        TIMER_TEXT,	//倒计时
        START_TIMER,	//开启倒计时
        SUCCESSFUL,		//配网成功
        FAILED
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void networking(String apSsid, String apPassword, EspWifiAdminSimple mWifiAdmin) {
        // Kept in a field because the background task reads it to turn the SSID into its ASCII
        // form.
        this.mWifiAdmin = mWifiAdmin;
        String apBssid = mWifiAdmin.getWifiConnectedBssid();
        EsptouchAsyncTask mTask = new EsptouchAsyncTask();
        // Arguments are read by position in doInBackground: SSID, BSSID, password, then the result
        // count. "1" makes the task wait for a single device.
        mTask.execute(apSsid,apBssid,apPassword,"1");
    }

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();

        private IEsptouchTask mEsptouchTask;

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            // Task creation and listener setup happen under the lock. The blocking
            // executeForResults call runs after the lock is released.
            synchronized (mLock) {
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                taskResultCount = Integer.parseInt(params[3]);
                mEsptouchTask = new EsptouchTask(apSsid,apBssid, apPassword, getView());
                mEsptouchTask.setEsptouchListener(myListener);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }
    }

    private IEsptouchListener myListener = new IEsptouchListener(){
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            Message message=new Message();

            // A success with a null BSSID does nothing: no message is sent and no registration
            // starts.
            if (result.isSuc()) {
                if (null != result.getBssid()) {
                    Log.d("YKIR","yk_mac："+result.getBssid());
                    //将yk的mac记录到sp中
                    SPManager.getSPManager().setYKRomete(getView(), FamilyManager.getFamilyManager().getCurrentFamily().id, result.getBssid());
                    getView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //延迟5秒后再向服务器添加设备
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The device name is the last four characters of the BSSID.
                                    // For a 12-character BSSID, characters 8 to 11 are used.
                                    addYKIR(result.getBssid().substring(result.getBssid().length()-4,result.getBssid().length()),result.getBssid());
                                }
                            }, 5000);
                        }
                    });
                }
            }else{
                message.what= HandlerKey.FAILED.ordinal();
                mHandler.sendMessage(message);
            }
        }
    };

    public void addYKIR(String name,String mac)
    {
        new addYKIR(name,mac).execute();
    }

    private class addYKIR extends AsyncTask
    {
        private String mac;
        private String family_id;
        private String name;

        public addYKIR(String name,String mac) {
            this.mac = mac;
            // The family id is captured when the task is built, so a family change during the
            // request does not affect the saved record.
            this.family_id = FamilyManager.getFamilyManager().getCurrentFamily().id + "";
            this.name=name;
        }

        @Override
        protected void onPreExecute() {
            if (getView() != null)
                getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return (Object) NetManager.getNetManager().addYKIR(family_id, name, mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // SERVER_EXCEPTION is the string NetManager returns in place of JSON. Any other
                // text is parsed as JSON below.
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d("YKIR", "onPostExecute: jsonObject："+jsonObject);
                        Boolean suc=jsonObject.getBoolean("success");
                        if (suc) {
                            String type = jsonObject.getString("type");
                            // An empty type means the remote device. Its version then selects
                            // which local table and save code are used.
                            if ("".equals(type)) {
                                //根据remote版本号区分新版和老版YKir
                                int version = jsonObject.getInt("version");
                                String remoteId = jsonObject.getString("remote_id");
                                String remoteUuid = jsonObject.getString("remote_uuid");
                                if (version==1) {//新版YKir
                                    // Upsert by remote UUID: an existing row is reused and
                                    // overwritten, otherwise a new one is created.
                                    NewYKInfo newYKInfo = DaoHelper.getHelper().queryNewYKfromUUid(getView(), remoteUuid);
                                    if (newYKInfo == null)
                                        newYKInfo = new NewYKInfo();
                                    newYKInfo.setMac(mac);
                                    newYKInfo.setUuid(remoteUuid);
                                    newYKInfo.setYid(remoteId);
                                    newYKInfo.setName(name);
                                    DaoHelper.getHelper().save(getView(), newYKInfo, 6);
                                }else {//老版YKir
                                    //老版YKir需要注册设备ID
                                    YkanSDKManager.getInstance().setDeviceId(remoteUuid);
                                    final YkanIRInterfaceImpl ykanInterface = new YkanIRInterfaceImpl(getView());
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ykanInterface.registeDeviceID();
                                        }
                                    }).start();
                                    YKInfo ykInfo = DaoHelper.getHelper().queryYKfromUUid(getView(), remoteUuid);
                                    if (ykInfo == null)
                                        ykInfo = new YKInfo();
                                    ykInfo.setMac(mac);
                                    ykInfo.setUuid(remoteUuid);
                                    ykInfo.setYid(remoteId);
                                    ykInfo.setName(name);
                                    DaoHelper.getHelper().save(getView(), ykInfo, 3);
                                }
                                // The stored BSSID is removed only after the remote device's row
                                // has been saved.
                                SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                            }else if ("wifi_socket".equals(type)) {
                                String uuid=jsonObject.getString("uuid");
                                String wid=jsonObject.getString("id");
                                WifiDeviceModelInfo wifiDeviceModelInfo=DaoHelper.getHelper().queryWifiDevicefromUUid(getView(),uuid);
                                if (wifiDeviceModelInfo==null)
                                    wifiDeviceModelInfo=new WifiDeviceModelInfo();
                                wifiDeviceModelInfo.setWid(wid);
                                wifiDeviceModelInfo.setMac(mac);
                                wifiDeviceModelInfo.setUuid(uuid);
                                wifiDeviceModelInfo.setName(name);
                                DaoHelper.getHelper().save(getView(),wifiDeviceModelInfo,10);
                            }
                            // Sent for every successful reply, including types other than the two
                            // handled above, which are not saved locally. The type travels in obj.
                            Message message=new Message();
                            message.what=HandlerKey.SUCCESSFUL.ordinal();
                            message.obj=type;
                            mHandler.sendMessage(message);
                        }else {
                            SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                            //设备已在列表中时视为组网成功
                            boolean isAlreadyExit=false;
                            for (YKCenterModel ykCenterModel:YKManager.getykManager().gizWifiDevices){
                                if (ykCenterModel.getMac().equals(mac)){
                                    isAlreadyExit=true;
                                    break;
                                }
                            }
                            if (!isAlreadyExit){
                                Message msg=new Message();
                                msg.what=HandlerKey.FAILED.ordinal();
                                // The server's info text is passed to the handler as the failure
                                // reason.
                                msg.obj=jsonObject.getString("info");
                                mHandler.sendMessage(msg);
                            }else {
                                getView().showToast("组网成功");
                                getView().finish();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        getView().showToast(result);
                    }
                }
            }
        }
    }

}
