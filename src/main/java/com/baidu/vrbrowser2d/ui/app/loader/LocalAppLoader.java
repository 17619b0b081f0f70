/*
 * Supplies the list of locally tracked download tasks to a loader consumer. On start it hands over
 * any cached list at once, subscribes to both the local data source and the download manager, and
 * then runs a background reload if content changed while stopped or no cache exists. Change
 * callbacks from either source trigger a reload only while the loader is started, and reset drops
 * both subscriptions.
 */
package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.appmodel.model.app.IAppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.local.AppLocalDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public class LocalAppLoader extends AsyncTaskLoader<List<AppDownloadTask>>
        implements AppDataSource.AppDataSourceObserver, IAppDownloadManager.IAppDownloadTaskObserver {

    private AppDataSource mRepository = AppLocalDataSource.getInstance();

    public LocalAppLoader(Context context) {
        super(context);
    }

    @Override
    public List<AppDownloadTask> loadInBackground() {
        return mRepository.getApps();
    }

    /**
     * Results that finish after reset are dropped, and while stopped they are held back rather
     * than passed to the consumer.
     */
    @Override
    public void deliverResult(List<AppDownloadTask> data) {
        if (isReset()) {
            return;
        }

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mRepository.cacheDataAvailable())
            deliverResult(mRepository.getCachedApps());

        mRepository.addContentObserver(this);
        AppDownloadManager.getInstance().addDownloadTaskObserver(this);

        if (takeContentChanged() || !mRepository.cacheDataAvailable())
            forceLoad();
    }

    @Override
    protected void onStopLoading() {

    }

    @Override
    protected void onReset() {
        onStopLoading();
        mRepository.removeContentObserver(this);
        AppDownloadManager.getInstance().removeDownloadTaskObserver(this);
    }

    @Override
    public void onChanged() {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onTaskAdd(AppDetailBean bean) {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onTaskRemove(AppDetailBean bean) {
        if (isStarted()) {
            forceLoad();
        }
    }

    /**
     * Changes to an existing task are ignored; only task additions and removals reload the list.
     */
    @Override
    public void onTaskChange(AppDetailBean bean) {
    }
}
