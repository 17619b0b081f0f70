/*
 * Immutable event that carries one text message, set when it is built.
 */
package com.baidu.vrbrowser2d.utils.eventsbus;

public class PreloadMessageEvent{
    public final String message;

    public PreloadMessageEvent(String message) {
        this.message = message;
    }
}
