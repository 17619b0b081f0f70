package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.appmodel.AppModelEntry;
import com.baidu.vrbrowser.appmodel.model.feed.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter of the home feed list. It loads pages from the main feeds data source, turns each feed
 * into its BaseFeedPresenter and keeps the fixed (extra) feeds at their lock positions.
 */
public class FeedsPresenter implements FeedsDataSource.OnLoadNewFeedsListener,
        FeedsDataSource.OnLoadMoreFeedsListener {

    private final FeedsView mView;
    private final Bundle mArgs;
    private final FeedsDataSource mDataSource;
    private final List<BaseFeedPresenter> mExtraPresenters = new ArrayList<>();
    /**
     * The list indices the extra feeds were put at, in ascending order.
     */
    private final List<Integer> mExtraPositions = new ArrayList<>();
    private boolean mLoadingNew;
    private boolean mLoadingMore;
    /**
     * Set while the pull that started the running load of new feeds came from the user, whose
     * refresh is answered with the count of new feeds.
     */
    private boolean mNewByUser;
    private boolean mNoMore;
    private boolean mEmptyShown;

    public FeedsPresenter(FeedsView view, Bundle args) {
        mView = view;
        mArgs = args;
        mDataSource = AppModelEntry.getInstance().getMainFeedsDataSourceImpl();
        mDataSource.init();
    }

    public void onCreateView() {
        if (mView.getFeedsCount() == 0) {
            startHeaderRefreshing();
        }
    }

    public void onDestroyView() {
        mDataSource.cancelAllLoadFeeds();
    }

    /**
     * Shows the refresh header and loads new feeds, as a pull would.
     */
    public void startHeaderRefreshing() {
        mView.scrollToTop(false);
        mView.startHeaderRefreshing();
        loadNewFeeds(false);
    }

    /**
     * byUser is true when the user's pull started the load; the header then already shows.
     */
    public void loadNewFeeds(boolean byUser) {
        if (mLoadingNew) {
            return;
        }
        mLoadingNew = true;
        mNewByUser = byUser;
        EventBus.getDefault().post(new FeedsStatisticEvent.LoadNewFeeds());
        mDataSource.loadNewFeeds(this);
    }

    /**
     * byUser is true when the user's push started the load; otherwise the footer is shown here.
     */
    public void loadMoreFeeds(boolean byUser) {
        if (mLoadingMore || mNoMore || mView.getFeedsCount() == 0) {
            if (byUser) {
                mView.endFooterRefreshing();
            }
            return;
        }
        mLoadingMore = true;
        if (!byUser) {
            mView.startFooterRefreshing();
        }
        mDataSource.loadMoreFeeds(this);
    }

    @Override
    public void onLoadNewFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod,
            boolean shouldUpdateExtraFeeds, List<BaseFeedBean> extraFeeds, Bundle extra, String errorMsg) {
        mLoadingNew = false;
        mView.endHeaderRefreshing();
        showFeeds(feeds, loadMethod, shouldUpdateExtraFeeds, extraFeeds);
        updateEmptyView();
        if (errorMsg != null) {
            mView.toastMessage(R.string.connection_fail_tips, false);
        } else if (mNewByUser) {
            int count = loadMethod == FeedsDataSource.LoadMethod.NONE ? 0 : feeds.size();
            mView.feedRefreshMessage(R.string.feed_refresh_count, count);
        }
    }

    @Override
    public void onLoadMoreFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod,
            boolean shouldUpdateExtraFeeds, List<BaseFeedBean> extraFeeds, String errorMsg) {
        mLoadingMore = false;
        mView.endFooterRefreshing();
        if (errorMsg != null) {
            mView.toastMessage(R.string.connection_fail_tips, false);
        } else if (loadMethod == FeedsDataSource.LoadMethod.NONE) {
            // The server had no older feeds: stop asking until the list is replaced.
            mNoMore = true;
            mView.setFooterRefreshEnabled(false);
        }
        showFeeds(feeds, loadMethod, shouldUpdateExtraFeeds, extraFeeds);
        updateEmptyView();
    }

    public void onFeedAttach(BaseFeedPresenter presenter, int position) {
        presenter.onAttach(mView.isScrolling());
        // The last row coming into view loads the next page.
        if (position >= mView.getFeedsCount() - 1) {
            loadMoreFeeds(false);
        }
    }

    public void onFeedDetach(BaseFeedPresenter presenter) {
        presenter.onDetach();
    }

    public void onScrollStart() {
        for (BaseFeedPresenter presenter : mView.getVisibleFeeds()) {
            presenter.onScrollStart();
        }
    }

    public void onScrollEnd() {
        for (BaseFeedPresenter presenter : mView.getVisibleFeeds()) {
            presenter.onScrollEnd();
        }
    }

    /**
     * The home page calls this as it comes into view (true) or leaves it (false).
     */
    public void setActive(boolean active) {
        for (BaseFeedPresenter presenter : mView.getVisibleFeeds()) {
            if (active) {
                presenter.activate();
            } else {
                presenter.deactivate();
            }
        }
    }

    /**
     * Applies a load to the list. The extra feeds are taken out first and put back at their lock
     * positions afterwards, so new feeds never push them away.
     */
    private void showFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod,
            boolean shouldUpdateExtraFeeds, List<BaseFeedBean> extraFeeds) {
        if (loadMethod == FeedsDataSource.LoadMethod.NONE && !shouldUpdateExtraFeeds) {
            return;
        }
        if (loadMethod == FeedsDataSource.LoadMethod.REPLACE) {
            mExtraPositions.clear();
        } else {
            for (int i = mExtraPositions.size() - 1; i >= 0; --i) {
                mView.removeFeed(mExtraPositions.get(i));
            }
            mExtraPositions.clear();
        }
        switch (loadMethod) {
            case REPLACE:
                mNoMore = false;
                mView.setFooterRefreshEnabled(true);
                mView.replaceFeeds(toPresenters(feeds));
                break;
            case PREPEND:
                mView.prependFeeds(toPresenters(feeds));
                break;
            case APPEND:
                mView.appendFeeds(toPresenters(feeds));
                break;
            default:
                break;
        }
        if (shouldUpdateExtraFeeds) {
            mExtraPresenters.clear();
            if (extraFeeds != null) {
                mExtraPresenters.addAll(toPresenters(extraFeeds));
            }
            // Put back in ascending lock position, each index counts the extras before it.
            Collections.sort(mExtraPresenters, new Comparator<BaseFeedPresenter>() {
                @Override
                public int compare(BaseFeedPresenter a, BaseFeedPresenter b) {
                    return a.getFeed().getLockPosition() - b.getFeed().getLockPosition();
                }
            });
        }
        for (BaseFeedPresenter extraPresenter : mExtraPresenters) {
            int position = Math.min(extraPresenter.getFeed().getLockPosition(), mView.getFeedsCount());
            mView.insertFeed(position, extraPresenter);
            mExtraPositions.add(position);
        }
    }

    /**
     * The no-network view shows only while the list is empty. The view is told only of changes,
     * as it moves the empty view on every call.
     */
    private void updateEmptyView() {
        boolean empty = mView.getFeedsCount() == 0;
        if (empty != mEmptyShown) {
            mEmptyShown = empty;
            mView.setEmptyViewEnabled(empty);
        }
    }

    /**
     * Feeds whose presenter can't be made are left out.
     */
    private List<BaseFeedPresenter> toPresenters(List<BaseFeedBean> feeds) {
        List<BaseFeedPresenter> presenters = new ArrayList<>();
        for (BaseFeedBean feed : feeds) {
            BaseFeedPresenter presenter = BaseFeedPresenter.newInstance(feed, mArgs);
            if (presenter != null) {
                presenters.add(presenter);
            }
        }
        return presenters;
    }
}
