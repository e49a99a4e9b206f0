/*
 * Plays back one recorded camera file over a P2P connection in a full-screen window. onCreate
 * builds the views, reads the camera id, password, file name and position from the "playData"
 * bundle, opens the playback connection and then registers on EventBus. Connection progress comes
 * back as EventMessage actions on the main thread: accept starts audio and playing, ready hides
 * the placeholder, reject shows a failure text, and playback events move the seek bar and the
 * second counters. Dragging the bar sends a seek command for the same file path, tapping the
 * playback area toggles pause and resume, and onDestroy unregisters, rejects the connection and
 * stops the player.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.p2p.core.BasePlayBackActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayBackActivity extends BasePlayBackActivity {
    private ImageView pre_back, play_back_pause;
    private TextView pre_text, play_current_Pos, play_total;
    private SeekBar play_bar;
    private LinearLayout play_back;
    /**
     * Both are in seconds, as the "s" suffix on the labels shows, and both are refreshed only by
     * PLAY_BACK events.
     */
    private int cur_length, total_length;
    private String camera_id, camera_pass;
    private String filename;
    private int file_position;
    /**
     * Tracks whether the last tap on play_back paused playback; a seek drag also resets it to
     * false.
     */
    private boolean ispause = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_playback);
        initP2pView();
        ActivityManager.getActivityManager().addActivity(this);
        Bundle bundle = new Bundle();
        // The launching intent must carry a "playData" bundle; getBundleExtra returns null without
        // it, and the next line would then throw.
        bundle = getIntent().getBundleExtra("playData");
        camera_id = bundle.getString("Camera_id");
        camera_pass = bundle.getString("Camera_pass");
        filename = bundle.getString("filename");
        // The prefixed path is kept in the field because the seek command in the bar listener
        // sends the same path as bytes.
        filename = "disc1/" + filename;
        // The incoming position is one-based and is converted to zero-based, so 3 becomes 2.
        file_position = bundle.getInt("position") - 1;

        // Connection results are not returned here; they arrive as EventMessage actions handled in
        // onEventMainThread.
        P2PHandler.getInstance().playbackConnect(camera_id, camera_pass, filename, file_position, 0, 0, 896, 896, 0);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        if (action.equals(BroadcastManager.P2P_ACCEPT)) {
            if (pre_text != null) {
                pre_text.setText(R.string.connect_success);
                // Audio and playing start only after the peer accepts the connection.
                P2PHandler.getInstance().openAudioAndStartPlaying(2);
            }
        } else if (action.equals(BroadcastManager.P2P_READY)) {
            if (pre_text != null) {
                pre_text.setText(R.string.playing_back);
                pView.sendStartBrod();
                pre_back.setVisibility(View.GONE);
                // Once ready, the status text ends up empty and the placeholder image is hidden,
                // leaving only the video.
                pre_text.setText("");
            }
        } else if (action.equals(BroadcastManager.P2P_REJECT)) {
            if (pre_text != null) {
                pre_text.setText(R.string.play_fail);
            }
        } else if (action.equals(BroadcastManager.PLAY_BACK)) {
            // Both values fall back to -1 when the event lacks them.
            total_length = (int) event.get("length", -1);
            cur_length = (int) event.get("currentPos", -1);
            // The max is set before the progress because SeekBar clamps progress to the current
            // max; a position beyond an older, smaller max would otherwise be cut.
            play_bar.setMax(total_length);
            play_bar.setProgress(cur_length);
            play_current_Pos.setText(String.valueOf(cur_length) + "s");
            play_total.setText(String.valueOf(total_length) + "s");
        }
    }

    private void initP2pView() {
        // pView comes from the base class and is assigned before the base class initialises it.
        pView = (P2PView) findViewById(R.id.play_back_view);
        initP2PView(7, 1);
        pView.fullScreen();
        pre_text = (TextView) findViewById(R.id.pre_view);
        pre_back = (ImageView) findViewById(R.id.Wrapper);
        play_back_pause = (ImageView) findViewById(R.id.play_back_pause);
        play_current_Pos = (TextView) findViewById(R.id.currentPos);
        play_total = (TextView) findViewById(R.id.play_total);
        play_bar = (SeekBar) findViewById(R.id.play_progress);
        play_back = (LinearLayout) findViewById(R.id.play_back);
        // This text stays until a P2P_ACCEPT or P2P_REJECT event replaces it.
        pre_text.setText("正在连接回放视屏...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (play_bar != null) {
                    play_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags send a seek, so setProgress calls from PLAY_BACK
                            // events, which report fromUser false, are not echoed back to the
                            // camera.
                            if (fromUser) {
                                play_bar.setProgress(progress);
                                // The progress is in the bar's units, which are the seconds
                                // reported by PLAY_BACK because the max is total_length.
                                MediaPlayer.iRecFilePlayingControl(4, progress, filename.getBytes());
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Starting a drag clears the pause flag and icon, so the next tap on
                            // play_back pauses.
                            ispause = false;
                            play_back_pause.setVisibility(View.GONE);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }
        }).start();
        play_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips ispause, shows or hides the pause icon and calls the matching
                // base-class start or pause.
                if (ispause) {
                    ispause = false;
                    play_back_pause.setVisibility(View.GONE);
                    startPlayBack();
                } else {
                    ispause = true;
                    play_back_pause.setVisibility(View.VISIBLE);
                    pausePlayBack();
                }
            }
        });
    }

    @Override
    protected void onExit() {

    }

    @Override
    protected void onGoBack() {

    }

    @Override
    protected void onGoFront() {

    }

    @Override
    protected void onVideoPTS(long pts) {

    }

    @Override
    protected void onP2PViewSingleTap() {

    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int foctureindex) {

    }

    @Override
    public int getActivityInfo_2() {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching the views during teardown; the connection
        // is then rejected and the player stopped before the base class is destroyed.
        EventBus.getDefault().unregister(this);
        P2PHandler.getInstance().reject();
        MediaPlayer.getInstance().stop();
        super.onDestroy();
    }
}
