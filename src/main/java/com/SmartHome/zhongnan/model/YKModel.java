/*
 * Holds one remote-control device record: its id, name, infrared description and code, type code,
 * room and position data. Two sets of type constants give different numbers to the same device
 * kinds, such as TV box at 3 in NEW_TID_* and 1 in TID_*. Values also collide across the sets
 * (TID_DVD and NEW_TID_TV_BOX are both 3), so a stored type only makes sense together with the set
 * that produced it.
 */
package com.SmartHome.zhongnan.model;

import java.util.List;

public class YKModel {
    /**
     * MATCH (-2) and TID_NEXT_TYPE (-1) are negative, so they never equal a device code;
     * YKViewModel puts them at the end of its picker lists, and TID_NEXT_TYPE follows MATCH there.
     */
    public static final int MATCH = -2;
    public static final int CUSTOM = 0;
    public static final int NEW_TID_AIR = 1;
    public static final int NEW_TID_TV = 2;
    public static final int NEW_TID_TV_BOX = 3;
    public static final int NEW_TID_FAN = 5;
    public static final int NEW_TID_PROJECTOR = 8;
    public static final int NEW_TID_NET_BOX = 10;
    public static final int NEW_TID_LIGHT = 8888;
    public static final int TID_AIR = 7;
    public static final int TID_DVD = 3;
    public static final int TID_TV = 2;
    public static final int TID_TV_BOX = 1;
    public static final int TID_PROJECTOR = 5;
    public static final int TID_FAN = 6;
    public static final int TID_LIGHT = 8;
    public static final int TID_NET_BOX = 10;
    public static final int TID_NEXT_TYPE = -1;
    /**
     * Stays -1 until setYKPosition is called.
     */
    private int YKposition = -1;// 遥控器第几个
    public int id;
    public String name;
    /**
     * ir_desc and ir_code start as empty strings, so their getters return "" rather than null
     * until set.
     */
    private String ir_desc = "";
    private String ir_code = "";
    public String code;
    public int type;
    public String version;
    public String modelid;
    public String key_squency;
    public boolean online;
    public RoomModel room;
    private List<Integer> index;//　位置

    public int getYKPosition() {
        return YKposition;
    }

    public void setYKPosition(int YKposition) {
        this.YKposition = YKposition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public String getIr_desc() {
        return ir_desc;
    }

    public void setIr_desc(String ir_desc) {
        this.ir_desc = ir_desc;
    }

    public String getIr_code() {
        return ir_code;
    }

    public void setIr_code(String ir_code) {
        this.ir_code = ir_code;
    }

    public YKModel() {
    }

    /**
     * This form leaves modelid and key_squency null.
     */
    public YKModel(int id, String name, String code, int type, String version) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.type = type;
        this.version = version;
    }

    /**
     * type arrives as text and is parsed, so "7" becomes 7; a non-numeric string throws
     * NumberFormatException. code is left null here.
     */
    public YKModel(int id, String name, String modelid, String type, String version, String key_squency) {
        this.id = id;
        this.name = name;
        this.modelid = modelid;
        this.type = Integer.parseInt(type);
        this.version = version;
        this.key_squency = key_squency;
    }


    /**
     * ir_desc and ir_code are not copied and stay "" in the new object. The room object and the
     * index list are shared by reference with the source, so changing either is seen by both.
     */
    public YKModel(YKModel ykModel) {
        this.id = ykModel.id;
        this.name = ykModel.name;
        this.code = ykModel.code;
        this.online = ykModel.online;
        this.modelid = ykModel.modelid;
        this.room = ykModel.room;
        this.YKposition = ykModel.YKposition;
        this.index = ykModel.index;
        this.type = ykModel.type;
        this.version = ykModel.version;
        this.key_squency = ykModel.key_squency;
    }

}
