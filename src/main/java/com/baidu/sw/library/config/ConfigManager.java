package com.baidu.sw.library.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.sw.library.base.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings store of the current modules, over SharedPreferences: getInstance() is the app's
 * default preferences, getInstance(name) a named file. reset() empties every store.
 */
public class ConfigManager {
    private static final String DEFAULT_NAME = "";
    private static final Map<String, ConfigManager> sInstances = new HashMap<>();

    private final String name;
    private SharedPreferences preferences;

    private ConfigManager(String name) {
        this.name = name;
    }

    public static ConfigManager getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static synchronized ConfigManager getInstance(String name) {
        ConfigManager manager = sInstances.get(name);
        if (manager == null) {
            manager = new ConfigManager(name);
            sInstances.put(name, manager);
        }
        return manager;
    }

    /**
     * Empties the default store and each named one opened in this process, so values held in
     * memory don't come back after the preference files were deleted.
     */
    public static synchronized void reset() {
        for (ConfigManager manager : sInstances.values()) {
            manager.prefs().edit().clear().commit();
        }
        getInstance().prefs().edit().clear().commit();
    }

    private synchronized SharedPreferences prefs() {
        if (preferences == null) {
            Context context = AppContextHolder.getContext();
            preferences = DEFAULT_NAME.equals(name) ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public Map<String, ?> getAll() {
        return prefs().getAll();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
