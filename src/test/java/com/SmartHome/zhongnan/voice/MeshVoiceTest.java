/*
 * Drives the Bluetooth mesh light's voice assistant through the app's own screens. assistant()
 * grants permissions, logs in, opens the light from the Daily tab, and answers the
 * Bluetooth-enable request. It then lets the scan and mesh login time pass and opens the mic
 * screen. say() sets the sentence with SpeechRecognizer.setUtterance and taps the speak button.
 * Each test then reads the light's colour from IotApplication or the last reply from
 * SpeechSynthesizer.
 */
package com.SmartHome.zhongnan.voice;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.MICActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.antheroiot.mesh.IotApplication;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice assistant of the Bluetooth mesh light. */
@Config(qualifiers = "zh-rCN")
public class MeshVoiceTest extends HomeBase {

    /** Daily → 蓝牙灯 (Bluetooth allowed and switched on, the mesh logged in) → the mic tab → MIC. */
    Activity assistant() {
        // Location, storage, Bluetooth and audio permissions are granted before any screen opens,
        // so the light screen has them from its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO);
        MainActivity main = login();
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.bluetooth_light).performClick();
        Activity daily = AppHost.follow(main);
        // the user lets the system switch Bluetooth on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before the result arrives, so whatever the screen does on
        // RESULT_OK finds Bluetooth enabled.
        shadowOf(daily).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        // the scan's three seconds pass, then the mesh login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppHost.settle();
        daily.findViewById(R.id.act_daily_timing).performClick();
        AppHost.settle();
        daily.findViewById(R.id.light_mic_iv).performClick();
        Activity mic = AppHost.follow(daily);
        // the light screen goes to the background under the assistant (its mic rhythm stops)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(daily);
        AppHost.settle();
        assertEquals(MICActivity.class, mic.getClass());
        return mic;
    }

    static void say(Activity mic, String sentence) {
        SpeechRecognizer.setUtterance(sentence);
        View button = mic.findViewById(R.id.btnSpeak);
        // Both events use the same time t and the point (10, 10), making a zero-length tap.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // Settling lets the recognition result and the app's reaction to it run before the caller
        // checks.
        AppHost.settle();
    }

    @Test
    public void coloursTheLightAndAnswersAGreeting() throws Exception {
        Activity mic = assistant();
        say(mic, "红色");
        // In ARGB, 0xffff0000 is opaque pure red.
        assertEquals(0xffff0000, IotApplication.getInstance().getLight().getColor());
        say(mic, "你好");
        // Any of these six replies passes, so the test holds whichever greeting the assistant
        // picks.
        assertTrue(Arrays.asList("你好呀。", "嗨！", "请问有什么可以帮到您？", "很高兴见到你。", "您好。", "请说。")
                .contains(SpeechSynthesizer.getLastSpoken()));
    }

    /** A shade word picks the shade; a colour the light lacks changes nothing; goodbye closes the screen. */
    @Test
    public void shadesUnknownColoursAndGoodbye() throws Exception {
        Activity mic = assistant();
        say(mic, "换成深红色的灯光");
        // -7667712 is 0xFF8B0000, an opaque dark red, chosen by the 深 shade word.
        assertEquals(-7667712, IotApplication.getInstance().getLight().getColor());
        say(mic, "橙色");
        // The colour is still the dark red from before, since 橙色 is not one of the light's
        // colours.
        assertEquals(-7667712, IotApplication.getInstance().getLight().getColor());
        say(mic, "再见");
        // Two seconds of main-looper time pass before the check, so a finish posted with a delay
        // has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(mic.isFinishing());
    }
}
