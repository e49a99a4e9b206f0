// Stand-in for the sound-wave SDK's ResultCallback: the outcome of one sound-wave send; not the vendor's code.
package com.jwkj.soundwave;

import android.util.Log;

import com.hdl.udpsenderlib.UDPResult;

public abstract class ResultCallback {

    /** One pass of the sound has ended. */
    public abstract void onStopSend();

    /** A camera that joined the Wi-Fi answered over UDP. */
    public abstract void onNext(UDPResult result);

    public void onError(Throwable throwable) {
        Log.e("SoundWave", "send failed", throwable);
    }
}
