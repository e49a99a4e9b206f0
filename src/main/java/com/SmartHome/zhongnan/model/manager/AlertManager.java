/*
 * Lazily created singleton that maps an alarm sensor type string ("gas", "smoke", "water", "pir",
 * "door") to an icon resource and a Chinese description. Both lookups compare strings exactly, so
 * case matters.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.R;

public class AlertManager {
    /**
     * volatile makes double-checked locking publish a fully built instance to other threads.
     */
    private static volatile AlertManager alertManager;

    public static AlertManager getAlertManager() {
        if (alertManager == null) {
            synchronized (AlertManager.class) {
                if (alertManager == null) {
                    alertManager = new AlertManager();
                }
            }
        }
        return alertManager;
    }

    /**
     * A null type throws NullPointerException because equals is called on it; any unknown type
     * falls back to the gas icon.
     */
    public int getImgByType(String type) {
        if (type.equals("gas")) {
            return R.mipmap.iv_gas;
        } else if (type.equals("smoke")) {
            return R.mipmap.iv_smoke;
        } else if (type.equals("water")) {
            return R.mipmap.iv_water;
        } else if (type.equals("pir")) {
            return R.mipmap.iv_pir;
        } else if (type.equals("door")) {
            return R.mipmap.iv_door;
        } else {
            return R.mipmap.iv_gas;
        }
    }

    /**
     * 报警描述信息
     */
    public String getDescByType(String type) {
        // Unknown types get a generic gas-leak message rather than the gas-specific one; a null
        // type throws NullPointerException.
        if (type.equals("gas")) {
            return "有燃气泄漏";
        } else if (type.equals("smoke")) {
            return "有烟雾泄漏";
        } else if (type.equals("water")) {
            return "有水溢出";
        } else if (type.equals("pir")) {
            return "有人闯入";
        } else if (type.equals("door")) {
            return "门被打开了";
        } else {
            return "有气体泄漏";
        }
    }
}
