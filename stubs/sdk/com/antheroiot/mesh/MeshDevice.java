// Stand-in for the BLE mesh SDK's MeshDevice (a mesh node and its state).
package com.antheroiot.mesh;

/**
 * Also the one mesh light of this stand-in (IotApplication.getLight()): it advertises itself to
 * scans, takes a login, and keeps what the commands set.
 */
public class MeshDevice {
    /** Company id in the light's advertisement, read back by MeshAdDataUtil. */
    public static final int COMPANY_ID = 0x0211;
    /** Address that reaches every node of the mesh. */
    public static final int ALL_NODES = 0xffff;

    final String macAddress;
    final String password;
    final int rssi;
    int meshAddress;
    boolean on = true;
    int color = 0xffffffff;
    int brightness = 100;
    int temperature;
    int groupId;

    MeshDevice(String macAddress, String password, int rssi, int meshAddress) {
        this.macAddress = macAddress;
        this.password = password;
        this.rssi = rssi;
        this.meshAddress = meshAddress;
    }

    /** Whether a command sent to address reaches this node: all nodes, its address or its group. */
    boolean isAddressedBy(int address) {
        return address == ALL_NODES || address == meshAddress || (groupId != 0 && address == groupId);
    }

    /** The advertisement: flags, then the manufacturer data MeshAdDataUtil reads. */
    public byte[] getScanRecord() {
        return new byte[]{2, 0x01, 0x06,
                6, (byte) 0xff, (byte) COMPANY_ID, (byte) (COMPANY_ID >> 8),
                (byte) meshAddress, (byte) (meshAddress >> 8), 0x03};
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    /** 1 when the light is on, 0 when off. */
    public int getStatus() {
        return on ? 1 : 0;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    /** ARGB colour last set. */
    public int getColor() {
        return color;
    }

    /** White brightness 0..100: the sum of the warm and cool levels last set. */
    public int getBrightness() {
        return brightness;
    }

    /** Colour temperature 0..100: the cool level's share of the brightness, in percent. */
    public int getTemperature() {
        return temperature;
    }

    /** Group the light belongs to, 0 for none. */
    public int getGroupId() {
        return groupId;
    }
}
