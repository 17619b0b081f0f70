/*
 * Reports entry to the navigation page. init registers with the default EventBus and unInit
 * unregisters. Each Enter event received between those two calls sends key 151 with value 1 in the
 * 2252 report, on a background thread when the event is posted from the main thread.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.NavigatePageStatisticEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252NavigatePage extends ReportBase {

    public static final String TAG = "Report2252NavigatePage";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnter(NavigatePageStatisticEvent.Enter e) {
        LogUtils.d(TAG, String.format("onEnterNavigatePage reported!"));
        // Report2252Secondary.onEnterHotSite sends this same key and value.
        Reporter.getInstance().report(2252, Integer.toString(151), 1);
    }

}
