// Stand-in for the P2P camera SDK's pano Decoder: holds the frame size of the stream; not the vendor's code.
package com.p2p.core.pano;

public class Decoder {
    private static Decoder instance;
    private int width, height;

    public static synchronized Decoder getInstance() {
        if (instance == null) instance = new Decoder();
        return instance;
    }

    public synchronized void setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }
}
