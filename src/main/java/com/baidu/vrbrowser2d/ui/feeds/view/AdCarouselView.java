package com.baidu.vrbrowser2d.ui.feeds.view;

import java.util.List;

/**
 * The pager of an ad carousel feed.
 */
public interface AdCarouselView {

    void setImages(List<String> urls);

    void openUrl(String url);

    /**
     * Asks the user whether to download the ad's apk.
     */
    void confirmApkDownload(String name);

    void startAutoPlay();

    void stopAutoPlay();
}
