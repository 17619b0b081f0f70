package com.baidu.vrbrowser.report.events;

/**
 * A click on one of the app's own push notifications.
 */
public class PushNotificationEvent {

    public static class PushNotificationClickEvent {
        public String msgId;
        public String uri;
        public String content;

        public PushNotificationClickEvent(String msgId, String uri, String content) {
            this.msgId = msgId;
            this.uri = uri;
            this.content = content;
        }
    }
}
