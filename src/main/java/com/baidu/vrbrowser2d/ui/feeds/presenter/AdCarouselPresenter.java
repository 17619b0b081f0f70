/*
 * Drives a banner carousel of ad items. The constructor copies the feed's AdCarouselBean list into
 * ads, and updateImages turns ads into thumbnail URLs for the carousel view. Clicks and exposures
 * look up an item by its carousel index and post EventBus report events. A click on a link ending
 * in .apk asks the view for confirmation and parks the item in pendingApk, so that downloadApk can
 * later fetch it into the app directory and install it. carouselView must be set through
 * setCarouselView before bindView, setImageAds or any lifecycle callback, because each of them
 * dereferences it.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.feed.AdCarouselBean;
import com.baidu.vrbrowser.common.bean.feed.AdItemBean;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser2d.ui.feeds.view.AdCarouselView;
import com.baidu.vrbrowser2d.ui.feeds.view.AdFeedView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdCarouselPresenter extends FeedPresenter {
    /**
     * Item whose .apk link is waiting for the user's confirmation. onAdClick sets it and
     * downloadApk reads it.
     */
    private AdItemBean pendingApk;
    private AdCarouselView carouselView;
    /**
     * Carousel indices passed to onAdExpose and onAdClick are positions in this list, not in
     * imageAds.
     */
    private List<AdItemBean> ads;
    /**
     * Source list from which ads is rebuilt; it is replaced by the constructor and by setImageAds.
     */
    private List<AdItemBean> imageAds;

    @KeepConstructor
    public AdCarouselPresenter(Feed bean, Bundle bundle) {
        super(bean, bundle);
        // The cast assumes the feed is an AdCarouselBean; any other Feed type throws
        // ClassCastException here.
        imageAds = ((AdCarouselBean)feed).getList();
        copyAds();
    }

    public void setCarouselView(AdCarouselView view) {
        carouselView = view;
    }

    /**
     * position must be a valid index into ads. The event carries position + 1, so slot 0 reports
     * 1, and isAuto is reported as 1 for auto-play and 2 otherwise.
     */
    public void onAdExpose(int position, boolean isAuto) {
        AdItemBean adItemBean = ads.get(position);
        EventBus.getDefault().post(new FeedEvent.BannerItemEvent(
                adItemBean.getId(), adItemBean.getResourceId(), position + 1, adItemBean.getResourceType(),
                isAuto ? 1 : 2, adItemBean.getTitle(), getPosition(),
                ((AdCarouselBean)feed).getFrom()
        ));
    }

    public void onAdClick(int position, boolean isAuto) {
        AdItemBean adItemBean = ads.get(position);
        String url = adItemBean.getUrl();
        // A null URL opens nothing and posts no event. An empty non-null URL also opens nothing,
        // but its click event is still posted below.
        if (url != null) {
            Uri uri = Uri.parse(url);
            // The scheme is tested first, so a heichaapp-scheme link is opened directly even if it
            // ends in .apk.
            if ("heichaapp".equals(uri.getScheme())) {
                carouselView.openUrl(url);
            } else if (!TextUtils.isEmpty(url)) {
                // The download does not start here; it waits for a later downloadApk call once the
                // user accepts.
                if (url.endsWith(".apk")) {
                    carouselView.confirmApkDownload(adItemBean.getTitle());
                    pendingApk = adItemBean;
                } else {
                    carouselView.openUrl(adItemBean.getUrl());
                }
            }
            // Posted for every non-null URL, whichever branch above ran.
            EventBus.getDefault().post(new FeedEvent.BannerShowEvent(
                    adItemBean.getId(), adItemBean.getResourceId(), position + 1,
                    adItemBean.getResourceType(), isAuto ? 1 : 2, adItemBean.getTitle(),
                    getPosition(),
                    ((AdCarouselBean)feed).getFrom()
            ));
        }
    }

    public void downloadApk() {
        String url = pendingApk.getUrl();
        // The substring starts at the last '/', so the slash is kept: for ".../x/app.apk", apkName
        // is "/app.apk" and tPath is appDir's path followed by "/app.apk".
        final String apkName = url.substring(url.lastIndexOf('/'));
        String tPath = AppConstants.appDir.getAbsolutePath() + apkName;
        ImageLoader.getInstance().download(
                tPath,
                pendingApk.getUrl(),
                new ImageLoader.DownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        AppManager.installApp(apkName);
                    }

                    @Override
                    public void onProgress(long total, long cur) {
                        // bytes to megabytes
                        total = total >> 20;
                        // Shifting right by 20 divides by 1,048,576 and truncates, so 5,500,000
                        // bytes becomes 5. The logged percentage is computed from these
                        // whole-megabyte values and only changes once per megabyte.
                        cur = cur >>20;
                        super.onProgress(total, cur);
                        Logger.log("DownloadAPK", "Progress:" + String.valueOf((double)cur / total * 100) + "%");
                    }
                });
    }

    public void onApkDownloadDeclined() {
    }

    @Override
    public void bindView(boolean isScroll) {
        super.bindView(isScroll);
        // The view is refreshed before updateImages pushes the current thumbnails and auto-play
        // state.
        AdFeedView w = (AdFeedView)view;
        w.refresh();
        updateImages();
    }

    @Override
    public void onStart() {
        super.onStart();
        carouselView.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        carouselView.stopAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        carouselView.stopAutoPlay();
    }

    @Override
    public void onHide() {
        super.onHide();
        carouselView.stopAutoPlay();
    }

    @Override
    public void onShown() {
        super.onShown();
        carouselView.startAutoPlay();
    }

    /**
     * Replaces the source list, rebuilds ads and pushes the new thumbnails to the view straight
     * away.
     */
    public void setImageAds(List<AdItemBean> imageAds) {
        this.imageAds = imageAds;
        copyAds();
        updateImages();
    }

    /**
     * When there are no ads, an empty list is still set and auto-play stopped, so the carousel
     * does not keep stale images spinning.
     */
    private void updateImages() {
        List<String> imageUrls = new ArrayList<>();
        if (hasAds()) {
            for (AdItemBean ad : ads) {
                imageUrls.add(ad.getThumbnail());
            }
            carouselView.setImages(imageUrls);
            carouselView.startAutoPlay();
        } else {
            carouselView.setImages(imageUrls);
            carouselView.stopAutoPlay();
        }
    }

    /**
     * A null or empty imageAds yields an empty, non-null ads, so hasAds returns false.
     */
    private void copyAds() {
        ads = new ArrayList<>();
        if (imageAds != null && !imageAds.isEmpty()) {
            for (AdItemBean imageAd : imageAds) {
                ads.add(imageAd);
            }
        }
    }

    public boolean hasAds() {
        return ads != null && !ads.isEmpty();
    }
}
