/*
 * Seeds cameras in both P2PHandler and the cloud, logs in and drives the viewing screens:
 * PanoActivity for the panoramic camera, the MonitorFragment inside MainActivity for the others,
 * the password dialog for a camera left on "123", and an alarm's picture in ImageActivity and
 * AlarmImageActivity. Screens are opened by choosing a camera from the popup on ivCamera, and
 * AppHost.follow returns the activity that was started. Assertions read views, toasts, files
 * written to external storage, the MediaPlayer mute flag and the state P2PHandler holds.
 */
package com.SmartHome.zhongnan.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.view.Activity.AlarmImageActivity;
import com.SmartHome.zhongnan.view.Activity.ImageActivity;
import com.SmartHome.zhongnan.view.Activity.PanoActivity;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import host.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What a camera shows, and the rules that decide how it is viewed. */
public class ViewTest extends CameraBase {

    private void twoCameras() {
        // The extra arguments make 4700001 report the type that routes it to PanoActivity, as the
        // tests below show; 4700002 takes the defaults.
        P2PHandler.addDevice("4700001", "Pano2024x", 2, true);
        P2PHandler.addDevice("4700002", "Door2024x");
        hosts.cloud.addCamera(familyId, 4700001, "全景", "Pano2024x", roomId);
        hosts.cloud.addCamera(familyId, 4700002, "门口", "Door2024x", roomId);
        // Granted up front so the view screens can open and save screenshots to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Picks the camera by its title in the popup on ivCamera; when no new activity starts, follow
     * returns main itself, which the routing test checks with assertSame.
     */
    private static Activity pick(MainActivity main, String camera) {
        popup(main.findViewById(R.id.ivCamera), camera);
        return AppHost.follow(main);
    }

    /** The panoramic camera's view with its display modes, screenshot, mute and full screen. */
    @Test
    public void panoramicCameraIsViewed() throws Exception {
        twoCameras();
        Activity pano = pick(login(), "全景");
        assertEquals(PanoActivity.class, pano.getClass());
        assertEquals("全景", text(pano, R.id.tvCurrentCamera));
        assertEquals(View.GONE, pano.findViewById(R.id.viewWrapper).getVisibility());
        // A rate above zero shows the video stream is flowing.
        assertTrue(P2PHandler.getInstance().getAvBytesPerSec() > 0);

        tap(pano, R.id.btn_video_mode);
        tap(pano, R.id.video_mode_cylinder);
        assertEquals("柱面", text(pano, R.id.btn_video_mode));

        tap(pano, R.id.btnPrtsc);
        assertTrue(ShadowToast.showedToast("截图已保存"));
        // The screenshot is saved as exactly one file in JSHouse/screent under external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "JSHouse/screent").listFiles().length);

        tap(pano, R.id.btnMute);
        // The mute icon is checked by the resource its drawable was created from.
        assertEquals(R.mipmap.mute_on, shadowOf(((ImageView) pano.findViewById(R.id.btnMute)).getDrawable()).getCreatedFromResId());

        tap(pano, R.id.btnFullPtr);
        // Full screen forces landscape and hides the title bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pano.getRequestedOrientation());
        assertEquals(View.GONE, pano.findViewById(R.id.pano_title).getVisibility());
    }

    /** The type the camera reports routes it: panorama to PanoActivity, others to the room's monitor; kept for next time. */
    @Test
    public void cameraTypeRoutesTheView() throws Exception {
        twoCameras();
        P2PHandler.addDevice("4700003", "Garage2024x");
        // The cloud holds Wrong2024x while the camera has Garage2024x, so asking for its type
        // fails with 设备密码错误.
        hosts.cloud.addCamera(familyId, 4700003, "车库", "Wrong2024x", roomId);
        MainActivity main = login();
        // a camera that cannot be asked its type shows why
        assertSame(main, pick(main, "车库"));
        assertEquals("设备密码错误", main.getMonitorViewFragment().tvContent.getText().toString());
        assertSame(main, pick(main, "门口"));
        // The door camera opens inside MainActivity, as the fragment tagged "monitor".
        assertNotNull(main.getFragmentManager().findFragmentByTag("monitor"));
        Activity pano = pick(main, "全景");
        assertEquals(PanoActivity.class, pano.getClass());
        tap(pano, R.id.ivBack);
        assertTrue(pano.isFinishing());
        // the second time the stored type decides at once
        assertEquals(PanoActivity.class, pick(main, "全景").getClass());
    }

    /**
     * Opens the room's monitor by tapping ivCamera and returns its visitor counter text.
     */
    private static String visits(MainActivity main) {
        tap(main, R.id.ivCamera);
        AppHost.settle();
        return text(main.getMonitorFragment().getView(), R.id.monitor_counter);
    }

    /** The room's camera is called and viewed; talk, mute, screenshot, quality, lamp, full screen. */
    @Test
    public void roomCameraIsViewedAndControlled() throws Exception {
        P2PHandler.addDevice("4600001", "Cam2024x");
        hosts.cloud.addCamera(familyId, 4600001, "客厅摄像头", "Cam2024x", roomId);
        MainActivity main = login();
        // The first visit counts 1.
        assertEquals("访问人数：1", visits(main));
        MonitorFragment monitor = main.getMonitorFragment();
        View view = monitor.getView();
        assertEquals("客厅摄像头", monitor.tvCurrentCamera.getText().toString());
        assertEquals(View.GONE, monitor.viewWrapper.getVisibility());

        // press to talk opens the sound, letting go mutes it again
        View talk = view.findViewById(R.id.send_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_voice_state).getVisibility());
        // Holding the talk button turns sound on.
        assertFalse(MediaPlayer.getInstance().isMute());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(MediaPlayer.getInstance().isMute());
        tap(view, R.id.btnMute);
        assertTrue(MediaPlayer.getInstance().isMute());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(view, R.id.btnPrtsc);
        assertTrue(ShadowToast.showedToast("截图已保存"));
        File[] shots = new File(Environment.getExternalStorageDirectory(), "JSHouse/screent").listFiles();
        // The single screenshot file must also be non-empty.
        assertTrue(shots.length == 1 && shots[0].length() > 0);

        tap(view, R.id.btn_video_mode);
        tap(view, R.id.video_mode_sd);
        assertEquals("标清", text(view, R.id.btn_video_mode));
        // 标清 is 640 × 360 / 8 = 28800 bytes per second.
        assertEquals(640 * 360 / 8, P2PHandler.getInstance().getAvBytesPerSec());

        tap(main, R.id.btnLamp);
        assertEquals("1", cam("4600001", "lamp"));
        assertTrue(ShadowToast.showedToast("操作成功"));

        tap(view, R.id.btnFullPtr);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Full screen also hides the tab bar.
        assertEquals(View.GONE, main.findViewById(R.id.rgTab).getVisibility());
    }

    /** A camera still on the default password "123" opens no view until it has a strong new one. */
    @Test
    public void defaultPasswordMustBeChangedFirst() throws Exception {
        P2PHandler.addDevice("4600002", "123");
        hosts.cloud.addCamera(familyId, 4600002, "门口", "123", roomId);
        MainActivity main = login();
        // Each row is a password and the message expected for it: "abc" has 3 characters, under
        // the 6 to 16 allowed; "abcdefgh" is long enough but too simple; "door2024" is accepted,
        // so its message is null.
        String[][] tries = {{"abc", "密码长度为6到16位"}, {"abcdefgh", "密码过于简单"}, {"door2024", null}};
        for (String[] attempt : tries) {
            // A rejected try may close the dialog, so it is reopened from ivCamera.
            if (inDialog(R.id.edit_newpass) == null)
                tap(main, R.id.ivCamera);
            // The monitor is never opened while the camera keeps the default password.
            assertNull(main.getFragmentManager().findFragmentByTag("monitor"));
            field(R.id.edit_newpass).setText(attempt[0]);
            field(R.id.edit_enturepass).setText(attempt[0]);
            // The field is kept before the tap, since the dialog may close afterwards.
            TextView entry = field(R.id.edit_newpass);
            tapInDialog("确定");
            if (attempt[1] != null) {
                // The rejection may show either as the field's error or as a toast, and the
                // password on the camera stays "123".
                assertTrue(attempt[1].equals(String.valueOf(entry.getError())) || ShadowToast.showedToast(attempt[1]));
                assertEquals("123", cam("4600002", "password"));
            }
        }
        assertEquals("door2024", cam("4600002", "password"));
        assertEquals("door2024", hosts.cloud.camera(4600002).optString("pass"));
        // Once the password is changed, the view opens and counts its first visit.
        assertEquals("访问人数：1", visits(main));
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 × 8 bitmap compressed as JPEG at quality 90 gives valid image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A motion alarm's picture pops up; the gallery pages through the saved pictures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmPicturePopsUpAndIsKeptInTheGallery() throws Exception {
        P2PHandler.addDevice("4500001", "Cam2024x");
        hosts.cloud.addCamera(familyId, 4500001, "客厅摄像头", "Cam2024x", roomId);
        MainActivity main = login();
        // twenty pictures of earlier alarms
        String dir = CameraManager.getCameraManager().getDownloadDir();
        for (int i = 0; i < 20; i++)
            try (FileOutputStream out = new FileOutputStream(new File(dir, "old" + i + ".jpg"))) {
                out.write(jpeg());
            }
        // The camera is armed so that motion raises an alarm.
        P2PHandler.arm("4500001");

        // A motion alarm with a picture opens ImageActivity.
        P2PHandler.motionDetected("4500001", jpeg());
        AppHost.settle();
        Activity image = AppHost.follow(main);
        assertEquals(ImageActivity.class, image.getClass());
        assertEquals("客厅摄像头", text(image, R.id.tvCameraName));
        assertEquals("客厅", text(image, R.id.tvRoomName));
        assertEquals(View.GONE, image.findViewById(R.id.tvError).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.ivAlarm)).getDrawable());
        tap(image, R.id.ivBack);

        tap(main, R.id.rbTabStore);
        tap(main, R.id.btnSecurity);
        Activity security = AppHost.follow(main);
        tap(security, R.id.iv_security_Desc);
        tapInDialog("报警图片");
        Activity gallery = AppHost.follow(security);
        assertEquals(AlarmImageActivity.class, gallery.getClass());
        ListView list = (ListView) gallery.findViewById(R.id.lvPullable);
        // The first page lists 20 of the 21 pictures; a pull-up adds the 21st, and the next one
        // finds nothing more.
        assertEquals(20, list.getAdapter().getCount());
        pullUp(gallery.findViewById(R.id.layoutRefresh));
        assertEquals(21, list.getAdapter().getCount());
        pullUp(gallery.findViewById(R.id.layoutRefresh));
        assertTrue(ShadowToast.showedToast("没有更多内容了"));

        // the alarm's own picture opens with its camera
        for (int i = 0; i < 21; i++)
            if (!((File) list.getAdapter().getItem(i)).getName().startsWith("old"))
                list.performItemClick(null, i, i);
        tapInDialog("查看图片");
        Activity opened = AppHost.follow(gallery);
        // The alarm's picture opens with its camera's name.
        assertEquals("客厅摄像头", text(opened, R.id.tvCameraName));
    }
}
