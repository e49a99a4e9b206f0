/*
 * Runs the voice assistant screen. It owns an iFlytek SpeechRecognizer and SpeechSynthesizer, each
 * created lazily and configured from the device language, plus a list of chat entries shown
 * through ChatAdapter. startSpeaking, stopSpeaking and cancelSpeaking drive recognition.
 * Recognition results go to MICRecognizerListener, which gets this presenter as its Chatter. chat
 * appends messages and speaks those from sender 1 through MICSynthesizerListener. initSpeech must
 * run before the speaking methods, since they use the recognizer without a null check, and
 * initChatList must run before list changes can appear.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.Activity;
import android.content.res.Configuration;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ChatAdapter;
import com.SmartHome.zhongnan.contract.SpeakContract;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.MICRecognizerListener;
import com.SmartHome.zhongnan.util.MICSynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.MICActivity;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能助手
 */
public class MICPresenter extends BasePresenter implements SpeakContract.Presenter,Chatter {
    private ChatAdapter chatAdapter;//聊天列表适配器
    /**
     * Each entry holds "sender" (an Integer) and "content" (a String); the adapter is built over
     * this same list, so notifyDataSetChanged shows newly appended entries.
     */
    private List<HashMap<String,Object>>listContent=new ArrayList<>();//聊天列表数据
    private SpeechRecognizer speechRecognizer;//语音识别器
    private SpeechSynthesizer speechSynthesizer;//语音合成器
    private MICRecognizerListener myRecognizerListener;//语音识别监听器
    private MICSynthesizerListener mySynthesizerListener;//语音合成监听器

    @Override
    public MICActivity getView() {
        return (MICActivity)super.getView();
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
    public void instruct(String instruction) {
        getView().setSpeakHint(instruction);
    }

    /**
     * Every string in chatContent becomes its own entry, in order; for example {"a","b"} with
     * sender 1 adds two entries and makes two startSpeaking calls.
     */
    @Override
    public void chat(String[] chatContent,int sender) {
        // chat can be reached before initSpeech, so the synthesizer is created here on demand.
        if(speechSynthesizer==null)initTTS();
        for(String word : chatContent) {
            HashMap<String,Object>map=new HashMap<>();
            map.put("sender",sender);
            map.put("content",word);
            listContent.add(map);
            if(sender==1){//addMessageAsAndroid,需要合成语音
                // The synthesizer listener is created once and reused for every spoken message.
                if(mySynthesizerListener==null) {
                    mySynthesizerListener = new MICSynthesizerListener(this);
                }
                speechSynthesizer.startSpeaking(word,mySynthesizerListener);
            }
        }

        // Before initChatList the adapter is null, so entries are only stored and appear once the
        // list is set up.
        if(chatAdapter!=null){
            chatAdapter.notifyDataSetChanged();
        }
        // Scrolls the list to the newest entry.
        getView().setSelection(listContent.size()-1);
    }

    @Override
    public void toggleChatButton(boolean enable) {
        getView().setSpeakEnable(enable);
    }

    @Override
    public void toggleChatLong(boolean long1){
    }
    @Override
    public void toggleChatIndicator(int flag) {
        // Values other than 0, 1 and 2 are ignored.
        switch (flag){
            case 0:getView().cancelZoneOn();break;
            case 1:getView().removeCancelZone();break;
            case 2:getView().cancelZoneOff();break;
        }
    }

    /**
     *初始化语音合成器
     */
    private void initTTS(){
        // Guarded so repeated calls keep the first synthesizer and its settings.
        if(speechSynthesizer==null){
            //创建语音合成器
            speechSynthesizer=SpeechSynthesizer.createSynthesizer(getView(),null);

            //获取当前语言
            Configuration config=getView().getResources().getConfiguration();
            String language=config.locale.getLanguage();
            //转换
            Tools tools=new Tools();
            // Maps the locale's ISO language code to a voice name through Tools.
            String voice=tools.getXunfeiVoiceName(language);

            //设置语言
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME,voice);
            //设置语速
            speechSynthesizer.setParameter(SpeechConstant.SPEED,"65");
            //设置音量
            speechSynthesizer.setParameter(SpeechConstant.VOLUME,"80");
            //设置云端合成
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        }
    }

    /**
     * 初始化语音识别器
     */
    private void initRecognizer(){
        if (speechRecognizer==null){
            //创建语音识别器
            speechRecognizer=SpeechRecognizer.createRecognizer(getView(),null);

            // "iat" selects the SDK's dictation domain.
            speechRecognizer.setParameter( SpeechConstant.DOMAIN, "iat" );

            //获取当前语言
            Configuration config=getView().getResources().getConfiguration();
            String language=config.locale.getLanguage();

            Tools tools=new Tools();
            // The recognition language is derived from the locale the same way as the voice in
            // initTTS, through Tools.
            String lan=tools.getXunfeiLanguage(language);
            //设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE,lan);
            //设置语言区域
            speechRecognizer.setParameter(SpeechConstant.ACCENT,"mandarin");
            //设置返回格式
            speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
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
        // The recognizer listener is created once and reused for every listening session.
        if(myRecognizerListener==null){
            myRecognizerListener=new MICRecognizerListener(this);
        }
        speechRecognizer.startListening(myRecognizerListener);
    }

    @Override
    public void initChatList() {
        chatAdapter=new ChatAdapter(getView(),listContent);
        getView().setAdapter(chatAdapter);
    }

    @Override
    public void initWelcome() {
        String msgAsAndroid1= getView().getString(R.string.mic_speak_welcome);
        // The first welcome line uses sender 2, so it is only shown; the second uses sender 1 and
        // is also spoken aloud.
        chat(new String[]{msgAsAndroid1},2);
        String msgAsAndroid2= getView().getString(R.string.tv_speak_hello);
        chat(new String[]{msgAsAndroid2},1);

    }
}
