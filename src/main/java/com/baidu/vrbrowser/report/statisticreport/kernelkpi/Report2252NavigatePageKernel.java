/*
 * Counts entries to the navigation page: while the object is registered on the default bus, each
 * event with message type 1 triggers one call to the proxy's enter-hot-site report.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.events.NavigatePageStatisticEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252导航页数据上报
 */
public class Report2252NavigatePageKernel extends ReportBase {
    public static final String TAG = "Report2252NavigatePageKernel";

    public Report2252NavigatePageKernel() {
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
    public void onEnterNavigatePage(NavigatePageStatisticEvent event) {
        int msgType = event.getMsgType();
        // Unlike the other page modules, this one builds no key-value pairs itself and leaves what
        // is sent to RepoterProxy; events of any other message type are dropped.
        if (1 == msgType) {
            LogUtils.d(TAG, String.format("onEnterNavigatePage reported!"));

            //进入导航页的总次数默认加1
            RepoterProxy.reportEnterHotSite();
        }
    }
}
