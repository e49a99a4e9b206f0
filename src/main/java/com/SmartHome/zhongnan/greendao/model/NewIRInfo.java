/*
 * Plain data holder for one IR device saved under a remote, with one getter and setter per field
 * and no validation. Every field except hascode is an object that starts null, and the boxed id
 * stays null until assigned.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 新遥控器下的红外设备，yid 存遥控器的 uuid；hascode 表示离线码库已在本地
 */
public class NewIRInfo {

    private Long id;
    private String yid;
    private String iid;
    private String mid;
    private String name;
    private String type;
    private String version;
    /**
     * Text here, unlike the int m_key_squency of ModelInfo, so values copied between the two must
     * be converted.
     */
    private String key_squency;
    private boolean hascode;

    public NewIRInfo() {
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getKey_squency() {
        return key_squency;
    }

    public void setKey_squency(String key_squency) {
        this.key_squency = key_squency;
    }

    /**
     * The boolean getter is named get rather than is. hascode starts false, so a new instance
     * reports no local code library until setHascode(true) is called.
     */
    public boolean getHascode() {
        return hascode;
    }

    public void setHascode(boolean hascode) {
        this.hascode = hascode;
    }
}
