/*
 * Reports app usage time under id 2251 from a single event type that carries either a
 * whole-session total or one page's dwell time. Both handlers subscribe to the same event class,
 * so every event reaches both, and each handler acts only on its own message type.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2251App使用时长数据上报
 */
public class Report2251AppTimeUsing extends ReportBase {
    private static final String TAG = "Report2251AppTimeUsing";

    public Report2251AppTimeUsing() {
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
    public void onAppTotalTimeUsingOnce(AppTimeUsingEvent event) {
        int msgType = event.getMsgType();
        // A total-time event is sent as the single key "1"; a value of 0 or less is logged but not
        // reported.
        if (AppTimeUsingEvent.MSG_TYPE_TOTAL_TIME == msgType) {
            int totalTimeUsing = event.getTotalUsingTime();
            LogUtils.d(TAG, String.format("onAppTotalTimeUsingOnce: total time is:%d", totalTimeUsing));
            if (0 < totalTimeUsing) {
                //上报APP启动至退出的使用时长
                Reporter.getInstance().report(2251, Integer.toString(1), totalTimeUsing);
            }
        }
    }

    /*
     * 单个页面的停留时间超过30分钟时不上报
     */
    private static final int SINGLE_PAGE_RESIDENCE_MAX_TIME = 1800;
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSinglePageTimeUsingInMainActivity(AppTimeUsingEvent event) {
        int msgType = event.getMsgType();
        if (AppTimeUsingEvent.MSG_TYPE_SINGLE_PAGE_TIME == msgType) {
            LogUtils.d(TAG, String.format("onSinglePageTimeUsingInMainActivity: %s", event.toString()));
            int pageTiem = event.getSinglePageUsingTime();
            // Only times from 1 to 1800 inclusive are sent, with the time under key "2" and the
            // page type under key "3"; for example, 1800 is reported, while 1801 or 0 is dropped.
            if (0 < pageTiem && SINGLE_PAGE_RESIDENCE_MAX_TIME >= pageTiem) {
                Map<String, Object> maps = new HashMap<>();
                maps.put(Integer.toString(2), pageTiem);
                maps.put(Integer.toString(3), event.getPageType());
                Reporter.getInstance().report(2251, maps);
            }
        }
    }
}
