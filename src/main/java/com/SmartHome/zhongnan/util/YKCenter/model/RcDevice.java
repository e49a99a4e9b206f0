/*
 * A remote's identity fields from the IR-code library, read from its JSON object;
 * MatchRemoteControl extends it with the key codes.
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import org.json.JSONObject;

/** 遥控器: {"rid", "name", "be_rmodel"} */
public class RcDevice {
    private String rid;
    private String name;
    private String beRmodel;

    public RcDevice(JSONObject object) {
        // optString gives empty text for a missing field.
        rid = object.optString("rid");
        name = object.optString("name");
        beRmodel = object.optString("be_rmodel");
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getBeRmodel() {
        return beRmodel;
    }
}
