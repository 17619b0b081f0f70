/*
 * Receives results from the data loader and turns each into an adapter update or an empty-state
 * view, then passes the same result to an optional listener. setDataLoader registers this view
 * with the loader, so results start arriving only after that call.
 */
package com.baidu.vrbrowser2d.ui.common.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.sw.library.utils.LogUtils;

import java.util.List;

/**
 * 继承于 BaseRecyclerViewFrameLayout，是MVP模式中的View部分，只做View部分的逻辑
 *
 */

public class BaseRecyclerViewFrameLayoutMVPView extends BaseRecyclerViewFrameLayout implements IRecyclerViewContract.IMVPView {

    public interface OnDataLoaderLister {
        void onRefreshResult(String error, List data);
        void onLoadMoreResult(String error, List data);
    }

    protected OnDataLoaderLister mOnDataLoaderLister = null;

    public BaseRecyclerViewFrameLayoutMVPView(Context context) {
        super(context);
    }

    public BaseRecyclerViewFrameLayoutMVPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerViewFrameLayoutMVPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        super.setDataLoader(dataLoader);
        // A null loader throws here. Each call registers again, so setting the same loader twice
        // makes it deliver every result twice.
        mDataLoader.addView(this);
    }

    public void cancelDataLoaderRequest() {
        if(mDataLoader != null) {
            mDataLoader.cancelRequest();
        }
    }

    public void setOnDataLoaderLister(OnDataLoaderLister onDataLoaderLister) {
        mOnDataLoaderLister = onDataLoaderLister;
    }


    @Override
    public void onRefreshResult(String error, List data) {
        // The spinner is stopped first for every outcome, including errors.
        endRefreshing();
        // Traced cases: null error with an empty list shows the no-data view if one was set,
        // otherwise it sets an empty list. The error "-1" shows the invalid-resource view. Any
        // other error, or a null error with null data, shows the network-error view.
        if(error == null && data != null) {
            if(data.size() == 0 && mDataEmptyView != null) {
                showDataEmptyView();
            } else {
                mAdapter.setNewData(data);
            }
        } else if(error != null && error.equals("-1")){
            setInvalidEmptyView();
        } else {
            setErrorEmptyView();
        }

        if(mOnDataLoaderLister != null) {
            mOnDataLoaderLister.onRefreshResult(error, data);
        }
    }

    @Override
    public void onLoadMoreResult(String error, List data) {
        // An empty page ends load more. An error is logged and shows the load-more failed view.
        if(error == null && data != null) {
            if(data.isEmpty()) {
                //no more data to load
                mAdapter.loadComplete();
            } else {
                mAdapter.addData(data);
            }
        } else {
            // Reached for any non-null error and also for a null error with null data.
            LogUtils.d("BaseRecyclerViewFrameLayoutMVPView", "onLoadMoreResult failed, error is:" + error);
            mAdapter.showLoadMoreFailedView();
        }
        if(mOnDataLoaderLister != null) {
            mOnDataLoaderLister.onLoadMoreResult(error, data);
        }
    }
}
