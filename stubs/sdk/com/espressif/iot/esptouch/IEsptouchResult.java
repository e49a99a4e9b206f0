// Stand-in for the Esptouch library's IEsptouchResult (one device's outcome of a smart-config run).
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    /** Whether a device joined the network. */
    boolean isSuc();

    /** The BSSID (MAC) of the device that joined, null on failure. */
    String getBssid();
}
