/*
 * Presents the locally known download tasks. start registers the presenter as a download-task
 * observer and starts the loader; loaded tasks are turned into AppDetailBean lists, sorted and
 * handed to the view. Later task changes are posted through a Handler, so the view updates one
 * bean at a time. Item clicks are mapped from the task's status to a download, pause, install or
 * run action, and onLoaderReset undoes the observer registration made in start.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.appmodel.model.app.IAppDownloadManager;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser2d.ui.app.loader.LocalAppLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppDownloadPresenter implements AppContract.DownloadPresenter,
        LoaderManager.LoaderCallbacks<List<AppDownloadTask>>,
        IAppDownloadManager.IAppDownloadTaskObserver {
    private static String TAG = "AppDownloadPresenter";

    /**
     * Built with the no-arg constructor, so it is bound to the Looper of the thread that creates
     * the presenter; onTaskChange posts view updates to it.
     */
    private Handler mHandler = new Handler();

    private AppContract.DownloadView mView;

    private final LoaderManager mLoaderManager;

    private LocalAppLoader mAppsLoader;

    public AppDownloadPresenter(AppContract.DownloadView view, @NonNull LoaderManager loaderManager,
                                @NonNull LocalAppLoader appsLoader) {
        mView = view;
        mLoaderManager = loaderManager;
        mAppsLoader = appsLoader;

        if (mView != null) {
            mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        LogUtils.d(TAG, "start presenter and initLoader.");
        AppDownloadManager.getInstance().addDownloadTaskObserver(this);
        // The loader id is the ordinal of kLoaderLocal; if a loader with that id already exists,
        // LoaderManager reuses it and onCreateLoader is not called again.
        mLoaderManager.initLoader(AppContract.AppLoaderId.kLoaderLocal.ordinal(), null, this);
    }

    @Override
    public Loader<List<AppDownloadTask>> onCreateLoader(int id, Bundle args) {
        LogUtils.d(TAG, "onCreateLoader");

        mView.showLoadIndicator();

        // Ignores id and args and returns the loader injected in the constructor.
        return mAppsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<AppDownloadTask>> loader, List<AppDownloadTask> data) {
        LogUtils.d(TAG, "onLoadFinished data size=" + (data != null ? data.size() : 0));

        mView.hideLoadIndicator();

        List<AppDetailBean> beans = new ArrayList<>();
        // A null list yields an empty bean list and null tasks are skipped, so the view always
        // receives a non-null list.
        if (data != null) {
            for (AppDownloadTask task : data) {
                if (task != null) {
                    beans.add(task.getAppDetailInfo());
                }
            }
        }

        // Apps in the default state go last; the rest are ordered by status, descending.
        Collections.sort(beans, new Comparator<AppDetailBean>() {
            // Equal statuses return 0, and Collections.sort is stable, so beans with the same
            // status keep their load order. Example: arg0 kSDefault and arg1 kSPause gives 1,
            // which puts the default bean after the paused one; two non-default statuses compare
            // by enum ordinal reversed, so the one declared later in AppStatus comes first.
            @Override
            public int compare(AppDetailBean arg0, AppDetailBean arg1) {
                if (arg1.getAppStatus() == arg0.getAppStatus()) {
                    return 0;
                }
                if (arg0.getAppStatus() == AppDetailBean.AppStatus.kSDefault) {
                    return 1;
                }
                return arg1.getAppStatus() == AppDetailBean.AppStatus.kSDefault ? -1 : arg1.getAppStatus().compareTo(arg0.getAppStatus());
            }
        });

        mView.loadData(beans);
    }

    @Override
    public void onLoaderReset(Loader<List<AppDownloadTask>> loader) {
        LogUtils.d(TAG, "onLoaderReset clearData");
        // Pairs with the registration in start, so task-change callbacks stop before the view is
        // cleared.
        AppDownloadManager.getInstance().removeDownloadTaskObserver(this);
        mView.clearData();
    }

    @Override
    public void onItemOperatorAreaClick(int appId) {
        // Looks the task up by id in the shared download manager; an id with no task is ignored.
        AppDownloadTask task = AppDownloadManager.getInstance().getTask(appId);
        if (task != null) {
            // An error status restarts the download, just as default and paused do.
            switch (task.getAppDetailInfo().getAppStatus()) {
                case kSDefault:
                case kSPause:
                    task.startDownload();
                    break;
                case kSDownloading:
                    task.stopDownload();
                    break;
                case kSDownloadComplete:
                    task.install();
                    break;
                case kSInstalled:
                    task.run();
                    break;
                case kSError:
                    task.startDownload();
                default:
                    break;
            }
        }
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
            // Only the changed bean is passed on, so the order set in onLoadFinished is not
            // reapplied here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.updateData(bean);
                }
            });
        }
    }
}
