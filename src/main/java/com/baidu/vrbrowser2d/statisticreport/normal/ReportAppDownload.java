/*
 * Reports clicks on app item buttons. After init registers with the default EventBus, every
 * AppItemBtnEvent is handled on a background thread and turned into one keyed map sent under
 * report id 2252. The map holds the app's UTF-8 encoded name, its id and the app mode's ordinal,
 * plus one entry whose key depends on which button was pressed and whose value is the click
 * source's ordinal.
 */
package com.baidu.vrbrowser2d.statisticreport.normal;

import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser2d.events.AppItemBtnEvent;
import com.baidu.vrbrowser2d.statisticreport.ReportBase;
import com.baidu.vrbrowser.report.RepoterProxy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportAppDownload extends ReportBase {

    public static final String TAG = "ReportAppDownload";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppItemClicked(AppItemBtnEvent appItemBtnEvent) {
        LogUtils.d(TAG, String.format("onAppItemClicked reported!"));

        AppDetailBean appDetailBean =  appItemBtnEvent.getAppDetailBean();

        LogUtils.d(TAG, "appMode = " + appItemBtnEvent.getAppMode());

        Map<String, Object> map = new HashMap<>();
        map.put(Integer.toString(1), RepoterProxy.encodeStrinInUTF8(appDetailBean.getName()));
        map.put(Integer.toString(5), appDetailBean.getId());
        // Enum ordinals are sent, so reordering the app mode constants changes the reported
        // values.
        map.put(Integer.toString(142),appItemBtnEvent.getAppMode().ordinal());
        String param = "";
        // Download maps to key 145, Install to 146, Run to 147 and Pause to 148; for example, a
        // Run click whose click source has ordinal 2 adds the entry "147" to 2.
        switch (appItemBtnEvent.getItemBtnType()) {
            case AppItemBtnType_Download:
                param = Integer.toString(145);
                break;

            case AppItemBtnType_Install:
                param = Integer.toString(146);
                break;

            case AppItemBtnType_Run:
                param = Integer.toString(147);
                break;

            case AppItemBtnType_Pause:
                param = Integer.toString(148);
                break;
        }

        map.put(param, appItemBtnEvent.getClickSource().ordinal());
        Reporter.getInstance().report(2252, map);
    }
}
