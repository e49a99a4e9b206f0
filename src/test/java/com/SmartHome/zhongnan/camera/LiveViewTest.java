package com.SmartHome.zhongnan.camera;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LiveViewTest extends CameraBase {

    /** Job 46: the room's camera is called and viewed; talk, mute, screenshot, quality, lamp, full screen. */
    @Test
    public void roomCameraIsViewedAndControlled() throws Exception {
        P2PHandler.addDevice("4600001", "Cam2024x");
        hosts.cloud.addCamera(familyId, 4600001, "客厅摄像头", "Cam2024x", roomId);
        MainActivity main = login();
        main.findViewById(R.id.ivCamera).performClick();
        AppHost.settle();
        MonitorFragment monitor = main.getMonitorFragment();
        View view = monitor.getView();
        assertEquals("客厅摄像头", monitor.tvCurrentCamera.getText().toString());
        assertEquals("访问人数：1", ((TextView) view.findViewById(R.id.monitor_counter)).getText().toString());
        assertEquals(View.GONE, monitor.viewWrapper.getVisibility());

        // press to talk opens the microphone, letting go mutes again
        View talk = view.findViewById(R.id.send_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_voice_state).getVisibility());
        assertFalse(MediaPlayer.getInstance().isMute());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(MediaPlayer.getInstance().isMute());
        view.findViewById(R.id.btnMute).performClick();
        assertFalse(MediaPlayer.getInstance().isMute());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.findViewById(R.id.btnPrtsc).performClick();
        assertTrue(ShadowToast.showedToast("截图已保存"));
        File[] shots = new File(Environment.getExternalStorageDirectory(), "JSHouse/screent").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);

        view.findViewById(R.id.btn_video_mode).performClick();
        view.findViewById(R.id.video_mode_sd).performClick();
        AppHost.settle();
        assertEquals("标清", ((TextView) view.findViewById(R.id.btn_video_mode)).getText().toString());
        assertEquals(640 * 360 / 8, P2PHandler.getInstance().getAvBytesPerSec());

        main.findViewById(R.id.btnLamp).performClick();
        AppHost.settle();
        assertEquals("1", P2PHandler.state("4600001").get("lamp"));
        assertTrue(ShadowToast.showedToast("操作成功"));

        view.findViewById(R.id.btnFullPtr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, main.findViewById(R.id.rgTab).getVisibility());
    }

    /** A camera still on the default password "123" opens no view until it has a strong new one. */
    @Test
    public void defaultPasswordMustBeChangedFirst() throws Exception {
        P2PHandler.addDevice("4600002", "123");
        hosts.cloud.addCamera(familyId, 4600002, "门口", "123", roomId);
        MainActivity main = login();
        main.findViewById(R.id.ivCamera).performClick();
        AppHost.settle();
        assertNull(main.getFragmentManager().findFragmentByTag("monitor"));

        field(R.id.edit_newpass).setText("abc");
        field(R.id.edit_enturepass).setText("abc");
        tapInDialog("确定");
        assertEquals("密码长度为6到16位", field(R.id.edit_newpass).getError().toString());
        field(R.id.edit_newpass).setText("abcdefgh");
        field(R.id.edit_enturepass).setText("abcdefgh");
        tapInDialog("确定");
        assertTrue(ShadowToast.showedToast("密码过于简单"));
        assertEquals("123", P2PHandler.state("4600002").get("password"));

        main.findViewById(R.id.ivCamera).performClick();
        AppHost.settle();
        field(R.id.edit_newpass).setText("door2024");
        field(R.id.edit_enturepass).setText("door2024");
        tapInDialog("确定");
        assertEquals("door2024", P2PHandler.state("4600002").get("password"));
        assertEquals("door2024", hosts.cloud.camera(4600002).optString("pass"));
        assertNull(main.getFragmentManager().findFragmentByTag("monitor"));

        main.findViewById(R.id.ivCamera).performClick();
        AppHost.settle();
        assertEquals("访问人数：1", ((TextView) main.getMonitorFragment().getView().findViewById(R.id.monitor_counter)).getText().toString());
    }
}
