// Stand-in for the VR player SDK (not served): its player report helper, which reports nothing here.
package com.baidu.vr.vrplayer;

public class ReportUtils {
}
