package com.baidu.vrbrowser.module.glass.settings;

import android.app.Activity;

/**
 * How to open the glasses settings screen: from which activity, and whether its result comes back
 * to that activity's onActivityResult under requestCode.
 */
public class GlassSettingParams {
    public Activity activity;
    public boolean forResult;
    public int requestCode;
}
