/*
 * Presents one panorama feed card: bindView fills the card view with placeholder, thumbnail, label
 * and title, posts an exposure event when the list is idle, and schedules a delayed panorama load
 * on mHandler. The pending Runnable is kept in mPendingAction so bindView, onStart and onDestroy
 * can cancel it, and each new schedule overwrites that field, so only the latest task can be
 * removed. When the task runs, PanoramaImageManager resolves an image path, the image loader
 * decodes it, and the view switches to the panorama while a style event is posted. Clicks and
 * lifecycle calls are forwarded to the view, and onDestroy also releases the loader.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.appmodel.model.channelaction.ChannelActionCache;
import com.baidu.vrbrowser.appmodel.model.panorama.PanoramaImageManager;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.FeedBean;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.PanoramaFeedView;

import org.greenrobot.eventbus.EventBus;

public class PanoramaFeedPresenter extends FeedPresenter {

    /**
     * Delay before the panorama task runs, so a card that is rebound or gets onStart within one
     * second never starts its download or decode.
     */
    private static final int IMAGE_DELAY_MS = 1000;
    /**
     * Shared across all instances: each presenter takes the next value as its id, so the first
     * gets 1 and the second 2, and that id is sent with every PanoramaImageManager request.
     */
    private static int sCounter = 0;

    private PanoramaImageLoader mImageLoader = new PanoramaImageLoader();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * Runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mPendingAction;
    private final int mInstanceId = ++sCounter;

    @KeepConstructor
    public PanoramaFeedPresenter(Feed feed, Bundle feedData) {
        super(feed, feedData);
    }

    @Override
    public void bindView(boolean isPageScrolling) {
        super.bindView(isPageScrolling);

        // Both casts throw ClassCastException if the base class holds another view or feed type; a
        // null view or feed stops binding before anything is shown.
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        FeedBean data = (FeedBean) feed;

        if (feedView == null || data == null) {
            return;
        }

        // The placeholder and label are reset first so nothing from an earlier bind stays visible
        // while the new panorama is pending.
        feedView.showPlaceholder();
        feedView.resetLabel();
        // Set thumbnail
        feedView.setThumbnail(data.getThumbnail());
        feedView.setLabel(data.getLabel());
        feedView.setTitle(data.getTitle());

        // The panorama is loaded by a delayed task that can be cancelled later.
        scheduleImageLoad();

        // Only send the exposure event when the list is not scrolling.
        if (!isPageScrolling) {
            // The third argument 0 is the item position; feed-level events pass 0, while per-item
            // events in the topic presenter pass 1-based positions.
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(data.getId(), data.getResourceId(), 0,
                    data.getResourceType(), data.geteType().getType(), data.getTitle(),
                    getPosition(), data.getFrom()));
        }
    }

    private void loadImage(final FeedBean data) {
        PanoramaImageManager.getInstance().getImagePath(mInstanceId, data.getImageUrl(), data.getCameraAngle(), null);
    }

    private void scheduleImageLoad() {
        // Cancels the task from an earlier bind first, so rebinding replaces the pending load
        // instead of adding a second one.
        mHandler.removeCallbacks(mPendingAction);
        // In this mode the panorama is loaded only when the config switch is on
        if (ServerConfig.isDevChannel()) {
            // Outside the dev channel this check is skipped and the load is always scheduled;
            // inside it, a missing key counts as on because of the default true.
            boolean openFeedPanorama = ConfigManager.getInstance().getBoolean(PrefKeys.openFeedPanorama, true);
            if (!openFeedPanorama) {
                return;
            }
        }

        final PanoramaFeedView feedView = (PanoramaFeedView) view;
        final FeedBean feedBean = (FeedBean) feed;

        if (feedView == null || feedBean == null) {
            return;
        }

        // The view and feed are captured as final locals, so the task shows the bitmap on the view
        // bound when it was scheduled, even if the presenter's fields change afterwards.
        mPendingAction = new Runnable() {
            @Override
            public void run() {
                PanoramaImageManager.getInstance().getImagePath(mInstanceId, feedBean.getImageUrl(), feedBean.getCameraAngle(), new ChannelActionCache.PanoramaLoadCallback() {
                    @Override
                    public void onSuccess(String panoramaImagePath) {
                        // The path is stored on the shared loader before decoding, so loadBitmap
                        // works on the most recently resolved image.
                        mImageLoader.setImagePath(panoramaImagePath);
                        mImageLoader.loadBitmap(new PanoramaImageLoader.BitmapReadyCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                if (feedView == null || feedBean == null) {
                                    return;
                                }
                                feedView.showPanorama(bitmap, feedBean.cameraAngle());
                                // The style event is posted only after the panorama is actually
                                // shown, unlike the exposure event posted at bind time.
                                EventBus.getDefault().post(new FeedEvent.FeedStyleEvent(feedBean.getId(),
                                        feedBean.getResourceId(), 0,
                                        feedBean.getResourceType(), feedBean.geteType().getType(),
                                        feedBean.getTitle(), getPosition(), feedBean.getFrom()));
                            }
                        });
                    }

                    // On error nothing changes, so the card keeps its placeholder and thumbnail.
                    @Override
                    public void onError() {
                        // do nothing
                    }
                });
            }
        };
        mHandler.postDelayed(mPendingAction, IMAGE_DELAY_MS);
    }

    private void scheduleBitmapLoad() {
        final PanoramaFeedView feedView = (PanoramaFeedView) view;
        final FeedBean feedBean = (FeedBean) feed;

        if (feedView == null || feedBean == null) {
            return;
        }

        mPendingAction = new Runnable() {
            @Override
            public void run() {
                mImageLoader.loadBitmap(new PanoramaImageLoader.BitmapReadyCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (feedView == null || feedBean == null) {
                            return;
                        }
                        feedView.showPanorama(bitmap, feedBean.cameraAngle());
                    }
                });
            }
        };
        mHandler.postDelayed(mPendingAction, IMAGE_DELAY_MS);
    }

    @Override
    public void onStart() {
        // After onStart no scheduled load runs until bindView schedules a new one, and a panorama
        // already shown is stopped.
        mHandler.removeCallbacks(mPendingAction);

        PanoramaFeedView feedView = (PanoramaFeedView) view;

        if (feedView != null) {
            feedView.stopPanorama();
        }
    }

    @Override
    public void onClick() {
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        FeedBean data = (FeedBean) feed;

        if (feedView == null || data == null) {
            return;
        }

        // Without a network only the no-network notice is shown; the detail event below is posted
        // in both branches.
        if (!NetworkUtils.isNetworkConnected()) {
            feedView.showNoNetwork();
        } else {
            Bundle payload = new Bundle();
            // The opened page receives the feed id under the key feedId.
            payload.putInt("feedId", data.getId());

            feedView.openPage(data.getUrl(), payload);
        }

        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(data.getId(),
                data.getResourceId(), 0,
                data.getResourceType(), data.geteType().getType(),
                data.getTitle(), getPosition(), data.getFrom()));

    }

    @Override
    public void onShown() {
        super.onShown();
        // Unlike bindView, this does not check feed for null, so a feed must be set before
        // onShown.
        FeedBean data = (FeedBean) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(data.getId(), data.getResourceId(), 0,
                data.getResourceType(), data.geteType().getType(), data.getTitle(),
                getPosition(), data.getFrom()));
    }

    /**
     * Pause, stop, create and stop-loading each run the base class first and then forward to the
     * view, skipping it when the view is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        if (feedView != null) {
            feedView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        if (feedView != null) {
            feedView.onStop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        if (feedView != null) {
            feedView.onCreate();
        }
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        if (feedView != null) {
            feedView.onStopLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending task is cancelled before the loader is released, so it cannot start after
        // teardown.
        mHandler.removeCallbacks(mPendingAction);
        PanoramaFeedView feedView = (PanoramaFeedView) view;
        if (feedView != null) {
            feedView.onDestroy();
        }

        if (mImageLoader != null) {
            mImageLoader.release();
        }
    }
}
