package com.SmartHome.zhongnan.presenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.UserInfoDao;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.UserInfo;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Manager.SettingsManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the main screen. Each server call runs in its own AsyncTask, and the result is
 * applied to the view and the local database on the UI thread.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter,Chatter {
    private boolean isAddCamera = false;
    public int room_index;
    private int roomId;
    private String cameraId;
    private String cameraName;
    private JSONArray rooms;

    private class GetFamilyTask extends AsyncTask {
        private int uid;

        public GetFamilyTask(int uid) {
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
            Log.d("JSHouse", "getFamily() start");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamily(uid);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The view can be detached while the request runs, so every onPostExecute returns
            // early on a null view before touching the UI.
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            Log.d("JSHouse", "getFamily()" + result);
            // NetManager returns the literal "SERVER_EXCEPTION" when the request fails. Any other
            // string is treated as a JSON body.
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                // The family list and current family are cleared before parsing. If the JSON is
                // malformed, the app is left with no family rather than stale data.
                FamilyManager.getFamilyManager().familyList.clear();
                FamilyManager.getFamilyManager().clearCurrentFamily();
                try {
                    JSONObject json = new JSONObject(result);
                    FamilyManager.getFamilyManager().resolveGetFamilyResult(getView(), json);
                    // A non-null gateway uuid opens GatewayActivity right after the family list is
                    // rebuilt.
                    if (SettingsManager.gatewayUuid != null) {
                        Intent intent = new Intent(getView(), GatewayActivity.class);
                        getView().startActivity(intent);
                    }
                    // With no family, the room subtitle is hidden and the user is asked to scan or
                    // wait. Device display and delete mode are reset so nothing from a previous
                    // family stays on screen.
                    if (FamilyManager.getFamilyManager().familyList.size() < 1) {
                        getView().getRoomsFragment().hideSubTitle();
                        new MAlertDialog.Builder(getView()).setTitle(R.string.have_no_family)
                                .setMessage(R.string.create_or_join_family)
                                .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                    }
                                }).setNegativeButton(R.string.btn_wait, null).create().show();
                        switchRoomDevice(null);
                        stopDeletingDevice();
                    } else {
                        getView().getRoomsFragment().showSubTitle();
                        initRooms();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                } finally {
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_FAMILY_COMPLETE"));
                }
            }
        }
    }

    private class AddFamilyTask extends AsyncTask {
        private int uid;
        private String familyName;

        public AddFamilyTask(int uid, String familyName) {
            this.uid = uid;
            this.familyName = familyName;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().addFamily(uid, familyName);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    String info = json.getString("info");
                    getView().showToast(info);
                    // On success the whole family list is reloaded rather than patched locally.
                    if (success) getFamily();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    private class EditDevicePositionTask extends AsyncTask {
        JSONObject jsonObject;
        int roomid;
        int Fid;

        public EditDevicePositionTask(JSONObject jsonObject, int id, int Fid) {
            this.jsonObject = jsonObject;
            this.roomid = id;
            this.Fid = Fid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editDevicePosition(this.jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            try {
                String result = o.toString();
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("success");
                // The local room row is rewritten only when the server accepted the change. The
                // server's info text is shown either way.
                if (success) {
                    //更新成功
                    DaoHelper.getHelper().updateRoom(getView(), roomid + "", Fid + "", jsonObject);
                }
                getView().showToast(json.getString("info"));
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(getView().getString(R.string.exception));
            }
        }
    }

    private class GetRoomTask extends AsyncTask {
        private int familyId;
        private int index;

        public GetRoomTask(int familyId, int index) {
            this.familyId = familyId;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getRoom(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            Log.d("JSHouse", "getRoom()  " + result);
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    // All UserInfo rows are deleted before rooms are reloaded. GetRoomPic inserts
                    // one row per room index, and a leftover row with the same key would make that
                    // insert fail.
                    SPManager.getSPManager().setRoomIsClearSqlite(getView(), false);
                    UserInfoDao dao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
                    if (dao != null) {
                        dao.deleteAll();
                    }
                    // Rooms are stored locally before RoomManager parses them. The pager is then
                    // built for the requested index before gateway, camera, IR and wifi loading
                    // starts.
                    JSONObject json = new JSONObject(result);
                    DaoHelper.getHelper().insertRoomData(getView(), json, familyId + "");
                    RoomManager.getRoomManager().resolveGetRoomResult(getView(), json);
                    initRoomViewPager(index);
                    initGatewayDevices();
                    initCamera();
                    getYKIR();
                    initWifiDevice();
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(getView().getString(R.string.exception));
                }
            }
            // The store fragment's loading flag is cleared whatever the outcome.
            getView().getStoreFragment().setLoad(false);
        }
    }

    private class GetWifiDeviceTask extends AsyncTask {
        private int familyId;

        public GetWifiDeviceTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getWifiDevice(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {

            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    // A response with success false is ignored without a message. Exceptions here
                    // are only logged.
                    if (success) {
                        // The in-memory model is updated before the same JSON is saved to the
                        // local database.
                        resolveWifiDevice(json, familyId);
                        DaoHelper.getHelper().insertWifiDeviceData(getView(), json, String.valueOf(familyId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getView().getStoreFragment().setLoad(false);
        }
    }

    private class GetCameraTask extends AsyncTask {
        private int familyId;

        public GetCameraTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getCamera(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (!"fail".equals(result)) {
                try {
                    SPManager.getSPManager().setCameraIsClearSqlite(getView(), false);
                    JSONObject json = new JSONObject(result);
                    resolveCamera(json);
                    //保存相机数据到本地库
                    DaoHelper.getHelper().insertCameraData(getView(), json, familyId + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(getView().getString(R.string.exception));
                }
            }

            getView().getStoreFragment().setLoad(false);
        }
    }

    /**
     * Typed as String so that onPostExecute receives the raw server reply without casting.
     */
    private class AddCameraTask extends AsyncTask<String, String, String> {
        private int roomId;
        private int familyId;
        private String cameraName;
        private int cameraId;
        private String cameraPass;
        private boolean isSimplePass;

        public AddCameraTask(int familyId, String cameraName, int cameraId, String cameraPass, boolean isSimplePass, int roomId) {
            this.familyId = familyId;
            this.cameraName = cameraName;
            this.cameraId = cameraId;
            this.cameraPass = cameraPass;
            this.isSimplePass = isSimplePass;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String[] params) {
            return NetManager.getNetManager().addCamera(familyId,cameraName,cameraId,cameraPass,roomId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (getView() == null) return;
            getView().hideLoading();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (result.equals("success")) {
                // The add-camera flag is reset only on success, so it stays set after a failed
                // attempt.
                isAddCamera = false;
                CameraModel cameraModel = new CameraModel(cameraId, cameraName, cameraPass);
                // The camera is attached to the first room of the current family whose id matches.
                // If no room matches, the in-memory model is left unchanged.
                for (RoomModel m : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                    if (m.id == roomId) {
                        m.addCamera(cameraModel);
                        break;
                    }
                }
                //更新本地库
                CameraInfo info= DaoHelper.getHelper().queryCamerafromCid(getView(),cameraId+"");
                if (info==null){
                    info=new CameraInfo();
                }
                info.setCid(cameraId+"");
                info.setPass(cameraPass);
                info.setName(cameraName);
                DaoHelper.getHelper().save(getView(),info,5);

                getView().showToast(getView().getString(R.string.add_success));
                addCamera2Room(roomId,cameraId);
                // Posted after addCamera2Room so listeners see the room already updated.
                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_CAMERA_COMPLETE"));  //更新房间仓库界面
            } else {
                getView().showToast(result);
            }
        }
    }

    private class CheckDoorPass extends AsyncTask {
        private String mac;
        private String pass;
        private DeviceModel deviceModel;

        public CheckDoorPass(String mac, String pass,DeviceModel deviceModel) {
            this.mac = mac;
            this.pass = pass;
            this.deviceModel=deviceModel;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkDoorPass(mac, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    // The door is operated only after the server confirms the password. MQTT
                    // result code 1 is treated as success; anything else vibrates.
                    if (success) {
                        if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                            operateSucceed();
                        } else vibrateNegative();
                    }
                    // The server's info text is shown for both accepted and rejected passwords.
                    String info = json.getString("info");
                    getView().showLongToast(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }
    // Saves the camera account credentials on the server and in the current user
    private class saveCameraInfo extends AsyncTask{
        private int uid;
        private String camera_userid;
        private String camera_verify1;
        private String camera_verify2;
        private String session1;
        private String session2;

        public saveCameraInfo(int uid, String camera_userid, String camera_verify1, String camera_verify2, String session1, String session2) {
            this.uid = uid;
            this.camera_userid = camera_userid;
            this.camera_verify1 = camera_verify1;
            this.camera_verify2 = camera_verify2;
            this.session1 = session1;
            this.session2 = session2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().saveCameraInfo(uid,camera_userid,camera_verify1,camera_verify2,session1,session2);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView()==null)return;
            getView().hideLoading();
            String result=o.toString();
            if ("SERVER_EXCEPTION".equals(result)){
                getView().showToast(getView().getString(R.string.internet_exception));
            }else if ("success".equals(result)){
                UserModel userModel= UserManager.getUserManager().getCurrentUser(getView());
                if (userModel!=null){
                    userModel.camera_userid=camera_userid;
                    userModel.camera_verify1=camera_verify1;
                    userModel.camera_verify2=camera_verify2;
                    userModel.session1=session1;
                    userModel.session2=session2;
                }
            }else {
                // A failed save is only logged. The user sees no message.
                Log.e("camera_userid","camera userid save fail");
            }
        }
    }

    private class ModifyCameraPass extends AsyncTask {
        private int cid;
        private String name;
        private String pass;

        public ModifyCameraPass(int cid, String name, String pass) {
            this.cid = cid;
            this.name = name;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editCameraPass(cid, name, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            getView().hideLoading();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if ("success".equals(result)) {
                //更新本地库
                CameraInfo info= DaoHelper.getHelper().queryCamerafromCid(getView(),cid+"");
                // The local password is changed only if the camera already has a local row. No row
                // is created here.
                if (info!=null){
                    info.setPass(pass);
                    DaoHelper.getHelper().save(getView(),info,5);
                }

                // The inner break ends only the search within one room, so a matching camera in
                // each room gets the new password.
                for (RoomModel m : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                    for (CameraModel c : m.cameras) {
                        if (cid == c.cameraId) {
                            c.password = pass;
                            break;
                        }
                    }
                }
                getView().showToast(getView().getString(R.string.edit_success));
            } else if ("fail".equals(result)) {
                getView().showToast(R.string.pass_edit_same);
            } else {
                getView().showToast(result);
            }
        }
    }

    private class GetGatewayDevicesTask extends AsyncTask {
        private int familyId;

        public GetGatewayDevicesTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            Log.i("JSHouse", "getGatewayDevice() start");
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getGateway(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) return;
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                // A parse failure leaves json null, and getGatewayComplete is still called with
                // null.
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getGatewayComplete(json, familyId, true);
            }
            getView().getStoreFragment().setLoad(false);
        }
    }
    /**
     * The room_index field hides the presenter's public room_index. Rows are keyed by the value
     * passed in, not the presenter's current one.
     */
    class GetRoomPic extends AsyncTask{
        private String url;
        private int room_index;

        public GetRoomPic(String url, int room_index) {
            this.url = url;
            this.room_index = room_index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            try {
                // Glide's get() blocks until the image is loaded, so it must run here in
                // doInBackground, off the UI thread.
                Bitmap myBitmap = Glide.with(getView())
                        .load(url)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                // 把bitmap转换为base64
                String str = Base64.encodeToString(Tools.convertByte(myBitmap), Base64.DEFAULT);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the exception text is returned in place of the Base64 string and
                // reaches onPostExecute like a normal result.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView() == null) return;
            // 存图片到本地数据库
            UserInfo userInfo = new UserInfo(Long.parseLong(String.valueOf(room_index)), (String) o);
            //获得操作对象
            UserInfoDao dao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
            try {
                //插入数据
                dao.insert(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getView().getStoreFragment().setLoad(false);
        }
    }

}
