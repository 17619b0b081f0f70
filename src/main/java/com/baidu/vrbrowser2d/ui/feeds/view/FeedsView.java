package com.baidu.vrbrowser2d.ui.feeds.view;

import com.baidu.vrbrowser2d.ui.feeds.presenter.BaseFeedPresenter;

import java.util.List;

/**
 * interface FeedsView
 * An interface define all actions the feed list view can do
 */

public interface FeedsView  {

    /**
     * replace all the old feeds with the new feeds
     * @param feeds    the new feeds
     */
    void replaceFeeds(List<BaseFeedPresenter> feeds);

    /**
     * append some feeds to the tail of the feeds list
     * @param feeds the new feeds
     */
    void appendFeeds(List<BaseFeedPresenter> feeds);

    /**
     * add some feeds to the head of the feeds list
     * @param feeds the new feeds
     */
    void prependFeeds(List<BaseFeedPresenter> feeds);

    /**
     * remove a feed
     * @param feed  a feed
     */
    void removeFeed(BaseFeedPresenter feed);

    /**
     * remove a feed
     * @param position  the position of the feed to be deleted
     */
    void removeFeed(int position);

    /**
     * remove all feeds
     */
    void removeAllFeeds();

    /**
     * get total feed count
     * @return  total feeds count
     */
    int getFeedsCount();

    /**
     * insert feed into the position
     * @param position    feed position
     * @param feed        the feed
     */
    void insertFeed(int position, BaseFeedPresenter feed);

    /**
     * is header view visible
     * @return  header visible
     */
    boolean isHeaderVisible();

    /**
     * get the first visible item position
     * @return  the first visible item position
     */
    int getFirstVisiblePosition();

    /**
     * scroll the recycler view to top
     * @param smooth true if want smooth scroll
     */
    void scrollToTop(boolean smooth);

    /**
     * scroll to the presenter
     * @param bean    base presenter
     */
    void scrollToPresenter(BaseFeedPresenter bean);

    /**
     * is feed view first load（send feed report）
     * @return    first load
     */
    boolean isFirstLoad();

    /**
     * set up first loaded flag
     * @param first is first
     */
    void setFirst(boolean first);

    /**
     * get visible feeds
     * @return    feeds
     */
    List<BaseFeedPresenter> getVisibleFeeds();

    /**
     * enable footer refresh
     * @param enable flag
     */
    void setFooterRefreshEnabled(boolean enable);

    /**
     * start footer refreshing
     */
    void startFooterRefreshing();

    /**
     * end footer refreshing
     */
    void endFooterRefreshing();

    /**
     * get footer refresh flag
     * @return  true is footer refreshing, false otherwise
     */
    boolean isFooterRefreshing();

    /**
     * indicate whether the footer refreshing enabled.
     * @return    true if enabled, false otherwise
     */
    boolean isFooterRefreshEnable();

    /**
     * enable header refresh
     * @param enable flag
     */
    void setHeaderRefreshEnabled(boolean enable);

    /**
     * start header refreshing
     */
    void startHeaderRefreshing();

    /**
     * end header refreshing
     */
    void endHeaderRefreshing();

    /**
     * indicate whether the header refreshing enabled
     */
    boolean isHeaderRefreshEnable();

    /**
     * determine whether header refreshing
     * @return    header refreshing flag
     */
    boolean isHeaderRefreshing();

    /**
     * send feed refresh message
     * @param type       the message flag
     * @param count      feeds count loaded
     */
    void feedRefreshMessage(int type, int count);

    /**
     * get specified feed's position
     * @param feed     feed
     * @return          position
     */
    int getFeedPosition(BaseFeedPresenter feed);

    /**
     * is feed view's scroll state is scrolling,
     * @return scroll state
     */
    boolean isScrolling();

    /**
     * show toast message
     * @param stringId    the string res id
     * @param showLong    show long message
     */
    void toastMessage(int stringId, boolean showLong);

    /**
     * show empty view or not
     * @param enabled   enable empty view or not
     */
    void setEmptyViewEnabled(boolean enabled);
}
