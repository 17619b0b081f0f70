/*
 * Reports home-page activity under id 2252, with one handler per kind of action: entering the
 * page, clicks on hot videos and hot apps, the more-videos and more-apps links, navigation sites,
 * display-all, module items and banners. Every handler subscribes to the same event class, so each
 * event reaches all nine, and each acts only when the message type equals its literal code from 1
 * to 9. Counters are sent as the value 1 per event, and text fields pass through the UTF-8 helper
 * before sending.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.HomePageStatisticEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252首页数据上报
 */
public class Report2252HomePageKernel extends ReportBase {
    public static final String TAG = "Report2252HomePageKernel";

    public Report2252HomePageKernel() {
    }
    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }
    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterHomePage(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        // Code 1 is page entry; the count goes under key "101".
        if (1 == msgType) {
            LogUtils.d(TAG, String.format("onEnterHomePage reported!"));

            //进入首页次数，默认加1
            Reporter.getInstance().report(2252, Integer.toString(101), 1);
        }
    }

    //热门视频的数据上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageHotVideoClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (2 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageHotVideoClick! video title = %s, video id = %d",
                    event.getTitle(), event.getVideoId()));

            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getTitle()));
            // The id from getVideoId goes under key "4" here; the hot-app handler below reads the
            // same getter but files it under key "5".
            params.put(Integer.toString(4), event.getVideoId());
            params.put(Integer.toString(104), 1);//帐期的首页热门视频标题的总点击次数
            Reporter.getInstance().report(2252, params);
        }
    }

    //探索更多视频的点击上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageMoreVideosClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        // Code 3 carries no fields; only the count 1 under key "105" is sent.
        if (3 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageMoreVideosClick reported!"));

            //探索更多视频的点击次数
            Reporter.getInstance().report(2252, Integer.toString(105), 1);
        }
    }

    //热门应用的数据上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageHotAppClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (4 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageHotAppClick! app title = %s, app id = %d",
                    event.getTitle(), event.getVideoId()));

            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getTitle()));
            // For a hot-app click, the event's getVideoId value is used as the app id and sent
            // under key "5".
            params.put(Integer.toString(5), event.getVideoId());
            params.put(Integer.toString(106), 1);//帐期首页热门应用 App 被打开的次数
            Reporter.getInstance().report(2252, params);
        }
    }

    //探索更多应用的上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageMoreAppsClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        // Code 5 likewise sends only the count, under key "107".
        if (5 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageMoreAppsClick reported!"));

            //探索更多应用的点击次数
            Reporter.getInstance().report(2252, Integer.toString(107), 1);
        }
    }

    //导航网站的上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageNaviSitesClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        // Code 6 sends just one pair: key "108" with the encoded site name, rather than a count.
        if (6 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageNaviSitesClick reported! site name:%s",
                    event.getNaviSite()));

            //上报被点击的导航网站名称
            Reporter.getInstance().report(2252, Integer.toString(108),
                    EncodeDecodeHelper.encodeStringInUTF8(event.getNaviSite()));
        }
    }

    //全部点击的上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageDisplayAllClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (7 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageDisplayAllClick! title = %s, module id = %d, module name:%s",
                    event.getTitle(), event.getVideoId(), event.getSubject()));

            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getTitle()));
            // For display-all, getVideoId supplies the module id under key "114", the encoded
            // subject goes under "119", and the count 1 goes under "115".
            params.put(Integer.toString(114), event.getVideoId());
            params.put(Integer.toString(119), EncodeDecodeHelper.encodeStringInUTF8(event.getSubject()));
            params.put(Integer.toString(115), 1);
            Reporter.getInstance().report(2252, params);
        }
    }

    //首页模块，各个条目点击的上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageModuleItemClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (8 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageModuleItemClick! title = %s, item id:%s,module id = %d, " +
                            "module pos:%d, module name:%s",
                    event.getTitle(), event.getVideoId(), event.getModuleId(), event.getModulePos(), event.getSubject()));

            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getTitle()));
            // A module-item click sends the item id under "4" and, unlike display-all, takes the
            // module id from getModuleId; it adds the position under "116" and sends no count key.
            params.put(Integer.toString(4), event.getVideoId());
            params.put(Integer.toString(114), event.getModuleId());
            params.put(Integer.toString(116), event.getModulePos());
            params.put(Integer.toString(119), EncodeDecodeHelper.encodeStringInUTF8(event.getSubject()));
            Reporter.getInstance().report(2252, params);
        }
    }

    //首页Banner点击的上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onHomePageBannerClick(HomePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (9 == msgType) {
            LogUtils.d(TAG, String.format("onHomePageBannerClick! title = %s, url:%s,",
                    event.getTitle(), event.getUrl()));

            // The title and URL are both UTF-8 encoded, while the banner type itself is sent
            // unchanged under "117".
            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getTitle()));
            params.put(Integer.toString(2), EncodeDecodeHelper.encodeStringInUTF8(event.getUrl()));
            params.put(Integer.toString(117), event.getBannerType());

            // Key "4" is added only when the banner type is 2; for example, a type 2 banner sends
            // keys 1, 2, 117 and 4, while any other type sends just 1, 2 and 117.
            if (2 == event.getBannerType()) {
                params.put(Integer.toString(4), event.getVideoId());
            }
            Reporter.getInstance().report(2252, params);
        }
    }
}
