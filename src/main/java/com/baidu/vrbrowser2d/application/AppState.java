package com.baidu.vrbrowser2d.application;

import android.app.Application;

import com.baidu.sw.library.app.BaseApplication;

/**
 * The application's state as the screens ask for it: the Application object, whether one of its
 * activities is started, and whether its start-up has finished.
 */
public class AppState {

    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public Application getApplication() {
        return VRApplication.getInstance();
    }

    public boolean isForeground() {
        return BaseApplication.isAppWorkInForeground();
    }

    public boolean isReady() {
        VRApplication application = VRApplication.getInstance();
        return application != null && application.isReady();
    }
}
