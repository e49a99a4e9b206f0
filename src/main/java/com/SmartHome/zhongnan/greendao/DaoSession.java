/*
 * Builds one DAO per entity from the DaoMaster's configs and hands them out through getters. Each
 * DAO gets a cloned config with its own identity scope of the requested type, so entity caches are
 * kept per DAO and per session, not shared with other sessions. registerDao also links each entity
 * class to its DAO, which lets the session's generic entity methods find the right one. Fifteen
 * DAOs are built, one for each class DaoMaster registers.
 */
package com.SmartHome.zhongnan.greendao;

import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.greendao.model.FormatsInfo;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.greendao.model.ModelInfo;
import com.SmartHome.zhongnan.greendao.model.NewAirDataInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRLearnInfo;
import com.SmartHome.zhongnan.greendao.model.NewIrDataInfo;
import com.SmartHome.zhongnan.greendao.model.NewYKInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.greendao.model.UserModelInfo;
import com.SmartHome.zhongnan.greendao.model.WifiDeviceModelInfo;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One DAO per entity, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Set once in the constructor and never replaced, so each getter returns the same DAO for the
     * life of the session.
     */
    private final RoomInfoDao roomInfoDao;
    private final GatewayInfoDao gatewayInfoDao;
    private final CameraInfoDao cameraInfoDao;
    private final YKInfoDao yKInfoDao;
    private final IRInfoDao iRInfoDao;
    private final NewYKInfoDao newYKInfoDao;
    private final NewIRInfoDao newIRInfoDao;
    private final NewAirDataInfoDao newAirDataInfoDao;
    private final NewIrDataInfoDao newIrDataInfoDao;
    private final NewIRLearnInfoDao newIRLearnInfoDao;
    private final WifiDeviceModelInfoDao wifiDeviceModelInfoDao;
    private final UserModelInfoDao userModelInfoDao;
    private final UserInfoDao userInfoDao;
    private final FormatsInfoDao formatsInfoDao;
    private final ModelInfoDao modelInfoDao;

    /**
     * daoConfigMap must hold a config for every DAO class used below, as filled in by DaoMaster's
     * constructor.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each pair builds a DAO from its own cloned config and registers it under its entity
        // class; the class given to registerDao must be that DAO's entity type.
        roomInfoDao = new RoomInfoDao(config(daoConfigMap, RoomInfoDao.class, type), this);
        registerDao(RoomInfo.class, roomInfoDao);
        gatewayInfoDao = new GatewayInfoDao(config(daoConfigMap, GatewayInfoDao.class, type), this);
        registerDao(GatewayInfo.class, gatewayInfoDao);
        cameraInfoDao = new CameraInfoDao(config(daoConfigMap, CameraInfoDao.class, type), this);
        registerDao(CameraInfo.class, cameraInfoDao);
        yKInfoDao = new YKInfoDao(config(daoConfigMap, YKInfoDao.class, type), this);
        registerDao(YKInfo.class, yKInfoDao);
        iRInfoDao = new IRInfoDao(config(daoConfigMap, IRInfoDao.class, type), this);
        registerDao(IRInfo.class, iRInfoDao);
        newYKInfoDao = new NewYKInfoDao(config(daoConfigMap, NewYKInfoDao.class, type), this);
        registerDao(NewYKInfo.class, newYKInfoDao);
        newIRInfoDao = new NewIRInfoDao(config(daoConfigMap, NewIRInfoDao.class, type), this);
        registerDao(NewIRInfo.class, newIRInfoDao);
        newAirDataInfoDao = new NewAirDataInfoDao(config(daoConfigMap, NewAirDataInfoDao.class, type), this);
        registerDao(NewAirDataInfo.class, newAirDataInfoDao);
        newIrDataInfoDao = new NewIrDataInfoDao(config(daoConfigMap, NewIrDataInfoDao.class, type), this);
        registerDao(NewIrDataInfo.class, newIrDataInfoDao);
        newIRLearnInfoDao = new NewIRLearnInfoDao(config(daoConfigMap, NewIRLearnInfoDao.class, type), this);
        registerDao(NewIRLearnInfo.class, newIRLearnInfoDao);
        wifiDeviceModelInfoDao = new WifiDeviceModelInfoDao(config(daoConfigMap, WifiDeviceModelInfoDao.class, type), this);
        registerDao(WifiDeviceModelInfo.class, wifiDeviceModelInfoDao);
        userModelInfoDao = new UserModelInfoDao(config(daoConfigMap, UserModelInfoDao.class, type), this);
        registerDao(UserModelInfo.class, userModelInfoDao);
        userInfoDao = new UserInfoDao(config(daoConfigMap, UserInfoDao.class, type), this);
        // UserInfo comes from the model package, unlike the other entities, which come from
        // greendao.model.
        registerDao(UserInfo.class, userInfoDao);
        formatsInfoDao = new FormatsInfoDao(config(daoConfigMap, FormatsInfoDao.class, type), this);
        registerDao(FormatsInfo.class, formatsInfoDao);
        modelInfoDao = new ModelInfoDao(config(daoConfigMap, ModelInfoDao.class, type), this);
        registerDao(ModelInfo.class, modelInfoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched, so scopes set here belong to this
        // session only; a class the master never registered gives null from get, and clone then
        // throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Creates the cache for the given scope type; with None no cache is created.
        config.initIdentityScope(type);
        return config;
    }

    /**
     * Same instance on every call, so entities loaded through it share this session's cache.
     */
    public RoomInfoDao getRoomInfoDao() {
        return roomInfoDao;
    }

    public GatewayInfoDao getGatewayInfoDao() {
        return gatewayInfoDao;
    }

    public CameraInfoDao getCameraInfoDao() {
        return cameraInfoDao;
    }

    public YKInfoDao getYKInfoDao() {
        return yKInfoDao;
    }

    public IRInfoDao getIRInfoDao() {
        return iRInfoDao;
    }

    public NewYKInfoDao getNewYKInfoDao() {
        return newYKInfoDao;
    }

    public NewIRInfoDao getNewIRInfoDao() {
        return newIRInfoDao;
    }

    public NewAirDataInfoDao getNewAirDataInfoDao() {
        return newAirDataInfoDao;
    }

    public NewIrDataInfoDao getNewIrDataInfoDao() {
        return newIrDataInfoDao;
    }

    public NewIRLearnInfoDao getNewIRLearnInfoDao() {
        return newIRLearnInfoDao;
    }

    public WifiDeviceModelInfoDao getWifiDeviceModelInfoDao() {
        return wifiDeviceModelInfoDao;
    }

    public UserModelInfoDao getUserModelInfoDao() {
        return userModelInfoDao;
    }

    /**
     * The DAO for UserInfo from the model package.
     */
    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    /**
     * Built like the others, but its table comes only from a database that already contains it,
     * since createAllTables leaves it out.
     */
    public FormatsInfoDao getFormatsInfoDao() {
        return formatsInfoDao;
    }

    public ModelInfoDao getModelInfoDao() {
        return modelInfoDao;
    }
}
