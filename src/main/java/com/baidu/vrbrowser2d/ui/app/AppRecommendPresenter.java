/*
 * Presents the remote recommended-app list and turns item clicks into download actions. start
 * subscribes to download-task changes and connectivity events, shows a no-network tip and starts
 * the remote loader. Loaded beans are kept in mBeans: onTaskChange keeps it current by replacing
 * the bean with the matching id, and findBean falls back to it when the download manager has no
 * task for an id. Before a download starts, a click is checked against network state, free
 * internal storage and the Wi-Fi-only preference; it then starts, pauses, installs or launches the
 * app. onLoaderReset undoes both registrations made in start.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.appmodel.model.app.IAppDownloadManager;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.RemoteAppLoader;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Presenter of RecommendPanel of App.
 *
 */
public class AppRecommendPresenter implements AppContract.RecommendPresenter,
        LoaderManager.LoaderCallbacks<List<AppDetailBean>>,
        IAppDownloadManager.IAppDownloadTaskObserver {
    private static String TAG = "AppRecommendPresenter";

    /**
     * Bound to the Looper of the constructing thread; onTaskChange posts view updates through it.
     */
    private Handler mHandler = new Handler();

    private AppContract.RecommendView mView;

    private final LoaderManager mLoaderManager;

    private RemoteAppLoader mAppsLoader;

    /**
     * Holds the list most recently delivered by the loader, the same reference passed to the view;
     * onTaskChange replaces entries in it in place.
     */
    private List<AppDetailBean> mBeans;

    public AppRecommendPresenter(AppContract.RecommendView view, @NonNull LoaderManager
            loaderManager, @NonNull RemoteAppLoader appsLoader) {
        mView = view;
        mLoaderManager = loaderManager;
        mAppsLoader = appsLoader;

        if (mView != null) {
            mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        AppDownloadManager.getInstance().addDownloadTaskObserver(this);
        // The isRegistered check keeps a repeated start from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mView.showNoNetWorkTips(!NetworkHelper.isNetworkAvailable());
        // When the id already has a loader, it is reused without another onCreateLoader call.
        mLoaderManager.initLoader(AppContract.AppLoaderId.kLoaderRemote.ordinal(), null, this);
    }

    @Override
    public Loader<List<AppDetailBean>> onCreateLoader(int id, Bundle args) {
        LogUtils.d(TAG, "onCreateLoader");

        mView.showLoadIndicator();

        return mAppsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<AppDetailBean>> loader, List<AppDetailBean> data) {
        LogUtils.d(TAG, "onLoadFinished data size=" + (data != null ? data.size() : 0));

        mView.hideLoadIndicator();

        // Stored unsorted, so findBean and onTaskChange search the same list the view was given.
        mBeans = data;
        mView.loadData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<AppDetailBean>> loader) {
        LogUtils.d(TAG, "onLoaderReset clearData");
        AppDownloadManager.getInstance().removeDownloadTaskObserver(this);
        EventBus.getDefault().unregister(this);
        mView.clearData();
    }

    @Override
    public void onTaskAdd(AppDetailBean bean) {
    }

    @Override
    public void onTaskRemove(AppDetailBean bean) {
    }

    @Override
    public void onTaskChange(final AppDetailBean bean) {
        if (bean != null) {
            // Replaces the first entry with a matching id so later findBean lookups see the new
            // bean. When nothing has loaded yet, mBeans is null, so the loop is skipped but the
            // view is still notified.
            for (int i = 0; mBeans != null && i < mBeans.size(); i++) {
                if (bean != null && bean.getId() == mBeans.get(i).getId()) {
                    mBeans.set(i, bean);
                    break;
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.updateData(bean);
                }
            });
        }
    }

    @Override
    public void startDownload(int appId) {
        // An existing task is reused; otherwise one is created from the bean findBean returns. A
        // null task skips the start.
        AppDownloadTask task = getDownloadTask(appId);
        if (task == null) {
            task = createDownloadTask(findBean(appId));
        }
        if (task != null) {
            task.startDownload();
        }
    }

    @Override
    public void stopDownload(int appId) {
        AppDownloadTask task = AppDownloadManager.getInstance().getTask(appId);
        if (task != null) {
            task.stopDownload();
        }
    }

    @Override
    public void onItemOperatorAreaClick(int appId) {
        // If the id is neither in the download manager nor in mBeans, nothing happens; task may
        // still be null here and is used only for pausing.
        AppDetailBean bean = findBean(appId);
        AppDownloadTask task = AppDownloadManager.getInstance().getTask(appId);

        if (bean == null) {
            return;
        }
        boolean isNetAvailable = NetworkHelper.isNetworkAvailable();
        boolean isWifiAvailable = NetworkHelper.isWifiAvailable();
        AppDetailBean.AppStatus appStatus = bean.getAppStatus();
        // Installing and launching work offline, but every other status needs a network. Example:
        // kSPause with no network goes to the else branch and shows the connection-failure toast.
        if (appStatus == AppDetailBean.AppStatus.kSInstalled ||
                appStatus == AppDetailBean.AppStatus.kSDownloadComplete || isNetAvailable) {
            long fileSize = bean.getFileSize();
            // Only the statuses that would start a download are checked against free internal
            // memory. For example, a 50 MB file with 40 MB free shows the storage-full toast and
            // returns.
            if ((appStatus == AppDetailBean.AppStatus.kSDefault ||
                    appStatus == AppDetailBean.AppStatus.kSPause ||
                    appStatus == AppDetailBean.AppStatus.kSError) &&
                    fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                mView.showToast(R.string.internal_storage_full);

                return;
            }
            // Wi-Fi-only defaults to true. With it on and no Wi-Fi, states that start a download
            // return here; pausing, installing and launching still proceed.
            boolean isCacheOnlyWhenWifi = SharedPreferencesHelper.getInstance().
                    getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
            if (isCacheOnlyWhenWifi && !isWifiAvailable &&
                    (appStatus == AppDetailBean.AppStatus.kSDefault ||
                    appStatus == AppDetailBean.AppStatus.kSPause ||
                    appStatus == AppDetailBean.AppStatus.kSError)) {
                handleDownloadButNoWifi(bean);
                return;
            }
            // The two switches split the work: this one starts downloads, the next pauses,
            // installs or runs. Any status matches at most one of them.
            switch (appStatus) {
                case kSDefault:
                    startDownload(appId);
                    break;
                case kSPause:
                    startDownload(appId);
                    break;
                case kSError:
                    startDownload(appId);
                default:
                    break;
            }
            switch (appStatus) {
                case kSDownloading:
                    if (task != null) {
                        task.stopDownload();
                    }
                    break;
                case kSDownloadComplete:
                    // Installing and launching take the bean directly rather than a task.
                    AppDownloadTask.installApp(bean);
                    break;
                case kSInstalled:
                    AppDownloadTask.runApp(bean);
                    break;
                default:
                    break;
            }
        } else {
            mView.showToast(R.string.connection_fail_tips);
        }
    }

    @Override
    public void refreshRecommendData() {
        // Requests are ignored until the loader has been started.
        if (mAppsLoader.isStarted()) {
            mAppsLoader.refresh();
        }
    }

    @Override
    public void loadMoreRecommendData() {
        if (mAppsLoader.isStarted()) {
            mAppsLoader.loadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent) {
        // Runs on the thread that posted the event. When the network comes back, the loader is
        // forced to reload; losing the network only shows the tip.
        boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable();
        mView.showNoNetWorkTips(!isNetworkAvailable);
        if (isNetworkAvailable && mAppsLoader != null) {
            mAppsLoader.forceLoad();
        }
    }

    /**
     * Only the default status opens a dialog, which carries the app id; paused or failed downloads
     * get a toast instead, and other statuses do nothing.
     */
    private void handleDownloadButNoWifi(AppDetailBean bean) {
        if (bean != null) {
            AppDetailBean.AppStatus appStatus = bean.getAppStatus();
            if (appStatus == AppDetailBean.AppStatus.kSDefault) {
                mView.showNoWifiDownloadDialog(bean.getId());
            } else if (appStatus == AppDetailBean.AppStatus.kSPause || appStatus ==
                    AppDetailBean.AppStatus.kSError) {
                mView.showToast(R.string.network_download_tips);
            }
        }
    }

    /**
     * Package-private wrappers over the shared download manager, used by startDownload.
     */
    AppDownloadTask getDownloadTask(int appId) {
        return AppDownloadManager.getInstance().getTask(appId);
    }

    AppDownloadTask createDownloadTask(AppDetailBean bean) {
        return AppDownloadManager.getInstance().addTask(bean);
    }

    /**
     * Prefers the bean held by an existing download task over the one in mBeans, and returns null
     * when neither has the id.
     */
    AppDetailBean findBean(int appId) {
        AppDetailBean bean = null;
        AppDownloadTask task = AppDownloadManager.getInstance().getTask(appId);
        if (task != null) {
            bean = task.getAppDetailInfo();
        } else if (mBeans != null) {
            Iterator<AppDetailBean> iterator = mBeans.iterator();
            while (iterator.hasNext()) {
                AppDetailBean b = iterator.next();
                if (b != null && b.getId() == appId) {
                    bean = b;
                    break;
                }
            }
        }
        return bean;
    }
}
