/*
 * Reports push-message events to the Reporter under id 2254, receiving them from the EventBus once
 * init has registered the instance. Occurrence and click each send the content and the id, both
 * passed through EncodeDecodeHelper; they share the id key "4" but differ in the content key, "1"
 * on occurrence and "2" on click. A foreground click sends only its URL, under "3".
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.PushMsgEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2254PushMessage extends ReportBase{
    public static final String TAG = "Report2254PushMessage";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgOccure(PushMsgEvent.MsgOccure msgOccure) {
        LogUtils.d(TAG, String.format("onPushMsgOccurred reported!"));

        Map<String, Object> reportMap = new HashMap<>();
        // The message id is encoded the same way as the content, unlike the video ids in the 2252
        // reporters, which are put unchanged.
        reportMap.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(msgOccure.msgContent));
        reportMap.put(Integer.toString(4), EncodeDecodeHelper.encodeStringInUTF8(msgOccure.msgId));
        Reporter.getInstance().report(2254, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgClick(PushMsgEvent.MsgClick msgClick) {
        LogUtils.d(TAG, String.format("onPushMsgClicked reported!"));

        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put(Integer.toString(2), EncodeDecodeHelper.encodeStringInUTF8(msgClick.msgContent));
        reportMap.put(Integer.toString(4), EncodeDecodeHelper.encodeStringInUTF8(msgClick.msgId));
        Reporter.getInstance().report(2254, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgForegroundClick(PushMsgEvent.MsgForegroundClick msgForegroundClick) {
        LogUtils.d(TAG, String.format("onPushMsgClickedInForeground reported!"));

        // Uses the single key/value overload, so only the URL is sent, with no message id or
        // content.
        Reporter.getInstance().report(2254, Integer.toString(3), EncodeDecodeHelper.encodeStringInUTF8(msgForegroundClick.url));
    }

}
