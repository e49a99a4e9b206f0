/*
 * Runs a push-to-talk voice assistant screen, with speech, chat-list and welcome logic kept in a
 * MICPresenter. Pressing the speak button starts recording. Dragging onto the cancel zone marks
 * the recording for cancellation, and releasing either cancels it or stops it for recognition. The
 * touch listener and the three cancel-zone methods share the isCancelSpeaking flag, which the
 * release step reads. The presenter updates the screen through the SpeakContract.View methods:
 * button enable state, hint text, cancel zones, and the chat adapter and scroll position. A denied
 * microphone permission leads to explanatory dialogs that close the screen.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ChatAdapter;
import com.SmartHome.zhongnan.contract.SpeakContract;
import com.SmartHome.zhongnan.presenter.MICPresenter;
import com.SmartHome.zhongnan.widget.MAlertDialog;

/**
 * 语音助手 MIC:Microphone
 */
public class MICActivity extends BaseActivity implements SpeakContract.View, View.OnClickListener {

    /**
     * Set false on press and by cancelZoneOn. Set true by removeCancelZone and cancelZoneOff. Read
     * only on ACTION_UP.
     */
    private boolean isCancelSpeaking;//是否取消语音
    private ListView lvChatting;
    private TextView tvHint;
    private Button btnSpeak;
    private ImageView ivBack;
    private LinearLayout cancelZoneIn;
    private LinearLayout cancelZoneOut;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new MICPresenter());
        setContentView(R.layout.layout_speak);
        // initSpeech runs before the views are bound. initChatList and initWelcome run after
        // initUI, so any view callbacks they make find their fields set.
        getPresenter().initSpeech();
        initUI();
        getPresenter().initChatList();
        getPresenter().initWelcome();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvChatting = (ListView) findViewById(R.id.lvChatting);
        tvHint = (TextView) findViewById(R.id.tvHint);
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        // Returning false leaves the event unconsumed, so the button's own touch handling (pressed
        // state, clicks) still runs.
        btnSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isCancelSpeaking = false;
                        getPresenter().startSpeaking();
                        tvHint.setText(getResources().getString(R.string.mic_speak_wait));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Turns the touch offset inside the button into a point comparable with
                        // cancelZoneIn's hit rect.
                        int[] pos = getCorrectLocation(btnSpeak, (int) event.getX(), (int) event.getY());

                        // Entering the zone while it is hidden shows it and arms cancellation.
                        // Leaving it while it is shown swaps to the outer zone and disarms. The
                        // visibility checks stop each MOVE event from repeating the change.
                        if (isInImageZone(cancelZoneIn, pos[0], pos[1])) {
                            if (cancelZoneIn.getVisibility() == View.INVISIBLE) {
                                removeCancelZone();
                            }
                        }
                        if (!isInImageZone(cancelZoneIn, pos[0], pos[1])) {
                            if (cancelZoneIn.getVisibility() == View.VISIBLE) {
                                cancelZoneOn();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isCancelSpeaking) {
                            getPresenter().cancelSpeaking();
                            tvHint.setText(getResources().getString(R.string.mic_speak_butn));
                            // A cancelled take re-enables the button at once, since nothing is
                            // sent for recognition.
                            setSpeakEnable(true);
                        } else {
                            getPresenter().stopSpeaking();
                            tvHint.setText(getResources().getString(R.string.mic_speak_distinguish));
                            // After a normal stop, the button stays disabled. In this class only a
                            // cancelled release calls setSpeakEnable(true).
                            setSpeakEnable(false);
                        }
                        // Hides both zones after every release. It also leaves the flag true, and
                        // the next ACTION_DOWN resets it.
                        cancelZoneOff();
                        break;
                }
                return false;
            }
        });

        cancelZoneIn = (LinearLayout) findViewById(R.id.cancelZoneIn);
        cancelZoneOut = (LinearLayout) findViewById(R.id.cancelZoneOut);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public MICPresenter getPresenter() {
        return (MICPresenter) super.getPresenter();
    }

    /**
     * Granting permission re-runs initWelcome, the last call made in onCreate. requestCode and the
     * permissions array are not read, so only the first grant result decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults is treated as not granted. On denial, a dialog is shown and the
        // activity finishes when one of its buttons is pressed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //用户获取了语音权限
            getPresenter().initWelcome();
        } else {
            //用户禁止授权
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                //用户没有选择“不再提醒”，将授权说明抛出来
                new MAlertDialog.Builder(this).setTitle("需要获取权限").setMessage("使用语音助手需要获取您的声音，建议允许获取获取麦克风录音权限。").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //finish掉该Activity
                        finish();
                    }
                }).create().show();
            } else {
                //用户选择了“不再提醒”。将授权说明改为让用户去“应用详情”页面授权
                new MAlertDialog.Builder(this).setTitle("需要获取权限").setMessage("啊噢，由于之前设置了“不再提醒”，要想启用语音助手功能，需要亲自前往“应用详情”页面进行录音权限的获取哦！").setPositiveButton("进入“应用详情”", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //去“应用详情”页面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI for this app opens its own system details page, where the
                        // recording permission can be turned on.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        //finish掉该Activity
                        finish();
                    }
                }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //finish掉该Activity
                        finish();
                    }
                }).create().show();
            }
        }
    }

    @Override
    public boolean isSpeakEnable() {
        return btnSpeak.isEnabled();
    }

    @Override
    public void setSpeakEnable(boolean isEnable) {
        btnSpeak.setEnabled(isEnable);
    }

    @Override
    public void cancelZoneOn() {
        // Shows the outer zone, hides the inner one, and disarms cancellation.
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

    @Override
    public void removeCancelZone() {
        // Shows the inner zone and arms cancellation, so a release here cancels the recording.
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.VISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void setSpeakHint(String text) {
        tvHint.setText(text);
    }

    private int[] getCorrectLocation(View targetView, int x, int y) {
        int[] pos = new int[2];
        targetView.getLocationOnScreen(pos);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is used as the status-bar height.
        int statusBarHeight = rect.top;//状态栏高度
        // Screen position of the button plus the touch offset, shifted up by the status bar. For
        // example, a button at (100, 1500), a touch at (20, 30) and a bar of 60 give (120, 1470).
        int correctX = pos[0] + x;
        int correctY = pos[1] + y - statusBarHeight;
        int result[] = {correctX, correctY};
        return result;
    }

    /**
     * 判断给定坐标是否在指定view的矩形范围内
     *
     * @param view 控件
     * @param x the x coord
     * @param y the y coord
     * @return 坐标是否在控件范围内
     */
    private boolean isInImageZone(View view, int x, int y) {
        Rect tmpRect = new Rect();
        // getHitRect is in the view's parent coordinates. contains includes the left and top edges
        // but not the right and bottom edges.
        view.getHitRect(tmpRect);
        if (tmpRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void setAdapter(ChatAdapter adapter) {
        lvChatting.setAdapter(adapter);
    }

    @Override
    public void setSelection(int selection) {
        // Scrolls the chat list so the given item position is shown.
        lvChatting.setSelection(selection);
    }
}
