package org.xwalk.core;

/**
 * Stand-in for the Crosswalk web engine's global switches. The stand-in draws nothing and has no
 * debugging port, so "remote-debugging" and "ignore-gpu-blacklist" change nothing.
 */
public final class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private XWalkPreferences() {
    }

    public static void setValue(String key, boolean enabled) {
    }
}
