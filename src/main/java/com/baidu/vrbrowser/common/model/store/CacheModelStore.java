package com.baidu.vrbrowser.common.model.store;

import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;

/**
 * Process-wide store of the heartbeat-driven cache models. Creating it creates the models in
 * HeartbeatModels, which subscribe to their config commands.
 */
public class CacheModelStore {
    private static CacheModelStore instance;

    private CacheModelStore() {
        HeartbeatModels.init();
    }

    public static synchronized CacheModelStore getInstance() {
        if (instance == null) {
            instance = new CacheModelStore();
        }
        return instance;
    }
}
