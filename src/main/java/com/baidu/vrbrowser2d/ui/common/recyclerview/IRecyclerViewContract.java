/*
 * Pairs a view that receives refresh and load-more results (error string plus list) with a loader
 * that starts those requests against a model.
 */
package com.baidu.vrbrowser2d.ui.common.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.IModel;

import java.util.List;

public interface IRecyclerViewContract {
    interface IMVPView {
        void onRefreshResult(String error, List data);
        void onLoadMoreResult(String error, List data);
    }

    interface IDataLoader {
        void setModel(IModel model);
        void addView(IMVPView view);
        void cancelRequest();

        void onRefresh();
        void onLoadMore();
    }
}
