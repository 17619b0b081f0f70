// Stand-in for the VR player SDK (not served): its global settings, which change nothing here.
package com.baidu.vr.vrplayer;

import android.content.Context;

public class VrPlayerSDK {

    public static void setDebug(boolean debug) {
    }

    public static void setAppKey(String appKey) {
    }

    public static String getVersionName(Context context) {
        return "stand-in";
    }
}
