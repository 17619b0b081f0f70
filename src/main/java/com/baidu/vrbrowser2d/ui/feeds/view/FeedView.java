package com.baidu.vrbrowser2d.ui.feeds.view;

/**
 * The view a FeedPresenter is bound to. Each feed type's presenter casts it to its own view
 * interface.
 */
public interface FeedView {
}
