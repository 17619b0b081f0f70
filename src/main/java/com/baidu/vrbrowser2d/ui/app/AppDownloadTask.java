/*
 * Wraps one app's DownloadTask from DownloadManager and keeps the app's AppDetailBean in step with
 * download events. mFileDownloadCb turns each download callback into a status, size and progress
 * update on the bean and then calls every AppDownloadTaskObserver via onChanged. startDownload
 * creates the download on first use and resumes it later; stopDownload and discard act on whatever
 * DownloadTask is current. Install and run helpers pass the app's id-based APK name or package
 * name to AppUtils.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean.AppStatus;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.constant.UtilsConst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 单个App下载任务以及应用安装
 * <p>
 * 用来做{@link DownloadManager}中{@link DownloadTask}的解耦,为「应用」赋予更加丰富的操作
 */

public class AppDownloadTask {

    /**
     * {@link AppDownloadTask} 的生命周期中， 当应用状态发生改变... 通知该接口.
     */
    public interface AppDownloadTaskObserver {
        void onChanged(AppDetailBean item);
    }

    ///MARK: - control members
    private AppDetailBean mAppDetail;
    /**
     * Null until a download is started or found for the URL, and set back to null on any download
     * error so the next start creates a fresh download.
     */
    private DownloadTask mDownloadTask;

    private List<AppDownloadTaskObserver> mObservers = new ArrayList<>();
    // 保护 mDownloadTask 的并发访问
    private Object mLockDownloadTask = new Object();

    // 进度通知的步长，为文件大小的1%
    private long mProgressNotifyGap = 0;
    // 记录上一次通知的下载下来的大小，然后判断是否达到步长
    private long mLastNotifyDownloadedSize = 0;

    // MARK: - constructor
    public AppDownloadTask(@NonNull AppDetailBean appDetail) {
        mAppDetail = appDetail;
        if (mAppDetail != null) {
            String downLoadUrl = mAppDetail.getDownloadUrl();
            // 若已存在对应的下载任务，则挂上回调
            synchronized (mLockDownloadTask) {
                // Reattaches to a download already running for the same URL, so a task rebuilt
                // from the database still receives its callbacks.
                mDownloadTask = DownloadManager.getInstance().getDownloadTask(downLoadUrl);
                if (mDownloadTask != null) {
                    mDownloadTask.addCallback(this.mFileDownloadCb);
                }
            }
        }
    }

    /**
     * 创建一个App的下载任务
     *
     * @param appDetailBean 包含下载信息的App
     */
    public static AppDownloadTask newInstance(@NonNull AppDetailBean appDetailBean) {
        return new AppDownloadTask(appDetailBean);
    }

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

    /// MARK: - privates
    private DownloadManager.OnFileDownloadCallback<Void> mFileDownloadCb = new DownloadManager.OnFileDownloadCallback<Void>() {
        @Override
        public void onSuccess(Void response) {
            // 通知App状态： 下载完成
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSDownloadComplete);
            notifyContentChange();
        }

        @Override
        public void onError(String cause) {
            // Starts as error and is lowered to pause only for network errors, which keep the
            // partial file for a later resume.
            AppStatus appStatus = AppDetailBean.AppStatus.kSError;
            // 置空下载任务
            synchronized (mLockDownloadTask) {
                mDownloadTask = null;
            }
            // 网络错误时暂停，否则删除临时文件
            if (cause != null && cause.contains("NetworkError")) {
                appStatus = AppDetailBean.AppStatus.kSPause;
            } else {
                mLastNotifyDownloadedSize = 0;
                // The partial file is named from the app id, for example id 42 gives "42.apk.tmp";
                // it is deleted on a background thread.
                final String tmpFileName = Integer.toString(getAppDetailInfo().getId()) + ".apk.tmp";
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        FileHelper.deleteFile(1, tmpFileName);
                    }
                });
            }
            // 发生错误，通知回调
            mAppDetail.setAppStatus(appStatus);
            notifyContentChange();
        }

        @Override
        public void onProgressChange(long total, long current) {
            // 达到步长后才通知，避免频繁刷新
            mAppDetail.setFileSize(total);
            mAppDetail.setDownloadedSize(current);
            // The gap is set in onDownloadBegin to one hundredth of the total size. Example: total
            // 50,000,000 bytes gives a gap of 500,000, so observers hear at most about once per
            // percent. Before onDownloadBegin the gap is 0, so every increase notifies.
            if ((current - mLastNotifyDownloadedSize) > mProgressNotifyGap) {
                mLastNotifyDownloadedSize = current;
                notifyContentChange();
            }
        }

        @Override
        public void onDownloadPause(long total, long current) {
            mAppDetail.setAppStatus(AppStatus.kSPause);
            mAppDetail.setFileSize(total);
            mAppDetail.setDownloadedSize(current);
            notifyContentChange();
        }

        @Override
        public void onDownloadWaiting(long total, long current) {
            mAppDetail.setFileSize(total);
            mAppDetail.setDownloadedSize(current);
            mAppDetail.setAppStatus(AppStatus.kSWaiting);
            notifyContentChange();
        }

        @Override
        public void onDownloadBegin(long totalSize, long current) {
            mAppDetail.setFileSize(totalSize);
            mAppDetail.setDownloadedSize(current);
            mAppDetail.setAppStatus(AppDetailBean.AppStatus.kSDownloading);
            // Integer division, so files under 100 bytes get a gap of 0 and notify on every
            // increase.
            mProgressNotifyGap = totalSize / 100;
            notifyContentChange();
        }
    };

    private void notifyContentChange() {
        // Iterates the live list, so an observer must not add or remove observers from inside
        // onChanged.
        for (AppDownloadTaskObserver observer : mObservers) {
            observer.onChanged(mAppDetail);
        }
    }

    public void startDownload() {
        AppDetailBean appDetail = getAppDetailInfo();
        if (appDetail != null) {
            String downLoadUrl = appDetail.getDownloadUrl();
            DownloadManager downloadManager = DownloadManager.getInstance();
            // 判断APP的当前状态，设为等待
            int downloadingTaskNum = downloadManager.getNumDownloadingTask();
            // At five or more running downloads the app is marked waiting and observers are told;
            // the request is still passed to the download manager below.
            if (downloadingTaskNum >= 5) { // 同时下载数限制为5
                mAppDetail.setAppStatus(AppStatus.kSWaiting);
                Iterator observerList = mObservers.iterator();

                while (observerList.hasNext()) {
                    AppDownloadTaskObserver observer = (AppDownloadTaskObserver) observerList.next();
                    observer.onChanged(mAppDetail);
                }
            }

            synchronized (mLockDownloadTask) {
                // First start creates the download at the APK save path; later starts resume the
                // existing DownloadTask.
                if (mDownloadTask == null) {
                    // 存储路径为 apkSaveDir/[id].apk
                    mDownloadTask = downloadManager.downloadFile(getApkSavePath(appDetail), downLoadUrl, mFileDownloadCb);
                } else { // 已存在，直接开始
                    mDownloadTask.resume();
                }
            }
        }
    }

    public boolean isDownloading() {
        // Based only on the bean's status, not on the DownloadTask.
        return mAppDetail != null && (mAppDetail.getAppStatus() == AppDetailBean.AppStatus.kSDownloading);
    }

    public boolean stopDownload() {

        DownloadTask task;
        synchronized (mLockDownloadTask) {
            // The reference is read under the lock and used outside it; false is returned when
            // there is no download.
            task = mDownloadTask;
        }
        return task != null ? task.pause() : false;
    }

    public boolean discard() {
        DownloadTask task;
        synchronized (mLockDownloadTask) {
            task = mDownloadTask;
        }
        return task != null ? task.discard() : false;
    }

    public boolean install() {
        boolean ret = false;
        AppDetailBean appDetail = getAppDetailInfo();

        if (appDetail != null) {
            // Only the file name, for example "42.apk" for id 42, is passed; AppUtils resolves
            // where it lives.
            String apkFileName = String.format(Locale.getDefault(), "%d%s",
                    appDetail.getId(), ".apk");

            ret = AppUtils.installApp(apkFileName);
        }

        return ret;
    }

    /**
     * Static form of install for callers holding only the bean.
     */
    public static boolean installApp(AppDetailBean appDetail) {
        boolean ret = false;

        if (appDetail != null) {
            String apkFileName = String.format(Locale.getDefault(), "%d%s",
                    appDetail.getId(), ".apk");

            ret = AppUtils.installApp(apkFileName);
        }

        return ret;
    }

    public void run() {
        AppDetailBean appDetail = getAppDetailInfo();

        if (appDetail != null) {
            // Launches the app by its package name.
            AppUtils.runApp(appDetail.getPkgName());
        }
    }

    public static void runApp(AppDetailBean appDetail) {
        if (appDetail != null) {
            AppUtils.runApp(appDetail.getPkgName());
        }
    }

    public AppDetailBean getAppDetailInfo() {
        return mAppDetail;
    }

    public static String getApkSavePath(AppDetailBean appDetail) {
        // A null bean gives an empty path; otherwise the path is the save directory plus
        // "/<id>.apk", matching the name install uses.
        String apkSavePath = "";
        if (appDetail != null) {
            apkSavePath = String.format(Locale.getDefault(), "%s/%d%s",
                    UtilsConst.apkSaveDir.getAbsolutePath(),
                    appDetail.getId(), ".apk");
        }
        return apkSavePath;
    }

}
