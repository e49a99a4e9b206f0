// Stand-in for the doorbell cloud SDK's TokenResponse; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class TokenResponse {
    private final String userId, accessToken;

    public TokenResponse(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
