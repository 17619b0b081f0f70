package com.baidu.vrbrowser.report.subscribers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A subscriber that turns statistics events into Reporter2 reports while started. Subclasses
 * register with the event bus either in start/stop or in register/unregister.
 */
public abstract class BaseReporter2 {

    public void start() {
        register();
    }

    public void stop() {
        unregister();
    }

    public void register() {
    }

    public void unregister() {
    }

    /**
     * Form-encodes a text value in UTF-8; null gives "".
     */
    protected static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
