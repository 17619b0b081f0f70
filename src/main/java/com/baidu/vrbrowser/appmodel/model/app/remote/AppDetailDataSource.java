/*
 * Builds an app's detail from a blocking online request and then overlays local download progress.
 * getAppDetail calls fetchAppDetail, which starts loadAppDetail and makes the calling thread wait
 * on mLock until onSuccess or onError sets the done flag. The fetched bean goes through
 * AppDownloadManager.detectInstallStatus; then, if the local data source has a task for the same
 * id, that task's downloaded size and status replace the fetched ones. Because the caller blocks,
 * it must not be a thread the callback needs in order to run.
 */
package com.baidu.vrbrowser.appmodel.model.app.remote;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.appmodel.model.app.DetailDataSource;
import com.baidu.vrbrowser.appmodel.model.app.local.AppLocalDataSource;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

public class AppDetailDataSource implements DetailDataSource {
    private static AppDetailDataSource INSTANCE;
    /**
     * Set once in the constructor and used only to find local download tasks by app id.
     */
    private AppDataSource<AppDownloadTask> mLocalSource;

    //控制是否等待云端服务器响应
    private Object mLock;

    //网络请求结果
    private AppDetailBean mBean;

    public static AppDetailDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppDetailDataSource();
        }
        return INSTANCE;
    }

    public AppDetailDataSource() {
        mLocalSource = AppLocalDataSource.getInstance();
        mLock = new Object();
    }

    @Override
    public AppDetailBean getAppDetail(int appId) {
        // Null when the request failed or the wait was interrupted; detectInstallStatus receives
        // it either way.
        AppDetailBean result = fetchAppDetail(appId);
        AppDownloadManager.detectInstallStatus(result);

        AppDownloadTask localTask = getAppFromLocal(appId);
        if (localTask != null) {
            AppDetailBean resultDetail = localTask.getAppDetailInfo();
            // Nothing is copied when the local task already holds this same bean object, or when
            // either bean is null.
            if (resultDetail != null && result != null && result != resultDetail) {
                result.setDownloadedSize(resultDetail.getDownloadedSize());
                result.setAppStatus(resultDetail.getAppStatus());
            }
        }
        return result;
    }

    /**
     * 获取本地已包含的AppDownloadTask
     */
    private AppDownloadTask getAppFromLocal(int appId) {
        AppDownloadTask task = null;
        if (mLocalSource != null) {
            task = mLocalSource.getApp(appId);
        }
        return task;
    }

    /**
     * 通过onlinemanager封装的http请求访问后台获取AppDetailBean
     */
    private AppDetailBean fetchAppDetail(int appId) {
        //同步阻塞网络请求
        final AppDetailBean[] holder = new AppDetailBean[1];
        // One-element arrays let the anonymous callback write results back to this method's final
        // locals.
        final boolean[] done = new boolean[1];
        // The lock is held while the request starts, so a callback on another thread blocks at its
        // synchronized block until wait releases the lock; it cannot set done and notify before
        // this thread waits.
        synchronized (mLock) {
            CommonModelEntry.getInstance().getOnlineResourceManager().loadAppDetail(appId, new OnlineResourceApi.ItemCallback<AppDetailBean>() {
                @Override
                public void onSuccess(AppDetailBean response) {
                    synchronized (mLock) {
                        holder[0] = response;
                        done[0] = true;
                        mLock.notifyAll();
                    }
                }

                @Override
                public void onError(String msg) {
                    synchronized (mLock) {
                        holder[0] = null;
                        done[0] = true;
                        mLock.notifyAll();
                    }
                }
            });
            try {
                // The loop re-checks done after each wakeup, so spurious wakeups and notifyAll
                // calls from other fetches on mLock do not end the wait early.
                while (!done[0]) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the method returns whatever holder has,
                // which is null if no callback arrived.
                Thread.currentThread().interrupt();
            }
        }
        return holder[0];
    }
}
