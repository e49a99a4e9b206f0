/*
 * Carries one join-family record as public fields set once by the constructor; nothing validates
 * them, and callers may change any field directly afterwards.
 */
package com.SmartHome.zhongnan.model;

public class JoinFamilyModel {
    public int id;
    public String username;
    public String name;
    public int head;
    public int status;
    public long time;
    public boolean isSend;
    public JoinFamilyModel(int id, String username, String name, int head, int status, long time,
                           boolean isSend) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.head = head;
        this.status = status;
        this.time = time;
        this.isSend = isSend;
    }
}
