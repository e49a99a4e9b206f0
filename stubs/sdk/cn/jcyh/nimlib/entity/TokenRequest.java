// Stand-in for the doorbell cloud SDK's TokenRequest; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class TokenRequest {
    private final String account;

    public TokenRequest(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
