package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.base.Lifecycle;

public class UnityLifecycle implements Lifecycle {

    UnityServer server;

    @Override
    public void init() {
        server = new UnityServer();
        server.start();
    }

    @Override
    public void unInit() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
