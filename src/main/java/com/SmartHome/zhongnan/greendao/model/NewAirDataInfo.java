/*
 * Plain data holder for one stored air-conditioner IR code, with a getter and setter per field and
 * no validation.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 新空调红外码：红外设备 iid、型号 modeid 下 index 对应的码
 */
public class NewAirDataInfo {

    private Long id;
    private String iid;
    private String modeid;
    /**
     * index is a String, so compare it as text or parse it first; as text, "10" sorts before "9".
     */
    private String index;
    private String code;

    public NewAirDataInfo() {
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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
