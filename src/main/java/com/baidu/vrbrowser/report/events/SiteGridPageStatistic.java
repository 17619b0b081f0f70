package com.baidu.vrbrowser.report.events;

/**
 * Leaving the site grid tab; the type is the signal.
 */
public class SiteGridPageStatistic {

    public static class SiteGridExitEvent {
    }
}
