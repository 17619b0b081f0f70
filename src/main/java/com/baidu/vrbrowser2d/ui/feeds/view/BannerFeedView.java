package com.baidu.vrbrowser2d.ui.feeds.view;

/**
 * interface BannerFeedView
 */
public interface BannerFeedView {

    /**
     * set banner
     */
    void setBanner();


}
