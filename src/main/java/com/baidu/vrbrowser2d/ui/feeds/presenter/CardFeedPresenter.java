/*
 * Binds a single card feed into CardFeedView and reports its exposure and clicks through EventBus.
 * bindView resets the view first and then sets thumbnail, label, title and mask fields, so the
 * reset cannot override the new values. A click opens the card URL with the feed id attached, or
 * shows a no-network message when offline. In both cases a detail event is reported.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.CardFeedBean;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.CardFeedView;

import org.greenrobot.eventbus.EventBus;

public class CardFeedPresenter extends FeedPresenter {
    @KeepConstructor
    public CardFeedPresenter(Feed bean, Bundle bundle) {
        super(bean, bundle);
    }

    @Override
    public void bindView(boolean isScroll) {
        super.bindView(isScroll);

        CardFeedView w = (CardFeedView) view;
        CardFeedBean cardFeedBean = (CardFeedBean) feed;

        // Runs before the setters below, so anything reset() clears is then overwritten with this
        // card's values.
        w.reset();
        w.setThumbnail(cardFeedBean.getThumbnail());
        w.setLabel(cardFeedBean.getLabel());
        w.setTitle(cardFeedBean.getTitle());
        w.setMaskDesc(cardFeedBean.getMaskDesc());
        w.setMaskUrl(cardFeedBean.getMaskUrl());
        // Non-scroll binds report a feed-level exposure with index 0 and the card title; scroll
        // binds rely on onShown instead.
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                    cardFeedBean.getId(), cardFeedBean.getResourceId(), 0,
                    cardFeedBean.getResourceType(), cardFeedBean.geteType().getType(), cardFeedBean.getTitle(),
                    getPosition(),
                    cardFeedBean.getFrom()
            ));
        }
    }

    @Override
    public void onClick() {
        CardFeedView fv = (CardFeedView) view;
        CardFeedBean cardFeedBean = (CardFeedBean) feed;
        // When offline, nothing is opened, but the detail event below is still posted.
        if (!NetworkUtils.isNetworkConnected()) {
            fv.showNoNetwork();
        } else {
            Bundle bundle = new Bundle();
            // The feed id travels in the Bundle handed to the view's openUrl.
            bundle.putInt("feedId", cardFeedBean.getId());
            fv.openUrl(cardFeedBean.getUrl(), bundle);
        }
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(
                cardFeedBean.getId(), cardFeedBean.getResourceId(), 0,
                cardFeedBean.getResourceType(), cardFeedBean.geteType().getType(), cardFeedBean.getTitle(),
                getPosition(),
                cardFeedBean.getFrom()
        ));
    }

    @Override
    public void onShown() {
        super.onShown();
        CardFeedBean cardFeedBean = (CardFeedBean) feed;
        // Reports the card each time it is shown, after the base class posts its
        // FeedPositionEvent.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                cardFeedBean.getId(), cardFeedBean.getResourceId(), 0,
                cardFeedBean.getResourceType(), cardFeedBean.geteType().getType(), cardFeedBean.getTitle(),
                getPosition(),
                cardFeedBean.getFrom()
        ));
    }
}
