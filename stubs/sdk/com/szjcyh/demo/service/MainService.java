// Stand-in for the doorbell demo's MainService: a plain started service; not the vendor's code.
package com.szjcyh.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
