/*
 * Holds one song's id, name, image, singer and url as strings, each exposed through a getter only,
 * so code that receives one can read the values but not change them.
 */
package com.SmartHome.zhongnan.shengbike.entity;

/** 咪咕歌曲, filled from the JSON list by field name. */
public class MiguInfo {
    private String songId;
    private String songName;
    private String img;
    private String singer;
    private String url;

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getImg() {
        return img;
    }

    public String getSinger() {
        return singer;
    }

    public String getUrl() {
        return url;
    }
}
