/*
 * Keeps a copy of the image URLs, and a self-reposting Runnable on the main handler turns to the
 * next page while mScrolling is set. mAutoTurn is true only around the timer's setCurrentItem
 * call, so the page listener can tell timer turns from swipes. mShownByTimer carries that mark
 * until a tap reports it. startScroll and stopScroll start and end the chain, and detaching from
 * the window stops it.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BannerFeedPresenter;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner feed's pager: one image a page, turned every SCROLL_INTERVAL_MS while scrolling is
 * on. Page shows and taps go to the BannerFeedPresenter, marked as automatic or by the user.
 */
public class BannerViewPager extends ViewPager implements BannerView {

    private static final int SCROLL_INTERVAL_MS = 3000;

    private final List<String> mUrls = new ArrayList<>();
    private final Handler mHandler = new Handler();
    private BannerFeedPresenter mPresenter;
    private boolean mScrolling;
    /**
     * True while a page change comes from the timer rather than from the user's swipe.
     */
    private boolean mAutoTurn;
    /**
     * Whether the page on show was turned to by the timer; a tap reports it with the click.
     */
    private boolean mShownByTimer;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            // With fewer than two images, nothing is turned and the chain is not reposted; only
            // startScroll restarts it. Example with 3 images on page 2: (2 + 1) % 3 = 0, so the
            // banner wraps back to the first page.
            if (mScrolling && mUrls.size() > 1) {
                mAutoTurn = true;
                setCurrentItem((getCurrentItem() + 1) % mUrls.size(), true);
                mAutoTurn = false;
                // Reposting itself keeps a turn every 3000 ms until stopScroll removes it or the
                // check above fails.
                mHandler.postDelayed(this, SCROLL_INTERVAL_MS);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ImageAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page listener runs during setCurrentItem, so mAutoTurn is still true here
                // for timer turns and false for swipes.
                mShownByTimer = mAutoTurn;
                if (mPresenter != null) {
                    mPresenter.onImageDisplay(position, mAutoTurn);
                }
            }
        });
    }

    public void setPresenter(BannerFeedPresenter presenter) {
        mPresenter = presenter;
        // presenter must be non-null here, unlike the null checks on mPresenter elsewhere.
        presenter.setView((BannerView) this);
    }

    @Override
    public void setImages(List<String> urls) {
        // The URLs are copied into the pager's own list, so later changes to the caller's list
        // don't change the pages.
        mUrls.clear();
        mUrls.addAll(urls);
        // getItemPosition returns POSITION_NONE, so every page is rebuilt from the new list.
        getAdapter().notifyDataSetChanged();
        // Reset so that a tap on the first page of a new image set is reported as shown by the
        // user.
        mShownByTimer = false;
        setCurrentItem(0, false);
    }

    @Override
    public void navigate(String url) {
        ActivityRouterHelper.navigate(getContext(), url);
    }

    @Override
    public void navigate(Bundle args) {
        ActivityRouterHelper.navigate(getContext(), args);
    }

    @Override
    public void startScroll() {
        // The pending turn is removed first, so repeated starts don't run two chains at once.
        mHandler.removeCallbacks(mTurnPage);
        mScrolling = true;
        mHandler.postDelayed(mTurnPage, SCROLL_INTERVAL_MS);
    }

    @Override
    public void stopScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mTurnPage);
    }

    @Override
    public void showInstallTip(String name) {
        new AlertDialog.Builder(getContext())
                .setMessage(name)
                .setPositiveButton(R.string.install_apk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onYesClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onNoClick();
                    }
                })
                .show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the handler doesn't keep turning pages after the view leaves the
        // window.
        stopScroll();
        super.onDetachedFromWindow();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView, so the page is matched to its view by
            // identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the images change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            NetworkImageView imageView = new NetworkImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            DownloadManager.getInstance().DisplayImage(mUrls.get(position), imageView,
                    R.mipmap.normal_feed_default, R.mipmap.normal_feed_default);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        // position is captured when the page is built; it stays valid because
                        // setImages rebuilds every page.
                        mPresenter.onImageClick(position, mShownByTimer);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
