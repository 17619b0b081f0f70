/*
 * Base class and factory for feed presenters. createPresenter picks a subclass by the feed type's
 * ordinal, and createTopicPresenter picks one from a type map; both invoke its public (Feed,
 * Bundle) constructor by reflection. The instance holds the view, the feed and the list position,
 * which subclasses read when building report events. The base bindView and onShown post a
 * FeedPositionEvent, and the other lifecycle hooks do nothing until a subclass overrides them.
 */
package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.os.Bundle;

import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FeedPresenter {
    // indexed by FeedType ordinal
    private static final Class[] presenterClasses = new Class[] {
        CardFeedPresenter.class,
        AdCarouselPresenter.class,
        TopicFeedPresenter.class,
        HorizonFeedPresenter.class,
        LiveFeedPresenter.class,
        PanoramaFeedPresenter.class,
        AlbumFeedPresenter.class
    };
    // presenters from the history package, keyed by feed type
    private static Map<FeedType, Class> typeToPresenterClass = new HashMap<FeedType, Class>() {
        {
            put(FeedType.TOPIC_FEED, com.baidu.vrbrowser2d.ui.feeds.history.TopicFeedPresenter.class);
        }
    };

    protected FeedView view;
    /**
     * Stays -1 until setPosition is called, and events built before then report -1.
     */
    protected int position = -1;
    protected Feed feed;

    /**
     * The Bundle is accepted so every subclass shares the factory's constructor signature, but the
     * base class ignores it.
     */
    protected FeedPresenter(Feed feed, Bundle bundle) {
        this.feed = feed;
    }

    public static FeedPresenter createPresenter(Feed bean, Bundle bundle) {
        FeedPresenter presenter = null;
        try {
            // getConstructor finds only public constructors, so each subclass exposes a public
            // (Feed, Bundle) one, marked @KeepConstructor. An ordinal of 7 or more throws
            // ArrayIndexOutOfBoundsException.
            Constructor<FeedPresenter> ctor = presenterClasses[bean.geteType().ordinal()].getConstructor(Feed.class, Bundle.class);
            presenter = ctor.newInstance(bean, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return presenter;
    }

    public static FeedPresenter createTopicPresenter(Feed bean, Bundle bundle) {
        FeedPresenter presenter = null;
        try {
            // An unmapped type makes get return null, and the resulting NullPointerException is
            // caught below, giving a null presenter.
            Constructor<FeedPresenter> ctor = typeToPresenterClass.get( bean.geteType() ).getConstructor(Feed.class, Bundle.class);
            presenter = ctor.newInstance(bean, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return presenter;
    }

    public void setView(FeedView view) {
        this.view = view;
    }

    public void onCreate() {
    }

    public void onClick() {
    }

    public void onStartLoading() {

    }

    public void onStopLoading() {

    }

    public FeedView getView() {
        return view;
    }

    public FeedType getFeedType() {
        return feed.geteType();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only binds not caused by scrolling post the position event.
     */
    public void bindView(boolean isScroll) {
        if (!isScroll) {
            EventBus.getDefault().post(new FeedEvent.FeedPositionEvent(feed.getId()));
        }
    }

    public void onStart() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onHide() {

    }

    /**
     * Unlike bindView, this posts the position event on every call.
     */
    public void onShown() {
        EventBus.getDefault().post(new FeedEvent.FeedPositionEvent(feed.getId()));
    }

    public Feed getFeed() {
        return feed;
    }

    public void onDestroy() {

    }
}
