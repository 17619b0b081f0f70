/*
 * Operations the topic presenter drives on its card: title, item list, horizontal scrolling, and
 * opening pages by URL.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.os.Bundle;

import java.util.List;

/**
 * 历史推荐- 主题推荐位 View
 */
public interface TopicFeedView {

    void setTitle(String title);

    void setItems(List items);

    void scrollToStart();

    void scrollToNextItem();

    void openPage(String url);

    void openVideoPage(String url, Bundle extra);
}
