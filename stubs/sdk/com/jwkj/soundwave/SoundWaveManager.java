// Stand-in for the sound-wave SDK's SoundWaveManager: opens and closes the sender; not the vendor's code.
package com.jwkj.soundwave;

import android.content.Context;

public class SoundWaveManager {
    private static boolean ready;

    public static synchronized void init(Context context) {
        ready = true;
    }

    public static synchronized void onDestroy(Context context) {
        ready = false;
        SoundWaveSender.getInstance().stopSend();
    }

    static synchronized boolean isReady() {
        return ready;
    }
}
