// Stand-in for the Esptouch library's IEsptouchTask (a smart-config run).
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until done; expectCount devices at most, or all found when it is 0 or less. */
    List<IEsptouchResult> executeForResults(int expectCount);
}
