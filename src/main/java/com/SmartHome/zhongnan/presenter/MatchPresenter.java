/*
 * Matches an infrared remote to the current YK device, then adds it. init builds the YKan HTTP
 * client and registers an MQTT listener that shows whether the device is online. operate sends one
 * test key from the candidate that the view's current_type selects, then updates the counter
 * labels. getRemoteControl runs asAddYK: it fetches the candidate's full command set and stores it
 * compressed and Base64-encoded. It then registers the remote through NetManager.addYK. On success
 * it saves an IRInfo, adds the id to the room record and adds a YKModel to the room and the
 * device. Finally it posts an EventBus message and closes the screen.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MatchContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterface;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterfaceImpl;
import com.SmartHome.zhongnan.util.YKCenter.model.KeyCode;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControl;
import com.SmartHome.zhongnan.view.Activity.MatchActivity;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配遥控器
 */
public class MatchPresenter extends BasePresenter implements MatchContract.Presenter {

    /**
     * Created in init and used on asAddYK's background thread, so init must run before
     * getRemoteControl.
     */
    public YkanIRInterface ykanInterface;

    @Override
    public MatchActivity getView() {
        return (MatchActivity)super.getView();
    }

    private static String TAG = "messageArrived";

    @Override
    public void init() {
        ykanInterface = new YkanIRInterfaceImpl(getView());

        // On each reported state the toast and the online indicator switch between online and
        // offline; the callback may arrive after the screen closed, hence the null check.
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel yKCenter) {
                if(getView()==null)return;
                if (yKCenter.getOnline()) {
                    getView().showToast("遥控中心上线");
                    getView().ivOnline.setImageResource(R.drawable.shape_online);

                } else {
                    getView().showToast("遥控中心掉线");
                    getView().ivOnline.setImageResource(R.drawable.shape_offline);
                }
            }
        });
    }

    @Override
    public void operate() {
        if(!NetManager.getNetManager().isNetworkAvailable(getView()))return;
        // current_type is an index into the view's candidate list and must lie within its size.
        MatchRemoteControl matchRemoteControl=getView().remoteControls.get(getView().current_type);

        HashMap<String, KeyCode> keyCodeHashMap = matchRemoteControl.getRcCommand();

        // tid chooses the test key: "on" for 7, "power" for 2, 5, 6 and 10, "ok" for 1. Any other
        // tid or a missing key sends nothing, but the labels below still update.
        if(getView().tid==7){
            if(keyCodeHashMap.containsKey("on")){
                KeyCode keyCode = keyCodeHashMap.get("on");
                Log.d(TAG, "SrcCode: " + keyCode.getSrcCode());
                // The key's source code is sent over MQTT to the device YKManager currently holds.
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(),keyCode.getSrcCode());
            }
        }else if(getView().tid==2||getView().tid==10||getView().tid==5||getView().tid==6){
            if(keyCodeHashMap.containsKey("power")){
                KeyCode keyCode = keyCodeHashMap.get("power");
                Log.d(TAG, "SrcCode: " + keyCode.getSrcCode());
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(),keyCode.getSrcCode());
            }
        }else if(getView().tid==1){
            if(keyCodeHashMap.containsKey("ok")){
                KeyCode keyCode = keyCodeHashMap.get("ok");
                Log.d(TAG, "SrcCode: " + keyCode.getSrcCode());
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(),keyCode.getSrcCode());
            }
        }
        // Shows the 1-based position; for example current_type 2 with 8 candidates gives "3 / 8".
        getView().tvTypeNum.setText((getView().current_type+1)+" / "+getView().remoteControls.size());
        getView().tvType.setText(matchRemoteControl.getName()+" "+matchRemoteControl.getBeRmodel());
    }

    @Override
    public void getRemoteControl(String ykName,int roomId) {
        // The type sent to the server is tid as a string; the device uuid comes from YKManager's
        // current device.
        new asAddYK(YKManager.getykManager().getCurrentDevice().getUuid(),
                ykName,
                ""+getView().tid,roomId).execute();
    }

    /**
     * 把红外遥控器ID保存到房间类中
     * @param rid
     * @param iid
     */
    private void addIr2Room(int rid,String iid){
        // Ir_id is a comma-terminated id list, so "3," with iid "12" becomes "3,12,".
        RoomInfo roomInfo= DaoHelper.getHelper().queryRoomfromRid(getView(),String.valueOf(rid));
        String irs=roomInfo.getIr_id();
        irs=irs+iid+",";
        roomInfo.setIr_id(irs);
        DaoHelper.getHelper().save(getView(),roomInfo,1);
    }

    /**
     * onPreExecute fixes the candidate, doInBackground fetches details and registers the remote,
     * and onPostExecute stores and distributes the result on the main thread.
     */
    class asAddYK extends AsyncTask<String, String, String> {

        /**
         * code holds the Base64 text until the local save, then is overwritten with the decoded
         * commands for YKModel.
         */
        private String code,name,version,uuid,type;
        private int roomId;
        private MatchRemoteControl remoteControl;

        public asAddYK(String uuid, String name, String type,int roomId) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
            // Read here on the main thread, before the background step starts.
            remoteControl=getView().remoteControls.get(getView().current_type);
        }

        @Override
        protected String doInBackground(String... strings) {
            // This uses the remote control that was selected when the task was started.
            JSONObject jsonObject=ykanInterface.getRemoteDetails(remoteControl.getRid());
            // A null details object or a JSON error returns null, which onPostExecute turns into
            // the failure toast.
            if(jsonObject==null)return null;
            try {
                String rc_command = jsonObject.getString("rc_command");
                // The command text is compressed, then Base64-encoded with DEFAULT flags, which
                // inserts line breaks; this string is both sent to the server and stored.
                byte[] gzip = new Tools().getZipCompress(rc_command);
                code = new String(Base64.encode(gzip, Base64.DEFAULT));
                version = jsonObject.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // Returns the server reply, or the "SERVER_EXCEPTION" sentinel checked below.
            return NetManager.getNetManager().addYK(uuid,code, name, type,version,roomId);
        }

        @Override
        protected void onPostExecute(String o) {
            if(getView()==null)return;
            getView().hideLoading();
            if(o==null){
                getView().showToast("添加失败");
                return;
            }
            if (o.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    if (jsonObject.getBoolean("success")) {
                        getView().showToast("添加成功");
                        String iid=jsonObject.getString("id");
                        // An existing local record with the same id is updated instead of
                        // duplicated.
                        IRInfo irInfo=DaoHelper.getHelper()
                                .queryIrinfofromIid(getView(),iid);
                        if(irInfo==null)irInfo=new IRInfo();
                        irInfo.setYid(uuid);
                        irInfo.setType(type);
                        irInfo.setName(name);
                        irInfo.setIid(iid);
                        irInfo.setCode(code);
                        irInfo.setVersion(version);
                        // Saved before code is decoded below, so the database keeps the encoded
                        // form.
                        DaoHelper.getHelper().save(getView(),irInfo,4);
                        //把红外遥控器ID保存到房间类中
                        addIr2Room(roomId,iid);
                        //插入到对应房间
                        YKModel ykModel=new YKModel();
                        ykModel.id=Integer.valueOf(iid);
                        //解码
                        if(!"".equals(code)) {
                            byte[]irBit = Base64.decode(code, Base64.DEFAULT);
                            code = new Tools().getZipUncompress(irBit);
                            if (code == null) {
                                code = new Tools().uncompressWithGZip(irBit);
                            }
                        }
                        ykModel.code=code;
                        ykModel.name=name;
                        ykModel.version=version;
                        // tid was sent as a string, so this parses back to the same number.
                        ykModel.type=Integer.valueOf(type);
                        // The new remote is marked online without querying the device.
                        ykModel.online=true;//在线
                        RoomModel roomModel= FamilyManager.getFamilyManager().getRoomById(roomId);
                        // If FamilyManager has no room with this id, the remote is added only to
                        // the current device.
                        if(roomModel!=null) {
                            roomModel.addYK(ykModel);
                        }
                        YKManager.getykManager().getCurrentDevice().addYKModek(ykModel);

                        //通知刷新列表
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_IR_COMPLETE"));
                        getView().finish();
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("添加失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    getView().showToast("添加失败");
                }
            }
        }
    }
}
