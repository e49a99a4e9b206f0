// Stand-in for the P2P camera SDK's BasePanoActivity: a plain activity that puts a P2PView in the subclass's layout and calls the camera; not the vendor's code.
package com.p2p.core.pano;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PView;

public abstract class BasePanoActivity extends Activity {
    private P2PView pView;

    /** Puts the picture into initRelativeLayout(), wires taps on initParent(), then calls the camera. */
    protected void initPanoSDK() {
        PanoParentRelativelayout parent = initParent();
        pView = new P2PView(this);
        initRelativeLayout().addView(pView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onParentClick(v);
            }
        });
        callDevice();
    }

    protected void setMute(boolean mute) {
        MediaPlayer.getInstance().setMute(mute);
    }

    protected void setScreenOritation(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            pView.fullScreen();
        } else {
            pView.halfScreen();
        }
    }

    /** Projection: PM_QUARTER, PM_2PLANE, PM_NAVMIX, PM_CYLINDER, PM_NAVSPHERE. */
    protected void setShowMode(String mode) {
        PanoManager.getInstance().setShowMode(mode);
    }

    protected void starPlay() {
        MediaPlayer.getInstance().play();
    }

    /** Saves the picture to the screenshot path; the outcome goes to onCaptureSreenShot. */
    protected void captureScreen(int index) {
        String path = MediaPlayer.getInstance().capture(pView);
        onCaptureSreenShot(path != null, path);
    }

    public void onHomePressed() {
        MediaPlayer.getInstance().stop();
    }

    public abstract PanoParentRelativelayout initParent();

    public abstract ViewGroup initRelativeLayout();

    public abstract void callDevice();

    public abstract void onCaptureSreenShot(boolean success, String path);

    public abstract void onParentClick(View v);

    public abstract int getSubType();

    public abstract int getActivityInfo_2();

    protected abstract void onVideoPTS(long pts);

    protected abstract void onAvBytesPerSec(int bytes);

    public abstract void captureHeader();
}
