// Stand-in for the Esptouch library's IEsptouchListener (called for each device result).
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
