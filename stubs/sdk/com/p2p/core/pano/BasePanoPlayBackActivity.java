// Stand-in for the P2P camera SDK's BasePanoPlayBackActivity: BasePanoActivity playing a recording; not the vendor's code.
package com.p2p.core.pano;

import com.p2p.core.MediaPlayer;

public abstract class BasePanoPlayBackActivity extends BasePanoActivity {

    protected void startPlayBack() {
        MediaPlayer.getInstance().play();
    }

    protected void pausePlayBack() {
        MediaPlayer.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onGoFront();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onGoBack();
    }

    @Override
    protected void onDestroy() {
        onExit();
        super.onDestroy();
    }

    protected abstract void onExit();

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    protected abstract void onCaptureScreenResult(boolean isSuccess, int index);
}
