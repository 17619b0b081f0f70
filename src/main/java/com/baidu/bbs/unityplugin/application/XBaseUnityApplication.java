/*
 * Application subclass that calls XBaseApplication.onCreate after the framework's onCreate and
 * XBaseApplication.onTerminate before the framework's onTerminate.
 */
package com.baidu.bbs.unityplugin.application;

import android.app.Application;

import org.xwalk.core.XBaseApplication;

public class XBaseUnityApplication extends Application {
    private static final String TAG = "XBaseUnityApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        XBaseApplication.onCreate(this);
    }

    @Override
    public void onTerminate() {
        XBaseApplication.onTerminate(this);

        super.onTerminate();
    }
}
