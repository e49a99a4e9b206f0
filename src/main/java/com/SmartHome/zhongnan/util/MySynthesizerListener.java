/*
 * Implements the iFlytek synthesis listener with an empty body in every callback, so no playback
 * progress, completion or error reaches the app. The constructor keeps the given Chatter in a
 * field.
 */
package com.SmartHome.zhongnan.util;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

//合成器监听器
public class MySynthesizerListener implements SynthesizerListener
{
    private Chatter chatter;

    public MySynthesizerListener(Chatter chatter){
        this.chatter=chatter;
    }

    public void onSpeakBegin(){
    }
    // 缓冲进度回调
    public void onBufferProgress(int date,int date1,int date2,String str){
    }
    public void onSpeakPaused(){
    }
    public void onSpeakResumed(){
    }
    public void onSpeakProgress(int date,int date1,int date2){
    }
    public void onCompleted(SpeechError speechError){
    }
    public void onEvent(int i, int i1, int i2, Bundle bundle){
    }
}
