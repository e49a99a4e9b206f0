// Stand-in for the doorbell SDK demo's DoorBellUser: a doorbell account and its doorbells; not the vendor's code.
package cn.jcyh.mysmartdemo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorBellUser implements Serializable {
    private final String account;
    private final List<String> devices;

    public DoorBellUser(String account, List<String> devices) {
        this.account = account;
        this.devices = new ArrayList<>(devices);
    }

    public String getAccount() {
        return account;
    }

    public List<String> getDevices() {
        return devices;
    }

    public int getDevice_count() {
        return devices.size();
    }
}
