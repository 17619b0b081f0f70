/*
 * Presents a carousel feed of image ads. It copies the feed's ads into an available list, pushes
 * their thumbnails to the banner view, and starts or stops auto-scrolling on attach, detach,
 * activation and list scrolls. Display and click events report a 1-based position, and a flag of 1
 * for auto-scrolled or 2 for manual. A click either navigates, or for links ending in ".apk" shows
 * an install tip and remembers the ad so onYesClick can download it. setView must receive the
 * banner view before onAttach, activate or setImageAds run, since they all use mBannerView.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.feed.AdCarouselBean;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.AdItemBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerFeedView;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BannerFeedPresenter extends BaseFeedPresenter {
    private List<AdItemBean> mImageAds;
    /**
     * View positions index into this list, not into mImageAds.
     */
    private List<AdItemBean> mAvailableImageAds;
    private BannerView        mBannerView;
    /**
     * Set when an ".apk" ad is clicked and read by onYesClick.
     */
    private AdItemBean       mTippingImageAd;


    @NotProguard
    public BannerFeedPresenter(BaseFeedBean feedBean, Bundle bundle) {
        super(feedBean, bundle);
        mImageAds = ((AdCarouselBean)feedBean).getList();
        updateAvailableImageAds();
    }

    public void setView(BannerView view) {
        mBannerView = view;
    }

    /**
     * position is a 0-based index into mAvailableImageAds; it is reported as position + 1, so the
     * first slide is 1.
     */
    public void onImageDisplay(int position, boolean auto) {
        AdItemBean imageAd = mAvailableImageAds.get(position);
        EventBus.getDefault().post(new FeedsStatisticEvent.BannerFeedContentDisplay(imageAd.getId(), imageAd.getResourceId(), position + 1, imageAd.getResourceType(),
            auto ? 1 : 2, imageAd.getTitle(), getFeedPosition(), ((AdCarouselBean)mFeed).getFrom()));
    }

    public void onImageClick(int position, boolean auto) {

        AdItemBean imageAd = mAvailableImageAds.get(position);
        String url = imageAd.getUrl();
        // A null URL is parsed as an empty string, so it has no scheme and falls through both
        // branches.
        Uri uri = Uri.parse(url == null ? "" : url);
        // Links in the app's own "heichaapp" scheme are navigated to directly.
        if ("heichaapp".equals(uri.getScheme())) {
            mBannerView.navigate(url);
        } else if (!TextUtils.isEmpty(url)) {
            // APK links are not opened; the view shows a tip, and the ad is kept until the user
            // answers.
            if(url.endsWith(".apk")){
                mBannerView.showInstallTip(imageAd.getTitle());
                mTippingImageAd = imageAd;
            }else {
                mBannerView.navigate(imageAd.getUrl());
            }
        }
        // The click event is posted for every click, even when the URL is empty and nothing
        // happens.
        EventBus.getDefault().post(new FeedsStatisticEvent.BannerFeedContentClick(imageAd.getId(), imageAd.getResourceId(), position + 1, imageAd.getResourceType(),
                auto ? 1 : 2, imageAd.getTitle(), getFeedPosition(), ((AdCarouselBean)mFeed).getFrom()));
    }

    /**
     * Relies on a previous ".apk" click having set mTippingImageAd.
     */
    public void onYesClick() {
        final String url = mTippingImageAd.getUrl();
        // The file name keeps its leading slash, e.g. ".../files/app.apk" gives "/app.apk", so it
        // can be joined straight onto the directory path.
        final String fileName = url.substring(url.lastIndexOf('/'));
        final String saveDir = UtilsConst.apkSaveDir.getAbsolutePath() + fileName;
        DownloadManager.getInstance().downloadFile(saveDir, mTippingImageAd.getUrl(), new DownloadManager.OnFileDownloadCallback<Void>() {
            @Override
            public void onSuccess(Void apiBean) {
                AppUtils.installApp(fileName);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }

            @Override
            public void onProgressChange(long fileLength, long downloadedSize) {
                // sizes in MB
                long newFileLength = fileLength >> 20;
                // Shifting by 20 divides by 1,048,576 and truncates, e.g. 3,500,000 bytes becomes
                // 3.
                long newDownloadedSize = downloadedSize >> 20;
                super.onProgressChange(newFileLength, newDownloadedSize);
                // The percentage is worked out in double, e.g. 3 of 10 MB logs 30.0%.
                LogUtils.d("DownloadAPK", "Progress:" + String.valueOf(newDownloadedSize * 1.0 / newFileLength * 100) + "%");
            }
        });
    }

    public void onNoClick() {
    }

    @Override
    public void onAttach(boolean isScrolling) {
        super.onAttach(isScrolling);
        // The view given to setView(BaseFeedView) must be a BannerFeedView, or this cast throws.
        BannerFeedView view = (BannerFeedView) mView;
        view.setBanner();
        setImages();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The carousel stops once its row leaves the list.
        mBannerView.stopScroll();
    }

    @Override
    public void activate() {
        super.activate();
        mBannerView.startScroll();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        mBannerView.stopScroll();
    }

    /**
     * Replaces the ads, rebuilds the available list and refreshes the banner in one step.
     */
    public void setImageAds(List<AdItemBean> list) {
        mImageAds = list;
        updateAvailableImageAds();
        setImages();
    }

    public boolean hasAvailableImageAds() {
        return mAvailableImageAds != null && !mAvailableImageAds.isEmpty();
    }

    private void updateAvailableImageAds() {
        // A fresh list is made each time, and it is empty rather than null when there are no ads,
        // so hasAvailableImageAds returns false.
        mAvailableImageAds = new ArrayList<>();
        if (mImageAds == null || mImageAds.isEmpty()) {
            return;
        }

        // Every ad is copied over; no filtering happens here.
        for (AdItemBean imageAd : mImageAds) {
            mAvailableImageAds.add(imageAd);
        }
    }

    /**
     * With no ads, an empty list is still passed so the banner clears its images, and scrolling is
     * stopped.
     */
    private void setImages() {
        List<String> imageUrls = new ArrayList<>();

        if (hasAvailableImageAds()) {
            for (AdItemBean imageAd : mAvailableImageAds) {
                imageUrls.add(imageAd.getThumbnail());
            }
            mBannerView.setImages(imageUrls);
            mBannerView.startScroll();
        } else {
            mBannerView.setImages(imageUrls);
            mBannerView.stopScroll();
        }
    }


    @Override
    public void onScrollStart() {
        super.onScrollStart();
        // Auto-scroll pauses while the feed list scrolls and resumes in onScrollEnd.
        mBannerView.stopScroll();
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        mBannerView.startScroll();
    }
}
