/*
 * Speech-recognition listener that turns spoken Chinese commands into scene runs or device on/off
 * operations for the current widget family, replying through the Chatter. Partial results are
 * buffered in sb until the last one arrives. The full text then goes through dehydrate to turn
 * spoken numerals into digits. Keyword checks then pick a path: scene execution, close, open,
 * greeting or a fallback reply. Scene and device names are matched against WidgetFamilyManager's
 * current family with Tools.isSamePinYin. Device commands go through WidgetMqttManager, whose
 * result code is turned into a reply by answerAfterOperateDev.
 */
package com.SmartHome.zhongnan.util;

import android.os.Bundle;
import android.util.Log;

import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.WidgetFamilyModel;
import com.SmartHome.zhongnan.model.manager.WidgetFamilyManager;
import com.SmartHome.zhongnan.util.Manager.WidgetMqttManager;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class WidgetSpeakRecognizer implements RecognizerListener {
    private Chatter chatter;
    /**
     * Index equals digit value, which is what lets dehydrate replace CHN_NUMBER[i] with i.
     */
    private String[] CHN_NUMBER = {"零","一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Holds result fragments across onResult calls until isLast; it is replaced with a fresh
     * builder once read.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * 操作和设备
     */
    private int operate;
    private String similarDevice;
    private String airTypeTemp;


    private String operateIr;
    public WidgetSpeakRecognizer(Chatter chatter){
        this.chatter = chatter;
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {

    }

    @Override
    public void onBeginOfSpeech() {
        // The indicator is updated only while the chatter reports itself enabled.
        if (chatter.isEnabled()) {
            chatter.toggleChatIndicator(0);
        }
    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {

        // Posted on every onResult call, including non-final fragments, before any buffering.
        EventMessage msg = new EventMessage("JSWidget_Speak_Over");
        EventBus.getDefault().post(msg);

        sb.append(results.getResultString());
        if (!isLast){
            return;
        }

        String speak_result = sb.toString();
        // Reset before parsing so the next utterance starts empty, even if the handling below
        // throws.
        sb = new StringBuilder();
        String init_result = dehydrate(speak_result);
        Log.i("speak", "speak=" + init_result+"init_result"+sb.toString());
        //-----首先恢复聊天按钮，防止转化出问题------
        chatter.toggleChatButton(true);
        try {

            //------判断控制情景------
            if (init_result.contains("情景")) {
                operateIr = null;
                // Everything after the first "情景" with Chinese comma and full stop removed is
                // taken as the scene name, so "打开情景回家。" yields "回家".
                String speakSceneName = init_result.substring(init_result.indexOf("情景") + 2).replaceAll("[，。]","");
                //------在当前家庭的情景列表中找名称相近的情景------

                SceneModel scene = getSceneBySimilarName(speakSceneName);
                if (scene != null) {
                    // Runs every base scene in the matched scene's listBase, each by its uuid and
                    // id, then gives one positive reply.
                    for (BaseSceneModel tempScene : scene.listBase) {
                        WidgetMqttManager.getWidgetMqttManager().executeScene(tempScene.uuid, tempScene.id);
                    }
                    chatter.chat(positiveResponse(), 1);
                }
                else {
                    chatter.chat(cantFindSceneResponse(), 1);
                }
            }
            else {
                //------非情景控制，首先判断普通开关能否对上------
                boolean isClose = init_result.contains("关");
                boolean isCloseActive = init_result.contains("关闭");
                boolean isCloseLive = init_result.contains("关掉");
                boolean isHello = init_result.contains("你好");
                boolean isOpen = init_result.contains("开");
                boolean isOpenActive = init_result.contains("打开");
                boolean isOpenLive = init_result.contains("开启");
                boolean isHi = init_result.contains("您好");
                boolean isHello2 = init_result.contains("hello");
                boolean isHa = init_result.contains("哈喽");
                boolean isHei = init_result.contains("喂");
                //判断关闭设备
                if ((isClose || isCloseActive || isCloseLive) && (!isOpen || init_result.indexOf("关") < init_result.indexOf("开"))) {
                    int startIndex = 0;
                    // Two-character verbs are checked before the single "关" so the device name
                    // starts after the whole verb; "关闭空调" gives startIndex 2 and the name "空调".
                    if(isCloseActive){
                        startIndex = init_result.indexOf("关闭")+2;
                    }else if(isCloseLive){
                        startIndex = init_result.indexOf("关掉")+2;
                    }else if(isClose){
                        startIndex = init_result.indexOf("关")+1;
                    }
                    // Strips sentence particles and punctuation so only the device name is
                    // compared; "关掉灯吧。" yields "灯".
                    String speakDevice = init_result.substring(startIndex).replaceAll("[吧呀啊呃额嗯吗。，]","");
                    similarDevice = null;
                    if (!operateDevOrYk(speakDevice, 0,init_result)) {
                        chatter.chat(cantFindResponse(speakDevice), 1);
                    }
                }
                //判断开启设备
                else if (isOpen || isOpenActive||isOpenLive) {
                    int startIndex = 0;
                    // Same order as the close branch; "打开" and "开启" also contain "开", so the
                    // longer forms must be tested first to skip both characters.
                    if(isOpenActive){
                        startIndex = init_result.indexOf("打开")+2;
                    }else if(isOpenLive){
                        startIndex = init_result.indexOf("开启")+2;
                    }else if(isOpen){
                        startIndex = init_result.indexOf("开")+1;
                    }
                    String speakDevice = init_result.substring(startIndex)
                                    .replaceAll("[吧呀啊呃额嗯吗。，]","");
                    similarDevice = null;
                    if (!operateDevOrYk(speakDevice, 1,init_result)) {
                        chatter.chat(cantFindResponse(speakDevice), 1);
                    }
                }
                else if (isHello||isHi||isHello2||isHa||isHei) {
                    // Greetings are checked only after open and close, so a command that also
                    // contains a greeting is still treated as a command.
                    chatter.chat(helloResponse(), 1);
                }
                else {
                    chatter.chat(negativeResponse(), 1);
                }
            }

        }catch (Exception e){
            // Any runtime failure during parsing or device control becomes a generic error reply
            // instead of escaping the listener.
            e.printStackTrace();
            chatter.chat(exceptionResponse(), 1);
        }finally {
            // Runs on every path, including exceptions, so the chatter's long-press state is
            // restored after each final result.
            chatter.toggleChatLong(true);
        }

    }



    @Override
    public void onError(SpeechError speechError) {
        // The error path repeats the success path's cleanup: it shows the error text, restores the
        // chat button, posts the same end-of-speech event and restores long press.
        Log.e("speak", "speak=" + speechError.toString());
        chatter.chat(new String[]{speechError.getPlainDescription(false)}, 1);
        chatter.toggleChatButton(true);
        EventMessage msg = new EventMessage("JSWidget_Speak_Over");
        EventBus.getDefault().post(msg);
        chatter.toggleChatLong(true);
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    /**
     * 处理字符，如果汉字语音有数字，需要转换成阿拉伯数字
     * @param inputString 汉字语音（口语）
     * @return            阿拉伯数字语句（便于判断）
     */
    private String dehydrate(String inputString){
        // Each Chinese digit is replaced first, so "二十五" becomes "2十5" before "十" is resolved by
        // context.
        String outString = inputString;
        for(int i = 0; i <= 9; i++){
            outString = outString.replaceAll(CHN_NUMBER[i], "" + i);
        }
        // Matches "十" at the start or after a non-digit and followed by a digit: "十1" becomes
        // "11". Each branch replaces every "十" in the string.
        if (outString.matches("(.*\\D)?十\\d.*")) {    //十一
            outString = outString.replaceAll("十","1");
        } else if (outString.matches(".*\\d十\\D*")) {   //二十，三十大
            outString = outString.replaceAll("十","0");
        } else if (outString.matches(".*\\D*十\\D*")) {  //十
            outString = outString.replaceAll("十","10");
        } else if (outString.matches(".*\\d十\\d.*")) {  //二十五
            outString = outString.replaceAll("十","");
        }
        return outString;
    }

    private SceneModel getSceneBySimilarName(String speakSceneName){
        // Returns null when there is no current family; otherwise returns the first scene, in list
        // order, whose name isSamePinYin accepts.
        WidgetFamilyModel familyModel = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily();
        if(familyModel != null){
            Tools tools = new Tools();
            for(SceneModel sMode : familyModel.scenes){
                if(tools.isSamePinYin(sMode.name,speakSceneName)){
                    return sMode;
                }
            }
        }
        return null;
    }

    /**
     * 积极反馈文案，主要用于情景控制、设备控制
     */
    private String[] positiveResponse(){
        Random random = new Random();
        // nextInt(11) yields 0 to 10, each of which has a case, so the trailing return exists only
        // to satisfy the compiler.
        switch (random.nextInt(11)){
            case 0: return new String[]{"好的。"};
            case 1: return new String[]{"没问题。"};
            case 2: return new String[]{"如你所愿。"};
            case 3: return new String[]{"简单。"};
            case 4: return new String[]{"嗯！"};
            case 5: return new String[]{"OK。"};
            case 6: return new String[]{"这难不倒我。"};
            case 7: return new String[]{"可以。"};
            case 8: return new String[]{"这太简单了。"};
            case 9: return new String[]{"明白。"};
            case 10: return new String[]{"搞定。"};
        }
        return new String[]{"好的。"};
    }
    /**
     * 找不到情景的文案
     */
    private String[] cantFindSceneResponse(){
        return new String []{"我没有找到这个情景，您确定说对名字了吗？"};
    }
    /**
     * 问候语文案
     */
    private String[] helloResponse(){
        Random random = new Random();
        // nextInt(6) yields 0 to 5, all covered by the cases.
        switch (random.nextInt(6)){
            case 0: return new String[]{"你好呀。"};
            case 1: return new String[]{"嗨！"};
            case 2: return new String[]{"请问有什么可以帮到您？"};
            case 3: return new String[]{"很高兴见到你。"};
            case 4: return new String[]{"您好。"};
            case 5: return new String[]{"请说。"};
        }
        return new String[]{"你好呀。"};
    }
    /**
     * 消极反馈，智能家居聊天系统，无法识别出您说的什么话
     */
    private String[] negativeResponse(){
        Random random = new Random();
        // nextInt(12) yields 0 to 11, all covered by the cases.
        switch (random.nextInt(12)){
            case 0: return new String[]{"对不起，我不知道您在说什么。"};
            case 1: return new String[]{"我好像不明白。"};
            case 2: return new String[]{"不好意思能说得简单一些吗？"};
            case 3: return new String[]{"我有些懵逼了。"};
            case 4: return new String[]{"我没听明白。"};
            case 5: return new String[]{"汉语的意思真是太难懂了。"};
            case 6: return new String[]{"我不是很懂。"};
            case 7: return new String[]{"能换一种说法吗？"};
            case 8: return new String[]{"我在努力听懂您的意思。"};
            case 9: return new String[]{"我不太懂您的意思。"};
            case 10: return new String[]{"让我揣摩揣摩您的意思。"};
            case 11: return new String[]{"抱歉，能再说一次吗？"};
        }
        return new String[]{"对不起，我不知道您在说什么。"};
    }

    /**
     * 操作设备
     * deviceOperate 	0 关 1开
     *
     *   设备开关判断后的返回
     */
    private boolean operateDevOrYk(String sName, int deviceOperate,String init_result) {
        // Only the first matching device, in allDevices order, is operated even when several names
        // match.
        List<DeviceModel> similarNameWigets = findDevBySimilarName(sName);
        if (!similarNameWigets.isEmpty()) {  //---如果发现有设备---
            init_result = init_result.replace(sName, similarNameWigets.get(0).name);
            // The reply depends on the code returned by WidgetMqttManager.operate; once a device
            // is found, true is returned whatever that code is, so the caller's "cannot find"
            // reply only follows an empty match list.
            answerAfterOperateDev(WidgetMqttManager.getWidgetMqttManager().operate(similarNameWigets.get(0), deviceOperate).getCode(),
                    similarNameWigets.get(0).name);
            return true;
        }
        return false;
    }

    private List<DeviceModel> findDevBySimilarName(String sName) {
        List<DeviceModel> similarNameWigets = new ArrayList<>();
        Tools tools = new Tools();
        WidgetFamilyModel familyModel = WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily();
        // Returns an empty list when there is no current family or it has no device list, which
        // the caller treats as not found.
        if (familyModel != null && familyModel.allDevices != null) {
            for (DeviceModel tempDev : familyModel.allDevices) {
                if (tools.isSamePinYin(tempDev.name,sName)) {
                    similarNameWigets.add(tempDev);
                }
            }
        }
        return similarNameWigets;
    }

    /**
     * 根据操作结果码回复
     * @param msgDesc  操作结果码
     * @param idOrName 设备名字
     */
    private void answerAfterOperateDev(int msgDesc,String idOrName){
        // Codes not handled below (for example 8) produce no reply at all.
        if(msgDesc == 1){
            chatter.chat(positiveResponse(), 1);
        }
        else if(msgDesc == 5){
            chatter.chat(devOfflineResponse(), 1);
        }
        else if(msgDesc == 6){
            chatter.chat(gatewayOfflineResponse(idOrName), 1);
        }
        else if(msgDesc == -1){
            chatter.chat(exceptionResponse(), 1);
        }
        else if(msgDesc == 0){
            chatter.chat(mqttExceptionResponse(), 1);
        }
        else if(msgDesc == 3){
            chatter.chat(new String[]{idOrName+"已经是关着的了"}, 1);
        }
        else if(msgDesc == 2){
            chatter.chat(new String[]{idOrName+"已经是开着的了"}, 1);
        }
        else if(msgDesc == 7){
            // Code 7 uses the device name, while code 4 has a fixed door-lock message.
            chatter.chat(new String[]{"为了您的安全，"+idOrName+"这类设备不能关闭"}, 1);
        }
        else if(msgDesc == 4){
            chatter.chat(new String[]{"门锁只能打开，不能关闭"}, 1);
        }
        else if(msgDesc == 9){
            chatter.chat(new String[]{idOrName+"的声音已经关闭了"}, 1);
        }
        else if(msgDesc == 10){
            chatter.chat(new String[]{idOrName+"的声音已经打开了"}, 1);
        }
    }

    /**
     * 控制设备失败
     */
    private String[] exceptionResponse(){
        return new String[]{"对不起，发生了一个小错误"};
    }
    /**
     * mqtt断线重连
     */
    private String[] mqttExceptionResponse(){
        return new String[]{"网络重新连接中，请再说一次。"};
    }

    /**
     * 遥控中心离线
     */
    private String[] ykOfflineResponse(){
        return new String[]{"遥控中心已经离线"};
    }
    /**
     * 设备离线
     */
    private String[] devOfflineResponse(){
        return new String[]{"设备已离线，可能无法正常控制"};
    }

    /**
     * 网关离线
     */
    private String[] gatewayOfflineResponse(String gatewayName){
        return new String[]{gatewayName+"的网关已经离线，可能无法正常控制"};
    }

    /**
     * 找不到该设备
     */
    private String[] cantFindResponse(String deviceName){
        // Quotes the device name after particle stripping, not the full utterance.
        return new String[]{"在当前家庭中找不到"+deviceName+"这个设备"};
    }
}
