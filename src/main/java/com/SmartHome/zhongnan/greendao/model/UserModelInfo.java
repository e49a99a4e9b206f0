/*
 * Plain data holder for the signed-in user's details, with one getter and setter per field and no
 * validation or conversion. The boxed id stays null until assigned, while uid is a primitive int
 * that reads 0 when never set; every other field is a String that starts null.
 */
package com.SmartHome.zhongnan.greendao.model;

/**
 * 登录用户信息
 */
public class UserModelInfo {

    private Long id;
    /**
     * A primitive int, unlike the boxed id, so a missing value cannot be told apart from a real 0.
     */
    private int uid;
    private String username;
    private String qrId;
    private String email;
    private String sex;
    private String head;
    private String name;
    private String camera_userid;
    /**
     * camera_verify1 and camera_verify2 are separate fields with no link between them in this
     * class; each is read and written on its own.
     */
    private String camera_verify1;
    private String camera_verify2;
    /**
     * session1 and session2 are likewise independent Strings, so setting one leaves the other
     * unchanged.
     */
    private String session1;
    private String session2;
    private String ip;

    public UserModelInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCamera_userid() {
        return camera_userid;
    }

    public void setCamera_userid(String camera_userid) {
        this.camera_userid = camera_userid;
    }

    public String getCamera_verify1() {
        return camera_verify1;
    }

    public void setCamera_verify1(String camera_verify1) {
        this.camera_verify1 = camera_verify1;
    }

    public String getCamera_verify2() {
        return camera_verify2;
    }

    public void setCamera_verify2(String camera_verify2) {
        this.camera_verify2 = camera_verify2;
    }

    public String getSession1() {
        return session1;
    }

    public void setSession1(String session1) {
        this.session1 = session1;
    }

    public String getSession2() {
        return session2;
    }

    public void setSession2(String session2) {
        this.session2 = session2;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
