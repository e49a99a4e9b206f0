/*
 * Tests the Bluetooth mesh light screen and the colour arithmetic behind it. openLight grants the
 * needed permissions, answers the screen's Bluetooth-enable request and waits out the scan;
 * LightEffectTest reuses it along with drag. release and drag imitate a finger on a seek bar and
 * on a view. The main test checks that one device is found and that on/off, the colour wheel,
 * colour brightness, brightness and temperature reach the MeshDevice. The last test checks
 * LightManager.getColor directly.
 */
package com.SmartHome.zhongnan.music;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.antheroiot.mesh.IotApplication;
import com.antheroiot.mesh.MeshDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeshLightTest extends HomeBase {

    /** Daily → 蓝牙灯光, Bluetooth switched on when asked; returns the screen once the light is logged in. */
    static DailyControlActivity openLight(MainActivity main) {
        // Granting location, storage and Bluetooth permissions in advance lets the screen's
        // permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.bluetooth_light).performClick();
        // AppHost.start builds and starts the activity from the intent that main just sent.
        DailyControlActivity light = (DailyControlActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        ShadowActivity.IntentForResult ask = shadowOf(light).getNextStartedActivityForResult();
        // The screen asks to enable Bluetooth. The adapter is switched on before RESULT_OK is
        // returned, so the screen finds it enabled.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(light).receiveResult(ask.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);      // the scan ends after 3 s
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);      // and the screen is drawn
        return light;
    }

    /**
     * Sets the progress and then calls onStopTrackingTouch directly, as a lifted finger would. The
     * light changes asserted after release are taken once this callback has run.
     */
    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A finger put down at the centre of the view, drawn to (x, y) and lifted. */
    static void drag(View view, float x, float y) {
        // All three events share the down time t and are spaced 50 ms apart. The coordinates are
        // in the view's own space, and the metaState is 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theMeshLightIsFoundLoggedInAndSet() throws Exception {
        DailyControlActivity screen = openLight(login());
        MeshDevice light = IotApplication.getInstance().getLight();
        assertTrue(IotApplication.getInstance().getDeviceArray().size() == 1);

        // The first click turns the light off (status 0) and the second turns it back on (status
        // 1).
        screen.findViewById(R.id.time_open_cb).performClick();
        AppHost.settle();
        assertEquals(0, light.getStatus());
        screen.findViewById(R.id.time_open_cb).performClick();
        AppHost.settle();
        assertEquals(1, light.getStatus());

        View palette = screen.findViewById(R.id.time_color);
        drag(palette, palette.getWidth(), palette.getHeight() / 2f);      // out to the red edge of the wheel
        assertEquals(0xffff0000, light.getColor());
        // At 50 the colour bar scales pure red by half: 255 × 0.5 = 127.5, rounded to 128, which
        // is 0x80, giving 0xff800000.
        release((SeekBar) screen.findViewById(R.id.light_rgb_sb), 50);
        assertEquals(0xff800000, light.getColor());

        ((SeekBar) screen.findViewById(R.id.temp_sb)).setProgress(25);
        release((SeekBar) screen.findViewById(R.id.light_sb), 80);
        assertEquals(80, light.getBrightness());
        assertEquals(25, light.getTemperature());
    }

    @Test
    public void colourBrightnessBlendsTheColourTowardBlack() {
        LightManager lights = LightManager.getLightManager();
        // At 100 the colour comes back unchanged.
        assertEquals(0xffc86432, lights.getColor(0xffc86432, 100));
        assertEquals(0xff964b26, lights.getColor(0xffc86432, 75));     // 200, 100, 50 by three quarters, rounded
        assertEquals(0xff000000, lights.getColor(0xffc86432, 0));
        // The input alpha is 0, yet the result is opaque. Each white channel at 50 becomes 255 ×
        // 0.5 = 127.5, rounded to 128 (0x80).
        assertEquals(0xff808080, lights.getColor(0x00ffffff, 50));     // and always opaque
    }
}
