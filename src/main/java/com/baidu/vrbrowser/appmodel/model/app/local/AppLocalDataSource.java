/*
 * Exposes the download manager's tasks as an app data source. getApps and getCachedApps each copy
 * AppDownloadManager's task list into a new list, and getApp looks up one task by id. refreshCache
 * reloads nothing; it only calls onChanged on the observers held by the one lazily created
 * instance.
 */
package com.baidu.vrbrowser.appmodel.model.app.local;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class AppLocalDataSource implements AppDataSource<AppDownloadTask> {
    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way to get an instance.
     */
    private static AppLocalDataSource INSTANCE;
    private List<AppDataSourceObserver> mObservers;

    private AppLocalDataSource() {
        mObservers = new ArrayList<AppDataSourceObserver>();
    }

    public static AppLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public List<AppDownloadTask> getApps() {
        List<AppDownloadTask> result = new ArrayList<AppDownloadTask>();
        // Adding to a new list lets callers add or remove entries without touching the manager's
        // list, though the task objects are shared.
        result.addAll(AppDownloadManager.getInstance().getTasks());
        return result;
    }

    @Override
    public void loadMoreApps() {
    }

    @Override
    public AppDownloadTask getApp(int appId) {
        return AppDownloadManager.getInstance().getTask(appId);
    }

    @Override
    public boolean cacheDataAvailable() {
        // Always false, even though getCachedApps returns the current task list.
        return false;
    }

    @Override
    public List<AppDownloadTask> getCachedApps() {
        List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>();
        tasks.addAll(AppDownloadManager.getInstance().getTasks());
        return tasks;
    }

    @Override
    public void refreshCache() {
        notifyContentChange();
    }

    @Override
    public boolean addContentObserver(AppDataSourceObserver observer) {
        boolean result = false;
        // Null observers and observers already registered are rejected and get false back, so each
        // observer is called at most once per notification.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
            result = true;
        }
        return result;
    }

    @Override
    public void removeContentObserver(AppDataSourceObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyContentChange() {
        // Observers are called in the order they were registered, on the thread that called
        // refreshCache.
        for (AppDataSourceObserver observer : mObservers) {
            observer.onChanged();
        }
    }

}
