/*
 * Remotes of one /match reply: rs is null after a failed request, empty without "rs".
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import java.util.List;

public class MatchRemoteControlResult {
    private List<MatchRemoteControl> rs;

    public MatchRemoteControlResult(List<MatchRemoteControl> rs) {
        this.rs = rs;
    }

    public List<MatchRemoteControl> getRs() {
        return rs;
    }
}
