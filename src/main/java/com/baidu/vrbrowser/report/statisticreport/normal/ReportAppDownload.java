/*
 * Reports every app item button click under event id 2252, the same id the video-page kernel
 * report uses. Once init registers it, EventBus delivers each AppItemBtnEvent to onAppItemClicked
 * on a background thread; unlike the other reporters there is no message-type filter, so every
 * event produces one report.
 */
package com.baidu.vrbrowser.report.statisticreport.normal;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.events.AppDetailData;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportAppDownload extends ReportBase {
    public static final String TAG = "ReportAppDownload";

    public void init() {
        EventBus.getDefault().register(this);
    }

    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppItemClicked(AppItemBtnEvent appItemBtnEvent) {
        LogUtils.d(TAG, String.format("onAppItemClicked reported!"));
        AppDetailData bean = appItemBtnEvent.getAppDetailBean();
        LogUtils.d(TAG, "appMode = " + appItemBtnEvent.getAppMode());
        // Enum values are sent as their ordinal numbers, so reordering the app mode or click
        // source enums changes the reported values without any change here.
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(1),
                RepoterProxy.encodeStrinInUTF8(bean.getName()));
        reportMap.put(Integer.toString(5),
                bean.getId());
        reportMap.put(Integer.toString(142),
                appItemBtnEvent.getAppMode().ordinal());
        // The button type picks the map key rather than a value: download, install, run and pause
        // map to keys "145" to "148", and the click source ordinal is stored under that key. For
        // example a Run click from the source with ordinal 2 adds "147" -> 2.
        String appBtnType = "";
        switch (appItemBtnEvent.getItemBtnType()) {
            case AppItemBtnType_Download:
                appBtnType = Integer.toString(145);
                break;
            case AppItemBtnType_Install:
                appBtnType = Integer.toString(146);
                break;
            case AppItemBtnType_Run:
                appBtnType = Integer.toString(147);
                break;
            case AppItemBtnType_Pause:
                appBtnType = Integer.toString(148);
                break;
        }

        reportMap.put(appBtnType,
                appItemBtnEvent.getClickSource().ordinal());

        Reporter.getInstance().report(
                2252,
                reportMap);
    }
}
