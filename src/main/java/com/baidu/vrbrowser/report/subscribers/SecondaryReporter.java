/*
 * Turns content-statistics events from the greenrobot EventBus into custom reports under event id
 * 2252, one report per event. The @Subscribe handlers receive events only after register() has put
 * this object on the default bus, and unregister() stops delivery. Each handler builds a fresh
 * string-keyed HashMap, passes text fields through encodeValue inherited from BaseReporter2, and
 * hands the map to the CustomReportManager singleton, so calls share no state. With BACKGROUND
 * mode a handler runs on the posting thread when that is not the main thread, and otherwise on the
 * bus's background thread.
 */
package com.baidu.vrbrowser.report.subscribers;

import java.util.HashMap;
import java.util.Map;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.CustomReportManager;
import com.baidu.vrbrowser.report.events.ContentStatisticEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecondaryReporter extends BaseReporter2 {

	/**
	 * Tag for Logger.debug; only onHomeTopicContentClick logs in this class.
	 */
	public static final String logTag = "Report2252Secondary";

    @Override
    public void register() {
        // greenrobot EventBus throws if the same instance is registered twice, so each register()
        // needs a matching unregister() before the next one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicFilmShow(ContentStatisticEvent.TitleFromClickEvent topicFilm) {
        // Keys are the decimal text of the ints, so Integer.toString(1501) gives "1501". The raw
        // Map lets Integer values and encoded String values share one map, which is why the
        // unchecked warning is suppressed.
        Map params = new HashMap();

        // Value 1 under 1501 marks this report. onTopicFilmClick puts 1 under 1502 instead and
        // otherwise sends the same title and from fields.
        params.put(Integer.toString(1501), 1);
        params.put(Integer.toString(1), encodeValue(topicFilm.title));
        params.put(Integer.toString(1503), topicFilm.from);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicFilmClick(ContentStatisticEvent.TitleFromEvent topicFilm) {
        Map params = new HashMap();

        params.put(Integer.toString(1502), 1);
        params.put(Integer.toString(1), encodeValue(topicFilm.title));
        params.put(Integer.toString(1503), topicFilm.from);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotSiteEnter(ContentStatisticEvent.EmptyContentEvent enterHotSite) {
        // Uses the single key/value overload of reportCustomEvent, so this report carries only key
        // "151" with value 1 and builds no map.
        CustomReportManager.getInstance().reportCustomEvent(2252, Integer.toString(151), 1);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotSiteItemClick(ContentStatisticEvent.UrlEvent itemClick) {
		Map params = new HashMap();
		// Each item-click handler writes the type under its own key (109 to 113), so that key alone
		// tells the reports apart.
		params.put(Integer.toString(109), encodeValue(itemClick.type));
		params.put(Integer.toString(1), encodeValue(itemClick.title));
		params.put(Integer.toString(2), encodeValue(itemClick.url));

		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotRecommendItemClick(ContentStatisticEvent.VideoShowEvent itemClick) {
        Map params = new HashMap();

        params.put(Integer.toString(110), encodeValue(itemClick.type));
        params.put(Integer.toString(1), encodeValue(itemClick.title));
        // The id goes in as given, not through encodeValue, like every other id in this class.
        params.put(Integer.toString(4), itemClick.videoId);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVRLiveItemClick(ContentStatisticEvent.VideoEvent itemClick) {
        Map params = new HashMap();

        params.put(Integer.toString(111), encodeValue(itemClick.type));
        params.put(Integer.toString(1), encodeValue(itemClick.title));
        params.put(Integer.toString(4), itemClick.videoId);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPanoramicPicItemClick(ContentStatisticEvent.ImageEvent itemClick) {
        Map params = new HashMap();

        params.put(Integer.toString(112), encodeValue(itemClick.type));
        params.put(Integer.toString(1), encodeValue(itemClick.title));
        params.put(Integer.toString(3), itemClick.imageId);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFilmItemClick(ContentStatisticEvent.VideoSortEvent itemClick) {
        Map params = new HashMap();

        params.put(Integer.toString(113), encodeValue(itemClick.type));
        params.put(Integer.toString(1), encodeValue(itemClick.title));
        params.put(Integer.toString(4), itemClick.videoId);
        // Only this item-click handler adds sortId. It goes under key 18, the same key
        // VideoPageReporter.putCommonFields uses for sortId.
        params.put(Integer.toString(18), itemClick.sortId);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }


    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeTopicContentClick(ContentStatisticEvent.TopicEvent itemClick) {
        // The format string is built even when debug output is off, because Java evaluates the
        // arguments first. The %d conversions need itemId and topicId to be integral, or
        // String.format throws. Title and subject are logged before encodeValue is applied.
        Logger.debug(logTag, String.format("reportHomeTopicContentItemClick strTitle=%s, id = %d, topicId=%d, topicSubject = %s", itemClick.title, itemClick.itemId, itemClick.topicId, itemClick.topicSubject));
        Map params = new HashMap();

        params.put(Integer.toString(1), encodeValue(itemClick.title));
        params.put(Integer.toString(4), itemClick.itemId);
        params.put(Integer.toString(114), itemClick.topicId);
        params.put(Integer.toString(119), encodeValue(itemClick.topicSubject));
        // Unlike the item-click handlers, the topic report has no type key, so the marker 1 under
        // 120 is what identifies it.
        params.put(Integer.toString(120), 1);
        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoIpClick(ContentStatisticEvent.IpVideoEvent videoIPClick) {
        Map params = new HashMap();
        params.put(Integer.toString(1), encodeValue(videoIPClick.title));
        params.put(Integer.toString(2), encodeValue(videoIPClick.url));
        params.put(Integer.toString(4), videoIPClick.videoId);
        params.put(Integer.toString(19), encodeValue(videoIPClick.ipName));
        params.put(Integer.toString(20), videoIPClick.ipId);
        params.put(Integer.toString(118), 1);
        // duration uses key 2014, the same key VideoPageReporter.onVideoPlaytime fills with its
        // extra field under the same event id 2252.
        params.put(Integer.toString(2014), videoIPClick.duration);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }
}
