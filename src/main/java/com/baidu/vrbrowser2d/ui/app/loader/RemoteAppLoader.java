/*
 * Loads the remote app list in the background and keeps it in step with the remote data source.
 * Starting delivers any cached list immediately, registers for change notices, and reloads only
 * when content changed or no cache is available; change notices reload while started. loadMore and
 * refresh just forward to the repository, so new data reaches the consumer only if the repository
 * then reports a change through onChanged.
 */
package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.remote.AppRemoteDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public class RemoteAppLoader extends AsyncTaskLoader<List<AppDetailBean>>
        implements AppDataSource.AppDataSourceObserver {

    private static String sTag = "RemoteAppLoader";
    private AppDataSource mRepository = AppRemoteDataSource.getInstance();

    public RemoteAppLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public List<AppDetailBean> loadInBackground() {
        return mRepository.getApps();
    }

    /**
     * Drops results that arrive after reset and withholds them while the loader is stopped.
     */
    @Override
    public void deliverResult(List<AppDetailBean> data) {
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
    }

    @Override
    public void onChanged() {
        if (isStarted()) {
            forceLoad();
        }
    }

    public void loadMore() {
        mRepository.loadMoreApps();
    }

    public void refresh() {
        mRepository.refreshCache();
    }
}
