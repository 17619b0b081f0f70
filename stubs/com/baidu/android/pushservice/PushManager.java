// Stand-in for the push SDK (not served; push is not rebuilt): binding to push starts nothing and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
