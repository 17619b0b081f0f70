package com.baidu.vrbrowser.report.events;

/**
 * A process or the main activity has started.
 */
public class ProcessStartupEvent {

    public enum StartupType {
        kMainProcess,
        kMainActivity,
        kUnityProcess
    }

    public StartupType startupType;

    public ProcessStartupEvent(StartupType startupType) {
        this.startupType = startupType;
    }
}
