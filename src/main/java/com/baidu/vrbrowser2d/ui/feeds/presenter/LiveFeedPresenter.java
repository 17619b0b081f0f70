package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.LiveFeed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.LiveFeedView;

import org.greenrobot.eventbus.EventBus;

public class LiveFeedPresenter extends FeedPresenter {
    @KeepConstructor
    public LiveFeedPresenter(Feed bean, Bundle bundle) {
        super(bean, bundle);
    }

    // 点击图片
    public void onItemClick(int index, LiveFeed.LiveItemBean LiveItemBean) {
        ((LiveFeedView) view).openUrl(LiveItemBean.getUrl());
        LiveFeed liveFeed = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(
                liveFeed.getId(), LiveItemBean.getResourceId(), index + 1,
                LiveItemBean.getResourceType(), liveFeed.geteType().getType(), LiveItemBean.getTitle(),
                getPosition(),
                liveFeed.getFrom()
        ));
    }

    public void onLiveClick() {
        LiveFeed liveFeed = (LiveFeed) feed;
        ((LiveFeedView) view).openUrl(liveFeed.getUrl());
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(liveFeed.getId()));
    }

    // 点击更多
    public void onMoreClick() {
        LiveFeed liveFeed = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedClickEvent(liveFeed.getId()));
    }

    // 每一个图片出现在视野范围内触发
    public void onItemExpose(int index, LiveFeed.LiveItemBean LiveItemBean) {
        LiveFeed liveFeed = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                liveFeed.getId(), LiveItemBean.getResourceId(), index + 1,
                LiveItemBean.getResourceType(), liveFeed.geteType().getType(), LiveItemBean.getTitle(),
                getPosition(),
                liveFeed.getFrom()
        ));
    }


    @Override
    public void bindView(boolean isScroll) {
        super.bindView(isScroll);
        LiveFeedView w = (LiveFeedView) view;
        LiveFeed liveFeed = (LiveFeed) feed;
        if (liveFeed.getList().size() > 0) {
            w.setItems(liveFeed.getList());
        }
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                    liveFeed.getId(), liveFeed.getResourceId(), 0,
                    liveFeed.getResourceType(), liveFeed.geteType().getType(), "",
                    getPosition(),
                    liveFeed.getFrom()));
        }
        ((LiveFeedView) view).refresh();
    }

    @Override
    public void onShown() {
        super.onShown();
        LiveFeed liveFeed = (LiveFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                liveFeed.getId(), liveFeed.getResourceId(), 0,
                liveFeed.getResourceType(), liveFeed.geteType().getType(), "",
                getPosition(),
                liveFeed.getFrom()));
    }
}
