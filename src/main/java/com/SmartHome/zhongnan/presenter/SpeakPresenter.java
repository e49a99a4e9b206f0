/*
 * Connects the speech chat screen to the iFlytek speech SDK, using a recognizer for voice input
 * and a synthesizer for spoken replies. As a Chatter it is handed to MyRecognizerListener and
 * MySynthesizerListener, which call back into chat, instruct and the toggle methods. Messages are
 * kept in listContent, which is shared with ChatAdapter, and each message with owner 1 is also
 * spoken aloud. initSpeech must run before startSpeaking, stopSpeaking or cancelSpeaking, because
 * those use the recognizer directly.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.Activity;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ChatAdapter;
import com.SmartHome.zhongnan.contract.SpeakContract;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.MyRecognizerListener;
import com.SmartHome.zhongnan.util.MySynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.SpeakActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeakPresenter extends BasePresenter implements SpeakContract.Presenter, Chatter {
    /**
     * Each entry holds "sender" (the owner) and "content". The adapter is given this same list, so
     * adding entries and then notifying is enough to refresh the screen.
     */
    private List<HashMap<String, Object>> listContent = new ArrayList<HashMap<String, Object>>();
    private ChatAdapter chatAdapter;
    public SpeechRecognizer speechRecognizer;
    public SpeechSynthesizer speechSynthesizer;
    private MySynthesizerListener mySynthesizerListener;
    public MyRecognizerListener myRecognizerListener;

    @Override
    public SpeakActivity getView() {
        return (SpeakActivity) super.getView();
    }

    @Override
    public void initSpeech() {
        initTTS();
        initRecognizer();
    }

    @Override
    public Activity getActivity() {
        return getView();
    }

    @Override
    public boolean isEnabled() {
        return getView().isSpeakEnable();
    }

    @Override
    public void instruct(String instruct) {
        getView().setSpeakHint(instruct);
    }

    /**
     * Each string becomes its own message. For owner 1 each string is also spoken, so
     * chat({"a","b"}, 1) adds two entries and calls startSpeaking twice. Afterwards the view
     * scrolls to the last entry.
     */
    @Override
    public void chat(String[] content, int owner) {
        if (speechSynthesizer == null) initTTS();
        for (String s : content) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sender", owner);
            map.put("content", s);
            listContent.add(map);
            if (owner == 1) {
                if (mySynthesizerListener == null)
                    mySynthesizerListener = new MySynthesizerListener(this);
                speechSynthesizer.startSpeaking(s, mySynthesizerListener);
            }

        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        getView().setSelection(listContent.size() - 1);
    }

    @Override
    public void toggleChatButton(boolean b) {
        getView().setSpeakEnable(b);
    }

    @Override
    public void toggleChatLong(boolean b) {
        getView().isOntouchLong(b);
    }

    @Override
    public void toggleChatIndicator(int indicate) {
        // 0 shows the cancel zone, 1 removes it and 2 turns it off; other values are ignored.
        switch (indicate) {
            case 0:
                getView().cancelZoneOn();
                break;
            case 1:
                getView().removeCancelZone();
                break;
            case 2:
                getView().cancelZoneOff();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the synthesizer only once, so later calls keep the existing instance and its
     * settings; the voice name comes from the device locale's language through Tools.
     */
    private void initTTS() {
        if (speechSynthesizer == null) {
            speechSynthesizer=SpeechSynthesizer.createSynthesizer(getView(), null);

            String lan = getView().getResources().getConfiguration().locale.getLanguage();
            String speaker = new Tools().getXunfeiVoiceName(lan);
            speechSynthesizer.setParameter("voice_name", speaker);
            speechSynthesizer.setParameter("speed", "65");
            speechSynthesizer.setParameter("volume", "80");
            speechSynthesizer.setParameter("engine_type", "cloud");
        }
    }

    /**
     * Creates the recognizer only once, with the iat domain, a language taken from the device
     * locale, a mandarin accent and plain-text results.
     */
    private void initRecognizer() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createRecognizer(getView(), null);
            speechRecognizer.setParameter("domain", "iat");
            String lan = getView().getResources().getConfiguration().locale.getLanguage();
            String speaker = new Tools().getXunfeiLanguage(lan);
            speechRecognizer.setParameter("language", speaker);
            speechRecognizer.setParameter("accent", "mandarin");
            speechRecognizer.setParameter("result_type", "plain");
        }
    }

    @Override
    public void cancelSpeaking() {
        speechRecognizer.cancel();
    }

    @Override
    public void stopSpeaking() {
        speechRecognizer.stopListening();
    }

    @Override
    public void startSpeaking() {
        // The listener is created lazily and kept, so startSpeaking and initWelcome share one
        // instance.
        if (myRecognizerListener == null) myRecognizerListener = new MyRecognizerListener(this);
        speechRecognizer.startListening(myRecognizerListener);
    }

    @Override
    public void initChatList() {
        chatAdapter = new ChatAdapter(getView(), listContent);
        getView().setAdapter(chatAdapter);
    }

    /**
     * The welcome uses owner 2, so it is shown but not spoken; hello on the recognizer listener
     * then follows.
     */
    @Override
    public void initWelcome() {
        chat(new String[]{
                getView().getString(R.string.tv_speak_welcome)
        }, 2);
        if (myRecognizerListener == null) myRecognizerListener = new MyRecognizerListener(this);
        myRecognizerListener.hello();
    }

}
