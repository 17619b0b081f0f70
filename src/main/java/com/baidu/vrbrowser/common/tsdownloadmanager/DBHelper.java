/*
 * Keeps video download records and app store records in a greenDAO SQLite database named
 * "DataInfo", reached through one shared instance. init must run first: it opens the database,
 * builds the session, the async session and the three DAOs, then on a background thread removes
 * installed-app rows whose package is gone from the device. Every public write method takes an
 * async flag; when true it re-invokes itself with false on AsyncTask's executor. Inserts and
 * updates first read current values synchronously through the DAOs and then queue the write on the
 * shared AsyncSession, while deletes call the DAO directly. App rows store their details as JSON,
 * which readers decode into AppDetailBean with Gson.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.constant.CommonModelConst;
import com.baidu.vrbrowser.greendao.AppStoreInfo;
import com.baidu.vrbrowser.greendao.AppStoreInfoDao;
import com.baidu.vrbrowser.greendao.BookMarkInfoDao;
import com.baidu.vrbrowser.greendao.DaoMaster;
import com.baidu.vrbrowser.greendao.DaoSession;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser.greendao.VideoInfoDao;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.google.gson.Gson;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper{

    /**
     * Returns the eagerly built instance; callers must have run init once before using it, since
     * the DAO fields stay null until then.
     */
    public static DBHelper getInstance() {
        return INSTANCE;
    }

    private static DBHelper INSTANCE = new DBHelper();


    /**
     * Static, like daoMaster and asyncSession, so the static getAsyncSession can expose it; all
     * three are assigned only by init.
     */
    private static DaoSession daoSession;

    private static DaoMaster daoMaster;

    private VideoInfoDao videoInfoDao;
    private AppStoreInfoDao appStoreInfoDao;
    private BookMarkInfoDao bookMarkInfoDao;

    private static AsyncSession asyncSession;

    private DBHelper() {
    }

    public void init() {
        // Opening through THDevOpenHelper means getWritableDatabase creates the schema or runs its
        // onUpgrade when the stored version differs.
        THDevOpenHelper helper = new THDevOpenHelper(ProcessUtils.getApplicationContext(), "DataInfo", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        asyncSession = daoSession.startAsyncSession();

        videoInfoDao = daoSession.getVideoInfoDao();
        appStoreInfoDao = daoSession.getAppStoreInfoDao();
        bookMarkInfoDao = daoSession.getBookMarkInfoDao();

        // Must come after the DAO fields are set, because the background task reads
        // appStoreInfoDao.
        checkAppStatus();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * For each row with the installed status whose package AppUtils reports as missing, deletes
     * that row; each delete is posted as a further background task, and null beans are skipped.
     */
    private void checkAppStatus() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<AppDetailBean> infoList = getInstalledAppList();
                if (infoList != null) {
                    for (AppDetailBean bean:infoList) {
                        if (bean != null && !AppUtils.isAppInstalled(bean.getPkgName())) {
                            deleteAppInfoFromDB(bean.getId(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts a new row or updates an existing one. A stored status of 0 counts the same as no
     * row, so such a row is replaced with downloaded size 0, ftType 0 and the current date.
     * Otherwise the stored downloaded size is kept and the update overload keeps the stored date
     * and ftType; e.g. a row with size 500 gets the new status and JSON but stays at size 500.
     */
    public void insertVideoInfoToDB(final long id, final short downloadStatus, final String json, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertVideoInfoToDB(id, downloadStatus, json, false);
                }
            });
        } else {
            if (queryVideoStatusFromDB(id) == 0) {
                asyncSession.insertOrReplace(new VideoInfo(id, downloadStatus, json, 0L, (short)0, new Date()));
            } else {
                long size = queryVideoDownloadedSizedFromDB(id);
                updateVideoInfoToDB(id, downloadStatus, size, json, false);
            }
        }
    }

    /**
     * Same flow as the overload above, but the caller's ftType is written on both paths instead of
     * keeping the stored one.
     */
    public void insertVideoInfoToDB(final long id, final short downloadStatus, final short ftType, final String json, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertVideoInfoToDB(id, downloadStatus, ftType, json, false);
                }
            });
        } else {
            if (queryVideoStatusFromDB(id) == 0) {
                asyncSession.insertOrReplace(new VideoInfo(id, downloadStatus, json, 0L, ftType, new Date()));
            } else {
                long size = queryVideoDownloadedSizedFromDB(id);
                updateVideoInfoToDB(id, downloadStatus, size, ftType, json, false);
            }
        }
    }

    /**
     * Rebuilds the whole row from the arguments plus the stored date and ftType, read
     * synchronously before the update is queued. With no stored row these fall back to null and 0.
     */
    public void updateVideoInfoToDB(final long id, final short status, final long downloadedSize, final String json,
        boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfoToDB(id, status, downloadedSize, json, false);
                }
            });
        } else {
            Date date = queryVideoDateFromDB(id);
            short ftType = queryVideoFtTypeFromDB(id);
            asyncSession.update(new VideoInfo(id, status, json, downloadedSize, ftType, date));
        }
    }

    public void updateVideoInfoToDB(final long id, final short status, final long downloadedSize, final short ftType,
        final String json, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfoToDB(id, status, downloadedSize, ftType, json, false);
                }
            });
        } else {
            // Only the date is carried over here, since ftType comes from the caller.
            Date date = queryVideoDateFromDB(id);
            asyncSession.update(new VideoInfo(id, status, json, downloadedSize, ftType, date));
        }
    }

    /**
     * Counts every video row, whatever its status.
     */
    public long getCachedVideoCountInDB() {
        return videoInfoDao.count();
    }

    public boolean isVideoExisted(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        return videoInfo != null;
    }

    /**
     * Returns null when no row has this id; the other video query methods below fall back to 0
     * instead.
     */
    public Date queryVideoDateFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        if (videoInfo != null) {
            return videoInfo.getDate();
        }
        return null;
    }

    public short queryVideoFtTypeFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        if (videoInfo != null) {
            return videoInfo.getFtType();
        }
        return 0;
    }

    public short queryVideoStatusFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        if (videoInfo != null) {
            return videoInfo.getStatus();
        }
        return 0;
    }

    public long queryVideoDownloadedSizedFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        if (videoInfo != null) {
            return videoInfo.getDownloadedSize();
        }
        return 0;
    }

    /**
     * Removes the row at once through the DAO rather than through the async session queue.
     */
    public void deleteVideoInfoFromDB(final long id, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteVideoInfoFromDB(id, false);
                }
            });
        } else {
            videoInfoDao.deleteByKey(id);
        }
    }

    /**
     * Lists every video row, oldest date first.
     */
    public List<VideoInfo> getVideoInfoFromDB() {
        QueryBuilder<VideoInfo> qb = videoInfoDao.queryBuilder();
        qb.orderAsc(VideoInfoDao.Properties.Date);
        return qb.list();
    }

    /**
     * Uses a plain insert, not insertOrReplace, with downloaded size 0 and the current date.
     */
    public void insertAppInfoToDB(final long id, final short status, final String json, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertAppInfoToDB(id, status, json, false);
                }
            });
        } else {
            asyncSession.insert(new AppStoreInfo(id, status, json, 0L, new Date()));
        }
    }

    public void updateAppInfoToDB(final long id, final short status, final String json, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppInfoToDB(id, status, json, false);
                }
            });
        } else {
            // status 3: installed, downloaded size and date are reset
            if (status == CommonModelConst.APPSTATUS_INSTALLED) {
                asyncSession.update(new AppStoreInfo(id, status, json, 0L, new Date()));
            } else {
                // Any other status keeps the stored downloaded size and date; if the row is
                // missing these fall back to 0 and null.
                asyncSession.update(new AppStoreInfo(id, status, json, queryAppDownloadedSizeFromDB(id),
                    queryAppDateFromDB(id)));
            }
        }
    }


    /**
     * Takes the downloaded size from the caller and carries over only the stored date.
     */
    public void updateAppInfoToDB(final long id, final short status, final long downloadedSize, final String json,
        boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppInfoToDB(id, status, downloadedSize, json, false);
                }
            });
        } else {
            asyncSession.update(new AppStoreInfo(id, status, json, downloadedSize,
                queryAppDateFromDB(id)));
        }
    }

    public long queryAppDownloadedSizeFromDB(long pk) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(pk);
        if (appStoreInfo != null) {
            return appStoreInfo.getDownloadedSize();
        }
        return 0;
    }

    public Date queryAppDateFromDB(long pk) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(pk);
        if (appStoreInfo != null) {
            return appStoreInfo.getDate();
        }
        return null;
    }

    /**
     * Falls back to APPSTATUS_DEFAULT rather than 0 when no row exists.
     */
    public short queryAppStatusFromDB(long pk) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(pk);
        if (appStoreInfo != null) {
            return appStoreInfo.getStatus();
        }
        return CommonModelConst.APPSTATUS_DEFAULT;
    }

    /**
     * Decodes the stored JSON into a bean; returns null when no row has this key.
     */
    public AppDetailBean queryAppDetailBeanFromDB(long pk) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(pk);
        AppDetailBean bean = null;
        if (appStoreInfo != null) {
            Gson gson = new Gson();
            bean = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
        }

        return bean;
    }

    public void deleteAppInfoFromDB(final long id, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteAppInfoFromDB(id, false);
                }
            });
        } else {
            appStoreInfoDao.deleteByKey(id);
        }
    }

    /**
     * Joins three lists in a fixed order: rows with the downloading, waiting, paused or error
     * statuses, then download-complete rows, then installed rows, each group newest first. Rows
     * with any other status are left out. E.g. one paused app, two completed and one installed
     * give four beans in that group order.
     */
    public List<AppDetailBean> getNotDefaultAppList() {
        List<AppDetailBean> notDefaultAppList = getDownloadingAppList();
        // getDownloadingAppList returns a fresh ArrayList, so appending to it here is allowed.
        notDefaultAppList.addAll(getInstallAppList());
        notDefaultAppList.addAll(getInstalledAppList());
        return notDefaultAppList;
    }

    public List<AppDetailBean> getDownloadingAppList() {
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Matches any of four in-progress statuses in a single OR clause.
        qb.whereOr(AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_DOWNLOADING),
            AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_WAITING),
            AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_PAUSE),
            AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_ERROR));
        // Newest date first, so the most recently written rows lead the list.
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        // Null rows are skipped; each remaining row's JSON is decoded and added in query order.
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean appStoreShortInfo = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appStoreShortInfo);
            }
        }

        return appStoreShortInfoList;
    }

    public List<AppDetailBean> getInstallAppList() {
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Matches only rows whose download has completed.
        qb.where(AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_DOWNLOADCOMPLETE));
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean appStoreShortInfo = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appStoreShortInfo);
            }
        }

        return appStoreShortInfoList;
    }

    public List<AppDetailBean> getInstalledAppList() {
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Matches only rows marked installed; checkAppStatus also uses this list to find packages
        // that are gone from the device.
        qb.where(AppStoreInfoDao.Properties.Status.eq(CommonModelConst.APPSTATUS_INSTALLED));
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean appStoreShortInfo = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appStoreShortInfo);
            }
        }

        return appStoreShortInfoList;
    }

    /**
     * Serializes the installed list as a JSON array; with no installed rows this gives an empty
     * array.
     */
    public String getInstalledAppJson() {
        Gson gson = new Gson();
        List<AppDetailBean> installedAppList = getInstalledAppList();
        return gson.toJson(installedAppList);
    }

    public BookMarkInfoDao getBookMarkInfoDao() {
        return bookMarkInfoDao;
    }

    /**
     * Null until init has run.
     */
    public static AsyncSession getAsyncSession() {
        return asyncSession;
    }

    /**
     * 数据库版本升级
     */
    public static class THDevOpenHelper extends DaoMaster.OpenHelper {

        /**
         * Passes its arguments straight to the greenDAO open helper; init supplies the application
         * context and the "DataInfo" name.
         */
        public THDevOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * @param newVersion 新版本
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs the version change before any schema work.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // Only an old version of 4 is handled. It creates all tables with the if-not-exists
            // option, so existing tables and their rows stay as they are. Any other old version
            // makes no schema change here.
            switch (oldVersion) {
                case 4:
                    DaoMaster.createAllTables(db, true);
                    break;
            }
        }
    }
}
