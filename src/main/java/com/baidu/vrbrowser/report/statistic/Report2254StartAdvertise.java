/*
 * Reports StartAdEvent ad events to the Reporter under id 2254 once init has registered the
 * instance on the EventBus. The show, click and skip handlers all send the ad style under "101"
 * and the ad ID under "102", differing only in which flag key is set to 1: "104", "105" or "106".
 * Neither field is encoded, so whatever the event holds is sent as is.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.StartAdEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2254StartAdvertise extends ReportBase{
    public static final String TAG = "Report2254StartAdvertise";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdShow(StartAdEvent.AdShow adShow) {
        LogUtils.d(TAG, String.format("onAdShow reported!"));

        Map<String, Object> reportMap = new HashMap<>();
        // Style and ID are put as given; a null in either would be stored as a null map value,
        // since HashMap accepts nulls.
        reportMap.put(Integer.toString(101), adShow.adStyle);
        reportMap.put(Integer.toString(102), adShow.adID);
        reportMap.put(Integer.toString(104), 1);
        Reporter.getInstance().report(2254, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdClick(StartAdEvent.AdClick adClick) {
        LogUtils.d(TAG, String.format("onAdClick reported!"));

        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(101), adClick.adStyle);
        reportMap.put(Integer.toString(102), adClick.adID);
        reportMap.put(Integer.toString(105), 1);
        Reporter.getInstance().report(2254, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAdSkip(StartAdEvent.AdSkip adSkip) {
        LogUtils.d(TAG, String.format("onAdSkip reported!"));

        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(101), adSkip.adStyle);
        reportMap.put(Integer.toString(102), adSkip.adID);
        // Flag key "106" is the only thing that separates a skip from a show or click.
        reportMap.put(Integer.toString(106), 1);
        Reporter.getInstance().report(2254, reportMap);
    }
}
