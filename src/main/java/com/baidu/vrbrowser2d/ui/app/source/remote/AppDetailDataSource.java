/*
 * Builds the detail record for one app by requesting it from the online resource manager and
 * blocking the caller until the callback answers. It then overlays local download state.
 * getAppDetail fetches the remote bean and lets the download manager detect its install status. If
 * a local download task exists for the same id, it then copies that task's downloaded size and
 * status onto the bean. A private lock object pairs the waiting thread with whichever thread
 * delivers the callback.
 */
package com.baidu.vrbrowser2d.ui.app.source.remote;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser2d.data.app.AppDataSource;
import com.baidu.vrbrowser2d.data.app.DetailDataSource;
import com.baidu.vrbrowser2d.ui.app.AppDownloadManager;
import com.baidu.vrbrowser2d.ui.app.AppDownloadTask;
import com.baidu.vrbrowser2d.ui.app.source.local.AppLocalDataSource;

public class AppDetailDataSource implements DetailDataSource {
    private static AppDetailDataSource INSTANCE = null;

    private AppDataSource<AppDownloadTask> mLocalSource;

    private AppDetailBean mBean;
    /**
     * Monitor that holds the request in flight and hands the result from the callback back to the
     * waiting caller.
     */
    private Object mLock;

    public AppDetailDataSource() {
        mLocalSource = AppLocalDataSource.getInstance();

        mLock = new Object();
    }

    public static AppDetailDataSource getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AppDetailDataSource();

        return INSTANCE;
    }

    @Override
    public AppDetailBean getAppDetail(int app_id) {
        // May be null after a network error, and the null is still passed on and returned.
        AppDetailBean result = fetchAppDetail(app_id);
        AppDownloadManager.detectInstallStatus(result);

        AppDownloadTask localTask = getAppFromLocal(app_id);

        if (localTask != null) {
            AppDetailBean resultDetail = localTask.getAppDetailInfo();

            // The identity check skips copying when the local task already holds this very bean.
            // Otherwise the local download state overwrites the freshly detected status, so an
            // ongoing download shows its progress.
            if (resultDetail != null && result != null && result != resultDetail) {
                result.setDownloadedSize(resultDetail.getDownloadedSize());
                result.setAppStatus(resultDetail.getAppStatus());
            }
        }

        return result;
    }

    private AppDownloadTask getAppFromLocal(int app_id) {
        AppDownloadTask task = null;

        if (mLocalSource != null)
            task = mLocalSource.getApp(app_id);

        return task;
    }


    private AppDetailBean fetchAppDetail(int app_id) {
        // Single-element arrays let the anonymous callback write values that this method reads
        // after the wait.
        final AppDetailBean[] holder = new AppDetailBean[1];
        final boolean[] done = new boolean[1];
        // The request is issued while holding mLock, so a callback on another thread cannot notify
        // until wait below releases the lock.
        synchronized (mLock) {
            OnlineResourceManager mgr = CommonModelEntry.getInstance().getOnlineResourceManager();
            mgr.getAppDetail(app_id, new OnlineResourceManager.ObjectRequestCallback<AppDetailBean>() {
                @Override
                public void onSuccess(AppDetailBean response) {
                    synchronized (mLock) {
                        holder[0] = response;
                        done[0] = true;
                        mLock.notifyAll();
                    }
                }

                @Override
                public void onError(String error) {
                    synchronized (mLock) {
                        // On error the result is null, and getAppDetail returns null.
                        holder[0] = null;
                        done[0] = true;
                        mLock.notifyAll();
                    }
                }
            });

            try {
                // Looping on done guards against spurious wakeups; an interrupt ends the wait
                // early and leaves holder null.
                while (!done[0])
                    mLock.wait();
            } catch (Exception ignored) {}
        }

        return holder[0];
    }
}
