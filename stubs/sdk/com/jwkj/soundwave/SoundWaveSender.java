// Stand-in for the sound-wave SDK's SoundWaveSender: plays the Wi-Fi credentials to the cameras of P2PHandler's set; not the vendor's code.
package com.jwkj.soundwave;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdl.udpsenderlib.UDPResult;
import com.p2p.core.P2PHandler;

import java.nio.ByteBuffer;

/**
 * A pass of the sound lasts three seconds. At its end an offline camera (one waiting for setup)
 * that heard it joins the Wi-Fi and answers with its id; then the pass ends (onStopSend) unless
 * stopSend was called.
 */
public class SoundWaveSender {
    private static final long PASS_MS = 3000;
    private static SoundWaveSender instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String ssid;
    private Runnable pass;

    public static synchronized SoundWaveSender getInstance() {
        if (instance == null) instance = new SoundWaveSender();
        return instance;
    }

    public SoundWaveSender with(Context context) {
        return this;
    }

    public synchronized SoundWaveSender setWifiSet(String ssid, String password) {
        this.ssid = ssid;
        return this;
    }

    public synchronized void send(final ResultCallback callback) {
        stopSend();
        if (!SoundWaveManager.isReady()) {
            callback.onError(new IllegalStateException("SoundWaveManager未初始化"));
            return;
        }
        final String heardSsid = ssid;
        pass = new Runnable() {
            @Override
            public void run() {
                String id = P2PHandler.joinWifi(null, heardSsid, null);
                if (id != null) {
                    byte[] data = ByteBuffer.allocate(4).putInt(Integer.parseInt(id)).array();
                    callback.onNext(new UDPResult("127.0.0.1", data));
                }
                synchronized (SoundWaveSender.this) {
                    if (pass != this) return;
                    pass = null;
                }
                callback.onStopSend();
            }
        };
        main.postDelayed(pass, PASS_MS);
    }

    public synchronized void stopSend() {
        if (pass != null) main.removeCallbacks(pass);
        pass = null;
    }
}
