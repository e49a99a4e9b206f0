/*
 * Matches an infrared remote to a remote-control hub and registers the chosen one. `init` builds
 * the IR HTTP interface and listens over MQTT for hub online changes. `operate` sends a test key
 * from the candidate the view is showing. `getRemoteControl` starts a background task that fetches
 * that candidate's full command set, compresses and uploads it, then stores the result locally,
 * links it to a room and adds it to the in-memory models. Both paths read the view's
 * `remoteControls`, `current_type` and `tid`, and `init` must run first so that `ykanInterface`
 * exists.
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

public class YKMatchPresenter extends BasePresenter implements MatchContract.Presenter {
    private static String TAG = "messageArrived";
    /**
     * Stays null until init runs; the add task calls it from the background thread.
     */
    public YkanIRInterface ykanInterface;

    @Override
    public MatchActivity getView() {
        // If the attached view is not a MatchActivity, this cast throws ClassCastException.
        return (MatchActivity) super.getView();
    }

    @Override
    public void init() {
        ykanInterface = new YkanIRInterfaceImpl(getView());
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel deviceState) {
                // The hub callback may fire when no view is attached; the null check skips the
                // toast and icon update then.
                if (getView() != null) {
                    if (deviceState.getOnline()) {
                        getView().showToast("遥控中心上线");
                        getView().ivOnline.setImageResource(R.drawable.shape_online);
                    } else {
                        getView().showToast("遥控中心掉线");
                        getView().ivOnline.setImageResource(R.drawable.shape_offline);
                    }
                }
            }
        });
    }

    @Override
    public void operate() {

        // Without a network this returns before sending anything or touching the counter labels.
        if (!NetManager.getNetManager().isNetworkAvailable(getView())) {
            return;
        }

        // current_type is an index into remoteControls, so it must stay within the list's size.
        MatchRemoteControl mControl = getView().remoteControls.get(getView().current_type);
        // 遥控器控制逻辑
        final HashMap<String, KeyCode> rcCommand = mControl.getRcCommand();
        // tid picks the test key: 7 sends "on", 2, 10, 5 or 6 send "power", and 1 sends "ok". Any
        // other tid, or a command set missing that key, sends nothing, but the labels below still
        // update.
        if (getView().tid == 7) {
            if (rcCommand.containsKey("on")) {
                KeyCode keycode = rcCommand.get("on");
                Log.d(TAG, "SrcCode: " + keycode.getSrcCode());
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), keycode.getSrcCode());
            }
        } else if (getView().tid == 2 || getView().tid == 10 || getView().tid == 5 || getView().tid == 6) {
            if (rcCommand.containsKey("power")) {
                KeyCode keycode = rcCommand.get("power");
                Log.d(TAG, "SrcCode: " + keycode.getSrcCode());
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), keycode.getSrcCode());
            }
        } else if (getView().tid == 1) {
            if (rcCommand.containsKey("ok")) {
                KeyCode keycode = rcCommand.get("ok");
                Log.d(TAG, "SrcCode: " + keycode.getSrcCode());
                MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), keycode.getSrcCode());
            }
        }

        // The counter is one-based, so current_type 0 with 5 candidates shows "1 / 5".
        getView().tvTypeNum.setText((getView().current_type + 1) + " / " + getView().remoteControls.size());
        getView().tvType.setText(mControl.getName() + " " + mControl.getBeRmodel());

    }


    @Override
    public void getRemoteControl(String name, int roomId) {
        // tid goes in as a string and is parsed back with Integer.valueOf once the add succeeds.
        new asAddYK(YKManager.getykManager().getCurrentDevice().getUuid(), name, getView().tid + "", roomId).execute();
    }


    /**
     * code and version are written in doInBackground and read in onPostExecute. AsyncTask runs the
     * second only after the first returns, so the values are set by then. The execute params are
     * unused.
     */
    class asAddYK extends AsyncTask<String, String, String> {

        private String uuid;
        private String name;
        private String type;
        private int roomId;
        private String code;
        private String version;

        public asAddYK(String uuid, String name, String type,
                       int roomId) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            // Loading is hidden again in onPostExecute, but only when a view is still attached.
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... params) {

            MatchActivity view = getView();
            // Each early null return here ends in the "添加失败" toast in onPostExecute.
            if (view == null) {
                return null;
            }
            // The candidate is read when the task runs, not when it was started. This is a network
            // call, so it stays off the main thread.
            JSONObject remoteDetails = ykanInterface.getRemoteDetails(view.remoteControls.get(view.current_type).getRid());
            if (remoteDetails == null) {
                return null;
            }
            try {
                String rc_command = remoteDetails.getString("rc_command");
                // The command text is zip-compressed, then Base64-encoded with DEFAULT flags,
                // which adds line breaks; onPostExecute reverses both steps.
                byte[] compress = new Tools().getZipCompress(rc_command);
                code = new String(Base64.encode(compress, Base64.DEFAULT));
                version = remoteDetails.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // The result is null, the literal "SERVER_EXCEPTION", or a JSON reply whose "success"
            // flag decides the outcome.
            return NetManager.getNetManager().addYK(uuid, code, name, type, version, roomId);
        }


        @Override
        protected void onPostExecute(String roomInfo) {
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            JSONObject jo1;
            if (roomInfo == null) {
                getView().showToast("添加失败");
            } else if (roomInfo.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    jo1 = new JSONObject(roomInfo);
                    // getBoolean throws JSONException when "success" is missing, and that shows
                    // the same failure toast.
                    Boolean success = jo1.getBoolean("success");

                    if (success) {
                        getView().showToast("添加成功");
                        String Id = jo1.getString("id");
                        // An existing local record with this server id is reused and overwritten,
                        // so repeated adds don't create a second record.
                        IRInfo irInfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), Id);
                        if (irInfo == null) {
                            irInfo = new IRInfo();
                        }
                        irInfo.setYid(uuid);
                        irInfo.setType(type);
                        irInfo.setName(name);
                        irInfo.setIid(Id);
                        irInfo.setCode(code);
                        irInfo.setVersion(version);

                        //保存到本地
                        DaoHelper.getHelper().save(getView(), irInfo, 4);
                        // Appends the new id to the room's comma-terminated id list in the local
                        // database.
                        addIr2Room(roomId, Id);
                        YKModel irmodel = new YKModel();
                        irmodel.id = Integer.valueOf(Id);
                        // This turns code back into plain command text for the in-memory model. It
                        // tries zip first and falls back to gzip when zip returns null; an
                        // IOException from either ends in the failure toast.
                        if (!"".equals(code)) {
                            byte[] decode = Base64.decode(code, Base64.DEFAULT);
                            code = new Tools().getZipUncompress(decode);
                            if (code == null) {
                                code = new Tools().uncompressWithGZip(decode);
                            }
                        }
                        irmodel.code = code;
                        irmodel.name = name;
                        irmodel.version = version;
                        irmodel.type = Integer.valueOf(type);
                        irmodel.online = true;
                        // If the room is not loaded in FamilyManager, only the hub's list gets the
                        // new model.
                        RoomModel room = FamilyManager.getFamilyManager().getRoomById(roomId);
                        if (room != null) {
                            room.addYK(irmodel);
                        }
                        YKManager.getykManager().getCurrentDevice().addYKModek(irmodel);
                        // Tells EventBus subscribers that the add finished, before this screen
                        // closes.
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_IR_COMPLETE"));
                        getView().finish();
                    } else {
                        // On failure the server's "info" text is shown as-is, and the screen stays
                        // open.
                        getView().showToast(jo1.getString("info"));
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

    /**
     * 加到本地数据库
     *
     * @param roomId 房间 id
     * @param irId   遥控器 id
     */
    private void addIr2Room(int roomId, String irId) {

        // ir_id holds ids each followed by a comma, so "3," plus id "12" becomes "3,12,".
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), roomId + "");
        String ir_id = roomInfo.getIr_id() + irId + ",";
        roomInfo.setIr_id(ir_id);
        DaoHelper.getHelper().save(getView(), roomInfo, 1);
    }

}
