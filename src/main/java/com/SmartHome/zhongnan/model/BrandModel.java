package com.SmartHome.zhongnan.model;

/**
 * 遥控器品牌（新版接口 getNewYkBrand 的一项）
 * bn is the brand name.
 */
public class BrandModel {
    private String id;
    private String bn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }
}
