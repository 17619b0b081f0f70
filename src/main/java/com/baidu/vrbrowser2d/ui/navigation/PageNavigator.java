package com.baidu.vrbrowser2d.ui.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;

/**
 * Leads a VR entry on after the glasses guide: the landscape switch guide, which then starts the
 * Unity activity.
 */
public class PageNavigator {

    private static final PageNavigator instance = new PageNavigator();

    public static PageNavigator getInstance() {
        return instance;
    }

    public void navigate(Activity from, Bundle extras, int requestCode) {
        UnityEntrance.getInstance().startLandscapeSwitchGuideActivity(from, extras, requestCode);
    }
}
