// Stand-in for the BLE mesh SDK's MeshAdDataUtil (reads a mesh node's BLE advertisement).
package com.antheroiot.mesh;

/**
 * Looks for the manufacturer-specific AD structure (type 0xFF) that mesh nodes advertise: company
 * id MeshDevice.COMPANY_ID, mesh address (2 bytes, both little-endian), then a flags byte (bit 0 a
 * mesh node, bit 1 on an encrypted mesh). Each call to analysis replaces the previous result.
 */
public class MeshAdDataUtil {
    private int meshAddress;
    private boolean meshDevice;
    private boolean encryptDevice;

    public void analysis(byte[] scanRecord) {
        meshAddress = 0;
        meshDevice = false;
        encryptDevice = false;
        if (scanRecord == null) return;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) break;
            if ((scanRecord[i + 1] & 0xff) == 0xff && length >= 6 && u16(scanRecord, i + 2) == MeshDevice.COMPANY_ID) {
                meshAddress = u16(scanRecord, i + 4);
                int flags = scanRecord[i + 6] & 0xff;
                meshDevice = (flags & 1) != 0;
                encryptDevice = (flags & 2) != 0;
            }
            i += length + 1;
        }
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public boolean isMeshDevice() {
        return meshDevice;
    }

    public boolean isEncryptDevice() {
        return encryptDevice;
    }
}
