/*
 * Connects one IModel to any number of views. onRefresh and onLoadMore ask the model to load with
 * this object as the listener, and the completion callbacks pass the result and data to every
 * registered view that still exists. setModel must be called before either request, or mModel is
 * null.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerViewDataLoader extends OnModelLoadedListener implements IRecyclerViewContract.IDataLoader {

    protected IModel mModel;

    /**
     * Each flag blocks a second request of its kind until the matching completion callback clears
     * it; a model that never calls back leaves that kind blocked.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * Weak references keep the loader from holding views alive; entries whose view was collected
     * stay in the list and are skipped on dispatch.
     */
    protected List<WeakReference<IRecyclerViewContract.IMVPView>> views;

    public BaseRecyclerViewDataLoader() {
        views = new ArrayList<>();
    }

    @Override
    public void addView(IRecyclerViewContract.IMVPView view) {
        views.add(new WeakReference<>(view));
    }

    @Override
    public void setModel(IModel model) {
        mModel = model;
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            mModel.loadNewData(this);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            mModel.loadMoreData(this);
        }
    }

    @Override
    public void cancelRequest() {
        // Cancels through DownloadManager, keyed by this listener; the in-progress flags are left
        // unchanged.
        DownloadManager.cancelRequest(this);
    }

    @Override
    public void onLoadNewComplete(final IModel model, final String result, final List data) {
        // Cleared before dispatch so a view may start a new refresh from inside onRefreshResult.
        isRefreshing = false;
        for(WeakReference<IRecyclerViewContract.IMVPView> view : views) {
            if (view.get() != null) {
                view.get().onRefreshResult(result, data);
            }
        }
    }

    @Override
    public void onLoadMoreComplete(final IModel model, final String result, final List data) {
        isLoadingMore = false;

        for(WeakReference<IRecyclerViewContract.IMVPView> view : views) {
            if (view.get() != null) {
                view.get().onLoadMoreResult(result, data);
            }
        }
    }
}
