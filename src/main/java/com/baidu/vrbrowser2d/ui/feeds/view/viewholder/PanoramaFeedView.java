package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.vrbrowser2d.ui.feeds.view.FeedView;

/**
 * Row view of a panorama card: a thumbnail that turns into a panorama once the image is loaded.
 */
public interface PanoramaFeedView extends FeedView {

    void showPlaceholder();

    void resetLabel();

    void setThumbnail(String url);

    void setLabel(String label);

    void setTitle(String title);

    /**
     * angle is the initial view direction {x, y, z} in degrees.
     */
    void showPanorama(Bitmap bitmap, float[] angle);

    void stopPanorama();

    void openPage(String url, Bundle extra);

    void showNoNetwork();

    void onCreate();

    void onPause();

    void onStop();

    void onStopLoading();

    void onDestroy();
}
