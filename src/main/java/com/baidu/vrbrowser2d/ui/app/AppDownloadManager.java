/*
 * Keeps the process-wide list of app download tasks, loaded from the database when the singleton
 * is first created and kept in sync with it. Each task reports state changes through onChanged,
 * and package install and uninstall broadcasts arrive through onAppInstalled and onAppUnInstalled;
 * every path updates the task's AppDetailBean, writes it to the database and fans the bean out to
 * registered IAppDownloadTaskObserver listeners. mLockLocalApps guards the task list and
 * mLockObservers guards the listener list.
 */
package com.baidu.vrbrowser2d.ui.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean.AppStatus;
import com.baidu.vrbrowser.common.tsdownloadmanager.DBHelper;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser2d.data.app.IAppDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用来管理 「App中心」中单个 {@link AppDownloadTask}
 */

public class AppDownloadManager
        implements
        AppDownloadTask.AppDownloadTaskObserver,
        IAppDownloadManager,
        AppBroadcastReceiver.AppBroadcastReceiverObserver {

    private static AppDownloadManager INSTANCE;

    // 创建后，所有下载任务从DB中读取
    private List<AppDownloadTask> mLocalApps = new ArrayList<>();
    /**
     * Guards mLocalApps for add, remove, lookup and the snapshot in notifyOnce.
     */
    private Object mLockLocalApps = new Object();

    private DBHelper mDBHelper = DBHelper.getInstance();

    private List<IAppDownloadTaskObserver> mObservers = new ArrayList<>();
    private Object mLockObservers = new Object();

    private AppDownloadManager() {
        init();
    }

    /**
     * Lazily creates the instance on first call, which also runs init and reads the database.
     */
    public static IAppDownloadManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppDownloadManager();
        }
        return INSTANCE;
    }

    private void init() {
        // Every stored app goes through addTask, so it gets the same status reset, install
        // detection and observer wiring as a newly added one; at this point no listeners are
        // registered yet, so notifyTaskAdd reaches none.
        List<AppDetailBean> apps = mDBHelper.getNotDefaultAppList();
        for (AppDetailBean item : apps) {
            addTask(item);
        }
    }

    /// MARK: - interface Overrides
    @Override
    public AppDownloadTask addTask(AppDetailBean item) {
        AppDownloadTask task = null;
        if (item != null) {
            // Returns the existing task when the id is already present, so adding the same app
            // twice creates no second task and sends no second notification.
            task = getTask(item.getId());
            if (task == null) {
                // 等待状态重置为默认状态
                if (item.getAppStatus() == AppStatus.kSWaiting) {
                    // A waiting status cannot be resumed from here, so it is stored as the default
                    // status instead.
                    item.setAppStatus(AppStatus.kSDefault);
                }
                task = AppDownloadTask.newInstance(item);
                // Runs before the database insert so the stored status reflects whether the
                // package is installed right now.
                detectInstallStatus(task.getAppDetailInfo());
                synchronized (mLockLocalApps) {
                    // New tasks go to the front of the list, so the most recent addition is listed
                    // first.
                    mLocalApps.add(0, task);
                }
                mDBHelper.insertAppInfoToDB(
                        item.getId(), (short) (item.getAppStatus().ordinal()), item.getAppJson(), true);
                // Subscribing makes status changes of this task come back through onChanged.
                task.addObserver(this);
                notifyTaskAdd(item);
            }
        }
        return task;
    }

    @Override
    public boolean removeTask(int id) {
        boolean ret = false;
        AppDownloadTask task = getTask(id);
        if (task != null) {
            // A running download is paused before discard so the download manager stops it.
            if (task.isDownloading()) {
                task.stopDownload();
            }
            task.discard();
            synchronized (mLockLocalApps) {
                mLocalApps.remove(task);
            }
            mDBHelper.deleteAppInfoFromDB(id, true);
            task.removeObserver(this);
            notifyTaskRemove(task.getAppDetailInfo());
            ret = true;
        }
        // False when no task has this id; nothing is changed then.
        return ret;
    }

    @Override
    public List<AppDownloadTask> getTasks() {
        // Returns the backing list itself, not a copy, so callers see later additions and
        // removals.
        return mLocalApps;
    }

    @Override
    public AppDownloadTask getTask(int id) {

        synchronized (mLockLocalApps) {
            Iterator iterator = mLocalApps.iterator();

            while (iterator.hasNext()) {
                AppDownloadTask task = (AppDownloadTask) (iterator.next());
                // Linear scan by id; returns the first match, or null when none matches.
                if (task != null && task.getAppDetailInfo().getId() == id) {
                    return task;
                }
            }
            return null;
        }
    }

    @Override
    public boolean addDownloadTaskObserver(IAppDownloadTaskObserver observer) {
        boolean ret = false;
        synchronized (mLockObservers) {
            // Returns false and adds nothing when the listener is already registered.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void removeDownloadTaskObserver(IAppDownloadTaskObserver observer) {
        synchronized (mLockObservers) {
            mObservers.remove(observer);
        }
    }

    @Override
    public void startDownload(int id) {
        AppDownloadTask task = getTask(id);
        if (task != null) {
            task.startDownload();
        }
    }

    @Override
    public void stopDownload(int id) {
        AppDownloadTask task = getTask(id);
        if (task != null) {
            task.stopDownload();
        }
    }

    @Override
    public void notifyOnce() {
        // Collects the beans under the lock and notifies outside it, so listeners never run while
        // mLockLocalApps is held.
        List<AppDetailBean> localAppDetails = new ArrayList<>();
        synchronized (mLockLocalApps) {
            for (AppDownloadTask task : mLocalApps) {
                if (task != null) {
                    AppDetailBean appDetailBean = task.getAppDetailInfo();
                    localAppDetails.add(appDetailBean);
                }
            }
        }

        for (AppDetailBean allItem : localAppDetails) {
            notifyTaskChange(allItem);
        }
    }

    /// MARK: - AppDownloadTask.AppDownloadTaskObserver
    @Override
    public void onChanged(AppDetailBean appDetail) {
        if (appDetail != null) {
            // Progress reports arrive while the status is downloading, roughly once per percent of
            // the file; skipping the database write for them avoids about a hundred writes per
            // download, while every other status change is persisted.
            if (appDetail.getAppStatus() != AppStatus.kSDownloading) {
                doDBPersistence(appDetail);
            }
            notifyTaskChange(appDetail);
        }
    }

    /// MARK: - AppBroadcastReceiver.AppBroadcastReceiverObserver
    /**
     * 当安装应用成功时,更新状态为“安装成功”.
     *
     * @param packageName 包名
     */
    @Override
    public void onAppInstalled(String packageName) {
        AppDownloadTask task = findDownloadTaskByPkgName(packageName);
        if (task != null) {
            task.getAppDetailInfo().setAppStatus(AppStatus.kSInstalled);
            doDBPersistence(task.getAppDetailInfo());
            notifyTaskChange(task.getAppDetailInfo());
        }
    }

    /**
     * 当卸载应用成功时，更新状态为"下载完成"或者"未下载".
     *
     * @param packageName 包名
     */
    @Override
    public void onAppUnInstalled(String packageName) {
        AppDownloadTask task = findDownloadTaskByPkgName(packageName);
        if (task != null) {
            // After an uninstall the status falls back by what is on disk: the saved APK file
            // exists gives download complete, otherwise the default status.
            File apkFile = new File(AppDownloadTask.getApkSavePath(task.getAppDetailInfo()));
            AppStatus appStatus = apkFile.exists() ? AppStatus.kSDownloadComplete : AppStatus.kSDefault;
            task.getAppDetailInfo().setAppStatus(appStatus);
            doDBPersistence(task.getAppDetailInfo());
            notifyTaskChange(task.getAppDetailInfo());
        }
    }

    //MARK: - private functions
    private void doDBPersistence(AppDetailBean appDetail) {
        // 同步更新DB的应用状态
        if (appDetail != null) {
            mDBHelper.updateAppInfoToDB(appDetail.getId(),
                    (short) (appDetail.getAppStatus().ordinal()),
                    appDetail.getDownloadedSize(),
                    appDetail.getAppJson(),
                    true);
        }
    }

    /**
     * Installed packages always become installed; a bean marked installed whose package is gone
     * falls back to download complete or default depending on the APK file; any other status is
     * left as it is.
     */
    public static void detectInstallStatus(AppDetailBean appDetail) {
        if (appDetail != null) {
            boolean isInstalled = AppUtils.isAppInstalled(appDetail.getPkgName());
            AppStatus appStatus = appDetail.getAppStatus();
            if (isInstalled) {
                appDetail.setAppStatus(AppStatus.kSInstalled);
            } else {
                if (appStatus == AppStatus.kSInstalled) {
                    // 检测如果文件存在的话，则状态为“下载完成”
                    File apkFile = new File(AppDownloadTask.getApkSavePath(appDetail));
                    if (apkFile.exists()) {
                        appDetail.setAppStatus(AppStatus.kSDownloadComplete);
                    } else {
                        // 不存在的情况设置为“下载”
                        appDetail.setAppStatus(AppStatus.kSDefault);
                    }
                }
            }
        }
    }

    private void notifyTaskAdd(AppDetailBean appDetail) {
        // Listeners are called on a copy, so a listener may add or remove listeners during the
        // callback without breaking the iteration.
        List<IAppDownloadTaskObserver> tmp = new ArrayList<>();
        tmp.addAll(mObservers);

        for (IAppDownloadTaskObserver observer : tmp) {
            observer.onTaskAdd(appDetail);
        }
    }

    private void notifyTaskRemove(AppDetailBean appDetail) {
        List<IAppDownloadTaskObserver> tmp = new ArrayList<>();
        tmp.addAll(mObservers);

        for (IAppDownloadTaskObserver observer : tmp) {
            observer.onTaskRemove(appDetail);
        }
    }

    private void notifyTaskChange(AppDetailBean appDetail) {
        List<IAppDownloadTaskObserver> tmp = new ArrayList<>();
        tmp.addAll(mObservers);

        for (IAppDownloadTaskObserver observer : tmp) {
            observer.onTaskChange(appDetail);
        }
    }

    private AppDownloadTask findDownloadTaskByPkgName(String pkgName) {
        AppDownloadTask task = null;
        if (pkgName != null) {
            // Searches a copy of the task list and returns the first task whose package name
            // matches; a null name returns null.
            List<AppDownloadTask> tmpApps = new ArrayList<>();
            tmpApps.addAll(mLocalApps);

            for (AppDownloadTask item : tmpApps) {
                if (item != null) {
                    AppDetailBean appDetail = item.getAppDetailInfo();
                    if (appDetail != null && appDetail.getPkgName().equals(pkgName)) {
                        task = item;
                        break;
                    }
                }
            }
        }
        return task;
    }

}
