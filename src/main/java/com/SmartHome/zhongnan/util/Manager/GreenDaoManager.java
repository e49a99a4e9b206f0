package com.SmartHome.zhongnan.util.Manager;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.greendao.DaoMaster;
import com.SmartHome.zhongnan.greendao.DaoSession;

/**
 * 房间图片缓存（UserInfo）的数据库，与 DbManager 的数据库分开
 */
public class GreenDaoManager {
    private static final String DB_NAME = "userinfo.db";

    private static volatile GreenDaoManager manager;

    private DaoMaster daoMaster;

    public static GreenDaoManager getInstance() {
        if (manager == null) {
            synchronized (GreenDaoManager.class) {
                if (manager == null) {
                    manager = new GreenDaoManager();
                }
            }
        }
        return manager;
    }

    /**
     * Each call returns a fresh session, so no entity cache is shared between calls. The database
     * is opened with MyApp.app on the first call.
     */
    public synchronized DaoSession getNewSession() {
        if (daoMaster == null) {
            daoMaster = new DaoMaster(new DaoMaster.OpenHelper(MyApp.app, DB_NAME).getWritableDb());
        }
        return daoMaster.newSession();
    }
}
