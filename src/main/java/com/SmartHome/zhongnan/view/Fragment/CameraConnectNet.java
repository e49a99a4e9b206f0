/*
 * Waits up to two minutes for a camera to join Wi-Fi after the network name and password are
 * broadcast to it by sound wave. The sender is restarted each time it stops for as long as
 * IsNeedSendWave stays true. A Timer ticks on its own thread and posts messages to mHandler, which
 * refreshes the countdown text or opens the failure dialog. IsNeedSendWave is the one switch
 * shared by the timer, the sound-wave callbacks and onDestroy. Clearing it is how each of them
 * stops the others from going on.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.hdl.udpsenderlib.UDPResult;
import com.jwkj.soundwave.ResultCallback;
import com.jwkj.soundwave.SoundWaveManager;
import com.jwkj.soundwave.SoundWaveSender;
import com.jwkj.soundwave.bean.NearbyDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for a camera to join Wi-Fi from credentials sent as a sound wave. It counts down on screen
 * and shows a failure dialog when the time runs out, or hands the camera that answers to adding.
 */
public class CameraConnectNet extends Fragment {
    private View view;
    private ImageView wave_image;
    private ImageView wave_image_out;
    private TextView limit_time;
    private MainActivity mainActivity;
    private Animation anim;
    private Animation animout;

    private String wifi_ssid;
    private String wifi_pass;

    /**
     * Read by the timer thread and by the sound-wave callbacks. It is set false on expiry, on a
     * device reply and in onDestroy, and never set back to true.
     */
    private boolean IsNeedSendWave = true;

    /**
     * Seconds left. The task decrements while the value is above 1, so 120 ticks one second apart
     * run it down to 1 and the 120th tick posts the failure instead, about 120 s after start.
     */
    private int lim_time = 120;

    Timer timer = new Timer();

    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * fragment. That lets the timer thread reach the views only through messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the value current when the message is handled, which may already be
                    // one lower than when it was posted.
                    limit_time.setText(String.valueOf(lim_time) + "s");
                    break;
                case 2:
                    // The wave animations stop before the dialog appears, so the screen no longer
                    // suggests that sending goes on.
                    animout.cancel();
                    anim.cancel();
                    wave_image.clearAnimation();
                    wave_image_out.clearAnimation();

                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getActivity());

                    builder.setTitle("连接失败");
                    builder.setMessage(R.string.connect_failed_reason1);
                    // Both dialog choices dismiss and pop back from this screen.
                    builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });
                    builder.setNegativeButton("使用有线连接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    });
                    builder.create().show();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host is not a MainActivity, the cast fails, the error is only logged and
            // mainActivity stays null.
            mainActivity = (MainActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_camera_connect_wait, container, false);

        Window window = getActivity().getWindow();
        // Keeps the screen on and shows it above the lock screen during the wait. onDestroyView
        // clears the same flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The sound-wave library is set up before sendWave uses the sender. onDestroy releases it.
        SoundWaveManager.init(getActivity().getApplicationContext());

        Bundle bundle = getArguments();
        // The arguments must carry wifi_ssid and wifi_pass. Without a Bundle, getString fails on
        // null.
        wifi_ssid = bundle.getString("wifi_ssid");
        wifi_pass = bundle.getString("wifi_pass");
        InitUI();
        sendWave();

        // Scheduled only after InitUI has found tv_time, which the handler writes to. The first
        // tick comes after one second, then every second.
        timer.schedule(task, 1000, 1000);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared before stopSend, so an onStopSend that follows the stop does not start another
        // send.
        IsNeedSendWave = false;
        SoundWaveSender.getInstance().stopSend();
        timer.cancel();
        // Drops any queued countdown or failure message so none touches the view or opens a dialog
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        SoundWaveManager.onDestroy(getActivity().getApplicationContext());
        super.onDestroy();
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (IsNeedSendWave) {

                if (lim_time > 1) {
                    lim_time--;
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else {
                    // Clearing the flag first makes every later tick a no-op, so the failure
                    // dialog is posted once.
                    IsNeedSendWave = false;
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Each stop of the sender calls this method again while the flag holds, so the same
     * credentials repeat until a reply, expiry or destroy.
     */
    private void sendWave() {
        SoundWaveSender.getInstance().with(getActivity().getApplicationContext())
                .setWifiSet(wifi_ssid, wifi_pass)
                .send(new ResultCallback() {
                    @Override
                    public void onStopSend() {
                        if (IsNeedSendWave) {
                            sendWave();
                        } else {
                            SoundWaveSender.getInstance().stopSend();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SoundWaveSender.getInstance().stopSend();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(UDPResult udpResult) {
                        // A reply means a device was reached. Clearing the flag ends both the
                        // resend loop and the countdown, so no failure dialog follows; the wait
                        // screen closes and the camera goes on to be named and added.
                        NearbyDevice nearbyDevice = NearbyDevice.getDeviceInfoByByteArray(udpResult.getResultData());
                        // The device details come from the reply bytes, but the IP address comes
                        // from the UDP result itself.
                        nearbyDevice.setIp(udpResult.getIp());
                        IsNeedSendWave = false;
                        SoundWaveSender.getInstance().stopSend();
                        mainActivity.showLongToast("摄像头已联网成功");
                        getActivity().onBackPressed();
                        mainActivity.getPresenter().addCameraBynet(true, nearbyDevice.getDeviceId());
                    }
                });
    }

    private void InitUI() {
        limit_time = view.findViewById(R.id.tv_time);
        wave_image = view.findViewById(R.id.iv_sound_wave);
        wave_image_out = view.findViewById(R.id.iv_sound_wave_out);
        limit_time = view.findViewById(R.id.tv_time);

        // These animations are the ones the failure path cancels.
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.sound_wave_translate);
        animout = AnimationUtils.loadAnimation(getActivity(), R.anim.sound_wave_out_translate);
        wave_image.setAnimation(anim);
        wave_image_out.setAnimation(animout);

    }

}
