/*
 * Runs the live view of one camera from the current room: it reads the camera index from the
 * fragment arguments, asks the P2P layer for the camera's settings and lamp state, builds the
 * controls, and starts the call through the host activity's presenter. Button clicks and the
 * push-to-talk touch go straight to P2PHandler calls or to the inherited helpers setMute and
 * captureScreen. EventBus events and two Handlers bring results back onto the UI.
 * BroadcastManager.monitorVisible is set in onResume and cleared in onStop, and it gates the speed
 * display and the bandwidth timer. onDestroy ends the call, stops the timer and posts
 * FinishMonitor.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.NetSpeedUtils;
import com.SmartHome.zhongnan.view.BaseFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.lsemtmf.genersdk.tools.commen.ToastTools;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that acts as its own click listener for the control buttons and its own touch listener
 * for the talk button. It also overrides the inherited hooks it has no use for with empty bodies.
 */
public class MonitorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private MainActivity mainActivity;

    /**
     * Control buttons, all looked up in initUI; every other view field is also filled there, so
     * none of them may be touched before onActivityCreated has run.
     */
    private ImageView btnPrtsc, btnMute, btnFullsc,btnVoice;
    public ImageView btnRefresh;
    private LinearLayout control_top, layout_voice_state, ctrl_panel;
    private RelativeLayout layout_title, layout_content, viewer;
    private FrameLayout container;
    private Button btnVedio, btnLamp;
    private TextView video_hd, video_ld, video_sd, net_speed, monitor_counter;
    public TextView tvContent, tvCurrentCamera;
    private ImageView voice_state;
    public ImageView viewWrapper;
    /**
     * isSoundOpen reflects the mute button's icon and starts true. isSpeak is only set by speak().
     */
    private boolean isSoundOpen = true, isSpeak = false;
    private View view, line;
    private RadioGroup rg;

    /**
     * Bandwidth in kb/s from the previous and the latest reading. Both start at 0, so the
     * low-bandwidth check counts as low until real readings arrive.
     */
    private float pre_vb = 0, now_vb;
    public boolean isFullScreen = false;
    private int camera_index;
    private Timer timer;

    /**
     * Handler passed to NetSpeedUtils in onActivityCreated. Message 100 refreshes the visit
     * counter and the stream speed, but only while the monitor is visible, so no views are touched
     * after onStop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){//记录访问
                if (BroadcastManager.monitorVisible) {
                    monitor_counter.setText(mainActivity.getString(R.string.visit_count) + String.valueOf(BroadcastManager.Monitor_Counter));
                    // Converts the P2P layer's bytes per second to kilobytes, e.g. 20480 becomes
                    // 20. The same value is kept in now_vb for the bandwidth timer.
                    now_vb = P2PHandler.getInstance().getAvBytesPerSec() / 1024;
                    net_speed.setText(String.valueOf(now_vb) + "kb/s");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread, once a second after an 8 s delay, from the CAMEARA_VB event
     * on. setContent is used instead of touching tvContent directly because it posts the change to
     * the UI handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            //在界面不可见的时候不进行网络监控
            if(!BroadcastManager.monitorVisible){
                return;
            }
            //带宽不再过小时清除提示
            if (!(now_vb < 2 && pre_vb < 2)) {
                setContent("");
            }
            // Moves the current reading into pre_vb so the next run compares two consecutive
            // samples.
            pre_vb = now_vb;
        }
    };


    @Override
    public int getActivityInfo() {
        return 0;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a MainActivity, the failed cast is caught and printed, and
        // mainActivity stays null.
        try {
            mainActivity = (MainActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onGoFront() {

    }

    @Override
    protected void onGoBack() {

    }

    @Override
    protected void onVideoPTS(long timestamp) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers before the P2P requests below are sent, so events they lead to, such as the
        // lamp status reply, reach onEventMainThread.
        EventBus.getDefault().register(this);
        //获取Index
        camera_index = getArguments().getInt("camera_index");
        //获取灯的状态
        CameraModel coverCameraModel=RoomManager.getRoomManager().getCurrentRoom().cameras.get(camera_index);
        // Both requests carry the camera id as a string and the password passed through
        // EntryPassword. Their outcome comes back asynchronously rather than as a return value.
        P2PHandler.getInstance().getNpcSettings(String.valueOf(coverCameraModel.cameraId),P2PHandler.getInstance().EntryPassword(coverCameraModel.password));
        P2PHandler.getInstance().vgetLampStatus(String.valueOf(coverCameraModel.cameraId),P2PHandler.getInstance().EntryPassword(coverCameraModel.password));
        //初始化UI
        initUI();

        //开启显示网络速度
        new NetSpeedUtils(getActivity(), mHandler).startShowNetSpeed();
        //开始监控
        try {
            // Starts the monitor call for this camera. A failure here is only printed, so the
            // screen still stays up and shows its initial content.
            mainActivity.getPresenter().PreCall(camera_index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCaptureScreenResult(boolean issuccess, int result) {

    }

    @Override
    protected void onP2PViewSingleTap() {

    }

    @Override
    protected void onExit() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.camera_monitor, parent, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 273 is the request code used by the screenshot button when write access to external
        // storage is missing.
        if (requestCode == 273) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the same file name and path as the screenshot button: a time-formatted
                // name with a .jpg suffix under /JSHouse/screent on external storage.
                String filename = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss")
                        .format(new Date())
                        + ".jpg";
                int result = P2PHandler.getInstance()
                        .setScreenShotpath(
                                Environment.getExternalStorageDirectory()
                                        .getPath() + "/JSHouse/screent",
                                filename);
                // The capture is triggered whatever setScreenShotpath returned. Only the toast
                // depends on the result, with 0 counting as success.
                captureScreen(-1);
                if (result == 0) {
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                } else {
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new MAlertDialog.Builder(getActivity())
                        .setTitle("需要获取权限")
                        .setMessage("存储照片，建议允许获取外部存储权限。")
                        .setPositiveButton("重新存储照片", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String filename = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss")
                                        .format(new Date())
                                        + ".jpg";
                                int result = P2PHandler.getInstance()
                                        .setScreenShotpath(
                                                Environment.getExternalStorageDirectory()
                                                        .getPath() + "/JSHouse/screent",
                                                filename);
                                captureScreen(-1);
                                if (result == 0) {
                                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                                } else {
                                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
                                }
                            }
                        }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                // Denied with "don't ask again": the only path left is the app details screen,
                // opened through an intent carrying this package's URI.
                new MAlertDialog.Builder(getActivity())
                        .setTitle("需要获取权限")
                        .setMessage("存储照片需要获取本地权限，由于设置了“不再提醒”，请手动允许获取外部存储权限。")
                        .setPositiveButton("进入“应用详情”",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLamp:
                // The lamp state is flipped in the cached model first, then sent to the camera and
                // shown. Any value other than 0 becomes 0, so 1 and -1 both turn into 0, and 0
                // becomes 1.
                CameraModel coverCameraModel=RoomManager.getRoomManager().getCurrentRoom().cameras.get(camera_index);
                if(coverCameraModel!=null){
                    coverCameraModel.lampStatus=coverCameraModel.lampStatus==0?1:0;
                    P2PHandler.getInstance().setWhiteLight(String.valueOf(coverCameraModel.cameraId),P2PHandler.getInstance().EntryPassword(coverCameraModel.password), coverCameraModel.lampStatus);
                    setLampStatus(coverCameraModel.lampStatus);
                }
                break;
            case R.id.btnPrtsc:
                // Without storage permission the request is made and the click ends here. The
                // capture then continues in onRequestPermissionsResult under code 273.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 273);
                    return;
                }
                String filename = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss")
                        .format(new Date())
                        + ".jpg";
                int result = P2PHandler.getInstance()
                        .setScreenShotpath(
                                Environment.getExternalStorageDirectory()
                                        .getPath() + "/JSHouse/screent",
                                filename);
                captureScreen(-1);
                if (result == 0) {
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                } else {
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
                }
                break;
            case R.id.btnMute:
                // Passes the current sound state as the mute flag before flipping it. Open sound
                // is therefore muted, and the icon then shows the muted look.
                setMute(isSoundOpen);
                isSoundOpen = !isSoundOpen;
                btnMute.setImageResource(isSoundOpen ? R.mipmap.mute : R.mipmap.mute_on);
                break;
            case R.id.btnFullPtr:
                // The icon is chosen from the state before the flip: leaving full screen shows
                // full_screen_p, entering shows full_screen_d.
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = !isFullScreen;
                setScreen(isFullScreen);
                break;
            case R.id.btnRefresh:
                // The refresh button hides itself and the call is started again. showBtnRefresh
                // brings the button back.
                btnRefresh.setVisibility(View.GONE);
                mainActivity.getPresenter().PreCall(camera_index);
                break;
            case R.id.btn_video_mode:
                changevediomode();
                break;
            case R.id.video_mode_hd:
                // The button-to-mode pairs are HD 7, LD 6 and SD 5. The same numbers drive
                // updateVideoModeText, and the selector panel closes after each choice.
                P2PHandler.getInstance().setVideoMode(7);
                updateVideoModeText(7);
                hideVideoFormat();
                break;
            case R.id.video_mode_ld:
                P2PHandler.getInstance().setVideoMode(6);
                updateVideoModeText(6);
                hideVideoFormat();
                break;
            case R.id.video_mode_sd:
                P2PHandler.getInstance().setVideoMode(5);
                updateVideoModeText(5);
                hideVideoFormat();
                break;
            default:
                break;
        }
    }

    /**
     * Switches between full-screen landscape and the normal portrait layout by changing
     * orientation, layout params, the window's fullscreen flag and the P2P view's size.
     * RoomsFragment is told of each switch too. Callers keep isFullScreen in step themselves.
     */
    public void setScreen(boolean issetfull) {
        if (issetfull) {
            // 横屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //设置监控全屏
            RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            prams.bottomMargin = 0;
            container.setLayoutParams(prams);
            layout_title.setBackgroundColor(getResources().getColor(R.color.bg_titlebar));
            // Stretches the content to both parent edges and lets the video viewer fill it. The
            // control panel then lies over the bottom of the video at half alpha.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_content.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams viewerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            viewer.setLayoutParams(viewerParams);
            ctrl_panel.setBackgroundColor(getResources().getColor(R.color.bg_titlebar));
            ctrl_panel.setAlpha(0.5f);
            RelativeLayout.LayoutParams lyparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.menu_main_height));
            lyparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ctrl_panel.setLayoutParams(lyparams);
            line.setVisibility(View.GONE);
            rg.setVisibility(View.GONE);
            mainActivity.getRoomsFragment().FullScreen(issetfull);
            // 隐藏状态栏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pView.fullScreen();
        } else {
            //为消除旋转屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layout_title.setBackgroundColor(getResources().getColor(R.color.bg_titlebar));
            ctrl_panel.setBackgroundColor(getResources().getColor(R.color.bg_titlebar));
            ctrl_panel.setAlpha(0.5f);
            ctrl_panel.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lyparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.menu_main_height));
            lyparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ctrl_panel.setLayoutParams(lyparams);
            line.setVisibility(View.VISIBLE);
            btnFullsc.setImageResource(R.mipmap.full_screen_p);
            mainActivity.getRoomsFragment().FullScreen(issetfull);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Gives the activity's frame layout back a bottom margin of rg_menu_bottom, so its
            // content sits above the tab bar that is shown again next.
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.rg_menu_bottom));
            mainActivity.frameLayout.setLayoutParams(layoutParams);
            rg.setVisibility(View.VISIBLE);
            // 显示状态栏
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (pView != null)
                pView.halfScreen();
        }
    }

    /**
     * Delivered on the main thread, so each branch may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String TAG = event.getAction();
        if (TAG.equals(BroadcastManager.CAMEARA_VB)) {
            // A TimerTask can be scheduled only once. The null check keeps repeated CAMEARA_VB
            // events from scheduling the same task again.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(task, 8000, 1000);
            }
        } else if (TAG.equals(BroadcastManager.KillMonitor)) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }else if (TAG.equals("com.SmartHome.zhongnanGET_CAMERA_LAMP_COMPLETE")) {
            // The device id arrives as a string and is parsed to an int. The camera is looked up
            // in CameraManager, not the current room, and only a matching id is updated.
            int deviceId=Integer.valueOf((String) event.get("deviceId", 0));
            CameraModel coverCameraModel= CameraManager.getCameraManager().getCamera(deviceId);
            if(coverCameraModel!=null&&coverCameraModel.cameraId==deviceId){
                // A missing result defaults to -1, which setLampStatus treats as no lamp and hides
                // the button.
                int code=(int)event.get("result",-1);
                coverCameraModel.lampStatus=code;
                setLampStatus(coverCameraModel.lampStatus);
            }
        }else if (TAG.equals("com.SmartHome.zhongnanSET_CAMERA_LAMP_COMPLETE")) {
            ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.operate_success));
        }
    }

    /**
     * Sets up talking the same way a touch-down on the talk button does, but without the voice
     * animation, and records isSpeak.
     */
    private void speak(){
        hideVideoFormat();
        layout_voice_state.setVisibility(View.VISIBLE);
        btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
        setMute(false);
        isSpeak = true;
    }

    /**
     * Marks the chosen mode in blue, the other two in white, and copies its label onto the mode
     * button. Values other than 5, 6 and 7 change nothing.
     */
    private void updateVideoModeText(int type) {
        if (type == 7) {
            video_hd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_blue));
            video_sd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            video_ld.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            btnVedio.setText(R.string.video_mode_hd);
        } else if (type == 5) {
            video_hd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            video_sd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_blue));
            video_ld.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            btnVedio.setText(R.string.video_mode_sd);
        } else if (type == 6) {
            video_hd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            video_sd.setTextColor(getView().getResources().getColor(
                    R.color.text_color_white));
            video_ld.setTextColor(getView().getResources().getColor(
                    R.color.text_color_blue));
            btnVedio.setText(R.string.video_mode_ld);
        }
    }

    public void hideVideoFormat() {
        // Runs only when the panel is showing, so calling it when the panel is already hidden does
        // nothing.
        if (control_top.getVisibility() == View.VISIBLE) {
            // 渐隐消失
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out);
            anim.setDuration(100);
            control_top.startAnimation(anim);
            control_top.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the quality panel with a 100 ms fade. On show, the panel is made visible before the
     * fade-in starts.
     */
    private void changevediomode() {
        if (control_top.getVisibility() == View.VISIBLE) {
            // 渐隐消失
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out);
            anim.setDuration(100);
            control_top.startAnimation(anim);
            control_top.setVisibility(View.GONE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);
            anim.setDuration(100);
            control_top.setVisibility(View.VISIBLE);
            control_top.startAnimation(anim);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Push-to-talk: holding the button unmutes and shows the voice indicator, and releasing
        // mutes again. Returning true on down is what lets this listener receive the matching up
        // event. Other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideVideoFormat();
                layout_voice_state.setVisibility(View.VISIBLE);
                btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
                setMute(false);
                // The indicator's drawable must be an AnimationDrawable, or this cast throws.
                final AnimationDrawable anim = (AnimationDrawable) voice_state.getDrawable();
                // Starts the animation just before the next draw, once the indicator that was just
                // made visible is about to appear. The listener removes itself first, so it runs
                // only once.
                ViewTreeObserver.OnPreDrawListener o = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        voice_state.getViewTreeObserver().removeOnPreDrawListener(this);
                        anim.start();
                        return true;
                    }
                };
                voice_state.getViewTreeObserver().addOnPreDrawListener(o);
                return true;
            case MotionEvent.ACTION_UP:
                layout_voice_state.setVisibility(View.GONE);
                btnVoice.setImageResource(R.mipmap.ic_send_audio);
                setMute(true);
                return true;
        }
        return false;
    }


    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastManager.monitorVisible=true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        //为消除旋转屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BroadcastManager.monitorVisible=false;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no more events reach this fragment while it is torn down. It then
        // ends the call and posts FinishMonitor so other listeners can refresh.
        EventBus.getDefault().unregister(this);
        P2PHandler.getInstance().reject();
        //退出结束监控时更新内容
        EventBus.getDefault().post(new EventMessage(BroadcastManager.FinishMonitor));
        mainActivity.setSpeakEnable(true);
        // Cancelling both the task and the timer stops the timer's background thread, so nothing
        // calls setContent after destroy.
        if (task!=null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initUI() {
        // pView is assigned here, not in this class's fields. initUI must run before setScreen,
        // which calls pView.fullScreen without a null check.
        pView = (P2PView) view.findViewById(R.id.pview);
        initP2PView(7,1);
        monitor_counter = (TextView) view.findViewById(R.id.monitor_counter);
        net_speed = (TextView) view.findViewById(R.id.net_speed);
        control_top = (LinearLayout) view.findViewById(R.id.control_top);
        video_hd = (TextView) view.findViewById(R.id.video_mode_hd);
        video_ld = (TextView) view.findViewById(R.id.video_mode_ld);
        video_sd = (TextView) view.findViewById(R.id.video_mode_sd);
        layout_voice_state = (LinearLayout) view.findViewById(R.id.layout_voice_state);
        voice_state = (ImageView) view.findViewById(R.id.voice_state);
        btnPrtsc = (ImageView) view.findViewById(R.id.btnPrtsc);
        btnMute = (ImageView) view.findViewById(R.id.btnMute);
        btnFullsc = (ImageView) view.findViewById(R.id.btnFullPtr);
        btnRefresh = (ImageView) view.findViewById(R.id.btnRefresh);
        btnVedio = (Button) view.findViewById(R.id.btn_video_mode);
        btnVoice = (ImageView) view.findViewById(R.id.send_voice);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvCurrentCamera = (TextView) view.findViewById(R.id.tvCurrentCamera);
        viewWrapper = (ImageView) view.findViewById(R.id.viewWrapper);
        // The initial text goes through the handler, so it appears on a later pass of the message
        // loop rather than at once.
        setContent(getString(R.string.initing));
        monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(0));
        layout_title = (RelativeLayout) view.findViewById(R.id.layout_title);
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        viewer = (RelativeLayout) view.findViewById(R.id.viewer);
        ctrl_panel = (LinearLayout) view.findViewById(R.id.ctrl_panel);
        line=view.findViewById(R.id.line);
        // These three views come from the activity layout rather than this fragment's view. The
        // lamp button therefore lives outside the monitor layout and keeps this listener.
        rg = (RadioGroup) getActivity().findViewById(R.id.rgTab);
        container = (FrameLayout) getActivity().findViewById(R.id.layoutContent);
        btnLamp= (Button) getActivity().findViewById(R.id.btnLamp);
        btnLamp.setOnClickListener(this);
        CameraModel coverCameraModel=RoomManager.getRoomManager().getCurrentRoom().cameras.get(camera_index);
        if(coverCameraModel!=null){
            setLampStatus(coverCameraModel.lampStatus);
        }
        btnPrtsc.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnFullsc.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnVedio.setOnClickListener(this);
        video_hd.setOnClickListener(this);
        video_ld.setOnClickListener(this);
        video_sd.setOnClickListener(this);
        // The talk button gets a touch listener, not a click listener, because it acts on press
        // and release separately.
        btnVoice.setOnTouchListener(this);
        // 设置listener
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(backlistener);

    }

    //判断设备有没有灯
    private void setLampStatus(int lampStatus){
        // 0 shows the lamp in white as off, -1 hides the button, and 1 or any other value shows it
        // in the pressed color.
        switch (lampStatus){
            case 1:
                btnLamp.setVisibility(View.VISIBLE);
                btnLamp.setTextColor(getResources().getColor(R.color.press));
                btnLamp.setText("灯");
                break;
            case 0:
                btnLamp.setVisibility(View.VISIBLE);
                btnLamp.setTextColor(getResources().getColor(R.color.white));
                btnLamp.setText("灯");
                break;
            case -1:
                //无
                btnLamp.setVisibility(View.GONE);
                break;
            default:
                btnLamp.setVisibility(View.VISIBLE);
                btnLamp.setTextColor(getResources().getColor(R.color.press));
                btnLamp.setText("灯");
                break;
        }
    }

    /**
     * Handles back only on key down. In full screen it goes back to portrait, otherwise it
     * releases the monitor through the presenter. Both cases return true, so the activity never
     * gets that back press.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                // Orientation is set here and again inside setScreen(false). isFullScreen is
                // cleared before the call so the flag matches the new layout.
                if (isFullScreen) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    //设置监控
                    setScreen(isFullScreen);
                    return true;

                } else {
                    mainActivity.getPresenter().releaseMonitor();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 判断屏幕方向
     *
     * @param context
     * @return
     */
    private boolean isScreenOrientationPortrait(Context context) {
        // Reads the current configuration of the given context rather than any flag kept by this
        // fragment.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Message codes for the UI handler below, one per public view update.
     */
    private final int SHOW_BTN_REFRESH = 0X01;
    private final int SET_CONTENT = 0X02;
    private final int SET_CAMERA_NAME = 0X03;
    private final int SHOW_VIEW_WRAPPER = 0X04;
    private final int HIDE_VIEW_WRAPPER = 0X05;

    /**
     * All view updates asked for through the public methods below end up here. Handler() binds to
     * the looper of the thread that builds the fragment, which is how the Timer thread's
     * setContent calls reach the views. The null checks cover messages that run before initUI has
     * found the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BTN_REFRESH:
                    if (btnRefresh != null) {
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                    break;
                case SET_CONTENT:
                    if (tvContent != null) {
                        // Text messages carry their string under the key "content", written by the
                        // two-argument sendMessage.
                        String content = msg.getData().getString("content");
                        tvContent.setText(content);
                    }
                    break;
                case SET_CAMERA_NAME:
                    if (tvCurrentCamera != null) {
                        String content = msg.getData().getString("content");
                        tvCurrentCamera.setText(content);
                    }
                    break;
                case SHOW_VIEW_WRAPPER:
                    if (viewWrapper != null) {
                        viewWrapper.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_VIEW_WRAPPER:
                    if (viewWrapper != null) {
                        viewWrapper.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * These public methods only queue a message. They may be called from any thread and before the
     * views exist.
     */
    public void showBtnRefresh() {
        sendMessage(SHOW_BTN_REFRESH);
    }

    public void setContent(String content) {
        sendMessage(SET_CONTENT, content);
    }

    public void setCurrentCamera(String name) {
        sendMessage(SET_CAMERA_NAME, name);
    }

    public void showViewWrapper() {
        sendMessage(SHOW_VIEW_WRAPPER);
    }

    public void hideViewWrapper() {
        sendMessage(HIDE_VIEW_WRAPPER);
    }

    private void sendMessage(int what){
        handler.sendEmptyMessage(what);
    }

    private void sendMessage(int what,String content){
        // Message.obtain reuses a pooled message. getData creates its Bundle when needed, so the
        // text can be stored under "content" for handleMessage.
        Message message=Message.obtain();
        message.what=what;
        message.getData().putString("content", content);
        handler.sendMessage(message);
    }
}
