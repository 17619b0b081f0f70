/*
 * Defines the two sides of the history feed screen. The view holds the list of feed presenters
 * plus the refresh and load-more controls. The presenter receives lifecycle, scroll and row attach
 * events and issues page loads. The presenter binds itself through setPresenter inherited from
 * PresenterBindable, after which each side calls the other.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;

import java.util.List;

public interface HistoryFeedsContract {

    interface FeedsView extends PresenterBindable<Presenter> {

        List<FeedPresenter> getVisibleFeeds();

        void clearFeeds();

        void setData(List<FeedPresenter> presenters);

        void prependData(List<FeedPresenter> presenters);

        void appendData(List<FeedPresenter> presenters);

        /**
         * 更新第position条新闻数据.
         *
         * @param position 位置
         * @param presenter 新数据
         */
        void updateFeed(int position, FeedPresenter presenter);

        void removePresenter(FeedPresenter presenter);

        /**
         * Takes an index into the data rows, not an adapter position that counts headers.
         */
        void removeFeed(int index);

        int getItemCount();

        int findFirstVisiblePosition();

        boolean isAtTop();

        /**
         * Returns -1 when the row currently has no adapter position.
         */
        int getPositionOf(FeedPresenter feed);

        void showRefreshing();

        void hideRefreshing();

        void showLoadingMore();

        void hideLoadingMore();

        boolean isRefreshEnabled();

        boolean isLoadMoreEnabled();

        boolean isRefreshing();

        boolean isLoadingMore();

        void setRefreshEnabled(boolean enabled);

        void setLoadMoreEnabled(boolean enabled);

        /**
         * True from the start of a drag or settle until the list goes idle.
         */
        boolean isScrollingNow();

        /**
         * 显示toast
         */
        void showToast(int errorTipRes, boolean showForLong);

        /**
         * @return 是否为强排首
         */
        boolean isFirst();

        /**
         * 设置强排首
         */
        void setFirst(boolean isFirst);

        /**
         * 显示断网加载页
         */
        void showNetworkFail();

        /**
         * 展示离线页
         */
        void showOffline();

    }

    interface Presenter extends Releasable {

        void onViewCreated();

        void onDestroyView();

        void onDestroy();

        void onPause();

        void onResume();

        void onScrollStarted();

        void onScrollIdle();

        /**
         * positionInList is the adapter position, which counts any header rows.
         */
        void onFeedAttached(FeedPresenter feed, int positionInList);

        void onFeedDetached(FeedPresenter feed);

        void loadFirstPage();

        void loadNextPage();

        List<Feed> getFeeds();
    }

}
