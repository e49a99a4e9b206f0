package com.SmartHome.zhongnan.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * 本地数据库管理：应用自己的数据库，以及随应用带的只读数据库（ir.db）
 */
public class DbManager {
    private static final String DB_NAME = "jshouse.db";

    private static volatile DbManager manager;

    private DaoSession daoSession;
    // getDaoSessionWithDB 打开的数据库，closeDB 关闭
    private SQLiteDatabase withDB;

    public static DbManager getInstance() {
        if (manager == null) {
            synchronized (DbManager.class) {
                if (manager == null) {
                    manager = new DbManager();
                }
            }
        }
        return manager;
    }

    /**
     * The session is created on the first call and shared afterwards; it keeps the database open.
     */
    public synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    /**
     * Opens dbName read-only from the databases folder that copyDbFile copies ir.db into. A
     * database opened by an earlier call is closed first; callers close this one with closeDB.
     */
    public synchronized DaoSession getDaoSessionWithDB(Context context, String dbName) {
        closeDB();
        String path = "/data/data/" + context.getPackageName() + "/databases/" + dbName;
        withDB = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY);
        return new DaoMaster(new StandardDatabase(withDB)).newSession();
    }

    public synchronized void closeDB() {
        if (withDB != null) {
            withDB.close();
            withDB = null;
        }
    }
}
