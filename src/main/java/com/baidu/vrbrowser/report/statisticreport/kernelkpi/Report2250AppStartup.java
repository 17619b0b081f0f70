/*
 * Turns each startup event into one report under id 2250, carrying the startup and process modes
 * plus UTF-8 encoded link, process name, push and user-type strings.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2250启动方式数据上报
 */
public class Report2250AppStartup extends ReportBase {
    private static final String TAG = "Report2250AppStartup";

    public Report2250AppStartup() {
    }
    @Override
    public void init() {
        // Handlers receive events only between this registration and unInit.
        EventBus.getDefault().register(this);
    }
    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC mode runs the handler on a background thread from the bus, so the posting thread is
     * not blocked by the report call.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppStartup(AppStartupEvent event) {
        LogUtils.d(TAG, String.format("onAppStartup: %s", event.toString()));

        // Keys are the decimal strings "1" to "6" and "11"; the two mode values go in unchanged,
        // while every text field passes through the UTF-8 helper first.
        Map<String, Object> params = new HashMap<>();
        params.put(Integer.toString(1), event.getStartupMode());
        params.put(Integer.toString(2), event.getProcessMode());
        params.put(Integer.toString(3), EncodeDecodeHelper.encodeStringInUTF8(event.getLinkUrl()));
        params.put(Integer.toString(4), EncodeDecodeHelper.encodeStringInUTF8(event.getProcessName()));
        params.put(Integer.toString(5), EncodeDecodeHelper.encodeStringInUTF8(event.getPushContent()));
        params.put(Integer.toString(6), EncodeDecodeHelper.encodeStringInUTF8(event.getPushActivity()));
        params.put(Integer.toString(11), EncodeDecodeHelper.encodeStringInUTF8(event.getUserType()));
        Reporter.getInstance().report(2250, params);
    }
}
