package com.SmartHome.zhongnan.voice;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.view.Activity.SpeakActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import host.GatewayDevice;
import host.IrCenterDevice;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Voice control on the main screen (hold to talk) and on the chat screen, in Chinese. */
@Config(qualifiers = "zh-rCN")
public class VoiceTest extends HomeBase {

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Says the sentence while holding the main screen's mic button. */
    static void holdToTalk(MainActivity main, String sentence) {
        SpeechRecognizer.setUtterance(sentence);
        View mic = main.findViewById(R.id.ivSpeak);
        touch(mic, MotionEvent.ACTION_DOWN);
        mic.performLongClick();
        touch(mic, MotionEvent.ACTION_MOVE);
        touch(mic, MotionEvent.ACTION_UP);
        AppHost.settle();
    }

    /** Says the sentence on the chat screen (a tap on its speak button starts listening). */
    static void say(Activity chat, String sentence) {
        SpeechRecognizer.setUtterance(sentence);
        touch(chat.findViewById(R.id.btnSpeak), MotionEvent.ACTION_UP);
        AppHost.settle();
    }

    /** Logs in and waits until the main screen has the gateway's devices online. */
    MainActivity home() {
        MainActivity main = login();
        for (int i = 0; i < 20 && !online(); i++)
            AppHost.settle();
        return main;
    }

    static boolean online() {
        for (GatewayModel gw : FamilyManager.getFamilyManager().getCurrentFamily().gateways)
            for (DeviceModel device : gw.devices)
                if (device.online != 1)
                    return false;
        return true;
    }

    /** A light's switch on the gateway, once the command has had time to arrive (up to ~10 s). */
    int lightSwitch(String mac) throws Exception {
        for (int i = 0; i < 10 && gateway.state(mac).getInt("switch") == 0; i++)
            AppHost.settle();
        return gateway.state(mac).getInt("switch");
    }

    static int shown(Activity chat, String text) {
        ListView list = chat.findViewById(R.id.lvChatting);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            n += viewWithText(list.getAdapter().getView(i, null, list), text) != null ? 1 : 0;
        return n;
    }

    @Test
    public void holdToTalkSwitchesALight() throws Exception {
        MainActivity main = home();
        holdToTalk(main, "打开台灯");
        assertEquals(1, lightSwitch(LIGHT));
        assertEquals("台灯操作成功", SpeechSynthesizer.getLastSpoken());
    }

    @Test
    public void theChatScreenRunsASceneAndOpensAScreen() throws Exception {
        gateway.addScene("回家_1", new JSONArray().put(new JSONObject().put("mac", LIGHT).put("dev_type", "light_sw_1").put("switch", 1)));
        MainActivity main = home();
        touch(main.findViewById(R.id.ivSpeak), MotionEvent.ACTION_UP);
        Activity chat = AppHost.follow(main);
        assertEquals(SpeakActivity.class, chat.getClass());
        assertEquals(1, shown(chat, "欢迎使用语音助手"));
        say(chat, "情景回家");
        assertEquals(1, lightSwitch(LIGHT));
        assertEquals(1, shown(chat, "情景回家"));
        say(chat, "房间");
        assertEquals(RoomActivity.class, AppHost.follow(chat).getClass());
    }

    /** Restarts the gateway holding the light and these further devices {type, mac}. */
    void gatewayWith(JSONObject... more) throws Exception {
        JSONObject[] all = new JSONObject[more.length + 1];
        all[0] = new JSONObject().put("type", "light_sw_1").put("mac", LIGHT);
        System.arraycopy(more, 0, all, 1, more.length);
        gateway.stop();
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY, all);
        gateway.cloud = hosts.cloud;
        gateway.start();
    }

    static JSONObject light(String mac) throws Exception {
        return new JSONObject().put("type", "light_sw_1").put("mac", mac);
    }

    /** Lamps of one name in 卧室 and 主卧室: the longest room name said decides; with none, all of them. */
    @Test
    public void theRoomSaidPicksAmongLampsOfOneName() throws Exception {
        hosts.cloud.addDevice(GATEWAY, "aa0002", "light_sw_1", "台灯", hosts.cloud.addRoom(familyId, "卧室"));
        hosts.cloud.addDevice(GATEWAY, "aa0003", "light_sw_1", "台灯", hosts.cloud.addRoom(familyId, "主卧室"));
        gatewayWith(light("aa0002"), light("aa0003"));
        MainActivity main = home();
        holdToTalk(main, "打开主卧室的台灯");
        assertEquals(1, lightSwitch("aa0003"));
        assertEquals(0, gateway.state("aa0002").getInt("switch"));
        assertEquals(0, gateway.state(LIGHT).getInt("switch"));
        holdToTalk(main, "打开卧室的台灯");
        assertEquals(1, lightSwitch("aa0002"));
        assertEquals(0, gateway.state(LIGHT).getInt("switch"));
        holdToTalk(main, "打开台灯");
        for (String mac : new String[]{LIGHT, "aa0002", "aa0003"})
            assertEquals(mac, 1, lightSwitch(mac));
    }

    /** A device the family lacks is named as missing; small talk is answered. */
    @Test
    public void anUnknownDeviceOrSmallTalkIsAnswered() throws Exception {
        MainActivity main = home();
        holdToTalk(main, "打开风扇");
        assertEquals("我找不到该设备，请把它添加到房间中", SpeechSynthesizer.getLastSpoken());
        assertEquals(0, gateway.state(LIGHT).getInt("switch"));
        holdToTalk(main, "我是小明");
        assertEquals("很高兴认识你。", SpeechSynthesizer.getLastSpoken());
    }

    /** A temperature said in words (二十六) sets the air conditioner to 26°. */
    @Test
    public void aTemperatureSaidInWordsSetsTheAirConditioner() throws Exception {
        String uuid = hosts.cloud.addRemote(familyId, "18fe34a1b2c3", "遥控中心", 0);
        IrCenterDevice center = new IrCenterDevice(hosts.broker.url(), uuid, "18fe34a1b2c3", "", 0);
        center.start();
        try {
            byte[] zip = new Tools().getZipCompress(new JSONObject().put("r_s0_26_u0_l0_p0",
                    new JSONObject().put("kn", "制冷26").put("src", "D73FF8C0D04D")).toString());
            hosts.cloud.addIr(uuid, "空调", "7", "4", Base64.encodeToString(zip, Base64.DEFAULT), "", roomId);
            MainActivity main = home();
            center.online(true);
            AppHost.settle();
            holdToTalk(main, "空调二十六度");
            assertEquals(Arrays.asList("D73FF8C0D04D"), center.sent);
        } finally {
            center.stop();
        }
    }

    /** A door lock is never closed by voice, and opens only with its password. */
    @Test
    public void aLockOpensByVoiceWithItsPassword() throws Exception {
        hosts.cloud.addDevice(GATEWAY, "ab0001", "door_lock_1", "大门", roomId);
        hosts.cloud.setDoorPass("ab0001", "246810");
        gatewayWith(new JSONObject().put("type", "door_lock_1").put("mac", "ab0001"));
        MainActivity main = home();
        holdToTalk(main, "关闭大门");
        assertEquals("指纹门锁只能打开，不能关闭", SpeechSynthesizer.getLastSpoken());
        holdToTalk(main, "打开大门");
        assertEquals("输入大门的开锁密码", SpeechSynthesizer.getLastSpoken());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFingerPw)).setText("246810");
        viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
        AppHost.settle();
        assertEquals(1, gateway.lockCommands("ab0001").getJSONObject(0).getInt("lock"));
    }
}
