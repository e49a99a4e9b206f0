/*
 * Runs the panorama camera screen. On creation it reads the current room and that room's current
 * camera, builds the views, requests camera and storage permissions, subscribes to EventBus and
 * starts a net-speed reporter that posts into mHandler. Connection progress arrives as
 * EventMessage actions on the main thread: accept opens audio, ready starts playback and shows the
 * refresh button, and each reject reason either shows a message or calls the camera again through
 * callDevice. Buttons drive the inherited panorama controls for mute, push-to-talk, screenshot,
 * full screen and display mode. The device grid reuses the adapter and listeners held statically
 * by MainPresenter. Leaving by the back icon, the back key or home ends the P2P session before the
 * activity finishes.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.NetSpeedUtils;
import com.SmartHome.zhongnan.widget.DragGridView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lsemtmf.genersdk.tools.commen.ToastTools;
import com.p2p.core.P2PHandler;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoManager;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：全景监控界面
 */
public class PanoActivity extends BasePanoActivity implements View.OnClickListener {
    private final static String TAG = "PanoActivity";

    private ImageView ivBack;
    private ImageView btnPrtsc;//截屏
    private ImageView btnVoice;//语音开启
    private ImageView btnMute;//音量控制按钮
    private ImageView btnFullsc;
    private ImageView btnRefresh;
    private ImageView viewWrapper;
    private Button btnVedio;//切换视频模式

    private LinearLayout layout_voice_state;
    private TextView pano_title_text;//全景标题、
    private RelativeLayout pano_title;//标题布局
    private RelativeLayout deviceInfo;//设备布局
    private TextView tvContent;//p2p信息状态
    private TextView tvEmpty;//无设备时提醒
    private LinearLayout control_top;//视频模式布局
    private TextView monitor_counter;//计数器
    private TextView net_speed;//网络速度
    private TextView tvCurrentCamera;//当前全景摄像头名

    private String userId;
    private String callID;
    private String CallPwd;
    /**
     * Counts connection timeouts for this activity instance; the reject handler calls the camera
     * again only while the count is at most 1.
     */
    private int CallCount;

    private TextView video_mode_quarter;
    private TextView video_mode_2plane;
    private TextView video_mode_navmix;
    private TextView video_mode_cylinder;
    private TextView video_mode_navsphere;
    /**
     * Holds the five display-mode labels in a fixed order, so updateVideoModeText can recolor all
     * of them and initView can register their click listener in one loop.
     */
    private List<TextView> textViewList = new ArrayList<>();

    private DragGridView pano_gridView;//设备列表
    /**
     * Tracks the sound state that the mute icon shows, where true means sound on. The first mute
     * tap therefore passes true to setMute and then switches the icon to mute_on.
     */
    private boolean isSoundOpen = true;//初始化为音频打开
    /**
     * True while the talk button is held down; it stops repeated ACTION_DOWN events from calling
     * speak again.
     */
    private boolean isSpeak = false;
    /**
     * Read and flipped by both the full-screen button and the back key, so both paths work from
     * the same orientation state.
     */
    public boolean isFullScreen = false;

    /**
     * Used only for delayed status-text updates; it is separate from mHandler, which handles the
     * net-speed messages.
     */
    private Handler myHandler = new Handler();

    private RelativeLayout rlP2pview;//视频布局
    /**
     * Filled once, at the first global layout in initView, and reused when returning to portrait,
     * so the video box gets its original height back instead of filling the screen.
     */
    private int monitorHeight;//视频框高度
    private PanoParentRelativelayout rlParent;//视频父布局
    private float now_vb = 0, pre_vb = 0;
    /**
     * Starts true and turns false when any of camera, read storage or write storage is denied; it
     * only gates the screenshot button.
     */
    private boolean hasPermission = true;
    private RoomModel currentRoom;
    private CameraModel currentCameraModel;

    //---------------生命周期重写---------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama);
        // The room and camera must be read before initView, which takes the call ID, password and
        // name from currentCameraModel.
        currentRoom = RoomManager.getRoomManager().getCurrentRoom();
        currentCameraModel = currentRoom.getCurrentCameraModel();
        initView();         //初始化布局
        initPanoSDK();      //初始化全景
        checkCamerPermission();//获取摄像头权限
        registerEventBus(); //初始化EventBus
        //显示网速和连接数信息
        NetSpeedUtils nsp = new NetSpeedUtils(this, mHandler);
        nsp.startShowNetSpeed();
        //设置默认视频模式
        PanoManager.getInstance().cutShape(1.0F);
    }
    //--------------初始化布局---------------

    public void initView() {
        userId = UserManager.getUserManager().getCurrentUser(this).camera_userid;
        // Concatenating with an empty string turns the camera ID into the String that callDevice
        // passes to the P2P call.
        callID = currentCameraModel.cameraId + "";
        CallPwd = currentCameraModel.password;
        pano_gridView = (DragGridView) findViewById(R.id.pano_gridView);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(getString(R.string.initing));

        control_top = (LinearLayout) findViewById(R.id.control_top);
        monitor_counter = (TextView) findViewById(R.id.monitor_counter);
        net_speed = (TextView) findViewById(R.id.net_speed);
        tvCurrentCamera = (TextView) findViewById(R.id.tvCurrentCamera);
        pano_title_text = (TextView) findViewById(R.id.pano_title_text);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        // The counter starts at zero and is later overwritten by mHandler with
        // BroadcastManager.Monitor_Counter.
        monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(0));
        tvCurrentCamera.setText(currentCameraModel.name);
        pano_title_text.setText("全景摄像头专用");

        //1.5秒后提示连接状态和网络要求
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvContent.setText("正在连接监控...\n流畅观看需要50K以上网络上行");
            }
        }, 1500);
        // The empty hint shows only when the room has no devices and nothing in yk. For example, 0
        // devices and 2 yk entries hides it. The same check runs again on the refresh event.
        if (currentRoom.devices.size() + currentRoom.yk.size() > 0) {
            tvEmpty.setVisibility(View.GONE);

        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        // The grid uses the adapter and listeners held statically by MainPresenter, so taps and
        // drags here run that presenter's handlers.
        pano_gridView.setAdapter(MainPresenter.deviceAdapter);
        pano_gridView.setOnItemClickListener(MainPresenter.onDeviceOperateListener);
        pano_gridView.setDrageOnItemLongClickListener(MainPresenter.drageOnItemLongClickListener);
        layout_voice_state = (LinearLayout) findViewById(R.id.layout_voice_state);

        rlP2pview = (RelativeLayout) findViewById(R.id.rl_p2pview);
        //记录视频框初始高度，在切换屏幕横竖屏时会用到
        rlP2pview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so monitorHeight keeps
                        // the portrait height from the first layout. It is not overwritten after a
                        // switch to full screen, where the view fills its parent.
                        rlP2pview.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                        monitorHeight = rlP2pview.getHeight();
                    }
                });

        deviceInfo = (RelativeLayout) findViewById(R.id.device_rl);
        pano_title = (RelativeLayout) findViewById(R.id.pano_title);
        video_mode_quarter = (TextView) findViewById(R.id.video_mode_quarter);
        video_mode_2plane = (TextView) findViewById(R.id.video_mode_2plane);
        video_mode_navmix = (TextView) findViewById(R.id.video_mode_navmix);
        video_mode_cylinder = (TextView) findViewById(R.id.video_mode_cylinder);
        video_mode_navsphere = (TextView) findViewById(R.id.video_mode_navsphere);
        textViewList.add(video_mode_quarter);
        textViewList.add(video_mode_2plane);
        textViewList.add(video_mode_navmix);
        textViewList.add(video_mode_cylinder);
        textViewList.add(video_mode_navsphere);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnPrtsc = (ImageView) findViewById(R.id.btnPrtsc);
        btnMute = (ImageView) findViewById(R.id.btnMute);
        btnFullsc = (ImageView) findViewById(R.id.btnFullPtr);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        btnVedio = (Button) findViewById(R.id.btn_video_mode);
        btnVoice = (ImageView) findViewById(R.id.send_voice);
        viewWrapper = (ImageView) findViewById(R.id.viewWrapper);

        //注册点击事件
        ivBack.setOnClickListener(this);
        btnVedio.setOnClickListener(this);
        btnPrtsc.setOnClickListener(this);
        // Push-to-talk: pressing starts speaking and releasing stops it. Returning false leaves
        // the touch event unconsumed.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ml) {
                switch (ml.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isSpeak) {
                            speak();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        exitSpeak();
                        break;
                }
                return false;
            }
        });
        btnMute.setOnClickListener(this);
        btnFullsc.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        for (TextView textView : textViewList) {
            textView.setOnClickListener(this);
        }
    }

    //---------------获取摄像头权限------------------

    private void checkCamerPermission() {
        // Asks for camera and both storage permissions. Denying any of them turns off screenshots
        // through hasPermission, while a grant only logs.
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d(TAG, "onPermissionGranted: ");
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        // One match is enough: denying only WRITE_EXTERNAL_STORAGE still sets
                        // hasPermission to false, and nothing in this class sets it back to true.
                        for (String deniePermission : deniedPermissions) {
                            //如果有一个相关权限被拒绝，禁止截屏功能
                            if (deniePermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || deniePermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || deniePermission.equals(Manifest.permission.CAMERA)) {
                                hasPermission = false;
                            }
                        }
                    }

                })
                .setDeniedMessage("您没有授权CAMERA权限，请在设置中打开授权")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    //---------------注册EventBus---------------

    public void registerEventBus() {
        // 注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering before super.onDestroy pairs with the register call made from onCreate, so
     * EventBus stops delivering events to this finished activity.
     */
    @Override
    public void onDestroy() {
        // eventbus解除注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //-----------处理事件-----------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        // The action string picks the branch. The three P2P actions form one if-else chain, and
        // the pano refresh action is tested separately afterward.
        String action = event.getAction();

        if (action.equals(BroadcastManager.P2P_ACCEPT)) {
            // Once the camera accepts the call, audio is opened and playback started through the
            // P2P handler.
            P2PHandler.getInstance().openAudioAndStartPlaying(1, 1);
        } else if (action.equals(BroadcastManager.P2P_READY)) {
            //初始化视图窗口
            starPlay();
            // On ready, playback starts, the cover image is hidden and refresh becomes available;
            // the ready text is cleared after one second.
            viewWrapper.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
            tvContent.setText(getString(R.string.ready_minitor));
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvContent.setText("");
                }
            }, 1000);
        } else if (action.equals(BroadcastManager.P2P_REJECT)) {
            // Reject_Reson is a static value kept on BroadcastManager. Each code maps to a
            // message, and only codes 1 and 10 call the camera again.
            switch (BroadcastManager.Reject_Reson) {
                case 0: //密码错误
                    tvContent.setText(getString(R.string.pass_error));
                    break;
                case 1: //占线
                    tvContent.setText(getString(R.string.camera_busy));
                    //如果摄像头占线则重新呼叫直到呼叫上该摄像头为止
                    callDevice();
                    break;
                case 2: //未知错误
                    tvContent.setText(getString(R.string.unknow_error));
                    break;
                case 3: //摄像机用户ID无效
                    tvContent.setText(getString(R.string.camera_userid_invaild));
                    break;
                case 4: //用户ID无效
                    tvContent.setText(getString(R.string.userid_invaild));
                    break;
                case 5: //用户ID无效
                    tvContent.setText(getString(R.string.camera_userid_invaild));
                    break;
                case 6: //摄像机离线
                    tvContent.setText(getString(R.string.camera_offline));
                    break;
                case 7: //不留言
                    tvContent.setText(getString(R.string.not_message));
                    break;
                case 9: // 对方已经挂断
                    tvContent.setText(getString(R.string.camera_hungup));
                    break;
                case 10: //连接超时
                    tvContent.setText(getString(R.string.connect_timeout));
                    // First timeout: CallCount goes from 0 to 1, the retry text replaces the
                    // timeout text and callDevice runs. Second timeout: it goes to 2, and only the
                    // timeout text stays.
                    CallCount++;
                    //连接超时时只重新呼叫一次，防止程序一直呼叫占用手机流量
                    if (CallCount <= 1) {
                        Log.e("monitor", "first monitor fail");
                        tvContent.setText(getString(R.string.second_connect));
                        callDevice();
                    }
                    break;
                case 13:
                    tvContent.setText(getString(R.string.connect_fail_remind));
                    break;
                // Codes 8, 11 and 12, and any value not listed such as 14, show the disconnect
                // message.
                default: //未知错误
                    tvContent.setText(getString(R.string.monitor_disconnect));
                    break;

            }
        }

        // This test sits outside the chain above, so it is checked for every action; it repeats
        // the empty-hint check from initView when the device list is refreshed.
        if (action.equals("com.SmartHome.zhongnanREFRESH_PANO")) {
            if (currentRoom.devices.size() + currentRoom.yk.size() > 0) {
                tvEmpty.setVisibility(View.GONE);

            } else {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
    //---------------------实现全景头接口方法实现-------------------

    @Override
    public PanoParentRelativelayout initParent() {
        // Both lookups hand the base panorama class the views it draws into; initRelativeLayout
        // reassigns rlP2pview to the same view that initView finds.
        rlParent = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        return rlParent;
    }

    @Override
    public ViewGroup initRelativeLayout() {
        rlP2pview = (RelativeLayout) findViewById(R.id.rl_p2pview);
        return rlP2pview;
    }

    @Override
    public void callDevice() {

        Log.e(TAG, "callDevice userId" + userId + ",callID：" + callID + "\n");
        // The stored password goes through EntryPassword before it is sent. The busy and timeout
        // retries and the refresh button all reuse this same call.
        String pwd = P2PHandler.getInstance().EntryPassword(CallPwd);
        P2PHandler.getInstance().call(userId, pwd, true, 1, callID, "", "", 2, callID);
    }

    @Override
    public void onCaptureSreenShot(boolean b, String s) {

        // The actual screenshot result only reaches the log here; the toast in captureScreen
        // reports whether the path was set, not this outcome.
        Log.e(TAG, "onCaptureSreenShot: result:" + b + ",path:" + s);
    }

    @Override
    public void onParentClick(View v) {

    }

    @Override
    public int getSubType() {

        // The subtype comes from the camera chosen in onCreate, so it matches the device that
        // callDevice dials.
        return currentCameraModel.getSubType();
    }

    //--------------------常用逻辑处理功能-----------------

    private void checkSDPermision() {
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d(TAG, "onPermissionGranted: ");
                        if (ContextCompat.checkSelfPermission(PanoActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(
                                    PanoActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    273//结果码
                            );
                        }

                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.d(TAG, "onPermissionDenied: " + deniedPermissions.size());
                    }
                })
                .setDeniedMessage("您没有授权STORAGE权限，请在设置中打开授权")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

    }

    /**
     * 截取当前屏幕
     */
    public void captureScreen() {
        // The file name is the current time in this pattern, with four spaces between date and
        // time, plus .jpg. The file is stored under /JSHouse/screent on external storage.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        String time = dateFormat.format(new Date());
        time += ".jpg";
        int ret = P2PHandler.getInstance()
                .setScreenShotpath(Environment.getExternalStorageDirectory().getPath()
                        + "/JSHouse/screent", time);
        captureScreen(-1);
        // ret is the result of setting the path, returned before the capture is requested; 0
        // counts as success.
        if (ret == 0) { //如果截图路径设置成功
            ToastTools.short_Toast(this, getString(R.string.screen_ok));
        } else { //如果截图路径设置失败
            ToastTools.short_Toast(this, getString(R.string.screen_error));
        }

    }

    /**
     * Ends the P2P session before finishing the activity; the back icon, the back key and the home
     * button all leave through here.
     */
    private void reject() {
        P2PHandler.getInstance().finish();
        finish();
    }

    @Override
    public void onHomePressed() {
        reject();
        // reject runs before the base home handling, so the session is closed first.
        super.onHomePressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled, and it is consumed with true, so super never sees
        // it; other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFullScreen) {
                //设置全屏切换图标
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = false;
                //恢复屏幕选项
                setFullScreen(isFullScreen);
            } else {
                // Outside full screen, back closes the session and the activity.
                reject();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                reject();
                break;
            case R.id.btnPrtsc: //截取当前屏幕
                if (hasPermission) {
                    captureScreen();
                }

                break;
            case R.id.btnMute: //切换声音显示按钮
                // setMute receives the value from before the flip, while the icon below
                // uses the value after it. Keep this order when editing.
                setMute(isSoundOpen);
                isSoundOpen = !isSoundOpen;
                btnMute.setImageResource(isSoundOpen ? R.mipmap.mute : R.mipmap.mute_on);
                break;
            case R.id.btnFullPtr://切换视频全屏显示
                //设置全屏切换图标
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = !isFullScreen;
                //设置全屏还是竖屏显示
                setFullScreen(isFullScreen);
                break;
            case R.id.btnRefresh: //刷新全景摄像头
                // Refresh hides itself and brings back the cover image until the next ready event
                // swaps them again.
                btnRefresh.setVisibility(View.GONE);
                viewWrapper.setVisibility(View.VISIBLE);
                tvContent.setText("重新连接中...");
                callDevice();
                break;
            case R.id.btn_video_mode: //视频模式选择
                changevediomode();
                break;
            case R.id.video_mode_quarter:
                // Each mode item sets the base display mode by name, marks its own label and the
                // button text, then folds the mode panel away.
                setShowMode("PM_QUARTER");
                updateVideoModeText(R.string.video_mode_quarter, video_mode_quarter);
                hideVideoFormat();
                break;
            case R.id.video_mode_2plane:
                setShowMode("PM_2PLANE");
                updateVideoModeText(R.string.video_mode_2plane, video_mode_2plane);
                hideVideoFormat();
                break;
            case R.id.video_mode_navmix:
                setShowMode("PM_NAVMIX");
                updateVideoModeText(R.string.video_mode_navmix, video_mode_navmix);
                hideVideoFormat();
                break;
            case R.id.video_mode_cylinder:
                setShowMode("PM_CYLINDER");
                updateVideoModeText(R.string.video_mode_cylinder, video_mode_cylinder);
                hideVideoFormat();
                break;
            case R.id.video_mode_navsphere:
                setShowMode("PM_NAVSPHERE");
                updateVideoModeText(R.string.video_mode_navsphere, video_mode_navsphere);
                hideVideoFormat();
                break;
        }

    }

    private void changevediomode() {

        // Toggles the mode panel with 100 ms fades. When hiding, the fade starts before GONE is
        // set. When showing, the view is made visible before the fade-in starts, since a gone view
        // is not drawn.
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            animation.setDuration(100);
            control_top.startAnimation(animation);
            control_top.setVisibility(View.GONE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            animation.setDuration(100);
            control_top.setVisibility(View.VISIBLE);
            control_top.startAnimation(animation);
        }
    }

    /**
     * 展示或收启视频窗口
     *
     * @param isFullScreen 是否全屏
     */
    public void setFullScreen(boolean isFullScreen) {
        // Landscape lets the video fill its parent and hides the device area and the title.
        // Portrait restores the height saved in monitorHeight and stretches the device area to
        // match its parent.
        if (isFullScreen) { //横屏
            //强制为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //切换为横屏
            setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //隐藏标题
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            rlP2pview.setLayoutParams(p);
            deviceInfo.setVisibility(View.GONE);
            pano_title.setVisibility(View.GONE);

        } else { //竖屏
            //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //切换回竖屏
            setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //显示标题
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, monitorHeight);
            rlP2pview.setLayoutParams(p);
            deviceInfo.setVisibility(View.VISIBLE);
            deviceInfo.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            pano_title.setVisibility(View.VISIBLE);
        }
    }

    private void speak() {
        // Speaking closes the mode panel, shows the voice indicator and calls setMute(false);
        // exitSpeak reverses each step and calls setMute(true).
        hideVideoFormat();
        layout_voice_state.setVisibility(View.VISIBLE);
        btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
        setMute(false);
        isSpeak = true;
    }

    private void exitSpeak() {
        btnVoice.setImageResource(R.mipmap.ic_send_audio);
        layout_voice_state.setVisibility(View.GONE);
        isSpeak = false;
        setMute(true);
    }

    public void hideVideoFormat() {
        // Unlike changevediomode it only hides and does nothing when the panel is already gone, so
        // speak and the mode items can call it in any state.
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            animation.setDuration(100);
            control_top.startAnimation(animation);
            control_top.setVisibility(View.GONE);
        }
    }

    private void updateVideoModeText(int stringId, TextView textView) {
        // Labels are compared by reference, so exactly the passed label turns blue and the other
        // four turn white. For example, choosing cylinder leaves four white labels.
        for (TextView view : textViewList) {
            if (view == textView) {
                view.setTextColor(getResources().getColor(R.color.text_color_blue));
            } else {
                view.setTextColor(getResources().getColor(R.color.text_color_white));
            }
        }
        btnVedio.setText(getString(stringId));
    }

    //=====================================信息监听=================================

    @Override
    public int getActivityInfo_2() {
        return 0;
    }


    /**
     * 刷新连接数和网速显示
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 100 updates the views. The counter comes from
            // BroadcastManager.Monitor_Counter, and the rate is the P2P byte rate divided by 1024,
            // so 51200 bytes per second is shown as 50 with the kb/s suffix.
            if (msg.what == 100) {
                monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(BroadcastManager.Monitor_Counter));
                now_vb = P2PHandler.getInstance().getAvBytesPerSec() / 1024;
                net_speed.setText(String.valueOf(now_vb) + "kb/s");
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onVideoPTS(long l) {

    }

    @Override
    protected void onAvBytesPerSec(int k) {

    }

    @Override
    public void captureHeader() {

    }
}
