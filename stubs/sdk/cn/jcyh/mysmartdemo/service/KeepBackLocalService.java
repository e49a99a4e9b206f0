// Stand-in for the doorbell SDK demo's KeepBackLocalService: a plain bound service holding the doorbell user; not the vendor's code.
package cn.jcyh.mysmartdemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;

public class KeepBackLocalService extends Service {
    private final MyBinder binder = new MyBinder();
    private DoorBellUser user;

    public class MyBinder extends Binder {
        public void updateDoorbellUser(DoorBellUser doorBellUser) {
            user = doorBellUser;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
