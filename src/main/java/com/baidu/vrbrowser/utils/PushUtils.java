package com.baidu.vrbrowser.utils;

import android.content.Context;

import com.baidu.sw.library.utils.ApplicationUtils;

/**
 * Push binding state: the channel id that the push service gave this device ("" until bound).
 */
public class PushUtils {
    public static String channelId = "";

    public static String getMetaValue(Context context, String metaKey) {
        return ApplicationUtils.getMetaDataString(context, metaKey);
    }
}
