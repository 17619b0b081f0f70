/*
 * Defines the calls a card feed presenter makes on its row: reset, fill the thumbnail, label,
 * title and mask, open a link, or show the no-network state.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

/**
 * Row view of a single card feed.
 */
public interface CardFeedView extends FeedView {

    void reset();

    void setThumbnail(String url);

    void setLabel(String label);

    void setTitle(String title);

    void setMaskDesc(String desc);

    void setMaskUrl(String url);

    void openUrl(String url, Bundle extra);

    void showNoNetwork();
}
