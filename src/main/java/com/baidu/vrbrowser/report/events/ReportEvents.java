package com.baidu.vrbrowser.report.events;

/**
 * Usage times posted by the activities, in seconds, each with the source that reported it, and the
 * welcome pager's events.
 */
public class ReportEvents {

    /** How long the process has lived. */
    public static class ProcessLiveEvent {
        public int duration;
        public int source;

        public ProcessLiveEvent(int duration, int source) {
            this.duration = duration;
            this.source = source;
        }
    }

    /** How long the process was in use. */
    public static class ProcessUseEvent {
        public int duration;
        public int source;

        public ProcessUseEvent(int duration, int source) {
            this.duration = duration;
            this.source = source;
        }
    }

    /** How long the app was in the foreground. */
    public static class ForegroundUseTimeEvent {
        public int duration;
        public int source;

        public ForegroundUseTimeEvent(int duration, int source) {
            this.duration = duration;
            this.source = source;
        }
    }

    /** How long one page (tab ids count from 1) was shown. */
    public static class PageUseEvent {
        public int pageId;
        public int duration;
        public int source;

        public PageUseEvent(int pageId, int duration, int source) {
            this.pageId = pageId;
            this.duration = duration;
            this.source = source;
        }
    }

    public static class WelcomeOpenedEvent {
    }

    public static class PageSelectedEvent {
        public int page;

        public PageSelectedEvent(int page) {
            this.page = page;
        }
    }
}
