/*
 * One key's IR code from a remote's rc_command; a missing "src" gives empty text.
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import org.json.JSONObject;

/** 一个按键的红外码: {"src", ...} */
public class KeyCode {
    private String srcCode;

    public KeyCode(JSONObject object) {
        srcCode = object.optString("src");
    }

    public String getSrcCode() {
        return srcCode;
    }
}
