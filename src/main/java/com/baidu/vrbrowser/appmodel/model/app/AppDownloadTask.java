/*
 * Wraps one app's download: it holds the app's detail record, drives a DownloadManager task for
 * its URL and turns that task's callbacks into status, size and progress updates on the record.
 * Every update is pushed to the observers through onChanged. The download handle is reused across
 * pause and resume and is cleared on error, after which startDownload creates a fresh one. Static
 * helpers derive the APK path, and install or launch an app from a detail record alone.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.constant.UtilsConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppDownloadTask {
    private DownloadTask mDownloadTask;
    private AppDetailBean mAppDetail;
    private List<AppDownloadTaskObserver> mObservers;
    private Object mLockDownloadTask;
    private long mProgressNotifyGap;
    private long mLastNotifyDownloadedSize;
    /**
     * One callback serves both the handle found at construction and the one created by
     * startDownload, so both paths update mAppDetail the same way.
     */
    private DownloadManager.OnFileDownloadCallback<Void> mFileDownloadCb = new DownloadManager
            .OnFileDownloadCallback<Void>() {

        @Override
        public void onSuccess(Void response) {
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSDownloadComplete);
            notifyContentChange();
        }

        @Override
        public void onError(String e) {
            AppDetailBean.AppStatus appStatus = AppDetailBean.AppStatus.kSError;

            // Drops the handle so that the next startDownload calls downloadFile again instead of
            // resuming the failed task.
            synchronized (mLockDownloadTask) {
                mDownloadTask = null;
            }

            // Error text containing NetworkError is treated as a pause. Any other error marks the
            // task as failed and deletes the partial file "<id>.apk.tmp" on a background thread;
            // for id 42 that file is "42.apk.tmp".
            if ((e != null) && e.contains("NetworkError")) {
                appStatus = AppDetailBean.AppStatus.kSPause;
            } else {
                final String fileName = Integer.toString(getAppDetailInfo().getId()) + ".apk" +
                        ".tmp";
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileHelper.deleteFile(UtilsConst.APP, fileName);
                    }
                });
            }

            mAppDetail.setAppStatus(appStatus);
            notifyContentChange();
        }

        @Override
        public void onProgressChange(long expectedSize, long downloadedSize) {
            mAppDetail.setFileSize(expectedSize);
            mAppDetail.setDownloadedSize(downloadedSize);
            // Sizes are stored on every call, but notifications are throttled. With expectedSize
            // 50,000,000 the gap is 500,000, so a notice goes out only once downloaded bytes
            // exceed the last notified count by more than that. Below 100 expected bytes the gap
            // is 0, and every increase notifies.
            if (downloadedSize - mLastNotifyDownloadedSize > mProgressNotifyGap) {
                mLastNotifyDownloadedSize = downloadedSize;
                notifyContentChange();
            }
        }

        @Override
        public void onDownloadPause(long expectedSize, long downloadedSize) {
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSPause);
            mAppDetail.setFileSize(expectedSize);
            mAppDetail.setDownloadedSize(downloadedSize);
            notifyContentChange();
        }

        @Override
        public void onDownloadWaiting(long expectedSize, long downloadedSize) {
            mAppDetail.setFileSize(expectedSize);
            mAppDetail.setDownloadedSize(downloadedSize);
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSWaiting);
            notifyContentChange();
        }

        @Override
        public void onDownloadBegin(long expectedSize, long downloadedSize) {
            mAppDetail.setFileSize(expectedSize);
            mAppDetail.setDownloadedSize(downloadedSize);
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSDownloading);
            // notify roughly once per percent of progress
            mProgressNotifyGap = expectedSize / 100;
            // Progress is measured from where the download begins, so a resumed download does not
            // notify at once for bytes already present.
            mLastNotifyDownloadedSize = downloadedSize;
            notifyContentChange();
        }

    };

    public static AppDownloadTask newInstance(@NonNull AppDetailBean appDetailBean) {
        return new AppDownloadTask(appDetailBean);
    }

    /**
     * Attaches to any download DownloadManager already has for the same URL, so a task rebuilt
     * from the database keeps reporting that download's progress. A null detail leaves the handle
     * null.
     */
    public AppDownloadTask(@NonNull AppDetailBean appDetailBean) {
        mObservers = new ArrayList<>();
        mLockDownloadTask = new Object();
        mProgressNotifyGap = 0;
        mLastNotifyDownloadedSize = 0;
        mAppDetail = appDetailBean;

        if (null != mAppDetail) {
            String downloadUrl = mAppDetail.getDownloadUrl();
            synchronized (mLockDownloadTask) {
                mDownloadTask = DownloadManager.getInstance().getDownloadTask(downloadUrl);
                if (mDownloadTask != null) {
                    mDownloadTask.addCallback(mFileDownloadCb);
                }
            }
        }
    }

    /**
     * Adding the same observer twice has no effect.
     */
    public void addObserver(AppDownloadTaskObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(AppDownloadTaskObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    private void notifyContentChange() {
        for (AppDownloadTaskObserver observer : mObservers) {
            observer.onChanged(mAppDetail);
        }
    }

    public void startDownload() {
        final AppDetailBean appDetailBean = getAppDetailInfo();

        if (null != appDetailBean) {
            final String strUrl = appDetailBean.getDownloadUrl();
            final DownloadManager dm = DownloadManager.getInstance();
            final int loadingNum = dm.getNumDownloadingTask();
            // With five or more downloads already running, the app is first marked waiting and
            // observers are told; the download call below is still made.
            if (loadingNum >= 5) {
                mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSWaiting);
                for (AppDownloadTaskObserver observer : mObservers) {
                    observer.onChanged(mAppDetail);
                }
            }
            synchronized (mLockDownloadTask) {
                // With no handle, a new download to getApkSavePath is started; otherwise the
                // existing one is resumed.
                if (mDownloadTask == null) {
                    final String saveFileName = getApkSavePath
                            (appDetailBean);
                    mDownloadTask = dm.downloadFile(saveFileName, strUrl,
                            mFileDownloadCb);
                } else {
                    mDownloadTask.resume();
                }
            }
        }
    }

    public boolean isDownloading() {
        return (mAppDetail != null) && (mAppDetail.getAppStatus() == AppDetailBean.AppStatus
                .kSDownloading);
    }

    public boolean stopDownload() {

        // The field is read once into a local, so the null check and the call use the same handle
        // even if onError clears the field meanwhile. Returns false when there is no handle.
        final DownloadTask downloadTask = mDownloadTask;
        if (downloadTask != null) {
            return downloadTask.pause();
        }
        return false;
    }

    public boolean discard() {
        final DownloadTask downloadTask = mDownloadTask;
        if (downloadTask != null) {
            return downloadTask.discard();
        }
        return false;
    }

    /**
     * Passes only the file name "<id>.apk" to AppUtils.installApp, for example "42.apk";
     * installApp below does the same from a bare record.
     */
    public boolean install() {
        boolean ret = false;
        AppDetailBean appDetailBean = getAppDetailInfo();
        if (null != appDetailBean) {
            String saveName = String.format(Locale.getDefault(), "%d%s", appDetailBean.getId(),
                    ".apk");
            ret = AppUtils.installApp(saveName);
        }
        return ret;
    }

    public static boolean installApp(AppDetailBean appDetailBean) {
        boolean ret = false;
        if (null != appDetailBean) {
            String saveName = String.format(Locale.getDefault(), "%d%s", appDetailBean.getId(),
                    ".apk");
            ret = AppUtils.installApp(saveName);
        }
        return ret;
    }

    public void run() {
        AppDetailBean appDetailBean = getAppDetailInfo();
        if (null != appDetailBean) {
            AppUtils.runApp(appDetailBean.getPkgName());
        }
    }

    public static void runApp(AppDetailBean appDetailBean) {
        if (null != appDetailBean) {
            AppUtils.runApp(appDetailBean.getPkgName());
        }
    }

    public AppDetailBean getAppDetailInfo() {
        return mAppDetail;
    }

    /**
     * Builds the full save path "<apkSaveDir>/<id>.apk", for example ending in "/42.apk"; a null
     * detail gives an empty string.
     */
    public static String getApkSavePath(AppDetailBean appDetailBean) {
        String result = "";
        if (null != appDetailBean) {
            result = String.format(Locale.getDefault(), "%s/%d%s",
                    UtilsConst.apkSaveDir.getAbsolutePath(), appDetailBean.getId(), ".apk");
        }
        return result;
    }

    public interface AppDownloadTaskObserver {
        void onChanged(AppDetailBean appDetailBean);
    }
}
