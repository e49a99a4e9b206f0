package com.SmartHome.zhongnan.presenter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.adapter.RoomAdapter;
import com.SmartHome.zhongnan.adapter.SceneAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.UserInfoDao;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.UserInfo;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.MyRecognizerListener;
import com.SmartHome.zhongnan.util.MySynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.DragGridView;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {

    private Handler myHandler = new Handler();
    private MySynthesizerListener mySynthesizerListener;
    private SpeechSynthesizer speechSynthesizer; //讯飞tts
    private SpeechRecognizer speechRecognizer; //讯飞语音识别
    private RoomAdapter roomAdapter;
    private String addCamera_cameraName;
    private String addCamera_cameraId;
    private String addCamera_cameraPass;
    private int addCamera_roomId;

    public static DeviceAdapter deviceAdapter;
    public static DragGridView.DrageOnItemLongClickListener drageOnItemLongClickListener;
    public static AdapterView.OnItemClickListener onDeviceOperateListener;
    private AdapterView.OnItemLongClickListener onDeviceLongClickListener;
    private PopupMenu popupMenu;
    private PopupMenu popupMenu1;
    //light dev cntrl
    Switch swStatusAfterOn;
    Switch swDisableBtn;
    TextView tvName;
    TextView tvPower;
    TextView tvCurrent;
    TextView tvVoltage;
    private EnergySocketDM energySocket;
    private int roomId;
    private MAlertDialog energySocketDialog;
    private MAlertDialog gatewayUpdateDialog;
    private JSONObject removeDev;
    private JSONObject removeIR;
    private Menu menu;
    private Menu menu1;
    private JSONArray rooms;
    private JSONArray irrooms;
    private int CallCount;
    private int currentGateway;
    private boolean operated;
    private String newPass;
    private int selectGatewayIndex;
    private boolean isSample;
    public boolean isHandOperateSwitch;// 是否为手动操作开关
    public boolean callToActivity;
    private String cameraName;
    private String cameraId;
    public int camera_index;
    public int normalCID;
    public int room_index;
    private EditText etCameraPassword;
    private FragmentManager fm;
    private FragmentTransaction ftx;

    public MyRecognizerListener myRecognizerListener;
    public SceneAdapter sceneAdapter;
    private FragmentTransaction ftx1;
    private SettingListener settingListener;
    private String ssid;
    private int roomIndex = -1;
    private int roomIndex2 = -1;
    private int roomIndex3 = -1;
    private boolean isAddCamera = false;
    boolean doAdd = false;
    private final String TAG;

    public MainPresenter() {
        TAG = "JSHouse";
    }

    /**
     * Loads the saved family id before getFamily uses it. Fetching families and starting MQTT
     * happen only when the network is available.
     */
    public void init() {
        getView().DoorRegiest();
        loginCamera();
        initSettings();
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            getFamily();
            MqttManager.getMqttManager().init(getView());
            getView().openMqttService();
        }
    }
    @Override
    public void checkUpdate() {  // 延迟 10s 检查更新
        // Waits 10000 ms (10 s) and then checks without skipping the ignore setting.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate(false);
            }
        }, 10000);
    }
    @Override
    public void getMqttServer() {
        new GetServerTask().execute();   // 获取 mqtt 服务器的 id
    }
    private class GetServerTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getMqttServer();
        }
        @Override
        protected void onPostExecute(Object result) {
            if (getView() != null) {
                String ret = result.toString();
                // These three strings are the failure results of getMqttServer. Any other result
                // is parsed as JSON and must hold an integer "id".
                if (!ret.equals("SERVER_EXCEPTION") && !"fail".equals(ret) && !"code错误".equals(ret)) {
                    try {
                        JSONObject resultJson = new JSONObject(ret);
                        int id = resultJson.getInt("id");
                        MqttManager.getMqttManager().serverId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void initSettings() {
        SPManager.getSPManager().loadFamilyId(getView()); // 读取当前操作的家庭 id
    }

    @Override
    public MainActivity getView() {
        // Narrows the base view to MainActivity, so this presenter must be attached to a
        // MainActivity.
        return (MainActivity)super.getView();
    }

    @Override
    public void checkUpdate(boolean jumpIgnore) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new CheckUpdateTask(jumpIgnore).execute();
        }
    }

    public void uploadGateway(String mac, String vid) {
        new UploadGaetwayTask(mac, vid).execute();
    }

    /**
     * 开始下载 bin 文件
     * @param version
     * @param binName
     */
    @Override
    public void startDownloading(float version, String binName) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new DownloadTask(version, binName).execute();
        }
    }

    @Override
    public String getCurrentRoomName() {
        return RoomManager.getRoomManager().getCurrentRoom().name;
    }
    @Override
    public ArrayList<ImageView> getAllRoomPic() {
        ArrayList<ImageView> list=new ArrayList<>();
        FamilyModel currentFamily=FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily!=null){
            for (RoomModel roomModel:currentFamily.rooms){
                ImageView imageView=new ImageView(getView());
                //数据库中缓存的 base64 图片
                UserInfoDao userInfoDao= GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
                String room_img= null;
                try {
                    // The room id is used as the key into the UserInfo table. A missing row makes
                    // load() return null, and the resulting exception is caught, which leaves
                    // room_img null and falls through to the URL path.
                    room_img = userInfoDao.load(Long.parseLong(String.valueOf(roomModel.id))).getRoom_img();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (room_img!=null) {
                    // A cached image is decoded from base64 and loaded with both Glide caches
                    // bypassed.
                    Glide.with(getView()).load(Base64.decode(room_img, Base64.DEFAULT)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(imageView);
                } else{
                    if (roomModel.room_img.length() > 0) {
                        // Fetches the picture in the background while Glide shows it straight from
                        // the URL, with the default room image on error.
                        new GetRoomPic(roomModel.room_img, roomModel.id).execute();
                        Glide.with(getView()).load(roomModel.room_img).dontAnimate().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.living_room).into(imageView);
                    } else {
                        //默认图片
                        imageView.setImageResource(R.mipmap.living_room);
                    }
                }
                list.add(imageView);
            }
        }
        return list;
    }

    @Override
    public void initRooms() {
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily(); // 当前的家庭
        if (currentFamily != null) {
            int familyRoomVer = SPManager.getSPManager().getFamilyRoomVer(getView(), currentFamily.id); // 保存到本地的房间版本
            RoomModel currentRoom = RoomManager.getRoomManager().getCurrentRoom();
            // With no current room the pager starts at page 0.
            int roomIndexById = currentRoom!=null ? currentFamily.getRoomIndexById(currentRoom.id) : 0;
            // The local database is used only when the stored room version is at least the
            // family's current version and the clear flag is not set. Otherwise the rooms are
            // fetched again from the server.
            if (familyRoomVer >= currentFamily.roomVer && !SPManager.getSPManager().getRoomIsClearSqlite(getView())) {    // 本地数据是最新的，从数据库读取
                getView().getStoreFragment().setLoad(true);
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DaoHelper.getHelper().queryRoomForFid(getView(), "" + currentFamily.id);  // 根据当前家庭 id 从数据库查询房间列表
                            }
                        }).start();
                // Copied into a final local so the anonymous listener can capture it.
                final int index = roomIndexById;
                // The query runs on a background thread and reports back through this listener. An
                // empty room_list means the database holds nothing for this family, so the server
                // is asked instead, keeping the same page index.
                DaoHelper.getHelper().setOnQueryRoomCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try {
                            JSONArray room = data.getJSONArray("room_list");
                            if (room.length() > 0) {
                                RoomManager.getRoomManager().resolveGetRoomResult(getView(), data);
                                initRoomViewPager(index);
                                initGatewayDevices();
                                initCamera();
                                getYKIR();
                                initWifiDevice();
                            } else {
                                new GetRoomTask(currentFamily.id, index).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // Runs whether parsing succeeded or not, so the loading indicator
                            // turned on above is always turned off.
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            } else {
                new GetRoomTask(currentFamily.id, roomIndexById).execute();  // 版本已更新，重新拉取数据
            }
        } else {
            RoomManager.getRoomManager().clearCurrentRoom();
            if (roomAdapter != null) roomAdapter.clear();
            getView().getRoomsFragment().layoutDots.removeAllViews();
            if (deviceAdapter != null) deviceAdapter.clear();
        }
    }

    private void initRoomViewPager(int index) {
        List<ImageView> list = new ArrayList<>();
        for (RoomModel roomModel : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            ImageView imageView = new ImageView(getView());
            // Mutates the model in place: room_img turns from a bare file name into a full server
            // URL, and code that reads room_img afterwards sees the prefixed form.
            roomModel.room_img = "http://203.0.113.10/Public/img/room/" + roomModel.room_img;
            //数据库中缓存的 base64 图片
            UserInfoDao userInfoDao = GreenDaoManager.getInstance().getNewSession().getUserInfoDao();
            String room_img = null;
            UserInfo userInfo = userInfoDao.load(Long.parseLong(String.valueOf(roomModel.id)));
            if (userInfo != null) room_img = userInfo.getRoom_img();
            if (room_img != null) {
                try {
                    Glide.with(getView()).load(Base64.decode(room_img, Base64.DEFAULT)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (roomModel.room_img.length() > 0) {
                new GetRoomPic(roomModel.room_img, roomModel.id).execute();
                Glide.with(getView()).load(roomModel.room_img).dontAnimate().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.mipmap.living_room).into(imageView);
            } else {
                //默认图片
                imageView.setBackgroundResource(R.mipmap.living_room);
            }
            list.add(imageView);
        }
        roomAdapter = new RoomAdapter(getView(), list);
        getView().getRoomsFragment().setRoomAdapter(roomAdapter);
        getView().getRoomsFragment().setRoomPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages at or beyond the room count are ignored, so rooms.get(position) below
                // stays in range.
                if (position >= FamilyManager.getFamilyManager().getCurrentFamily().rooms.size()) return;
                RoomManager.getRoomManager().setCurrentRoom(position);
                getView().getRoomsFragment().setRoomName(FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(position).name);
                getView().getRoomsFragment().moveDot(position);
                switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
                switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        // With no current family a single dot is drawn.
        getView().getRoomsFragment().initViewPagerDots(currentFamily != null ? currentFamily.rooms.size() : 1);
        // Page 0 is the ViewPager's starting page, so the pager and dot are moved only for a
        // nonzero index.
        if (index != 0) {
            getView().getRoomsFragment().moveDot(index);
            getView().getRoomsFragment().vpRooms.setCurrentItem(index);
        }
        getView().getRoomsFragment().setRoomName(currentFamily != null ? currentFamily.rooms.get(0).name : "客厅");
    }

    private void getYKComplete(JSONObject data,int familyId,boolean sqLite) {
        try {
            // Only data fetched from the network (sqLite true) is written to the database and
            // resets the clear flag. Data read back from the database is not stored again.
            if (sqLite){
                SPManager.getSPManager().setYKIRIsClearSqlite(getActivity(),false);
                DaoHelper.getHelper().insertYKData(getView(),data, "" + familyId);
            }
            YKManager.getykManager().resolveGetYKResult(getView(), data);
            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            stopDeletingDevice();
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(R.string.exception);
        }finally {
            // Posted in finally so subscribers hear completion even when parsing failed.
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_YK_COMPLETE"));
        }
    }
    private void getNewYKComplete(JSONObject data,int familyId,boolean sqLite) {
        try {
            if (sqLite)
                SPManager.getSPManager().setYKIRIsClearSqlite(getActivity(),false);
            YKManager.getykManager().resolveGetNewYKResult(getView(), data);
            // Returns before MQTT setup and the device refresh. The finally block still posts the
            // completion event.
            if (UserManager.getUserManager().isNeedLogout()) {
                return;
            }
            initIRMqtt();

            switchRoomDevice(RoomManager.getRoomManager().getCurrentRoom());
            stopDeletingDevice();
            // 拼接所有红外设备的 id，用逗号分隔
            String ids="";
            for (YKCenterModel model:YKManager.getykManager().gizWifiDevices){
                for(Object ykModel:model.getYkModelList()){
                    ids+=((YKModel) ykModel).id+",";
                }
            }
            if(!"".equals(ids)){
                String[] strings = {ids.substring(0,ids.length()-1)};

                new GetIrEquipmentLearnCodeTask().execute(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getView().showToast(R.string.exception);
        }finally {
            // Posted in finally, so the completion event also goes out on the early logout return
            // and on failure.
            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_YK_COMPLETE"));
        }
    }
    /**
     * 清空yk
     */
    public void clearYK(){
        YKManager.getykManager().gizWifiDevices.clear();
        YKManager.getykManager().YKDevices.clear();
        YKManager.getykManager().NewYKDevices.clear();
        RoomManager.getRoomManager().getCurrentRoom().yk.clear();
    }
    @Override
    public void getUnreadAlertCount() {
        getView().getStoreFragment().getUnreadAlertCount();
    }

    @Override
    public void getUnreadMessageCount(boolean refreshController) {
        getView().getStoreFragment().getUnreadMessageCount(refreshController);
    }
    /**添加紅外*/
    public void addYKIR(String ykName,String ykType){
        new addYKIR(ykName,ykType).execute();
    }
    /**
     * Uses external storage when it is mounted, otherwise the app cache. mkdir creates one level
     * only, so the JSHouse parent is made before Download. Returns "" when storage is not mounted
     * and there is no view.
     */
    private String initDownloadDir() {
        String dir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            dir = sdcardPath + "/JSHouse";
            File JSHouse = new File(dir);
            if (!JSHouse.exists()) JSHouse.mkdir();

            dir = sdcardPath + "/JSHouse/Download";
            File download = new File(dir);
            if (!download.exists()) download.mkdir();
        } else if (getView() != null) {
            String appCache = getView().getCacheDir().getAbsolutePath();
            dir = appCache + "/JSHouse";
            File app = new File(dir);
            if (!app.exists()) app.mkdir();

            dir = appCache + "/JSHouse/Download";
            File download = new File(dir);
            if (!download.exists()) download.mkdir();
        }
        return dir;
    }
    @Override
    public void installApk(String apkPath) {
        File apk = new File(apkPath);
        String fileName = apk.getName();
        // Takes the text after the last dot, in lower case. For example, "app.APK" gives "apk". A
        // name without a dot yields the whole name, so it is not installed.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if ("apk".equals(fileType)) {
            Intent intent = new Intent();
            // NEW_TASK allows the installer to be started as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            getView().startActivity(intent);
        }
    }

    public void getYKIR(){

        final FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if(currentFamily!=null){
            int familyYKIRVer = SPManager.getSPManager().getFamilyIrVer(getView(),currentFamily.id);
            // Empties the in-memory IR lists before reloading, so entries from the previous family
            // or version do not remain.
            clearYK();
            // Same cache rule as for rooms: the local IR data is used only if its version is
            // current and the clear flag is unset.
            if (familyYKIRVer>=currentFamily.irVer && !SPManager.getSPManager().getYKIRIsClearSqlite(getView())){
                getView().getStoreFragment().setLoad(true);
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                DaoHelper.getHelper().queryYKIRForFid(getView(),""+FamilyManager.getFamilyManager().getCurrentFamily().id);
                            }
                        }).start();
                DaoHelper.getHelper().setOnQueryYKCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try{
                            getView().getStoreFragment().setLoad(true);
                            // The second query starts only after the first has completed. Both
                            // listeners turn the loading flag off in their finally blocks.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            DaoHelper.getHelper().queryNewYKIRForFid(getView(),""+FamilyManager.getFamilyManager().getCurrentFamily().id);
                                        }
                                    }).start();
                            JSONArray dataArray = data.getJSONArray("remote_list");
                            if(dataArray.length()>0) {
                                Log.d("JSHouse", "DaoHelper:YK " + data.toString());
                                getYKComplete(data, currentFamily.id,false);
                            }else{
                                // Runs on the thread pool so it does not wait behind other tasks
                                // on AsyncTask's default serial executor.
                                new GetYKIRTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
                DaoHelper.getHelper().setOnQueryNewYKCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try{
                            JSONArray dataArray = data.getJSONArray("remote_list");
                            if(dataArray.length()>0) {
                                Log.d("JSHouse", "DaoHelper:NewYK " + data.toString());
                                getNewYKComplete(data, currentFamily.id,false);
                            }else{
                                new GetNewYKIRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            getView().getStoreFragment().setLoad(false);
                        }
                    }
                });
            }else{
                // The stored IR data is out of date or was cleared, so it is fetched from the
                // server.
                new GetYKIRTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    //初始化语音识别
    @Override
    public void initSpeech(){
        initTTS();
        initRecognizer();
    }
    private void initTTS() {
        // Created once and reused afterwards. The language-dependent voice is read from the
        // current locale at creation time only.
        if (speechSynthesizer == null) {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(getView(), null);
            String langCode = getView().getResources().getConfiguration().locale.getLanguage();
            String voiceName = new Tools().getXunfeiVoiceName(langCode);
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
            // Speed and volume are passed as strings, and synthesis uses the cloud engine.
            speechSynthesizer.setParameter(SpeechConstant.SPEED, "65");
            speechSynthesizer.setParameter(SpeechConstant.VOLUME, "80");
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        }
    }
    private void initRecognizer() {
        // Created once. The recognition language follows the device locale at the moment of
        // creation.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createRecognizer(getView(), null);
            speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");// 应用领域
            String langCode = getView().getResources().getConfiguration().locale.getLanguage();
            String voiceName = new Tools().getXunfeiLanguage(langCode);
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, voiceName); // 语言
            speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin "); // 语言区域
            speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain"); // 返回结果格式
        }
    }
}
