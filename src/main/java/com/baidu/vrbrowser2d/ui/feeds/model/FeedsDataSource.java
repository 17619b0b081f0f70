/*
 * Contract for a feed list store: callers start new or older-page loads with a listener, and the
 * implementation reports the fetched items, how they were merged into its list, and any separate
 * extra items with a flag saying whether they changed. Mutators let callers reshape the held list
 * directly.
 */
package com.baidu.vrbrowser2d.ui.feeds.model;

import android.os.Bundle;

import com.baidu.vrbrowser2d.bean.feed.BaseFeedBean;

import java.util.List;
import java.util.Map;

public interface FeedsDataSource {

    void loadNewFeeds(OnLoadNewFeedsListener l);

    void loadMoreFeeds(OnLoadMoreFeedsListener l);

    void cancelAllLoadFeeds();

    List<BaseFeedBean> getFeeds();

    void replaceFeeds(List<BaseFeedBean> feeds);

    void prependFeeds(List<BaseFeedBean> feeds);

    void appendFeeds(List<BaseFeedBean> feeds);

    void removeFeed(BaseFeedBean feedBean);

    void removeAllFeeds();

    List<BaseFeedBean> getExtraFeeds();

    void setParams(Map<String, ?> params);

    /**
     * Tells the listener how the fetched items were applied to the held list; NONE means the list
     * was left unchanged.
     */
    enum LoadMethod {
        NONE,
        REPLACE,
        PREPEND,
        APPEND,
    }

    interface OnLoadNewFeedsListener {
        void onLoadNewFeeds(List<BaseFeedBean> newFeeds, LoadMethod loadMethod, boolean shouldUpdateExtraFeeds, List<BaseFeedBean> extraFeeds, Bundle bundle, String error);
    }

    interface OnLoadMoreFeedsListener {
        void onLoadMoreFeeds(List<BaseFeedBean> moreFeeds, LoadMethod loadMethod, boolean shouldUpdateExtraFeeds, List<BaseFeedBean> extraFeeds, String error);
    }
}
