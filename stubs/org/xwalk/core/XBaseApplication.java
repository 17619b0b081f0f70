package org.xwalk.core;

import android.app.Application;

/**
 * Stand-in for the Crosswalk fork's process set-up. The stand-in engine needs no native library or
 * GPU process, so there is nothing to start or stop.
 */
public final class XBaseApplication {
    private XBaseApplication() {
    }

    public static void onCreate(Application application) {
    }

    public static void onTerminate(Application application) {
    }
}
