package com.baidu.vrbrowser2d.ui.feeds.view;

/**
 * Row view of an ad carousel feed.
 */
public interface AdFeedView extends FeedView {

    void refresh();
}
