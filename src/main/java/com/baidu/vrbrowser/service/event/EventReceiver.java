package com.baidu.vrbrowser.service.event;

import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.messenger.IMessenger;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the receivers on either side of the Unity service: they take events from the EventBus
 * and answer through the process's messenger.
 */
public class EventReceiver {

    protected void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    protected void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Hands the event to the messenger of this process; without one (service not started) it is
     * dropped.
     */
    public void send(BaseEvent event) {
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger != null) {
            messenger.send(event);
        }
    }
}
