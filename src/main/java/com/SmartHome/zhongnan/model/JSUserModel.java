/*
 * Holds a user ID, two P2P verify codes and a session ID as plain mutable strings. The constructor
 * sets all four at once, and each getter and setter pair then reads or replaces one of them
 * without any checks.
 */
package com.SmartHome.zhongnan.model;

public class JSUserModel {
    private String UserID;
    private String P2PVerifyCode1;
    private String P2PVerifyCode2;
    private String SessionID;

    /**
     * Arguments are stored exactly as given, so a null passed here comes back unchanged from the
     * matching getter.
     */
    public JSUserModel(String UserID, String P2PVerifyCode1, String P2PVerifyCode2, String SessionID){
        this.UserID = UserID;
        this.P2PVerifyCode1 = P2PVerifyCode1;
        this.P2PVerifyCode2 = P2PVerifyCode2;
        this.SessionID = SessionID;
    }
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getP2PVerifyCode1() {
        return P2PVerifyCode1;
    }

    public void setP2PVerifyCode1(String p2PVerifyCode1) {
        P2PVerifyCode1 = p2PVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return P2PVerifyCode2;
    }

    public void setP2PVerifyCode2(String p2PVerifyCode2) {
        P2PVerifyCode2 = p2PVerifyCode2;
    }

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String sessionID) {
        SessionID = sessionID;
    }
}
