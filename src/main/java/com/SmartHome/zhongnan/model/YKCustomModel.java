package com.SmartHome.zhongnan.model;

/**
 * 自定义电器的一个按键
 * From a code_list entry of getCustomIr. id is kept as text; "-1" marks the "add key" cell.
 */
public class YKCustomModel {
    private String id;
    private String keyName;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
