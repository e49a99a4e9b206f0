// Stand-in for the doorbell cloud SDK's BindDoorbellUser; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class BindDoorbellUser {
    private final String userName;

    public BindDoorbellUser(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
