package com.SmartHome.zhongnan.model;

/**
 * 遥控器型号（新版接口 getNewYkMode 的一项）
 * model is the model name ("bn" in the reply); id is matched against the kfid of the brand codes.
 */
public class ModeModel {
    private String id;
    private String model;
    private String key_squency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getKey_squency() {
        return key_squency;
    }

    public void setKey_squency(String key_squency) {
        this.key_squency = key_squency;
    }
}
