package com.baidu.sw.library.config;

import com.baidu.sw.library.dao.SharedPreferencesHelper;

/**
 * The settings store of the current modules: the stores of SharedPreferencesHelper, getInstance()
 * the app's default preferences and getInstance(name) a named file. reset() empties every store.
 */
public class ConfigManager extends SharedPreferencesHelper {
    private static final ConfigManager sDefault = new ConfigManager();

    private ConfigManager() {
        super(null);
    }

    public static ConfigManager getInstance() {
        return sDefault;
    }

    public static synchronized void reset() {
        clearAll();
        sDefault.clear();
    }
}
