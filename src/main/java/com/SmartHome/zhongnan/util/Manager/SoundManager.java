/*
 * Plays alarm sounds from one process-wide SoundPool. A new alert is ignored while an earlier one
 * is still inside its 2000 ms window. init must load the samples before playAlert runs, and each
 * alert that plays also starts the vibration pattern from VibratorManager.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.SmartHome.zhongnan.R;

public class SoundManager {

    /*        实  例        */

    private static volatile SoundManager soundManager;

    /*        变  量        */

    //铃声播放器
    private SoundPool soundPool;
    //警报是否在响动
    private boolean isPlayingAlert;
    //两次播放警报间隔时间
    private final int PLAY_ALERT_TIME = 2000;
    //handler延迟
    private Handler handler;

    public SoundManager() {
        // Handler() binds to the Looper of the thread that creates it, so the first
        // getSoundManager call must run on a thread that has one, such as the main thread. The
        // isPlayingAlert reset also runs on that thread.
        handler = new Handler() ;
    }

    public static SoundManager getSoundManager() {
        if (null == soundManager) {
            synchronized (SoundManager.class) {
                if (null == soundManager) {
                    soundManager = new SoundManager();
                }
            }
        }
        return soundManager;
    }

    /*        初始化SoundPool        */

    public void init (Context context) {
        // Up to 10 streams can play at once. The sample IDs that load returns are not kept, so
        // playAlert's argument must be an ID that SoundPool assigned to one of these loads.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(context, R.raw.alert, 1);
        soundPool.load(context, R.raw.alert_door, 1) ;
        soundPool.load(context, R.raw.alert_gas, 1) ;
        soundPool.load(context, R.raw.alert_pir, 1) ;
        soundPool.load(context, R.raw.alert_smoke, 1) ;
        soundPool.load(context, R.raw.alert_water, 1) ;
        soundPool.load(context, R.raw.alert_open_door, 1) ;
    }

    /*        播放警报        */

    public void playAlert(int sound) {
        if (!isPlayingAlert) {
            // Loop count 1 repeats the sample once, so it is heard twice; rate 1 is normal speed.
            soundPool.play(sound, // 铃声ID
                    1, // 左音量
                    1, // 右音量
                    1, // 优先级
                    1, // 循环播放
                    1);
            isPlayingAlert = true;
            VibratorManager.getVibratorManager().vibrateRepeat();

            //2秒后再把isPlayingAlert置false
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPlayingAlert = false;
                }
            }, PLAY_ALERT_TIME) ;
        }
    }

    //判断soundManager是否null
    public boolean haveInit() {
        // Reports only whether the singleton exists, not whether init has created the SoundPool.
        if (null != soundManager) {
            return true;
        }
        return false;
    }
}
