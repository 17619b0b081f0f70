/*
 * Reports app page interactions under id 2252 while registered on the default EventBus between
 * init and unInit. Each handler builds its own params and calls Reporter once on a background
 * thread. The app-related handlers share one key layout: "1" for the title, "5" for the app id and
 * "142" for the app mode, plus one flag key naming the action.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app相关事件上报
 */
public class Report2252AppPage extends ReportBase {
    public static final String TAG = "Report2252AppPage";

    @Override
    public void init() {
        // Register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        // Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnter(AppPageStatisticEvent.Enter enterEvent){
        LogUtils.d(TAG, String.format("onEnterAppPage reported!"));
        // Entering the page sets key "141" to 1 with no app fields.
        Reporter.getInstance().report(2252,
                Integer.toString(141), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppOpenClick(AppPageStatisticEvent.AppOpenClick appOpenClickEvent){
        LogUtils.d(TAG, String.format("onAppPageAppOpenClick! params:%s", appOpenClickEvent.toString()));
        Map<String, Object> params = new HashMap<>();
        params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(appOpenClickEvent.title));
        params.put(Integer.toString(5), appOpenClickEvent.appId);
        params.put(Integer.toString(142), appOpenClickEvent.appMode.ordinal());
        // Key "147" is also the Run key in Report2252AppDownload, so an open click here and a Run
        // button click there land under the same key of 2252.
        params.put(Integer.toString(147), 1);
        Reporter.getInstance().report(2252, params);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppTablayoutType(AppPageStatisticEvent.AppTablayoutType appTablayoutTypeEvent){
        Map<String, Object> params = new HashMap<>();
        // Key "142" takes the event's n as given, not an enum ordinal, and key "143" takes the tab
        // source.
        params.put(Integer.toString(142), appTablayoutTypeEvent.n);
        params.put(Integer.toString(143), appTablayoutTypeEvent.source);
        Reporter.getInstance().report(2252, params);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppItemClick(AppPageStatisticEvent.AppItemClick appItemClickEvent) {
        Map<String, Object> params = new HashMap<>();
        params.put(Integer.toString(1), encodeStrinInUTF8(appItemClickEvent.title));
        params.put(Integer.toString(5), appItemClickEvent.appId);
        params.put(Integer.toString(142), appItemClickEvent.appMode.ordinal());
        // Key "144" marks an item click. The title goes through the inherited encodeStrinInUTF8,
        // whereas onAppOpenClick calls EncodeDecodeHelper directly.
        params.put(Integer.toString(144), 1);
        Reporter.getInstance().report(2252, params);
    }

    //大厅app精品页详情返回
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppDetailPageBackClick(AppPageStatisticEvent.AppDetailPageBackClick backClickEvent){
        Map<String, Object> params = new HashMap<>();
        params.put(Integer.toString(1), encodeStrinInUTF8(backClickEvent.title));
        params.put(Integer.toString(5), backClickEvent.appId);
        // appMode is put as the event holds it, without ordinal(), while the back mode's ordinal
        // goes under key "149".
        params.put(Integer.toString(142), backClickEvent.appMode);
        params.put(Integer.toString(149), backClickEvent.backMode.ordinal());
        Reporter.getInstance().report(2252, params);
    }

}
