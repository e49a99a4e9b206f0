/*
 * Drives the security screen reached from the Mine tab, with the pir and door sensors on the
 * gateway host and one camera registered both with P2PHandler and in the cloud before each test.
 * Arming and disarming are checked against the sensors' gateway state, the camera's defence value,
 * and the armed share in tvSecurityPercent. share(security, expected) re-reads that label for up
 * to ten settles, because it may change only after later replies. flip touches a switch before
 * toggling it so the switch's touch listener counts the change as the user's.
 */
package com.SmartHome.zhongnan.alert;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.scene.ScreenBase;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mine → 安防, on the gateway and camera stand-ins. */
public class SecurityTest extends ScreenBase {
    static final String PIR = "aa0002", DOOR = "aa0003";
    private String camera;

    @Before
    public void sensorsAndCamera() throws Exception {
        addDevices(device("pir", PIR, "人体感应"), device("door", DOOR, "门磁"));
        // each test its own camera: the camera SDK keeps its cameras for the whole run
        camera = String.valueOf(4700000 + (int) (System.nanoTime() % 100000));
        P2PHandler.addDevice(camera, "Cam2024x");
        // The same id is parsed back to an int for the cloud's camera row in roomId.
        hosts.cloud.addCamera(familyId, Integer.parseInt(camera), "门口摄像头", "Cam2024x", roomId);
    }

    /**
     * Each call signs in and opens the screen from the Mine tab.
     */
    private Activity security() {
        login();
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnSecurity).performClick();
        return AppHost.follow(main);
    }

    private static String share(Activity security) {
        return ((TextView) security.findViewById(R.id.tvSecurityPercent)).getText().toString();
    }

    /** The share once it reads the expected text (up to ~10 s). */
    private static String share(Activity security, String expected) {
        for (int i = 0; i < 10 && !expected.equals(share(security)); i++)
            AppHost.settle();
        return share(security);
    }

    /** A finger on the switch (its touch listener marks a user's change), then the flip. */
    private static void flip(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((CompoundButton) view).toggle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        AppHost.settle();
    }

    @Test
    public void armsAllAndDisarmsOneWithTheArmedShare() throws Exception {
        Activity security = security();
        ListView list = security.findViewById(R.id.lvSecurity);
        assertTrue(AppHost.texts(security).contains("门口摄像头"));
        // Three devices are listed (two sensors and the camera), and none is armed yet.
        assertEquals("已打开:0%", share(security));

        security.findViewById(R.id.ivSecurityOn).performClick();
        // Arming all sets pir work_status 1, door alert 1 and camera defence "1".
        assertEquals("已打开:100%", share(security, "已打开:100%"));
        assertEquals(1, gateway.state(PIR).getInt("work_status"));
        assertEquals(1, gateway.state(DOOR).getInt("alert"));
        assertEquals("1", P2PHandler.state(camera).get("defence"));
        // everything armed already: only a note
        security.findViewById(R.id.ivSecurityOn).performClick();
        assertEquals("安防已开启", ShadowToast.getTextOfLatestToast());

        // Disarming the door sensor leaves 2 of 3 armed, which shows as 67%.
        flip(item(list, "门磁").findViewById(R.id.scSecurity));
        assertEquals(0, gateway.state(DOOR).getInt("alert"));
        assertEquals("已打开:67%", share(security, "已打开:67%"));

        // Disarming all brings the share to 0% and turns off both the pir and the camera.
        security.findViewById(R.id.ivSecurityOff).performClick();
        assertEquals("已打开:0%", share(security, "已打开:0%"));
        assertEquals(0, gateway.state(PIR).getInt("work_status"));
        assertEquals("0", P2PHandler.state(camera).get("defence"));
    }

    @Test
    public void setsACamerasMotionDetectionBuzzerAndAlarmPush() throws Exception {
        Activity security = security();
        // ivDetail on the camera's row opens its settings dialog.
        item((ListView) security.findViewById(R.id.lvSecurity), "门口摄像头").findViewById(R.id.ivDetail).performClick();
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton motion = dialog.findViewById(R.id.swMotion);
        assertTrue(motion.isChecked());
        flip(motion);
        assertEquals("0", P2PHandler.state(camera).get("motion"));

        SeekBar sens = dialog.findViewById(R.id.skMotionSens);
        // A touch at 90% of the bar's width sets its progress; the camera stores 6 minus that
        // progress, so the value sent runs opposite to the bar.
        sens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sens.getWidth() * 0.9f, 5, 0));
        sens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sens.getWidth() * 0.9f, 5, 0));
        AppHost.settle();
        assertEquals(String.valueOf(6 - sens.getProgress()), P2PHandler.state(camera).get("motionSens"));

        Spinner buzzer = dialog.findViewById(R.id.spBuzzer);
        // The down touch comes first so the spinner's listener accepts the selection; index 2 must
        // be stored as buzzer "2".
        buzzer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        buzzer.setSelection(2);
        AppHost.settle();
        assertEquals("2", P2PHandler.state(camera).get("buzzer"));

        CompoundButton push = dialog.findViewById(R.id.swReceiveAlarm);
        assertTrue(!push.isChecked());
        flip(push);
        String me = UserManager.getUserManager().getCurrentUser(security).camera_userid;
        // Turning push on sends the current user's camera id as a one-element list, and up to five
        // settles are allowed for the switch to show checked.
        assertEquals("[" + me + "]", P2PHandler.state(camera).get("alarmIds"));
        for (int i = 0; i < 5 && !push.isChecked(); i++)
            AppHost.settle();
        assertTrue(push.isChecked());
    }
}
