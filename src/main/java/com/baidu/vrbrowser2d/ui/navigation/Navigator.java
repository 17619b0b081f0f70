package com.baidu.vrbrowser2d.ui.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.vrbrowser2d.ui.unity.UnityEntryEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the Unity (3D) activity from a guide screen through UnityEntrance, without a further
 * guide; with a request code other than -1 the guide gets the result.
 */
public class Navigator {

    private static final Navigator instance = new Navigator();

    public static Navigator getInstance() {
        return instance;
    }

    public void start3DActivity(Activity from, Bundle args, int requestCode) {
        EventBus.getDefault().post(new UnityEntryEvent(from, args, requestCode, false));
    }
}
