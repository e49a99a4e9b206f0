/*
 * Plain holder for a gateway: a nullable Long id plus five String fields with getter and setter
 * pairs. The equipment list is kept as one unparsed string, so any structure inside it must be
 * decoded by the caller.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 网关及其设备列表，equipment 格式见 DaoHelper.insertGatewayData
 */
public class GatewayInfo {

    /**
     * A boxed Long that stays null until it is assigned.
     */
    private Long id;
    private String family_id;
    private String gid;
    private String uuid;
    private String name;
    /**
     * Stored and returned as given; this class never checks or splits its content.
     */
    private String equipment;

    /**
     * Leaves every field null.
     */
    public GatewayInfo() {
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

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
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

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }
}
