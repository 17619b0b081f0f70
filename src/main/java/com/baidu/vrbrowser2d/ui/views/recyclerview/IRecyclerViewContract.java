/*
 * Contract between a data loader and its views: the view side triggers refresh and load-more, and
 * the loader reports result strings and data back through IMVPView.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import com.baidu.vrbrowser.common.cachemodel.IModel;

import java.util.List;

public interface IRecyclerViewContract {

    interface IDataLoader {

        void addView(IMVPView view);

        void setModel(IModel model);

        void onRefresh();

        void onLoadMore();

        void cancelRequest();
    }

    interface IMVPView {
        void onRefreshResult(String result, List data);

        void onLoadMoreResult(String result, List data);
    }

}
