/*
 * Turns iFlytek speech-recognition callbacks into a voice chat that sets light colors. Partial
 * results are gathered until the last one arrives, shown as the user's line, then matched against
 * color words in a fixed order. A known color is sent to LightManager's light group, farewells
 * close the activity after a delay, and greetings or anything else get a random canned reply. The
 * language field, refreshed on each final result, picks English or Chinese replies.
 */
package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.antheroiot.mesh.IotApplication;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.Random;

//语音识别返回结果
public class MICRecognizerListener implements RecognizerListener
{
    private Chatter chatter;
    /**
     * Locale code read by every reply helper; it is empty until the first final result, so replies
     * sent before then come out in Chinese.
     */
    private String language="";
    /**
     * Holds partial results until the piece flagged last arrives.
     */
    private StringBuilder sb=new StringBuilder();
    private Vibrator vibrator;
    /**
     * Bound to the Looper of the constructing thread, which must have one; used only to delay
     * closing the activity.
     */
    private Handler handler=new Handler();
    public MICRecognizerListener(Chatter chatter){
        this.chatter=chatter;
        // The chatter's activity must already exist here, because the vibrator is fetched from it.
        vibrator=(Vibrator)chatter.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }
    public void onBeginOfSpeech()
    {
        // The prompt and the 50 ms vibration happen only while the chatter is enabled.
        if(chatter.isEnabled()){
            chatter.toggleChatIndicator(0);
            vibrator.vibrate(50);//震动提示
            chatter.instruct(chatter.getActivity().getResources().getString(R.string.mic_speak_please));//"请说话"
        }
    }

    public void onVolumeChanged(int v, byte[] data) {
    }

    public void onEndOfSpeech()
    {
        chatter.instruct(chatter.getActivity().getResources().getString(R.string.mic_speak_distinguish));//"识别中..."
    }

    /**
     * Called once or more per utterance; only the call with islast true gets past the accumulation
     * step.
     */
    public void onResult(RecognizerResult recognizerResult, boolean islast)
    {

        sb.append(recognizerResult.getResultString());
        if(!islast){
            return;
        }
        String chat0=sb.toString();//用户说话结果
        language=chatter.getActivity().getResources().getConfiguration().locale.getLanguage();
        // Lowercasing only under an English locale lets "Deep Red" match the lowercase keywords;
        // under other locales English words keep their case and can miss them.
        if("en".equals(language)){
            chat0=chat0.toLowerCase();
        }
        sb=new StringBuilder();
        // Argument 0 is used for the user's line, and 1 for every reply in this class.
        chatter.chat(new String[]{chat0},0);//聊天对话聊天框显示用户说话结果
        chatter.instruct(chatter.getActivity().getResources().getString(R.string.mic_speak_butn));//"点击开始说话"
        chatter.toggleChatButton(true);
        String chat1[]=null;
        // Branches run top to bottom and the first hit wins: 粉红 gives deep pink, and text naming
        // both red and blue gives red. Each hit replaces chat0 with the Chinese color name that
        // setLightColor looks up.
        if(chat0.contains("粉")||chat0.contains("pink")){
            chat0="深粉色";
            setLightColor(chat0);
        }else if(chat0.contains("红")||chat0.contains("red")){
            // Example: "deep red light" contains both "red" and "deep red", so it becomes 深红色;
            // plain "red" becomes 红色.
            if (!chat0.contains("深红")&&!chat0.contains("deep red"))
            {
                chat0="红色";
            }else{
                chat0="深红色";
            }
            setLightColor(chat0);
        }else if(chat0.contains("紫")||chat0.contains("purple")||chat0.contains("violet")){
            // Any mention of "violet" picks violet; "purple" alone picks plain purple.
            if (!chat0.contains("紫罗兰")&&!chat0.contains("violet")){
                chat0="紫色";
            }else{
                chat0="紫罗兰色";
            }
            setLightColor(chat0);
        } else if(chat0.contains("青")||chat0.contains("cyan")||chat0.contains("darkcyan")){
            // Only 深青 or "darkcyan" picks dark cyan; "dark cyan" with a space maps to plain cyan.
            if (!chat0.contains("深青")&&!chat0.contains("darkcyan")){
                chat0="青色";
            }else {
                chat0="深青色";
            }
            setLightColor(chat0);
        }else if(chat0.contains("蓝")||chat0.contains("blue")){
            // Dark is tested before light, so text with both 深蓝 and 浅蓝 maps to navy; otherwise
            // light blue is tried, then plain blue.
            if(chat0.contains("深蓝")||chat0.contains("navy blue")){
                chat0="深蓝色";
            }else if (chat0.contains("淡蓝")||chat0.contains("浅蓝")||chat0.contains("light blue")){
                chat0="淡蓝色";
            }else {
                chat0="蓝色";
            }
            setLightColor(chat0);
        }else if(chat0.contains("绿")||chat0.contains("green")){
            if (chat0.contains("深绿")||chat0.contains("dark green")){
                chat0="深绿色";
            }else {
                chat0="绿色";
            }
            setLightColor(chat0);
        }else if(chat0.contains("棕")||chat0.contains("brown")){
            chat0="棕色";
            setLightColor(chat0);
        }else if(chat0.contains("白")||chat0.contains("white")){
            chat0="白色";
            setLightColor(chat0);
        }else if(chat0.contains("灰")||chat0.contains("gray")){
            chat0="灰色";
            setLightColor(chat0);
        }else if(chat0.contains("黑")||chat0.contains("black")){
            chat0="黑色";
            setLightColor(chat0);
        }else if(chat0.contains("再见")||chat0.contains("拜拜")||chat0.contains("bye bye")){
            chat1=byeResponse();
            chatter.chat(chat1,1);
            // The 1500 ms delay lets the farewell reply show before the activity finishes.
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    chatter.getActivity().finish();
                }
            },1500);
        } else if("你好".equals(chat0)||"您好".equals(chat0)||"hello".equals(chat0)||"哈喽".equals(chat0)||"hi".equals(chat0)){
            // Needs the whole text to equal a greeting, so "hello there" or a greeting with extra
            // punctuation gets the negative reply.
            chat1=helloResponse();
            chatter.chat(chat1,1);
        }else {
            chatter.chat(negativeResponse(), 1);
        }
    }

    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
    public void onError(SpeechError speechError){
        chatter.chat(new String[]{speechError.getPlainDescription(false)},1);//报错信息
        chatter.toggleChatButton(true);
        chatter.instruct(chatter.getActivity().getResources().getString(R.string.mic_speak_butn));//"点击开始说话"
    }
    /**
     * A zero from getRGB counts as an unknown color: nothing is sent and a negative reply is
     * shown. Otherwise the RGB goes to LightManager's current group ID with a null third argument,
     * and a positive reply follows once setColor returns.
     */
    public void setLightColor(String color){
        if(LightManager.getLightManager().getRGB(color)!=0){
            IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(),LightManager.getLightManager().getRGB(color),null);
            chatter.chat(positiveResponse(),1);
        }else{
            chatter.chat(negativeResponse(),1);
        }

    }
    /**
     * Each reply helper draws nextInt(n), which yields 0 to n-1, and every value has a case, so
     * the last return only satisfies the compiler. Only a language of "en" selects the English
     * lines; any other value, empty included, gets Chinese.
     */
    private String[] helloResponse()
    {
        Random rand=new Random();
        if("en".equals(language)){
            switch (rand.nextInt(6)){
                case 0:
                    return new String[]{"Hello！"};
                case 1:
                    return new String[]{"Hi！"};
                case 2:
                    return new String[]{"What can I do to help you？"};
                case 3:
                    return new String[]{"Nice to meet you。"};
                case 4:
                    return new String[]{"Hello！"};
                case 5:
                    return new String[]{"Please。"};
            }
        }
        switch (rand.nextInt(6))
        {
            case 0:
                return new String[]{"你好呀。"};
            case 1:
                return new String[]{"嗨！"};
            case 2:
                return new String[]{"请问有什么可以帮到您？"};
            case 3:
                return new String[]{"很高兴见到你。"};
            case 4:
                return new String[]{"您好。"};
            case 5:
                return new String[]{"请说。"};
        }
        return new String[]{"你好呀。"};
    }
    private String[] byeResponse(){
        Random rand=new Random();
        if("en".equals(language)){
            switch (rand.nextInt(5)){
                case 0:
                    return new String[]{"See you again!"};
                case 1:
                    return new String[]{"Bye-bye！"};
                case 2:
                    return new String[]{"Waiting for you to come back。"};
                case 3:
                    return new String[]{"See you later。"};
                case 4:
                    return new String[]{"Look forward to meeting you next time。"};
            }
        }
        switch (rand.nextInt(5)){
            case 0:
                return new String[]{"再见。"};
            case 1:
                return new String[]{"拜拜！"};
            case 2:
                return new String[]{"等你回来。"};
            case 3:
                return new String[]{"一会见。"};
            case 4:
                return new String[]{"期待下次与您相遇。"};
        }
        return new String[]{"再见。"};
    }
    private String[] positiveResponse(){
        Random rand=new Random();
        if("en".equals(language)){
            switch (rand.nextInt(7)){
                case 0:
                    return new String[]{"OK。"};
                case 1:
                    return new String[]{"That's all right。"};
                case 2:
                    return new String[]{"As you wish。"};
                case 3:
                    return new String[]{"It is a great pleasure to serve you。"};
                case 4:
                    return new String[]{"I'm going to change right away。"};
                case 5:
                    return new String[]{"It has changed。"};
                case 6:
                    return new String[]{"It's hard not to knock me down。"};
            }
        }
        switch (rand.nextInt(7)){
            case 0:
                return new String[]{"好的。"};
            case 1:
                return new String[]{"没问题。"};
            case 2:
                return new String[]{"如你所愿。"};
            case 3:
                return new String[]{"为您服务，倍感荣幸。"};
            case 4:
                return new String[]{"我马上就变。"};
            case 5:
                return new String[]{"已经变好了。"};
            case 6:
                return new String[]{"这难不倒我。"};
        }
        return new String[]{"好的。"};
    }
    /**
     * Also shown by setLightColor when LightManager has no RGB for the matched color.
     */
    private String[] negativeResponse()
    {
        Random rand=new Random();
        if("en".equals(language)){
            switch (rand.nextInt(7)){
                case 0:
                    return new String[]{"Sorry, I don't know what you're talking about。"};
                case 1:
                    return new String[]{"I don't seem to understand。"};
                case 2:
                    return new String[]{"Excuse me, is it easy to say？"};
                case 3:
                    return new String[]{"I made some ignorant。"};
                case 4:
                    return new String[]{"I beg your pardon? I can't hear it clearly。"};
                case 5:
                    return new String[]{"The meaning of Chinese is too difficult to understand。"};
                case 6:
                    return new String[]{"I may not have the color you say, try a change of color。"};
            }
        }
        switch (rand.nextInt(7)){
            case 0:
                return new String[]{"对不起，我不知道您在说什么。"};
            case 1:
                return new String[]{"我好像不明白。"};
            case 2:
                return new String[]{"不好意思能说得简单一些吗？"};
            case 3:
                return new String[]{"我有些懵逼了。"};
            case 4:
                return new String[]{"你说什么？我听不清。"};
            case 5:
                return new String[]{"汉语的意思真是太难懂了。"};
            case 6:
                return new String[]{"你说的这个颜色我可能没有，换个颜色试试。"};
        }
        return new String[]{"对不起，我不知道您在说什么。"};
    }
}
