/*
 * Keeps the process-wide list of app download tasks, mirrors each task into the database and
 * passes their changes on to registered listeners. On first use it reloads the stored non-default
 * apps into tasks. addTask and removeTask keep the in-memory list, the database rows and each
 * task's subscription in step. Each AppDownloadTask reports back through onChanged, and the
 * install receiver reports through onAppInstalled and onAppUnInstalled; all three rebroadcast the
 * new status as onTaskChange. Two separate locks guard the task list and the listener list, and
 * listeners are always called outside those locks.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DBHelper;
import com.baidu.vrbrowser2d.ui.app.AppBroadcastReceiver;
import com.baidu.vrbrowser.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDownloadManager
        implements AppDownloadTask.AppDownloadTaskObserver, IAppDownloadManager,
        AppBroadcastReceiver.AppBroadcastReceiverObserver {
    /**
     * Newest tasks come first because addTask inserts at index 0, so stored rows A, B, C loaded in
     * that order end up as C, B, A. Guarded by mLockLocalApps.
     */
    private List<AppDownloadTask> mLocalApps = new ArrayList<>();
    private List<IAppDownloadTaskObserver> mObservers;
    /**
     * mLockLocalApps guards mLocalApps and mLockObservers guards mObservers; no method holds both
     * at once.
     */
    private Object mLockLocalApps, mLockObservers;
    private DBHelper mDBHelper;
    private static AppDownloadManager INSTANCE = null;

    private AppDownloadManager() {
        mLockLocalApps = new Object();
        mDBHelper = DBHelper.getInstance();
        mObservers = new ArrayList<IAppDownloadTaskObserver>();
        mLockObservers = new Object();
        init();
    }

    /**
     * Lazily creates the single instance on the first call, and that construction reloads stored
     * tasks from the database.
     */
    public static IAppDownloadManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new AppDownloadManager();
        }
        return INSTANCE;
    }

    /**
     * Each stored row goes through addTask, so it is also written back with insertAppInfoToDB and
     * announced, though no listener can be registered yet during construction.
     */
    private void init() {
        List<AppDetailBean> appInfoList = mDBHelper.getNotDefaultAppList();
        for (AppDetailBean appInfo : appInfoList) {
            addTask(appInfo);
        }
    }

    /**
     * For a known id, returns the existing task untouched. Otherwise it builds a task, reconciles
     * its status, inserts it, stores it and subscribes to it. Null input returns null.
     */
    @Override
    public AppDownloadTask addTask(AppDetailBean appDetailInfo) {
        AppDownloadTask appDownloadTask = null;
        if (null != appDetailInfo) {
            appDownloadTask = getTask(appDetailInfo.getId());
            if (appDownloadTask == null) {
                // A waiting status is not kept on add; the task starts from default until
                // startDownload runs again.
                if (appDetailInfo.getAppStatus() == AppDetailBean.AppStatus.kSWaiting) {
                    appDetailInfo.setAppStatus(AppDetailBean.AppStatus.kSDefault);
                }
                appDownloadTask = AppDownloadTask.newInstance(appDetailInfo);
                // Before the task becomes visible, its installed status is reconciled with what is
                // actually on the device.
                detectInstallStatus(appDownloadTask.getAppDetailInfo());
                synchronized (mLockLocalApps) {
                    // Checked again under the lock because another thread may have added the same
                    // id since the unlocked lookup above; the earlier task is returned and the new
                    // one is dropped.
                    AppDownloadTask existingTask = getTask(appDetailInfo.getId());
                    if (null != existingTask) {
                        return existingTask;
                    }
                    mLocalApps.add(0, appDownloadTask);
                }
                // The database write, the subscription and the notification happen outside the
                // lock, and only for the task that was actually inserted.
                mDBHelper.insertAppInfoToDB(appDetailInfo.getId(), (short) appDetailInfo
                        .getAppStatus().ordinal(), appDetailInfo.getAppJson(), true);
                appDownloadTask.addObserver(this);
                notifyTaskAdd(appDetailInfo);
            }
        }
        return appDownloadTask;
    }

    /**
     * An unknown id returns false and changes nothing. Otherwise the download is paused if running
     * and then discarded, and the task leaves the list, the database and the listeners' view. The
     * result reports whether the list removal happened.
     */
    @Override
    public boolean removeTask(int taskId) {
        boolean ret = false;
        AppDownloadTask appDownloadTask = getTask(taskId);
        if (null != appDownloadTask) {
            if (appDownloadTask.isDownloading()) {
                appDownloadTask.stopDownload();
            }
            appDownloadTask.discard();
            synchronized (mLockLocalApps) {
                ret = mLocalApps.remove(appDownloadTask);
            }
            mDBHelper.deleteAppInfoFromDB(taskId, true);
            appDownloadTask.removeObserver(this);
            notifyTaskRemove(appDownloadTask.getAppDetailInfo());
        }

        return ret;
    }

    /**
     * Hands out the internal list itself rather than a copy, so it reflects later adds and
     * removals.
     */
    @Override
    public List<AppDownloadTask> getTasks() {
        return mLocalApps;
    }

    @Override
    public AppDownloadTask getTask(int taskId) {
        synchronized (mLockLocalApps) {
            for (AppDownloadTask appDownloadTask : mLocalApps) {
                if ((null != appDownloadTask)
                        && (appDownloadTask.getAppDetailInfo().getId() == taskId)) {
                    return appDownloadTask;
                }
            }
        }
        return null;
    }

    /**
     * A duplicate registration is refused and returns false.
     */
    @Override
    public boolean addDownloadTaskObserver(IAppDownloadTaskObserver downloadTaskObserver) {
        synchronized (mLockObservers) {
            if (!mObservers.contains(downloadTaskObserver)) {
                return mObservers.add(downloadTaskObserver);
            }
            return false;
        }
    }

    @Override
    public void removeDownloadTaskObserver(IAppDownloadTaskObserver downloadTaskObserver) {
        synchronized (mLockObservers) {
            mObservers.remove(downloadTaskObserver);
        }
    }

    @Override
    public void startDownload(int id) {
        AppDownloadTask appDownloadTask = getTask(id);
        if (null != appDownloadTask) {
            appDownloadTask.startDownload();
        }
    }

    @Override
    public void stopDownload(int id) {
        AppDownloadTask appDownloadTask = getTask(id);
        if (null != appDownloadTask) {
            appDownloadTask.stopDownload();
        }
    }

    /**
     * 发出一个通知, 更新数据
     */
    @Override
    public void notifyOnce() {
        // Snapshots the current details under the list lock, then sends one onTaskChange per task
        // outside it.
        List<AppDetailBean> appDetailList = new ArrayList<>();
        synchronized (mLockLocalApps) {
            for (AppDownloadTask appDownloadTask : mLocalApps) {
                if (null != appDownloadTask) {
                    appDetailList.add(appDownloadTask.getAppDetailInfo());
                }
            }
        }
        for (AppDetailBean appDetailInfo : appDetailList) {
            notifyTaskChange(appDetailInfo);
        }
    }

    /**
     * Receives every change from a subscribed task. While the status is downloading, updates only
     * go to listeners; any other status, such as pause, complete, error or waiting, is also
     * written to the database.
     */
    @Override
    public void onChanged(AppDetailBean appDetailInfo) {
        if (null != appDetailInfo) {
            if (appDetailInfo.getAppStatus() != AppDetailBean.AppStatus.kSDownloading) {
                doDBPersistence(appDetailInfo);
            }
            notifyTaskChange(appDetailInfo);
        }
    }

    /**
     * The task matching the installed package, if any, is marked installed, stored and announced.
     * Unknown names are ignored.
     */
    @Override
    public void onAppInstalled(String pkgName) {
        AppDownloadTask appDownloadTask = findDownloadTaskByPkgName(pkgName);
        if (null != appDownloadTask) {
            appDownloadTask.getAppDetailInfo().setAppStatus(AppDetailBean.AppStatus.kSInstalled);
            doDBPersistence(appDownloadTask.getAppDetailInfo());
            notifyTaskChange(appDownloadTask.getAppDetailInfo());
        }
    }

    @Override
    public void onAppUnInstalled(String pkgName) {
        AppDownloadTask appDownloadTask = findDownloadTaskByPkgName(pkgName);
        if (null != appDownloadTask) {
            // After an uninstall the app falls back to default, unless its saved APK still exists,
            // in which case it is shown as download complete.
            AppDetailBean.AppStatus appStatus = AppDetailBean.AppStatus.kSDefault;
            File tmp = new File(AppDownloadTask.getApkSavePath(appDownloadTask.getAppDetailInfo()));
            if (tmp.exists()) {
                appStatus = AppDetailBean.AppStatus.kSDownloadComplete;
            }
            appDownloadTask.getAppDetailInfo().setAppStatus(appStatus);
            doDBPersistence(appDownloadTask.getAppDetailInfo());
            notifyTaskChange(appDownloadTask.getAppDetailInfo());
        }
    }

    /**
     * Writes the status ordinal, the downloaded byte count and the JSON for the id. The ordinal is
     * stored as a short, so stored rows depend on AppStatus declaration order.
     */
    private void doDBPersistence(AppDetailBean appDetailInfo) {
        if (null != appDetailInfo) {
            mDBHelper.updateAppInfoToDB(appDetailInfo.getId(), (short) appDetailInfo.getAppStatus
                    ().ordinal(), appDetailInfo.getDownloadedSize(), appDetailInfo.getAppJson(),
                    true);
        }
    }

    /**
     * If the app is installed on the device, the status is always set to installed. If it is not
     * installed but recorded as installed, the APK file decides: present gives download complete,
     * absent gives default. Any other status is left as it is; for example, a paused task stays
     * paused.
     */
    public static void detectInstallStatus(AppDetailBean appDetailBean) {
        if (null != appDetailBean) {
            boolean isAppInstalled = AppUtils.isAppInstalled(appDetailBean.getPkgName());
            final AppDetailBean.AppStatus appStatus = appDetailBean.getAppStatus();
            if (isAppInstalled) {
                appDetailBean.setAppStatus(AppDetailBean.AppStatus.kSInstalled);
            } else {
                if (appStatus == AppDetailBean.AppStatus.kSInstalled) {
                    String saveFileName = AppDownloadTask.getApkSavePath(appDetailBean);
                    boolean hasFileExist = new File(saveFileName).exists();
                    if (hasFileExist) {
                        appDetailBean.setAppStatus(AppDetailBean.AppStatus.kSDownloadComplete);
                    } else {
                        appDetailBean.setAppStatus(AppDetailBean.AppStatus.kSDefault);
                    }
                }
            }
        }
    }

    /**
     * Each notifier copies the listener list under its lock and calls listeners outside it, so a
     * listener may register or unregister during a callback without blocking on the lock or
     * changing the list being iterated.
     */
    private void notifyTaskAdd(AppDetailBean appDetailInfo) {
        List<IAppDownloadTaskObserver> observers = new ArrayList<>();
        synchronized (mLockObservers) {
            observers.addAll(mObservers);
        }
        for (IAppDownloadTaskObserver observer : observers) {
            observer.onTaskAdd(appDetailInfo);
        }
    }

    private void notifyTaskRemove(AppDetailBean appDetailInfo) {
        List<IAppDownloadTaskObserver> observers = new ArrayList<>();
        synchronized (mLockObservers) {
            observers.addAll(mObservers);
        }
        for (IAppDownloadTaskObserver observer : observers) {
            observer.onTaskRemove(appDetailInfo);
        }
    }

    private void notifyTaskChange(AppDetailBean appDetailInfo) {
        List<IAppDownloadTaskObserver> observers = new ArrayList<>();
        synchronized (mLockObservers) {
            observers.addAll(mObservers);
        }
        for (IAppDownloadTaskObserver observer : observers) {
            observer.onTaskChange(appDetailInfo);
        }
    }

    /**
     * Searches a copy of the task list for the first task whose package name equals pkgName; a
     * null name or no match gives null.
     */
    private AppDownloadTask findDownloadTaskByPkgName(String pkgName) {
        AppDownloadTask result = null;
        if (null != pkgName) {
            List<AppDownloadTask> tasks = new ArrayList<>();
            synchronized (mLockLocalApps) {
                tasks.addAll(mLocalApps);
            }
            for (AppDownloadTask appDownloadTask : tasks) {
                if (null != appDownloadTask) {
                    AppDetailBean appDetailBean = appDownloadTask.getAppDetailInfo();
                    if (null != appDetailBean) {
                        if (appDetailBean.getPkgName().equals(pkgName)) {
                            result = appDownloadTask;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
