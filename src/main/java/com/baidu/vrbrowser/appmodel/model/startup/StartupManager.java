package com.baidu.vrbrowser.appmodel.model.startup;

import com.baidu.vrbrowser.utils.StartupHelper;

/**
 * Records this start of the main process: the first start time, whether it is the day's first
 * start and the day's start count, which the operations read.
 */
public class StartupManager {
    private static final StartupManager instance = new StartupManager();

    public static StartupManager getInstance() {
        return instance;
    }

    public void start() {
        StartupHelper.recordFirstStartTime();
        StartupHelper.recordDailyFirstStartup();
        StartupHelper.recordDailyStartupCount();
    }
}
