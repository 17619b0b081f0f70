/*
 * Presents a horizontal strip of topic items in HorizonFeedView. Item clicks open the item URL
 * with its title and a click-source value of 3, and header clicks open the feed URL with the feed
 * title. Exposures, clicks and feed-level shows are posted as FeedEvents. A static flag shared by
 * every instance lets maybeShowMore ask the view for its "more" hint at most once for as long as
 * the class stays loaded, whether it is reached from a non-scroll bindView or from onShown.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.HorizonFeedBean;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.HorizonFeedView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HorizonFeedPresenter extends FeedPresenter {
    /**
     * Static and never reset here, so once one instance sets it, no horizon feed shows the hint
     * again.
     */
    static private boolean listReported = false;

    @KeepConstructor
    public HorizonFeedPresenter(Feed bean, Bundle bundle) {
        super(bean, bundle);
    }

    // 点击图片
    public void onItemClick(int index, HorizonFeedBean.HorizonItemBean horizonItemBean) {
        // These extras are passed to the view's openUrl together with the item URL.
        Bundle b = new Bundle();
        b.putString("topic_title", horizonItemBean.getTitle());
        b.putInt("topic_click_from", 3);
        ((HorizonFeedView)view).openUrl(horizonItemBean.getUrl(), b);
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        // Item-level detail event with a one-based index, posted after navigation is requested.
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(
                horizonFeedBean.getId(), horizonItemBean.getResourceId(), index + 1,
                horizonItemBean.getResourceType(), horizonFeedBean.geteType().getType(), horizonItemBean.getTitle(),
                getPosition(),
                horizonFeedBean.getFrom()
        ));
    }

    /**
     * Opens the feed's own URL with only the title extra and reports just the feed id.
     */
    public void onHeaderClick() {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        Bundle b = new Bundle();
        b.putString("topic_title", horizonFeedBean.getTitle());
        ((HorizonFeedView) view).openUrl(horizonFeedBean.getUrl(), b);
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(horizonFeedBean.getId()));
    }

    // 点击更多
    public void onMoreClick() {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        // Only reports the click; no navigation happens here.
        EventBus.getDefault().post(new FeedEvent.FeedClickEvent(horizonFeedBean.getId()));
    }

    // 每一个图片出现在视野范围内触发
    public void onItemExpose(int index, HorizonFeedBean.HorizonItemBean horizonItemBean) {
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                horizonFeedBean.getId(), horizonItemBean.getResourceId(), index + 1,
                horizonItemBean.getResourceType(), horizonFeedBean.geteType().getType(), horizonItemBean.getTitle(),
                getPosition(),
                horizonFeedBean.getFrom()
        ));
    }

    @Override
    public void bindView(boolean isScroll) {
        super.bindView(isScroll);
        HorizonFeedView w = (HorizonFeedView)view;
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        // Unlike the album presenter, the list is set even when it is empty.
        w.setItems(horizonFeedBean.getList());
        if (TextUtil.isNullOrEmptyWithTrim(horizonFeedBean.getUrl())) {
            w.setMoreVisible(false);
        } else {
            w.setMoreVisible(true);
        }
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                    horizonFeedBean.getId(), horizonFeedBean.getResourceId(), 0,
                    horizonFeedBean.getResourceType(), horizonFeedBean.geteType().getType(), "",
                    getPosition(),
                    horizonFeedBean.getFrom()));
            // Tried before w.refresh(), and only on binds not caused by scrolling.
            maybeShowMore();
        }
        w.refresh();
    }

    @Override
    public void onShown() {
        super.onShown();
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                horizonFeedBean.getId(), horizonFeedBean.getResourceId(), 0,
                horizonFeedBean.getResourceType(), horizonFeedBean.geteType().getType(), "",
                getPosition(),
                horizonFeedBean.getFrom()));
        // onShown also tries, so a feed first bound by scrolling can still trigger the hint when
        // shown.
        maybeShowMore();
    }

    // runs once per process, shared by all horizon feeds
    private void maybeShowMore() {
        // The flag is set before the item count is checked, so the first feed to get here uses up
        // the only chance. For example, a first feed with 3 items shows no hint, and a later feed
        // with 10 items shows none either.
        if (listReported) {
            return;
        }
        listReported = true;
        HorizonFeedBean horizonFeedBean = (HorizonFeedBean) feed;
        List<HorizonFeedBean.HorizonItemBean> items = horizonFeedBean.getList();
        // The hint needs 5 or more items.
        if (items != null && items.size() > 4) {
            ((HorizonFeedView) view).showMoreHint();
        }
    }
}
