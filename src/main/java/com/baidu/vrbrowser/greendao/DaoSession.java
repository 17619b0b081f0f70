/*
 * greenDAO session that builds the four DAOs for video, app store, bookmark and operation records
 * over one SQLiteDatabase, and registers each DAO against its entity class. Callers get the DAOs
 * through the getters. clear() drops cached entities without touching the database.
 */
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
    private final BookMarkInfoDao bookMarkInfoDao;
    private final DaoConfig bookMarkInfoDaoConfig;
    private final OperationInfoDao operationInfoDao;
    private final DaoConfig operationInfoDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned so this session gets its own identity scope. The map must hold all
        // four DAO classes, or get returns null and clone throws.
        videoInfoDaoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.initIdentityScope(type);

        appStoreInfoDaoConfig = daoConfigMap.get(AppStoreInfoDao.class).clone();
        appStoreInfoDaoConfig.initIdentityScope(type);

        bookMarkInfoDaoConfig = daoConfigMap.get(BookMarkInfoDao.class).clone();
        bookMarkInfoDaoConfig.initIdentityScope(type);

        operationInfoDaoConfig = daoConfigMap.get(OperationInfoDao.class).clone();
        operationInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have an identity scope of the requested
        // type.
        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);
        appStoreInfoDao = new AppStoreInfoDao(appStoreInfoDaoConfig, this);
        bookMarkInfoDao = new BookMarkInfoDao(bookMarkInfoDaoConfig, this);
        operationInfoDao = new OperationInfoDao(operationInfoDaoConfig, this);

        // Registration lets the base session's generic entity methods find the right DAO by entity
        // class.
        registerDao(VideoInfo.class, videoInfoDao);
        registerDao(AppStoreInfo.class, appStoreInfoDao);
        registerDao(BookMarkInfo.class, bookMarkInfoDao);
        registerDao(OperationInfo.class, operationInfoDao);
    }

    public void clear() {
        // Only the in-memory identity scopes are emptied; rows in the database stay.
        videoInfoDaoConfig.getIdentityScope().clear();
        appStoreInfoDaoConfig.getIdentityScope().clear();
        bookMarkInfoDaoConfig.getIdentityScope().clear();
        operationInfoDaoConfig.getIdentityScope().clear();
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

    public AppStoreInfoDao getAppStoreInfoDao() {
        return appStoreInfoDao;
    }

    public BookMarkInfoDao getBookMarkInfoDao() {
        return bookMarkInfoDao;
    }

    public OperationInfoDao getOperationInfoDao() {
        return operationInfoDao;
    }

}
