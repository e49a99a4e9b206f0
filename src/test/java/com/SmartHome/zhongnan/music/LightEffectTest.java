/*
 * Tests three colour effects on the mesh light reached through MeshLightTest.openLight. In the
 * scene effect, a drag on a picture sets the light to that pixel's colour. In the music effect, a
 * song from the phone's library plays through a hand-built MusicService, and a Visualizer FFT
 * capture changes the colour. In the voice effect, microphone loudness recolours the light and
 * silence turns it black. The CaptureSizes shadow, the one-song Media provider and an AudioRecord
 * source fed from the shared loudness field replace the platform parts these effects read.
 */
package com.SmartHome.zhongnan.music;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.MusicService;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.SmartHome.zhongnan.view.Activity.LightSceneDetailActivity;
import com.antheroiot.mesh.IotApplication;
import com.antheroiot.mesh.MeshDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the CaptureSizes shadow for every Visualizer created in this test class.
 */
@Config(shadows = LightEffectTest.CaptureSizes.class)
public class LightEffectTest extends HomeBase {
    /**
     * The same path serves as the media row's DATA column and as the ShadowMediaPlayer data
     * source, so the player can prepare the song the library lists.
     */
    private static final String SONG = "/sdcard/Music/qingtian.mp3";
    /**
     * Volatile because the AudioRecord source reads it on the recording thread while the test
     * thread changes it.
     */
    private static volatile short loudness;

    /** The capture sizes the phone's Visualizer offers (a native call Robolectric leaves out). */
    @Implements(Visualizer.class)
    public static class CaptureSizes extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Reports a minimum capture size of 128 and a maximum of 1024.
            return new int[]{128, 1024};
        }
    }

    /** The phone's media library: one song. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA});
            // Whatever the uri, projection or selection, the query returns this single row. The
            // row has _ID 1, a duration of 269000 ms and DATA set to SONG.
            cursor.addRow(new Object[]{1L, "晴天", "周杰伦", 269000L, 4300000L, SONG});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads a private field declared on the owner's own class. A field inherited from a superclass
     * is not found and raises NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void scenePictureMusicAndMicrophoneColourTheLight() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media queries to the Media
        // provider above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        // Gives the song a 269000 ms duration, matching the cursor row, and a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(269000, 0));
        // Each read fills the requested range with the current loudness and waits 50 ms to pace
        // the recording loop. It reports all samples read, or 0 when interrupted.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, loudness);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        DailyControlActivity screen = MeshLightTest.openLight(login());
        MeshDevice light = IotApplication.getInstance().getLight();

        // 情景：点图片上的一点，灯就是那一点的颜色
        screen.findViewById(R.id.act_daily_scene).performClick();
        AppHost.settle();
        GridView scenes = (GridView) screen.findViewById(R.id.scene_grid);
        scenes.performItemClick(null, 3, 3);
        LightSceneDetailActivity detail = (LightSceneDetailActivity) AppHost.follow(screen);
        ImageView picture = (ImageView) detail.findViewById(R.id.light_detail);
        // Drags from the picture's centre to (20, 30). The light must then carry the colour of the
        // bitmap pixel at those same coordinates.
        MeshLightTest.drag(picture, 20, 30);
        assertEquals(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 30), light.getColor());
        detail.finish();

        // 音乐：播放手机里的歌，灯随频谱变色
        screen.findViewById(R.id.act_daily_music).performClick();
        AppHost.settle();
        // The service is created by hand and registered as the binder for bindService, so the
        // screen binds to this very instance. Its start command is then delivered manually below.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(screen, MusicService.class), service.get().onBind(null));
        ((ListView) screen.findViewById(R.id.music_list)).performItemClick(null, 0, 0);
        Intent start;
        // Drains earlier service starts until the one addressed to MusicService comes up.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MusicService.class.getName().equals(start.getComponent().getClassName()));
        service.withIntent(start).startCommand(0, 1);
        AppHost.settle();
        assertTrue(AppHost.texts(screen).contains("正在播放：晴天"));
        assertTrue(service.get().mediaPlayer.isPlaying());
        Fragment music = screen.getFragmentManager().findFragmentByTag("DailyMusicFragment");
        Visualizer visualizer = (Visualizer) field(music, "vis");
        int before = light.getColor();
        ((ShadowVisualizer) shadowOf(visualizer)).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        ((ShadowVisualizer) shadowOf(visualizer)).triggerDataCapture();
        assertNotEquals(before, light.getColor());
        screen.findViewById(R.id.music_stop).performClick();
        // Stopping the music sets the light to the fixed colour 0xffcce7e0, which the voice check
        // below measures against.
        assertEquals(0xffcce7e0, light.getColor());

        // 声控：声音大时灯变色，安静时灯灭成黑色
        loudness = 10000;
        screen.findViewById(R.id.act_daily_timing).performClick();
        AppHost.settle();
        assertNotEquals(0xffcce7e0, light.getColor());
        // From now on the source delivers silence, and after one settle the light must be black.
        loudness = 0;
        AppHost.settle();
        assertEquals(0xff000000, light.getColor());
        screen.findViewById(R.id.act_daily_real_time).performClick();
        AppHost.settle();
    }
}
