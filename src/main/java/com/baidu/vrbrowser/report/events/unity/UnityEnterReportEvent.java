package com.baidu.vrbrowser.report.events.unity;

/**
 * The user entered the VR (Unity) mode from a page; the type is the signal.
 */
public class UnityEnterReportEvent {
}
