package com.baidu.vrbrowser.common.event;

/**
 * Posted when the online resource caches have been saved on app exit; the type is the signal.
 */
public class AppExitSaveEvent {
}
