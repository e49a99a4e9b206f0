/*
 * Plays the host activity's music list through MusicService and drives the group's light color
 * from the music. Tapping a row or the play button starts and binds the service with a position
 * and the list. onServiceConnected then stores the service, starts a one-second ticker that
 * refreshes the seek bar and elapsed time through mhandler, and attaches a Visualizer to the
 * player whose FFT captures pick light colors. The buttons read and write the service's ispalying,
 * isagin, israndom and posintion fields directly and, except play, do nothing before the service
 * is bound. onDestroy stops the ticker, releases the Visualizer, and stops and unbinds the
 * service.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.MusicService;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.LightMusicModel;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.antheroiot.mesh.IotApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DailyMusicFragment extends Fragment {
    private View v;

    /**
     * Set in onAttach, which runs before onCreateView; initView uses it for the presenter, the
     * adapter context and service calls.
     */
    private DailyControlActivity dailyControlActivity;
    /**
     * Replaced by the presenter's list in initView. Row positions, the position extra and the
     * service's posintion all index this same list.
     */
    private List<LightMusicModel> musicModelList = new ArrayList<LightMusicModel>();
    private Visualizer vis;
    private Thread musicThread;
    /**
     * The intent from the most recent startService call; onDestroy passes it to stopService.
     */
    private Intent intent;
    /**
     * Set true on connection; the ticker loops while it stays true, and onDestroy clears it to end
     * the loop.
     */
    private boolean flag;

    /**
     * Sums of the signed FFT bytes of the current and previous capture; the color choice compares
     * them.
     */
    private int result;
    private int oldresult;

    /**
     * Formats millisecond values as minutes and seconds, for example 185000 as 03:05.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    /**
     * Last color from randomColor; brightness changes in the FFT callback are derived from it.
     */
    private int startcolor = 0xffcce7e0;

    public MusicService musicService;

    private ListView music_list;
    private Button music_back,music_play,music_next,music_agin,music_random,music_stop;
    private TextView music_title,music_start_time,music_end_time;
    private SeekBar music_seek;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dailyControlActivity = (DailyControlActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.light_music,container,false);

        initView();
        initLisntern();

        return v;
    }

    public void initView() {

        music_list = (ListView) v.findViewById(R.id.music_list);

        music_back = (Button) v.findViewById(R.id.music_back);
        music_play = (Button) v.findViewById(R.id.music_play);
        music_next = (Button) v.findViewById(R.id.music_next);
        music_agin = (Button) v.findViewById(R.id.music_agin);
        music_random = (Button) v.findViewById(R.id.music_random);
        music_stop = (Button) v.findViewById(R.id.music_stop);

        music_title = (TextView) v.findViewById(R.id.music_title);
        music_start_time = (TextView) v.findViewById(R.id.music_start_time);
        music_end_time = (TextView) v.findViewById(R.id.music_end_time);

        music_seek = (SeekBar) v.findViewById(R.id.music_seek);

        musicModelList = dailyControlActivity.getPresenter().getMusic();
        // The adapter reads the keys title and Artist from the rows the presenter builds from
        // musicModelList.
        SimpleAdapter simpleAdapter = new SimpleAdapter(dailyControlActivity,dailyControlActivity.getPresenter().setListAdpter(musicModelList),
                R.layout.light_music_item,new String[]{"title","Artist"},new int[]{R.id.light_music_title_tv,R.id.light_music_singer_tv});
        music_list.setAdapter(simpleAdapter);
        music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Title and end time are shown from the list before the service starts playing
                // that position.
                setMusicTitle(musicModelList.get(position).getTitle());
                music_end_time.setText(formatter.format(musicModelList.get(position).getDuration()));
                startService(position);
            }
        });
    }

    /**
     * The list goes into the intent as a Serializable extra, so the presenter's list must be
     * Serializable at runtime or the cast throws ClassCastException. The service is started and
     * also bound, so it keeps running after unbinding until stopService in onDestroy.
     */
    public void startService(int position) {

        intent = new Intent(dailyControlActivity,MusicService.class);

        intent.putExtra("position",position);
        intent.putExtra("musicList",(Serializable)musicModelList);

        dailyControlActivity.startService(intent);
        dailyControlActivity.bindService(intent,serviceConnection, Service.BIND_AUTO_CREATE);
        music_play.setBackgroundResource(R.mipmap.music_pause);
    }



    public void initLisntern() {

        music_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                musicService.back();
                musicService.ispalying = true;
                music_play.setBackgroundResource(R.mipmap.music_pause);
                // Reads posintion after back() so the end time belongs to the track the service
                // moved to.
                music_end_time.setText(formatter.format(musicModelList.get(musicService.posintion).getDuration()));
            }
        });

        music_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases. When not bound, it starts at position 0, or returns on an empty
                // list. When playing, it pauses and resets the light to the default color. When
                // paused, it sends the current posintion to the service again.
                if (musicService == null) {
                    if (musicModelList.size()<=0){
                        return;
                    }
                    setMusicTitle(musicModelList.get(0).getTitle());
                    music_end_time.setText(formatter.format(musicModelList.get(0).getDuration()));
                    startService(0);
                }else {
                    if (musicService.ispalying) {
                        musicService.ispalying = false;
                        music_play.setBackgroundResource(R.mipmap.music_play);
                        musicService.pause();
                        IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), 0xffcce7e0, null);
                    }else {
                        startService(musicService.posintion);
                        musicService.ispalying = true;
                        music_play.setBackgroundResource(R.mipmap.music_pause);
                        setMusicTitle(musicModelList.get(musicService.posintion).getTitle());
                        music_end_time.setText(formatter.format(musicModelList.get(musicService.posintion).getDuration()));
                    }
                }
            }
        });

        music_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                musicService.next();
                musicService.ispalying = true;
                music_play.setBackgroundResource(R.mipmap.music_pause);
                music_end_time.setText(formatter.format(musicModelList.get(musicService.posintion).getDuration()));
            }
        });

        // Repeat and random are kept exclusive: turning one on turns the other off and resets its
        // icon.
        music_agin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                if (musicService.isagin) {
                    musicService.isagin = false;
                    music_agin.setBackgroundResource(R.mipmap.music_agin);
                }else {
                    musicService.isagin = true;
                    music_agin.setBackgroundResource(R.mipmap.music_agin_pressed);
                    musicService.israndom = false;
                    music_random.setBackgroundResource(R.mipmap.music_random);
                }
            }
        });

        music_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                if (musicService.israndom) {
                    musicService.israndom = false;
                    music_random.setBackgroundResource(R.mipmap.music_random);
                }else {
                    musicService.israndom = true;
                    music_random.setBackgroundResource(R.mipmap.music_random_pressed);
                    musicService.isagin = false;
                    music_agin.setBackgroundResource(R.mipmap.music_agin);
                }
            }
        });

        music_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                musicService.stop();
                musicService.ispalying = false;
                // Resets the elapsed time, seek bar and light color along with stopping.
                music_start_time.setText("00:00");
                music_play.setBackgroundResource(R.mipmap.music_play);
                music_seek.setProgress(0);
                IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), 0xffcce7e0, null);
            }
        });

        music_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicService != null && musicService.mediaPlayer.isPlaying()) {
                    // Maps slider progress to milliseconds. For example, with max 100, progress 25
                    // and a 200000 ms track, it seeks to 50000. Seeking applies only while the
                    // player is playing.
                    musicService.mediaPlayer.seekTo(seekBar.getProgress()*musicService.mediaPlayer.getDuration()/seekBar.getMax());
                }
            }
        });
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Set before the ticker starts so its loop runs from the first check.
            flag = true;
            musicService = ((MusicService.MusicBinder)service).getService();
            // Gives the service a reference back to this fragment.
            musicService.setFragment(DailyMusicFragment.this);

            startProgressUpdate();
            startvislistern();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    public void startvislistern() {

        vis = new Visualizer(musicService.mediaPlayer.getAudioSessionId());
        // Uses the smallest supported capture size. The rate 2000 is in millihertz, so FFT data
        // arrives about twice a second; waveform capture is off and FFT capture is on.
        vis.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        vis.setDataCaptureListener(vislistern,2000,false,true);
        vis.setEnabled(true);
    }

    public void setMusicTitle(String title) {
        music_title.setText("正在播放："+title);
    }


    public void startProgressUpdate() {

        musicThread = new Thread(runnable);
        musicThread.start();
    }

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Posts an empty message once a second until flag is cleared; an interrupt ends
                // the loop through the catch.
                while (flag) {

                    mhandler.sendMessage(new Message());
                    Thread.sleep(1000);

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only refreshes while bound and playing. Progress is position*max/duration, so 30000
            // ms of a 120000 ms track on a bar of max 100 gives 25.
            if (musicService != null && musicService.ispalying) {
                int currentposition = musicService.mediaPlayer.getCurrentPosition();
                int totalduration = musicService.mediaPlayer.getDuration();
                int maxduration = music_seek.getMax();
                music_seek.setProgress(currentposition*maxduration/totalduration);
                music_start_time.setText(formatter.format(musicService.mediaPlayer.getCurrentPosition()));
            }
        }
    };

    Visualizer.OnDataCaptureListener vislistern = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {

        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {

            // Runs only while playing. A change of more than 50 from the previous sum picks a new
            // random color, for example from 10 to 80. When both sums are exactly 0, a coin flip
            // chooses between a random color and a brightness variant. Any other case gives a
            // brightness variant of startcolor with a random value 0..99.
            if (musicService != null && musicService.ispalying){
                result = 0;
                for (int c=0;c<bytes.length;c++){
                    result +=bytes[c];
                }
                Log.d("fft","result值"+result+"前result值"+oldresult);
                if(Math.abs(result-oldresult)>50) {
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), randomColor(), null);
                }else if(result == 0 && oldresult == 0){
                    if(((int)(Math.random()*100))%2 == 0) {
                        IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), randomColor(), null );
                    }else {

                        IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), LightManager.getLightManager().getColor(startcolor,(int)(Math.random()*100)), null);
                    }
                }else {
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), LightManager.getLightManager().getColor(startcolor,(int)(Math.random()*100)), null);
                }
                // Stored after every capture made while playing, so the next comparison is against
                // this capture.
                oldresult = result;
            }
        }
    };



    public int randomColor() {
        Random random = new Random();
        // nextInt(0xffffff) gives the RGB part and 0xff000000 makes it opaque; the result also
        // becomes the base for later brightness changes.
        startcolor = random.nextInt(0xffffff)+0xff000000;
        return startcolor;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Playback is stopped only while playing; the progress loop and the Visualizer are always
        // torn down. The service is always stopped and unbound when it was bound. musicService is
        // non-null only after a bind, so unbindService has a matching bind.
        if (musicService != null) {
            if (musicService.ispalying) {
                musicService.stop();
                musicService.ispalying = false;
            }
            flag = false;
            if (vis != null) {
                vis.setEnabled(false);
                vis.release();
                vis = null;
            }
            music_seek.setProgress(0);
            musicService.stopService(intent);
            dailyControlActivity.unbindService(serviceConnection);
            // Clearing the reference makes the handler and FFT callback, which both check for
            // null, stop acting on the service.
            musicService = null;
        }
    }
}
