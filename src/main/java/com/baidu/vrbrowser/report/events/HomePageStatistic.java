/*
 * Two marker events, home start and home exit, that carry no fields, so only their classes differ.
 */
package com.baidu.vrbrowser.report.events;

public class HomePageStatistic {

    private static final String TAG = "HomePageStatisticEvent";

    public static class HomeStartEvent{
        public HomeStartEvent() {
        }
    }

    public static class HomeExitEvent{
        public HomeExitEvent() {
        }
    }
}
