/*
 * Sends the Wi-Fi name and password from the intent extras to a camera as a sound wave and waits
 * for the camera to reply over UDP. Each time the sender stops on its own, the callback starts it
 * again while IsNeedSendWave is true. A reply finishes the screen with result code 30002 and the
 * device id. A one-second Timer counts down from 120 and posts messages to mHandler, which updates
 * the label or, when time runs out, stops the animations and shows a failure dialog. onStop pauses
 * sending and onStart resumes it only if onStop interrupted an active send.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.CameraConnectContract;
import com.SmartHome.zhongnan.presenter.CameraConnectPresenter;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.hdl.udpsenderlib.UDPResult;
import com.jwkj.soundwave.ResultCallback;
import com.jwkj.soundwave.SoundWaveManager;
import com.jwkj.soundwave.SoundWaveSender;
import com.jwkj.soundwave.bean.NearbyDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摄像头连接界面 通过SoundWaveManager库进行声波传输，传输wifi用户名和密码
 */

public class CameraConnectActivity extends BaseActivity implements CameraConnectContract.View, View.OnClickListener {
    private Animation anim;
    private Animation animout;
    private ImageView wave_image, wave_image_out;
    /**
     * Read from the extras once in onCreate and passed to the sender again on every resend.
     */
    public String wifi_ssid;
    public String wifi_pass;
    /**
     * Cleared on a device reply, when the countdown runs out or while the screen is stopped; the
     * resend loop, the timer task and the countdown all stop once it is false.
     */
    public boolean IsNeedSendWave;
    /**
     * Set only when onStop interrupts an active send, so onStart never restarts a session that
     * already succeeded or timed out.
     */
    private boolean sendPausedOnStop;
    private TextView limit_time;
    private MAlertDialog.Builder build;
    private MAlertDialog failDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with SoundWaveManager.onDestroy in onDestroy.
        SoundWaveManager.init(this);
        // Must be true before sendWave, otherwise the first onStopSend would not resend and the
        // timer task would never count down.
        IsNeedSendWave = true;
        setContentView(R.layout.layout_camera_connect_wait);

        // The caller must supply wifi_ssid and wifi_pass extras; getExtras returns null when there
        // are none, and the next line would then throw.
        Bundle mBundle = getIntent().getExtras();
        wifi_ssid = mBundle.getString("wifi_ssid");
        wifi_pass = mBundle.getString("wifi_pass");

        setPresenter(new CameraConnectPresenter());
        InitUI();
        sendWave();
        // The first tick comes after one second and then one every second, so an uninterrupted
        // session times out about 120 seconds after start.
        timer.schedule(task, 1000, 1000);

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
    public CameraConnectPresenter getPresenter() {
        return (CameraConnectPresenter) super.getPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start after onCreate the flag is false, so the send already begun in
        // onCreate is not doubled.
        if (sendPausedOnStop) {
            sendPausedOnStop = false;
            IsNeedSendWave = true;
            sendWave();
        }
    }

    @Override
    protected void onStop() {
        // The flag is cleared before stopSend, so an onStopSend callback arriving now does not
        // restart the send, and the countdown freezes while the screen is hidden.
        if (IsNeedSendWave) {
            sendPausedOnStop = true;
            IsNeedSendWave = false;
        }
        SoundWaveSender.getInstance().with(this).stopSend();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (failDialog != null) {
            failDialog.dismiss();
        }
        // Cancelling the task and the timer keeps the timer thread from posting to mHandler after
        // the activity is gone.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        SoundWaveSender.getInstance().stopSend();
        SoundWaveManager.onDestroy(this);
        super.onDestroy();
    }

    private void InitUI() {
        limit_time = (TextView) findViewById(R.id.tv_time);
        wave_image = (ImageView) findViewById(R.id.iv_sound_wave);
        wave_image_out = (ImageView) findViewById(R.id.iv_sound_wave_out);

        limit_time = (TextView) findViewById(R.id.tv_time);
        anim = AnimationUtils.loadAnimation(this, R.anim.sound_wave_translate);
        animout = AnimationUtils.loadAnimation(this, R.anim.sound_wave_out_translate);

        wave_image.setAnimation(anim);
        wave_image_out.setAnimation(animout);
    }

    /**
     * 通过声波发送wifi的名称和密码，通过resultcallback返回监听wifi是否成功连接
     *
     */
    public void sendWave() {


        // Each call registers a fresh callback; onStopSend calling sendWave again is what turns a
        // single transmission into a repeating loop.
        SoundWaveSender
                .getInstance()
                .with(this)
                .setWifiSet(wifi_ssid, wifi_pass)
                .send(new ResultCallback() {
                    @Override
                    public void onStopSend() {
                        // Keeps resending while waiting; once a reply, a timeout or onStop has
                        // cleared the flag, the loop ends here.
                        if (IsNeedSendWave) {
                            sendWave();
                        } else {
                            SoundWaveSender.getInstance().stopSend();
                        }
                    }

                    @Override
                    public void onError(Throwable tr) {
                        SoundWaveSender.getInstance().stopSend();
                        super.onError(tr);
                    }

                    @Override
                    public void onNext(UDPResult udpResult) {
                        // The camera's reply bytes are parsed into a device record, and the IP
                        // comes from the UDP packet itself.
                        NearbyDevice deviceInfo = NearbyDevice.getDeviceInfoByByteArray(udpResult.getResultData());
                        deviceInfo.setIp(udpResult.getIp());
                        // Cleared before stopSend so the resulting onStopSend does not resend and
                        // the timer task stops counting.
                        IsNeedSendWave = false;
                        SoundWaveSender.getInstance().stopSend();
                        showLongToast("摄像头已联网成功");
                        Intent intent = new Intent();
                        intent.putExtra("device_id", deviceInfo.getDeviceId());
                        // The caller reads device_id from this result intent under code 30002.
                        setResult(30002, intent);
                        finish();
                    }
                });

    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread
     * during construction, so the timer thread's messages run on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // what 1: show the seconds left, for example "87s".
                    limit_time.setText(String.valueOf(lim_time) + "s");
                    break;
                // what 2: the countdown ran out, so the animations are stopped and the failure
                // dialog is offered.
                case 2:
                    animout.cancel();
                    anim.cancel();
                    wave_image.clearAnimation();
                    wave_image_out.clearAnimation();

                    build = new MAlertDialog.Builder(CameraConnectActivity.this);
                    build.setTitle("连接失败");
                    build.setMessage(R.string.connect_failed_reason1);
                    // Both buttons only dismiss and finish, so the caller gets no result intent.
                    build.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    build.setNegativeButton("使用有线连接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    // Kept in failDialog so that onDestroy can dismiss it; it is skipped if the
                    // activity is already finishing.
                    if (!isFinishing()) {
                        failDialog = build.create();
                        failDialog.show();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 倒计时
     */
    private int lim_time = 120;
    /**
     * lim_time starts at 120; each active tick decrements it while it is above 1, reaching 1 after
     * 119 ticks, and the 120th tick posts the timeout.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {


        @Override
        public void run() {
            // Does nothing while the flag is false, which pauses the countdown during onStop and
            // ends it after success or timeout.
            if (IsNeedSendWave == true) {
                if (lim_time > 1) {
                    lim_time--;
                    android.os.Message message = new android.os.Message();
                    message.what = 1;
                    mHandler.sendMessage(message);

                } else {
                    // Clearing the flag ends the resend loop at the next onStopSend; the timer
                    // keeps firing but each tick now does nothing.
                    IsNeedSendWave = false;
                    android.os.Message message = new android.os.Message();

                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        }
    };


}
