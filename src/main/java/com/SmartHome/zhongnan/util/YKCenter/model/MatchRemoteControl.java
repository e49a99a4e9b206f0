/*
 * A remote to try from the /match reply: the RcDevice fields plus a map from each key name to its
 * KeyCode, filled once in the constructor.
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** 匹配用遥控器: RcDevice plus "rc_command" {key name: {"src", ...}} */
public class MatchRemoteControl extends RcDevice {
    private HashMap<String, KeyCode> rcCommand = new HashMap<>();

    public MatchRemoteControl(JSONObject object) {
        super(object);
        // Without rc_command the map stays empty, never null.
        JSONObject command = object.optJSONObject("rc_command");
        if (command != null) {
            Iterator<String> keys = command.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject code = command.optJSONObject(key);
                // Entries whose value is not an object are skipped.
                if (code != null)
                    rcCommand.put(key, new KeyCode(code));
            }
        }
    }

    public HashMap<String, KeyCode> getRcCommand() {
        return rcCommand;
    }
}
