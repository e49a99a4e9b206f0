// Stand-in for the BLE mesh SDK's MeshLogin (holds the login callback type).
package com.antheroiot.mesh;

public class MeshLogin {
    public interface LoginCallback {
        void onSuccess(String meshAddress);

        void onFailed(String msg);
    }
}
