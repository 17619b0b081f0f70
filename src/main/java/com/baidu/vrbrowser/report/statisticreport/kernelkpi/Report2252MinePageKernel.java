/*
 * Counts entries to the mine page by reporting the value 1 under key "161" of id 2252 whenever an
 * event with message type 1 arrives, from the time init registers the object on the default bus
 * until unInit removes it.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252“我的”页数据上报
 */
public class Report2252MinePageKernel extends ReportBase {
    public static final String TAG = "Report2252MinePageKernel";

    public Report2252MinePageKernel() {
    }
    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }
    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC delivery keeps the report call off the posting thread; other message types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterMinePage(MinePageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (1 == msgType) {
            LogUtils.d(TAG, String.format("onEnterMinePage reported!"));

            //进入“我的”页面的次数默认加1
            Reporter.getInstance().report(2252, Integer.toString(161), 1);
        }
    }
}
