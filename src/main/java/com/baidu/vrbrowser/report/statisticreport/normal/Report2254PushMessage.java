/*
 * Reports push-message events under event id 2254 once init has registered the instance with
 * EventBus. Each PushMsgEvent is delivered to all three handlers on a background thread, and
 * message types 0, 1 and 2 each select exactly one handler to report. Every string field is UTF-8
 * encoded before it is sent, and unInit unregisters the instance so no further events arrive.
 */
package com.baidu.vrbrowser.report.statisticreport.normal;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.PushMsgEvent;
import com.baidu.vrbrowser.report.statisticreport.ReportBase;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2254PushMessage extends ReportBase {

    public static final String TAG = "Report2254PushMessage";

    public void init() {
        EventBus.getDefault().register(this);
    }

    public void unInit() {
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgOccurred(PushMsgEvent pushMsgEvent) {
        if (pushMsgEvent.getMsgType() == 0) {
            LogUtils.d(TAG, String.format("onPushMsgOccurred reported!"));
            // Message content goes under key "1" here but under key "2" in the click handler, so
            // the key alone tells the two cases apart, while the message id shares key "4" in
            // both.
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(
                    1),
                    EncodeDecodeHelper.encodeStringInUTF8(
                    pushMsgEvent.getMsgContent()));
            reportMap.put(Integer.toString(4),
                    EncodeDecodeHelper.encodeStringInUTF8(
                    pushMsgEvent.getMsgId()));
            Reporter.getInstance().report(
                    2254,
                    reportMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgClicked(PushMsgEvent pushMsgEvent) {
        if (pushMsgEvent.getMsgType() == 1) {
            LogUtils.d(TAG, String.format("onPushMsgClicked reported!"));
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(
                    2),
                    EncodeDecodeHelper.encodeStringInUTF8(
                    pushMsgEvent.getMsgContent()));
            reportMap.put(Integer.toString(4),
                    EncodeDecodeHelper.encodeStringInUTF8(
                    pushMsgEvent.getMsgId()));
            Reporter.getInstance().report(
                    2254,
                    reportMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPushMsgClickedInForeground(PushMsgEvent pushMsgEvent) {
        if (pushMsgEvent.getMsgType() == 2) {
            LogUtils.d(TAG, String.format("onPushMsgClickedInForeground reported!"));
            // Type 2 sends only the encoded URL as a single key/value pair under key "3", with no
            // message id or content.
            Reporter.getInstance().report(
                    2254,
                    Integer.toString(3),
                    EncodeDecodeHelper.encodeStringInUTF8(
                    pushMsgEvent.getUrl()));
        }
    }
}
