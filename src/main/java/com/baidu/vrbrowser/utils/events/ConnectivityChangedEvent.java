/*
 * A field-less event type; posting an instance is the whole signal.
 */
package com.baidu.vrbrowser.utils.events;

public class ConnectivityChangedEvent{

    public ConnectivityChangedEvent() {
    }
}
