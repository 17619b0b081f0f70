package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.view.View;

import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.ui.feeds.history.TopicFeedViewHolder;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedView;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Row of a FeedPresenter list. create picks the holder class of a feed type; a type without one
 * gets a plain FeedViewHolder.
 */
public class FeedViewHolder extends BaseViewHolder implements FeedView {

    private static final Map<FeedType, Class<? extends FeedViewHolder>> HOLDER_CLASSES =
            new HashMap<FeedType, Class<? extends FeedViewHolder>>() {
                {
                    put(FeedType.TOPIC_FEED, TopicFeedViewHolder.class);
                }
            };

    protected FeedPresenter presenter;

    public FeedViewHolder(View itemView) {
        super(itemView);
    }

    public static FeedViewHolder create(View itemView, FeedType feedType) {
        FeedViewHolder holder = null;
        Class<? extends FeedViewHolder> holderClass = HOLDER_CLASSES.get(feedType);
        if (holderClass != null) {
            try {
                Constructor<? extends FeedViewHolder> ctor = holderClass.getConstructor(View.class);
                holder = ctor.newInstance(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return holder != null ? holder : new FeedViewHolder(itemView);
    }

    /**
     * Links both ways, so the presenter can call back into this view. null only clears the link.
     */
    public void setPresenter(FeedPresenter presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            presenter.setView(this);
        }
    }

    public FeedPresenter getPresenter() {
        return presenter;
    }

    /**
     * Draws the presenter's feed. It binds as while scrolling, so the feed is reported only when
     * its row is attached.
     */
    public void render() {
        if (presenter != null) {
            presenter.bindView(true);
        }
    }

    /**
     * Called when the row is recycled, before its presenter is cleared.
     */
    public void recycle() {
    }

    public View getView() {
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
