// Stand-in for the doorbell SDK demo's DoorBellAction: doorbell accounts kept in memory; not the vendor's code.
package cn.jcyh.mysmartdemo.http.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jcyh.mysmartdemo.bean.DoorBellUser;
import cn.jcyh.mysmartdemo.http.interfaces.HttpCallBackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorBellAction {
    private static DoorBellAction instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, DoorBellUser> users = new HashMap<>();

    public static synchronized DoorBellAction getInstance(Context context) {
        if (instance == null) instance = new DoorBellAction();
        return instance;
    }

    /** Opens a doorbell account with its doorbells (start command and tests). */
    public static void addUser(String account, String password, String... deviceIds) {
        DoorBellAction action = getInstance(null);
        synchronized (action) {
            action.passwords.put(account, password);
            action.users.put(account, new DoorBellUser(account, Arrays.asList(deviceIds)));
        }
    }

    public synchronized void loginDoorBell(String account, String password, final HttpCallBackListener<DoorBellUser> listener) {
        final DoorBellUser user = users.get(account);
        final String error = user == null ? "用户不存在" : !password.equals(passwords.get(account)) ? "密码错误" : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailure(error);
                }
            }
        });
    }

    /** The other accounts that share a doorbell with this one. */
    public synchronized List<String> getFriends(DoorBellUser user) {
        List<String> friends = new ArrayList<>();
        for (DoorBellUser other : users.values()) {
            if (other.getAccount().equals(user.getAccount())) continue;
            for (String device : other.getDevices()) {
                if (user.getDevices().contains(device) && !friends.contains(other.getAccount())) {
                    friends.add(other.getAccount());
                }
            }
        }
        return friends;
    }
}
