// Stand-in for the iFlytek MSC speech SDK's SpeechSynthesizer (text-to-speech).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Speaks without audio: startSpeaking reports, on the main looper, onSpeakBegin and full buffer
 * and speak progress, then onCompleted(null). A new text interrupts the one being spoken, as does
 * stopSpeaking; an interrupted text gets no onCompleted. The last text asked for is kept for all
 * synthesizers (getLastSpoken).
 */
public class SpeechSynthesizer {
    private static String lastSpoken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** The text last given to startSpeaking by any synthesizer, or null. */
    public static String getLastSpoken() {
        return lastSpoken;
    }

    /** A null value removes the parameter. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Returns 0. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        lastSpoken = text;
        if (listener == null) return 0;
        final int length = text == null ? 0 : text.length();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakProgress(100, 0, length);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
