/*
 * Stores one configuration string in the app's default shared preferences, encrypting it with
 * AESEndecryptor under a fixed key on write and decrypting it on read. setConfig drops the write
 * if encryption throws. getConfig returns an empty string both when nothing is stored and when
 * decryption fails.
 */
package com.baidu.bbs.xbase.authentication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AuthConfigPersistence {
    /**
     * Preference key. It shares the default preferences file with AuthPersistence, whose keys
     * differ.
     */
    private static final String CONFIG = "xbas_cfg";

    private static String mKey = "41657677";
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    public AuthConfigPersistence(Application app) {
        mAppContext = app.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public void setConfig(String config) {
        try {
            mSharedPreferences.edit().putString(CONFIG, AESEndecryptor.enc(mKey, config)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfig() {
        String cfg = mSharedPreferences.getString(CONFIG, "");
        // Empty stored text skips decryption, so a config that was never written reads as an empty
        // string without an exception.
        if (!cfg.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, cfg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
