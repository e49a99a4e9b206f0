/*
 * Serializable record of one family request: the parties, avatars, the items chosen for syncing,
 * its state and time.
 */
package com.SmartHome.zhongnan.model;

import java.io.Serializable;

public class RequestModel implements Serializable {
    public int id;
    public String name;
    public String account;
    public String desc;
    public int send_avatar;
    public int receive_avatar;
    public int sync_room;
    public int sync_camera;
    public int sync_ir;
    public int state;
    public long time;

    /**
     * The BELONG_ and STATE_ constants below name values for belong and state; nothing here checks
     * that those fields hold one of them.
     */
    public int belong;//属性
    public static final int BELONG_SEND = 1;
    public static final int BELONG_RECEIVE = 2;

    public static final int STATE_NORMAL = 0;//正常邀请
    public static final int STATE_APPLY = 1;//申请
    public static final int STATE_DENY = 2;//拒绝
}
