package com.baidu.vrbrowser.appmodel.model.startup;

import com.baidu.vrbrowser.appmodel.model.operation.OperationCacheManager;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager;

/**
 * Starts the operations configured from the server (config sync cmd 1010), such as the start ad:
 * their cache first, then the manager that receives and serves them.
 */
public class AppConfigManager {
    private static final AppConfigManager instance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return instance;
    }

    public void start() {
        OperationCacheManager.getInstance().init();
        OperationManager.getInstance().init();
    }
}
