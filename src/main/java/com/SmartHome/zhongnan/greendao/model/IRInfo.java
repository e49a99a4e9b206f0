/*
 * Plain holder for one IR device entry: a nullable Long id plus six String fields, each with a
 * getter and setter. Every field, including code and version, is kept as a String, and nothing
 * here converts or validates it.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 老遥控器下的红外设备，yid 存遥控器的 uuid
 */
public class IRInfo {

    private Long id;
    /**
     * Links the entry to its parent remote by string value only; nothing in this class checks that
     * the parent exists.
     */
    private String yid;
    private String iid;
    private String name;
    private String code;
    private String type;
    private String version;

    /**
     * Leaves every field null until it is set.
     */
    public IRInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
