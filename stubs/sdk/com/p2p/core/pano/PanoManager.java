// Stand-in for the P2P camera SDK's PanoManager: keeps the panorama projection settings; not the vendor's code.
package com.p2p.core.pano;

public class PanoManager {
    private static PanoManager instance;
    private float shape = 1.0F;
    private String showMode;

    public static synchronized PanoManager getInstance() {
        if (instance == null) instance = new PanoManager();
        return instance;
    }

    /** Portion of the fish-eye circle that is shown (1.0 = all of it). */
    public synchronized void cutShape(float shape) {
        this.shape = shape;
    }

    synchronized void setShowMode(String mode) {
        showMode = mode;
    }
}
