/*
 * Wraps the system vibration service in one shared instance. init must store the service from a
 * Context before any vibrate method is called, because each method uses it directly.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.os.Vibrator;

/*
 * 震动管理
 */
public class VibratorManager {
    /*        变   量        */
    private static volatile VibratorManager vibratorManager ;
    private Vibrator vibrator ;

    public static VibratorManager getVibratorManager() {
        if (null == vibratorManager) {
            synchronized (VibratorManager.class) {
                if (null == vibratorManager) {
                    vibratorManager = new VibratorManager() ;
                }
            }
        }
        return vibratorManager ;
    }

    public void init(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE) ;
    }

    public void vibrateShort() {
        vibrator.vibrate(50) ;
    }

    public void vibrateLong() {
        vibrator.vibrate(500) ;
    }

    /*        重复震动        */

    public void vibrateRepeat() {
        // Starts with no delay, then gives six 800 ms pulses separated by 300 ms pauses, about
        // 6300 ms in all; repeat index -1 plays the pattern once.
        long patter[] = {0, 800, 300, 800, 300, 800, 300, 800, 300, 800, 300, 800} ;
        vibrator.vibrate(patter, -1) ;
    }
}
