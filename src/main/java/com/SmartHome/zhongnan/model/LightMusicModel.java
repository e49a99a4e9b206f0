/*
 * Plain data holder for one local music track, with a getter and setter per field and no
 * validation. Being Serializable, it can go into an Intent extra or a Bundle, and because its
 * fields are all primitives or Strings, serialization needs no extra work.
 */
package com.SmartHome.zhongnan.model;

import java.io.Serializable;

/**
 * 本地音乐（来自媒体库）
 * duration is in milliseconds and size in bytes; path is the file path.
 */
public class LightMusicModel implements Serializable {
    private long id;
    private String title;
    private String artist;
    /**
     * For example, 215000 ms is 3 min 35 s.
     */
    private long duration;
    private long size;
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
