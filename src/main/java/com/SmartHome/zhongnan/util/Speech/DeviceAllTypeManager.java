/*
 * Lazily built, process-wide catalog that maps spoken Chinese device names to device type strings.
 * A single instance comes from double-checked locking, and the first call to getDeviceAllType
 * fills the shared list through creatData; later calls return that same list. Each entry pairs one
 * or more names with one or more types. The last three entries group types that also have entries
 * of their own, so one spoken name can stand for several types.
 */
package com.SmartHome.zhongnan.util.Speech;

import java.util.ArrayList;
import java.util.List;

public class DeviceAllTypeManager {
    /**
     * volatile is what makes the double-checked locking sound: without it, another thread could
     * see a non-null reference to an instance whose list is not yet initialized.
     */
    private static volatile DeviceAllTypeManager deviceAllTypeManager;
    /**
     * Scratch reference that creatData reuses for each entry it builds; after creatData it points
     * at the last entry added.
     */
    DeviceAllType deviceAllType;
    private List<DeviceAllType> deviceAllTypes = new ArrayList<DeviceAllType>();
    //Singleton模式
    public static DeviceAllTypeManager getDeviceAllTypeManager() {
        if (deviceAllTypeManager == null) {
            synchronized (DeviceAllTypeManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (deviceAllTypeManager == null)
                    deviceAllTypeManager = new DeviceAllTypeManager();
            }
        }
        return deviceAllTypeManager;
    }

    /**
     * Synchronized so two first callers cannot both see an empty list and fill it twice. The live
     * list is returned, so anything a caller adds or removes changes what every later caller sees.
     */
    public synchronized List<DeviceAllType> getDeviceAllType() {
        if (deviceAllTypes.size() <= 0) {
            creatData();
        }

        return deviceAllTypes;
    }

    /**
     * Appends 16 entries each time it runs. It is public and not synchronized, so calling it
     * directly on a filled list adds a second copy of every entry.
     */
    public void creatData() {
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"门磁感应", "门磁"});
        deviceAllType.setType(new String[]{"door"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"水位感应", "水位"});
        deviceAllType.setType(new String[]{"water"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"烟雾感应", "烟雾"});
        deviceAllType.setType(new String[]{"smoke"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"燃气感应", "燃气"});
        deviceAllType.setType(new String[]{"gas"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"红外感应"});
        deviceAllType.setType(new String[]{"pir"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"一位开关"});
        deviceAllType.setType(new String[]{"light_sw_1"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"二位开关"});
        deviceAllType.setType(new String[]{"light_sw_2"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"三位开关"});
        deviceAllType.setType(new String[]{"light_sw_3"});
        deviceAllTypes.add(deviceAllType);

        // Group entry: both names resolve to all three light_sw types.
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"灯", "开关"});
        deviceAllType.setType(new String[]{"light_sw_1", "light_sw_2", "light_sw_3"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"智能插座"});
        deviceAllType.setType(new String[]{"power_sw"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"指纹门锁", "门锁"});
        deviceAllType.setType(new String[]{"door_lock_1"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"智能窗帘", "窗帘","窗帘电机"});
        deviceAllType.setType(new String[]{"curtain", "position_curtain"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"计量插座"});
        deviceAllType.setType(new String[]{"energy_sw"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"随意贴"});
        deviceAllType.setType(new String[]{"key4"});
        deviceAllTypes.add(deviceAllType);

        // Group entry covering the five types door, water, smoke, gas and pir, which are also
        // listed individually above.
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"感应"});
        deviceAllType.setType(new String[]{"door", "water", "smoke", "gas", "pir"});
        deviceAllTypes.add(deviceAllType);

        // Catch-all entry listing all 14 individual types that appear earlier.
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"设备"});
        deviceAllType.setType(new String[]{"door", "water", "smoke", "gas", "pir", "light_sw_1", "light_sw_2", "light_sw_3",
                "power_sw", "door_lock_1", "curtain", "position_curtain", "energy_sw", "key4"});
        deviceAllTypes.add(deviceAllType);
    }
}
