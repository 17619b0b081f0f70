/*
 * Turns app and process startup events into statistics reports. init registers the object on the
 * default EventBus and unInit unregisters it, and between those calls EventBus delivers each
 * matching event to a handler on a background thread. onAppStartup copies the event's fields into
 * a map keyed by the decimal strings "1" to "6" and "11" and reports it under id 2250.
 * onProcessStartup picks the report id and a single key from the startup type.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app startup
 */
public class Report2250AppStartup extends ReportBase {
    private static final String TAG = "Report2250AppStartup";

    /**
     * Calls to init and unInit must be paired, because the default EventBus throws if the same
     * object is registered twice.
     */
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

    //app startup
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppStartup(AppStartupEvent event) {
        // Text fields pass through encodeStringInUTF8 before going into the map, while the startup
        // and process modes are put as returned. Key "11" holds the user type, the same key
        // Report2250Welcome uses for its splash-screen user type under id 2250.
        LogUtils.d(TAG, String.format("onAppStartup: %s", event.toString()));
        Map<String, Object> params = new HashMap<>();
        params.put(Integer.toString(1), event.getStartupMode());
        params.put(Integer.toString(2), event.getProcessMode());
        params.put(Integer.toString(3),
                EncodeDecodeHelper.encodeStringInUTF8(event.getLinkUrl()));
        params.put(Integer.toString(4),
                EncodeDecodeHelper.encodeStringInUTF8(event.getProcessName()));

        params.put(Integer.toString(5),
                EncodeDecodeHelper.encodeStringInUTF8(event.getPushContent()));
        params.put(Integer.toString(6),
                EncodeDecodeHelper.encodeStringInUTF8(event.getPushActivity()));
        params.put(Integer.toString(11),
                EncodeDecodeHelper.encodeStringInUTF8(event.getUserType()));
        Reporter.getInstance().report(2250, params);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProcessStartup(ProcessStartupEvent event) {
        LogUtils.d(TAG, String.format("onProcessStartup: %s", event.toString()));
        // Only three startup types produce a report: the main process sets key "7" under 2250, the
        // Unity process sets key "8" under 2250, and the main activity sets key "9" under id 2260.
        // Any other type is logged and dropped.
        if (event.startupType == ProcessStartupEvent.StartupType.kMainProcess) {
            Reporter.getInstance().report(2250,
                    Integer.toString(7), 1);
        } else if (event.startupType == ProcessStartupEvent.StartupType.kMainActivity) {
            Map<String, Object> params = new HashMap<>();
            params.put("9", 1);
            Reporter.getInstance().report(2260, params);
        } else if (event.startupType == ProcessStartupEvent.StartupType.kUnityProcess) {
            Reporter.getInstance().report(2250,
                    Integer.toString(8), 1);
        }

    }
}
