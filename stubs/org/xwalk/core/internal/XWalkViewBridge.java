package org.xwalk.core.internal;

/**
 * Stand-in for the Crosswalk web engine's view internals: only its settings are reached.
 */
public class XWalkViewBridge {
    private final XWalkSettings mSettings = new XWalkSettings();

    public XWalkSettings getSettings() {
        return mSettings;
    }
}
