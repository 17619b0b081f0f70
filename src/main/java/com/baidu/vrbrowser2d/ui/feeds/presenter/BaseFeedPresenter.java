/*
 * Base for feed item presenters and the factory that picks a subclass by feed type. newInstance
 * uses the ordinal of the feed's type as an index into SUBCLASSES and calls the chosen class's
 * public (BaseFeedBean, Bundle) constructor by reflection. The order of SUBCLASSES must therefore
 * match the declaration order of FeedType. Apart from display statistics on attach (when not
 * scrolling) and on scroll end, the lifecycle hooks do nothing here and exist for subclasses to
 * override.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;
import com.baidu.vrbrowser2d.ui.feeds.view.BaseFeedView;

import java.lang.reflect.Constructor;

import org.greenrobot.eventbus.EventBus;

public class BaseFeedPresenter {
    protected BaseFeedBean mFeed;
    protected BaseFeedView mView;
    /**
     * Stays -1 until setFeedPosition is called, and that value is reported in statistics
     * otherwise.
     */
    protected int mFeedPosition = -1;

    /**
     * Entry i serves the FeedType whose ordinal is i, so reordering either one maps feeds to the
     * wrong presenter.
     */
    private static final Class[] SUBCLASSES = new Class[]{
            NormalFeedPresenter.class,
            BannerFeedPresenter.class,
            TopicFeedPresenter.class,
            HorizontalFeedPresenter.class,
            LiveFeedPresenter.class,
    };

    /**
     * The bundle is not stored here; it is only passed through to subclass constructors.
     */
    protected BaseFeedPresenter(BaseFeedBean baseFeedBean, Bundle bundle) {
        mFeed = baseFeedBean;
    }

    public static BaseFeedPresenter newInstance(BaseFeedBean baseFeedBean, Bundle bundle) {
        BaseFeedPresenter ins = null;
        try {
            // An ordinal past the array, a null feed or a missing constructor throws; the
            // exception is caught and null is returned, so callers must handle null.
            Constructor constructor = SUBCLASSES[baseFeedBean.geteType().ordinal()].getConstructor(BaseFeedBean.class, Bundle.class);
            ins = (BaseFeedPresenter) constructor.newInstance(baseFeedBean, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ins;
    }

    public void setView(BaseFeedView view) {
        mView = view;
    }

    public void onClick() {
    }

    public BaseFeedView getView() {
        return mView;
    }

    public FeedType getType() {
        return mFeed.geteType();
    }

    public void setFeedPosition(int feedPosition) {
        mFeedPosition = feedPosition;
    }

    public int getFeedPosition() {
        return mFeedPosition;
    }

    public void onAttach(boolean isScrolling) {
        // While the list is scrolling, the display event is skipped; onScrollEnd posts it once
        // scrolling stops.
        if (!isScrolling) {
            EventBus.getDefault().post(new FeedsStatisticEvent.FeedDisplay(mFeed.getId()));
        }
    }

    public void onDetach() {

    }

    public void onScrollStart() {

    }

    public void onScrollEnd() {
        EventBus.getDefault().post(new FeedsStatisticEvent.FeedDisplay(mFeed.getId()));
    }

    public void activate() {

    }

    public void deactivate() {

    }

    public BaseFeedBean getFeed() {
        return mFeed;
    }
}
