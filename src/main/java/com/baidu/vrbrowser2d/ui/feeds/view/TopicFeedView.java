package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * interface TopicFeedView
 */

public interface TopicFeedView {
    /**
     * adjust topic list
     */
    void adjustView();

    /**
     *
     * 展示滚动提示动画
     */
    void showScrollAnimation();

    /**
     * set topic top image
     * @param topImage    the image url
     */
    void setTopImage(String topImage);

    /**
     * set topic top title
     * @param title     the title
     */
    void setTopTitle(String title);

    /**
     * set topic top describe
     * @param describe     the describe
     */
    void setTopDescribe(String describe);

    /**
     * set topic list
     * @param topicList    top list
     */

    void setTopicList(List topicList);


    /**
     * TopicFeedPresenter uses this form for list items that carry no sibling video ids.
     */
    void navigate(String url);

    /**
     * The arguments are either "topic_title" and "topic_click_from" for topic navigation, or
     * "videoId" and "videoIdList" for video items.
     */
    void navigate(String url, Bundle args);


}
