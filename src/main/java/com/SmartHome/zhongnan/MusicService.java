/*
 * Plays a list of audio files through one MediaPlayer owned by the service. A start intent with a
 * musicList extra replaces the list and plays the given position, and bound clients reach the
 * service through MusicBinder to call pause, stop, next and back. When a track ends, onCompletion
 * repeats it or moves on through next, and each successful play sends the title to the registered
 * fragment.
 */
package com.SmartHome.zhongnan;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.SmartHome.zhongnan.model.LightMusicModel;
import com.SmartHome.zhongnan.view.Fragment.DailyMusicFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 灯光音乐律动的播放服务：播放手机里的音乐列表，支持上一首、下一首、单曲循环和随机播放
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public boolean ispalying = false;
    // 当前播放的位置
    public int posintion = 0;
    // 单曲循环
    public boolean isagin = false;
    // 随机播放
    public boolean israndom = false;
    private List<LightMusicModel> musicList = new ArrayList<>();
    private DailyMusicFragment fragment;
    private MusicBinder binder = new MusicBinder();
    private Random random = new Random();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("musicList")) {
            // Replaces the whole list rather than merging, and the unchecked cast expects a List
            // of LightMusicModel.
            musicList = (List<LightMusicModel>) intent.getSerializableExtra("musicList");
            play(intent.getIntExtra("position", 0));
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    public void setFragment(DailyMusicFragment fragment) {
        this.fragment = fragment;
    }

    private void play(int position) {
        if (musicList == null || musicList.isEmpty())
            return;
        posintion = position;
        try {
            // reset returns the player to idle so a new data source can be set, whatever state the
            // last track left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicList.get(position).getPath());
            mediaPlayer.setOnCompletionListener(this);
            // prepare is synchronous, so the file is opened on the calling thread before start.
            mediaPlayer.prepare();
            mediaPlayer.start();
            ispalying = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the flag is cleared, a toast is shown and the fragment's title is left as
            // it was.
            ispalying = false;
            Toast.makeText(this, R.string.play_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (fragment != null)
            fragment.setMusicTitle(musicList.get(position).getTitle());
    }

    public void pause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void next() {
        if (musicList.isEmpty())
            return;
        // Wraps at the end: with 5 tracks at position 4 the next is (4 + 1) % 5 = 0; random mode
        // may pick the same track again.
        play(israndom ? random.nextInt(musicList.size()) : (posintion + 1) % musicList.size());
    }

    public void back() {
        if (musicList.isEmpty())
            return;
        // Adding the size keeps the value non-negative: at position 0 of 5, (0 - 1 + 5) % 5 = 4.
        play(israndom ? random.nextInt(musicList.size()) : (posintion - 1 + musicList.size()) % musicList.size());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat mode replays the current position; otherwise next applies the random or
        // sequential rule.
        if (isagin)
            play(posintion);
        else
            next();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
