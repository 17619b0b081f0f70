/*
 * Defines the contract for a feed list model. Loads of newer or further pages run through listener
 * callbacks and can be cancelled together. The held list can also be edited directly. Each
 * callback receives the loaded feeds, a LoadMethod saying how they were applied, a last-page flag,
 * extra feeds and an error message. The new-feeds callback adds a Bundle.
 */
package com.baidu.vrbrowser.appmodel.model.feed;

import android.os.Bundle;

import com.baidu.sw.library.app.BaseModel;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * FeedsDataSource定义了如何实现一个Feed数据列表
 */
public interface FeedsDataSource extends BaseModel {

    void loadMoreFeeds(OnLoadMoreFeedsListener listener);

    void loadNewFeeds(OnLoadNewFeedsListener listener);

    void cancelAllLoadFeeds();

    void setParams(Map<String, ?> params);

    // for operating existing feeds
    void appendFeeds(List<BaseFeedBean> newFeeds);

    void prependFeeds(List<BaseFeedBean> newFeeds);

    void replaceFeeds(List<BaseFeedBean> newFeeds);

    void removeFeed(BaseFeedBean feedBean);

    void removeAllFeeds();

    List<BaseFeedBean> getFeeds();

    List<BaseFeedBean> getExtraFeeds();

    /**
     * REPLACE reloads the whole list, PREPEND comes from pull-down refresh, APPEND comes from
     * pull-up loading, and NONE means nothing has been loaded yet.
     */
    enum LoadMethod {
        NONE,    // 未加载
        REPLACE, // 重刷
        PREPEND, // 下拉刷新
        APPEND;  // 上拉加载
    }

    interface OnLoadMoreFeedsListener {

        void onLoadMoreFeeds(
                final List<BaseFeedBean> feeds,
                final LoadMethod loadMethod,
                final boolean didReachLastPage,
                final List<BaseFeedBean> extraFeeds,
                final String errorMsg
        );
    }

    interface OnLoadNewFeedsListener {

        void onLoadNewFeeds(
                final List<BaseFeedBean> feeds,
                final LoadMethod loadMethod,
                final boolean didReachLastPage,
                final List<BaseFeedBean> extraFeeds,
                final Bundle extra,
                final String errorMsg
        );
    }
}
