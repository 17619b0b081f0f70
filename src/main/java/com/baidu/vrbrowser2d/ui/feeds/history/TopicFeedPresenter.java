/*
 * Presents a "topic" recommendation card: it pushes a TopicFeedBean's title and item list into a
 * TopicFeedView, turns taps into page navigation and posts analytics events on the default
 * EventBus. The view holder calls onMoreClick, onItemClick and reportItemShow, while bindView and
 * onShown override FeedPresenter hooks. The methods cast the inherited feed to TopicFeedBean and
 * view to TopicFeedView, so the presenter must be built with a topic feed and attached to a view
 * implementing that interface. Card-level events carry action index 0 and item events carry the
 * item's position plus one, so the two never share an index.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.net.Uri;
import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.TopicFeedBean;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 历史推荐- 主题推荐位 Presenter
 */
public class TopicFeedPresenter extends FeedPresenter {

    @KeepConstructor
    public TopicFeedPresenter(Feed feed, Bundle extra) {
        super(feed, extra);
    }

    // 点击 '更多' 等
    public void onMoreClick() {
        // Navigation runs before the event is posted; the click source value is passed through
        // unchanged as "topic_click_from".
        openTopicPage(4);// 点击 '更多' topic 跳转

        TopicFeedBean feed = (TopicFeedBean) this.feed;
        // Card-level event: the resource id, type and module name come from the feed itself, not
        // from any item, and the action index is fixed at 0.
        EventBus.getDefault().post(new FeedEvent.FeedItemEvent(
                feed.getId(),
                feed.getResourceId(),
                0,// 行为索引
                feed.getResourceType(),
                feed.geteType().getType(),
                feed.getTitle(),// 模块名称
                getPosition(),// 模块索引
                feed.getFrom()// 推荐源码
        ));
    }

    /**
     * Opens the tapped item and reports the click; with a null URL nothing is opened or reported.
     * index is the adapter position supplied by the view holder.
     */
    public void onItemClick(int index, TopicFeedBean.TopicItemBean item) {
        String url = item.getUrl();
        if (url != null) {
            Uri urlUri = Uri.parse(url);
            ArrayList<Integer> videoIdList = new ArrayList<>();

            // Only a host of "video", in any letter case, triggers the video path; for any other
            // or missing host the list stays empty.
            if (urlUri.getHost() != null && urlUri.getHost().equalsIgnoreCase("video")) {// 视频预先创建videolist
                TopicFeedBean history = (TopicFeedBean) this.feed;
                List<TopicFeedBean.TopicItemBean> list = history.getList();// topic item 集合
                for (TopicFeedBean.TopicItemBean bean : list) {
                    // Each item's resource id must parse as an int, because the whole card's ids
                    // are sent as the playlist, not just the tapped one.
                    videoIdList.add(Integer.parseInt(bean.getResourceId()));
                }
            }

            // Also false when the host is "video" but the card has no items, in which case the URL
            // is opened as a plain page.
            if (!videoIdList.isEmpty()) {// 播放视频，携带视频列表
                Bundle extra = new Bundle();
                extra.putInt("videoId", item.getId());
                extra.putIntegerArrayList("videoIdList", videoIdList);
                extra.putInt("pageFrom", 9);
                // The card title doubles as the page extent for the video page.
                extra.putString("pageExtent", getPageExtent());

                ((TopicFeedView) view).openVideoPage(item.getUrl(), extra);
            } else {
                // 打开二级页面
                ((TopicFeedView) view).openPage(item.getUrl());
            }

            TopicFeedBean feed = (TopicFeedBean) this.feed;
            // Item event: with index 0 the action index sent is 1, keeping 0 for the card-level
            // events above.
            EventBus.getDefault().post(new FeedEvent.FeedItemEvent(
                    feed.getId(),
                    item.getResourceId(),
                    index + 1,// 行为索引
                    item.getResourceType(),
                    feed.geteType().getType(),
                    item.getTitle(),// 模块名称
                    getPosition(),// 模块索引
                    feed.getFrom()// 推荐源码type
            ));
        }
    }

    /**
     * Called by the adapter each time an item view is attached, so scrolling an item out and back
     * in reports it again.
     */
    public void reportItemShow(int index, TopicFeedBean.TopicItemBean item) {
        TopicFeedBean feed = (TopicFeedBean) this.feed;
        EventBus.getDefault().post(new FeedEvent.FeedItemDetailEvent(
                feed.getId(),
                item.getResourceId(),
                index + 1,// 行为索引
                item.getResourceType(),
                feed.geteType().getType(),
                item.getTitle(),// 模块名称
                getPosition(),// 模块索引
                feed.getFrom()// 推荐源码type
        ));
    }

    private String getPageExtent() {
        TopicFeedBean feed = (TopicFeedBean) this.feed;
        return feed.getTitle();
    }

    // 打开二级页面
    private void openTopicPage(int clickFrom) {
        // Goes through openVideoPage so the extras can be attached to the feed's own URL.
        TopicFeedBean feed = (TopicFeedBean) this.feed;

        Bundle extra = new Bundle();
        extra.putString("topic_title", feed.getTitle());
        extra.putInt("topic_click_from", clickFrom);
        ((TopicFeedView) view).openVideoPage(feed.getUrl(), extra);
    }

    /**
     * Refreshes the card on bind: title and items first, then the list is reset to position 0
     * before any offset scroll.
     */
    @Override
    public void bindView(boolean scrolling) {
        TopicFeedView view = (TopicFeedView) this.view;
        TopicFeedBean history = (TopicFeedBean) this.feed;
        List<TopicFeedBean.TopicItemBean> dataList = history.getList();

        view.setTitle(history.getTitle());
        view.setItems(dataList);
        view.scrollToStart();
        // With 3 or more items the list is shifted by one step; with 0, 1 or 2 items, or a null
        // list, it stays at the start.
        if (dataList != null && dataList.size() > 2) {
            view.scrollToNextItem();
        }

        // The card-level show event is posted only when binding outside a scroll; onShown posts
        // the same event otherwise.
        if (!scrolling) {
            EventBus.getDefault().post(new FeedEvent.FeedItemDetailEvent(
                    history.getId(),
                    history.getResourceId(),
                    0,// 行为索引
                    history.getResourceType(),
                    history.geteType().getType(),
                    history.getTitle(),// 模块名称
                    getPosition(),// 模块索引
                    history.getFrom()// 推荐源码
            ));
        }
    }

    @Override
    public void onShown() {
        TopicFeedBean history = (TopicFeedBean) this.feed;
        EventBus.getDefault().post(new FeedEvent.FeedItemDetailEvent(
                history.getId(),
                history.getResourceId(),
                0,// 行为索引
                history.getResourceType(),
                history.geteType().getType(),
                history.getTitle(),// 模块名称
                getPosition(),// 模块索引
                history.getFrom()// 推荐源码
        ));
    }
}
