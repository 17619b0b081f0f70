package com.baidu.vrbrowser2d.ui.feeds.view;

import java.util.List;

/**
 * Row view of an album feed.
 */
public interface AlbumFeedView extends FeedView {

    void setItems(List items);

    void setMoreVisible(boolean visible);

    void openUrl(String url);

    void refresh();
}
