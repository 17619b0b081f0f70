package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * Row view of a horizontal list feed.
 */
public interface HorizonFeedView extends FeedView {

    void setItems(List items);

    void setMoreVisible(boolean visible);

    void openUrl(String url, Bundle extra);

    void showMoreHint();

    void refresh();
}
