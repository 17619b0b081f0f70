package com.baidu.vrbrowser.service.constants;

/**
 * Constants of the service layer between the main and the Unity process.
 */
public class ServiceConst {

    /**
     * How this process reaches the data service: kMain serves requests, kRemote sends them to the
     * main process, kLocal handles them in this process over EventBus.
     */
    public enum WorkMode {
        kUnknow,
        kMain,
        kRemote,
        kLocal
    }
}
