/*
 * Plain data holder for one stored Wi-Fi device, with a getter and setter per field and no
 * validation. It has the fields of NewYKInfo and YKInfo plus type, with wid in place of yid.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * wifi设备
 */
public class WifiDeviceModelInfo {

    /**
     * The boxed id is null until assigned.
     */
    private Long id;
    private String family_id;
    private String wid;
    private String uuid;
    private String name;
    private String mac;
    /**
     * type is stored as free text; nothing here limits it to known device types.
     */
    private String type;

    public WifiDeviceModelInfo() {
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

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
