package com.SmartHome.zhongnan.camera;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.PlayBackActivity;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.*;

public class RecordTest extends CameraBase {

    @Before
    public void camera() {
        P2PHandler.addDevice("5200001", "Cam2024x");
        hosts.cloud.addCamera(familyId, 5200001, "客厅摄像头", "Cam2024x", roomId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 52: recording on the camera's card, its capacity, the recordings list, playback and formatting. */
    @Test
    public void recordingIsMadeListedPlayedBackAndFormattedAway() throws Exception {
        Activity cameras = cameraList();
        menu(cameras, "录像设置");
        assertEquals("8192M", text(cameras, R.id.sd_capacity));
        cameras.findViewById(R.id.record_img).performClick();
        AppHost.settle();
        assertEquals("1", P2PHandler.state("5200001").get("record"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // no formatting while the camera records
        cameras.findViewById(R.id.sd_format).performClick();
        tapInDialog("确定");
        assertTrue(ShadowToast.showedToast("请关掉录像开关再格式化SD卡"));
        cameras.findViewById(R.id.record_img).performClick();
        AppHost.settle();
        assertEquals("0", P2PHandler.state("5200001").get("record"));

        cameras.findViewById(R.id.play_video).performClick();
        AppHost.settle();
        ListView records = (ListView) cameras.findViewById(R.id.setting_fragment).findViewById(R.id.lvPullable);
        assertEquals(2, records.getAdapter().getCount());
        records.performItemClick(null, 1, 1);
        Activity playback = AppHost.follow(cameras);
        assertEquals(PlayBackActivity.class, playback.getClass());
        assertEquals("15s", text(playback, R.id.play_total));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals("0s", text(playback, R.id.currentPos));
        playback.finish();

        // back to the recording settings (under Robolectric Activity.onBackPressed only finishes)
        cameras.getFragmentManager().popBackStackImmediate();
        AppHost.settle();
        assertEquals("8190M", text(cameras, R.id.sd_remainning_capacity));
        cameras.findViewById(R.id.sd_format).performClick();
        tapInDialog("确定");
        assertEquals("0", P2PHandler.state("5200001").get("records"));
        assertEquals("8192M", text(cameras, R.id.sd_remainning_capacity));
    }
}
