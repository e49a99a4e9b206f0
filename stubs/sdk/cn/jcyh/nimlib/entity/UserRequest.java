// Stand-in for the doorbell cloud SDK's UserRequest; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class UserRequest {
    private String userId, accessToken, userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
