// Stand-in for the P2P camera SDK's DelayThread: a thread that runs a task after a delay; not the vendor's code.
package com.p2p.core.utils;

public class DelayThread extends Thread {
    private final int delay;
    private final OnRunListener listener;

    public interface OnRunListener {
        void run();
    }

    /** delay in milliseconds */
    public DelayThread(int delay, OnRunListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        listener.run();
    }
}
