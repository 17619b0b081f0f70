package com.baidu.sw.library.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value settings over SharedPreferences. getInstance() is the app's default preferences,
 * getInstance(name) a named file. builder(context) hands in the context once, at the
 * Application's start; the instances read the preferences from it on first use. ConfigManager
 * is the same store under the current modules' name.
 */
public class SharedPreferencesHelper {
    private static Context sContext;
    private static final SharedPreferencesHelper sDefault = new SharedPreferencesHelper(null);
    private static final Map<String, SharedPreferencesHelper> sNamed = new HashMap<>();

    private final String name;
    private SharedPreferences preferences;

    protected SharedPreferencesHelper(String name) {
        this.name = name;
    }

    public static SharedPreferencesHelper getInstance() {
        return sDefault;
    }

    public static synchronized SharedPreferencesHelper getInstance(String name) {
        SharedPreferencesHelper helper = sNamed.get(name);
        if (helper == null) {
            helper = new SharedPreferencesHelper(name);
            sNamed.put(name, helper);
        }
        return helper;
    }

    public void builder(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Empties the default store and each named one opened in this process, so values held in
     * memory don't come back after the preference files were deleted.
     */
    protected static synchronized void clearAll() {
        for (SharedPreferencesHelper helper : sNamed.values()) {
            helper.clear();
        }
        sDefault.clear();
    }

    protected void clear() {
        prefs().edit().clear().commit();
    }

    private synchronized SharedPreferences prefs() {
        if (preferences == null) {
            preferences = name == null ? PreferenceManager.getDefaultSharedPreferences(sContext)
                    : sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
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

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
