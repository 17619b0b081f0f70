/*
 * Pages app details from the online resource manager twenty at a time, accumulating them in
 * mTasks. Each bean gets either the local download progress or its detected install status.
 * getApps makes one blocking request starting at offset mStart, appends the page, advances mStart
 * by the page size and returns everything loaded so far. refreshCache resets the offset and the
 * list so the next getApps starts over. getCachedApps re-merges status into the accumulated beans
 * without any request. loadMoreApps and refreshCache only notify observers; neither fetches
 * anything itself.
 */
package com.baidu.vrbrowser2d.ui.app.source.remote;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser2d.data.app.AppDataSource;
import com.baidu.vrbrowser2d.ui.app.AppDownloadManager;
import com.baidu.vrbrowser2d.ui.app.AppDownloadTask;
import com.baidu.vrbrowser2d.ui.app.source.local.AppLocalDataSource;

import java.util.ArrayList;
import java.util.List;

public class AppRemoteDataSource implements AppDataSource<AppDetailBean> {
    private static AppRemoteDataSource INSTANCE = null;

    private List<AppDataSourceObserver> mObservers;

    /**
     * True once getApps has completed a request since construction or the last refreshCache.
     */
    private boolean mCacheAvailable;
    private List<AppDetailBean> mTasks;

    /**
     * Offset of the next page to request; it equals the number of beans received since the last
     * reset.
     */
    private int mStart = 0;
    private final int mLimit = 20;

    /**
     * Monitor shared between the blocking request in downloadAppDetailBean and its callbacks.
     */
    private Object mRequestLock;

    private AppRemoteDataSource() {
        mCacheAvailable = false;
        mTasks = new ArrayList<>();

        mRequestLock = new Object();
        mObservers = new ArrayList<>();
    }


    public static AppRemoteDataSource getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AppRemoteDataSource();

        return INSTANCE;
    }

    @Override
    public List<AppDetailBean> getApps() {
        List<AppDetailBean> result = new ArrayList<>();

        // An offset of zero means a fresh start, so beans left from before a refresh are dropped.
        if (mStart == 0)
            mTasks.clear();

        // downloadAppDetailBean always returns a list, empty after an error, so the block below
        // still runs: it marks the cache available and advances mStart by zero.
        List<AppDetailBean> beans = downloadAppDetailBean(mStart, mLimit);
        if (beans != null) {
            for (AppDetailBean bean : beans) {
                if (bean != null) {
                    // A matching local download task takes precedence: its status and downloaded
                    // size are copied, and the install check is skipped.
                    AppDownloadTask task = AppLocalDataSource.getInstance().getApp(bean.getId());
                    if (task != null) {
                        bean.setAppStatus(task.getAppDetailInfo().getAppStatus());
                        bean.setDownloadedSize(task.getAppDetailInfo().getDownloadedSize());
                        continue;
                    }
                    // 检测本地安装情况
                    AppDownloadManager.detectInstallStatus(bean);
                }
            }

            mTasks.addAll(beans);

            // For example, with mStart at 0 and a full page of 20, mStart becomes 20 and the next
            // call requests from item 20 on.
            mStart += beans.size();

            mCacheAvailable = true;


            result.addAll(mTasks);
        }

        return result;
    }

    @Override
    public void loadMoreApps() {
        notifyContentChange();
    }

    @Override
    public AppDetailBean getApp(int app_id) {
        for (AppDetailBean bean : mTasks) {
            if (bean != null && bean.getId() == app_id)
                return bean;
        }

        return null;
    }

    @Override
    public boolean cacheDataAvailable() {
        return mCacheAvailable;
    }

    @Override
    public List<AppDetailBean> getCachedApps() {
        List<AppDetailBean> tasks = new ArrayList<>();
        // The copy holds the same bean objects as mTasks, so the status updates below show through
        // both lists.
        tasks.addAll(mTasks);

        for (AppDetailBean bean : mTasks) {
            if (bean != null) {
                AppDownloadTask task = AppLocalDataSource.getInstance().getApp(bean.getId());
                if (task != null) {
                    bean.setAppStatus(task.getAppDetailInfo().getAppStatus());
                    bean.setDownloadedSize(task.getAppDetailInfo().getDownloadedSize());
                    continue;
                }
                // 检测本地安装情况
                AppDownloadManager.detectInstallStatus(bean);
            }
        }

        return tasks;
    }

    @Override
    public void refreshCache() {
        // Clearing the list and zeroing mStart makes the next getApps request the first page
        // again.
        mCacheAvailable = false;
        mStart = 0;
        mTasks.clear();

        notifyContentChange();
    }


    @Override
    public boolean addContentObserver(AppDataSourceObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
            return true;
        }

        return false;
    }

    @Override
    public void removeContentObserver(AppDataSourceObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyContentChange() {
        for (AppDataSourceObserver observer : mObservers) {
            observer.onChanged();
        }
    }


    private List<AppDetailBean> downloadAppDetailBean(int start, int limit) {
        final List<AppDetailBean> beans = new ArrayList<>();
        // The request is sent while holding mRequestLock, so a callback on another thread blocks
        // until wait releases the lock.
        synchronized (mRequestLock) {
            OnlineResourceManager mgr = CommonModelEntry.getInstance().getOnlineResourceManager();
            mgr.getAppDetaiListlWithStartAndLimit(start, limit, new OnlineResourceManager.ListRequestCallback<AppDetailBean>() {
                @Override
                public void onSuccess(List<AppDetailBean> response) {
                    synchronized (mRequestLock) {
                        if (response != null && !response.isEmpty())
                            beans.addAll(response);

                        mRequestLock.notifyAll();
                    }
                }

                @Override
                public void onError(String error) {
                    synchronized (mRequestLock) {
                        mRequestLock.notifyAll();
                    }
                }
            });

            try {
                // Returns once either callback notifies. The list then holds the page added by
                // onSuccess, or nothing after onError or an interrupted wait.
                mRequestLock.wait();
            } catch (Exception ignored) {}

            return beans;
        }
    }
}
