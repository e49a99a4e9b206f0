/*
 * Plain data holder for one row of the IR model library: a no-argument constructor plus a getter
 * and setter per field, with no checks or conversion, so every value is returned exactly as it was
 * set.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 红外型号库（随应用带的 ir.db），m_format_id 指向 FormatsInfo 的 fid
 */
public class ModelInfo {

    /**
     * A primitive long, unlike the boxed Long ids of the other entities here, so an instance whose
     * id was never set reads 0 rather than null.
     */
    private long id;
    private int device_id;
    private String m_format_id;
    private String m_rank;
    private String m_keyfile;
    /**
     * Held as an int, while NewIRInfo keeps its key_squency as a String; an unset value reads 0,
     * and values moved between the two types must be converted.
     */
    private int m_key_squency;
    private String m_label;
    private String m_search_string;
    private String m_code;

    public ModelInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getM_format_id() {
        return m_format_id;
    }

    public void setM_format_id(String m_format_id) {
        this.m_format_id = m_format_id;
    }

    public String getM_rank() {
        return m_rank;
    }

    public void setM_rank(String m_rank) {
        this.m_rank = m_rank;
    }

    public String getM_keyfile() {
        return m_keyfile;
    }

    public void setM_keyfile(String m_keyfile) {
        this.m_keyfile = m_keyfile;
    }

    public int getM_key_squency() {
        return m_key_squency;
    }

    public void setM_key_squency(int m_key_squency) {
        this.m_key_squency = m_key_squency;
    }

    public String getM_label() {
        return m_label;
    }

    public void setM_label(String m_label) {
        this.m_label = m_label;
    }

    public String getM_search_string() {
        return m_search_string;
    }

    public void setM_search_string(String m_search_string) {
        this.m_search_string = m_search_string;
    }

    public String getM_code() {
        return m_code;
    }

    public void setM_code(String m_code) {
        this.m_code = m_code;
    }
}
