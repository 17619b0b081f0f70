/*
 * Presents a topic feed card that holds a list of items: onAttach fills the view's header and list
 * and reports exposure when the list is idle, and onScrollEnd reports exposure again. Taps on the
 * topic, the show-all control, the more control and single items go through TopicFeedView
 * navigation and post FeedEvent reports on the EventBus. Feed-level events carry 0 as position,
 * and item events carry the item index plus one. Every method casts mFeed to TopicFeedBean and
 * mView to TopicFeedView, so both must be set with those types before any call.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.net.Uri;
import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.TopicFeedBean;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.TopicFeedView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TopicFeedPresenter extends BaseFeedPresenter {

    /**
     * Shared by every instance: once one topic presenter has played the scroll animation, attaches
     * and scroll ends of all other topic cards skip it.
     */
    private static boolean viewInitialized = false;


    @KeepConstructor
    public TopicFeedPresenter(BaseFeedBean feed, Bundle feedData) {
        super(feed, feedData);
    }


    public void openTopic() {
        openTopicPage(1);

        TopicFeedBean feedBean = (TopicFeedBean) mFeed;

        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(feedBean.getId(),
                feedBean.getResourceId(), 0,
                feedBean.getResourceType(), feedBean.geteType().getType(),
                feedBean.getTitle(), getFeedPosition(), feedBean.getFrom()));
    }

    public void onListItemClick(int position, TopicFeedBean.TopicItemBean listItem) {
        // A null URL returns early, so neither navigation nor a detail event happens.
        String itemUrl = listItem.getUrl();
        if (itemUrl == null) {
            return;
        }

        Uri itemUri = Uri.parse(itemUrl);
        ArrayList<Integer> videoIdList = new ArrayList<>();
        // Only a URI whose host is video, ignoring case, collects ids; each item's resource id is
        // parsed as an int, so a non-numeric id throws NumberFormatException. Example: items with
        // resource ids 5, 8 and 9 give the list [5, 8, 9].
        if (itemUri.getHost() != null && itemUri.getHost().equalsIgnoreCase("video")) {
            TopicFeedBean feedBean = (TopicFeedBean) mFeed;
            for (TopicFeedBean.TopicItemBean item : feedBean.getList()) {
                videoIdList.add(Integer.parseInt(item.getResourceId()));
            }
        }

        // An empty list, from a non-video host or a topic with no items, falls back to navigating
        // without a payload.
        if (!videoIdList.isEmpty()) {
            Bundle payload = new Bundle();
            payload.putInt("videoId", listItem.getId());
            payload.putIntegerArrayList("videoIdList", videoIdList);

            ((TopicFeedView) mView).navigate(listItem.getUrl(), payload);
        } else {
            ((TopicFeedView) mView).navigate(listItem.getUrl());
        }

        TopicFeedBean feedBean = (TopicFeedBean) mFeed;
        // The position is reported 1-based: tapping the first item, position 0, reports 1.
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(feedBean.getId(),
                listItem.getResourceId(), (position + 1),
                listItem.getResourceType(), feedBean.geteType().getType(),
                listItem.getTitle(), getFeedPosition(), feedBean.getFrom()));
    }

    public void onShowAll() {
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;
        // The id event is posted before navigating, whereas openTopic navigates first and reports
        // afterwards.
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(feedBean.getId()));
        openTopicPage(2);
    }

    public void onMoreClick() {
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;
        // Only reports the click; no navigation happens here.
        EventBus.getDefault().post(new FeedEvent.FeedClickEvent(feedBean.getId()));
    }

    public void reportItemExposure(int position, TopicFeedBean.TopicItemBean listItem) {
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;
        // Uses the same 1-based position as item clicks, so item exposures and clicks line up.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(feedBean.getId(), listItem.getResourceId(), position + 1,
                listItem.getResourceType(), feedBean.geteType().getType(),
                listItem.getTitle(), getFeedPosition(), feedBean.getFrom()));
    }

    private void openTopicPage(int fromButton)  {
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;

        Bundle payload = new Bundle();
        payload.putString("topic_title", feedBean.getTitle());
        // The destination page learns which control opened it: 1 from openTopic, 2 from onShowAll.
        payload.putInt("topic_click_from", fromButton);

        TopicFeedView feedView = (TopicFeedView) mView;
        feedView.navigate(feedBean.getUrl(), payload);
    }

    @Override
    public void onAttach(boolean isPageScrolling) {
        super.onAttach(isPageScrolling);

        // Nothing here checks mView or mFeed for null, so both must be set before the view
        // attaches.
        TopicFeedView feedView = (TopicFeedView) mView;
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;

        feedView.setTopTitle(feedBean.getTitle());
        feedView.setTopDescribe(feedBean.getDesc());
        feedView.setTopImage(feedBean.getThumbnail());
        // Items are set before adjustView so the reset list shows this feed's list.
        feedView.setTopicList(feedBean.getList());
        feedView.adjustView();

        if (!isPageScrolling) {
            // Only send the exposure event when the list is not scrolling.
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(feedBean.getId(), feedBean.getResourceId(), 0,
                    feedBean.getResourceType(), feedBean.geteType().getType(), feedBean.getTitle(),
                    getFeedPosition(), feedBean.getFrom()));

            // Tied to the same non-scrolling condition as the exposure event. onScrollEnd is another
            // path that reaches it.
            initViewOnce();
        }
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        TopicFeedBean feedBean = (TopicFeedBean) mFeed;
        // Exposure is reported at each scroll end, independent of any report already made by
        // onAttach.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(feedBean.getId(), feedBean.getResourceId(), 0,
                feedBean.getResourceType(), feedBean.geteType().getType(), feedBean.getTitle(),
                getFeedPosition(), feedBean.getFrom()));

        initViewOnce();
    }

    /**
     * Runs the view initialization only once per process, since the flag is static.
     */
    private void initViewOnce() {
        // No per-instance check is made, so whichever topic presenter reaches this first plays the
        // animation on its own view.
        if (!viewInitialized) {
            viewInitialized = true;
            TopicFeedView feedView = (TopicFeedView) mView;
            feedView.showScrollAnimation();
        }
    }
}
