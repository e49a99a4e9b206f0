// Stand-in for the P2P camera SDK's BasePlayBackActivity: a plain activity around a P2PView playing a recording; not the vendor's code.
package com.p2p.core;

import android.app.Activity;
import android.view.View;

public abstract class BasePlayBackActivity extends Activity {
    protected P2PView pView;

    /** Call after pView is set: a tap on the picture reaches onP2PViewSingleTap. */
    protected void initP2PView(int type, int scale) {
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onP2PViewSingleTap();
            }
        });
    }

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

    protected abstract void onVideoPTS(long pts);

    protected abstract void onP2PViewSingleTap();

    protected abstract void onCaptureScreenResult(boolean isSuccess, int index);

    public abstract int getActivityInfo_2();
}
