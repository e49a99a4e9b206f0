/*
 * Holds one child account's uid, status and two name fields, all filled after construction.
 */
package com.SmartHome.zhongnan.model;

public class ChildModel {
    public int uid;
    public String username;//这个用户是母管理员用户，用来请求母管理员用户名和用户头像
    public int userStatus;
    public String name;//这个参数是儿子管理员用户名（用来更改儿子用户名）

    public ChildModel(){

    }
}
