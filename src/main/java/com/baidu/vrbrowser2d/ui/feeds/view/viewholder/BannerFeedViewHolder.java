/*
 * Sizes and wires the banner row of a feed: setBanner finds the banner pager in the item view,
 * sets its height from the screen width and hands it this holder's presenter, which must be a
 * BannerFeedPresenter or null for the cast to succeed.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BannerFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerFeedView;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerViewPager;

public class BannerFeedViewHolder extends BaseFeedViewHolder implements BannerFeedView {

    @NotProguard
    public BannerFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setBanner() {
        BannerViewPager banner = (BannerViewPager) getConvertView().findViewById(R.id.banner_pager);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();

        DisplayMetrics dm = getConvertView().getContext().getResources().getDisplayMetrics();
        float padding = getConvertView().getContext().getResources().getDimension(R.dimen.banner_padding);
        // Only the padding is cast, so it is truncated before doubling: with 16.5 px of padding a
        // 1080 px screen gives 1080 - 32 = 1048.
        int width = dm.widthPixels - (int) padding * 2;
        // Keeps a 146.7:344 aspect ratio and truncates: a 1048 px width gives 1048 * 146.7 / 344 =
        // 446.9, so 446.
        int height = (int) (width * 146.7 / 344);
        layoutParams.height = height;
        LogUtils.d("banner", "width: " + String.valueOf(width) + ", height: " + String.valueOf(height));

        banner.setLayoutParams(layoutParams);
        banner.setTag("banner");
        banner.setPresenter((BannerFeedPresenter) mPresenter);
    }
}
