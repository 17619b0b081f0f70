/*
 * Turns miscellaneous events from the default EventBus into reports between init and unInit, each
 * handled on a background thread. onJavaScriptData forwards a JSON payload whose "cmdid" selects
 * the report id and whose "cmdkey" object supplies the keys. The other handlers fill fixed keys
 * and report under 2252, 2253, 2255 or 2256, depending on the event. Enum fields such as the
 * physical button and the Unity failure reason are sent by ordinal, so their values follow
 * declaration order.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 2252通用事件，使用EventBus将数据传过来就行。
 */
public class Report2252Common extends ReportBase {
    public static final String TAG = "Report2252Common";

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
//  只做万能通用上报使用
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJavaScriptData(CommonStatisticEvent.JsonEvent event){
        Map<String, Object> params = new HashMap<>();
        // optInt returns 0 when "cmdid" is absent or not numeric, so such a payload is reported
        // under id 0 if "cmdkey" is present.
        int cmdId = event.json.optInt("cmdid");
        JSONObject json = event.json.optJSONObject("cmdkey");
        // A missing or non-object "cmdkey" ends the call with nothing reported, while an empty
        // object still reports with an empty map.
        if(json == null) {
            return;
        }
        Iterator<String> keyIterator = json.keys();
        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Each value is coerced by optInt: numbers are truncated, so 2.7 becomes 2, and
            // non-numeric values become 0. For example, {"cmdid":2252,"cmdkey":{"3":1,"x":"ab"}}
            // reports id 2252 with "3" mapped to 1 and "x" mapped to 0.
            int value = json.optInt(key);
            params.put(key, value);
        }
        Reporter.getInstance().report(cmdId, params);
    }
    //PhysicalBtnClick
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick event){
        // The button's ordinal is both logged and sent under key "12".
        LogUtils.d(TAG, "physical btn clicked, key is: " + event.physicalBtn.ordinal());
        Reporter.getInstance().report(2252,
                Integer.toString(12), event.physicalBtn.ordinal());
    }

    //取消进入unity
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEntryUnityCancel(CommonStatisticEvent.EntryUnityCancel event){
        Map<String, Object> params = new HashMap<>();
        // The encoded title goes under key "1" and the event's n under key "13".
        params.put(Integer.toString(1), encodeStrinInUTF8(event.title));
        params.put(Integer.toString(13), event.n);
        Reporter.getInstance().report(2252, params);
    }

//    unity性能统计
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUnityPerformanceData(CommonStatisticEvent.PerformanceSampleEvent event){
        Map<String, Object> params = new HashMap<>();
        // Performance samples use id 2253 with keys "4" to "9", the same id
        // onUnityServiceExecption uses with key "101".
        params.put(Integer.toString(4), event.cpuCost);
        params.put(Integer.toString(5), event.memCost);
        params.put(Integer.toString(6), event.averageFrames);
        params.put(Integer.toString(7), event.minFrames);
        params.put(Integer.toString(8), event.maxFrames);
        params.put(Integer.toString(9), event.scene);
        Reporter.getInstance().report(2253, params);
    }
//    更新统计
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdate(CommonStatisticEvent.VersionUpdateEvent event){
        Map<String, Object> params = new HashMap<>();
        // Update reports use id 2255, with the from version, to version and result put as the
        // event holds them.
        params.put(Integer.toString(1), event.fromVersion);
        params.put(Integer.toString(2), event.toVersion);
        params.put(Integer.toString(3), event.result);
        Reporter.getInstance().report(2255, params);
    }
//    退出统计
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onExit(CommonStatisticEvent.AppExitEvent event){
        Map<String, Object> params = new HashMap<>();
        // Key "1" is fixed at 1, and the event's exit mode goes under key "2" of id 2256.
        params.put(Integer.toString(1), 1);
        params.put(Integer.toString(2), event.exitMode);
        Reporter.getInstance().report(2256, params);
    }

    //    unity抛错退出统计
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUnityServiceExecption(CommonStatisticEvent.UnityServiceExecption event){
        LogUtils.d(TAG, String.format("UnityServiceExecption reason=%d.", event.reason.ordinal()));
        Reporter.getInstance().report(2253,
                Integer.toString(101), event.reason.ordinal());

    }

}
