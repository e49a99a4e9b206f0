/*
 * Plain data holder for one IR code-library key. It has the same fields as NewIRLearnInfo, so the
 * two types hold the same columns but are separate classes.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 经典红外码库：按键 key 对应的码 keyvalue
 */
public class NewIrDataInfo {

    private Long id;
    private String iid;
    private String modeid;
    private String key;
    /**
     * keyvalue is stored as the text given; nothing here parses or checks the code.
     */
    private String keyvalue;

    public NewIrDataInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getModeid() {
        return modeid;
    }

    public void setModeid(String modeid) {
        this.modeid = modeid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyvalue() {
        return keyvalue;
    }

    public void setKeyvalue(String keyvalue) {
        this.keyvalue = keyvalue;
    }
}
