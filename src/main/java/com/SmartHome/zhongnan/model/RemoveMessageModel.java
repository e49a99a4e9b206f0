/*
 * Message about a family removal; the constructor fixes the inherited type to 1.
 */
package com.SmartHome.zhongnan.model;

public class RemoveMessageModel extends BaseMessageModel {
    public String familyName;
    public RemoveMessageModel(int id, String name) {
        this.id = id;
        this.familyName = name;
        this.type = 1;
    }
}
