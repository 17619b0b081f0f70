/*
 * Presents a horizontally scrolling feed row. On attach it fills the view with items, and allows
 * pull-left only when the feed has a non-blank URL. When not scrolling, it also posts a row
 * display event and may show a scroll hint. Item clicks navigate to the item URL and report a
 * 1-based position. Pulling left opens the feed URL with its title under "topic_title" and reports
 * it. The scroll hint is offered at most once per process through a static flag, and only shown
 * for rows with more than four items.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.HorizonFeedBean;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.feeds.view.HorizontalFeedView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HorizontalFeedPresenter extends BaseFeedPresenter {
    /**
     * Static, so every instance shares it: once any row has tried the hint, no row shows it again.
     */
    private static boolean sScrollTipShown = false;

    @NotProguard
    public HorizontalFeedPresenter(BaseFeedBean feed, Bundle bundle) {
        super(feed, bundle);
    }

    public void handleItemClick(int position, HorizonFeedBean.HorizonItemBean listBean) {
        ((HorizontalFeedView) mView).navigateUrl(listBean.getUrl());
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) mFeed;
        // Positions are reported 1-based, so the first item is 1.
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentClick(horizonFeedBean.getId(), listBean.getResourceId(), position+1, listBean.getResourceType(),
                horizonFeedBean.geteType().getType(), listBean.getTitle(), getFeedPosition(), horizonFeedBean.getFrom()));
    }

    public void handlePullLeftRefresh() {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) mFeed;
        Bundle args = new Bundle();
        args.putString("topic_title", horizonFeedBean.getTitle());
        ((HorizontalFeedView) mView).navigateUrl(horizonFeedBean.getUrl(), args);
        EventBus.getDefault().post(new FeedsStatisticEvent.PullLeftRefresh(horizonFeedBean.getId()));
    }

    public void onPullLeftScrollEnd() {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) mFeed;
        EventBus.getDefault().post(new FeedsStatisticEvent.PullLeftEnd(horizonFeedBean.getId()));
    }

    public void listItemAttached(int position, HorizonFeedBean.HorizonItemBean listBean) {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) mFeed;
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentDisplay(horizonFeedBean.getId(), listBean.getResourceId(), position+1, listBean.getResourceType(),
                horizonFeedBean.geteType().getType(), listBean.getTitle(), getFeedPosition(), horizonFeedBean.getFrom()));
    }

    @Override
    public void onAttach(boolean isScrolling) {
        super.onAttach(isScrolling);
        HorizontalFeedView view = (HorizontalFeedView) mView;
        HorizonFeedBean horizontalFeedBean = (HorizonFeedBean) mFeed;
        view.setList(horizontalFeedBean.getList());
        // A null, empty or whitespace-only URL turns pull-left off, since there is nowhere to
        // navigate.
        if (TextUtil.isNullOrEmptyWithTrim(horizontalFeedBean.getUrl())) {
            view.enablePullLeft(false);
        } else {
            view.enablePullLeft(true);
        }
        if (!isScrolling) {
            // The row-level event uses the feed's own ids with position 0 and an empty title
            // instead of an item's.
            EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentDisplay(horizontalFeedBean.getId(), horizontalFeedBean.getResourceId(), 0, horizontalFeedBean.getResourceType(),
                    horizontalFeedBean.geteType().getType(), "", getFeedPosition(), horizontalFeedBean.getFrom()));
            showScrollAnimation();
        }
        // Runs after the list and the pull-left state are set.
        view.adjustView();
    }

    @Override
    public void onScrollEnd() {
        // The superclass posts the feed display event, and this adds the row content event and the
        // hint check.
        super.onScrollEnd();
        HorizonFeedBean horizontalFeedBean = (HorizonFeedBean) mFeed;
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedContentDisplay(horizontalFeedBean.getId(), horizontalFeedBean.getResourceId(), 0, horizontalFeedBean.getResourceType(),
                horizontalFeedBean.geteType().getType(), "", getFeedPosition(), horizontalFeedBean.getFrom()));
        showScrollAnimation();
    }

    private void showScrollAnimation() {
        // The flag is set before the size check, so if the first row checked has four or fewer
        // items, the hint is used up without showing and no later row shows it.
        if(!sScrollTipShown) {
            sScrollTipShown = true;
            HorizonFeedBean horizontalFeedBean = (HorizonFeedBean) mFeed;
            List<HorizonFeedBean.HorizonItemBean> list = horizontalFeedBean.getList();
            if (list != null && list.size() > 4) {
                ((HorizontalFeedView) mView).showScrollAnimation();
            }
        }
    }
}
