/*
 * Holds one scene: its id, gateway uuid, name, picture number, a check flag, and lists of devices
 * and timers.
 */
package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName	BaseSceneModel
 *
 */
public class BaseSceneModel {
    public int id;
    public String uuid;//网关mac
    public String name;
    public int pic;
    public boolean linkageischeck;
    /**
     * Both lists are created at declaration, so either constructor yields empty, non-null lists,
     * and linkageischeck starts false.
     */
    public ArrayList<HashMap<String,Object>> devices = new ArrayList<>();
    public List<BaseTimerModel> timerId = new ArrayList<BaseTimerModel>();
    public BaseSceneModel() {

    }

    public BaseSceneModel(int id, String uuid, String name, int pic) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.pic = pic;
    }

    public boolean isLinkageischeck() {
        return linkageischeck;
    }
    public void setLinkageischeck(boolean linkageischeck) {
        this.linkageischeck = linkageischeck;
    }
}
