/*
 * Lazily built, process-wide catalog mapping spoken names of remote-controlled appliances to type
 * codes held as numeric strings. It follows the same pattern as DeviceAllTypeManager: a
 * double-checked singleton whose synchronized getter fills the shared list through creatData on
 * first use, then returns that same list. Each of the first six entries carries exactly two codes,
 * and the last entry lists nine codes under one name.
 */
package com.SmartHome.zhongnan.util.Speech;

import java.util.ArrayList;
import java.util.List;

public class YkAllTypeManager {
    private static volatile YkAllTypeManager ykAllTypeManager;
    YkAllType ykAllType;
    private List<YkAllType> ykAllTypes = new ArrayList<YkAllType>();
    //Singleton模式
    public static YkAllTypeManager getykAllTypeManager() {
        if (ykAllTypeManager == null) {
            synchronized (YkAllTypeManager.class) {
                if (ykAllTypeManager == null)
                    ykAllTypeManager = new YkAllTypeManager();
            }
        }
        return ykAllTypeManager;
    }
    /**
     * Returns the live list. creatData is public and unsynchronized, so calling it directly again
     * appends a second set of seven entries.
     */
    public synchronized List<YkAllType> getykAllType() {
        if (ykAllTypes.size() <= 0) {
            creatData();
        }
        return ykAllTypes;
    }

    public void creatData() {
        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"电视机顶盒","机顶盒"});
        ykAllType.setType(new String[]{"1","3"});
        ykAllTypes.add(ykAllType);

    ykAllType=new YkAllType();
    ykAllType.setName(new String[]{"电视"});
    ykAllType.setType(new String[]{"2","2"});
    ykAllTypes.add(ykAllType);

    ykAllType=new YkAllType();
    ykAllType.setName(new String[]{"空调"});
    ykAllType.setType(new String[]{"7","1"});
    ykAllTypes.add(ykAllType);

    ykAllType=new YkAllType();
    ykAllType.setName(new String[]{"投影仪"});
    ykAllType.setType(new String[]{"5","8"});
    ykAllTypes.add(ykAllType);

    ykAllType=new YkAllType();
    ykAllType.setName(new String[]{"风扇"});
    ykAllType.setType(new String[]{"6","5"});
    ykAllTypes.add(ykAllType);

    ykAllType=new YkAllType();
    ykAllType.setName(new String[]{"自定义电器"});
    ykAllType.setType(new String[]{"0","0"});
    ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"设备"});
        ykAllType.setType(new String[]{"1","3","2","7","5","10","6","0","8"});
        ykAllTypes.add(ykAllType);

    }
}
