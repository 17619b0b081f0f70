/*
 * Turns feed activity events from the EventBus into reports under id 2252, sent through the
 * Reporter singleton. After init registers the instance, each handler takes one event type and
 * sends a flag of 1 under that action's key, plus the fields the event carries; nothing is kept
 * between events. unInit must follow init, since EventBus only delivers to registered subscribers
 * and refuses a second registration of the same instance.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.FeedsStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252Feeds extends ReportBase {

    /**
     * Must run before any event is handled; calling it again without unInit makes EventBus throw,
     * because the instance is already registered.
     */
    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * In BACKGROUND mode, an event posted on the main thread is handled off it, so reporting does
     * not block the UI; an event posted from a worker thread is handled on that same thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoadNewFeeds(FeedsStatisticEvent.LoadNewFeeds event) {
        // Only the flag key 11 is sent, with no feed id, so new loads are not told apart by feed.
        Reporter.getInstance().report(2252, Integer.toString(11), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedDisplay(FeedsStatisticEvent.FeedDisplay event) {
        // Uses the Reporter overload that takes key/value arguments in pairs: flag 1103, then the
        // feed id under key 21.
        Reporter.getInstance().report(2252, Integer.toString(1103), 1,
                Integer.toString(21), event.feedId);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentClick(FeedsStatisticEvent.FeedContentClick event) {
        // A fresh map is built for each event, so no report data is shared between deliveries.
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1104), 1);// 点击内容数
        data.put(Integer.toString(21), event.feedId);// 信息流 id
        data.put(Integer.toString(22), event.resId);// 资源 id
        data.put(Integer.toString(23), event.location);// 位置
        data.put(Integer.toString(24), event.resType);// 资源类型
        data.put(Integer.toString(25), event.feedStyle); // 推荐类型
        // The title goes through ReportBase's encodeStrinInUTF8 before it is stored under key 1;
        // the other fields are stored as the event holds them.
        data.put(Integer.toString(1), encodeStrinInUTF8(event.title));
        data.put(Integer.toString(27), event.feedPosition);
        data.put(Integer.toString(28), event.from);

        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedContentDisplay(FeedsStatisticEvent.FeedContentDisplay event) {
        Map<String, Object> data = new HashMap<>();
        // Same fields as a content click, but the flag key is 1105, so display and click reports
        // differ only in which flag is set.
        data.put(Integer.toString(1105), 1);
        data.put(Integer.toString(21), event.feedId);// 信息流 id
        data.put(Integer.toString(22), event.resId);// 资源 id
        data.put(Integer.toString(23), event.location);// 位置
        data.put(Integer.toString(24), event.resType);// 资源类型
        data.put(Integer.toString(25), event.feedStyle); // 推荐类型
        data.put(Integer.toString(1), encodeStrinInUTF8(event.title));
        data.put(Integer.toString(27), event.feedPosition);
        data.put(Integer.toString(28), event.from);

        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBannerFeedContentClick(FeedsStatisticEvent.BannerFeedContentClick event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1104), 1);// 点击内容数
        data.put(Integer.toString(21), event.feedId);// 信息流 id
        data.put(Integer.toString(22), event.resId);// 资源 id
        data.put(Integer.toString(23), event.location);// 位置
        data.put(Integer.toString(24), event.resType);// 资源类型
        // Banner reports fix the recommendation type at 4 instead of reading event.feedStyle. They
        // also add key 1106, which the non-banner handlers never send.
        data.put(Integer.toString(25), 4); // 推荐类型
        data.put(Integer.toString(1106), event.bannerDisplay); // 滑动条第几屏
        data.put(Integer.toString(1), encodeStrinInUTF8(event.title));
        data.put(Integer.toString(27), event.feedPosition);
        data.put(Integer.toString(28), event.from);

        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBannerFeedContentDisplay(FeedsStatisticEvent.BannerFeedContentDisplay event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1105), 1);
        data.put(Integer.toString(21), event.feedId);// 信息流 id
        data.put(Integer.toString(22), event.resId);// 资源 id
        data.put(Integer.toString(23), event.location);// 位置
        data.put(Integer.toString(24), event.resType);// 资源类型
        data.put(Integer.toString(25), 4); // 推荐类型
        data.put(Integer.toString(1106), event.bannerDisplay); // 滑动条第几屏
        data.put(Integer.toString(1), encodeStrinInUTF8(event.title));
        data.put(Integer.toString(27), event.feedPosition);
        data.put(Integer.toString(28), event.from);

        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPullLeftEnd(FeedsStatisticEvent.PullLeftEnd event) {
        Map<String, Object> data = new HashMap<>();
        // Pull-left events carry only a flag (1108 here, 1109 for refresh) and the feed id.
        data.put(Integer.toString(1108), 1);
        data.put(Integer.toString(21), event.feedId);
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPullLeftRefresh(FeedsStatisticEvent.PullLeftRefresh event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1109), 1);
        data.put(Integer.toString(21), event.feedId);
        Reporter.getInstance().report(2252, data);
    }

}
