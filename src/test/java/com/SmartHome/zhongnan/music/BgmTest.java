/*
 * Tests background music played on an OttBox, a simulated box that talks over the test broker and
 * holds three songs. Binding a box in the test cloud makes the Daily tab's BGM button show a
 * dialog listing the bound boxes. Confirming a box opens BGMActivity, whose play, pause, next and
 * previous controls must change both box.state and the shown title. The second test checks that a
 * box bound after a cancelled visit joins the list once and that choosing it passes its id on. The
 * helpers navigate, read the title and poll for text with settle rounds.
 */
package com.SmartHome.zhongnan.music;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.BGMActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.OttBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BgmTest extends HomeBase {

    /**
     * Builds one song in the JSON shape that OttBox is given: music_id, music_title and
     * music_artist.
     */
    private static JSONObject song(int id, String title, String artist) throws Exception {
        return new JSONObject().put("music_id", id).put("music_title", title).put("music_artist", artist);
    }

    @Test
    public void backgroundMusicListsThePlaysAndSkipsTheBoxsSongs() throws Exception {
        // The box is started and bound to PHONE before login, so the first BGM dialog already
        // lists it.
        OttBox box = new OttBox(hosts.broker.url(), "ott001", song(1, "晴天", "周杰伦"), song(2, "稻香", "周杰伦"),
                song(3, "七里香", "周杰伦"));
        box.start();
        hosts.cloud.bindOtt(PHONE, "ott001", "客厅盒子");
        MainActivity main = login();
        // Confirms the only listed box. AppHost.follow then starts the activity that main asked
        // for.
        viewWithText(boxes(main).getWindow().getDecorView(), "确定").performClick();
        Activity bgm = AppHost.follow(main);
        assertEquals(BGMActivity.class, bgm.getClass());
        waitFor(bgm, "稻香");

        ListView list = (ListView) bgm.findViewById(R.id.lvPullable);
        list.performItemClick(null, 2, 2);          // 稻香
        waitFor(bgm, "播放中");
        assertEquals("play", box.state);
        assertEquals("稻香", title(bgm));
        bgm.findViewById(R.id.ivPlay).performClick();
        waitFor(bgm, "已暂停");
        assertEquals("pause", box.state);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // taps closer than 600 ms are dropped
        // The row tapped while the song is paused resumes playback on the box, as the play state
        // shows.
        list.performItemClick(null, 2, 2);          // 继续
        waitFor(bgm, "播放中");
        assertEquals("play", box.state);
        // Next moves from 稻香 to 七里香, and previous returns to it. Each step is followed by settle
        // so the box's reply reaches the screen.
        bgm.findViewById(R.id.ivNext).performClick();
        AppHost.settle();
        assertEquals("七里香", title(bgm));
        bgm.findViewById(R.id.ivPrevious).performClick();
        AppHost.settle();
        assertEquals("稻香", title(bgm));
        // Stops the box so that it is not left running after the test.
        box.stop();
    }

    @Test
    public void aBoxBoundSinceTheLastVisitIsListedOnceAndOpensItsOwnMusic() throws Exception {
        hosts.cloud.bindOtt(PHONE, "ott001", "客厅盒子");
        MainActivity main = login();
        // The first visit is cancelled. After ott002 is bound, the next visit must show two
        // entries, so ott001 is not listed a second time alongside the new box.
        viewWithText(boxes(main).getWindow().getDecorView(), "取消").performClick();
        hosts.cloud.bindOtt(PHONE, "ott002", "卧室盒子");
        Dialog choose = boxes(main);
        Spinner boxes = choose.findViewById(R.id.spOTT);
        assertEquals(2, boxes.getCount());
        // Index 1 is the newly bound ott002. Settling lets the spinner's selection reach the
        // dialog before 确定 is pressed.
        boxes.setSelection(1);
        AppHost.settle();
        viewWithText(choose.getWindow().getDecorView(), "确定").performClick();
        // The chosen box's id travels in the "mac" extra of the activity started from the dialog.
        assertEquals("ott002", shadowOf(main).getNextStartedActivity().getStringExtra("mac"));
    }

    /** Main → 日常 → 背景音乐; returns the dialog that lists the bound boxes. */
    private static Dialog boxes(MainActivity main) {
        // Settling after each click lets the tab switch and the dialog complete before the next
        // step looks for views.
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnBGM).performClick();
        AppHost.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Activity bgm) {
        return ((TextView) bgm.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Gives the text up to ten settle rounds to appear, then asserts with the text as the message,
     * so a failure names what was missing.
     */
    private static void waitFor(Activity activity, String text) {
        for (int i = 0; i < 10 && !AppHost.texts(activity).contains(text); i++)
            AppHost.settle();
        assertTrue(text, AppHost.texts(activity).contains(text));
    }
}
