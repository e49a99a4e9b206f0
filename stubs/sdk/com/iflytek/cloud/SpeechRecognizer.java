// Stand-in for the iFlytek MSC speech SDK's SpeechRecognizer (dictation).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Dictation without a microphone: what the user "says" is a setting. SpeechRecognizer.setUtterance
 * sets it (tests); otherwise the system property speech.utterance is used (start command, e.g.
 * -Dspeech.utterance=打开客厅灯). It stays in force for every session until changed.
 *
 * A session runs on the main looper, in order: onBeginOfSpeech, onEndOfSpeech (the end of the
 * utterance is detected by itself; stopListening ends it the same way), then the utterance as one
 * result with isLast false, then an empty result with isLast true. With no utterance set, onError
 * follows onEndOfSpeech instead. cancel ends the session with no further callbacks.
 *
 * Results take the result_type parameter: "plain" gives the text itself; otherwise (the default,
 * "json") {"ls":false,"ws":[{"cw":[{"w":"..."}]}]}, with "ls" true and an empty "ws" in the
 * last one.
 */
public class SpeechRecognizer {
    public static final String UTTERANCE_PROPERTY = "speech.utterance";
    public static final int ERROR_NO_SPEECH = 1;

    private static String utterance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<>();
    // Listener of the running session, null when idle.
    private RecognizerListener listener;

    private final Runnable endOfSpeech = new Runnable() {
        @Override
        public void run() {
            finishSession();
        }
    };

    private SpeechRecognizer() {
    }

    /** Sets the text heard by every later session; null falls back to the system property. */
    public static void setUtterance(String text) {
        utterance = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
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

    /** Starts a session; a running one is cancelled first. Returns 0. */
    public int startListening(final RecognizerListener recognizerListener) {
        cancel();
        listener = recognizerListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                recognizerListener.onBeginOfSpeech();
            }
        });
        handler.post(endOfSpeech);
        return 0;
    }

    /** Ends the recording; the result still comes. */
    public void stopListening() {
        if (listener != null) {
            handler.removeCallbacks(endOfSpeech);
            handler.post(endOfSpeech);
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finishSession() {
        RecognizerListener l = listener;
        listener = null;
        if (l == null) return;
        l.onEndOfSpeech();
        String text = utterance != null ? utterance : System.getProperty(UTTERANCE_PROPERTY);
        if (text == null || text.length() == 0) {
            l.onError(new SpeechError(ERROR_NO_SPEECH, "没有检测到说话"));
            return;
        }
        l.onResult(new RecognizerResult(format(text, false)), false);
        l.onResult(new RecognizerResult(format("", true)), true);
    }

    private String format(String text, boolean last) {
        if ("plain".equals(params.get(SpeechConstant.RESULT_TYPE))) return text;
        try {
            JSONArray ws = new JSONArray();
            if (text.length() > 0) {
                JSONObject word = new JSONObject().put("w", text);
                ws.put(new JSONObject().put("cw", new JSONArray().put(word)));
            }
            return new JSONObject().put("ls", last).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
