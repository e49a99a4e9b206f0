/*
 * Hosts the app's main screen: four tab pages (rooms, scene, daily, store) live as fragments in
 * one container, swapped by the bottom radio group with hide/show transactions whose current page
 * is tracked in currentPage. The class is the view side of a presenter pair. onCreate installs a
 * MainPresenter, which every other method calls for navigation, speech, updates, cameras and
 * devices, and the presenter calls back through the MainContract.View methods to update download
 * progress, unread badges and dialogs. A long press on the speak icon starts voice capture, and
 * finger moves toggle a cancel zone; the listeners and zone methods share the isSpeaking and
 * isCancelSpeaking flags. Scan results from onActivityResult are parsed as JSON and routed by
 * their type field, and onCreate registers a receiver and event bus that onDestroy unregisters.
 */
package com.SmartHome.zhongnan.view;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.MainPresenter;
import com.SmartHome.zhongnan.service.DoorRegistService;
import com.SmartHome.zhongnan.service.JSService;
import com.SmartHome.zhongnan.service.MyJobService;
import com.SmartHome.zhongnan.service.widgetservice;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.AnimManager;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.guide.HighLight;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.HelpActivity;
import com.SmartHome.zhongnan.view.Activity.ImageActivity;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.ManageActivity;
import com.SmartHome.zhongnan.view.Activity.MessageActivity;
import com.SmartHome.zhongnan.view.Activity.SecurityActivity;
import com.SmartHome.zhongnan.view.Activity.SettingActivity;
import com.SmartHome.zhongnan.view.Activity.UserActivity;
import com.SmartHome.zhongnan.view.Activity.YKWifiConfigActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.view.Fragment.DailyFragment;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.view.Fragment.MonitorViewFragment;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.view.Fragment.SceneFragment;
import com.SmartHome.zhongnan.view.Fragment.StoreFragment;
import com.SmartHome.zhongnan.widget.ImputDialog;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements MainContract.View, View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Container with id layoutContent into which initRoomPage and switchFragment place every tab
     * fragment.
     */
    public FrameLayout frameLayout;
    /**
     * Transaction and manager fields are only assigned inside the broadcast receiver when it swaps
     * the monitor view in; the tab switching code uses local transactions instead.
     */
    private FragmentTransaction ftx;
    private FragmentManager fm;
    /**
     * Holds one of the page constants below; getCurrentFragment reads it to find the fragment to
     * hide, so it must name the page that is actually showing. initRoomPage sets it to 0, the
     * rooms page.
     */
    public int currentPage;
    /**
     * Rooms and monitor fragments are created eagerly in initRoomPage; the other tab fragments are
     * created on first use, either by a to*Fragment call or by a get*Fragment accessor, and the
     * same instance is reused afterwards.
     */
    private RoomsFragment roomsFragment;
    private SceneFragment sceneFragment;
    private DailyFragment dailyFragment;
    private StoreFragment storeFragment;
    private MonitorFragment monitorFragment;
    /**
     * Created lazily by getMonitorViewFragment and placed into the rooms page's monitor container
     * by the NPC settings broadcast.
     */
    private MonitorViewFragment monitorViewFragment;
    private RadioGroup rgTab;
    private RadioButton rbMine;
    /**
     * These are final fields with constant initializers, which lets getCurrentFragment use them as
     * case labels.
     */
    public final int pageRoom = 0;
    public final int pageScene = 1;
    public final int pageDaily = 2;
    public final int pageStore = 3;
    /**
     * While this flag is false, a scanned code of type ir_controller fails its branch test in
     * onActivityResult and is handled by the generic device branch instead.
     */
    private boolean open_ir = false;


    /**
     * Kept so ensureUpdate can dismiss a previous prompt that is still showing before it shows a
     * new one.
     */
    private MAlertDialog updateDialog;

    private ImageView ivSpeak;
    private boolean isSpeaking; //长按语音按钮
    private boolean isCancelSpeaking; //长按后上滑动作取消语音录制
    /**
     * The two overlays shown during a voice gesture; cancelZoneOn, cancelZoneOff and
     * removeCancelZone each set both visibilities together with isCancelSpeaking.
     */
    private LinearLayout cancelZoneIn;
    private LinearLayout cancelZoneOut;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter must be set before any getPresenter call below, and the layout must be
        // inflated before initUI looks up its views.
        super.onCreate(savedInstanceState);
        setPresenter(new MainPresenter());
        // Marks shared application state on the global app object, and clears any pending logout
        // request on the user manager.
        MyApp.app.mAppStatu = 1;
        UserManager.getUserManager().setNeedLogout(false);
        setContentView(R.layout.activity_main);
        getPresenter().registerEventBus();


        registerBroadcast();
        initUI();
        // Runs after initUI because it commits the rooms fragment into the layoutContent view
        // inflated above.
        initRoomPage();
        getPresenter().initVibrator();
        getPresenter().initFamily();
        getPresenter().initSpeech();
        getPresenter().init();
    }

    @Override
    public MainPresenter getPresenter() {
        // The cast holds because onCreate installs a MainPresenter before any other presenter
        // call.
        return (MainPresenter) super.getPresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen forces portrait, which pairs with leaving the monitor's full-screen
        // mode just below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If the monitor was in full-screen mode, shows the rooms page's monitor area again and
        // switches both the rooms page and the monitor fragment back to normal size.
        if (roomsFragment != null && monitorFragment.isFullScreen) {
            roomsFragment.monitor.setVisibility(View.VISIBLE);
            roomsFragment.FullScreen(false);
            monitorFragment.setScreen(false);
        }
        getPresenter().releaseMonitor();
        // A voice session still running when the activity pauses is cancelled. The button is
        // re-enabled, both cancel overlays are hidden, and the listener's flag is cleared so the
        // next gesture starts fresh.
        if (getPresenter().myRecognizerListener != null
                && getPresenter().myRecognizerListener.isSpeaking) {
            setSpeakEnable(true);
            cancelZoneOff();
            getPresenter().cancelSpeaking();
            getPresenter().myRecognizerListener.isSpeaking = false;
        }

    }

    /**
     * Binds the views from activity_main and wires the tab group and the two voice gesture
     * listeners.
     */
    private void initUI() {
        frameLayout = findViewById(R.id.layoutContent);
        ivSpeak = findViewById(R.id.ivSpeak);
        rgTab = findViewById(R.id.rgTab);
        rgTab.setOnCheckedChangeListener(this);
        // The store tab button; the unread badge setters swap its top icon between the plain and
        // the dotted variant.
        rbMine = findViewById(R.id.rbTabStore);
        cancelZoneIn = findViewById(R.id.cancelZoneIn);
        cancelZoneOut = findViewById(R.id.cancelZoneOut);

        // A long press starts recognition and resets the cancel flag. isSpeaking tells the touch
        // listener below that later moves belong to a voice gesture. Returning false leaves the
        // long click unconsumed.
        ivSpeak.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isSpeaking = true;
                isCancelSpeaking = false;
                getPresenter().startSpeaking();
                return false;
            }
        });

        // The touch listener sees every event before the view does. It returns false so the view's
        // own handling, including long press detection, still runs.
        ivSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // isSpeaking separates a drag after a long press from a plain tap, which only
                // reaches the else branch at release.
                if (isSpeaking) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            getPresenter().myRecognizerListener.isSpeaking = true;
                            // Converts the touch point, which is relative to the icon, into the
                            // coordinate space used by the cancel zone's hit rect; see
                            // getCorrectLocation.
                            int[] ivLocation = getCorrectLocation(ivSpeak, (int) event.getX(),
                                    (int) event.getY());
                            // The visibility tests make each overlay switch happen once per
                            // crossing instead of on every move. Entering the zone calls
                            // removeCancelZone, which shows the cancel overlay and sets
                            // isCancelSpeaking. Leaving it calls cancelZoneOn, which restores the
                            // normal overlay and clears the flag.
                            if (isInImageZone(cancelZoneIn, ivLocation[0], ivLocation[1])
                                    && cancelZoneIn.getVisibility() == View.INVISIBLE) {
                                removeCancelZone();
                            }
                            if (!isInImageZone(cancelZoneIn, ivLocation[0], ivLocation[1])
                                    && cancelZoneIn.getVisibility() == View.VISIBLE) {
                                cancelZoneOn();
                            }
                            break;
                        // On release, a finger inside the cancel zone cancels the session.
                        // Otherwise, if the listener reports speech, the recording is stopped and
                        // the icon is disabled until something calls setSpeakEnable(true). In any
                        // other case the session is cancelled.
                        case MotionEvent.ACTION_UP:
                            if (isCancelSpeaking) {
                                getPresenter().cancelSpeaking();
                                setSpeakEnable(true);
                            } else if (getPresenter().myRecognizerListener.isSpeaking) {
                                getPresenter().stopSpeaking();
                                setSpeakEnable(false);
                            } else {
                                getPresenter().cancelSpeaking();
                                setSpeakEnable(true);
                            }
                            // cancelZoneOff hides both overlays and leaves isCancelSpeaking true,
                            // so isSpeakEnable returns false until cancelZoneOn runs again.
                            cancelZoneOff();
                            isSpeaking = false;
                            break;
                    }
                } else {
                    // A tap without a long press cancels any session on release and opens the
                    // speaking screen instead.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        getPresenter().cancelSpeaking();
                        isSpeaking = false;
                        getPresenter().toSpeakActivity();

                    }
                }
                return false;
            }
        });

    }

    @Override
    public void registerBroadcast() {
        // Listens for two broadcasts: camera image completion and NPC settings replies. Senders
        // must use exactly these action strings. The priority only affects ordered broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SmartHome.zhongnanGET_CAMERA_IMAGE_COMPLETE");
        intentFilter.addAction("com.SmartHome.zhongnan.ACK_RET_GET_NPC_SETTINGS");
        intentFilter.setPriority(1);
        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void unregisterBroadcast() {
        // Pairs with registerBroadcast and is called from onDestroy; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "com.SmartHome.zhongnanGET_CAMERA_IMAGE_COMPLETE":
                    // Forwards all extras unchanged to ImageActivity and starts it from whichever
                    // activity ActivityManager reports as current, so the image opens above the
                    // screen that is on top.
                    Intent intent1 = new Intent(MainActivity.this, ImageActivity.class);
                    intent1.putExtras(intent.getExtras());
                    ActivityManager.getActivityManager().getCurrentActivity().startActivity(intent1);
                    break;
                case "com.SmartHome.zhongnan.ACK_RET_GET_NPC_SETTINGS":
                    // A missing result extra reads as -1, which falls into the unknow_error
                    // message below.
                    int result = intent.getIntExtra("result", -1);

                    // Unless the result is 9997, and only while the presenter's callToActivity
                    // flag is set, the rooms page's monitor container is replaced by the monitor
                    // view fragment under the tag viewMonitor. The transaction goes on the back
                    // stack, so Back pops it.
                    if (result != 9997 && getPresenter().callToActivity) {
                        MonitorViewFragment monitorViewFragment = getMonitorViewFragment();
                        monitorViewFragment.setCameraIndex(getPresenter().normalCID);
                        fm = getFragmentManager();
                        ftx = fm.beginTransaction();
                        ftx.addToBackStack(null);
                        ftx.replace(getRoomsFragment().monitor.getId(), monitorViewFragment,
                                "viewMonitor");
                        ftx.commit();
                        getMonitorViewFragment().showViewWrapper();
                        getMonitorViewFragment().showBtnRefresh();

                    }
                    // Maps result values to message strings: 9999 gives pass_error, 9998
                    // internet_exception, 9996 no_authority and -1 unknow_error. Any other value,
                    // including 9997, leaves the content unchanged.
                    if (result == 9999) {
                        getMonitorViewFragment()
                                .setContent(getString(R.string.pass_error));
                    } else if (result == 9998) {
                        getMonitorViewFragment()
                                .setContent(getString(R.string.internet_exception));
                    } else if (result == 9996) {
                        getMonitorViewFragment()
                                .setContent(getString(R.string.no_authority));
                    } else if (result == -1) {
                        getMonitorViewFragment()
                                .setContent(getString(R.string.unknow_error));
                    }
                    break;
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so the delayed room page switches
     * in onActivityResult run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        // Dispatches by view id to presenter navigation, update checks or the rooms page menu; ids
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.btnDesc:
                getPresenter().toActivity(HelpActivity.class);
                break;
            case R.id.btnMessage:
                getPresenter().toActivity(MessageActivity.class);
                break;
            case R.id.btnSecurity:
                // The security page opens only when the family list is not empty; otherwise a
                // no-permission notice is shown whose two buttons both just close it.
                if (!FamilyManager.getFamilyManager().familyList.isEmpty()) {
                    getPresenter().toActivity(SecurityActivity.class);
                } else {
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                    builder.setTitle(R.string.no_permission);
                    builder.setMessage(R.string.cant_edit_family);
                    builder.setPositiveButton(R.string.btn_i_know,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                }

                break;
            case R.id.btnSettings:
                getPresenter().toActivity(SettingActivity.class);
                break;
            case R.id.btnUpdate:
                // The true argument distinguishes this manual check from the argument-less
                // checkUpdate used after the guide and on later launches.
                getPresenter().checkUpdate(true);
                break;
            case R.id.btnManage:
                getPresenter().toActivity(ManageActivity.class);
                break;
            case R.id.btnAlertInfo:
                // The alert and user screens are opened with the extra arguments 3 and 1;
                // onActivityResult handles requestCode 1 with resultCode 1 by going to login, and
                // handles resultCode 3 as a jump to a room page.
                getPresenter().toActivity(AlertActivity.class, 3);
                break;
            case R.id.ivHead:
                //修改个人信息
                getPresenter().toActivity(UserActivity.class, 1);
                break;
            case R.id.ivPlus:
                roomsFragment.showMenuPlus();
                break;
        }

    }


    /**
     * 是否第一次打开
     */
    public void isGuide() {
        // The first-launch flag is cleared before the guide starts, so the guide shows at most
        // once even if it is interrupted. On the first launch, update checks are deferred until
        // the last guide step is tapped.
        boolean isFirst = SPManager.getSPManager().getIsFirst(this);
        if (isFirst) {
            SPManager.getSPManager().setIsFirst(this, false);
            addGuideView1();
        } else {

            getPresenter().checkUpdate();
            getPresenter().checkGatewayUpdate();

        }

    }

    /**
     * 下面是引导页面的代码
     */
    private void addGuideView1() {

        // First of three chained guide steps: each step's click callback shows the next, and the
        // third runs the update checks that isGuide skipped.
        new HighLight(this)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(true)
                .setIsClickAll(true)
                .setMyBroderType(HighLight.MyType.DASH_LINE)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        addGuideView2();
                    }
                })
                .addHighLight(R.id.ivPlus, R.layout.info_up, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Places the info_up tip with the supplied right margin, its top at the
                        // bottom edge of the plus icon's rect. For example, a rect bottom of 180
                        // gives a top margin of 180.
                        marginInfo.rightMargin = rightMargin;
                        marginInfo.topMargin = rectF.bottom;
                    }
                }, HighLight.MyShape.CIRCULAR)
                .show();

    }

    private void addGuideView2() {

        new HighLight(this)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(true)
                .setIsClickAll(true)
                .setMyBroderType(HighLight.MyType.DASH_LINE)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {

                        addGuideView3();
                    }
                })
                .addHighLight(R.id.vpRooms, R.layout.info_up2, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Left margin is half of the room pager's right edge, and the top sits at
                        // its bottom. For example, right 1080 and bottom 400 give leftMargin 540
                        // and topMargin 400.
                        marginInfo.leftMargin = rectF.right / 2;
                        marginInfo.topMargin = rectF.bottom;

                    }
                })
                .show();

    }

    private void addGuideView3() {

        new HighLight(this)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(true)
                .setIsClickAll(true)
                .setMyBroderType(HighLight.MyType.DASH_LINE)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //“开始检查升级”
                        getPresenter().checkUpdate();
                        getPresenter().checkGatewayUpdate();

                    }
                })
                .addHighLight(R.id.gvDevices, R.layout.info_down, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Offsets the tip by half the grid's width and its full height. For
                        // example, rightMargin 40, bottomMargin 100 and a 1000 by 600 rect give
                        // rightMargin 540 and bottomMargin 700.
                        marginInfo.rightMargin = rightMargin + (rectF.width() / 2);
                        marginInfo.bottomMargin = bottomMargin + rectF.height();

                    }
                })
                .show();

    }

    /**
     * 开启智能门锁登录服务
     */
    public void DoorRegiest() {
        // Each call issues a new startService; a service that is already running receives another
        // start command rather than a second instance.
        Intent door = new Intent(this, DoorRegistService.class);
        startService(door);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps the four tab ids to page switches; each to*Fragment call does nothing when that
        // page is already current.
        switch (checkedId) {
            case R.id.rbTabDaily:
                toDailyFragment();
                break;
            case R.id.rbTabRoom:
                toRoomsFragment();
                break;
            case R.id.rbTabScene:
                toSceneFragment();
                break;
            case R.id.rbTabStore:
                toStoreFragment();
                break;
        }
    }

    @Override
    public void startDownloading() {
        // These download callbacks write straight into the store fragment's views, so
        // storeFragment must exist with its views created before the presenter reports progress.
        storeFragment.btnUpdate.setVisibility(View.INVISIBLE);
        storeFragment.tvDown.setVisibility(View.VISIBLE);
        storeFragment.pbDown.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownload(int down, int total) {
        // Bar maximum is total and progress is down. The text comes from Tools.getPercent, which
        // takes total first; for example down 50 of total 200 is a quarter of the bar.
        storeFragment.pbDown.setMax(total);
        storeFragment.pbDown.setProgress(down);
        storeFragment.tvDown.setText(new Tools().getPercent(total, down));
    }

    @Override
    public void endDownloading() {
        storeFragment.btnUpdate.setVisibility(View.VISIBLE);
        storeFragment.tvDown.setVisibility(View.INVISIBLE);
        storeFragment.pbDown.setVisibility(View.INVISIBLE);
    }

    @Override
    public void ensureInstall(final String path) {
        MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.download_success));
        builder.setMessage(getString(R.string.ensure_install));
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getPresenter().installApk(path);
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.create().show();

    }

    @Override
    public void setUnreadAlertCount(int count) {
        // A count of zero or less hides the badge and restores the plain tab icon; a positive
        // count shows the badge and the dotted icon. Bounds must be set by hand because
        // setCompoundDrawables draws with the drawable's own bounds.
        if (count <= 0) {
            storeFragment.tvAlertCount.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.selector_rb_tab_store);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            rbMine.setCompoundDrawables(null, drawable, null, null);
        } else {
            storeFragment.tvAlertCount.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.selector_rb_tab_store_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            rbMine.setCompoundDrawables(null, drawable, null, null);
        }

        // The number is written even when the badge is hidden; for example 0 sets the text "0" on
        // a gone view.
        storeFragment.tvAlertCount.setText(Integer.toString(count));
    }

    @Override
    public void setUnreadMessageCount(int count) {
        // Mirrors setUnreadAlertCount on the message badge. Both setters write the same tab icon,
        // so the icon reflects whichever setter ran last.
        if (count <= 0) {
            storeFragment.tvMessageCount.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.selector_rb_tab_store);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            rbMine.setCompoundDrawables(null, drawable, null, null);
        } else {
            storeFragment.tvMessageCount.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.selector_rb_tab_store_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            rbMine.setCompoundDrawables(null, drawable, null, null);
        }

        storeFragment.tvMessageCount.setText(Integer.toString(count));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the presenter's listener on every resume.
        getPresenter().setLisntern();
    }

    @Override
    public void initRoomPage() {
        // Puts a new rooms fragment into the container and creates the monitor fragment eagerly,
        // which onPause dereferences. The commit is asynchronous, so the rooms fragment's view is
        // not ready on return; startGuide checks for that.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        roomsFragment = new RoomsFragment();
        monitorFragment = new MonitorFragment();
        fragmentTransaction.replace(R.id.layoutContent, roomsFragment);
        fragmentTransaction.commit();
        currentPage = 0;
    }

    @Override
    public void toRoomsFragment() {
        // currentPage is updated only after switchFragment, because switchFragment hides the
        // fragment that currentPage still names as the old page; updating it first would hide the
        // page being shown. The other three tab methods follow the same order.
        if (currentPage != pageRoom) {
            if (roomsFragment == null) {
                roomsFragment = new RoomsFragment();
            }
            switchFragment(roomsFragment);
            currentPage = pageRoom;
        }
    }

    @Override
    public void toSceneFragment() {
        if (currentPage != pageScene) {
            if (sceneFragment == null) {
                sceneFragment = new SceneFragment();
            }
            switchFragment(sceneFragment);
            currentPage = pageScene;
        }
    }

    @Override
    public void toDailyFragment() {
        if (currentPage != pageDaily) {
            if (dailyFragment == null) {
                dailyFragment = new DailyFragment();
            }
            switchFragment(dailyFragment);
            currentPage = pageDaily;
        }
    }

    @Override
    public void toStoreFragment() {
        if (currentPage != pageStore) {
            if (storeFragment == null) {
                storeFragment = new StoreFragment();
            }
            switchFragment(storeFragment);
            currentPage = pageStore;
        }
    }

    private void switchFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Pages are hidden rather than removed, so each keeps its state. An already added fragment
        // is shown again; a new one is added to the container, and a fragment is added only once.
        if (fragment.isAdded()) {
            fragmentTransaction.hide(getCurrentFragment()).show(fragment).commit();
        } else {
            fragmentTransaction.hide(getCurrentFragment()).add(R.id.layoutContent, fragment).commit();
        }
    }

    /**
     * Any value outside the four constants falls back to the rooms fragment.
     */
    private Fragment getCurrentFragment() {
        switch (currentPage) {
            case pageRoom:
                return roomsFragment;
            case pageScene:
                return sceneFragment;
            case pageDaily:
                return dailyFragment;
            case pageStore:
                return storeFragment;
        }
        return roomsFragment;
    }

    @Override
    public void ensureUpdate(final float newVersion, final String path, String why) {
        // Dismisses a prompt from an earlier call that is still open, so this method keeps one
        // update dialog on screen.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ensure_update));

        // Splits the release notes on the full-width full stop and joins the pieces with no
        // separator, so those marks are dropped. For example "A。B。" becomes "AB", and split also
        // discards trailing empty pieces.
        String[] strings = why.split("。");
        // The heading starts with a full-width space, then the version number; for example 2.1
        // gives that space, "2.1", the label and a CRLF.
        String tell = "　" + newVersion + "版本新特性：\r\n";
        for (String s : strings) {
            tell += s;
        }
        builder.setMessage(tell);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Download starts only if the network is available at the moment of the click;
                // otherwise the click just closes the dialog.
                if (NetManager.getNetManager().isNetworkAvailable(MainActivity.this)) {
                    getPresenter().startDownloading(newVersion, path);
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        updateDialog = builder.create();
        updateDialog.show();
    }

    @Override
    public void showDeleteAnim(View view) {
        // A fresh animation set is built for every call.
        view.startAnimation(new AnimManager(this).getDeleteAnimSet());

    }

    @Override
    public RoomsFragment getRoomsFragment() {
        // Unlike the other getters, this one never creates a fragment and returns whatever
        // initRoomPage stored.
        return roomsFragment;
    }

    @Override
    public SceneFragment getSceneFragment() {
        // Lazy creation here returns an instance that may not be added yet; toSceneFragment later
        // reuses this same instance because it only creates one when the field is null. The daily
        // and store getters below work the same way.
        if (sceneFragment == null) {
            sceneFragment = new SceneFragment();
        }
        return sceneFragment;
    }

    @Override
    public MonitorFragment getMonitorFragment() {
        if (monitorFragment == null) {
            monitorFragment = new MonitorFragment();
        }
        return monitorFragment;
    }

    public MonitorViewFragment getMonitorViewFragment() {
        if (monitorViewFragment == null) {
            monitorViewFragment = new MonitorViewFragment();
        }
        return monitorViewFragment;
    }

    public void setMonitorFragment(MonitorFragment monitorFragment) {
        // Replaces the reference that onPause and getMonitorFragment use.
        this.monitorFragment = monitorFragment;
    }

    @Override
    public DailyFragment getDailyFragment() {
        if (dailyFragment == null) {
            dailyFragment = new DailyFragment();
        }
        return dailyFragment;
    }

    @Override
    public StoreFragment getStoreFragment() {
        if (storeFragment == null) {
            storeFragment = new StoreFragment();
        }
        return storeFragment;
    }

    @Override
    public void cancelZoneOn() {
        // Normal recording state: the regular overlay is shown, the cancel overlay is hidden, and
        // release will not cancel.
        cancelZoneOut.setVisibility(View.VISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = false;
    }

    @Override
    public void cancelZoneOff() {
        // Hides both overlays at the end of a gesture and sets the cancel flag.
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void removeCancelZone() {
        //隐藏语音播放图标，显示语音取消图标
        cancelZoneOut.setVisibility(View.INVISIBLE);
        // Cancel state entered when the finger moves into the zone, so that release cancels
        // instead of submitting.
        cancelZoneIn.setVisibility(View.VISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void setSpeakEnable(boolean enable) {
        ivSpeak.setEnabled(enable);
    }

    @Override
    public boolean isSpeakEnable() {
        // True only while the cancel flag is clear, which is the state cancelZoneOn sets.
        return !isCancelSpeaking;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Bundle bundle;
        String resultString;
        // A login-related result on request 1 returns to the login screen and finishes this
        // activity.
        if (resultCode == 1 && requestCode == 1) {
            getPresenter().toActivity(LoginActivity.class);
            finish();
        } else if (requestCode == 2) {
            if (data != null) {
                bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    resultString = bundle.getString("result_string");
                    try {
                        // The decoded string must be a JSON object with a type field. Any missing
                        // key or parse error throws, and the catch below shows the error_code
                        // toast.
                        JSONObject jsonObject = new JSONObject(resultString);
                        String type = jsonObject.getString("type");

                        // Gateway codes are uploaded only when the network is available. The uuid
                        // key is required, and mac is optional, defaulting to an empty string.
                        if ("gw".equals(type)) {
                            if (NetManager.getNetManager().isNetworkAvailable(MainActivity.this)) {
                                //上传网关二维码信息
                                String uuid = jsonObject.getString("uuid");
                                String mac = "";
                                if (jsonObject.has("mac")) {
                                    mac = jsonObject.getString("mac");
                                }
                                getPresenter().uploadGateway(uuid, mac);
                            }

                        } else if ("qr_login".equals(type)) {
                            // QR login needs id, client, has_name and mac; only the client value
                            // OTT is acted on, and any other client does nothing.
                            final String id = jsonObject.getString("id");
                            final String client = jsonObject.getString("client");
                            final int haveName = jsonObject.getInt("has_name");
                            final String mac = jsonObject.getString("mac");
                            if ("OTT".equals(client)) {
                                new MAlertDialog.Builder(this)
                                        .setTitle("登录OTT")
                                        .setMessage("确定使用当前帐号" + UserManager.getUserManager()
                                                .getCurrentUser(this).username
                                                + "登录家庭云中心吗？")
                                        .setPositiveButton("同意", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // has_name equal to 1 logs in directly. Any other
                                                // value first asks for a name through an edit
                                                // dialog.
                                                if (haveName == 1) {
                                                    getPresenter().loginOTT(mac, id);
                                                } else {
                                                    //敲开编辑界面，让用户输入名字
                                                    MAlertDialog.Builder builder = new
                                                            MAlertDialog.Builder
                                                            (MainActivity.this);
                                                    View view = LayoutInflater.from
                                                            (MainActivity.this).inflate(R.layout
                                                            .layout_edit_ott_name, null);
                                                    final EditText etOTTName = view.findViewById
                                                            (R.id.etOTTName);
                                                    new Tools().setEditTextInhibitInputSpeChat
                                                            (MainActivity.this, etOTTName);
                                                    builder.setTitle(R.string.first_bind_ott)
                                                            .setContentView(view)
                                                            .setPositiveButton(R.string.btn_ok,
                                                                    new DialogInterface
                                                                            .OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface
                                                                                            dialog,
                                                                                    int which) {
                                                                    String name = etOTTName
                                                                            .getText().toString
                                                                            ().trim();
                                                                    // The name is trimmed, so a blank entry counts as
                                                                    // empty and sets an error on the field. dismiss is
                                                                    // called only after a non-empty name has been sent.
                                                                    if ("".equals(name)) {

                                                                        etOTTName.setError
                                                                                (getString(R
                                                                                        .string
                                                                                        .name_empty));
                                                                    } else {
                                                                        //向服务器发送登录OTT请求
                                                                        getPresenter()
                                                                                .loginOTTWithName(mac, name, id);
                                                                        dialog.dismiss();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(R.string
                                                                    .btn_cancel, null);
                                                    builder.create().show();
                                                }
                                            }
                                        })
                                        .setNegativeButton("拒绝", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Refusal reports back to the requester over MQTT
                                                // with the scanned id and mac.
                                                MqttManager.getMqttManager().sendQrLoginResult(id,
                                                        -1, 15, mac);
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        } else if ("ir_controller".equals(type) && open_ir) {//遥控模块

                            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                            if (familyModel != null) {
                                if (familyModel.isMyFamily) {
                                    //识别遥控器id
                                    final String uuid = jsonObject.getString("uuid");
                                    final String mac = jsonObject.getString("mac");
                                    // With no devices in YKManager, the add prompt is shown with
                                    // the last four characters of the mac as its default text. For
                                    // example, a mac ending in E5F6 gives E5F6; a mac shorter than
                                    // four characters throws and lands in the catch.
                                    if (YKManager.getykManager().gizWifiDevices.size() == 0) {//一个都没有
                                        // 就直接提示添加
                                        showInputDialog(new ImputDialog.MyInputClickListner() {
                                                            @Override
                                                            public void onYesClick(Dialog dialog, View view, String context) {
                                                                getPresenter().addYKIR(context, mac);
                                                            }

                                                            @Override
                                                            public void onNoClick(View view) {
                                                            }
                                                        }, R.string.yk_add, R.string.yk_add_name, mac.substring(mac.length() - 4, mac.
                                                                        length()), R.string.ensure,
                                                R.string.btn_cancel);
                                    } else {//有 很多个 看看有没有这个遥控器

                                        // A matching uuid offers reconfiguration of the existing
                                        // controller, and the return skips the add prompt further
                                        // down.
                                        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices) {

                                            if (uuid.equals(model.getUuid())) {//已经存在
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                                                builder.setTitle("温馨提示")
                                                        .setMessage("该遥控中心已经存在您当前的家庭中，是否去重新配置入网？")
                                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Releases the monitor before leaving for the Wi-Fi
                                                                // configuration screen.
                                                                getPresenter().releaseMonitor();
                                                                getPresenter().toActivity(YKWifiConfigActivity.class);
                                                            }
                                                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCanceledOnTouchOutside(true)
                                                        .create().show();
                                                return;
                                            }
                                        }
                                    }
                                    // Runs after the check above unless a matching uuid returned
                                    // early, with the same four-character default name.
                                    showInputDialog(new ImputDialog.MyInputClickListner() {
                                                        @Override
                                                        public void onYesClick(Dialog dialog, View view, String context) {
                                                            getPresenter().addYKIR(context, mac);
                                                        }

                                                        @Override
                                                        public void onNoClick(View view) {
                                                        }
                                                    }, R.string.yk_add, R.string.yk_add_name, mac.substring(mac.length() - 4, mac.
                                                                    length()), R.string.ensure,
                                            R.string.btn_cancel);

                                } else {
                                    // Families the user does not own only get the no-permission
                                    // notice.
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                                    builder.setTitle(R.string.no_permission);
                                    builder.setMessage(R.string.cant_edit_family);
                                    builder.setPositiveButton(R.string.btn_i_know,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    builder.setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                }

                            } else {
                                // Without a current family, the user is offered the scanner to
                                // create or join one.
                                MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                                builder.setTitle(R.string.have_no_family);
                                builder.setMessage(R.string.create_or_join_family);
                                builder.setPositiveButton(R.string.btn_scan,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(MainActivity.this,
                                                        ZxingActivity.class));
                                            }
                                        });

                                builder.setNegativeButton(R.string.btn_wait, null);
                                builder.create().show();

                            }


                        } else {
                            // Every other type, including ir_controller while open_ir is false,
                            // must carry an ma key, which is passed with the type to checkDevice.
                            // As above, only the family owner may proceed.
                            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                            if (familyModel != null) {
                                if (familyModel.isMyFamily) {
                                    final String ma = jsonObject.getString("ma");
                                    getPresenter().checkDevice(ma, type);
                                } else {
                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                                    builder.setTitle(R.string.no_permission);
                                    builder.setMessage(R.string.cant_edit_family);
                                    builder.setPositiveButton(R.string.btn_i_know,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    builder.setNegativeButton(R.string.btn_cancel, null);
                                    builder.create().show();
                                }

                            } else {
                                MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                                builder.setTitle(R.string.have_no_family);
                                builder.setMessage(R.string.create_or_join_family);
                                builder.setPositiveButton(R.string.btn_scan,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(MainActivity.this,
                                                        ZxingActivity.class));
                                            }
                                        });

                                builder.setNegativeButton(R.string.btn_wait, null);
                                builder.create().show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.error_code);
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    showToast(R.string.decode_error);
                }
            }
        } else if (resultCode == 3) {//从警报界面跳到房间界面
            if ("toRoom".equals(data.getAction())) {
                // A room id of -1 jumps to page 0. Otherwise the room's index in the current
                // family's list is used, and nothing happens if the room is not found.
                final int roomId = data.getIntExtra("roomId", -1);
                if (roomId != -1) {
                    RoomModel roomm = FamilyManager.getFamilyManager()
                            .getCurrentFamily().getRoom(roomId);
                    if (roomm != null) {
                        int index = FamilyManager.getFamilyManager()
                                .getCurrentFamily().rooms.indexOf(roomm);
                        // The page change is posted 300 ms later on the main thread through the
                        // handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRoomsFragment().setCurrentPage(
                                        index);

                            }
                        }, 300);

                    }

                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRoomsFragment().setCurrentPage(0);

                        }
                    }, 300);

                }


            }
        } else if (requestCode == 30001 && resultCode == 30002) {

            getPresenter().addCameraBynet(true, data.getIntExtra("device_id", 0));
        }
    }


    /**
     * Turns a point relative to the given view into screen coordinates, then shifts it up by the
     * top of the visible frame so it can be compared with getHitRect values. For example, view at
     * (500, 1700), touch (40, 30) and frame top 72 give (540, 1658).
     */
    private int[] getCorrectLocation(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top;

        int[] correctLocation = new int[2];
        correctLocation[0] = x + location[0];
        correctLocation[1] = (location[1] + y) - statusHeight;

        return correctLocation;
    }

    private boolean isInImageZone(View view, int x, int y) {
        Rect rect = new Rect();
        // The hit rect is in the parent's coordinates, and contains treats the right and bottom
        // edges as outside.
        view.getHitRect(rect);
        return rect.contains(x, y);
    }

    @Override
    protected void onDestroy() {
        // A static field outlives this activity, so the listener it holds is cleared here.
        MainPresenter.drageOnItemLongClickListener = null;
        P2PHandler.getInstance().p2pDisconnect();

        getPresenter().unregisterEventBus();
        //断开mq连接
        MqttManager.getMqttManager().clearContext();

        startService(new Intent(MainActivity.this, widgetservice.class));
        unregisterBroadcast();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three stages. A visible monitor is released first; failing that, the
        // device grid's drag editing is ended and the plus icon restored; otherwise an exit
        // confirmation is shown. The method returns false for every key without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (BroadcastManager.monitorVisible) {
                getPresenter().releaseMonitor();
            } else if (getRoomsFragment().ivPlus_text.getVisibility() == View.VISIBLE) {
                getRoomsFragment().gvDevices.changeDrage(false);
                getRoomsFragment().gvDevices.restoreDrage();
                getRoomsFragment().ivPlus_text.setVisibility(View.GONE);
                getRoomsFragment().ivPlus_cancel_text.setVisibility(View.GONE);
                getRoomsFragment().ivPlus.setVisibility(View.VISIBLE);
            } else {
                MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                builder.setTitle(R.string.notice_title);
                builder.setMessage(R.string.ensure_exit);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
            }
        }
        return false;
    }

    public void openMqttService() {
        // On API 21 and above, the job service is started directly and also scheduled as job id 1
        // to run between 5 s and 20 s later on an unmetered network. Scheduling the same id
        // replaces any pending job with that id. JSService is started on every API level.
        if (Build.VERSION.SDK_INT >= 21) {
            ComponentName component = new ComponentName(this, MyJobService.class);
            //启动定时服务
            startService(new Intent(this, MyJobService.class));

            JobScheduler scheduler = (JobScheduler) (getSystemService(Context.JOB_SCHEDULER_SERVICE));
            scheduler.schedule(new JobInfo.Builder(1, component).setMinimumLatency(5 * 1000)
                    .setOverrideDeadline(20 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .build()
            );
        }
        startService(new Intent(this, JSService.class));

    }

    private MAlertDialog offlineDialog;

    public void showOffline(String reason) {
        // Returns early while an earlier offline dialog is still showing, so repeated offline
        // events show one dialog.
        if (offlineDialog != null) {
            if (offlineDialog.isShowing()) {
                return;
            }
        }
        // Built on the current foreground activity rather than this one, so the dialog appears
        // over whatever screen is on top, and the reason string is shown inside parentheses.
        offlineDialog = new MAlertDialog.Builder(ActivityManager.getActivityManager().getCurrentActivity())
                .setTitle("异地登录")
                .setMessage("您的帐号已经在其他地方登录(" + reason + ")")
                .setPositiveButton(R.string.btn_i_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        // Every dismissal, including the positive button's, runs reLogin.
        offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                reLogin();
            }
        });
        offlineDialog.show();
    }

    private void reLogin() {

        // Starts the login screen, then clears the tracked activity stack and the MQTT user
        // context.
        showToast(R.string.relogin);
        startActivity(new Intent(this, LoginActivity.class));
        ActivityManager.getActivityManager().clear();
        //清除上下文用户数据
        MqttManager.getMqttManager().clearContext();
    }

    @Override
    public void setNick(String nick) {
        // Requires storeFragment and its views to exist, like the download callbacks.
        storeFragment.tvName.setText(nick);
    }

    public void startGuide() {
        // Nothing happens unless the rooms fragment exists and its view has been created, which is
        // not the case right after initRoomPage commits.
        if (roomsFragment != null) {
            View view = roomsFragment.getView();
            if (view != null) {
                ivPlus = view.findViewById(R.id.ivPlus);
                // Waits for the next layout pass so the guide's target views have positions. The
                // listener removes itself on its first call, so isGuide runs once for each
                // startGuide call.
                ivPlus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivPlus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        isGuide();
                    }
                });


            }
        }
    }

    /**
     * Kept as a field so the anonymous layout listener can reach the same view to unregister
     * itself.
     */
    private ImageView ivPlus;

    public void setRoomTitle(final int status) {
        // Posted to the UI thread so callers on any thread can update the rooms page title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRoomsFragment().setTitle(status);
            }
        });
    }


}
