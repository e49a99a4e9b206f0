// Stand-in for the P2P camera SDK's MediaPlayer: plays the stream of P2PHandler's current session; not the vendor's code.
package com.p2p.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * play/pause/setMute/capture are the player controls the SDK's base activities use (and a
 * monitor fragment base can use as well).
 */
public class MediaPlayer {
    /** iRecFilePlayingControl command: seek the recording to value seconds. */
    private static final int CMD_SEEK = 4;
    private static MediaPlayer instance;
    private boolean mute;

    public static synchronized MediaPlayer getInstance() {
        if (instance == null) instance = new MediaPlayer();
        return instance;
    }

    public static void iRecFilePlayingControl(int command, int value, byte[] file) {
        if (command == CMD_SEEK) P2PHandler.getInstance().seek(new String(file), value);
    }

    public void play() {
        P2PHandler.getInstance().play();
    }

    public void pause() {
        P2PHandler.getInstance().pause();
    }

    public void stop() {
        P2PHandler.getInstance().pause();
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /**
     * Saves what the view shows as a JPEG at the path set with P2PHandler.setScreenShotpath.
     * Returns that path, or null when nothing is streaming or the view has no size.
     */
    public String capture(View view) {
        String path = P2PHandler.getInstance().shotPath();
        if (path == null || view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
