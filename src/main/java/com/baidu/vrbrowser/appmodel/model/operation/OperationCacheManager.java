/*
 * Keeps OperationInfo rows in a greenDAO table and mirrors them in an in-memory map keyed by
 * operation id, so lookups try the map first and fall back to a database load. Each update method
 * reads the current record through queryOperationInfoFromCache and changes that shared object in
 * place. It then puts the object back in the map and writes it either synchronously through the
 * DAO or queued on an AsyncSession. Deleted ids go into a list that makes queries return null
 * until replaceOperationInfoToCache writes the id again. init must run before the other calls,
 * since it creates the DAO, the async session, the map and the list.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.constant.CommonModelConst;
import com.baidu.vrbrowser.common.tsdownloadmanager.DBHelper;
import com.baidu.vrbrowser.greendao.DaoSession;
import com.baidu.vrbrowser.greendao.OperationInfo;
import com.baidu.vrbrowser.greendao.OperationInfoDao;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.constant.UtilsConst;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @Purpose: operationInfo表相关缓存处理
 */
@SuppressWarnings("AccessStaticViaInstance")
public class OperationCacheManager {

    private static final String TAG = "OperationManager";

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static OperationCacheManager mInstance = null;
    private static DaoSession daoSession;
    private static AsyncSession asyncSession;
    /**
     * Set by init; until then any method that reaches the DAO fails with a NullPointerException.
     */
    private OperationInfoDao operationInfoDao;

    /**
     * Maps id to entity and is guarded by synchronized(this). Values are the same objects handed
     * to callers, and a value can be null after a database miss, which sends the next lookup for
     * that id to the database again.
     */
    private static HashMap<Long, OperationInfo> operationInfoMap;
    /**
     * Ids deleted during this process, stored without duplicates.
     */
    private static List<Long> opInfoDeletedList;

    private OperationCacheManager() {
    }

    /**
     * The lock is taken only while the instance is still null, so later calls skip
     * synchronization.
     */
    public static OperationCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (OperationCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new OperationCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Running this again replaces the map and the list with empty ones, which drops every cached
     * entry and every deleted mark.
     */
    public void init() {
        daoSession = DBHelper.getInstance().getDaoSession();
        operationInfoDao = daoSession.getOperationInfoDao();
        asyncSession = daoSession.startAsyncSession();

        operationInfoMap = new HashMap<>();
        opInfoDeletedList = new ArrayList<>();
    }

    /**
     * 替换（replace）或插入（insert）数据到缓存（map+硬盘）
     *
     * @param operationInfo OperationInfo
     * @return true replace false insert
     */
    public boolean replaceOperationInfoToCache(OperationInfo operationInfo, boolean async) {
        boolean bUpdate = false;
        long opId = operationInfo.getId();

        // A deleted id would make the lookup below return null. Clearing the mark lets the id be
        // written again, and waiting on the async queue lets a pending asynchronous delete of the
        // same row finish first, so the load sees the row gone and the insert runs after that
        // delete.
        Boolean bDeleted = isOperationIdDeleted(opId);
        if (bDeleted) {
            LogUtils.d(TAG, "replaceOperationInfoToCache opId:" + opId + " bDeleted:" + bDeleted + "need removeOperationIdFromList");
            removeOperationIdFromList(opId);
            asyncSession.waitForCompletion();
        }

        // Example: the stored record has a daily count of 2, a total of 5 and a last start number
        // of 7. The incoming object takes those three values, the update path runs and true is
        // returned.
        OperationInfo oldInfo = queryOperationInfoFromCache(opId);
        if (oldInfo != null) {
            LogUtils.d(TAG, "replaceOperationInfoToCache opId:" + opId + " exist need update");
            bUpdate = true;

            // 保留本地已记录的展示次数信息，不被新配置覆盖
            operationInfo.setShowedCountDaily(oldInfo.getShowedCountDaily());
            operationInfo.setShowedCountTotal(oldInfo.getShowedCountTotal());
            operationInfo.setLastStartNumber(oldInfo.getLastStartNumber());

            if (async) {
                // Async writes are only queued, so the method returns before the row is written;
                // the map is updated in either case.
                asyncSession.update(operationInfo);
            } else {
                operationInfoDao.update(operationInfo);
            }
        } else {
            LogUtils.d(TAG, "replaceOperationInfoToCache opId:" + opId + " not exist need insert");
            if (async) {
                asyncSession.insert(operationInfo);
            } else {
                operationInfoDao.insert(operationInfo);
            }
        }

        // The new object replaces any older instance in the map, so later reads see the preserved
        // counters.
        addOperationInfoToMap(operationInfo.getId(), operationInfo);
        LogUtils.d(TAG, "replaceOperationInfoToCache opId:" + opId + " ready");

        return bUpdate;
    }

    /**
     * 依据OperationId查询operationInfo缓存（map+硬盘）
     *
     * @param operationId long
     * @return OperationInfo
     */
    public OperationInfo queryOperationInfoFromCache(long operationId) {
        OperationInfo info = null;
        // Deleted ids return null without touching the map or the database.
        if (!isOperationIdDeleted(operationId)) {
            info = getOperationInfoFromMap(operationId);
            if (info == null) {
                // On a map miss the row is loaded from the database and stored in the map, even
                // when the load returns null.
                info = operationInfoDao.load(operationId);
                addOperationInfoToMap(operationId, info);
            }
            if (info == null) {
                LogUtils.e(TAG, "queryOperationInfoFromCache info == null opId:" + operationId);
            }
        }
        return info;
    }

    /**
     * 查询资源状态缓存
     *
     * @param operationId
     * @return 资源状态，缓存不存在时为0
     */
    public short queryOperationInfoResStatusFromCache(long operationId) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        return info != null ? info.getResStatus() : CommonModelConst.OPERATIONRESSTATUS_DEFAULT;
    }

    /**
     * 查询资源是否支持4G下载
     *
     * @param operationId
     * @return true支持4G下载，false不支持4G下载
     */
    public Boolean queryOperationInfoDownloadIn4GFromCache(long operationId) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        return info != null ? info.getDownloadIn4G() : false;
    }

    /**
     * 查询operationInfo缓存（map+硬盘）中某个类型的所有对象
     *
     * @param opType OperationInfo
     * @return OperationInfo list
     */
    public List<OperationInfo> getOperationInfoFromCache(int opType) {
        // Rows are sorted by priority ascending, then by pull time ascending. Each loaded row
        // replaces the map entry for its id, so the map holds the same objects the caller
        // receives.
        QueryBuilder<OperationInfo> qb = operationInfoDao.queryBuilder();
        qb.where(OperationInfoDao.Properties.OpType.eq(opType));
        qb.orderAsc(OperationInfoDao.Properties.Priority);
        qb.orderAsc(OperationInfoDao.Properties.PullTime);

        List<OperationInfo> list = qb.list();
        for (int i = 0; i < list.size(); i++) {
            addOperationInfoToMap(list.get(i).getId(), list.get(i));
        }
        return list;
    }

    /**
     * 查询operationInfo缓存（map+硬盘）中所有类型的所有对象
     *
     * @return OperationInfo list
     */
    public List<OperationInfo> getAllOperationInfoFromCache() {
        // Same map refresh as above, but for every row in the table and in the order the database
        // returns them.
        QueryBuilder<OperationInfo> qb = operationInfoDao.queryBuilder();
        List<OperationInfo> list = qb.list();

        for (int i = 0; i < list.size(); i++) {
            addOperationInfoToMap(list.get(i).getId(), list.get(i));
        }
        return list;
    }

    /**
     * 删除已经处理过的操作OperationInfo
     *
     * @param operationId long
     * @param async       true异步 false同步
     */
    public void deleteOperationInfoFromCache(long operationId, boolean async) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        if (info == null) {
            LogUtils.e(TAG, "deleteOperationInfoFromCache Cache not exist opId:" + operationId);
        } else {
            // Marking the id first makes later queries treat it as gone, even while an
            // asynchronous delete is still queued.
            addOperationIdToList(operationId);
            if (async) {
                // The async path deletes by entity and the sync path by key; both target the same
                // row.
                asyncSession.delete(info);
            } else {
                operationInfoDao.deleteByKey(operationId);
            }
            // After the row is deleted, the map entry and the resource file named by the id under
            // the OPRES directory are removed as well; for id 42 the file name is 42.
            removeOperationInfoFromMap(operationId);
            FileHelper.deleteFile(UtilsConst.OPRES, Long.toString(operationId));

            LogUtils.d(TAG, "deleteOperationInfoFromCache opId:" + operationId + " ready");
        }
    }

    /**
     * 更新展示信息到缓存（map+硬盘）
     *
     * @param operationId
     */
    public void updateShowedInfoToCache(long operationId, int currentStartupNum, boolean async) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        if (info != null) {
            // Both counters are pre-incremented on the cached object itself, so a total of 4 and a
            // daily count of 1 become 5 and 2. These new values are logged and written.
            int showedCountTotal = info.getShowedCountTotal();
            info.setShowedCountTotal(++showedCountTotal);
            int showedCountDaily = info.getShowedCountDaily();
            info.setShowedCountDaily(++showedCountDaily);
            info.setLastStartNumber(currentStartupNum);
            LogUtils.d(TAG, "updateShowedInfoToCache showedCountTotal:" + showedCountTotal
                    + " showedCountDaily:" + showedCountDaily + " opId:" + info.getId());
            addOperationInfoToMap(operationId, info);
            if (async) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    /**
     * 将缓存map及数据库中的日展示次数SHOWED_COUNT_DAILY和LAST_START_NUMBER置0
     */
    public void initDailyInfoToCache(boolean async) {
        // The map is zeroed synchronously before the SQL runs, so readers of cached entries see
        // the reset even while the asynchronous update is pending. Rows not in the map are reset
        // only by the SQL.
        final SQLiteDatabase db = operationInfoDao.getDatabase();
        initDailyInfoToMap();
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The statement has no WHERE clause, so every row's daily count and last start
                    // number become 0.
                    db.execSQL("update OperationInfo set SHOWED_COUNT_DAILY = ?, LAST_START_NUMBER = ?"
                            , new String[]{"0", "0"});
                }
            });
        } else {
            db.execSQL("update OperationInfo set SHOWED_COUNT_DAILY = ?, LAST_START_NUMBER = ?"
                    , new String[]{"0", "0"});
        }
    }

    /**
     * 更新资源状态到缓存map+硬盘
     *
     * @param operationId
     * @param resStatus
     * @param async       true异步 false同步
     */
    public void updateResStatusToCache(long operationId, short resStatus, boolean async) {
        // Reads through the cache, mutates the shared object, re-puts it, then persists the whole
        // entity. The opStatus and config methods follow the same steps.
        OperationInfo info = queryOperationInfoFromCache(operationId);
        if (info != null) {
            info.setResStatus(resStatus);
            addOperationInfoToMap(operationId, info);
            if (async) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    /**
     * 更新opStatus到缓存map+硬盘
     *
     * @param operationId
     * @param opStatus
     * @param async       true异步 false同步
     */
    public void updateOpStatusToCache(long operationId, short opStatus, boolean async) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        if (info != null) {
            info.setOpStatus(opStatus);
            addOperationInfoToMap(operationId, info);
            if (async) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    /**
     * 更新operationInfo到缓存map+硬盘
     *
     * @param operationId
     * @param config
     * @param async       true异步 false同步
     */
    public void updateConfigToCache(long operationId, String config, boolean async) {
        OperationInfo info = queryOperationInfoFromCache(operationId);
        if (info != null) {
            info.setConfig(config);
            addOperationInfoToMap(operationId, info);
            if (async) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    /**
     * 添加operationInfo到缓存map
     *
     * @param operationId   long
     * @param operationInfo OperationInfo
     */
    public void addOperationInfoToMap(long operationId, OperationInfo operationInfo) {
        // The null check makes calls made before init do nothing instead of throwing.
        synchronized (this) {
            if (operationInfoMap != null) {
                operationInfoMap.put(operationId, operationInfo);
            }
        }
    }

    /**
     * 查询operationInfo缓存map中的operationInfo
     *
     * @param operationId long
     * @return OperationInfo
     */
    private OperationInfo getOperationInfoFromMap(long operationId) {
        OperationInfo info = null;
        synchronized (this) {
            if (operationInfoMap != null) {
                info = operationInfoMap.get(operationId);
            }
        }
        if (info == null) {
            printCommonLog("getOperationInfoFromMap info == null opId:" + operationId);
        }
        return info;
    }

    /**
     * 删除operationInfo缓存map中的operationInfo
     *
     * @param operationId long
     */
    private void removeOperationInfoFromMap(long operationId) {
        synchronized (this) {
            if (operationInfoMap != null) {
                operationInfoMap.remove(operationId);
            }
        }
    }

    private void initDailyInfoToMap() {
        synchronized (this) {
            if (operationInfoMap != null) {
                // Putting back an existing key is not a structural change to a HashMap, so
                // re-putting while iterating the key set does not throw
                // ConcurrentModificationException. The put only re-stores the object already
                // changed in place.
                Set<Long> sets = operationInfoMap.keySet();
                Iterator<Long> it = sets.iterator();
                while (it.hasNext()) {
                    long i = it.next();
                    OperationInfo info = operationInfoMap.get(i);
                    if (info == null) {
                        continue;
                    }
                    info.setShowedCountDaily(0);
                    info.setLastStartNumber(0);
                    operationInfoMap.put(i, info);
                }
            }
        }
    }

    /**
     * 记录已删除的operationId
     *
     * @param operationId
     */
    private void addOperationIdToList(long operationId) {
        // The long is boxed to Long, so contains compares ids by value.
        if (opInfoDeletedList != null && !opInfoDeletedList.contains(operationId)) {
            opInfoDeletedList.add(operationId);
        }
    }

    private void removeOperationIdFromList(long operationId) {
        if (opInfoDeletedList != null && opInfoDeletedList.contains(operationId)) {
            // The long is boxed, so this calls remove(Object) and removes the id by value rather
            // than by index.
            opInfoDeletedList.remove(operationId);
        }
    }

    /**
     * Returns false before init, while the list is still null.
     */
    private boolean isOperationIdDeleted(long operationId) {
        boolean ret = false;
        if (opInfoDeletedList != null && opInfoDeletedList.contains(operationId)) {
            ret = true;
        }
        return ret;
    }

    private void printCommonLog(String log) {
        // Logs the method name and line number of the stack frames at index 4 and 5, which sit a
        // few calls above this helper, to show who missed the map. When the stack has six or fewer
        // frames, nothing is logged.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements.length > 6) {
            LogUtils.e(TAG, String.format("%s/%d-%s/%d %s"
                    , traceElements[4].getMethodName(), traceElements[4].getLineNumber()
                    , traceElements[5].getMethodName(), traceElements[5].getLineNumber()
                    , log));
        }
    }
}
