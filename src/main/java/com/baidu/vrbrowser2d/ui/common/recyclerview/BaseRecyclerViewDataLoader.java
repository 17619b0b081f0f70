/*
 * Forwards refresh and load-more requests to a model and passes each result to every registered
 * view still alive. The two busy flags drop repeat requests of the same kind until the model calls
 * back, so setModel must come before onRefresh or onLoadMore.
 */
package com.baidu.vrbrowser2d.ui.common.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerViewDataLoader extends OnModelLoadedListener implements IRecyclerViewContract.IDataLoader {

    protected IModel mModel;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * Views are held weakly so the loader does not keep them alive. Collected entries stay in the
     * list and are skipped. Adding the same view twice delivers each result to it twice.
     */
    protected List<WeakReference<IRecyclerViewContract.IMVPView>> views = new ArrayList<>();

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
        if(!isRefreshing) {
            isRefreshing = true;
            // If the model never calls onLoadNewComplete, isRefreshing stays true and every later
            // refresh is ignored.
            mModel.loadNewData(this);
        }
    }

    @Override
    public void onLoadMore() {
        if(!isLoadingMore) {
            isLoadingMore = true;
            mModel.loadMoreData(this);
        }
    }

    @Override
    public void cancelRequest() {
        // This only hands the loader to DownloadManager. The busy flags are left unchanged.
        DownloadManager.cancelRequest(this);
    }

    @Override
    public void onLoadNewComplete(IModel model, String error, List data) {
        // The flag is cleared before the views are told, so a view may start a new refresh from
        // inside its callback.
        isRefreshing = false;

        for (WeakReference<IRecyclerViewContract.IMVPView> view : views) {
            if(view.get() != null) {
                view.get().onRefreshResult(error, data);
            }
        }
    }

    @Override
    public void onLoadMoreComplete(IModel model, String error, List data) {
        isLoadingMore = false;
        for (WeakReference<IRecyclerViewContract.IMVPView> view : views) {
            if(view.get() != null) {
                view.get().onLoadMoreResult(error, data);
            }
        }
    }
}
