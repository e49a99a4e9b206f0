/*
 * Hosts a four-tab screen whose radio group swaps one of four fragments into a single content
 * frame, and runs a Bluetooth LE scan whose results go to the presenter's callback. onCreate
 * builds the fragment list first. On API 23 and up it requests location, storage and Bluetooth
 * permissions before asking the user to enable Bluetooth. When that enable request returns
 * RESULT_OK, onActivityResult calls init, which creates the scanner and starts scanning. The
 * presenter installed in onResume must exist before scan or stopScan read its callback. onDestroy
 * stops any scan and, if the time fragment holds a subscription, ends it and disconnects the mesh.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.DailyControlContract;
import com.SmartHome.zhongnan.presenter.DailyControlPresenter;
import com.SmartHome.zhongnan.view.Fragment.DailyMICFragment;
import com.SmartHome.zhongnan.view.Fragment.DailyMusicFragment;
import com.SmartHome.zhongnan.view.Fragment.DailySceneFragment;
import com.SmartHome.zhongnan.view.Fragment.DailyTimeFragment;
import com.antheroiot.mesh.IotApplication;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.utils.BluetoothUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DailyControlActivity extends BaseActivity implements View.OnClickListener, DailyControlContract.View {

    private static final int REQUEST_COARSE_LOCATION = 0;

    private RadioGroup act_daily_radio_group;
    private RadioButton act_daily_real_time;
    private RadioButton act_daily_timing;
    private RadioButton act_daily_scene;
    private RadioButton act_daily_music;
    private FrameLayout act_daily_content;
    /**
     * Holds the four fragments in fixed order, with the same index as fragmentTag: 0 time, 1 MIC,
     * 2 scene, 3 music. initFragment fills it, and initView and the radio listener read it by
     * index.
     */
    List<Fragment> fragmentList;
    DailyTimeFragment dailyTimeFragment = null;
    DailyMusicFragment dailyMusicFragment = null;
    /**
     * When true, a successful scan makes the presenter set its adapter right away instead of
     * showing the loading indicator.
     */
    public boolean is_development = false;
    /**
     * These tags name each fragment in every replace, and initFragment uses them to find the
     * fragments the FragmentManager restored after recreation.
     */
    String[] fragmentTag = {"DailyTimeFragment", "DailyMICFragment", "DailySceneFragment", "DailyMusicFragment"};
    private BleBluetooth bluetooth;
    /**
     * onActivityResult matches this code to learn the user's answer to the enable-Bluetooth
     * prompt.
     */
    public static final int REQUEST_CODE_BLUETOOTH_ON = 1313;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_control);
        initFragment(savedInstanceState);
        // SDK_INT above 22 means API 23 or later, where these permissions must be granted at
        // runtime. On older versions they are granted at install, so the code goes straight to the
        // enable prompt.
        if (Build.VERSION.SDK_INT > 22) {
            TedPermission.with(DailyControlActivity.this).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {// 权限获取成功
                    Log.d("bluetoothDevice", "onPermissionGranted: ");
                    // Only a grant leads to the enable prompt. A denial only logs, so init and the
                    // scan never run and bluetooth stays null.
                    openBluetooth();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {// 权限获取失败
                    Log.d("bluetoothDevice", "onPermissionDenied: " + deniedPermissions.size());
                }
            }).setDeniedMessage("如果你拒绝权限，将不能使用该服务。\n\n请打开这些权限 [Setting] > [权限]")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.BLUETOOTH_ADMIN
                            , Manifest.permission.BLUETOOTH)
                    .check();
        }else {
            openBluetooth();
        }
    }

    @Override
    protected void onResume() {
        // A presenter is installed only when none exists yet, before super.onResume(), so a scan
        // already started keeps feeding the same instance and its callback.
        if (getPresenter() == null) setPresenter(new DailyControlPresenter());
        super.onResume();
    }

    @Override
    public DailyControlPresenter getPresenter() {
        return (DailyControlPresenter) super.getPresenter();
    }

    public void init(){
        // A new BleBluetooth is created on each successful enable result, and scanning starts at
        // once with it.
        bluetooth = new BleBluetooth(this);
        scan();
    }

    public void initView() {
        act_daily_radio_group = (RadioGroup) findViewById(R.id.act_daily_radio_group);
        act_daily_real_time = (RadioButton) findViewById(R.id.act_daily_real_time);
        act_daily_timing = (RadioButton) findViewById(R.id.act_daily_timing);
        act_daily_scene = (RadioButton) findViewById(R.id.act_daily_scene);
        act_daily_music = (RadioButton) findViewById(R.id.act_daily_music);
        act_daily_content = (FrameLayout) findViewById(R.id.act_daily_content);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Index 0 is the default tab. This needs fragmentList already filled by initFragment, or
        // get(0) fails.
        fragmentTransaction.replace(R.id.act_daily_content, fragmentList.get(0), fragmentTag[0]);
        fragmentTransaction.commit();
        initListern();
    }

    /** 打开蓝牙 */
    private void openBluetooth() {
        BluetoothUtil.enableBluetooth(this, REQUEST_CODE_BLUETOOTH_ON);
    }

    public void scan(){
        // If the scan cannot start, Bluetooth is turned off and the enable prompt is shown again.
        // Its RESULT_OK comes back through onActivityResult into init, which retries the scan, so
        // a failure keeps cycling through the prompt until a scan starts or the user declines.
        if (!bluetooth.startLeScan(getPresenter().callback)) {
            Toast.makeText(DailyControlActivity.this, getResources().getString(R.string.light_erro), Toast.LENGTH_LONG).show();
            BluetoothUtil.disableBluetooth(DailyControlActivity.this);
            openBluetooth();
        }else {
            if (is_development) {
                getPresenter().setAdapter();
            } else {
                showLoading();
            }
        }
    }

    public void stopScan(){
        // Stops only a running scan, with the same presenter callback that scan registered. The
        // caller must make sure bluetooth is set, as onDestroy does.
        if (bluetooth.isInScanning())
            bluetooth.stopScan(getPresenter().callback);
    }
    public void initListern() {
        act_daily_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each button id maps to the same index in fragmentList and fragmentTag. replace
                // swaps out whatever fragment the frame held; unknown ids change nothing.
                switch (checkedId) {
                    case R.id.act_daily_real_time:
                        getFragmentManager().beginTransaction().replace(R.id.act_daily_content, fragmentList.get(0), fragmentTag[0]).commit();
                        break;
                    case R.id.act_daily_timing:
                        getFragmentManager().beginTransaction().replace(R.id.act_daily_content, fragmentList.get(1), fragmentTag[1]).commit();
                        break;
                    case R.id.act_daily_scene:
                        getFragmentManager().beginTransaction().replace(R.id.act_daily_content, fragmentList.get(2), fragmentTag[2]).commit();

                        break;
                    case R.id.act_daily_music:
                        getFragmentManager().beginTransaction().replace(R.id.act_daily_content, fragmentList.get(3), fragmentTag[3]).commit();

                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * After recreation, the fragments the FragmentManager restored under the tags are reused, so
     * the list points at the attached instances instead of making duplicates. Any fragment not
     * found, or all four on first creation, are built new.
     */
    public void initFragment(Bundle savedInstanceState) {
        if (fragmentList == null) {
            fragmentList = new LinkedList<>();
        }
        // Clearing first keeps exactly four entries even if this runs more than once.
        fragmentList.clear();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DailyMICFragment dailyMICFragment = null;
        DailySceneFragment dailySceneFragment = null;
        if (savedInstanceState != null) {
            dailyTimeFragment = (DailyTimeFragment) fragmentManager.findFragmentByTag(fragmentTag[0]);
            dailyMICFragment = (DailyMICFragment) fragmentManager.findFragmentByTag(fragmentTag[1]);
            dailySceneFragment = (DailySceneFragment) fragmentManager.findFragmentByTag(fragmentTag[2]);
            dailyMusicFragment = (DailyMusicFragment) fragmentManager.findFragmentByTag(fragmentTag[3]);
        }
        if (dailyTimeFragment == null) dailyTimeFragment = new DailyTimeFragment();
        if (dailyMICFragment == null) dailyMICFragment = new DailyMICFragment();
        if (dailySceneFragment == null) dailySceneFragment = new DailySceneFragment();
        if (dailyMusicFragment == null) dailyMusicFragment = new DailyMusicFragment();
        fragmentList.add(dailyTimeFragment);
        fragmentList.add(dailyMICFragment);
        fragmentList.add(dailySceneFragment);
        fragmentList.add(dailyMusicFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // bluetooth is null when init never ran, for example after a permission denial or a
        // declined prompt, and stopScan would then fail.
        if (bluetooth != null) stopScan();
        super.onDestroy();
        // The mesh notifications are turned off and the mesh disconnected only when the time
        // fragment has a subscription. dailyTimeFragment is never null here because initFragment
        // always assigns it in onCreate.
        if (dailyTimeFragment.subscription != null) {
            if (!dailyTimeFragment.subscription.isUnsubscribed()) {
                dailyTimeFragment.subscription.unsubscribe();
            }
            IotApplication.getInstance().enableNotification(false);
            IotApplication.getInstance().disConnect();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the enable request starts scanning. Any other result leaves the
        // screen without a scan.
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH_ON:
                switch (resultCode) {
                    // 点击确定按钮
                    case Activity.RESULT_OK:
                        init();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
