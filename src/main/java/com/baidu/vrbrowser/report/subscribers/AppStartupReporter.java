/*
 * Turns startup events from the EventBus into Reporter2 report calls. App startup details and main
 * or Unity process starts go under command 2250, and a main-activity start goes under 2260. start
 * registers this object's handlers with the default EventBus and stop unregisters them, so only
 * events posted between the two calls are reported. Handlers run in ThreadMode.BACKGROUND, and
 * each report call returns without waiting for the network.
 */
package com.baidu.vrbrowser.report.subscribers;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStartupReporter extends BaseReporter2{

    private static final String TAG = "Report2250AppStartup";

    @Override
    public void start(){
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends seven fields in a single packet under 2250.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppStartup(AppStartupEvent appStartupEvent){
        Logger.debug(TAG, String.format("onAppStartup: %s", appStartupEvent.toString()));

        final Map<String,Object> reportMap = new HashMap<>();
        // Keys are the decimal strings "1" to "6" and "11". The text fields are URL-encoded
        // before sending.
        reportMap.put(Integer.toString(1), appStartupEvent.getStartupMode());
        reportMap.put(Integer.toString(2), appStartupEvent.getProcessMode());
        reportMap.put(Integer.toString(3), UrlEncoder.encode(appStartupEvent.getLinkUrl()));
        reportMap.put(Integer.toString(4), UrlEncoder.encode(appStartupEvent.getProcessName()));
        reportMap.put(Integer.toString(5), UrlEncoder.encode(appStartupEvent.getPushContent()));
        reportMap.put(Integer.toString(6), UrlEncoder.encode(appStartupEvent.getPushActivity()));
        reportMap.put(Integer.toString(11), UrlEncoder.encode(appStartupEvent.getUserType()));

        Reporter2.getInstance().report(2250, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProcessStartup(ProcessStartupEvent event){
        Logger.debug(TAG, String.format("onProcessStartup: %s", event.toString()));
        // Main process sets key "7", main activity sets key "9" under 2260, and Unity process sets
        // key "8". Any other startup type reports nothing.
        if (event.startupType == ProcessStartupEvent.StartupType.kMainProcess){
            Reporter2.getInstance().report(2250, Integer.toString(7), 1);
        }
        else if (event.startupType == ProcessStartupEvent.StartupType.kMainActivity){
            final Map<String,Object> reportMap = new HashMap<>();
            // reportStartupFlag also uses 2260, but with key "10", so the two are told apart by
            // key.
            reportMap.put("9", 1);
            Reporter2.getInstance().report(2260, reportMap);
        }
        else if (event.startupType == ProcessStartupEvent.StartupType.kUnityProcess){
            Reporter2.getInstance().report(2250, Integer.toString(8), 1);
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWelcomeClick(AppStartupEvent.WelcomeClickEvent event){
        Logger.debug(TAG, "WelcomeClick");
        // Key "15" is 1 for a click and 0 otherwise, under 2250.
        Reporter2.getInstance().report(2250, Integer.toString(15), event.clicked ? 1 : 0);
    }
}
