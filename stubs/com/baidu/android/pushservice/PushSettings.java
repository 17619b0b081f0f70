// Stand-in for the push SDK (not served; push is not rebuilt): its debug setting, which changes nothing here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    public static void enableDebugMode(Context context, boolean debugEnabled) {
    }
}
