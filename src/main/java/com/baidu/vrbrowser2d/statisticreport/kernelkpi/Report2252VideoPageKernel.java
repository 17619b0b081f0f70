/*
 * Reports video-page statistics under report id 2252. After init registers the instance with the
 * default EventBus, every VideoPageStatisticEvent is delivered to all three subscriber methods on
 * a background thread, and each method acts only on its own message type. Type 1 sends a single
 * flag entry, and type 2 sends a keyed map that describes the clicked video. unInit unregisters
 * the instance and should pair with init, or the bus keeps delivering events to this object.
 */
package com.baidu.vrbrowser2d.statisticreport.kernelkpi;

import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser2d.statisticreport.ReportBase;
import com.baidu.sw.library.utils.EncodeDecodeHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252VideoPageKernel extends ReportBase {

    public static final String TAG = "Report2252VideoPageKernel";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterVideoPage(VideoPageStatisticEvent event) {
        // All three handlers take the same event class, so EventBus calls each of them for every
        // event; this check keeps only message type 1.
        if (event.getMsgType() != 1) {
            return;
        }

        LogUtils.d(TAG, String.format("onEnterVideoPage reported!"));

        Reporter.getInstance().report(2252,
            Integer.toString(121),
            1);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVideoPageVideoTemClick(VideoPageStatisticEvent event) {
        if (event.getMsgType() != 2) {
            return;
        }

        // The message text says hot video click, but this handler fires for message type 2
        // whatever the module.
        LogUtils.d(TAG, String.format("onVideoPageHotVideoClick! params:%s", event.toString()));

        Map<String, Object> map = new HashMap<>();
        // Title and category are text, so they go through the UTF-8 encoding helper before
        // entering the map; id and module are stored as the event returns them, and key 124 always
        // gets 1.
        map.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(event.getVideoTitle()));
        map.put(Integer.toString(4), event.getVideoId());
        map.put(Integer.toString(122), event.getVideoModule());
        map.put(Integer.toString(128), EncodeDecodeHelper.encodeStringInUTF8(event.getVideoCategory()));
        map.put(Integer.toString(124), 1);

        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVideoDetialPageVideoPlayBtnClick(VideoPageStatisticEvent event) {
        if (event.getMsgType() != 3) {
            return;
        }
    }

}
