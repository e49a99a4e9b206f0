/*
 * Describes a role by id and name plus optional descriptive strings; a private ischeck flag, false
 * until setIscheck changes it, is read through ischeck().
 */
package com.SmartHome.zhongnan.model;

public class RoleModel {
    public int id;
    public String name;
    public String height;
    public String weight;
    public String age;
    public String work;
    public String workId;
    public String imgId;
    public long time;

    private boolean ischeck;

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
    public RoleModel(int id, String name){
        this.id = id;
        this.name = name;
    }
}
