package com.SmartHome.zhongnan.util.Speech;

/**
 * 语音识别用的设备类型
 * The spoken names of one kind of device and the device type codes they stand for; one entry
 * may cover several types.
 */
public class DeviceAllType {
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
