/*
 * Tests casting music to speakers through the JdPlayManager API and the MusicCastUtils parsers.
 * Before each test the manager is reset, so every test adds its own speakers and song lists. The
 * first test goes from the Daily tab to JdDeviceListActivity, picks a speaker, a source and a
 * song, and checks what the speaker plays and queues. The other tests feed fixed Migu and LRTS
 * JSON to the parsers and check how each field lands on EglSong, and that broken input yields
 * empty lists or null.
 */
package com.SmartHome.zhongnan.music;

import android.app.Activity;
import android.widget.ListView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.shengbike.ui.activity.JdDeviceListActivity;
import com.SmartHome.zhongnan.shengbike.utils.MusicCastUtils;
import com.SmartHome.zhongnan.view.MainActivity;
import com.judian.support.jdplay.api.JdPlayManager;
import com.judian.support.jdplay.api.data.resource.EglSong;
import com.judian.support.jdplay.api.data.resource.SongSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicCastTest extends HomeBase {
    /**
     * Two Migu songs, each with the keys songId, songName, singer, img and url.
     */
    private static final String MIGU = "{\"list\":[{\"songId\":\"m1\",\"songName\":\"晴天\",\"singer\":\"周杰伦\","
            + "\"img\":\"http://img/1.jpg\",\"url\":\"http://song/1.mp3\"},{\"songId\":\"m2\",\"songName\":\"稻香\","
            + "\"singer\":\"周杰伦\",\"img\":\"http://img/2.jpg\",\"url\":\"http://song/2.mp3\"}]}";
    /**
     * One LRTS book: its index is a numeric string, bookInfo holds the author, photo and
     * description, and the list holds one chapter.
     */
    private static final String LRTS = "{\"index\":\"2\",\"bookInfo\":{\"bookName\":\"西游记\",\"bookAuthor\":\"吴承恩\","
            + "\"bookPhoto\":\"http://img/xyj.jpg\",\"bookDesription\":\"取经\"},\"list\":[{\"id\":\"c1\","
            + "\"name\":\"第一回\",\"path\":\"http://book/1.mp3\",\"bookName\":\"西游记\"}]}";

    /**
     * Clears the speakers and song lists that an earlier test may have added.
     */
    @Before
    public void speakers() {
        JdPlayManager.getInstance().reset();
    }

    @Test
    public void aMiguSongIsCastToTheChosenSpeaker() throws Exception {
        // Registers a single speaker and gives the Migu source the two-song list.
        JdPlayManager.JdDevice speaker = JdPlayManager.getInstance().addDevice("jd01", "客厅音箱");
        JdPlayManager.getInstance().setSongList(SongSource.Migu, MIGU);
        MainActivity main = login();
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnShengbike).performClick();
        Activity list = AppHost.follow(main);
        assertEquals(JdDeviceListActivity.class, list.getClass());
        assertTrue(AppHost.texts(list).contains("客厅音箱"));
        ((ListView) list.findViewById(R.id.lvDevice)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);      // 咪咕音乐
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // 稻香
        EglSong playing = speaker.getPlaying();
        assertEquals("稻香", playing.Name);
        assertEquals("http://song/2.mp3", playing.Path);
        // The queue holds the whole two-song list, not only the song that was picked.
        assertEquals(2, speaker.getQueue().size());
    }

    @Test
    public void songListsBecomeSongsOfTheirSource() throws Exception {
        List<EglSong> migu = MusicCastUtils.parseMiguJson2EglSongs(MIGU);
        assertEquals(2, migu.size());
        EglSong song = migu.get(0);
        // All fields are joined with spaces so that a single comparison checks them, and
        // sourceType must equal SongSource.Migu.getId().
        assertEquals("m1 晴天 周杰伦 http://img/1.jpg http://song/1.mp3 " + SongSource.Migu.getId(),
                song.songId + " " + song.Name + " " + song.singer + " " + song.imgPath + " " + song.Path + " " + song.sourceType);

        // LRTS parsing takes two steps: the JSON becomes an entity, and the entity's chapters
        // become songs.
        List<EglSong> book = MusicCastUtils.parseLrtsInfos2EglSongs(MusicCastUtils.parseLrstEntityInfo(LRTS));
        assertEquals(1, book.size());
        song = book.get(0);
        // a chapter is sung by the book's author, shows its cover and tells its description
        assertEquals("c1 第一回 吴承恩 http://img/xyj.jpg http://book/1.mp3 西游记 取经 " + SongSource.LrtsMusic.getId(),
                song.songId + " " + song.Name + " " + song.singer + " " + song.imgPath + " " + song.Path + " "
                        + song.albumName + " " + song.des + " " + song.sourceType);
    }

    @Test
    public void brokenSongListsGiveNoSongs() throws Exception {
        // An empty list, a missing list and non-JSON text each give an empty list rather than an
        // exception.
        assertTrue(MusicCastUtils.parseMiguJson2EglSongs("{\"list\":[]}").isEmpty());
        assertTrue(MusicCastUtils.parseMiguJson2EglSongs("{\"total\":0}").isEmpty());
        assertTrue(MusicCastUtils.parseMiguJson2EglSongs("<html>").isEmpty());
        // a book without its information is no book
        assertNull(MusicCastUtils.parseLrstEntityInfo(new JSONObject(LRTS).put("bookInfo", "").toString()));
        // An index that is not a number, here "二", also makes the book unreadable.
        assertNull(MusicCastUtils.parseLrstEntityInfo(new JSONObject(LRTS).put("index", "二").toString()));
        // A book with no chapters parses, but yields zero songs.
        assertEquals(0, MusicCastUtils.parseLrtsInfos2EglSongs(MusicCastUtils.parseLrstEntityInfo(
                new JSONObject(LRTS).put("list", new JSONArray()).toString())).size());
    }
}
