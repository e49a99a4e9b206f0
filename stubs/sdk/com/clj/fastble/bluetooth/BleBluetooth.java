// Stand-in for the FastBle library's BleBluetooth (BLE scanning).
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.antheroiot.mesh.IotApplication;
import com.antheroiot.mesh.MeshDevice;
import com.clj.fastble.scan.ListScanCallback;

/**
 * No radio is used: the one device in range is the mesh light of com.antheroiot.mesh
 * (IotApplication.getLight()). A scan needs Bluetooth switched on; its callbacks come on the main
 * looper, the light's advertisement at once and the end after the callback's timeout.
 */
public class BleBluetooth {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Callback of the running scan, null when none runs.
    private ListScanCallback scanning;

    public BleBluetooth(Context context) {
        this.context = context;
    }

    /** False when Bluetooth is off or missing, or a scan already runs. */
    public boolean startLeScan(final ListScanCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || scanning != null) return false;
        scanning = callback;
        final MeshDevice light = IotApplication.getInstance().getLight();
        final BluetoothDevice device = adapter.getRemoteDevice(light.getMacAddress());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLeScan(device, light.getRssi(), light.getScanRecord());
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = null;
                callback.onDeviceFound(new BluetoothDevice[]{device});
                callback.onScanTimeout();
            }
        }, callback.getTimeoutMillis());
        return true;
    }

    public boolean isInScanning() {
        return scanning != null;
    }

    /** Ends the scan with no further callbacks. */
    public void stopScan(ListScanCallback callback) {
        if (scanning == callback) {
            handler.removeCallbacksAndMessages(null);
            scanning = null;
        }
    }
}
