/*
 * Drives a voice chat screen for SpeakPresenter. Holding btnSpeak starts recognition; sliding onto
 * the cancel zone and releasing cancels it, while releasing elsewhere stops recording so the
 * speech can be recognised. A plain tap instead starts speaking and switches to a sine-wave
 * animation. During that animation isCanexit is false, and back or ivBack cancels recognition and
 * synthesis rather than leaving. The presenter's recogniser and synthesiser are destroyed in
 * onDestroy.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ChatAdapter;
import com.SmartHome.zhongnan.contract.SpeakContract;
import com.SmartHome.zhongnan.presenter.SpeakPresenter;
import com.SmartHome.zhongnan.widget.SineWave;

public class SpeakActivity extends BaseActivity implements SpeakContract.View, View.OnClickListener {
    private ImageView ivBack;
    private ListView lvChatting;
    private TextView tvHint;
    private Button btnSpeak;
    /**
     * isSpeaking is true from a long press until the finger lifts. isCancelSpeaking is set by the
     * cancel-zone methods and decides whether that lift cancels.
     */
    private boolean isSpeaking, isCancelSpeaking;
    private LinearLayout cancelZoneIn, cancelZoneOut, speak_ll;
    private SineWave sine_wave;
    /**
     * False while the sine-wave mode from isOntouchLong(false) is active. Back and ivBack leave
     * the screen only when this is true.
     */
    private boolean isCanexit = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new SpeakPresenter());
        setContentView(R.layout.layout_speak);

        getPresenter().initSpeech();
        initUI();
        getPresenter().initChatList();//初始化ListView
        getPresenter().initWelcome();//欢迎信息
    }

    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvChatting = (ListView) findViewById(R.id.lvChatting);
        tvHint = (TextView) findViewById(R.id.tvHint);
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        sine_wave = (SineWave) findViewById(R.id.sine_wave);
        speak_ll = (LinearLayout) findViewById(R.id.speak_ll);

        btnSpeak.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isSpeaking = true;
                isCancelSpeaking = false;
                getPresenter().startSpeaking();
                tvHint.setText("请稍后...");
                // Also raises the recogniser listener's flag. On release, the touch handler stops
                // and recognises only if this flag is still true; otherwise it cancels.
                getPresenter().myRecognizerListener.isSpeaking = true;
                return false;
            }
        });
        // Returning false from this listener lets the button keep handling its own touch events,
        // including the long-press detection above.
        btnSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSpeaking) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Release has three outcomes. Over the cancel zone, the session is
                            // cancelled and the button re-enabled. Otherwise, if the listener
                            // still reports speaking, recording stops and the button stays
                            // disabled while recognition runs; if not, the session is cancelled
                            // and reset.
                            if (isCancelSpeaking) {
                                //手指在取消语音按钮内停止录音
                                getPresenter().cancelSpeaking();
                                tvHint.setText(getString(R.string.btn_speak_ready));
                                setSpeakEnable(true);
                            } else {
                                if (getPresenter().myRecognizerListener.isSpeaking) {
                                    getPresenter().stopSpeaking();
                                    tvHint.setText("正在识别...");
                                    setSpeakEnable(false);
                                } else {
                                    getPresenter().cancelSpeaking();
                                    tvHint.setText(getString(R.string.btn_speak_ready));
                                    setSpeakEnable(true);
                                }
                            }
                            // Hides both zones. The isCancelSpeaking value it sets is overwritten
                            // to false by the next long press.
                            cancelZoneOff();
                            isSpeaking = false;
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // Touch coordinates are relative to btnSpeak, so they are converted
                            // before being tested against cancelZoneIn's hit rect.
                            int[] location = getCorrectLocation(btnSpeak, (int) event.getX(), (int) event.getY());
                            // Entering the zone while the inner view is invisible calls
                            // removeCancelZone, which shows it and arms cancellation. Leaving
                            // while it is visible calls cancelZoneOn, which shows the outer zone
                            // and disarms cancellation. The visibility checks keep each call from
                            // repeating on every move event.
                            if (isInImageZone(cancelZoneIn, location[0], location[1])) {
                                if (cancelZoneIn.getVisibility() == View.INVISIBLE) {
                                    removeCancelZone();
                                }
                            }
                            if (!isInImageZone(cancelZoneIn, location[0], location[1])) {
                                if (cancelZoneIn.getVisibility() == View.VISIBLE) {
                                    cancelZoneOn();
                                }
                            }
                            break;
                    }
                } else {
                    // An ACTION_UP with no preceding long press counts as a tap.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        getPresenter().startSpeaking();
                        isOntouchLong(false);
                        //松手播放sine_wave动效
                        isSpeaking = false;

                    }
                }
                return false;
            }
        });
        cancelZoneIn = (LinearLayout) findViewById(R.id.cancelZoneIn);
        cancelZoneOut = (LinearLayout) findViewById(R.id.cancelZoneOut);
    }

    /**
     * Passing false enters the sine-wave mode: it hides speak_ll, starts the animation, disables
     * the button and blocks leaving. Passing true reverses each of those steps.
     */
    public void isOntouchLong(boolean isbe) {
        if (!isbe) {
            isCanexit = false;
            speak_ll.setVisibility(View.GONE);
            sine_wave.setVisibility(View.VISIBLE);
            sine_wave.startAni();
            btnSpeak.setEnabled(false);
            Log.d("isOntouchLong", "isOntouchLong: sine_wave_VISIBLE");
        } else {
            isCanexit = true;
            speak_ll.setVisibility(View.VISIBLE);
            sine_wave.setVisibility(View.GONE);
            sine_wave.stopAni();
            btnSpeak.setEnabled(true);
            Log.d("isOntouchLong", "isOntouchLong: sine_wave_GONE");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            // While the wave mode is active, the first back press cancels recognition, stops
            // synthesis and restores the normal layout. A second press then finishes the activity.
            if (isCanexit) {
                finish();
            } else {
                getPresenter().speechRecognizer.cancel();
                getPresenter().speechSynthesizer.stopSpeaking();
                isOntouchLong(true);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCanexit) {
                finish();
            } else {
                getPresenter().speechRecognizer.cancel();
                getPresenter().speechSynthesizer.stopSpeaking();
                isOntouchLong(true);
            }

            // super.onKeyDown is skipped for the back key, so the default back handling never
            // starts. Only the branch above decides whether to leave.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public SpeakPresenter getPresenter() {
        return (SpeakPresenter) super.getPresenter();
    }

    @Override
    public boolean isSpeakEnable() {
        return btnSpeak.isEnabled();
    }

    @Override
    public void setSpeakEnable(boolean isEnable) {
        btnSpeak.setEnabled(isEnable);
    }

    /**
     * Shows the outer zone, hides the inner one and disarms cancellation. A release now stops or
     * cancels based on the recogniser flag.
     */
    @Override
    public void cancelZoneOn() {
        cancelZoneOut.setVisibility(View.VISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = false;
    }

    @Override
    public void cancelZoneOff() {
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = true;
    }

    /**
     * The opposite of cancelZoneOn: the inner zone becomes visible and a release will cancel.
     */
    @Override
    public void removeCancelZone() {
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.VISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void setSpeakHint(String hint) {
        tvHint.setText(hint);
    }

    //用于得到View相对于根View的坐标
    private int[] getCorrectLocation(View view, int moveX, int moveY) {
        int[] location = new int[2];
        // 获取当前控件的位置，它是相对于屏幕左上角来说的
        view.getLocationOnScreen(location);

        // 获取Activity的根视图
        Window window = getWindow();
        View v = window.getDecorView();

        Rect frame = new Rect();
        // 取得整个视图部分
        v.getWindowVisibleDisplayFrame(frame);
        // frame.top of the visible display frame is taken as the status bar height and subtracted
        // from y, making the result relative to the window content rather than the screen.
        // Example: a button on screen at (100, 1500), a touch at (20, 30) within it and frame.top
        // 60 give (120, 1470).
        int statusBarHeight = frame.top;
        location[0] += moveX;//moveX相对于当前控件(如button)
        location[1] += moveY;
        location[1] -= statusBarHeight;
        return location;
    }

    //用于判断是否在一个控件区域内
    private boolean isInImageZone(View image, int x, int y) {
        boolean res = false;
        Rect frame = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates regardless of visibility,
        // so an invisible zone can still test positive.
        image.getHitRect(frame);
        res = frame.contains(x, y);
        return res;
    }


    @Override
    public void setAdapter(ChatAdapter adapter) {
        lvChatting.setAdapter(adapter);
    }

    @Override
    public void setSelection(int position) {
        lvChatting.setSelection(position);
    }

    @Override
    protected void onDestroy() {
        // Releases both speech engines held by the presenter before the activity goes away.
        getPresenter().speechSynthesizer.destroy();
        getPresenter().speechRecognizer.destroy();
        super.onDestroy();
    }
}
