package com.baidu.bbs.unityplugin;

/**
 * Sends each report to Unity as the OnSumitReportData message.
 */
public class DataReportorImpl implements DataReportorInterface {
    private final UnityMessenger mUnityMessenger;

    public DataReportorImpl(UnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
    }

    @Override
    public void report(String jsonData) {
        mUnityMessenger.sendMessage("OnSumitReportData", jsonData);
    }
}
