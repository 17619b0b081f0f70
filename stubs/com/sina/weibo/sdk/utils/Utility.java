// Stand-in for the Weibo share SDK (not served): its id helper.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new random id on every call. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
