package com.SmartHome.zhongnan.util.Speech;

/**
 * 语音识别用的红外设备类型
 * The spoken names of one kind of remote and its type codes as integer text (old and new
 * interface).
 */
public class YkAllType {
    private String[] name;
    private String[] type;

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public String[] getType() {
        return type;
    }

    public void setType(String[] type) {
        this.type = type;
    }
}
