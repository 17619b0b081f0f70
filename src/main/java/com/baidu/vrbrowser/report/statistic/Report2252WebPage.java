/*
 * Forwards web-page statistic events from the EventBus to the Reporter under id 2252, between
 * init's register and unInit's unregister calls. Each handler makes one report call: entering a
 * page sends the source and URL as two key/value pairs, each of the three button events sends a
 * single flag of 1, and the use-time event sends the total using time.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.WebPageStatisticEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252WebPage extends ReportBase{
    private static final String TAG = "Report2252WebPage";

    @Override
    public void init() {
        // No handler in this class receives anything until this runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterWebPageEvent(WebPageStatisticEvent.EnterWebPageEvent event) {
        // Sends two pairs in one call: "2301" gets the source and "2" the URL, both passed without
        // any encoding.
        Reporter.getInstance().report(2252, Integer.toString(2301), event.source,
                Integer.toString(2), event.url);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCloseButtonClickEvent(WebPageStatisticEvent.CloseButtonClickEvent typeClick) {
        Reporter.getInstance().report(2252, Integer.toString(2302), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterVRButtonClickEvent(WebPageStatisticEvent.EnterVRButtonClickEvent typeClick) {
        Reporter.getInstance().report(2252, Integer.toString(2303), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRefreshButtonClickEvent(WebPageStatisticEvent.RefreshButtonClickEvent typeClick) {
        Reporter.getInstance().report(2252, Integer.toString(2304), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUseTimeEvent(WebPageStatisticEvent.UseTimeEvent event) {
        Reporter.getInstance().report(2252, Integer.toString(2305), event.totalUsingTime);
    }
}
