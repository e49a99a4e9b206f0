package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * UDP监听
 * Listens on the given port on a background thread, including broadcasts on the Wi-Fi network.
 * Every packet received is handed to the callback as what 2 with the text in obj; a socket
 * failure sends what -1. Nothing is sent after StopListen.
 */
public class UDPHelper {

    public static final int MSG_RECEIVED = 2;
    public static final int MSG_FAIL = -1;

    private Context context;
    private int port;
    private Handler callBack;
    private volatile DatagramSocket socket;
    private WifiManager.MulticastLock lock;
    private volatile boolean listening;
    private volatile Thread worker;

    public UDPHelper(Context context, int port) {
        this.context = context.getApplicationContext();
        this.port = port;
    }

    public void setCallBack(Handler callBack) {
        this.callBack = callBack;
    }

    public synchronized void StartListen() {
        if (listening) {
            return;
        }
        listening = true;
        // Without this lock many phones drop broadcast packets while the screen is on Wi-Fi.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                lock = wifiManager.createMulticastLock("UDPHelper");
                lock.acquire();
            } catch (Exception e) {
                lock = null;
            }
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        });
        worker.start();
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        DatagramSocket s = null;
        try {
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setBroadcast(true);
            synchronized (this) {
                if (Thread.currentThread() != worker) {
                    return;
                }
                socket = s;
            }
            s.bind(new InetSocketAddress(port));
            while (listening && Thread.currentThread() == worker) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                String data = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
                send(MSG_RECEIVED, data);
            }
        } catch (IOException e) {
            // Closing the socket in StopListen also ends receive with an exception; only an
            // unexpected failure is reported.
            if (listening && Thread.currentThread() == worker) {
                send(MSG_FAIL, null);
            }
        } finally {
            synchronized (this) {
                if (Thread.currentThread() == worker) {
                    StopListen();
                } else if (s != null) {
                    s.close();
                }
            }
        }
    }

    private void send(int what, Object obj) {
        Handler handler = callBack;
        if (handler != null && listening) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public synchronized void StopListen() {
        listening = false;
        worker = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        lock = null;
    }
}
