/*
 * Plain data holder for one new-style remote, with a getter and setter per field and no
 * validation. Its fields match YKInfo one for one, so the two types hold data of the same shape
 * under different classes.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 新空调遥控器
 */
public class NewYKInfo {

    private Long id;
    /**
     * family_id is text, so a numeric family id must be turned into a String before it is set.
     */
    private String family_id;
    private String yid;
    private String uuid;
    private String name;
    private String mac;

    public NewYKInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
