// Stand-in for the doorbell cloud SDK's DoorbellRequest; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class DoorbellRequest {
    private final String deviceId;

    public DoorbellRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
