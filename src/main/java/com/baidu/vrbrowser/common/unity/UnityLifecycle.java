/*
 * Creates and initialises a UnityDataModel on init; unInit releases it and clears the field, so a
 * repeated unInit does nothing.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.base.Lifecycle;

public class UnityLifecycle implements Lifecycle {

    UnityDataModel server;

    @Override
    public void init() {
        server = new UnityDataModel();
        server.init();
    }

    @Override
    public void unInit() {
        if (server != null) {
            server.unInit();
            server = null;
        }
    }
}
