/*
 * Loads the history feed list in pages of 20 for the type given by the "type" extra, wrapping each
 * Feed in a topic FeedPresenter and pushing it into the view. offset counts the feeds received so
 * far and is the start of the next request. The loading and loadingMore flags allow only one
 * first-page request and one next-page request to run at a time. Lifecycle and scroll callbacks
 * from the view are passed on to the feed presenters currently visible.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.os.Bundle;

import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史订阅列表相关操作类
 */
public class HistoryFeedsPresenter implements HistoryFeedsContract.Presenter {

    public static final int LOAD_MORE_AHEAD = 3;

    private static final String TAG = "HistoryFeedsPresenter";

    private static final int PAGE_SIZE = 20;

    private final HistoryFeedsContract.FeedsView view;
    private final FeedsDataSource dataSource;
    private boolean loading;
    private boolean loadingMore;
    private int errorTipRes = R.string.connection_fail_tips;
    private int offset = 0;
    /**
     * Set after an empty or missing next page arrives while connected; a successful first page
     * clears it.
     */
    private boolean noMoreData = false;
    private int feedType;

    /**
     * Creating the presenter binds it to the view at once. feedType stays 0 when args is null or
     * has no "type" key.
     */
    public HistoryFeedsPresenter(HistoryFeedsContract.FeedsView view, Bundle args) {
        this.view = view;
        this.view.setPresenter(this);
        dataSource = ModelEntry.getInstance().newFeedsDataSource();
        if (args != null) {
            feedType = args.getInt("type");
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onViewCreated() {
        loadFirstPage();
    }


    @Override
    public void onDestroyView() {
        // The flags are cleared so that a re-created view can start new loads; a callback still in
        // flight also clears its own flag when it ends.
        dataSource.reset();
        loading = false;
        loadingMore = false;
    }

    @Override
    public void onDestroy() {
        List<FeedPresenter> feeds = view.getVisibleFeeds();
        for (FeedPresenter feed : feeds) {
            feed.onDestroy();
        }
    }

    @Override
    public void onPause() {
        List<FeedPresenter> feeds = view.getVisibleFeeds();
        for (FeedPresenter feed : feeds) {
            feed.onPause();
        }
    }

    @Override
    public void onResume() {
        List<FeedPresenter> feeds = view.getVisibleFeeds();
        for (FeedPresenter feed : feeds) {
            feed.onStart();
        }
    }

    @Override
    public void onScrollStarted() {
        List<FeedPresenter> feeds = view.getVisibleFeeds();
        for (FeedPresenter feed : feeds) {
            feed.onHide();
        }
    }

    @Override
    public void onScrollIdle() {
        List<FeedPresenter> feeds = view.getVisibleFeeds();
        for (FeedPresenter feed : feeds) {
            feed.onShown();
        }
    }

    @Override
    public void onFeedAttached(FeedPresenter feed, int feedIndex) {
        if (view != null) {
            // The attached index is compared with the data row count; for example, with 20 rows
            // the row at index 17 asks for the next page. loadNextPage only sends a request when
            // the layout is already in its loading-more state.
            if (view.getItemCount() - LOAD_MORE_AHEAD == feedIndex) {
                loadNextPage();
            }
            feed.bindView(view.isScrollingNow());
        }
    }

    @Override
    public void onFeedDetached(FeedPresenter feed) {
        feed.onStop();
    }

    @Override
    public List<Feed> getFeeds() {
        return dataSource.getFeeds();
    }

    @Override
    public void loadFirstPage() {
        if (!loading) {
            loading = true;
            if (view.isFirst()) {
                view.setFirst(false);
            }
            // Offset is reset before the request, so the first page starts at 0 and the next page
            // follows it; for example, 20 feeds give offset 20.
            offset = 0;
            dataSource.loadFeeds(feedType, offset, PAGE_SIZE, new FeedsDataSource.LoadCallback() { //取得流数据
                @Override
                public void onSuccess(List<Feed> feeds) {
                    if (view != null) {
                        // A page that could not be parsed arrives as null and keeps the rows shown.
                        if (feeds != null) {
                            view.setData(toPresenters(feeds));
                            offset += feeds.size();
                            noMoreData = false;
                            view.setLoadMoreEnabled(true);
                        }
                        view.hideRefreshing();
                    }
                    loading = false;
                }

                @Override
                public void onError(String error) {
                    if (view != null) {
                        // A null error only stops the refresh spinner. "-1" shows the offline page
                        // and any other error shows the network-fail page, with a toast added when
                        // offline.
                        if (error != null) {
                            if (!NetworkUtils.isNetworkConnected()) {
                                view.showToast(errorTipRes, false);
                            }
                            if (error.equals("-1")) {
                                view.showOffline();
                            } else {
                                view.showNetworkFail();
                            }
                        }
                        view.hideRefreshing();
                    }
                    loading = false;
                }
            });
        }
    }

    @Override
    public void loadNextPage() {
        // With no more data, the three posted calls run in this order: the loading indicator is
        // hidden while load more is enabled, and load more ends up disabled. The request check
        // below still runs.
        if (noMoreData) {
            view.setLoadMoreEnabled(true);
            view.hideLoadingMore();
            view.setLoadMoreEnabled(false);
        }
        // A request starts only if none is already running and the layout reports it is loading
        // more.
        if (!loadingMore && view.isLoadingMore()) {//取得流数据
            loadingMore = true;
            dataSource.loadFeeds(feedType, offset, PAGE_SIZE, new FeedsDataSource.LoadCallback() {
                @Override
                public void onSuccess(List<Feed> feeds) {
                    if (view != null) {
                        if (feeds != null) {
                            view.appendData(toPresenters(feeds));
                            offset += feeds.size();
                        }
                        view.hideLoadingMore();
                        // An empty page counts as the end only while connected, so an empty result
                        // while offline leaves load more available. For example, offset 40 with 0
                        // new rows stays at 40 and further loads stop.
                        if ((feeds == null || feeds.isEmpty()) && NetworkUtils.isNetworkConnected()) {
                            view.setLoadMoreEnabled(false);
                            noMoreData = true;
                        }
                    }
                    loadingMore = false;
                }

                @Override
                public void onError(String error) {
                    // The indicator is hidden and a toast is shown only for a non-null error while
                    // offline; loadingMore is reset in every case.
                    if (error != null) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            if (view != null) {
                                view.hideLoadingMore();
                                view.showToast(errorTipRes, false);
                            }
                        }
                    }
                    loadingMore = false;
                }
            });
        }
    }

    private List<FeedPresenter> toPresenters(List<Feed> feeds) {
        // Returns null for a null list; the first-page path checks for null before calling this.
        List<FeedPresenter> presenters = null;
        if (feeds != null) {
            presenters = new ArrayList<>();
            for (Feed feed : feeds) {
                FeedPresenter feedPresenter = FeedPresenter.createTopicPresenter(feed, null);
                presenters.add(feedPresenter);
            }
        }

        return presenters;
    }
}
