/*
 * Reports a click on an app item's action button under id 2252 from events delivered by the
 * default EventBus between init and unInit. The handler reads the app detail from the event and
 * fills a map with the app name, id and mode. It then adds one key, chosen by the button type,
 * whose value is the click source. Enum values are sent by ordinal, so reordering the constants of
 * the app mode or click source enums changes the reported numbers.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppDetailData;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app下载相关事件上报
 */
public class Report2252AppDownload extends ReportBase {
    public static final String TAG = "Report2252AppDownload";

    @Override
    public void init() {
        // Register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        // Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppItemClicked(AppItemBtnEvent event){
        LogUtils.d(TAG, String.format("onAppItemClicked reported!"));
        AppDetailData appDetailBean = event.getAppDetailBean();
        LogUtils.d(TAG, "appMode = " + event.getAppMode());
        Map<String, Object> params = new HashMap<>();
        // The name passes through encodeStrinInUTF8 from ReportBase, while the id is put as
        // returned.
        params.put(Integer.toString(1), encodeStrinInUTF8(appDetailBean.getName()));
        params.put(Integer.toString(5), appDetailBean.getId());
        params.put(Integer.toString(142), event.getAppMode().ordinal());
        String itemType = "";
        // The button type selects the key: Download 145, Install 146, Run 147, Pause 148. For
        // example, a Run click from a source with ordinal 2 adds "147" mapped to 2.
        switch (event.getItemBtnType()){
            case AppItemBtnType_Download:
                itemType = Integer.toString(145);
                break;
            case AppItemBtnType_Install:
                itemType = Integer.toString(146);
                break;
            case AppItemBtnType_Run:
                itemType = Integer.toString(147);
                break;
            case AppItemBtnType_Pause:
                itemType = Integer.toString(148);
                break;
        }
        params.put(itemType, event.getClickSource().ordinal());
        Reporter.getInstance().report(2252, params);
    }
}
