// Stand-in for the doorbell cloud SDK's Doorbell; not the vendor's code.
package cn.jcyh.nimlib.entity;

public class Doorbell {
    private final String deviceId;

    public Doorbell(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
