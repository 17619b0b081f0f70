package com.baidu.vrbrowser.service.event;

/**
 * State change of the Unity process's link to the main process, posted on the EventBus.
 */
public class UnityConnectEvent {

    public enum Reason {
        kMainProcessRunning,
        kMainProcessRerunning,
        kMainProcessDeaded,
        kMainServiceBindFailed,
        kMainServiceConnected,
        kMainServiceDisconnected
    }

    public Reason reason;
}
