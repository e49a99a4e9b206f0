// Stand-in for the BLE mesh SDK's MeshDeviceEvent (a node reported its state, posted on RxBus).
package com.antheroiot.mesh;

public class MeshDeviceEvent {
    private final MeshDevice device;

    public MeshDeviceEvent(MeshDevice device) {
        this.device = device;
    }

    public MeshDevice getDevice() {
        return device;
    }
}
