/*
 * Presents an album feed whose items are shown in AlbumFeedView. bindView pushes the item list,
 * shows the "more" control only when the album has a URL, and reports a feed-level exposure on
 * non-scroll binds. Item clicks, album clicks, more clicks and item exposures each post a
 * FeedEvent. Item-level events carry index + 1 with the item's resource id and title, while
 * feed-level events use index 0 and an empty title.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.feed.AlbumFeed;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.ui.feeds.view.AlbumFeedView;

import org.greenrobot.eventbus.EventBus;

public class AlbumFeedPresenter extends FeedPresenter {
    @KeepConstructor
    public AlbumFeedPresenter(Feed bean, Bundle bundle) {
        super(bean, bundle);
    }

    // 点击图片
    public void onItemClick(int index, AlbumFeed.AlbumItemBean albumItemBean) {
        ((AlbumFeedView) view).openUrl(albumItemBean.getUrl());
        // Posted after the view has been told to open the item URL; its index is one-based.
        AlbumFeed albumFeed = (AlbumFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedDetailEvent(
                albumFeed.getId(), albumItemBean.getResourceId(), index + 1,
                albumItemBean.getResourceType(), albumFeed.geteType().getType(), albumItemBean.getTitle(),
                getPosition(),
                albumFeed.getFrom()
        ));
    }

    /**
     * Opens the album's own URL and reports only the feed id, with no item details.
     */
    public void onAlbumClick() {
        AlbumFeed albumFeed = (AlbumFeed) feed;
        ((AlbumFeedView) view).openUrl(albumFeed.getUrl());
        EventBus.getDefault().post(new FeedEvent.FeedIdEvent(albumFeed.getId()));
    }

    // 点击更多
    public void onMoreClick() {
        AlbumFeed albumFeed = (AlbumFeed) feed;
        // Only reports the click; this presenter does no navigation for "more".
        EventBus.getDefault().post(new FeedEvent.FeedClickEvent(albumFeed.getId()));
    }

    // 每一个图片出现在视野范围内触发
    public void onItemExpose(int index, AlbumFeed.AlbumItemBean albumItemBean) {
        AlbumFeed albumFeed = (AlbumFeed) feed;
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                albumFeed.getId(), albumItemBean.getResourceId(), index + 1,
                albumItemBean.getResourceType(), albumFeed.geteType().getType(), albumItemBean.getTitle(), getPosition(),
                albumFeed.getFrom()
        ));
    }


    @Override
    public void bindView(boolean isScroll) {
        super.bindView(isScroll);
        AlbumFeedView w = (AlbumFeedView) view;
        AlbumFeed albumFeed = (AlbumFeed) feed;
        // An empty list leaves the view's items untouched. getList must not return null, or size()
        // throws.
        if (albumFeed.getList().size() > 0) {
            w.setItems(albumFeed.getList());
        }
        // "More" is hidden when TextUtil.isNullOrEmptyWithTrim reports the album URL as blank, so
        // there is no target to open.
        if (TextUtil.isNullOrEmptyWithTrim(albumFeed.getUrl())) {
            w.setMoreVisible(false);
        } else {
            w.setMoreVisible(true);
        }
        // Binds caused by scrolling skip this report; onShown posts the same event when the feed
        // comes into view.
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                    albumFeed.getId(), albumFeed.getResourceId(), 0,
                    albumFeed.getResourceType(), albumFeed.geteType().getType(), "",
                    getPosition(),
                    albumFeed.getFrom()));
        }
        w.refresh();
    }

    @Override
    public void onShown() {
        super.onShown();
        AlbumFeed albumFeed = (AlbumFeed) feed;
        // Same feed-level event as a non-scroll bind, posted after the base class's
        // FeedPositionEvent.
        EventBus.getDefault().post(new FeedEvent.FeedBaseEvent(
                albumFeed.getId(), albumFeed.getResourceId(), 0,
                albumFeed.getResourceType(), albumFeed.geteType().getType(), "",
                getPosition(),
                albumFeed.getFrom()));
    }

}
