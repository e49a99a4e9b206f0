/*
 * Holds a room id and a room image string behind accessors; the no-argument constructor leaves
 * them 0 and null.
 */
package com.SmartHome.zhongnan.model;

public class UserInfo {

    public UserInfo(){

    }
    public UserInfo(long room_id, String room_img){
        this.room_id=room_id;
        this.room_img=room_img;
    }

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public String getRoom_img() {
        return room_img;
    }

    public void setRoom_img(String room_img) {
        this.room_img = room_img;
    }

    private long room_id;
    private String room_img;

}
