/*
 * Operations a horizontal feed presenter drives on its row: layout adjustment, scroll hint
 * animation, list content, url navigation and pull-left toggling.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * horizontal feed view
 */
public interface HorizontalFeedView {
    void adjustView();

    void showScrollAnimation();

    void navigateUrl(String url);

    void navigateUrl(String url, Bundle args);

    void setList(List horizontalList);

    void enablePullLeft(Boolean enablePullLeft);
}
