/*
 * Plain holder for one entry of the format library described above. The two int fields default to
 * 0 rather than null.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 红外码格式库（随应用带的 ir.db），matchs 为匹配用的二进制串
 */
public class FormatsInfo {

    private Long id;
    private int device_id;
    private int fid;
    private String matchs;

    /**
     * Leaves id and matchs null and sets both int fields to 0.
     */
    public FormatsInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getMatchs() {
        return matchs;
    }

    public void setMatchs(String matchs) {
        this.matchs = matchs;
    }
}
