/*
 * Persists video-cache and app-store records in a greenDAO database named "DataInfo" with two
 * tables: VideoInfo rows keyed by video id and AppStoreInfo rows keyed by app id. Both row types
 * hold a short status, a JSON payload, a downloaded size and a date, and video rows also carry an
 * ftType. init must run before any other method, because it opens the database, assigns the DAO
 * and session fields every method uses and starts a background sweep of installed-app rows.
 * Methods with an isBackground flag, when it is true, repost themselves with false via
 * AsyncTask.execute. There, reads load rows synchronously through the DAOs, while inserts and
 * updates are queued on the AsyncSession and deletes go straight to the DAO. App queries turn each
 * stored JSON payload into an AppDetailBean with Gson.
 */
package com.baidu.vrbrowser2d.utils.databasemanager;

import android.os.AsyncTask;

import com.baidu.vrbrowser2d.ProcessUtils;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.greendao.AppStoreInfo;
import com.baidu.vrbrowser.greendao.AppStoreInfoDao;
import com.baidu.vrbrowser.greendao.DaoMaster;
import com.baidu.vrbrowser.greendao.DaoSession;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser.greendao.VideoInfoDao;
import com.baidu.vrbrowser.utils.AppUtils;
import com.google.gson.Gson;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper {

    //单例
    private static DBHelper INSTANCE = new DBHelper();

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * Writes queued on this session run asynchronously, so a load issued right after an insert or
     * update may still return the earlier row.
     */
    private static AsyncSession asyncSession;
    /**
     * Assigned only in init; every query and delete dereferences these.
     */
    private VideoInfoDao videoInfoDao;
    private AppStoreInfoDao appStoreInfoDao;


    public static DBHelper getInstance() {
        return INSTANCE;
    }

    private DBHelper() {
    }

    public void init() {
        // greenDAO's DevOpenHelper handles a schema version change by dropping and recreating all
        // tables, so stored rows do not survive such an upgrade.
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(ProcessUtils.getApplicationContext(), "DataInfo", null);
        daoMaster = new DaoMaster(openHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        asyncSession = daoSession.startAsyncSession();
        videoInfoDao = daoSession.getVideoInfoDao();
        appStoreInfoDao = daoSession.getAppStoreInfoDao();
        // Started after the DAO fields are assigned, since the background task reads
        // appStoreInfoDao through getInstalledAppList.
        checkAppStatus();
    }

    /**
     * 如果应用已从手机反安装，则在数据库中删除该应用信息
     */
    private void checkAppStatus() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Only rows with status 3 are scanned here; rows in any other status are never
                // removed by this sweep.
                List<AppDetailBean> appIncludeDownloadingList = getInstalledAppList();
                if (appIncludeDownloadingList != null) {
                    for (AppDetailBean app : appIncludeDownloadingList) {
                        // Rows whose JSON deserializes to null are skipped rather than deleted.
                        if (app != null && (!AppUtils.isAppInstalled(app.getPkgName()))) {
                            // Passing true queues each delete as its own AsyncTask instead of
                            // deleting inline within this loop.
                            deleteAppInfoFromDB(app.getId(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 向VideoInfo表插入数据（在子线程中执行）
     *
     * @param id           VideoInfo表中的主键，存删除视频使用的videoid的值
     * @param status       VideoInfo表中的cacheStatus
     * @param json         VideoInfo表中的json
     * @param isBackground 是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void insertVideoInfoToDB(final long id, final short status, final String json, final boolean isBackground) {
        // Reposting with false makes the task run the else branch below, so the same logic serves
        // both threads.
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertVideoInfoToDB(id, status, json, false);
                }
            });
        } else {
            // Status 0 stands for both a missing row and a stored status of 0, so such a row is
            // treated as new and replaced, losing its downloaded size and original date.
            if (queryVideoStatusFromDB(id) == 0) {//未插入过的视频
                // A new row starts with downloadedSize 0, ftType 0 and the current time as its
                // date.
                asyncSession.insertOrReplace(new VideoInfo(id, status, json, 0, (short) 0, new Date()));//新添加一条视频缓存信息到VideoInfo表
            } else {
                // For an existing row the stored downloaded size is carried over, and the
                // five-argument update re-reads ftType and date, so only status and JSON actually
                // change.
                long downloadSize = queryVideoDownloadedSizedFromDB(id);
                updateVideoInfoToDB(id, status, downloadSize, json, false);
            }

        }
    }

    /**
     * Same as the overload above, but the given ftType is written both for a new row and, through
     * the six-argument update, for an existing one.
     */
    public void insertVideoInfoToDB(final long id, final short status, final short ftType, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertVideoInfoToDB(id, status, ftType, json, false);
                }
            });
        } else {
            if (queryVideoStatusFromDB(id) == 0) {//未插入过的视频
                asyncSession.insertOrReplace(new VideoInfo(id, status, json, 0, ftType, new Date()));//新添加一条视频缓存信息到VideoInfo表
            } else {
                long downloadSize = queryVideoDownloadedSizedFromDB(id);
                updateVideoInfoToDB(id, status, downloadSize, ftType, json, false);
            }

        }
    }


    /**
     * 更新VideoInfo表中指定列的数据（在子线程中执行）
     *
     * @param id             VideoInfo表中的主键
     * @param status         VideoInfo表中的cacheStatus
     * @param downloadedSize VideoInfo表中的downloadedSize
     * @param json           VideoInfo表中的json
     * @param isBackground   是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void updateVideoInfoToDB(final long id, final short status, final long downloadedSize, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfoToDB(id, status, downloadedSize, json, false);
                }
            });
        } else {
            // update rewrites every column, so date and ftType are loaded first to keep their
            // stored values; for a missing row they come back as null and 0.
            Date date = queryVideoDateFromDB(id);
            short ftType = queryVideoFtTypeFromDB(id);
            asyncSession.update(new VideoInfo(id, status, json, downloadedSize, ftType, date));
        }
    }

    /**
     * Unlike the five-argument form, this overwrites ftType with the argument and keeps only the
     * stored date.
     */
    public void updateVideoInfoToDB(final long id, final short status, final long downloadedSize, final short ftType, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfoToDB(id, status, downloadedSize, ftType, json, false);
                }
            });
        } else {
            Date date = queryVideoDateFromDB(id);
            asyncSession.update(new VideoInfo(id, status, json, downloadedSize, ftType, date));
        }
    }

    /**
     * 获取VideoInfo表中缓存视频的数量,直接在当前线程中执行
     *
     * @return VideoInfo表中缓存视频的数量
     */
    public long getCachedVideoCountInDB() {
        //直接在当前线程中执行count操作
        return videoInfoDao.count();
    }

    /**
     * 从VideoInfo表中根据主键查询date
     * VideoInfo表中的主键是videoid
     *
     * @param id VideoInfo表中的主键及videoid
     * @return VideoInfo表中的date
     */
    public Date queryVideoDateFromDB(long id) {
        // Absent rows yield null, which the update methods then write back as the date.
        VideoInfo videoInfo = videoInfoDao.load(id);
        return videoInfo != null ? videoInfo.getDate() : null;
    }

    public short queryVideoFtTypeFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        return videoInfo != null ? videoInfo.getFtType() : 0;
    }

    /**
     * 从VideoInfo表中根据主键查询status
     * VideoInfo表中的主键是videoid
     *
     * @param id VideoInfo表中的主键及videoid
     * @return VideoInfo表中的status
     */
    public short queryVideoStatusFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        // Returning 0 for an absent row is what the insert methods rely on to tell new videos from
        // known ones.
        return videoInfo != null ? videoInfo.getStatus() : 0;
    }

    /**
     * 从VideoInfo表中根据主键查询downloadedSize
     * VideoInfo表中的主键是videoid
     *
     * @param id VideoInfo表中的主键及videoid
     * @return VideoInfo表中的downloadedSize
     */
    public long queryVideoDownloadedSizedFromDB(long id) {
        VideoInfo videoInfo = videoInfoDao.load(id);
        return videoInfo != null ? videoInfo.getDownloadedSize() : 0;
    }

    /**
     * 删除VideoInfo表中的指定项
     *
     * @param id           VideoInfo表中的主键
     * @param isBackground 是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void deleteVideoInfoFromDB(final long id, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteVideoInfoFromDB(id, false);
                }
            });
        } else {
            // Unlike inserts and updates, deletes go directly through the DAO, so with
            // isBackground false the row is gone when this returns.
            videoInfoDao.deleteByKey(id);
        }
    }

    /**
     * 从VideoInfo表中查询所有数据
     * 按照插入时间排序
     *
     * @return VideoInfo表中的所有数据
     */
    public List<VideoInfo> getVideoInfoFromDB() {
        QueryBuilder<VideoInfo> queryBuilder = videoInfoDao.queryBuilder();
        // Oldest first; because updates keep the stored date, the order follows when each video
        // was first inserted.
        queryBuilder.orderAsc(VideoInfoDao.Properties.Date);//按照插入时间排序
        return queryBuilder.list();
    }

    /**
     * 向AppStoreInfo表插入数据（在子线程中执行）
     *
     * @param id           AppStoreInfo表中的主键，存appid的值
     * @param status       AppStoreInfo表中的status
     * @param json         AppStoreInfo表中的json
     * @param isBackground 是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void insertAppInfoToDB(final long id, final short status, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertAppInfoToDB(id, status, json, false);
                }
            });
        } else {
            // A plain insert, not insertOrReplace, so the id must not exist yet; the row starts
            // with downloadedSize 0 and the current time.
            asyncSession.insert(new AppStoreInfo(id, status, json, 0, new Date()));
        }
    }

    /**
     * 更新AppStoreInfo表中指定列的数据（在子线程中执行）
     *
     * @param id           AppStoreInfo表中的主键
     * @param status       AppStoreInfo表中的status
     * @param json         AppStoreInfo表中的json
     * @param isBackground 是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void updateAppInfoToDB(final long id, final short status, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppInfoToDB(id, status, json, false);
                }
            });
        } else {
            // Status 3 resets downloadedSize to 0 and the date to now, so in the date-descending
            // lists the app sorts by when it reached that status.
            if (status == 3) {//只有在安装成功后，才不用保留时间戳
                asyncSession.update(new AppStoreInfo(id, status, json, 0, new Date()));
            } else {
                // Any other status keeps the stored downloaded size and date, which takes two
                // extra loads before the queued update.
                asyncSession.update(new AppStoreInfo(id, status, json, queryAppDownloadedSizeFromDB(id), queryAppDateFromDB(id)));
            }
        }
    }

    /**
     * 更新AppStoreInfo表中指定列的数据（在子线程中执行）
     *
     * @param id             AppStoreInfo表中的主键
     * @param status         AppStoreInfo表中的status
     * @param json           AppStoreInfo表中的json
     * @param downloadedSize AppStoreInfo表中的downloadedSize
     * @param isBackground   是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void updateAppInfoToDB(final long id, final short status, final long downloadedSize, final String json, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppInfoToDB(id, status, downloadedSize, json, false);
                }
            });
        } else {
            // Here the caller's size replaces the stored one; only the date is carried over.
            asyncSession.update(new AppStoreInfo(id, status, json, downloadedSize, queryAppDateFromDB(id)));
        }
    }

    /**
     * 从AppStoreInfo表中根据主键查询downloadedSize
     * AppStoreInfo表中的主键是appid
     *
     * @param id AppStoreInfo表中的主键及appid
     * @return AppStoreInfo表中的downloadedSize
     */
    public long queryAppDownloadedSizeFromDB(long id) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(id);
        // An absent row reads as 0, the same as a row with nothing downloaded.
        return appStoreInfo != null ? appStoreInfo.getDownloadedSize() : 0;
    }

    /**
     * 从AppStoreInfo表中根据主键查询date
     * AppStoreInfo表中的主键是appid
     *
     * @param id AppStoreInfo表中的主键及appid
     * @return AppStoreInfo表中的date
     */
    public Date queryAppDateFromDB(long id) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(id);
        // An absent row yields null, which updateAppInfoToDB would then store as the date.
        return appStoreInfo != null ? appStoreInfo.getDate() : null;
    }

    /**
     * 从AppStoreInfo表中根据主键查询appStatus
     * AppStoreInfo表中的主键是appid
     *
     * @param id AppStoreInfo表中的主键及appid
     * @return AppStoreInfo表中的appStatus
     */
    public short queryAppStatusFromDB(long id) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(id);
        // 0 is returned both for an absent row and for a stored status of 0.
        return appStoreInfo != null ? appStoreInfo.getStatus() : 0;
    }

    /**
     * 从AppStoreInfo表中根据主键查询AppDetailBean
     * AppStoreInfo表中的主键是appid
     *
     * @param id AppStoreInfo表中的主键及appid
     * @return AppStoreInfo表中的AppDetailBean
     */
    public AppDetailBean queryAppDetailBeanFromDB(long id) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(id);
        if (appStoreInfo != null) {
            // A new Gson is built per call; an absent row gives null instead of a bean.
            Gson gson = new Gson();
            return gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
        } else
            return null;
    }

    /**
     * 删除AppStoreInfo表中的指定项
     *
     * @param id           AppStoreInfo表中的主键
     * @param isBackground 是否在后台执行（主要是某些操作的时候根据不同需要，这个值有可能不同）
     */
    public void deleteAppInfoFromDB(final long id, final boolean isBackground) {
        if (isBackground) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteAppInfoFromDB(id, false);
                }
            });
        } else {
            // Deletes immediately through the DAO; deleting an id that has no row changes nothing.
            appStoreInfoDao.deleteByKey(id);
        }
    }

    /**
     * 从AppStoreInfo表中查询所有非默认数据（包含下载中、待安装与已安装）
     * 按照插入时间倒序
     *
     * @return AppStoreInfo表中的所有非默认数据
     */
    public List<AppDetailBean> getNotDefaultAppList() {
        // Concatenates three separately sorted blocks, statuses 1, 4, 5 and 6 first, then 2, then
        // 3, so the result is newest-first within each block but not across the whole list.
        List<AppDetailBean> notDefaultAppList = getDownloadingAppList();
        notDefaultAppList.addAll(getInstallAppList());
        notDefaultAppList.addAll(getInstalledAppList());
        return notDefaultAppList;
    }

    /**
     * 从AppStoreInfo表中查询下载中数据（包含下载中、暂停、下载失败、等待）
     * 按照插入时间倒序
     *
     * @return 下载中数据
     */
    public List<AppDetailBean> getDownloadingAppList() {
        QueryBuilder<AppStoreInfo> queryBuilder = appStoreInfoDao.queryBuilder();
        // Matches a row whose status is 1, 4, 5 or 6; every other status, 0 included, is left out.
        queryBuilder.whereOr(AppStoreInfoDao.Properties.Status.eq((short) 1), AppStoreInfoDao.Properties.Status.eq((short) 5),
                AppStoreInfoDao.Properties.Status.eq((short) 4), AppStoreInfoDao.Properties.Status.eq((short) 6));
        // Newest date first; since status-3 updates refresh the date, recently changed rows lead.
        queryBuilder.orderDesc(AppStoreInfoDao.Properties.Date);//按照插入时间降序
        List<AppStoreInfo> appStoreInfoList = queryBuilder.list();
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        // Each row's JSON becomes one AppDetailBean; a row whose JSON is null yields a null
        // element, which callers such as checkAppStatus check for.
        for (int i = 0; i < appStoreInfoList.size(); i++) {
            AppStoreInfo appStoreInfo = appStoreInfoList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean app = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(app);
            }
        }
        return appStoreShortInfoList;
    }

    /**
     * 从AppStoreInfo表中查询待安装数据
     * 按照插入时间倒序
     *
     * @return 待安装数据
     */
    public List<AppDetailBean> getInstallAppList() {
        QueryBuilder<AppStoreInfo> queryBuilder = appStoreInfoDao.queryBuilder();
        // Only status 2 rows are returned.
        queryBuilder.where(AppStoreInfoDao.Properties.Status.eq((short) 2));
        queryBuilder.orderDesc(AppStoreInfoDao.Properties.Date);//按照插入时间降序
        List<AppStoreInfo> appStoreInfoList = queryBuilder.list();
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appStoreInfoList.size(); i++) {
            AppStoreInfo appStoreInfo = appStoreInfoList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean app = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(app);
            }
        }
        return appStoreShortInfoList;
    }

    /**
     * 从AppStoreInfo表中查询已安装数据
     * 按照插入时间倒序
     *
     * @return 已安装的数据
     */
    public List<AppDetailBean> getInstalledAppList() {
        QueryBuilder<AppStoreInfo> queryBuilder = appStoreInfoDao.queryBuilder();
        // Only status 3 rows are returned; checkAppStatus uses this list to find uninstalled apps.
        queryBuilder.where(AppStoreInfoDao.Properties.Status.eq((short) 3));
        queryBuilder.orderDesc(AppStoreInfoDao.Properties.Date);//按照插入时间降序
        List<AppStoreInfo> appStoreInfoList = queryBuilder.list();//已安装的所有应用
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appStoreInfoList.size(); i++) {
            AppStoreInfo appStoreInfo = appStoreInfoList.get(i);
            if (appStoreInfo != null) {
                AppDetailBean app = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(app);
            }
        }
        return appStoreShortInfoList;
    }

    /**
     * 将已安装应用列表序列化为JSON
     *
     * @return 已安装应用的 AppDetailBean 列表的JSON字符串
     */
    public String getInstalledAppJson() {
        Gson gson = new Gson();
        // Serializes the status-3 beans in date-descending order; an empty table yields "[]".
        return gson.toJson(getInstalledAppList());
    }
}
