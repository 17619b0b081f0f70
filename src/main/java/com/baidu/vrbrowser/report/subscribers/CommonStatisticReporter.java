/*
 * Maps statistic events from the EventBus onto Reporter2.report calls, each under a fixed command
 * and fixed numeric string keys. The exception is onJavaScriptData, which takes both the command
 * and the keys from a JSON object. start registers this object with the default EventBus and stop
 * unregisters it, and handlers run in ThreadMode.BACKGROUND. Several event kinds share a command
 * and differ only by key. For example, performance samples, Unity service errors and host
 * resolution all go under 2253, with keys "4"-"9", "101" and "9901"-"9902".
 */
package com.baidu.vrbrowser.report.subscribers;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CommonStatisticReporter extends BaseReporter2{

    public static final String TAG = "Report2252Common";
    @Override
    public void start(){
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJavaScriptData(CommonStatisticEvent.JsonEvent javaScriptData){
        final Map<String, Object> reportMap = new HashMap<>();
        // optInt returns 0 when "cmdid" is missing or not numeric, so such JSON is reported under
        // command 0.
        int cmdID = javaScriptData.json.optInt("cmdid");
        JSONObject cmdKey = javaScriptData.json.optJSONObject("cmdkey");
        // If "cmdkey" is missing or not an object, nothing is reported.
        if (cmdKey != null){
            Iterator<String> sIterator=cmdKey.keys();
            while(sIterator.hasNext()){
                String key = sIterator.next();
                // optInt turns a non-numeric value into 0 and truncates decimals, e.g.
                // {"a":"x","b":2.7} becomes {"a":0,"b":2}.
                int value = cmdKey.optInt(key);
                reportMap.put(key, value);
            }
            Reporter2.getInstance().report(cmdID, reportMap);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick physicalBtnClick){
        Logger.debug(TAG, "physical btn clicked, key is: " + physicalBtnClick.physicalBtn.ordinal());
        // The enum ordinal is sent, so reordering the enum constants changes the reported numbers.
        Reporter2.getInstance().report(2252, Integer.toString(12),
                physicalBtnClick.physicalBtn.ordinal());
    }



    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPerformanceData(CommonStatisticEvent.PerformanceSampleEvent performanceData){
        final Map<String, Object> reportMap = new HashMap<>();
        // Keys "4" to "9" hold cpu, memory, average, min and max frames, and scene.
        reportMap.put(Integer.toString(4), performanceData.cpuCost);
        reportMap.put(Integer.toString(5), performanceData.memCost);
        reportMap.put(Integer.toString(6), performanceData.averageFrames);
        reportMap.put(Integer.toString(7), performanceData.minFrames);
        reportMap.put(Integer.toString(8), performanceData.maxFrames);
        reportMap.put(Integer.toString(9), performanceData.scene);
        Reporter2.getInstance().report(2253, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdate(CommonStatisticEvent.VersionUpdateEvent update){
        final Map<String,Object> reportMap = new HashMap<>();
        // Keys "1" and "2" hold the versions and "3" holds the result, under 2255.
        reportMap.put(Integer.toString(1), update.fromVersion);
        reportMap.put(Integer.toString(2), update.toVersion);
        reportMap.put(Integer.toString(3), update.result);
        Reporter2.getInstance().report(2255, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onExit(CommonStatisticEvent.AppExitEvent exit){
        final Map<String, Object> reportMap = new HashMap<>();
        // Key "1" is always 1 and key "2" carries the exit mode.
        reportMap.put(Integer.toString(1), 1);
        reportMap.put(Integer.toString(2), exit.exitMode);
        Reporter2.getInstance().report(2256, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUnityServiceException(CommonStatisticEvent.UnityServiceExecption execptionReason){
        Logger.debug(TAG, String.format("UnityServiceExecption reason=%d.", execptionReason.reason.ordinal()));
        // Sends the reason's ordinal under key "101", so the enum order defines the reported
        // values.
        Reporter2.getInstance().report(2253, Integer.toString(101), execptionReason.reason.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterUnity(CommonStatisticEvent.EnterUnity enterUnity){
        Logger.debug(TAG, String.format("EnterUnity source=%d.", enterUnity.source.ordinal()));
        final Map<String, Object> reportMap = new HashMap<>();
        // Goes under 2252, so packReport also adds "999": 1 unless the supply id shift changes the
        // command.
        reportMap.put(Integer.toString(4010), 1);
        reportMap.put(Integer.toString(4011), enterUnity.source.ordinal());
        Reporter2.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDnsAnalysis(CommonStatisticEvent.HostResolveEvent dnsAnalysis){
        Logger.debug(TAG, String.format("DnsAnalysis hostName=%s,ipAddress=%s", dnsAnalysis.hostName, dnsAnalysis.ipAddress));
        final Map<String, Object> reportMap = new HashMap<>();
        // Host name and address are sent as given, without URL encoding.
        reportMap.put(Integer.toString(9901), dnsAnalysis.hostName);
        reportMap.put(Integer.toString(9902), dnsAnalysis.ipAddress);
        Reporter2.getInstance().report(2253, reportMap);
     }

     @Subscribe(threadMode = ThreadMode.BACKGROUND)
     public void onGyroNoSupport(CommonStatisticEvent.NoDataEvent showGyroNoSupport){
         // The event's contents are not read; only key "195" = 1 is sent.
         Reporter2.getInstance().report(2252, Integer.toString(195), 1);
     }

}
