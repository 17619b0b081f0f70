/*
 * Event carrying one message string in a final field.
 */
package com.baidu.vrbrowser.common.eventsbus;

public class PreloadMessageEvent {
    public final String message;
    public PreloadMessageEvent( String message ) {
        this.message = message;
    }
}
