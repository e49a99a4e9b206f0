/*
 * Ties the schema together: the constructor registers a config for each DAO class with the
 * database, newSession builds a DaoSession from those configs, and OpenHelper creates or recreates
 * tables when the database file is opened. createAllTables and dropAllTables cover thirteen
 * tables, while the constructor registers fifteen DAO classes, FormatsInfoDao and ModelInfoDao
 * being the two extra ones. A new entity needs its DAO in the constructor and, if its table is
 * local, in both table lists.
 */
package com.SmartHome.zhongnan.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema: registers every DAO and creates the local tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes OpenHelper drop and
     * recreate every table in createAllTables on the next open, losing their rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * FORMATS_INFO and MODEL_INFO are not created here: they come with the bundled ir.db.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists false makes CREATE fail if a table already exists.
        RoomInfoDao.createTable(db, ifNotExists);
        GatewayInfoDao.createTable(db, ifNotExists);
        CameraInfoDao.createTable(db, ifNotExists);
        YKInfoDao.createTable(db, ifNotExists);
        IRInfoDao.createTable(db, ifNotExists);
        NewYKInfoDao.createTable(db, ifNotExists);
        NewIRInfoDao.createTable(db, ifNotExists);
        NewAirDataInfoDao.createTable(db, ifNotExists);
        NewIrDataInfoDao.createTable(db, ifNotExists);
        NewIRLearnInfoDao.createTable(db, ifNotExists);
        WifiDeviceModelInfoDao.createTable(db, ifNotExists);
        UserModelInfoDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists true lets the drop pass for tables that were never created.
        RoomInfoDao.dropTable(db, ifExists);
        GatewayInfoDao.dropTable(db, ifExists);
        CameraInfoDao.dropTable(db, ifExists);
        YKInfoDao.dropTable(db, ifExists);
        IRInfoDao.dropTable(db, ifExists);
        NewYKInfoDao.dropTable(db, ifExists);
        NewIRInfoDao.dropTable(db, ifExists);
        NewAirDataInfoDao.dropTable(db, ifExists);
        NewIrDataInfoDao.dropTable(db, ifExists);
        NewIRLearnInfoDao.dropTable(db, ifExists);
        WifiDeviceModelInfoDao.dropTable(db, ifExists);
        UserModelInfoDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        // Registering a class is what puts its config into daoConfigMap, where newSession looks it
        // up.
        super(db, SCHEMA_VERSION);
        registerDaoClass(RoomInfoDao.class);
        registerDaoClass(GatewayInfoDao.class);
        registerDaoClass(CameraInfoDao.class);
        registerDaoClass(YKInfoDao.class);
        registerDaoClass(IRInfoDao.class);
        registerDaoClass(NewYKInfoDao.class);
        registerDaoClass(NewIRInfoDao.class);
        registerDaoClass(NewAirDataInfoDao.class);
        registerDaoClass(NewIrDataInfoDao.class);
        registerDaoClass(NewIRLearnInfoDao.class);
        registerDaoClass(WifiDeviceModelInfoDao.class);
        registerDaoClass(UserModelInfoDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(FormatsInfoDao.class);
        registerDaoClass(ModelInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, e.g. IdentityScopeType.None builds fresh
        // objects on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open; a schema version change drops and recreates them.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Plain CREATE is enough here because none of the tables exist yet on a fresh
            // database.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // The version numbers are ignored: any upgrade empties every listed table, e.g. going
            // from 1 to 2 drops all their rows before recreating them.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
