/*
 * Event object carrying a source Activity, a request code and a Unity-origin flag.
 */
package com.baidu.vrbrowser.unity.events;

import android.app.Activity;

public class LaunchGlassSettingEvent {
    public boolean isFromUnity;
    public int requestCode;
    public Activity from;
}
