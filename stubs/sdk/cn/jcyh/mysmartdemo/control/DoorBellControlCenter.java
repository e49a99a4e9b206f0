// Stand-in for the doorbell SDK demo's DoorBellControlCenter: the signed-in doorbell user and friends; not the vendor's code.
package cn.jcyh.mysmartdemo.control;

import android.content.Context;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;
import cn.jcyh.mysmartdemo.http.action.DoorBellAction;

import java.util.ArrayList;
import java.util.List;

public class DoorBellControlCenter {
    private static DoorBellControlCenter instance;
    private final Context context;
    private DoorBellUser user;
    private List<String> friends = new ArrayList<>();

    private DoorBellControlCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DoorBellControlCenter getInstance(Context context) {
        if (instance == null) instance = new DoorBellControlCenter(context);
        return instance;
    }

    public synchronized void getFriendDatas(DoorBellUser user) {
        this.user = user;
        friends = DoorBellAction.getInstance(context).getFriends(user);
    }
}
