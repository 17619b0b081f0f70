/*
 * Turns video-page statistic events from the EventBus into reports under event id 2252. Once init
 * registers the instance, EventBus calls every @Subscribe method here for each posted
 * VideoPageStatisticEvent, on a background thread because of ThreadMode.ASYNC, and each method
 * acts only on its own message type. unInit stops delivery and removes the bus's reference to this
 * object.
 */
package com.baidu.vrbrowser.report.statisticreport.kernelkpi;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252VideoPageKernel extends ReportBase {

    public static final String TAG = "Report2252VideoPageKernel";

    public void init() {
        EventBus.getDefault().register(this);
    }

    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterVideoPage(VideoPageStatisticEvent videoPageStatisticEvent) {
        // Every handler in this class receives every VideoPageStatisticEvent, so this message-type
        // check is what routes type 1 here; other types pass through without a report.
        if (videoPageStatisticEvent.getMsgType() == 1) {
            LogUtils.d(TAG, String.format("onEnterVideoPage reported!"));
            // Single key/value form of the report, key "121" with the constant value 1, unlike the
            // map form used by the type 2 handler.
            Reporter.getInstance().report(2252,
                    Integer.toString(121),
                    Integer.valueOf(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVideoPageVideoTemClick(VideoPageStatisticEvent videoPageStatisticEvent) {
        if (videoPageStatisticEvent.getMsgType() == 2) {
            LogUtils.d(TAG, String.format("onVideoPageHotVideoClick! params:%s",
                    videoPageStatisticEvent.toString()));
            // Only title and category pass through UTF-8 encoding; id and module are stored as the
            // event returns them, and key "124" always gets the constant 1.
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(
                    videoPageStatisticEvent.getVideoTitle()));
            reportMap.put(Integer.toString(4),
                    videoPageStatisticEvent.getVideoId());
            reportMap.put(Integer.toString(122),
                    videoPageStatisticEvent.getVideoModule());
            reportMap.put(Integer.toString(128), EncodeDecodeHelper.encodeStringInUTF8(
                    videoPageStatisticEvent.getVideoCategory()));
            reportMap.put(Integer.toString(124), 1);
            Reporter.getInstance().report(2252, reportMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVideoDetialPageVideoPlayBtnClick(VideoPageStatisticEvent videoPageStatisticEvent) {
        if (videoPageStatisticEvent.getMsgType() == 3) {

        }
    }
}
