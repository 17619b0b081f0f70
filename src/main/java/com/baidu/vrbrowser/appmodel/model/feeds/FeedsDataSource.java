/*
 * Declares the contract for a feed source: a Lifecycle component that loads pages of Feed items
 * into an ordered list that callers can also replace, prepend to, append to, trim or clear, and
 * that keeps a separate list of extra feeds. Results reach callers either through a LoadCallback
 * passed to loadFeeds or through registered listeners. Listener events also carry a LoadMethod
 * telling how the page joins the list, whether more pages exist, and an error string.
 */
package com.baidu.vrbrowser.appmodel.model.feeds;

import android.os.Bundle;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.feed.Feed;

import java.util.List;
import java.util.Map;

public interface FeedsDataSource extends Lifecycle {

    enum LoadMethod {
        NONE, REPLACE, PREPEND, APPEND
    }

    interface FeedsLoadListener {
        void onFeedsLoaded(List<Feed> feeds, LoadMethod method, boolean hasMore, List<Feed> extraFeeds, String error);
    }

    interface FullLoadListener {
        void onFullLoaded(List<Feed> feeds, LoadMethod method, boolean hasMore, List<Feed> extraFeeds, Bundle bundle, String error, boolean newer);
    }

    interface LoadCallback {
        void onSuccess(List<Feed> feeds);
        void onError(String error);
    }

    class ExtraFeedsHolder {
    }

    void setLoadListener(FeedsLoadListener listener);
    void setFullListener(FullLoadListener listener);
    void setParams(final Map<String, ?> params);
    void loadFeeds(final int refreshType, final int start, final int limit, final LoadCallback callback);
    void refresh();
    /**
     * Loads the first page ahead of the feed screen and posts an ExtraFeedsHolder when done.
     */
    void preload();
    boolean hasMore();
    void reset();
    List<Feed> getFeeds();

    void setFeeds(List<Feed> feeds);
    void prependFeeds(List<Feed> feeds);
    void appendFeeds(List<Feed> feeds);

    void removeFeed(Feed feed);
    void clearFeeds();

    List<Feed> getExtraFeeds();

}
