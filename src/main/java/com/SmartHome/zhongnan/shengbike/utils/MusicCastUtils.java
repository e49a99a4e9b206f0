/*
 * Converts JSON responses from two music sources into EglSong objects for the player library. Migu
 * results go from a "list" array straight through parseMigu2EglSong. Lrts results are first parsed
 * into an LrtsEntityInfo that holds book details and chapter entries, and parseLrtsInfos2EglSongs
 * then flattens that into one song per chapter. Parse errors are printed and give an empty list or
 * null instead of being thrown.
 */
package com.SmartHome.zhongnan.shengbike.utils;

import android.text.TextUtils;

import com.SmartHome.zhongnan.shengbike.entity.LrtsBookInfor;
import com.SmartHome.zhongnan.shengbike.entity.LrtsEntityInfo;
import com.SmartHome.zhongnan.shengbike.entity.LrtsInfo;
import com.SmartHome.zhongnan.shengbike.entity.MiguInfo;
import com.judian.support.jdplay.api.data.resource.EglSong;
import com.judian.support.jdplay.api.data.resource.SongSource;
import com.judian.support.jdplay.internal.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCastUtils {

    /**
     * Malformed JSON or a missing "list" key throws a JSONException, which is caught here, so the
     * result is an empty list rather than null.
     */
    public static List<EglSong> parseMiguJson2EglSongs(String jsonStr) {
        List<EglSong> songs = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString hands back the array as raw text, and JsonUtils maps that text onto
            // MiguInfo objects.
            String content = jsonObject.getString("list");
            List<MiguInfo> miguInfos;
            if (!TextUtils.isEmpty(content) || !"[]".equals(content)) {
                miguInfos = JsonUtils.jsonToArrayList(content, MiguInfo.class);
                // A null or empty mapping result leaves songs empty.
                if (miguInfos != null && miguInfos.size() != 0) {
                    for (int i = 0; i < miguInfos.size(); i++) {
                        songs.add(parseMigu2EglSong(miguInfos.get(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * Copies the Migu fields one to one and tags the song with SongSource.Migu's id. Any
     * exception, such as one from a null miguInfo, is printed and gives null, which
     * parseMiguJson2EglSongs adds to its list unchanged.
     */
    public static EglSong parseMigu2EglSong(MiguInfo miguInfo) {
        try {
            EglSong song = new EglSong();
            song.songId = miguInfo.getSongId();
            song.Name = miguInfo.getSongName();
            song.imgPath = miguInfo.getImg();
            song.singer = miguInfo.getSinger();
            song.Path = miguInfo.getUrl();
            song.sourceType = SongSource.Migu.getId();
            return song;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads "index", then the "bookInfo" object, then the "list" array of chapters. All three keys
     * are required: a missing key or a non-numeric index throws, and the catch returns null. The
     * eight book fields use optString, so a missing one becomes an empty string.
     */
    public static LrtsEntityInfo parseLrstEntityInfo(String response) {
        try {
            LrtsEntityInfo info = new LrtsEntityInfo();
            JSONObject jsonObject = new JSONObject(response);
            // The index is read as a string and then parsed, so both "12" and 12 give 12, while
            // "abc" throws NumberFormatException.
            info.setIndex(Integer.valueOf(jsonObject.getString("index")));

            JSONObject jobj = jsonObject.getJSONObject("bookInfo");
            LrtsBookInfor bookInfor = new LrtsBookInfor();
            bookInfor.setBookAnnouncer(jobj.optString("bookAnnouncer"));
            bookInfor.setBookAuthor(jobj.optString("bookAuthor"));
            bookInfor.setBookDesription(jobj.optString("bookDesription"));
            bookInfor.setBookName(jobj.optString("bookName"));
            bookInfor.setBookPhoto(jobj.optString("bookPhoto"));
            bookInfor.setBookPlay(jobj.optString("bookPlay"));
            bookInfor.setBookSections(jobj.optString("bookSections"));
            bookInfor.setBookType(jobj.optString("bookType"));
            info.setLrtsBookInfor(bookInfor);
            List<LrtsInfo> list = new ArrayList<>();
            String content = jsonObject.getString("list");
            // An empty "list" string still leaves an empty, non-null chapter list set on the
            // entity.
            if (!TextUtils.isEmpty(content)) {
                list.clear();
                List<LrtsInfo> infoList = JsonUtils.jsonToArrayList(content, LrtsInfo.class);
                if (infoList != null) {
                    list.addAll(infoList);
                }
            }
            info.setLrtsInfos(list);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * entityInfo must be non-null and carry a non-null chapter list and book info, as a successful
     * parseLrstEntityInfo returns. Each chapter supplies its own id, path, name and album name,
     * while singer, cover image and description come from the shared book info, so every song from
     * one call has the same author and photo.
     */
    public static List<EglSong> parseLrtsInfos2EglSongs(LrtsEntityInfo entityInfo) {
        List<EglSong> songs = new ArrayList<>();
        for (LrtsInfo lrtsInfo : entityInfo.getLrtsInfos()) {
            EglSong song = new EglSong();
            song.songId = lrtsInfo.getId();
            song.Path = lrtsInfo.getPath();
            song.Name = lrtsInfo.getName();
            song.singer = entityInfo.getLrtsBookInfor().getBookAuthor();
            song.imgPath = entityInfo.getLrtsBookInfor().getBookPhoto();
            song.albumName = lrtsInfo.getBookName();
            song.sourceType = SongSource.LrtsMusic.getId();
            song.des = entityInfo.getLrtsBookInfor().getBookDesription();
            songs.add(song);
        }
        return songs;
    }
}
