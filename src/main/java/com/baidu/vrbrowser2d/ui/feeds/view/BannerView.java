/*
 * Operations a banner presenter drives: show image urls, start or stop scrolling, navigate and
 * show an install tip.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.os.Bundle;

import java.util.List;

/**
 * banner view
 */
public interface BannerView {
    void setImages(List<String> urls);

    void navigate(String url);

    void navigate(Bundle args);

    void startScroll();

    void stopScroll();

    void showInstallTip(String name);
}
