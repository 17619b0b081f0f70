/*
 * Loads one app's detail for the id given at construction, reading it on a background thread from
 * the shared detail data source.
 */
package com.baidu.vrbrowser2d.ui.app.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import com.baidu.vrbrowser.appmodel.model.app.DetailDataSource;
import com.baidu.vrbrowser.appmodel.model.app.remote.AppDetailDataSource;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

public class AppDetailLoader extends AsyncTaskLoader<AppDetailBean> {

    private DetailDataSource mRepository = AppDetailDataSource.getInstance();
    private int mAppId = 0;

    public AppDetailLoader(@NonNull Context context, int appId) {
        super(context);

        mAppId = appId;
    }

    @Override
    public AppDetailBean loadInBackground() {
        return mRepository.getAppDetail(mAppId);
    }

    /**
     * No result is kept here, so every start forces a fresh load, and reset only calls the empty
     * stop hook.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {

    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
