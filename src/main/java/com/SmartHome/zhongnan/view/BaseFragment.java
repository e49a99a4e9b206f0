/*
 * Gives the camera-monitor fragments one static P2PView and turns the fragment lifecycle into
 * abstract hooks. onResume calls onGoFront, onStop calls onGoBack, and onDestroy calls onExit
 * before the superclass runs. Mute and screen capture go through the MediaPlayer singleton.
 */
package com.SmartHome.zhongnan.view;

import android.app.Fragment;
import android.view.View;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PView;

/**
 * 摄像头监控页面Fragment的基类：持有监控画面pView，提供静音、截图，子类接收监控画面的各种回调
 */
public abstract class BaseFragment extends Fragment {
    // 当前的监控画面，同一时间只有一个
    public static P2PView pView;

    /**
     * pView设置好以后调用：点击画面回调onP2PViewSingleTap
     */
    protected void initP2PView(int type, int scale) {
        // pView must be assigned before this call, otherwise setOnClickListener throws
        // NullPointerException.
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onP2PViewSingleTap();
            }
        });
    }

    protected void setMute(boolean mute) {
        MediaPlayer.getInstance().setMute(mute);
    }

    /**
     * 截图保存到P2PHandler设置的截图路径，结果回调onCaptureScreenResult
     */
    protected void captureScreen(int index) {
        // Success means capture returned a non-null value. The caller's index is passed back
        // unchanged as the second argument.
        onCaptureScreenResult(MediaPlayer.getInstance().capture(pView) != null, index);
    }

    @Override
    public void onResume() {
        super.onResume();
        onGoFront();
    }

    @Override
    public void onStop() {
        super.onStop();
        onGoBack();
    }

    @Override
    public void onDestroy() {
        // onExit runs before super.onDestroy, so subclasses clean up while the fragment is still
        // intact.
        onExit();
        super.onDestroy();
    }

    public abstract int getActivityInfo();

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    protected abstract void onExit();

    protected abstract void onVideoPTS(long timestamp);

    protected abstract void onCaptureScreenResult(boolean success, int result);

    protected abstract void onP2PViewSingleTap();
}
