/*
 * Serves a paged list of app details from the online resource manager and blocks the calling
 * thread until the asynchronous callback answers. refreshCache and loadMoreApps only set the load
 * type and start offset and then notify observers; the fetch happens when getApps is next called.
 * getApps requests 20 items from loadOffset, overlays each bean's download or install status from
 * AppDownloadManager, then appends the page to cachedApps or replaces it according to loadType.
 * getCachedApps, findById and getApp read that cache without any network request, and the one
 * shared instance comes from getInstance.
 */
package com.baidu.vrbrowser.appmodel.model.app.remote;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**app remote数据源实现*/
public class AppRemoteDataSource implements AppDataSource {

    /**
     * Start index passed to requestApps: 0 at first and after refreshCache, and the cache size at
     * the time loadMoreApps was called.
     */
    private int loadOffset = 0;
    private final int pageSize = 20;
    /**
     * Becomes true after the first getApps call, even one that failed, and is what
     * cacheDataAvailable reports.
     */
    private boolean loaded = false;
    /**
     * Accumulated pages of beans. Callers only ever receive copies of this list, but the copies
     * hold the same bean objects.
     */
    private final List<AppDetailBean> cachedApps = new ArrayList<AppDetailBean>();
    /**
     * Monitor for the wait/notify handshake between requestApps and its callbacks.
     */
    private final Object lock = new Object();
    private static AppRemoteDataSource instance;
    private final List<AppDataSourceObserver> observers = new ArrayList<AppDataSourceObserver>();
    /**
     * Controls two things: whether getApps appends to or replaces the cache, and which
     * RequestConfig is built.
     */
    private LoadType loadType = LoadType.kDefault;

    private AppRemoteDataSource() {}

    public static AppRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new AppRemoteDataSource();
        }
        return instance;
    }

    @Override
    public List<AppDetailBean> getApps() {
        final List<AppDetailBean> result = new ArrayList<>();
        // Blocks until onSuccess or onError of the list callback wakes the wait in requestApps.
        final RequestResult requestResult = requestApps(loadOffset, pageSize);
        if (requestResult == null || requestResult.apps == null) {
            return result;
        }
        // Beans are updated in place before they are cached. A bean with a running download task
        // copies that task's status and downloaded size; any other bean has its install status
        // detected.
        for (AppDetailBean bean : requestResult.apps) {
            if (bean == null) {
                continue;
            }
            final AppDownloadTask task = AppDownloadManager.getInstance().getTask(bean.getId());
            if (task != null) {
                bean.setAppStatus(task.getAppDetailInfo().getAppStatus());
                bean.setDownloadedSize(task.getAppDetailInfo().getDownloadedSize());
            } else {
                AppDownloadManager.detectInstallStatus(bean);
            }
        }
        // On error the cache is left untouched and loaded is still set.
        if (requestResult.error == null) {
            if (loadType == LoadType.kLoadMore) {
                // A page is appended only when the offset still matches the cache size. For
                // example, with 20 cached, loadMoreApps sets offset 20 and the page makes 40; a
                // second getApps without another loadMoreApps still uses offset 20, so 20 != 40
                // and the same page is not appended twice.
                if (loadOffset == cachedApps.size()) {
                    cachedApps.addAll(requestResult.apps);
                }
            } else {
                // kDefault and kRefresh both replace the whole cache with the new page.
                cachedApps.clear();
                cachedApps.addAll(requestResult.apps);
            }
        }
        loaded = true;
        // Returns the whole cache, not only the page just fetched.
        result.addAll(cachedApps);
        Analytics.onEvent("AppList Will Display");
        return result;
    }

    @Override
    public void loadMoreApps() {
        loadType = LoadType.kLoadMore;
        // The next page starts right after the last cached item; with 20 cached the offset becomes
        // 20.
        loadOffset = cachedApps.size();
        // This only sets the load type and offset. The fetch itself happens on the next getApps
        // call.
        notifyObservers();
    }

    /**
     * Linear search that returns the first cached bean with the id, or null when that app is not
     * in the cache.
     */
    public AppDetailBean findById(int appId) {
        for (AppDetailBean bean : cachedApps) {
            if (bean != null && bean.getId() == appId) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public AppDetailBean getApp(int appId) {
        return findById(appId);
    }

    @Override
    public boolean cacheDataAvailable() {
        return loaded;
    }

    @Override
    public List<AppDetailBean> getCachedApps() {
        // The copy shares bean objects with the cache, so the status updates below also show in
        // the returned list.
        List<AppDetailBean> result = new ArrayList<>();
        result.addAll(cachedApps);
        for (AppDetailBean bean : cachedApps) {
            if (bean == null) {
                continue;
            }
            final AppDownloadTask task = AppDownloadManager.getInstance().getTask(bean.getId());
            if (task != null) {
                bean.setAppStatus(task.getAppDetailInfo().getAppStatus());
                bean.setDownloadedSize(task.getAppDetailInfo().getDownloadedSize());
            } else {
                AppDownloadManager.detectInstallStatus(bean);
            }
        }
        return result;
    }

    @Override
    public void refreshCache() {
        // kDefault is only the initial value; once refreshCache or loadMoreApps runs, the retry
        // callback built for kDefault is no longer used.
        loadType = LoadType.kRefresh;
        loadOffset = 0;
        notifyObservers();
    }

    @Override
    public boolean addContentObserver(AppDataSourceObserver listener) {
        // Null and already registered listeners are rejected with false, so each listener is
        // notified at most once per change.
        if (listener == null || observers.contains(listener)) {
            return false;
        }
        observers.add(listener);
        return true;
    }

    @Override
    public void removeContentObserver(AppDataSourceObserver listener) {
        observers.remove(listener);
    }

    /**
     * Listeners run on the caller's thread, inside loadMoreApps or refreshCache.
     */
    private void notifyObservers() {
        for (AppDataSourceObserver listener : observers) {
            listener.onChanged();
        }
    }

    private RequestConfig createRequestConfig() {
        if (loadType == LoadType.kDefault) {
            // Only the kDefault request carries a retry callback; a retry calls refreshCache,
            // which switches loadType to kRefresh.
            return new RequestConfig(RequestConfig.RequestType.kDefault, new RequestConfig.Callback() {
                @Override
                public void onRetry() {
                    AppRemoteDataSource.this.refreshCache();
                }
            });
        }
        if (loadType == LoadType.kLoadMore) {
            return new RequestConfig(RequestConfig.RequestType.kNormal);
        }
        if (loadType == LoadType.kRefresh) {
            return new RequestConfig(RequestConfig.RequestType.kRefresh);
        }
        return new RequestConfig(RequestConfig.RequestType.kNormal);
    }

    /**
     * The lock is held while the request is issued. wait() releases it so the callbacks, which
     * take the same lock, can fill the result and notify. A null or empty response leaves apps
     * empty with no error. An interrupted wait is reported as an error.
     */
    private RequestResult requestApps(int startId, int limit) {
        // Filled by the callbacks while this thread waits: apps on success, error on failure.
        final RequestResult requestResult = new RequestResult();
        synchronized (lock) {
            CommonModelEntry.getInstance().getOnlineResourceManager().loadAppListPage(
                    startId, limit, createRequestConfig(), new OnlineResourceApi.ListCallback<AppDetailBean>() {
                        @Override
                        public void onSuccess(List<AppDetailBean> response) {
                            synchronized (lock) {
                                if (response != null && !response.isEmpty()) {
                                    requestResult.apps.addAll(response);
                                }
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            synchronized (lock) {
                                requestResult.error = error;
                                lock.notifyAll();
                            }
                        }
                    });
            try {
                // wait() releases lock so the callback thread can enter its own synchronized block
                // and notify.
                lock.wait();
            } catch (Exception e) {
                // reported as an error so the cache is kept
                requestResult.error = String.valueOf(e);
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag that catching InterruptedException clears, so
                    // code up the call stack can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return requestResult;
    }

    private enum LoadType {
        kDefault, kLoadMore, kRefresh
    }

    /**
     * apps is never null; a null error means the request succeeded, even when apps is empty.
     */
    public static class RequestResult {
        private final List<AppDetailBean> apps = new ArrayList<>();
        private String error;
    }

}
