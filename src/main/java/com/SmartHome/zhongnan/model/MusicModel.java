/*
 * Holds one background-music entry. id, title and singer are fixed by the constructor and have no
 * setters, so status is the only value that can change afterwards.
 */
package com.SmartHome.zhongnan.model;

/**
 * 机顶盒（OTT）上的背景音乐
 * From an all_music entry of MQTT 8001. status: 0 = 无, 1 = 播放中, 2 = 已暂停, 3 = 已停止.
 */
public class MusicModel {
    private int id;
    private String title;
    private String singer;
    /**
     * Not set by the constructor, so it starts at 0 until setStatus is called.
     */
    private int status;

    public MusicModel(int id, String title, String singer) {
        this.id = id;
        this.title = title;
        this.singer = singer;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
