package com.SmartHome.zhongnan.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.PanoActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PanoTest extends CameraBase {

    @Before
    public void twoCameras() {
        P2PHandler.addDevice("4700001", "Pano2024x", 2, true);
        P2PHandler.addDevice("4700002", "Door2024x");
        hosts.cloud.addCamera(familyId, 4700001, "全景", "Pano2024x", roomId);
        hosts.cloud.addCamera(familyId, 4700002, "门口", "Door2024x", roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Activity pick(MainActivity main, String name) {
        main.findViewById(R.id.ivCamera).performClick();
        ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++)
            if (name.equals(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i).getTitle().toString()))
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                        .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i));
        return AppHost.follow(main);
    }

    /** Job 47: the panoramic camera's view with its display modes, screenshot, mute and full screen. */
    @Test
    public void panoramicCameraIsViewed() throws Exception {
        MainActivity main = login();
        Activity pano = pick(main, "全景");
        assertEquals(PanoActivity.class, pano.getClass());
        assertEquals("全景", ((TextView) pano.findViewById(R.id.tvCurrentCamera)).getText().toString());
        assertEquals(View.GONE, pano.findViewById(R.id.viewWrapper).getVisibility());
        assertTrue(P2PHandler.getInstance().getAvBytesPerSec() > 0);

        pano.findViewById(R.id.btn_video_mode).performClick();
        pano.findViewById(R.id.video_mode_cylinder).performClick();
        assertEquals("柱面", ((TextView) pano.findViewById(R.id.btn_video_mode)).getText().toString());

        pano.findViewById(R.id.btnPrtsc).performClick();
        assertTrue(ShadowToast.showedToast("截图已保存"));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "JSHouse/screent").listFiles().length);

        pano.findViewById(R.id.btnMute).performClick();
        assertEquals(R.mipmap.mute_on, shadowOf(((android.widget.ImageView) pano.findViewById(R.id.btnMute)).getDrawable()).getCreatedFromResId());

        pano.findViewById(R.id.btnFullPtr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pano.getRequestedOrientation());
        assertEquals(View.GONE, pano.findViewById(R.id.pano_title).getVisibility());
    }

    /** The type the camera reports routes it: panorama to PanoActivity, others to the room's monitor; kept for the next time. */
    @Test
    public void cameraTypeRoutesTheView() throws Exception {
        MainActivity main = login();
        Activity first = pick(main, "门口");
        assertSame(main, first);
        assertNotNull(main.getFragmentManager().findFragmentByTag("monitor"));
        Activity pano = pick(main, "全景");
        assertEquals(PanoActivity.class, pano.getClass());
        pano.findViewById(R.id.ivBack).performClick();
        assertTrue(pano.isFinishing());
        // the second time the stored type decides at once
        assertEquals(PanoActivity.class, pick(main, "全景").getClass());
    }
}
