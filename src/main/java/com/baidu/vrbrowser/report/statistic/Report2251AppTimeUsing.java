/*
 * Reports app usage durations under id 2251 from events delivered by the default EventBus between
 * init and unInit. onTotalUsingTime sends the total under key "1". onSinglePageUsingTime sends one
 * page's time and its page type under keys "2" and "3". Both handlers drop out-of-range values
 * instead of reporting them.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app time using
 */
public class Report2251AppTimeUsing extends ReportBase {
    private static final String TAG = "Report2251AppTimeUsing";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTotalUsingTime(AppTimeUsingEvent.TotalUsingTime event) {
        LogUtils.d(TAG, String.format("onAppTotalTimeUsingOnce: total time is:%d",
                event.totalUsingTime));
        // A zero or negative total is dropped, so a total of 0 sends nothing.
        if (event.totalUsingTime > 0) {
            Reporter.getInstance().report(2251,
                    Integer.toString(1), event.totalUsingTime);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSinglePageUsingTime(AppTimeUsingEvent.SinglePageUsingTime event) {
        LogUtils.d(TAG, String.format("onSinglePageTimeUsingInMainActivity: %s",
                event.toString()));
        // 变长报告，合法的才上报
        if (event.singlePageUsingTime > 0 && event.singlePageUsingTime <= 1800/*30分钟*/) {
            // This branch is reached only for times from 1 to 1800 inclusive: 1800 is reported,
            // while 0 or 1801 sends nothing.
            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(2), event.singlePageUsingTime);
            params.put(Integer.toString(3), event.pageType);
            Reporter.getInstance().report(2251, params);
        }
    }
}
