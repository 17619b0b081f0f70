// Stand-in for the VR player SDK (not served): its log level setting, which changes nothing here.
package com.baidu.vr.vrplayer;

public class LogUtils {

    public static void setLogLevel(int level) {
    }
}
