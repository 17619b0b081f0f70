/*
 * Exposes the download manager's task list as an app data source, so getApps, getCachedApps and
 * getApp all return the manager's own AppDownloadTask objects. Both list methods copy those tasks
 * into a new list on every call, so changing a returned list leaves the manager's list unchanged.
 * Registered observers are notified only when refreshCache is called.
 */
package com.baidu.vrbrowser2d.ui.app.source.local;

import com.baidu.vrbrowser2d.data.app.AppDataSource;
import com.baidu.vrbrowser2d.ui.app.AppDownloadManager;
import com.baidu.vrbrowser2d.ui.app.AppDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class AppLocalDataSource implements AppDataSource<AppDownloadTask> {
    /**
     * Created lazily by getInstance; the private constructor leaves no other way to obtain one.
     */
    private static AppLocalDataSource INSTANCE = null;

    private List<AppDataSourceObserver> mObservers = new ArrayList<>();

    private AppLocalDataSource() {}

    public static AppLocalDataSource getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AppLocalDataSource();

        return INSTANCE;
    }

    @Override
    public List<AppDownloadTask> getApps() {
        List<AppDownloadTask> result = new ArrayList<>();

        result.addAll(AppDownloadManager.getInstance().getTasks());

        return result;
    }

    @Override
    public void loadMoreApps() {}

    @Override
    public AppDownloadTask getApp(int app_id) {
        return AppDownloadManager.getInstance().getTask(app_id);
    }

    /**
     * Always reports no cache, even though getCachedApps returns the same tasks as getApps.
     */
    @Override
    public boolean cacheDataAvailable() { return false; }

    @Override
    public List<AppDownloadTask> getCachedApps() {
        List<AppDownloadTask> tasks = new ArrayList<>();
        tasks.addAll(AppDownloadManager.getInstance().getTasks());
        return tasks;
    }

    @Override
    public void refreshCache() {
        notifyContentChange();
    }

    @Override
    public boolean addContentObserver(AppDataSourceObserver observer) {
        // Null and already-registered observers are rejected with false, so each observer is
        // called at most once per change.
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
}
