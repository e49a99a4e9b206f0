/*
 * Turns speech recognition callbacks into smart-home actions and chat replies. Partial results
 * collect in a string builder until the last one arrives. onResult then cleans the sentence and
 * tests it against a fixed order of keyword branches: a reply to a pending question, a sweep
 * direction, an open/close command, an air-conditioner mode, a sweep, a two-digit temperature, a
 * scene, page navigation and small talk. Targets are looked up in the current family's rooms,
 * commands go out through the MQTT and YK managers, and chat replies are posted through the
 * Chatter. A pending question survives between utterances in ask, similarDevice, operateIr and
 * operate; the ask methods set it, and onResult's finally block clears it unless the sentence just
 * handled raised a new one.
 */
package com.SmartHome.zhongnan.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.AirIndexModel;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.VibratorManager;
import com.SmartHome.zhongnan.util.Speech.OperateDevice;
import com.SmartHome.zhongnan.util.Speech.OperateDeviceResult;
import com.SmartHome.zhongnan.util.Speech.OperateYKResult;
import com.SmartHome.zhongnan.util.Speech.SpeakOperateResult;
import com.SmartHome.zhongnan.util.Speech.SpeakResultManager;
import com.SmartHome.zhongnan.util.Speech.SpeechManager;
import com.SmartHome.zhongnan.view.Activity.CameraActivity;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.FamilyActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.IrActivity;
import com.SmartHome.zhongnan.view.Activity.IrYKActivity;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One instance serves a whole conversation: the recognizer calls back into it for each utterance,
 * and its fields carry the pending question and partial text from one callback to the next.
 */
public class MyRecognizerListener implements RecognizerListener {

    /**
     * Every chat message, prompt, button state and activity used by the listener is reached
     * through this object, so it must stay attached to a live activity while recognition runs.
     */
    private Chatter chatter;

    /**
     * Cleared when a final or partial result arrives and when recognition fails; nothing in this
     * class sets it back to true.
     */
    public boolean isSpeaking;

    /**
     * Clears the air mode remembered by voice, so the first temperature command picks cooling or
     * heating from the number itself. The pool keeps 3 core threads, grows to 5, lets extra
     * threads idle for 1 second and queues up to 128 tasks before execute throws. The Handler
     * field is created during construction, so the constructing thread needs a Looper.
     */
    public MyRecognizerListener(Chatter chatter) {
        this.chatter = chatter;
        YKManager.getykManager().setVoiceAirType("");
        poolExecutor=new ThreadPoolExecutor(3,5,1, TimeUnit.SECONDS,new LinkedBlockingDeque<Runnable>(128));
        tools = new Tools();
    }

    @Override
    public void onBeginOfSpeech() {
        // The vibration and the "start speaking" prompt appear only while the chatter reports
        // itself enabled; the indicator toggle sits inside the same guard.
        if (chatter.isEnabled()) {
            chatter.toggleChatIndicator(0);
            VibratorManager.getVibratorManager().vibrateShort();
            chatter.instruct(chatter.getActivity().getString(R.string.start_speaking));
        }
    }

    @Override
    public void onEndOfSpeech() {
        // Shown as soon as the user stops talking, before any result is delivered; onResult or
        // onError later replaces it with the ready prompt.
        chatter.instruct(chatter.getActivity().getString(R.string.recognizing));
    }

    /**
     * Holds the outcome of the most recent batch of device operations whose replies asked for
     * details, so a later "yes" can expand them through handleResult with its second argument set
     * to true.
     */
    private ArrayList<SpeakOperateResult> operateResultList = new ArrayList<>();
    /**
     * Runs the batch of open/close operations off the calling thread, because each device is sent
     * in turn with a 200 ms pause between them.
     */
    private ThreadPoolExecutor poolExecutor;
    /**
     * Keeps the full sentence of a mode command that found no exact remote, so that after the user
     * confirms a suggested remote, switchAirType can replay that sentence and still apply a
     * temperature spoken with the mode.
     */
    private String airTypeTemp;

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        Log.i("speak", "onResult: similarDevice = " + similarDevice + "; operateIr = " + operateIr + "; operate = " + operate);
        // A final or partial result ends the spoken phase, so the flag drops before any text is
        // checked.
        isSpeaking=false;
        // Each partial result is appended as raw text; work starts only on the last one, so
        // earlier calls return right after appending.
        sb.append(results.getResultString());
        if (!isLast) {
            return;
        }
        String text = sb.toString();

        // The builder is replaced before any matching, so the next utterance starts empty even
        // when the branches below throw.
        sb = new StringBuilder();
        // Every keyword test below runs on the text returned by tools.dehydrate, not on the raw
        // recognizer output.
        text = tools.dehydrate(text);
        chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));
        // Re-enables the speak button before handling, so the user can talk again while a
        // background batch is still sending commands.
        chatter.toggleChatButton(true);
        // Reset for this sentence; any branch that asks a follow-up sets it back to true, and the
        // finally block then keeps the pending question instead of clearing it.
        isAsking = false;
        try {
            // An answer is an exact whole-sentence match against the fixed yes and no word lists,
            // so "是的呀" or "yes please" falls through to the command branches.
            if (isAnswer(text)) {
                if (isPositiveAnswer(text)) {
                    Log.d("Asking", "onResult: " + ask);
                    // Both question kinds carry a suggested name in similarDevice. operateIr is
                    // filled only by askOperateSimilarIr, so its presence picks the remote path,
                    // and its value picks the action: a mode word, a sweep word or a temperature.
                    if (ask == Ask.SIMILAR_DEVICE || ask == Ask.SWIPE) {
                        if (operateIr != null) {
                            if (operateIr.contains("制冷") || operateIr.contains("除湿") || operateIr.contains("送风")
                                    || operateIr.contains("制热") || operateIr.contains("自动")) {
                                // Full-width full stops and commas are stripped before the name is
                                // matched again. The confirming word (such as "是") is passed as
                                // text, so the echo shows that word, and the sentence kept in
                                // airTypeTemp may be replayed.
                                switchAirType(similarDevice.replaceAll("[。，]", ""), operateIr, text, true);
                            } else if (operateIr.contains("扫风") || operateIr.contains("上下") || operateIr.contains("左右")) {
                                windAir(similarDevice.replaceAll("[。，]", ""), operateIr, text);
                            } else {
                                //设置温度
                                if (!"".equals(contains(operateIr))) {
                                    ThermostatAir(similarDevice.replaceAll("[。，]", ""), contains(operateIr).split("_")[1], text, true);
                                }
                            }
                        } else {
                            // operate is 1 for open, 0 for close and 2 for stop, as set by
                            // askOpenOrCloseSimilarDevice; stopSimilarDev is the caller that
                            // passes 2.
                            if (operate == 1) {
                                operateDevOrYk(similarDevice, 1, text);
                            } else if (operate == 0) {
                                operateDevOrYk(similarDevice, 0, text);
                            } else if (operate == 2) {
                                stopDev(similarDevice, text);
                            }
                        }
                    } else if (ask == Ask.OPERATE_DETAIL) {
                        // The stored results from the last batch are expanded with the detail
                        // flag, and each returned line is posted as its own reply with kind 2.
                        chatter.chat(new String[]{text}, 0);
                        for (String s : SpeakResultManager.getSpeakResultManager().handleResult(operateResultList, true)) {
                            chatter.chat(new String[]{s}, 2);
                        }
                    } else {
                        // A "yes" with no pending question (ask is NONE or null) cannot be acted
                        // on, so it is answered as not understood.
                        chatter.chat(new String[]{text}, 0);
                        chatter.chat(negativeResponse(), 1);
                    }
                } else if (isNegativeAnswer(text)) {
                    chatter.chat(new String[]{text}, 0);
                    // Declining a suggested device gets a short acknowledgement; a "no" with
                    // nothing suggested is treated as not understood.
                    if (similarDevice != null) chatter.chat(getItResponse(), 1);
                    else chatter.chat(negativeResponse(), 1);
                }
            } else if (text.contains("上下") && similarDevice != null && "扫风".equals(operateIr)) {
                operateIr = "上下";
                // windAir returns false when no room has a remote matching the name by
                // similar-name lookup; the perhaps-name search then offers the closest remote and
                // asks again.
                if (!windAir(similarDevice, operateIr, text)) {
                    windAirByPerhapsName(similarDevice, operateIr);
                }
            } else if (text.contains("左右") && similarDevice != null && "扫风".equals(operateIr)) {
                operateIr = "左右";
                if (!windAir(similarDevice, operateIr, text)) {
                    windAirByPerhapsName(similarDevice, operateIr);
                }
            } else if (SpeechManager.getSpeechManager().isOpenOrClose(text)) {

                // Punctuation is removed before handleSpeechWord resolves the sentence against the
                // current family into OperateDevice entries; an empty list means nothing matched.
                text = text.replaceAll("[。，]", "");
                //开关设备
                String finalText = text;
                List<OperateDevice> operateDevices = SpeechManager.getSpeechManager().handleSpeechWord(text, FamilyManager.getFamilyManager().getCurrentFamily());
                //开关情景模式
                if (operateDevices.size() <= 0) {
                    SceneModel sceneModel = SceneManager.getSceneManager().getSceneBySimilarName(text);
                    if (sceneModel != null) {
                        chatter.chat(new String[]{sceneModel.name}, 0);
                        for (BaseSceneModel baseScene : sceneModel.listBase) {
                            MqttManager.getMqttManager().executeScene(baseScene.uuid, baseScene.id);
                        }
                        chatter.chat(positiveResponse(), 1);
                    } else {
                        if (FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices.size() > 0) {
                            // For "打开客厅灯", the open keywords are tried in order, "开" is found at
                            // index 1, and the remainder "客厅灯" becomes the name passed to
                            // operateDevOrYk with type 1.
                            String deviceName2 = isOpenOperation(text);
                            if (deviceName2 != null) {
                                //开
                                if (!operateDevOrYk(deviceName2, 1, text)) {
                                    chatter.chat(new String[]{text}, 0);

                                    // The not-found reply names the target generically, in Chinese
                                    // or English depending on the app's current locale language.
                                    if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                                        chatter.chat(cantFindResponse("该设备"), 1);
                                    } else {
                                        chatter.chat(cantFindResponse("this device"), 1);
                                    }
                                }
                            } else {
                                // Close keywords are tried only when no open keyword left a
                                // non-empty name; "打开" contains "开" and so is read as an open
                                // command first.
                                deviceName2 = isCloseOperation(text);
                                if (deviceName2 != null) {
                                    //关
                                    if (!operateDevOrYk(deviceName2, 0, text)) {
                                        chatter.chat(new String[]{text}, 0);
                                        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                                            chatter.chat(cantFindResponse("该设备"), 1);
                                        } else {
                                            chatter.chat(cantFindResponse("this device"), 1);
                                        }
                                    }
                                } else {
                                    chatter.chat(new String[]{text}, 0);
                                    chatter.chat(negativeResponse(), 1);
                                }
                            }
                        } else {
                            // Without Wi-Fi devices there is nothing further to search, so the
                            // reply depends only on whether the sentence reads as an open or close
                            // command.
                            chatter.chat(new String[]{text}, 0);
                            if (SpeechManager.getSpeechManager().isOpenOrClose(text)) {
                                if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                                    chatter.chat(cantFindResponse("该设备"), 1);
                                } else {
                                    chatter.chat(cantFindResponse("this device"), 1);
                                }
                            } else {
                                chatter.chat(negativeResponse(), 1);
                            }
                        }
                    }
                }
                // When handleSpeechWord did resolve entries, the cleaned sentence is echoed once
                // here, before the background task posts its results.
                if (operateDevices.size() > 0) {
                    chatter.chat(new String[]{finalText}, 0);
                }
                // Filled only by the background task below; the UI thread does not read it after
                // the task has been queued.
                ArrayList<SpeakOperateResult> speakOperateResultList = new ArrayList<>();
                // Runs on a pool thread. Each OperateDevice carries either a single device or
                // remote, or a list of them, plus an action whose oprate value -1 means no
                // operation. The two nested tests send list entries to the loops further down and
                // single entries to the code just below.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (OperateDevice operateDevice : operateDevices) {
                            if (operateDevice.getDevice() != null || operateDevice.getDevices() == null) {
                                if (operateDevice.getYkModel() != null || operateDevice.getYkModels() == null) {
                                    // A single device with a usable action: security, fingerprint
                                    // door locks and curtains get special handling, and every
                                    // other device gets a plain MQTT operate with the action's
                                    // value.
                                    if (operateDevice.getDevices() == null && operateDevice.getDevice() != null && operateDevice.getAction().getOprate() != -1) {
                                        // The security system is matched by its Chinese name or by
                                        // type "security" and is switched through FamilyManager
                                        // rather than by direct MQTT.
                                        if ("安防系统".equals(operateDevice.getDevice().getName()) || "security".equals(operateDevice.getDevice().getType())) {
                                            FamilyManager.getFamilyManager().operateSecurity(operateDevice.getAction().getOprate());
                                        } else if (operateDevice.getDevice().getType().equals("door_lock_1")) {
                                            //开关开门
                                            if (operateDevice.getAction().getOprate() == 1) {
                                                // openFinger builds dialogs, so it is posted to the
                                                // activity's UI thread instead of running on the
                                                // pool thread.
                                                chatter.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        openFinger(operateDevice.getDevice());
                                                    }
                                                });
                                            } else {
                                                // A fingerprint lock can only be opened by voice;
                                                // any close request gets this reply and sends
                                                // nothing.
                                                chatter.chat(new String[]{"指纹门锁只能打开，不能关闭"}, 1);
                                            }
                                        } else if (DeviceManager.getDeviceManager().isCurtain(operateDevice.getDevice().getType())) {
                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            // A curtain action whose name contains "停" sends two
                                            // MqttOperation entries, "touch" and "touch_1", both
                                            // with value 0; other curtain actions use the action's
                                            // numeric value.
                                            if (operateDevice.getAction().getName().contains("停")) {
                                                MqttOperation configOperat = new MqttOperation("touch", 0);
                                                MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                                                OperateDeviceResult singleResult = new OperateDeviceResult(operateDevice.getDevice(), MqttManager.getMqttManager().operate(operateDevice.getDevice(), configOperat, configOperat2));
                                                speakOperateResult.setOperateDeviceResult(singleResult);
                                                speakOperateResultList.add(speakOperateResult);
                                            } else {
                                                OperateDeviceResult singleResult = new OperateDeviceResult(operateDevice.getDevice(), MqttManager.getMqttManager().operate(operateDevice.getDevice(), operateDevice.getAction().getOprate()));
                                                speakOperateResult.setOperateDeviceResult(singleResult);
                                                speakOperateResultList.add(speakOperateResult);
                                            }
                                        } else {
                                            String deviceName;
                                            // Only the log text depends on the action value; the
                                            // device is operated with that value unchanged just
                                            // below.
                                            if (operateDevice.getAction().getOprate() == 0) {
                                                deviceName = "关闭  one_deviceRoomName:  " + operateDevice.getDevice().getRoom().getName() + "   one_deviceName:   " + operateDevice.getDevice().getName();
                                            } else {
                                                deviceName = "打开  one_deviceRoomName:  " + operateDevice.getDevice().getRoom().getName() + "   one_deviceName:   " + operateDevice.getDevice().getName();
                                            }
                                            Log.d("SpeechManager", deviceName);
                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            OperateDeviceResult singleResult = new OperateDeviceResult(operateDevice.getDevice(), MqttManager.getMqttManager().operate(operateDevice.getDevice(), operateDevice.getAction().getOprate()));
                                            speakOperateResult.setOperateDeviceResult(singleResult);
                                            speakOperateResultList.add(speakOperateResult);
                                        }
                                    }
                                    // A single remote is opened when oprate is 1; any other value
                                    // except -1 sends the close command. The result joins the list
                                    // used for the spoken summary.
                                    if (operateDevice.getYkModels() == null && operateDevice.getYkModel() != null && operateDevice.getAction().getOprate() != -1) {
                                        SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                        speakOperateResult.setOperateYKResult(new OperateYKResult(operateDevice.getYkModel(), (operateDevice.getAction().getOprate() == 1 ? openYK(operateDevice.getYkModel()) : closeYK(operateDevice.getYkModel()))));
                                        speakOperateResultList.add(speakOperateResult);
                                        String deviceName;
                                        if (operateDevice.getAction().getOprate() == 0) {
                                            deviceName = "关闭  one_ykRoomName:  " + operateDevice.getYkModel().getRoom().getName() + "   one_ykName:   " + operateDevice.getYkModel().getName();
                                        } else {
                                            deviceName = "打开  one_ykRoomName:  " + operateDevice.getYkModel().getRoom().getName() + "   one_ykName:   " + operateDevice.getYkModel().getName();
                                        }
                                        Log.d("SpeechManager", deviceName);
                                    }
                                } else {
                                    // Every remote in the list gets the same open or close
                                    // command, one at a time, with a 200 ms pause after each.
                                    for (YKModel ykModel : operateDevice.getYkModels()) {

                                        SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                        speakOperateResult.setOperateYKResult(new OperateYKResult(ykModel, (operateDevice.getAction().getOprate() == 1 ? openYK(ykModel) : closeYK(ykModel))));
                                        speakOperateResultList.add(speakOperateResult);
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException interruptedException) {
                                            interruptedException.printStackTrace();
                                        }
                                    }
                                    int length = operateDevice.getYkModels().size();
                                }
                            } else {
                                // Every device in the list gets the action. A security entry
                                // switches the whole security system through FamilyManager, so
                                // several security entries switch it once per entry.
                                for (DeviceModel device : operateDevice.getDevices()) {
                                    if (!"安防系统".equals(device.getName()) && !"security".equals(device.getType())) {
                                        // In a list, a fingerprint lock is opened through the
                                        // password dialog when oprate is 1; otherwise it is
                                        // skipped with no reply and no entry in the results.
                                        if (device.getType().equals("door_lock_1")) {
                                            //开关开门
                                            if (operateDevice.getAction().getOprate() == 1) {
                                                chatter.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        openFinger(device);
                                                    }
                                                });
                                            }
                                        } else if (DeviceManager.getDeviceManager().isCurtain(device.getType())) {
                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            if (operateDevice.getAction().getName().contains("停")) {
                                                MqttOperation configOperat = new MqttOperation("touch", 0);
                                                MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                                                OperateDeviceResult singleResult = new OperateDeviceResult(device, MqttManager.getMqttManager().operate(device, configOperat, configOperat2));
                                                speakOperateResult.setOperateDeviceResult(singleResult);
                                                speakOperateResultList.add(speakOperateResult);
                                            } else {
                                                OperateDeviceResult singleResult = new OperateDeviceResult(device, MqttManager.getMqttManager().operate(device, operateDevice.getAction().getOprate()));
                                                speakOperateResult.setOperateDeviceResult(singleResult);
                                                speakOperateResultList.add(speakOperateResult);
                                            }
                                        } else {
                                            Log.d("SpeechManager", "deviceName: " + device.getName());
                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            OperateDeviceResult singleResult = new OperateDeviceResult(device, MqttManager.getMqttManager().operate(device, operateDevice.getAction().getOprate()));
                                            speakOperateResult.setOperateDeviceResult(singleResult);
                                            speakOperateResultList.add(speakOperateResult);
                                        }
                                    } else {
                                        FamilyManager.getFamilyManager().operateSecurity(operateDevice.getAction().getOprate());
                                    }
                                    try {
                                        // Same 200 ms gap as for remotes, applied after each
                                        // listed device, including skipped locks and security
                                        // entries.
                                        Thread.sleep(200);
                                    } catch (InterruptedException interruptedException) {
                                        interruptedException.printStackTrace();
                                    }
                                }
                                int length = operateDevice.getDevices().size();
                            }
                        }
                        // The flag is set here, before the replies are posted to the UI thread, so
                        // the check below sees it.
                        boolean[] needDetail = {false};
                        // Builds the reply lines from every recorded result without the detail
                        // flag; a line containing "详情" means a fuller report is available.
                        ArrayList<String> result = SpeakResultManager.getSpeakResultManager().handleResult(speakOperateResultList, false);
                        for (String s : result) {
                            if (s.contains("详情")) {
                                needDetail[0] = true;
                            }
                        }
                        // Replies are posted back to the UI thread in the order handleResult
                        // returned them.
                        chatter.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (String s : result) {
                                    chatter.chat(new String[]{s}, 1);
                                }
                            }
                        });
                        Log.d("Asking", "needDetail: " + needDetail[0]);
                        // This check runs on the pool thread, apart from onResult's finally block.
                        // When details exist, the results are copied into operateResultList and
                        // askDetail sets the pending OPERATE_DETAIL question, so a following "yes"
                        // expands them.
                        if (needDetail[0]) {
                            operateResultList.clear();
                            operateResultList.addAll(speakOperateResultList);
                            askDetail();
                        }
                    }
                };
                // From here onResult goes on without waiting, so its finally block may run before
                // the commands are sent.
                poolExecutor.execute(runnable);
                //自定义电器暂不支持语音控制
                if (operateDevices.size() > 0) {
                    boolean hasCustom = false;
                    for (OperateDevice operateDevice : operateDevices) {
                        if (operateDevice.getYkModels() == null && operateDevice.getYkModel() != null) {
                            if (operateDevice.getYkModel().getType() == 0) {
                                hasCustom = true;
                            }
                        }
                    }
                    if (hasCustom) {
                        chatter.chat(new String[]{"语音暂不支持控制自定义电器哦"}, 1);
                    }
                }
            } else if (text.contains("制冷") || text.contains("除湿") || text.contains("送风") || text.contains("制热") || text.contains("自动") ||
                    text.toLowerCase().contains("refrigeration mode") || text.toLowerCase().contains("heating mode")
                    || text.toLowerCase().contains("supply mode") || text.toLowerCase().contains("dehumidification mode") || text.toLowerCase().contains("auto mode")) {
                // The device name is the text before the mode word. For "客厅空调制冷" the word starts
                // at index 4, giving "客厅空调". English phrases drop one more character for the space
                // before the mode phrase. Chinese words are tested first, so they take priority
                // when both appear.
                String deviceName1 = "";
                String air = "";
                if (text.contains("制冷")) {
                    deviceName1 = text.substring(0, text.indexOf("制冷"));
                    air = "制冷";
                } else if (text.contains("除湿")) {
                    deviceName1 = text.substring(0, text.indexOf("除湿"));
                    air = "除湿";
                } else if (text.contains("送风")) {
                    deviceName1 = text.substring(0, text.indexOf("送风"));
                    air = "送风";
                } else if (text.contains("制热")) {
                    deviceName1 = text.substring(0, text.indexOf("制热"));
                    air = "制热";
                } else if (text.contains("自动")) {
                    deviceName1 = text.substring(0, text.indexOf("自动"));
                    air = "自动";
                } else if (text.toLowerCase().contains("refrigeration mode")) {
                    // For "living room ac heating mode" the phrase starts at index 15, so
                    // substring(0, 14) gives "living room ac".
                    deviceName1 = text.substring(0, text.toLowerCase().indexOf("refrigeration mode") - 1);
                    air = "制冷";
                } else if (text.toLowerCase().contains("heating mode")) {
                    deviceName1 = text.substring(0, text.toLowerCase().indexOf("heating mode") - 1);
                    air = "制热";
                } else if (text.toLowerCase().contains("supply mode")) {
                    deviceName1 = text.substring(0, text.toLowerCase().indexOf("supply mode") - 1);
                    air = "送风";
                } else if (text.toLowerCase().contains("dehumidification mode")) {
                    deviceName1 = text.substring(0, text.toLowerCase().indexOf("dehumidification mode") - 1);
                    air = "除湿";
                } else if (text.toLowerCase().contains("auto mode")) {
                    deviceName1 = text.substring(0, text.toLowerCase().indexOf("auto mode") - 1);
                    air = "自动";
                }
                deviceName1 = deviceName1.replaceAll("[。，]", "");
                // Cleared so that switchAirType's replay step does not reuse a sentence from an
                // earlier mode command.
                airTypeTemp = null;
                // On a miss the full sentence is remembered in airTypeTemp, echoed, and the
                // closest remote by perhaps-name is offered as a question.
                if (!switchAirType(deviceName1, air, text, true)) {
                    airTypeTemp = text;
                    chatter.chat(new String[]{text}, 0);
                    switchAirTypeByPerhapsName(deviceName1, air);
                }
            } else if (text.contains("扫风")) {
                String deviceName1 = "";
                String sweep = "扫风";
                // With a direction word, the two characters before "扫风" are that direction. For
                // "卧室空调上下扫风", "扫风" is at index 6, so the name becomes "卧室空调".
                if (text.contains("上下扫风") || text.contains("左右扫风")) {
                    deviceName1 = text.substring(0, text.indexOf("扫风") - 2);
                    deviceName1 = deviceName1.replaceAll("[。，]", "");
                    if (text.contains("上下扫风")) sweep = "上下扫风";
                    else sweep = "左右扫风";
                } else if (text.contains("扫风")) {
                    deviceName1 = text.substring(0, text.indexOf("扫风"));
                    sweep = "扫风";
                }
                // A bare "扫风" on a matched remote asks for up-down or left-right rather than
                // sending a command.
                if (!windAir(deviceName1, sweep, text)) {
                    chatter.chat(new String[]{text}, 0);
                    windAirByPerhapsName(deviceName1, sweep);
                }
            } else if (!"".equals(contains(text))) {
                //数字之前的部分作为设备名
                String name5 = text.substring(0, Integer.parseInt(contains(text).split("_")[0]));
                //去除标点符号
                name5 = name5.replaceAll("[。，]", "");
                name5 = name5.trim();
                if (!ThermostatAir(name5, contains(text).split("_")[1], text, true)) {
                    chatter.chat(new String[]{text}, 0);
                    ThermostatAirByPerhapsName(name5, contains(text).split("_")[1]);
                }

            } else if (text.contains("情景")) {
                // The scene name is everything after the two characters of "情景"; "打开情景回家" yields
                // "回家", and each base scene of the match is run over MQTT.
                String name2 = text.substring(text.indexOf("情景") + 2);
                name2 = name2.replaceAll("[，。]", "");
                SceneModel sceneModel = SceneManager.getSceneManager().getSceneBySimilarName(name2);
                if (sceneModel != null) {
                    chatter.chat(new String[]{"情景" + sceneModel.name}, 0);
                    for (BaseSceneModel baseScene : sceneModel.listBase) {
                        MqttManager.getMqttManager().executeScene(baseScene.uuid, baseScene.id);
                    }
                    chatter.chat(positiveResponse(), 1);
                } else {

                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(cantFindSceneResponse(), 1);
                }
            } else {

                // Last resort: the whole sentence is tried as a scene name. Then the navigation
                // words are checked in a fixed order, so "遥控中心" is tested before "遥控器".
                SceneModel sceneModel = SceneManager.getSceneManager().getSceneBySimilarName(text);
                if (sceneModel != null) {
                    chatter.chat(new String[]{sceneModel.name}, 0);
                    for (BaseSceneModel baseScene : sceneModel.listBase) {
                        MqttManager.getMqttManager().executeScene(baseScene.uuid, baseScene.id);
                    }
                    chatter.chat(positiveResponse(), 1);
                } else if (text.contains("房间")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);
                    Intent it = new Intent(chatter.getActivity(), RoomActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("家庭")) {

                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);

                    Intent it = new Intent(chatter.getActivity(), FamilyActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("设备")) {

                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);

                    Intent it = new Intent(chatter.getActivity(), DeviceActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("网关")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);
                    Intent it = new Intent(chatter.getActivity(), GatewayActivity.class);
                    chatter.getActivity().startActivity(it);

                } else if (text.contains("摄像头")) {

                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);

                    Intent it = new Intent(chatter.getActivity(), CameraActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("遥控中心")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);

                    Intent it = new Intent(chatter.getActivity(), IrYKActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("遥控器")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);

                    Intent it = new Intent(chatter.getActivity(), IrActivity.class);
                    chatter.getActivity().startActivity(it);
                } else if (text.contains("再见") || text.contains("拜拜") || text.toLowerCase().contains("bye")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(byeResponse(), 1);
                    // The activity closes 1.5 seconds later, leaving the goodbye reply on screen
                    // briefly; the Handler posts to the Looper of the thread that constructed this
                    // listener.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatter.getActivity().finish();
                        }
                    }, 1500);
                } else if ("中断连接".equals(text)) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(positiveResponse(), 1);
                    // "中断连接" must match the whole sentence; it clears the MQTT manager after a
                    // positive reply.
                    MqttManager.getMqttManager().clear();
                    //你好
                } else if (text.contains("你好") || text.contains("您好") || text.contains("hello") || text.contains("哈喽")) {
                    chatter.chat(new String[]{text}, 0);
                    hello();
                } else if (text.contains("你是")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(descripResponse(), 1);
                } else if (text.contains("我是")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(new String[]{"很高兴认识你。"}, 1);
                } else if (text.contains("谢谢")) {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(welcomeResponse(), 1);
                } else {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(negativeResponse(), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            chatter.chat(exceptionResponse(), 1);
        } finally {
            // This runs on every path, including a thrown exception. Failed parsing, out-of-range
            // substring indexes and a task refused by the pool all end in the catch above. They
            // print a stack trace and post an error reply, and the chat controls are still re-enabled.
            chatter.toggleChatLong(true);
            // askNothing drops the pending question and suggestion unless a branch in this call
            // asked a new one; a question raised by the background task is set separately through
            // askDetail.
            if (!isAsking) askNothing();
        }
    }

    @Override
    public void onVolumeChanged(int arg0, byte[] arg1) {
    }

    @Override
    public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
    }

    @Override
    public void onError(SpeechError error) {
        // Failure restores the same ready state as a final result. The error text is posted as a
        // reply, while the pending question and the partial text in sb are left as they are.
        isSpeaking=false;
        chatter.chat(new String[]{error.getPlainDescription(false)}, 1);
        chatter.toggleChatButton(true);
        chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));
        chatter.toggleChatLong(true);
    }

    /**
     * Bound to the Looper of the thread that runs the constructor, which is where the delayed
     * finish after a goodbye runs.
     */
    private Handler handler = new Handler();

    /**
     * The Chinese reply is drawn from six options; nextInt(6) yields only 0 to 5, each with a
     * case, so the return after the switch only satisfies the compiler. Other locales get one
     * fixed greeting.
     */
    private String[] helloResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {

            switch (new Random().nextInt(6)) {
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
        } else {

            return new String[]{"Hello"};
        }
    }

    /**
     * Asked after a bare sweep request; the up-down and left-right branches of onResult read the
     * answer. The reply is in Chinese whatever the locale.
     */
    private String[] askAirSweep() {
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"上下还是左右，哪种姿势？"};
            case 1:
                return new String[]{"请问是上下扫风还是左右扫风？"};
            case 2:
                return new String[]{"上下还是左右？难到我了。"};
        }
        return new String[]{"上下还是左右，哪种姿势？"};
    }

    private String[] byeResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {

            switch (new Random().nextInt(5)) {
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
        } else {

            return new String[]{"Bye"};
        }
    }

    /**
     * Twelve Chinese or four English confirmations picked at random, chosen by the app locale's
     * language.
     */
    private String[] positiveResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {

            switch (new Random().nextInt(12)) {
                case 0:
                    return new String[]{"好的。"};
                case 1:
                    return new String[]{"没问题。"};
                case 2:
                    return new String[]{"如你所愿。"};
                case 3:
                    return new String[]{"简单。"};
                case 4:
                    return new String[]{"嗯！"};
                case 5:
                    return new String[]{"OK。"};
                case 6:
                    return new String[]{"这难不倒我。"};
                case 7:
                    return new String[]{"可以。"};
                case 8:
                    return new String[]{"这太简单了。"};
                case 9:
                    return new String[]{"明白。"};
                case 10:
                    return new String[]{"搞定。"};
                case 11:
                    return new String[]{"小意思。"};
            }
            return new String[]{"好的。"};
        } else {
            switch (new Random().nextInt(4)) {
                case 0:
                    return new String[]{"OK"};
                case 1:
                    return new String[]{"No problem"};
                case 2:
                    return new String[]{"As you wish"};
                case 3:
                    return new String[]{"That's it"};
            }
            return new String[]{"OK"};
        }
    }

    /**
     * Used wherever a sentence matched no command; it has twelve Chinese and four English
     * variants.
     */
    private String[] negativeResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {

            switch (new Random().nextInt(12)) {
                case 0:
                    return new String[]{"对不起，我不知道您在说什么。"};
                case 1:
                    return new String[]{"我好像不明白。"};
                case 2:
                    return new String[]{"不好意思能说得简单一些吗？"};
                case 3:
                    return new String[]{"我有些懵逼了。"};
                case 4:
                    return new String[]{"我没听明白。"};
                case 5:
                    return new String[]{"汉语的意思真是太难懂了。"};
                case 6:
                    return new String[]{"我不是很懂。"};
                case 7:
                    return new String[]{"能换一种说法吗？"};
                case 8:
                    return new String[]{"我在努力听懂您的意思。"};
                case 9:
                    return new String[]{"我不太懂您的意思。"};
                case 10:
                    return new String[]{"让我揣摩揣摩您的意思。"};
                case 11:
                    return new String[]{"抱歉，能再说一次吗？"};
            }
            return new String[]{"对不起，我不知道您在说什么。"};
        } else {
            switch (new Random().nextInt(4)) {
                case 0:
                    return new String[]{"Sorry, I don't know what you are saying"};
                case 1:
                    return new String[]{"I don't understand you"};
                case 2:
                    return new String[]{"Pardon?"};
                case 3:
                    return new String[]{"I'm a little confused"};
            }
            return new String[]{"Sorry, I don't know what you are saying"};
        }
    }

    private String[] getItResponse() {
        // Acknowledges that the user turned down a suggested device.
        return new String[]{"好吧"};
    }

    private String[] descripResponse() {
        return new String[]{"我是安居语音助手，我能帮助您随心所欲的控制家里的智能设备。"};
    }

    private String[] welcomeResponse() {
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"不客气。"};
            case 1:
                return new String[]{"您太客气了。"};
            case 2:
                return new String[]{"说得我不好意思了，请问还有什么可以帮到您。"};
        }
        return new String[]{"不客气。"};
    }

    /**
     * The Chinese variant also tells the user to add the device to a room; the English one only
     * says it was not found.
     */
    private String[] cantFindResponse(String substring) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我找不到" + substring + "，请把它添加到房间中"};
        } else {
            return new String[]{"I can't find " + substring};
        }
    }

    /**
     * roomName is where the match was found, similarName is what the user said, and s is the
     * matched name. Only variant 7 uses similarName, as in "no X found, did you mean Y?".
     */
    private String[] findSimilarNameInRoom(String roomName, String similarName, String s) {
        switch (new Random().nextInt(8)) {
            case 0:
                return new String[]{"我在" + roomName + "里找到了" + s + "，请问您说的是它吗？"};

            case 1:
                return new String[]{"您说的是" + roomName + "里的" + s + "吗？"};

            case 2:
                return new String[]{"不知道您说的是不是" + s + "？"};

            case 3:
                return new String[]{"是" + s + "吗？" + "它在" + roomName + "里。"};

            case 4:
                return new String[]{"您应该指的是" + s + "，它在" + roomName + "里。"};

            case 5:
                return new String[]{"您是说" + s + "吗？"};

            case 6:
                return new String[]{"也许您说的是" + roomName + "里的" + s + "。"};

            case 7:
                return new String[]{"没有找到" + similarName + "，您是说" + s + "吗？"};
        }
        return new String[]{"我在" + roomName + "里找到了" + s + "，请问您说的是它吗？"};
    }

    private String[] cantFindSceneResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我没有找到这个情景，您确定说对名字了吗？"};
        } else {
            return new String[]{"I can't find the scene"};
        }
    }

    private String[] noSupportResponse(String sentence) {
        return new String[]{"对不起，" + sentence + "，不支持这个命令"};
    }

    private String[] exceptionResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"对不起，发生了一个小错误"};
        } else {
            return new String[]{"Sorry, some error happened"};
        }
    }

    /**
     * Sent for result code 0 from an operation and asks the user to repeat the command.
     */
    private String[] mqttExceptionResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"网络重新连接中，请再说一次。"};
        } else {
            return new String[]{"Reconnecting to the network, could i beg your pardon?"};
        }
    }

    private String[] ykOfflineResponse() {
        return new String[]{"遥控中心已经离线"};
    }

    private String[] devOfflineResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备已离线，可能无法正常控制"};
        } else {
            return new String[]{"The device is offline"};
        }
    }

    private String[] gatewayOfflineResponse(String substring) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{substring + "的网关已经离线，可能无法正常控制"};
        } else {
            return new String[]{"The gateway of " + substring + " is offline"};
        }
    }

    private String[] ykOfflineResponse(String substring) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{substring + "的遥控中心已经离线"};
        } else {
            return new String[]{"Device is offline"};
        }
    }

    /**
     * Maps an operation's result code to a reply: 1 success, 0 reconnecting, -1 error, 2 and 3
     * already open or closed, 4 door lock close refused, 5 device offline, 6 gateway offline, 7
     * close refused for safety, 8 remote centre offline, 9 and 10 sound already off or on, 11
     * gateway too old, 12 not operable. Any other code posts nothing.
     */
    private void answerAfterOperateDev(int code, String deviceName) {
        if (code == 1) {
            chatter.chat(positiveResponse(), 1);
        } else if (code == 5) {
            chatter.chat(devOfflineResponse(), 1);
        } else if (code == 6) {
            chatter.chat(gatewayOfflineResponse(deviceName), 1);
        } else if (code == -1) {
            chatter.chat(exceptionResponse(), 1);
        } else if (code == 0) {
            chatter.chat(mqttExceptionResponse(), 1);
        } else if (code == 3) {
            chatter.chat(closedAnswer(deviceName), 1);
        } else if (code == 2) {
            chatter.chat(openedAnswer(deviceName), 1);
        } else if (code == 7) {
            chatter.chat(cantClsoeAnswer(deviceName), 1);
        } else if (code == 4) {
            chatter.chat(cantCloseDoorAnswer(), 1);
        } else if (code == 8) {
            chatter.chat(ykOfflineResponse(deviceName), 1);
        } else if (code == 9) {
            chatter.chat(new String[]{deviceName + "的声音已经关闭了"}, 1);
        } else if (code == 10) {
            chatter.chat(new String[]{deviceName + "的声音已经打开了"}, 1);
        } else if (code == 11) {
            chatter.chat(gatewayTooLowAnswer(), 1);
        } else if (code == 12) {
            chatter.chat(cantOperateKey4(), 1);
        }
    }

    private String[] closedAnswer(String deviceName) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "已经是关着的了"};
        } else {
            return new String[]{deviceName + " is already closed"};
        }
    }

    private String[] openedAnswer(String deviceName) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "已经是开着的了"};
        } else {
            return new String[]{deviceName + " is already opened"};
        }
    }

    private String[] cantClsoeAnswer(String deviceName) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"为了您的安全，" + deviceName + "这类设备不能关闭"};
        } else {
            return new String[]{"For your security, I can't close " + deviceName};

        }
    }

    private String[] cantCloseDoorAnswer() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"门锁只能打开，不能关闭"};
        } else {
            return new String[]{"I can only open door lock"};
        }
    }

    private String[] gatewayTooLowAnswer() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备的网关版本太低了，请先升级网关"};
        } else {
            return new String[]{"Please update gateway first"};
        }
    }

    private String[] cantOperateKey4() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"不能开关随意贴设备"};
        } else {
            return new String[]{"I can't operate this device"};
        }
    }

    private String[] cantFindDevInRoomResponse(String roomName, String name) {
        switch (new Random().nextInt(2)) {
            case 0:
                return new String[]{"我在" + roomName + "里没有找到" + name};

            case 1:
                return new String[]{roomName + "里没有" + name};
        }
        return new String[]{"我没有在" + roomName + "里找到" + name};
    }

    /**
     * Operates the first device, searching rooms in order, whose name matches by similar name,
     * with operateType passed straight to MQTT. The spoken name is replaced by the device's stored
     * name before the echo.
     */
    private boolean operateVoice(String similarName,int operateType,String text){
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<DeviceModel> devices = room.findDevBySimilarName(similarName);
            if (!devices.isEmpty()) {
                text = text.replace(similarName, devices.get(0).name);
                chatter.chat(new String[]{text}, 0); answerAfterOperateDev(MqttManager.getMqttManager().operate(devices.get(0),operateType).getCode(), devices.get(0).name);
                return true;
            }
        }
        return false;
    }

    /**
     * Operates by name; type 1 opens and 0 closes. The security system is handled apart and
     * returns true even when there is nothing to switch. Otherwise rooms are searched in order,
     * each for devices, then remotes, then Wi-Fi devices, and the first non-empty result is used.
     * False means nothing in any room matched.
     */
    private boolean operateDevOrYk(String sn, int type, String text) {
        if ("安防系统".equals(sn) || "security".equalsIgnoreCase(sn)) {
            chatter.chat(new String[]{text}, 0);
            // Only the security path checks for a missing family; the room search below uses the
            // current family directly.
            if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
                chatter.chat(noFamilySecurityResponse(), 1);
                return true;
            }
            // The two values returned by operateSecurity choose the reply. Equal non-zero values
            // on an open request, or a zero second value with a non-zero first on a close request,
            // report "already open" or "already closed". A zero first value reports that there is
            // no security device.
            int[] code = FamilyManager.getFamilyManager().operateSecurity(type);
            if (code[0] == code[1] && code[0] != 0 && type == 1) {
                chatter.chat(new String[]{chatter.getActivity().getString(R.string.security_already_open)}, 1);
            } else if (code[1] == 0 && code[0] != 0 && type == 0) {
                chatter.chat(new String[]{chatter.getActivity().getString(R.string.security_already_close)}, 1);
            } else {
                if (code[0] == 0) {
                    chatter.chat(noFamilySecurityResponse(), 1);
                } else {
                    chatter.chat(positiveResponse(), 1);
                }
            }
        } else {
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                List<DeviceModel> devices = room.findDevBySimilarName(sn);
                if (!devices.isEmpty()) {
                    // A fingerprint lock goes to the password dialog whatever type is requested,
                    // so a close request on one also starts the open flow.
                    if (devices.get(0).type.equals("door_lock_1")) {
                        chatter.chat(new String[]{text}, 0);
                        openFinger(devices.get(0));
                    } else {
                        // The echoed sentence shows the stored device name in place of what was
                        // heard, so the user sees which device was picked.
                        text = text.replace(sn, devices.get(0).name);
                        chatter.chat(new String[]{text}, 0);
                        answerAfterOperateDev(MqttManager.getMqttManager().operate(devices.get(0), type).getCode(), devices.get(0).name);
                    }
                    return true;
                }
                List<YKModel> yks = room.findYKBySimilarName(sn);
                if (!yks.isEmpty()) {
                    text = text.replace(sn, yks.get(0).name);
                    chatter.chat(new String[]{text}, 0);
                    // A null result means the remote has no key for this command, and the user is
                    // told to re-add the remote with a matching model.
                    OperateResult code = type == 1 ? openYK(yks.get(0)) : closeYK(yks.get(0));
                    if (code == null) {
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                    } else {
                        answerAfterOperateDev(code.getCode(), yks.get(0).name);
                    }
                    return true;
                }
                List<WifiDeviceModel> wifis = room.findWifiDeviceBySimilarName(sn);
                if (!wifis.isEmpty()) {
                    text = text.replace(sn, wifis.get(0).getName());
                    chatter.chat(new String[]{text}, 0);
                    // For a Wi-Fi device the reply names the room before the device, unlike the
                    // device and remote replies above.
                    answerAfterOperateDev(MqttManager.getMqttManager().operate(wifis.get(0), type).getCode(), room.name + wifis.get(0).getName());
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private String[] noFamilySecurityResponse() {
        return new String[]{"您还没有安防设备哦。"};
    }

    /**
     * Same lookup as the family-wide version but limited to one room. When neither a device nor a
     * remote matches, it replies that the room has no such device and returns false; Wi-Fi devices
     * are not searched here.
     */
    private boolean operateDevOrYk(String sn, int type, String text, RoomModel room) {
        List<DeviceModel> devices = room.findDevBySimilarName(sn);
        if (!devices.isEmpty()) {
            if (devices.get(0).type.equals("door_lock_1")) {
                chatter.chat(new String[]{text}, 0);
                openFinger(devices.get(0));
            } else {
                text = text.replace(sn, devices.get(0).name);
                chatter.chat(new String[]{text}, 0);
                answerAfterOperateDev(MqttManager.getMqttManager().operate(devices.get(0), type).getCode(), room.name + devices.get(0).name);
            }
            return true;
        }
        List<YKModel> yks = room.findYKBySimilarName(sn);
        if (!yks.isEmpty()) {
            text = text.replace(sn, yks.get(0).name);
            chatter.chat(new String[]{text}, 0);
            OperateResult code = type == 1 ? openYK(yks.get(0)) : closeYK(yks.get(0));

            if (code == null) {
                chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
            } else {
                answerAfterOperateDev(code.getCode(), room.name + yks.get(0).name);
            }

            return true;
        }

        chatter.chat(new String[]{text}, 0);
        chatter.chat(cantFindDevInRoomResponse(room.name, sn), 1);
        return false;
    }

    /**
     * Loose matching: the first room with a device or remote found by perhaps-name gets a "did you
     * mean" reply. The suggestion is stored with the requested type, so a "yes" runs
     * operateDevOrYk on the suggested name.
     */
    private boolean operateDevOrYkByPerhapsName(String perhaps, int type, String text) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<DeviceModel> devices = room.findDevByPerhapsName(perhaps);
            if (!devices.isEmpty()) {
                if (devices.get(0).type.equals("door_lock_1")) {
                    chatter.chat(new String[]{text}, 0);
                    openFinger(devices.get(0));
                } else {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(findSimilarNameInRoom(room.name, perhaps, devices.get(0).name), 1);
                    askOpenOrCloseSimilarDevice(devices.get(0).name, type);
                }
                return true;
            }
            List<YKModel> yks = room.findYKByPerhapsName(perhaps);
            if (!yks.isEmpty()) {
                chatter.chat(new String[]{text}, 0);
                chatter.chat(findSimilarNameInRoom(room.name, perhaps, yks.get(0).name), 1);
                askOpenOrCloseSimilarDevice(yks.get(0).name, type);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops a curtain: the name must resolve through findDev to a curtain, which is sent the same
     * "touch"/"touch_1" pair with value 0 used for spoken stop actions. The second loop uses the
     * similar-name match only for the echo and reply name, while the command still goes to the
     * device found by findDev.
     */
    private boolean stopDev(String sn, String text) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            DeviceModel device = room.findDev(sn);
            if (device != null) {
                if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                    text = text.replace(sn, device.name);
                    chatter.chat(new String[]{text}, 0);
                    MqttOperation configOperat = new MqttOperation("touch", 0);
                    MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                    answerAfterOperateDev(MqttManager.getMqttManager().operate(device, configOperat, configOperat2).getCode(), device.name);
                    return true;
                }
            }
        }
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            DeviceModel device = room.findDev(sn);
            if (device != null) {
                if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                    List<DeviceModel> devices = room.findDevBySimilarName(sn);
                    if (!devices.isEmpty()) {
                        text = text.replace(sn, devices.get(0).name);
                        chatter.chat(new String[]{text}, 0);
                        MqttOperation configOperat = new MqttOperation("touch", 0);
                        MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                        answerAfterOperateDev(MqttManager.getMqttManager().operate(device, configOperat, configOperat2).getCode(), devices.get(0).name);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Room-scoped stop with the same two passes as the family-wide version; replies prefix the
     * room name, and a miss replies that the room has no such device.
     */
    private boolean stopDev(String sn, String text, RoomModel room) {
        DeviceModel device = room.findDev(sn);
        if (device != null) {
            if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                text = text.replace(sn, device.name);
                chatter.chat(new String[]{text}, 0);
                MqttOperation configOperat = new MqttOperation("touch", 0);
                MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                answerAfterOperateDev(MqttManager.getMqttManager().operate(device, configOperat, configOperat2).getCode(), room.name + device.name);
                return true;
            }
        }
        device = room.findDev(sn);
        if (device != null) {
            if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                List<DeviceModel> devices = room.findDevBySimilarName(sn);
                if (!devices.isEmpty()) {
                    text = text.replace(sn, devices.get(0).name);
                    chatter.chat(new String[]{text}, 0);
                    MqttOperation configOperat = new MqttOperation("touch", 0);
                    MqttOperation configOperat2 = new MqttOperation("touch_1", 0);
                    answerAfterOperateDev(MqttManager.getMqttManager().operate(device, configOperat, configOperat2).getCode(), room.name + devices.get(0).name);
                    return true;
                }
            }
        }
        chatter.chat(new String[]{text}, 0);
        chatter.chat(cantFindDevInRoomResponse(room.name, sn), 1);
        return false;
    }

    /**
     * Needs a curtain found by exact name in a room; the first perhaps-name match in that room is
     * then offered as a question with operation 2, so a "yes" calls stopDev on it.
     */
    private boolean stopSimilarDev(String sn, String text) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            DeviceModel device = room.findDev(sn);
            if (device != null) {
                if (DeviceManager.getDeviceManager().isCurtain(device.type)) {
                    List<DeviceModel> devices = room.findDevByPerhapsName(sn);
                    if (!devices.isEmpty()) {
                        chatter.chat(new String[]{text}, 0);
                        chatter.chat(findSimilarNameInRoom(room.name, sn, devices.get(0).name), 1);
                        askOpenOrCloseSimilarDevice(devices.get(0).name, 2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*输入指纹门锁密码*/
    public void openFinger(final DeviceModel device) {
        if ("door_lock_1".equals(device.type)) {
            if ("true".equals(device.pass)) {
                String[] mySend = {"输入" + device.getName() + "的开锁密码"};
                chatter.chat(mySend, 1);
                View view = LayoutInflater.from(chatter.getActivity()).inflate(R.layout.layout_finger_pass, null);
                final EditText editText = view.findViewById(R.id.etFingerPw);
                editText.setHint("输入" + device.getName() + "的开锁密码");
                new MAlertDialog.Builder(chatter.getActivity()).setTitle(R.string.finger_pw).setContentView(view)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // A blank entry only shows a toast, and the dialog is not
                                // dismissed by this handler; a trimmed non-empty password
                                // dismisses it and starts the background check.
                                if (!"".equals(editText.getText().toString().trim())) {
                                    arg0.dismiss();
                                    new checkDoorPass(device.mac, editText.getText().toString().trim(), device).execute();
                                } else {
                                    Toast.makeText(chatter.getActivity(), chatter.getActivity().getString(R.string.finger_pw_et), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();

            } else {
                String[] mySend = {chatter.getActivity().getString(R.string.finger_no_pw)};
                chatter.chat(mySend, 1);
                new MAlertDialog.Builder(chatter.getActivity()).setTitle(R.string.remind_msg).setMessage(R.string.finger_no_pw)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(chatter.getActivity(), DeviceActivity.class);
                                intent.putExtra("deviceMac", device.mac);
                                chatter.getActivity().startActivity(intent);
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
            }
        }

    }

    /**
     * Checks the lock password on the network in doInBackground, then replies and, on success,
     * sends the open command from onPostExecute on the UI thread.
     */
    private class checkDoorPass extends AsyncTask {

        private String mac;
        private String pass;
        private DeviceModel deviceModel;

        public checkDoorPass(String mac, String pass, DeviceModel deviceModel) {
            this.mac = mac;
            this.pass = pass;
            this.deviceModel = deviceModel;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            return NetManager.getNetManager().checkDoorPass(mac, pass);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // The listener may outlive its screen, so the result is dropped when the chatter no
            // longer has an activity.
            if (chatter.getActivity() == null) return;
            String result = obj.toString();
            // "SERVER_EXCEPTION" is the value NetManager returns for a failed request; anything
            // else is parsed as JSON with a boolean "success" and, on failure, an "info" message.
            if (result.equals("SERVER_EXCEPTION")) {
                String[] mySend = {chatter.getActivity().getString(R.string.internet_exception)};
                chatter.chat(mySend, 1);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // A confirmed password sends operation 2 to the lock over MQTT, and the
                        // reply is chosen from the returned code.
                        OperateResult code =MqttManager.getMqttManager().operate(deviceModel, 2);
                        code.getCode();
                        answerAfterOperateDev(code.getCode(),deviceModel.name);
                    } else {
                        String[] mySend = {json.getString("info")};
                        chatter.chat(mySend, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String[] mySend = {chatter.getActivity().getString(R.string.exception)};
                    chatter.chat(mySend, 1);
                }
            }
        }
    }


    /**
     * Sets an air conditioner's mode. When the text after the mode word contains a two-digit
     * number, the first such number in the whole sentence is sent with the mode. For "客厅空调制冷24度",
     * "制冷" is at 4, "24度" follows, and ThermostatWithType gets "24". A remote with no matching key
     * is reported and the search goes on, so false can follow an echo.
     */
    private boolean switchAirType(String deviceName, String air, String text, boolean showUserWords) {
        if (text.length() > 2 && (text.indexOf(air) + 2 < text.length() && !"".equals(contains(text.substring(text.indexOf(air) + 2, text.length()))))) {
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                List<YKModel> yks = room.findYKBySimilarName(deviceName);
                if (!yks.isEmpty()) {
                    OperateResult code = ThermostatWithType(yks.get(0), air, contains(text).split("_")[1]);
                    if (code == null) {
                        chatter.chat(new String[]{text.replace(deviceName, yks.get(0).name)}, 0);
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                    } else {
                        chatter.chat(new String[]{text.replace(deviceName, yks.get(0).name)}, 0);
                        answerAfterOperateDev(code.getCode(), yks.get(0).name);
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Replays the sentence kept from the original mode command with echoing off, so a
            // temperature spoken with it is applied; the field is cleared first so the replay
            // cannot loop.
            if(airTypeTemp != null){
                String tempText = airTypeTemp;
                airTypeTemp=null;
                switchAirType(deviceName, air, tempText, false);
            }
            // Without a temperature, the first remote matched by similar name across the rooms
            // gets a plain mode switch, and true is returned even when the remote lacks the key.
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
                List<YKModel> yks = room.findYKBySimilarName(deviceName);
                if (!yks.isEmpty()) {
                    chatter.chat(new String[]{text.replace(deviceName, yks.get(0).name)}, 0);
                    OperateResult code = switchType(yks.get(0), air);
                    if (code == null) {
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                    } else {
                        answerAfterOperateDev(code.getCode(), yks.get(0).name);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Offers the first remote found by perhaps-name and stores the mode word as operateIr, so a
     * "yes" comes back through the mode check in onResult.
     */
    private void switchAirTypeByPerhapsName(String deviceName, String air) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<YKModel> yks = room.findYKByPerhapsName(deviceName);
            if (!yks.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.name, deviceName, yks.get(0).name), 1);
                askOperateSimilarIr(yks.get(0).name, air);
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    /**
     * Returns true once a remote matches by similar name. A bare "扫风" only asks for a direction
     * and keeps that word in operateIr; a request with a direction sends the sweep command
     * straight away.
     */
    private boolean windAir(String sn, String swipe, String text) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<YKModel> yks = room.findYKBySimilarName(sn);
            if (!yks.isEmpty()) {
                chatter.chat(new String[]{text.replace(sn, yks.get(0).name)}, 0);
                if ("扫风".equals(swipe)) {
                    chatter.chat(askAirSweep(), 1);
                    askOperateSimilarIr(yks.get(0).name, "扫风");
                } else {
                    OperateResult code = windAir(yks.get(0), swipe);
                    if (code == null) {
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                    } else {
                        answerAfterOperateDev(code.getCode(), yks.get(0).name);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the sweep word with the suggested remote, so a "yes" routes to windAir, or, for a
     * bare "扫风", the next sentence can name the direction.
     */
    private void windAirByPerhapsName(String sn, String swipe) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<YKModel> yks = room.findYKByPerhapsName(sn);
            if (!yks.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.name, sn, yks.get(0).name), 1);
                askOperateSimilarIr(yks.get(0).name, swipe);
                return;
            }
        }
        chatter.chat(cantFindResponse(sn), 1);
    }

    /**
     * Returns "position_number" for the first number from 10 to 99, in numeric order, that occurs
     * in the text, or "" when none does. Single digits never match, and "100" matches as "10". For
     * "空调26度" the result is "2_26"; in "空调12号26度" the 12 wins.
     */
    public String contains(String tem) {
        for (int i = 10; i <= 99; i++) {
            String index2 = i + "";
            if (tem.contains(index2)) {
                return tem.indexOf(index2) + "_" + i;
            }
        }
        return "";
    }

    //设置温度，没有说制热制冷模式
    private boolean ThermostatAir(String sn, String index, String text, boolean showUserWords) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<YKModel> yks = room.findYKBySimilarName(sn);
            if (!yks.isEmpty()) {
                if (showUserWords) {
                    chatter.chat(new String[]{text.replace(sn, yks.get(0).name)}, 0);
                }
                if (Integer.parseInt(index) > 30 || Integer.parseInt(index) < 16) {
                    chatter.chat(new String[]{"温度调节范围是16摄氏度到30摄氏度"}, 1);
                } else {
                    OperateResult code = ThermostatAir(yks.get(0), index);
                    if (code == null) {
                        chatter.chat(new String[]{"请先让空调制冷或制热"}, 1);
                    } else {
                        if (showUserWords) {
                            answerAfterOperateDev(code.getCode(), yks.get(0).name);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The bare number is stored as operateIr; after a "yes", onResult reads it back through
     * contains and calls ThermostatAir on the suggested remote.
     */
    private void ThermostatAirByPerhapsName(String sn, String index) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().rooms) {
            List<YKModel> yks = room.findYKByPerhapsName(sn);
            if (!yks.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.name, sn, yks.get(0).name), 1);
                askOperateSimilarIr(yks.get(0).name, index);
                return;
            }
        }
        chatter.chat(cantFindResponse(sn), 1);
    }

    /**
     * Remotes with version "0" use the new-type lookup: an air conditioner gets a default
     * AirIndexModel and other kinds send the "电源" key. Any other version sends "on" for an air
     * conditioner and "power" otherwise.
     */
    private OperateResult openYK(YKModel yk) {
        if ("0".equals(yk.version)) {
            if (YKManager.getykManager().getNewTypeByTid(yk.type).contains("空调")) {
                AirIndexModel mAirIndex = new AirIndexModel();
                return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
            } else {
                return YKOperator.getYkOperator().OperateNewIRWithSpeak(chatter.getActivity(), yk, "电源");
            }
        } else {
            String key = "power";
            if (YKManager.getykManager().getTypeByTid(yk.type).contains("空调")) {
                key = "on";
            } else {
                key = "power";
            }
            return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
        }
    }

    /**
     * For version "0" an air conditioner is sent c_onoff 1, while other kinds send the same "电源"
     * key as openYK. Any other version sends "off" for an air conditioner, "power" for set-top
     * boxes and televisions, and "poweroff" for everything else.
     */
    private OperateResult closeYK(YKModel yk) {
        if ("0".equals(yk.version)) {
            if (YKManager.getykManager().getNewTypeByTid(yk.type).contains("空调")) {
                AirIndexModel mAirIndex = new AirIndexModel();
                mAirIndex.setC_onoff(1);
                return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
            } else {
                return YKOperator.getYkOperator().OperateNewIRWithSpeak(chatter.getActivity(), yk, "电源");
            }
        } else {
            String key = "power";
            String type = YKManager.getykManager().getTypeByTid(yk.type);

            if (YKManager.getykManager().getTypeByTid(yk.type).contains("空调")) {
                key = "off";
            } else if (type.contains("互联网机顶盒") || type.contains("电视") || type.contains("电视机顶盒")) {
                key = "power";
            } else {
                key = "poweroff";
            }
            return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
        }

    }

    /**
     * Builds the mode command in one of three forms chosen by yk.version: a short key for "1", an
     * AirIndexModel for "0", or a long key for any other value. Each mode also records its letter
     * r, d, w, h or a as the voice air type, which later temperature and sweep commands read.
     */
    private OperateResult switchType(YKModel yk, String air) {
        AirIndexModel mAirIndex = null;
        String key = "";
        if ("1".equals(yk.version)) {
            if (air.contains("制冷")) {
                key = "ar16";
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                key = "ad";
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                key = "aw";
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                key = "ah26";
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                key = "aa";
                YKManager.getykManager().setVoiceAirType("a");
            }
        } else if ("0".equals(yk.version)) {
            mAirIndex = new AirIndexModel();
            if (air.contains("制冷")) {
                mAirIndex.setC_mode(1);
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                mAirIndex.setC_mode(2);
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                mAirIndex.setC_mode(3);
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                mAirIndex.setC_mode(4);
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                mAirIndex.setC_mode(0);
                YKManager.getykManager().setVoiceAirType("a");
            }
        } else {
            if (air.contains("制冷")) {
                key = "r_s0_16_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                key = "d_s0__u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                key = "w_s0_16_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                key = "h_s0_26_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                key = "a_s0__u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("a");
            }
        }
        // Version "0" sends the model with c_key 1 and the mode set above; if no mode word
        // matched, c_mode is left at its default. The other forms send the chosen key, which stays
        // empty when no word matched.
        if ("0".equals(yk.version)) {
            mAirIndex.setC_key(1);
            return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
        } else {
            return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
        }

    }

    /**
     * Version "0" sends c_winddir 1 for up-down and 3 for anything else, with c_key 4. Other
     * versions put the remembered mode letter in front of the key. With mode "h", a left-right
     * sweep gives "h_s0_16_u1_l1_p0".
     */
    private OperateResult windAir(YKModel yk, String air) {
        AirIndexModel mAirIndex = null;
        String key = "";
        if ("0".equals(yk.version)) {
            mAirIndex = new AirIndexModel();
            if (air.contains("上下")) {
                mAirIndex.setC_winddir(1);
                mAirIndex.setC_key(4);
                return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
            } else {
                mAirIndex.setC_winddir(3);
                mAirIndex.setC_key(4);
                return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
            }
        } else {
            if (air.contains("上下")) {
                // The up-down sweep falls back to cooling when no mode was remembered, and the
                // fallback is stored. The left-right sweep uses the same fallback.
                if ("".equals(YKManager.getykManager().getVoiceAirType())) {
                    YKManager.getykManager().setVoiceAirType("r");
                }
                key = YKManager.getykManager().getVoiceAirType() + "_s0_16_u1_l0_p0";
            } else {
                if ("".equals(YKManager.getykManager().getVoiceAirType())) {
                    YKManager.getykManager().setVoiceAirType("r");
                }
                key = YKManager.getykManager().getVoiceAirType() + "_s0_16_u1_l1_p0";
            }
        }
        return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
    }

    /**
     * With no remembered mode, a temperature above 26 chooses heating and anything else cooling,
     * and that choice is stored. For "28" and no mode, version "1" sends "ah28"; version "0" sends
     * c_temp 12, c_mode 4 and c_key 2; others send "h_s0_28_u0_l0_p0". A remembered d, w or a mode
     * returns null.
     */
    private OperateResult ThermostatAir(YKModel yk, String index) {
        AirIndexModel mAirIndex = null;
        if ("".equals(YKManager.getykManager().getVoiceAirType())) {
            if (Integer.parseInt(index) > 26) {
                YKManager.getykManager().setVoiceAirType("h");
            } else {
                YKManager.getykManager().setVoiceAirType("r");
            }
        }
        String key = "";
        if ("r".equals(YKManager.getykManager().getVoiceAirType()) || "h".equals(YKManager.getykManager().getVoiceAirType())) {
            if ("1".equals(yk.version)) {
                key = "a" + YKManager.getykManager().getVoiceAirType() + index;
            } else if ("0".equals(yk.version)) {
                mAirIndex = new AirIndexModel();
                mAirIndex.setC_key(2);
                mAirIndex.setTemp_f(0);
                mAirIndex.setC_temp(Integer.parseInt(index) - 16);
                if ("r".equals(YKManager.getykManager().getVoiceAirType())) {
                    mAirIndex.setC_mode(1);
                } else if ("h".equals(YKManager.getykManager().getVoiceAirType())) {
                    mAirIndex.setC_mode(4);
                }
                return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
            } else {
                key = YKManager.getykManager().getVoiceAirType() + "_s0_" + index + "_u0_l0_p0";
            }
            return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
        } else {
            return null;
        }
    }

    /**
     * Like switchType, but the cooling and heating commands carry the temperature. For version "1"
     * with "制热" and "25" the key is "ah25"; for version "0" the offset c_temp is 25 − 16 = 9.
     * Dehumidify, fan and auto modes ignore the number.
     */
    private OperateResult ThermostatWithType(YKModel yk, String air, String index) {
        AirIndexModel mAirIndex = null;
        String key = "";
        if ("1".equals(yk.version)) {
            if (air.contains("制冷")) {
                key = "ar" + index;
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                key = "ad";
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                key = "aw";
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                key = "ah" + index;
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                key = "aa";
                YKManager.getykManager().setVoiceAirType("a");
            }
        } else if ("0".equals(yk.version)) {
            mAirIndex = new AirIndexModel();
            if (air.contains("制冷")) {
                mAirIndex.setC_mode(1);
                mAirIndex.setC_temp(Integer.parseInt(index) - 16);
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                mAirIndex.setC_mode(2);
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                mAirIndex.setC_mode(3);
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                mAirIndex.setC_mode(4);
                mAirIndex.setC_temp(Integer.parseInt(index) - 16);
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                mAirIndex.setC_mode(0);
                YKManager.getykManager().setVoiceAirType("a");
            }
        } else {
            if (air.contains("制冷")) {
                key = "r_s0_" + index + "_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("r");
            } else if (air.contains("除湿")) {
                key = "d_s0__u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("d");
            } else if (air.contains("送风")) {
                key = "w_s0_16_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("w");
            } else if (air.contains("制热")) {
                key = "h_s0_" + index + "_u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("h");
            } else if (air.contains("自动")) {
                key = "a_s0__u0_l0_p0";
                YKManager.getykManager().setVoiceAirType("a");
            }
        }
        if ("0".equals(yk.version)) {
            mAirIndex.setC_key(1);
            return YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), mAirIndex, yk);
        } else {
            return YKOperator.getYkOperator().OperateYK(yk.id + "", yk.code, key);
        }
    }

    private String isOpenOperation(String text) {
        return isOperation(text, 1);
    }

    private String isCloseOperation(String text) {
        return isOperation(text, 2);
    }

    private String isStopOperation(String text) {
        return isOperation(text, 3);
    }

    /**
     * Lower-cases the text and tries the keywords in array order, keeping the text after the first
     * occurrence of the first keyword that leaves something once particles and punctuation are
     * removed. Order matters: "开启空调" yields "空调" because "开启" is tried before "开", and "turn on
     * the fan" yields "fan" after its leading space is dropped. The result is lower-cased and null
     * when nothing is left.
     */
    private String isOperation(String text, int type) {
        String result = null;
        text = text.toLowerCase();
        String[] keyWord = getKeyWord(type);
        for (int i = 0; i < keyWord.length; i++) {
            if (text.contains(keyWord[i])) {
                String substring = text.substring(text.indexOf(keyWord[i]) + keyWord[i].length());
                substring = substring.replaceAll("[吧呀啊呃额嗯吗。，]", "");
                if (substring.length() > 0) {
                    if (substring.startsWith(" ")) {
                        substring = substring.substring(1, substring.length());
                    }
                    result = substring;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Type 2 gives the close words, 3 the stop words, and 1 or any other value the open words.
     */
    private String[] getKeyWord(int type) {
        String[] keyWord = OPEN_KEYWORD;
        switch (type) {
            case 1:
                break;
            case 2:
                keyWord = CLOSE_KEYWORD;
                break;
            case 3:
                keyWord = STOP_KEYWORD;
                break;
        }
        return keyWord;
    }

    public void hello() {
        chatter.chat(helloResponse(), 1);
    }

    /**
     * Longer phrases come before their shorter prefixes in each list, because isOperation stops at
     * the first keyword that leaves a name.
     */
    private final String[] OPEN_KEYWORD = new String[]{"开启", "开", "turn on the", "open the", "turn on", "open"};
    private final String[] CLOSE_KEYWORD = new String[]{"关闭", "关掉", "关", "turn off the", "close the", "turn off", "close"};
    private final String[] STOP_KEYWORD = new String[]{"停", "停止", "暂停", "stop"};
    /**
     * Name of the device or remote offered in the pending question; askNothing clears it, and the
     * "yes" branches read it.
     */
    private String similarDevice;
    /**
     * Mode word, sweep word or bare temperature carried by a pending remote question; null for
     * device questions and after askNothing.
     */
    private String operateIr;
    /**
     * Requested action for a suggested device: 1 open, 0 close, 2 stop. askNothing does not reset
     * it.
     */
    private int operate;
    /**
     * Collects partial recognizer results; onResult replaces it once the last result has been
     * read.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Kind of question waiting for a yes or no: SIMILAR_DEVICE, SWIPE, OPERATE_DETAIL or NONE; it
     * is null until the first question or reset.
     */
    private Ask ask;
    private Tools tools;
    /**
     * True when the current sentence raised a follow-up, which stops onResult's finally block from
     * clearing the question.
     */
    private boolean isAsking;

    private boolean isAnswer(String text) {
        return isPositiveAnswer(text) || isNegativeAnswer(text);
    }

    /**
     * Whole-sentence equality only; the English words ignore case, the Chinese ones must match
     * exactly after dehydration.
     */
    private boolean isPositiveAnswer(String text) {
        return "是".equals(text) || "是的".equals(text) || "确定".equals(text) || "对".equals(text) ||
                "对的".equals(text) || "没错".equals(text) || "好".equals(text) || "好的".equals(text)
                || "肯定".equals(text) || "可以".equals(text) || "yes".equalsIgnoreCase(text) || "sure".equalsIgnoreCase(text);
    }

    private boolean isNegativeAnswer(String text) {
        return "否定".equals(text) || "错了".equals(text) || "不".equals(text) || "不要".equals(text) || "不用".equals(text)
                || "不行".equals(text) || "别".equals(text) || "no".equalsIgnoreCase(text);
    }

    /**
     * Used for mode, sweep and temperature suggestions alike; onResult tells them apart by the
     * content of operateIr.
     */
    private void askOperateSimilarIr(String similarDevice, String operateIr) {
        isAsking = true;
        ask = Ask.SWIPE;
        this.similarDevice = similarDevice;
        this.operateIr = operateIr;
    }

    private void askOpenOrCloseSimilarDevice(String similarDevice, int operate) {
        isAsking = true;
        ask = Ask.SIMILAR_DEVICE;
        this.similarDevice = similarDevice;
        this.operate = operate;
    }

    /**
     * Keeps the saved operation results for a follow-up "yes"; similarDevice and operateIr are
     * left as they are.
     */
    private void askDetail() {
        isAsking = true;
        ask = Ask.OPERATE_DETAIL;
    }

    /**
     * Resets the question kind and the suggested name and remote action, but leaves operate,
     * isAsking and the saved operation results untouched.
     */
    private void askNothing() {
        ask = Ask.NONE;
        similarDevice = null;
        operateIr = null;
    }
}
