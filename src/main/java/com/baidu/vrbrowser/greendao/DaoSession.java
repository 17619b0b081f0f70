package com.baidu.vrbrowser.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * DAO会话，我们通过它获取DAO对象
 */
public class DaoSession extends AbstractDaoSession {

    private final VideoInfoDao videoInfoDao;
    private final DaoConfig videoInfoDaoConfig;
    private final AppStoreInfoDao appStoreInfoDao;
    private final DaoConfig appStoreInfoDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope instead of sharing the
        // map's. A class missing from the map makes get() return null, and clone() then throws.
        videoInfoDaoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.initIdentityScope(type);

        appStoreInfoDaoConfig = daoConfigMap.get(AppStoreInfoDao.class).clone();
        appStoreInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have an identity scope.
        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);
        appStoreInfoDao = new AppStoreInfoDao(appStoreInfoDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic calls reach
        // the right table.
        registerDao(VideoInfo.class, videoInfoDao);
        registerDao(AppStoreInfo.class, appStoreInfoDao);
    }

    public void clear() {
        // This empties the in-memory entity caches only. Database rows are not touched.
        videoInfoDaoConfig.getIdentityScope().clear();
        appStoreInfoDaoConfig.getIdentityScope().clear();
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

    public AppStoreInfoDao getAppStoreInfoDao() {
        return appStoreInfoDao;
    }

}
