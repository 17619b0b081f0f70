package com.baidu.vrbrowser2d.ui.feeds.view;

/**
 * interface BaseFeedView
 * an interface define some basic actions a feed view should has
 */
public interface BaseFeedView {

    /**
     * show toast message
     * @param stringId    the string res id
     * @param showLong    show long message
     */
    void toastMessage(int stringId, boolean showLong);
}
