/*
 * Reports home page interactions under id 2252 by listening on the default EventBus between init
 * and unInit. Each handler first writes a debug line through LogUtils with the event's fields. It
 * then either sends a single flag key with value 1, or fills a fresh map with the event's fields
 * and hands that map to the Reporter singleton. Titles, site names, subjects and URLs pass through
 * EncodeDecodeHelper.encodeStringInUTF8 before reporting, while numeric ids go in unchanged.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.HomePageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252HomePage extends ReportBase {

    /**
     * Log tag used by every debug line in this class.
     */
    public static final String TAG = "Report2252HomePage";

    @Override
    public void init() {
        // Must be paired with unInit; registering the same instance twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode keeps the logging and reporting off the main thread when the event is posted
     * from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnter(HomePageStatisticEvent.Enter event) {
        LogUtils.d(TAG, String.format("onEnterHomePage reported!"));
        // A home page entry is sent as key 101 with value 1 and no other fields.
        Reporter.getInstance().report(2252, Integer.toString(101), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotVideoClick(HomePageStatisticEvent.HotVideoClick event) {
        LogUtils.d(TAG, String.format("onHomePageHotVideoClick! video title = %s, video id = %d", event.title, event.videoId));
        Map<String, Object> data = new HashMap<>();
        // In every map built here, key 1 holds the encoded title and key 4 a video or item id.
        data.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.title));
        data.put(Integer.toString(4), event.videoId);
        data.put(Integer.toString(104), 1);
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoreVideosClick(HomePageStatisticEvent.MoreVideosClick event) {
        LogUtils.d(TAG, String.format("onHomePageMoreVideosClick reported!"));
        Reporter.getInstance().report(2252, Integer.toString(105), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHotAppClick(HomePageStatisticEvent.HotAppClick event) {
        LogUtils.d(TAG, String.format("onHomePageHotAppClick! app title = %s, app id = %d", event.title, event.videoId));
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.title));
        // The app's id arrives in the event's videoId field but is filed under key 5 rather than
        // the video key 4, so app clicks and video clicks use different keys.
        data.put(Integer.toString(5), event.videoId);
        data.put(Integer.toString(106), 1);
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoreAppsClick(HomePageStatisticEvent.MoreAppsClick event) {
        LogUtils.d(TAG, String.format("onHomePageMoreAppsClick reported!"));
        Reporter.getInstance().report(2252, Integer.toString(107), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNavigateSitesClick(HomePageStatisticEvent.NavigateSitesClick event) {
        LogUtils.d(TAG, String.format("onHomePageNaviSitesClick reported! site name:%s", event.naviSite));
        // Here the encoded site name is itself the value under key 108, instead of a 1 flag.
        Reporter.getInstance().report(2252, Integer.toString(108), EncodeDecodeHelper.encodeStringInUTF8(event.naviSite));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDisplayAllClick(HomePageStatisticEvent.DisplayAllClick event) {
        LogUtils.d(TAG, String.format("onHomePageDisplayAllClick! title = %s, module id = %d, module name:%s", event.title, event.videoId, event.subject));
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.title));
        // The event's videoId is stored under 114, the same key onModuleItemClick uses for the
        // module id; flag 115 marks this click.
        data.put(Integer.toString(114), event.videoId);
        data.put(Integer.toString(119), EncodeDecodeHelper.encodeStringInUTF8(event.subject));
        data.put(Integer.toString(115), 1);
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onModuleItemClick(HomePageStatisticEvent.ModuleItemClick event) {
        LogUtils.d(TAG, String.format("onHomePageModuleItemClick! title = %s, item id:%s,module id = %d, module pos:%d, module name:%s",
                event.title, event.videoId, event.moduleId, event.modulePos, event.subject));
        // No flag key is set; the click is identified by the item id under 4, the module id under
        // 114 and the module position under 116.
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.title));
        data.put(Integer.toString(4), event.videoId);
        data.put(Integer.toString(114), event.moduleId);
        data.put(Integer.toString(116), event.modulePos);
        data.put(Integer.toString(119), EncodeDecodeHelper.encodeStringInUTF8(event.subject));
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBannerClick(HomePageStatisticEvent.BannerClick event) {
        LogUtils.d(TAG, String.format("onHomePageBannerClick! title = %s, url:%s,", event.title, event.url));
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.title));
        data.put(Integer.toString(2), EncodeDecodeHelper.encodeStringInUTF8(event.url));
        data.put(Integer.toString(117), event.bannerType);
        // Key 4 is added only for banner type 2: bannerType 2 with videoId 7 sends keys 1, 2, 117
        // and 4 (4 = 7), while bannerType 1 sends only keys 1, 2 and 117.
        if (event.bannerType == 2) {
            data.put(Integer.toString(4), event.videoId);
        }
        Reporter.getInstance().report(2252, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVRButtonClick(HomePageStatisticEvent.VRButtonClick event) {
        LogUtils.d(TAG, String.format("onVRButtonClick reported!"));
        // Sends only key 216 with value 1.
        Reporter.getInstance().report(2252, Integer.toString(216), 1);
    }

}
