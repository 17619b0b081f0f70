package org.xwalk.core.internal;

/**
 * Stand-in for the Crosswalk web engine's per-view settings. The stand-in honours only whether
 * JavaScript runs; it keeps no cache, database, DOM storage or window of its own to switch.
 */
public class XWalkSettings {
    private boolean mJavaScriptEnabled = true;

    public void setJavaScriptEnabled(boolean enabled) {
        mJavaScriptEnabled = enabled;
    }

    public boolean getJavaScriptEnabled() {
        return mJavaScriptEnabled;
    }

    public void setSupportMultipleWindows(boolean support) {
    }

    public void setCacheMode(int mode) {
    }

    public void setDatabaseEnabled(boolean enabled) {
    }

    public void setDomStorageEnabled(boolean enabled) {
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
    }
}
