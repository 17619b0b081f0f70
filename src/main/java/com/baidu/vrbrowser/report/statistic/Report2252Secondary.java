/*
 * Turns events from secondary pages, such as topic films, hot sites, recommendations, live items,
 * panoramic pictures and film lists, into 2252 report entries. This object receives events from
 * the default EventBus only between init and unInit, and each handler runs under BACKGROUND
 * delivery. Five click handlers put a category string under a key of their own, from 109 to 113,
 * and share keys for common fields, for example 1 for the title and 4 for a video id. Text values
 * pass through encodeStrinInUTF8 before they are stored; ids are stored as given.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二级页面统计
 */

public class Report2252Secondary extends ReportBase {

    public final static String TAG = "Report2252Secondary";

    @Override
    public void init() {
        // Must run before events are posted for this object to receive them; registering twice
        // without unInit makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowTopicFilm(SecondaryStatisticEvent.ShowTopicFilm e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Key 1501 is a fixed flag of 1, and 1503 holds e.from.
        map.put(Integer.toString(1501), 1);
        map.put(Integer.toString(1503), e.from);
        Reporter.getInstance().report(2252, map);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicFilmClick(SecondaryStatisticEvent.TopicFilmClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the fixed flag 1502 = 1 is sent; no event field is read.
        map.put(Integer.toString(1502), 1);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterHotSite(SecondaryStatisticEvent.EnterHotSite e) {
        // Sends key 151 with value 1, the same entry that Report2252NavigatePage sends for its
        // Enter event, so both are counted under one key.
        Reporter.getInstance().report(2252, Integer.toString(151), 1);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotSiteItemClick(SecondaryStatisticEvent.HotSiteItemClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Key 109 holds the hot-site category; the title and URL follow under the shared keys 1
        // and 2, all passed through encodeStrinInUTF8.
        map.put(Integer.toString(109), encodeStrinInUTF8(e.strType));
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        map.put(Integer.toString(2), encodeStrinInUTF8(e.strUrl));
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotRecommendItemClick(SecondaryStatisticEvent.HotRecommendItemClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(110), encodeStrinInUTF8(e.strType));
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        // videoId goes under 4 without encoding, unlike the text fields.
        map.put(Integer.toString(4), e.videoId);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVRLiveItemClick(SecondaryStatisticEvent.VRLiveItemClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(111), encodeStrinInUTF8(e.strType));
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        map.put(Integer.toString(4), e.videoId);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPanoramicPicItemClick(SecondaryStatisticEvent.PanoramicPicItemClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(112), encodeStrinInUTF8(e.strType));
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        // Panoramic pictures put the image id under key 3 instead of the video-id key 4.
        map.put(Integer.toString(3), e.imageId);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFilmItemClick(SecondaryStatisticEvent.FilmItemClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(113), encodeStrinInUTF8(e.strType));
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        map.put(Integer.toString(4), e.videoId);
        // sortId under 18 is added only for film items.
        map.put(Integer.toString(18), e.sortId);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHomeTopicContentItemClick(SecondaryStatisticEvent.HomeTopicContentItemClick e) {
        // The format uses %d for id and topicId, which must therefore be integer types; otherwise
        // String.format throws IllegalFormatConversionException before anything is reported.
        LogUtils.d(TAG, String.format("reportHomeTopicContentItemClick strTitle=%s, id = %d, topicId=%d, topicSubject = %s",
                e.strTitle, e.id, e.topicId, e.topicSubject));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(1), encodeStrinInUTF8(e.strTitle));
        map.put(Integer.toString(4), e.id);
        map.put(Integer.toString(114), e.topicId);
        map.put(Integer.toString(119), encodeStrinInUTF8(e.topicSubject));
        // 120 is a fixed flag of 1, sent with the topic id under 114 and its encoded subject under
        // 119.
        map.put(Integer.toString(120), 1);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotVideoIPClick(SecondaryStatisticEvent.HotVideoIPClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // This handler sends the most fields in this class: encoded title, URL and IP name, the
        // raw video id, ipId and duration, plus the fixed flag 118 = 1.
        map.put(Integer.toString(1), encodeStrinInUTF8(e.title));
        map.put(Integer.toString(2), encodeStrinInUTF8(e.url));
        map.put(Integer.toString(4), e.videoId);
        map.put(Integer.toString(19), encodeStrinInUTF8(e.ipName));
        map.put(Integer.toString(20), e.ipId);
        map.put(Integer.toString(118), 1);
        map.put(Integer.toString(242), e.duration);
        Reporter.getInstance().report(2252, map);
    }
}
