package com.baidu.vrbrowser.report.events;

/**
 * A start of the app that a push message brought; from is 1 for a click recorded at launch and 2
 * for the push service's current item.
 */
public class PushEvents {

    public static class PushReportEvent {
        public int processMode;
        public String content;
        public String uri;
        public String processName;
        public String type;
        public int from;

        public PushReportEvent(int processMode, String content, String uri, String processName, String type, int from) {
            this.processMode = processMode;
            this.content = content;
            this.uri = uri;
            this.processName = processName;
            this.type = type;
            this.from = from;
        }
    }
}
