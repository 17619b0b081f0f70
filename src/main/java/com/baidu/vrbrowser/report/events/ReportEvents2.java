package com.baidu.vrbrowser.report.events;

/**
 * Welcome pager events.
 */
public class ReportEvents2 {

    public static class WelcomeOpenedEvent {
    }

    public static class PageSelectedEvent {
        public int page;

        public PageSelectedEvent(int page) {
            this.page = page;
        }
    }
}
