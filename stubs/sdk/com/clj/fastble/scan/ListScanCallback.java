// Stand-in for the FastBle library's ListScanCallback (a scan of fixed length that lists what it found).
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * onLeScan is called for each advertisement; when the time is up, onDeviceFound with the devices
 * seen, then onScanTimeout.
 */
public abstract class ListScanCallback implements BluetoothAdapter.LeScanCallback {
    private final long timeoutMillis;

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public abstract void onScanTimeout();

    public abstract void onDeviceFound(BluetoothDevice[] devices);
}
