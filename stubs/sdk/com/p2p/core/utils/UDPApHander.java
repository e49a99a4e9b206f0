// Stand-in for the P2P camera SDK's UDPApHander: hands the setup message to the camera in P2PHandler's set and relays its reply; not the vendor's code.
package com.p2p.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.p2p.core.P2PHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The camera named in the message, if it is offline (waiting for setup), joins the Wi-Fi with
 * the device password from the message and answers result 100 a second later.
 */
public class UDPApHander {
    private static final int RESULT_DONE = 100;
    private static UDPApHander instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Handler handler;
    private boolean listening, sending;

    public static synchronized UDPApHander getInstance(Context context) {
        if (instance == null) instance = new UDPApHander();
        return instance;
    }

    public synchronized void startListner(int port) {
        listening = true;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void send(byte[] data, int port, String ip, String deviceId) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        final String id = in.readUTF();
        final String ssid = in.readUTF();
        in.readUTF();
        in.readInt();
        final String devicePassword = in.readUTF();
        sending = true;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (UDPApHander.this) {
                    if (!sending || P2PHandler.joinWifi(id, ssid, devicePassword) == null) return;
                    if (!listening || handler == null) return;
                    Message msg = handler.obtainMessage();
                    msg.getData().putInt("result", RESULT_DONE);
                    msg.getData().putString("deviceId", id);
                    handler.sendMessage(msg);
                }
            }
        }, 1000);
    }

    public synchronized void stopSend() {
        sending = false;
    }

    public synchronized void StopListen() {
        listening = false;
    }
}
