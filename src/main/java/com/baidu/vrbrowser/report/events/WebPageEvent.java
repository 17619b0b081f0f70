/*
 * Defines the web view's page events as plain value holders that a subscriber tells apart by
 * class. None of the constructors checks its arguments, so null strings pass through to the
 * reporter.
 */
package com.baidu.vrbrowser.report.events;

/**
 * Web view page events: a finished visit with its dwell time, a loaded page and a load error.
 */
public class WebPageEvent {

    public static class Visit {
        public String url;
        public String title;
        /**
         * A float, so fractions of the sender's unit are kept.
         */
        public float dwellTime;

        public Visit(String url, String title, float dwellTime) {
            this.url = url;
            this.title = title;
            this.dwellTime = dwellTime;
        }
    }

    public static class PageLoaded {
        public String url;
        public String title;

        public PageLoaded(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    public static class LoadError {
        public String url;
        public String title;
        public int errorCode;

        public LoadError(String url, String title, int errorCode) {
            this.url = url;
            this.title = title;
            this.errorCode = errorCode;
        }
    }
}
