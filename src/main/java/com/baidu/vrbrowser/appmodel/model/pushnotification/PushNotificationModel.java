package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.content.Context;

import com.baidu.sw.library.base.Lifecycle;

/**
 * Push notification service: keeps the router that opens a tapped notification's page and the
 * item of the last tapped notification.
 */
public interface PushNotificationModel extends Lifecycle {

    void start();

    void stop();

    void setNotificationRouter(NotificationRouter router);

    NotificationRouter getNotificationRouter();

    void setCurrentClickedBVRPNItem(PushItem item);

    /**
     * With clear true the item is handed out once.
     */
    PushItem getCurrentClickedBVRPNItem(boolean clear);

    interface NotificationRouter {
        void route(Context context, String url, String title);
    }

    class PushItem {
        public final String msgId;
        public final String content;
        public final String uri;

        public PushItem(String msgId, String content, String uri) {
            this.msgId = msgId;
            this.content = content;
            this.uri = uri;
        }
    }
}
