/*
 * Binds a card feed bean to its normal feed view and reports display and click statistics through
 * the default EventBus. onAttach fills in the view and posts a display event only when the list is
 * not flinging. onScrollEnd posts the same display event once scrolling stops. onClick either
 * navigates to the bean's url or shows a no-network toast, and posts a click event in both cases.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.CardFeedBean;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.feeds.view.NormalFeedView;

import org.greenrobot.eventbus.EventBus;

/**
 * normal feed presenter
 */

public class NormalFeedPresenter extends BaseFeedPresenter {

    @NotProguard
    public NormalFeedPresenter(BaseFeedBean feed, Bundle args) {
        super(feed, args);
    }

    @Override
    public void onAttach(boolean isFling) {
        super.onAttach(isFling);
        // The casts assume the view is a NormalFeedView and the feed a CardFeedBean; any other
        // type throws ClassCastException here.
        NormalFeedView view = (NormalFeedView) mView;
        CardFeedBean bean = (CardFeedBean) mFeed;
        view.setHeight();
        view.setThumbnail(bean.getThumbnail());
        view.setLabel(bean.getLabel());
        view.setTitle(bean.getTitle());

        // While flinging, the display event is skipped for rows that only pass by; onScrollEnd
        // posts it once the list settles.
        if (!isFling) {
            EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentDisplay(bean.getId(),
                    bean.getResourceId(), 0, bean.getResourceType(),
                    bean.geteType().getType(),
                    bean.getTitle(), getFeedPosition(), bean.getFrom()));
        }
    }

    @Override
    public void onClick() {
        NormalFeedView view = (NormalFeedView) mView;
        CardFeedBean bean = (CardFeedBean) mFeed;
        if (!NetworkHelper.isNetworkAvailable()) {
            view.showNoNetworkToast();
        } else {
            view.navigateToActivity(bean.getUrl());
        }
        // The click event is posted whether or not navigation happened, so taps made without a
        // network are still counted.
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentClick(bean.getId(),
                bean.getResourceId(), 0, bean.getResourceType(),
                bean.geteType().getType(),
                bean.getTitle(), getFeedPosition(), bean.getFrom()));
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        CardFeedBean bean = (CardFeedBean) mFeed;
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentDisplay(bean.getId(),
                bean.getResourceId(), 0, bean.getResourceType(),
                bean.geteType().getType(),
                bean.getTitle(), getFeedPosition(), bean.getFrom()));
    }
}
