/*
 * Presents a live feed of items, building on BaseFeedPresenter's view (mView), feed (mFeed) and
 * position (getFeedPosition). onAttach pushes a non-empty live list to LiveFeedView and reports a
 * feed-level exposure on non-scroll attaches, then always calls adjustView. onScrollEnd posts the
 * same feed-level event. Item clicks and live clicks navigate and report, while "more" clicks only
 * report.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.LiveFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.LiveFeedView;

import org.greenrobot.eventbus.EventBus;

public class LiveFeedPresenter extends BaseFeedPresenter {
    @KeepConstructor
    public LiveFeedPresenter(BaseFeedBean bean, Bundle bundle) {
        // Takes a BaseFeedBean and hands it to BaseFeedPresenter along with the Bundle.
        super(bean, bundle);
    }

    // 点击图片
    public void onItemClick(int index, LiveFeed.LiveItemBean liveItemBean) {
        ((LiveFeedView) mView).navigate(liveItemBean.getUrl());
        // The cast assumes the bean given to the constructor is a LiveFeed.
        LiveFeed liveFeed = (LiveFeed) mFeed;
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(
                liveFeed.getId(), liveItemBean.getResourceId(), index + 1,
                liveItemBean.getResourceType(), liveFeed.geteType().getType(), liveItemBean.getTitle(),
                getFeedPosition(),
                liveFeed.getFrom()
        ));
    }

    /**
     * Navigates to the feed's own URL and reports only its id.
     */
    public void onLiveClick() {
        LiveFeed liveFeed = (LiveFeed) mFeed;
        ((LiveFeedView) mView).navigate(liveFeed.getUrl());
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(liveFeed.getId()));
    }

    // 点击更多
    public void onMoreClick() {
        LiveFeed liveFeed = (LiveFeed) mFeed;
        // Only reports the click; no navigation happens here.
        EventBus.getDefault().post(new FeedEvent.FeedClickEvent(liveFeed.getId()));
    }

    // 每一个图片出现在视野范围内触发
    public void onItemExpose(int index, LiveFeed.LiveItemBean liveItemBean) {
        LiveFeed liveFeed = (LiveFeed) mFeed;
        // Item exposure with a one-based index and the item's resource id and title.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                liveFeed.getId(), liveItemBean.getResourceId(), index + 1,
                liveItemBean.getResourceType(), liveFeed.geteType().getType(), liveItemBean.getTitle(),
                getFeedPosition(),
                liveFeed.getFrom()
        ));
    }


    @Override
    public void onAttach(boolean isScroll) {
        super.onAttach(isScroll);
        LiveFeedView w = (LiveFeedView) mView;
        LiveFeed liveFeed = (LiveFeed) mFeed;
        // An empty list leaves the view's current list in place; a null list would throw on
        // size().
        if (liveFeed.getList().size() > 0) {
            w.setLiveList(liveFeed.getList());
        }
        // Scroll-driven attaches skip this report; onScrollEnd covers them.
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                    liveFeed.getId(), liveFeed.getResourceId(), 0,
                    liveFeed.getResourceType(), liveFeed.geteType().getType(), "",
                    getFeedPosition(),
                    liveFeed.getFrom()));
        }
        // Runs on every attach, including scroll-driven ones.
        w.adjustView();
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        LiveFeed liveFeed = (LiveFeed) mFeed;
        // Feed-level report with index 0 and an empty title, posted after BaseFeedPresenter's own
        // onScrollEnd.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                liveFeed.getId(), liveFeed.getResourceId(), 0,
                liveFeed.getResourceType(), liveFeed.geteType().getType(), "",
                getFeedPosition(),
                liveFeed.getFrom()));
    }
}
