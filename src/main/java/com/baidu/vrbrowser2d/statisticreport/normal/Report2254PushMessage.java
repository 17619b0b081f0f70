/*
 * Reports push-message activity under report id 2254, with the entry key chosen by what happened
 * to the push. Once init registers with the default EventBus, each PushMsgEvent reaches all three
 * handlers on background threads. Message type 0 is reported with key 1, type 1 with key 2 and
 * type 2 with key 3, each carrying the push content encoded as UTF-8, and other types are ignored.
 */
package com.baidu.vrbrowser2d.statisticreport.normal;

import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.events.PushMsgEvent;
import com.baidu.vrbrowser2d.statisticreport.ReportBase;
import com.baidu.sw.library.utils.EncodeDecodeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2254PushMessage extends ReportBase {

    public static final String TAG = "Report2254PushMessage";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgOccurred(PushMsgEvent event) {
        // Every handler receives every PushMsgEvent, so this early return is what keeps one report
        // per event instead of three.
        if (event.getMsgType() != 0) return;

        LogUtils.d(TAG, String.format("onPushMsgOccurred reported!"));

        Reporter.getInstance().report(2254,
                Integer.toString(1),
                EncodeDecodeHelper.encodeStringInUTF8(event.getPushContent()));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgClicked(PushMsgEvent event) {
        if (event.getMsgType() != 1) return;

        LogUtils.d(TAG, String.format("onPushMsgClicked reported!"));

        Reporter.getInstance().report(2254,
                Integer.toString(2),
                EncodeDecodeHelper.encodeStringInUTF8(event.getPushContent()));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgClickedInForeground(PushMsgEvent event) {
        if (event.getMsgType() != 2) return;

        LogUtils.d(TAG, String.format("onPushMsgClickedInForeground reported!"));

        Reporter.getInstance().report(2254,
                Integer.toString(3),
                EncodeDecodeHelper.encodeStringInUTF8(event.getPushContent()));
    }
}
