// Stand-in for the camera cloud SDK's ThirdPartyLoginResult: the answer to a third-party sign-in; not the vendor's code.
package com.libhttp.entity;

public class ThirdPartyLoginResult {
    private final String error_code, userID, sessionID, sessionID2, p2pVerifyCode1, p2pVerifyCode2;

    public ThirdPartyLoginResult(String errorCode, String userId, String sessionId, String sessionId2,
                                 String verifyCode1, String verifyCode2) {
        error_code = errorCode;
        userID = userId;
        sessionID = sessionId;
        sessionID2 = sessionId2;
        p2pVerifyCode1 = verifyCode1;
        p2pVerifyCode2 = verifyCode2;
    }

    public String getError_code() {
        return error_code;
    }

    public String getUserID() {
        return userID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionID2() {
        return sessionID2;
    }

    public String getP2PVerifyCode1() {
        return p2pVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return p2pVerifyCode2;
    }
}
