package com.baidu.vrbrowser2d.ui.feeds.view;

/**
 * interface NormalFeedView
 */
public interface NormalFeedView {

    /**
     * set height for width image, and adjust image view height
     */
    void setHeight();

    /**
     * set thumbnail
     * @param thumbnail     thumbnail url
     */
    void setThumbnail(String thumbnail);

    /**
     * set label
     * @param label       label text
     */
    void setLabel(String label);

    /**
     * set title
     * @param title     title text
     */
    void setTitle(String title);

    /**
     * navigate to activity
     */
    void navigateToActivity(String url);

    /**
     * show no network toast
     */
    void showNoNetworkToast();
}
