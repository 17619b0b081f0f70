/*
 * Keeps the router for tapped notifications and the last tapped notification item in memory. init
 * and start do nothing, unInit drops the router and stop drops the item. The item's setter and
 * getter are synchronized, so a read with clear true takes the item and empties the slot in one
 * step.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

/**
 * The push service of the main process; the push SDK itself is bound by the main screen.
 */
public class PushNotificationServiceImpl implements PushNotificationModel {
    private NotificationRouter router;
    private PushItem currentClickedItem;

    @Override
    public void init() {
    }

    @Override
    public void unInit() {
        router = null;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        currentClickedItem = null;
    }

    @Override
    public void setNotificationRouter(NotificationRouter router) {
        this.router = router;
    }

    @Override
    public NotificationRouter getNotificationRouter() {
        return router;
    }

    @Override
    public synchronized void setCurrentClickedBVRPNItem(PushItem item) {
        currentClickedItem = item;
    }

    @Override
    public synchronized PushItem getCurrentClickedBVRPNItem(boolean clear) {
        // The item is read before the slot is cleared so the caller still gets it; a second call
        // with clear true then returns null.
        PushItem item = currentClickedItem;
        if (clear) {
            currentClickedItem = null;
        }
        return item;
    }
}
