/*
 * One brand of the IR-code library's /brands reply, read from one JSON object of its "rs" array.
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import org.json.JSONObject;

/** 品牌: {"bid", "name", "common"} */
public class Brand {
    private int bid;
    private String name;
    private int common;

    public Brand(JSONObject object) {
        // optInt gives 0 when a field is missing or not a number.
        bid = object.optInt("bid");
        name = object.optString("name");
        common = object.optInt("common");
    }

    public int getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }

    /** 1 = 常用品牌 */
    public int getCommon() {
        return common;
    }
}
