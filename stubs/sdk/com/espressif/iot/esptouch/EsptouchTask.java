// Stand-in for the Esptouch library's EsptouchTask (sends Wi-Fi credentials to devices in setup mode).
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * No radio is used: the devices waiting in setup mode are a setting, EsptouchTask.setDevices (tests)
 * or else the system property esptouch.devices (start command). Its format is one entry per device,
 * "ssid|password|bssid", entries joined by ";", e.g. "Home|12345678|18fe34a1b2c3". A device joins,
 * and is reported as found, when the task's SSID and password equal its entry's.
 *
 * Each device found is passed to the listener and returned. When none is found, one failed result
 * is passed to the listener and returned.
 */
public class EsptouchTask implements IEsptouchTask {
    public static final String DEVICES_PROPERTY = "esptouch.devices";

    private static String devices;

    private final String apSsid;
    private final String apPassword;
    private IEsptouchListener listener;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.apSsid = apSsid;
        this.apPassword = apPassword;
    }

    /** Sets the devices in setup mode, in the format above; null falls back to the property. */
    public static void setDevices(String setting) {
        devices = setting;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        String setting = devices != null ? devices : System.getProperty(DEVICES_PROPERTY, "");
        for (String entry : setting.split(";")) {
            String[] fields = entry.split("\\|", -1);
            if (fields.length != 3 || !fields[0].equals(apSsid) || !fields[1].equals(apPassword)) continue;
            if (expectCount > 0 && results.size() >= expectCount) break;
            report(results, new Result(true, fields[2]));
        }
        if (results.isEmpty()) report(results, new Result(false, null));
        return results;
    }

    private void report(List<IEsptouchResult> results, IEsptouchResult result) {
        results.add(result);
        if (listener != null) listener.onEsptouchResultAdded(result);
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;

        Result(boolean suc, String bssid) {
            this.suc = suc;
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }
    }
}
