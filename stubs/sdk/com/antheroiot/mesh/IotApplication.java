// Stand-in for the BLE mesh SDK's IotApplication (login to a mesh and the commands sent to its lights).
package com.antheroiot.mesh;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;

import java.util.UUID;

/**
 * The mesh here is one light (getLight()), which BLE scans of com.clj.fastble find. Login succeeds
 * for the light's BluetoothDevice with its mesh password. Commands need a login and change the
 * light when sent to MeshDevice.ALL_NODES, its mesh address or its group; the light's state is
 * changed at once. Callbacks and, while notifications are on, a MeshDeviceEvent on RxBus follow on
 * the main looper.
 */
public class IotApplication extends Application {
    private static final UUID COMMAND_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static IotApplication instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MeshDevice light = new MeshDevice("02:11:22:33:44:55", "123", -55, 1);
    private boolean connected;
    private boolean notifying;

    public IotApplication() {
        instance = this;
    }

    public static synchronized IotApplication getInstance() {
        if (instance == null) {
            new IotApplication();
        }
        return instance;
    }

    /** The mesh light. */
    public MeshDevice getLight() {
        return light;
    }

    public void login(final BluetoothDevice device, final String password, final MeshLogin.LoginCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device == null || !light.macAddress.equalsIgnoreCase(device.getAddress())) {
                    callback.onFailed("设备连接失败");
                } else if (!light.password.equals(password)) {
                    callback.onFailed("网络密码错误");
                } else {
                    connected = true;
                    callback.onSuccess(String.valueOf(light.meshAddress));
                    report();
                }
            }
        });
    }

    public void disConnect() {
        connected = false;
        notifying = false;
    }

    /** While on, every change of the light and the switching on itself post a MeshDeviceEvent. */
    public void enableNotification(boolean enable) {
        notifying = enable;
        report();
    }

    /** The nodes reachable now, by mesh address: the light while logged in, else none. */
    public SparseArray<MeshDevice> getDeviceArray() {
        SparseArray<MeshDevice> devices = new SparseArray<>();
        if (connected) devices.put(light.meshAddress, light);
        return devices;
    }

    /** Gives the light logged into a new mesh address. */
    public void changeMeshAddress(int newAddress, BleCharacterCallback callback) {
        if (send(light.meshAddress, callback)) {
            light.meshAddress = newAddress;
            report();
        }
    }

    public void power(int address, boolean on, BleCharacterCallback callback) {
        if (send(address, callback)) {
            light.on = on;
            report();
        }
    }

    public void setColor(int address, int argb, BleCharacterCallback callback) {
        if (send(address, callback)) {
            light.color = argb;
            report();
        }
    }

    /** Puts the node at address into group groupId (add true), or takes it out of that group. */
    public void setGroupId(int groupId, int address, boolean add, BleCharacterCallback callback) {
        if (send(address, callback)) {
            if (add) {
                light.groupId = groupId;
            } else if (light.groupId == groupId) {
                light.groupId = 0;
            }
            report();
        }
    }

    /** Sets the white light's warm and cool levels (0..100 together). */
    public void setLight(int address, int warm, int cool, BleCharacterCallback callback) {
        if (send(address, callback)) {
            light.brightness = warm + cool;
            if (light.brightness > 0) light.temperature = Math.round(cool * 100f / light.brightness);
            report();
        }
    }

    /** Sends a command; true when it reaches the light. */
    private boolean send(int address, final BleCharacterCallback callback) {
        if (!connected) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new BleException("未登录网络"));
                    }
                });
            }
            return false;
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new BluetoothGattCharacteristic(COMMAND_UUID,
                            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                }
            });
        }
        return light.isAddressedBy(address);
    }

    private void report() {
        if (!connected || !notifying) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                RxBus.getInstance().post(new MeshDeviceEvent(light));
            }
        });
    }
}
