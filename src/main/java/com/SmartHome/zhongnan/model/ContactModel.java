/*
 * Pairs a contact name with a phone number; both fields are public and not final, so they can
 * change after construction.
 */
package com.SmartHome.zhongnan.model;

/**
 * 手机通讯录联系人
 */
public class ContactModel {
    public String name;
    public String phoneNumber;//已去掉空格

    public ContactModel(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
