/*
 * Plays back one recorded panoramic camera file over a P2P connection in a full-screen view.
 * onCreate reads the camera id, password, file name, sub type and position from the "playData"
 * bundle, opens the playback connection through P2PHandler and registers for EventBus messages.
 * Connection events move the status text from connecting to playing, and PLAY_BACK events update
 * the seek bar and time labels. Seek-bar drags and taps on the playback area send seek, resume and
 * pause commands. onDestroy unregisters, rejects the connection and stops the player, and most of
 * the base-class callbacks are left empty.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.pano.BasePanoPlayBackActivity;
import com.p2p.core.pano.PanoParentRelativelayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanoPlayBackActivity extends BasePanoPlayBackActivity {
        private String camera_id;
        private String camera_pass;
        private String filename;
        private String sub_type;
        private TextView pre_text;
        private ImageView pre_back;
        /**
         * True only after a tap on play_back has paused playback. The click listener toggles it,
         * and starting a seek drag resets it to false.
         */
        private boolean ispause = false;
        private ImageView play_back_pause;
        private TextView play_current_Pos;
        private TextView play_total;
        private SeekBar play_bar;
        private LinearLayout play_back;
        /**
         * total_length and cur_length are seconds taken from PLAY_BACK events, which is why the
         * labels add "s". file_position is the shifted index passed to playbackConnect.
         */
        private int total_length, cur_length, file_position;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Android requires window features to be requested before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.layout_pano_playback);
                // The views are bound before the connection starts, so pre_text exists when the
                // first EventBus message arrives.
                initView();
                ActivityManager.getActivityManager().addActivity(this);
                Bundle savedInstanceStates = new Bundle();
                // The launching intent must carry a "playData" bundle. If it is missing, the
                // getString calls below fail.
                savedInstanceStates = this.getIntent().getBundleExtra("playData");
                camera_id = savedInstanceStates.getString("Camera_id");
                camera_pass = savedInstanceStates.getString("Camera_pass");
                filename = savedInstanceStates.getString("filename");
                sub_type = savedInstanceStates.getString("sub_type");
                // Prefixes the directory, so "a.av" becomes "disc1/a.av". The seek command later
                // sends this same prefixed name.
                filename = "disc1/" + filename;
                file_position = savedInstanceStates.getInt("position");
                // Shifts the received position down by one, so 3 becomes 2.
                file_position = file_position - 1;
                initPanoSDK();
                // sub_type must be a numeric string, or Integer.parseInt throws before the
                // connection is opened.
                P2PHandler.getInstance()
                        .playbackConnect(camera_id, camera_pass, filename, file_position, 0, Integer.parseInt(sub_type),
                                896, 896, 0);
                // Registration happens after connecting, and ThreadMode.MAIN delivers events on
                // the UI thread, so the handler can touch views directly.
                EventBus.getDefault().register(this);
        }

        /**
         * The handler drives the connection stages. ACCEPT opens audio and starts playing, READY
         * starts playback and hides the cover image, and REJECT shows the failure text.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(EventMessage event) {
                if (event.getAction().equals(BroadcastManager.P2P_ACCEPT)) {
                        if (pre_text != null) {
                                pre_text.setText(R.string.connect_success);
                                P2PHandler.getInstance().openAudioAndStartPlaying(2);
                        }
                } else if (event.getAction().equals(BroadcastManager.P2P_READY)) {
                        if (pre_text != null) {
                                pre_text.setText(R.string.playing_back);
                                startPlayBack();
                                pre_back.setVisibility(View.GONE);
                                // The playing_back text set above is replaced by an empty string
                                // straight away, so the video is left uncovered.
                                pre_text.setText("");
                        }
                } else if (event.getAction().equals(BroadcastManager.P2P_REJECT)) {
                        if (pre_text != null) {
                                pre_text.setText(R.string.play_fail);
                        }
                } else if (event.getAction().equals(BroadcastManager.PLAY_BACK)) {
                        // Missing keys fall back to -1. For length 120 and currentPos 30, the bar
                        // gets max 120 and progress 30, and the labels read "30s" and "120s".
                        total_length = (int) event.get("length", -1);
                        cur_length = (int) event.get("currentPos", -1);
                        play_bar.setMax(total_length);
                        play_bar.setProgress(cur_length);
                        play_current_Pos.setText(String.valueOf(cur_length) + "s");
                        play_total.setText(String.valueOf(total_length) + "s");
                }
        }

        private void initView() {
                pre_text = (TextView) findViewById(R.id.pre_view);
                pre_back = (ImageView) findViewById(R.id.Wrapper);
                play_back_pause = (ImageView) findViewById(R.id.play_back_pause);
                play_current_Pos = (TextView) findViewById(R.id.currentPos);
                play_total = (TextView) findViewById(R.id.play_total);
                play_bar = (SeekBar) findViewById(R.id.play_progress);
                play_back = (LinearLayout) findViewById(R.id.play_back);
                // This placeholder stays until the first connection event replaces it.
                pre_text.setText("正在连接回放视屏...");
                // play_bar is already bound by findViewById above, so the thread only attaches the
                // listener.
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                if (play_bar != null) {
                                        play_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                                        // Only user drags send a seek. The setProgress calls
                                                        // from PLAY_BACK events arrive with b false, so they
                                                        // do not send seeks back to the device.
                                                        if (b) {
                                                                play_bar.setProgress(i);
                                                                // 4: seek command for recorded file playback
                                                                MediaPlayer.iRecFilePlayingControl(
                                                                        4, i,
                                                                        filename.getBytes());
                                                        }
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                        // Dragging clears the paused state and hides the
                                                        // pause icon, so the next tap on play_back pauses
                                                        // again.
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
                                // Each tap flips between pausing and resuming, and the pause icon
                                // is shown only while paused.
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
        public void onParentClick(View v) {

        }

        @Override
        public PanoParentRelativelayout initParent() {
                // The base class looks up the panorama parent container through this id.
                return (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        }

        @Override
        public ViewGroup initRelativeLayout() {
                // The base class receives the container that holds the P2P video view.
                return (RelativeLayout) findViewById(R.id.rl_p2pview);
        }

        @Override
        public int getSubType() {
                // sub_type is parsed from the stored string on every call, so it must stay
                // numeric.
                return Integer.parseInt(sub_type);
        }

        @Override
        protected void onExit() {

        }

        @Override
        protected void onCaptureScreenResult(boolean isFull, int wParam) {

        }

        @Override
        protected void onGoBack() {

        }

        @Override
        protected void onGoFront() {

        }

        @Override
        protected void onAvBytesPerSec(int arg) {

        }

        @Override
        protected void onVideoPTS(long arg) {

        }

        @Override
        public void callDevice() {

        }

        @Override
        public void captureHeader() {

        }

        @Override
        public int getActivityInfo_2() {
                // Always returns 0.
                return 0;
        }

        @Override
        public void onCaptureSreenShot(boolean b, String s) {

        }

        @Override
        public void onDestroy() {
                // The activity stops receiving events before the connection is rejected and the
                // player stopped. This keeps late PLAY_BACK messages from updating views during
                // teardown.
                EventBus.getDefault().unregister(this);
                P2PHandler.getInstance().reject();
                MediaPlayer.getInstance().stop();
                super.onDestroy();
        }
}
