/*
 * Loads the app list on a worker thread from a shared remote data source and hands it to the
 * loader framework. onStartLoading delivers any cached list at once, registers the loader as the
 * source's observer, and forces a load when content changed or nothing is loaded yet. Change
 * notifications reload only while the loader is started, and results are passed on only while it
 * is started and not reset. Errors show a connection-failure toast on the main thread when the
 * network is down. loadMore and refreshData forward paging and refresh requests to the same
 * source.
 */
package com.baidu.vrbrowser2d.ui.app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.remote.AppRemoteDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;

import java.util.List;

public class RemoteAppLoader extends AsyncTaskLoader<List<AppDetailBean>> implements
                                                                        AppDataSource
    .AppDataListener {
    private static String LOG_TAG = "RemoteAppLoader";
    /**
     * Obtained through getInstance rather than built per loader; onStartLoading reads its loaded
     * flag and cache from it, and onReset removes this loader from its observers.
     */
    private final AppDataSource dataSource = AppRemoteDataSource.getInstance();

    public RemoteAppLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public List<AppDetailBean> loadInBackground() {
        // Runs on the loader's worker thread, and whatever loadApps returns, null included, is
        // what deliverResult receives.
        return loadAppList();
    }

    public List<AppDetailBean> loadAppList() {
        return dataSource.loadApps();
    }

    @Override
    public void deliverResult(List<AppDetailBean> data) {
        deliverAppList(data);
    }

    public void deliverAppList(List<AppDetailBean> data) {
        // A reset loader must deliver nothing, and a stopped one drops the data too, since only
        // the started state passes results to the framework.
        if (isReset()) {
            return;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached list appears at once, so the screen is not empty while the fresh load below
        // runs.
        if (dataSource.isLoaded()) {
            deliverAppList(dataSource.getCachedApps());
        }
        dataSource.addObserver(this);
        // takeContentChanged also clears the flag set by onContentChanged, so one pending change
        // causes one reload here.
        if (takeContentChanged() || !dataSource.isLoaded()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        dataSource.removeObserver(this);
    }

    @Override
    protected void onStopLoading() {

    }

    @Override
    public void onDataChanged() {
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onError(final String error) {
        // Toasts must be shown from the main thread, so a call from a worker thread is reposted
        // through a Handler on the main looper; in both paths a null error or a connected network
        // shows nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (error != null && !NetworkUtils.isNetworkConnected()) {
                Toast.makeText(getContext(), R.string.connection_fail_tips,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error != null && !NetworkUtils.isNetworkConnected()) {
                        Toast.makeText(getContext(), R.string.connection_fail_tips,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public void loadMore() {
        dataSource.loadMore();
    }

    public void refreshData() {
        dataSource.refresh();
    }
}
