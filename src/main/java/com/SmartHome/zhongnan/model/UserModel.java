/*
 * Describes a user account: identity fields, camera credentials, two session strings, an IP, and
 * an OTT list that starts empty. The third constructor copies the scalar fields from a greendao
 * UserModelInfo; the others leave unset fields null or 0.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.greendao.model.UserModelInfo;

import java.util.ArrayList;
import java.util.List;

public class UserModel {
    public int uid;	//用户ID
    public List<OTTModel> ott = new ArrayList<>();
    public String username;	//用户名
    public String qrId;	//二维码
    public String head;	//头像地址
    public String email;	//邮箱帐号
    public String sex;    //性别
    public String name;	//昵称
    public String camera_userid;
    public String camera_verify1;
    public String camera_verify2;

    public String session1;
    public String session2;

    public String ip;

    public UserModel() {

    }

    public UserModel(int uid, String username, String qrId) {
        this.uid = uid;
        this.username = username;
        this.qrId = qrId;
    }

    /**
     * Copies thirteen fields one by one; ott is not copied and stays an empty list, and a null
     * modelInfo throws NullPointerException.
     */
    public UserModel(UserModelInfo modelInfo){
        this.uid=modelInfo.getUid();
        this.username=modelInfo.getUsername();
        this.head=modelInfo.getHead();
        this.email=modelInfo.getEmail();
        this.sex=modelInfo.getSex();
        this.name=modelInfo.getName();
        this.camera_userid=modelInfo.getCamera_userid();
        this.camera_verify1=modelInfo.getCamera_verify1();
        this.camera_verify2=modelInfo.getCamera_verify2();
        this.session1=modelInfo.getSession1();
        this.session2=modelInfo.getSession2();
        this.qrId=modelInfo.getQrId();
        this.ip=modelInfo.getIp();


    }

}
