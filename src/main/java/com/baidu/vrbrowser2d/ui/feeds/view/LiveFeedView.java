/*
 * Operations on a live feed row: adjust layout, set live list, navigate.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import java.util.List;

/**
 * live feed view
 */
public interface LiveFeedView {
    void adjustView();

    void navigate(String url);

    void setLiveList(List live_data);
}
