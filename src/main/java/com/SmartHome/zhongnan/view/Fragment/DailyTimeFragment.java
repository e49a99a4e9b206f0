/*
 * Drives a light group over the mesh from one screen: a palette picks a color, a checkbox switches
 * power, and seek bars set color brightness and split an overall level into two values.
 * onCreateView turns on notifications, binds views and listeners in initView, then hooks the
 * palette in initinstern. An RxBus subscription on MeshDeviceEvent refreshes LightManager's device
 * list on the main thread and syncs the checkbox with the status of the device at LightManager's
 * mesh address. The last picked color is kept in startcolor so the color-brightness bar can
 * rescale it, and the subscription is dropped in onDestroyView.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.SmartHome.zhongnan.widget.RainbowPalette;
import com.antheroiot.mesh.IotApplication;
import com.antheroiot.mesh.MeshDevice;
import com.antheroiot.mesh.MeshDeviceEvent;
import com.antheroiot.mesh.RxBus;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DailyTimeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private View v;
    private RainbowPalette time_color;
    private CheckBox time_open_cb;
    private SeekBar temp_sb;
    private SeekBar light_rgb_sb;
    private DailyControlActivity dailyControlActivity;
    private SeekBar light_sb;
    /**
     * Color last sent from the palette, starting at a fixed ARGB value; the color-brightness bar
     * always rescales this value, never the bar's own previous result.
     */
    private int startcolor=0xFFCCE7E0;
    /**
     * Kept so onDestroyView can stop event delivery once the views it touches are gone.
     */
    public Subscription subscription;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity.
        dailyControlActivity= (DailyControlActivity) activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_time, container, false);
        IotApplication.getInstance().enableNotification(true);
        initView();
        // Must follow initView, which binds time_color; calling it first would dereference a null
        // palette.
        initinstern();
        return v;
    }




    public  void initView(){
        time_color = (RainbowPalette) v.findViewById(R.id.time_color);
        time_open_cb = (CheckBox) v.findViewById(R.id.time_open_cb);
        temp_sb = (SeekBar) v.findViewById(R.id.temp_sb);
        light_sb = (SeekBar) v.findViewById(R.id.light_sb);
        light_rgb_sb = (SeekBar) v.findViewById(R.id.light_rgb_sb);
        /**
         * 初始亮度为50，色彩亮度为50；
         */
        light_sb.setProgress(50);
        light_rgb_sb.setProgress(50);
        /**
         * 订阅回调
         */
        temp_sb.setOnSeekBarChangeListener(this);
        light_sb.setOnSeekBarChangeListener(this);
        // Events are observed on the main thread because the handler changes the checkbox.
        subscription=RxBus.getInstance().toObserverable(MeshDeviceEvent.class).subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MeshDeviceEvent>() {
                    @Override
                    public void call(MeshDeviceEvent meshDeviceEvent) {
                        // The device list is reloaded from IotApplication on every event before
                        // the scan below.
                        LightManager.getLightManager().setMeshDeviceList(IotApplication.getInstance().getDeviceArray());
                        /**
                         * 判断是否开关是否灯亮
                         */
                        for(int i=0;i<LightManager.getLightManager().getMeshDeviceList().size();i++){
                            MeshDevice targetDevice= (MeshDevice) LightManager.getLightManager().getMeshDeviceList().valueAt(i);
                            // Only the device whose mesh address equals LightManager's moves the
                            // checkbox; status 1 checks it and any other status clears it.
                            if(LightManager.getLightManager().getMeshAddress()==targetDevice.getMeshAddress()){
                                if(targetDevice.getStatus()==1){
                                    // setChecked fires the listener below when the state changes,
                                    // so an event that flips the box also sends a power command.
                                    time_open_cb.setChecked(true);
                                }else{
                                    time_open_cb.setChecked(false);
                                }
                            }
                        }
                    }
        });

        /**
         * 设置开关
         */
        time_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Power goes to the whole group id, not only the device matched above; no
                    // callback is passed.
                    IotApplication.getInstance().power(LightManager.getLightManager().getGroupId(), true, null);
                }else{
                    IotApplication.getInstance().power(LightManager.getLightManager().getGroupId(), false, null);
                }
            }
        });

        /**
         * 设置色彩亮度，进度控制颜色的亮度
         */
        light_rgb_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only when the thumb is released; the color comes from LightManager.getColor
                // applied to startcolor and the progress.
                IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), LightManager.getLightManager().getColor(startcolor,light_rgb_sb.getProgress()), null);
            }
        });
    }

    /**
     * 设置分组操作
     */
    public  void batchSetGroup( int groupId,int index,boolean set){
        // Both callbacks are empty, so success or failure is not reported to the caller.
        IotApplication.getInstance().setGroupId(groupId, index, set, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

            }

            @Override
            public void onFailure(BleException e) {

            }
        });
    }


    /**
     * 设置颜色并备份颜色数据
     */
    public  void  initinstern(){
        time_color.getColor(new RainbowPalette.onColorLinstern()
        {
            @Override
            public void getcolor(int red) {
               IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(),red,null);
               // Stored after sending so a later brightness change starts from this color.
               startcolor=red;
            }
        });
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int vlum = light_sb.getProgress();
        float wen= temp_sb.getProgress();
        float huan=(float) (wen/100.0);
        // The cast truncates: level 80 with temp 25 gives 0.25 × 80 = 20; level 50 with temp 33
        // gives 16.5, stored as 16.
        int smallvlum=(int) (huan*vlum);
        // Taken as the remainder so the two values always add up to the level: 80 splits into 60
        // and 20, 50 into 34 and 16.
        int bigvlum=vlum-smallvlum;
        IotApplication.getInstance().setLight(LightManager.getLightManager().getGroupId(),bigvlum,smallvlum,null);
    }

    @Override
    public void onDestroyView() {
        // Guards against a subscription that was never made or is already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

}
