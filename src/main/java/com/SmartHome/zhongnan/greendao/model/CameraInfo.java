/*
 * Plain mutable holder with a nullable Long id and six String fields, each exposed through a
 * getter and setter pair. It does no validation, copying or conversion, so callers see exactly the
 * references they stored.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 摄像头
 */
public class CameraInfo {

    /**
     * A boxed Long, so it can be null, unlike a primitive key.
     */
    private Long id;
    private String family_id;
    private String cid;
    private String name;
    private String pass;
    private String mainType;
    private String subType;

    /**
     * Leaves every field null. Values are set only through the setters.
     */
    public CameraInfo() {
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

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
