/*
 * Reports app-page activity under id 2252: entering the page, and clicks on an app item or on its
 * open button. Three handlers take the same event class, and each one acts only when the message
 * type equals its own constant.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 2252应用页数据上报
 */
public class Report2252AppPageKernel extends ReportBase {
    public static final String TAG = "Report2252AppPageKernel";

    public Report2252AppPageKernel() {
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
    public void onEnterAppPage(AppPageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (AppPageStatisticEvent.MSG_TYPE_ENTER == msgType) {
            // Entry is counted by sending the value 1 under key "141" for each event.
            LogUtils.d(TAG, String.format("onEnterAppPage reported!"));

            //上报进入应用页的次数，一次加1
            Reporter.getInstance().report(2252, Integer.toString(141), 1);
        }
    }

    //应用页点击应用模块上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppPageAppTemClick(AppPageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (AppPageStatisticEvent.MSG_TYPE_APP_ITEM_CLICK == msgType) {
            LogUtils.d(TAG, String.format("onAppPageAppTemClick! params:%s", event.toString()));
            // Keys are "1" for the UTF-8 encoded app title, "5" for the app id, "142" for the app
            // module, and "144" for a count of 1 that marks this as an item click.
            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getAppTitle()));
            params.put(Integer.toString(5), event.getAppId());
            params.put(Integer.toString(142), event.getAppModule());
            params.put(Integer.toString(144), 1);//次数
            Reporter.getInstance().report(2252, params);
        }
    }

    //应用页打开按钮的点击上报
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppPageAppOpenClick(AppPageStatisticEvent event) {
        int msgType = event.getMsgType();
        if (AppPageStatisticEvent.MSG_TYPE_OPEN_BTN_CLICK == msgType) {
            LogUtils.d(TAG, String.format("onAppPageAppOpenClick! params:%s", event.toString()));
            // Same keys as the item click, except that the count of 1 goes under "147"; that key
            // is what separates an open-button click from an item click in the report.
            Map<String, Object> params = new HashMap<>();
            params.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getAppTitle()));
            params.put(Integer.toString(5), event.getAppId());
            params.put(Integer.toString(142), event.getAppModule());
            params.put(Integer.toString(147), 1);
            Reporter.getInstance().report(2252, params);
        }
    }
}
