/*
 * Keeps AuthSession's OAuth token fields in the app's default shared preferences across launches.
 * The string fields (access token, refresh token, scope, session key and session secret) are
 * encrypted with AESEndecryptor under a fixed key before storing and decrypted on read. Expiry and
 * update time are stored as plain longs. Every getter returns an empty string or 0 when its entry
 * is absent, and a string getter also returns an empty string when decryption throws. Each setter
 * writes with apply, so the value is queued for disk while later reads from the same preferences
 * already see it.
 */
package com.baidu.bbs.xbase.authentication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AuthPersistence {
    /**
     * Seconds since the epoch at which the token was saved. AuthSession compares it with the
     * current time and EXPIRES_TIME to decide whether the token is still valid.
     */
    private static final String ACCESSTOKEN_UPDATETIME = "xbase_ut";
    private static final String ACCESS_TOKEN = "xbase_at";
    /**
     * Token lifetime in seconds; AuthSession multiplies it by 1000 to schedule the refresh.
     */
    private static final String EXPIRES_TIME = "xbase_et";
    private static final String REFRESH_TOKEN = "xbase_rt";
    private static final String SCOPE = "xbase_sp";
    private static final String SESSION_KEY = "xbase_sk";
    private static final String SESSION_SECRECT = "xbase_ss";

    /**
     * Key passed to AESEndecryptor for every string field here; it differs from the key in
     * AuthConfigPersistence.
     */
    private static String mKey = "41667677";
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    public AuthPersistence(Application app) {
        mAppContext = app.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public String getAccessToken() {
        String token = mSharedPreferences.getString(ACCESS_TOKEN, "");
        // Empty stored text skips decryption, so an entry that was never written reads as an empty
        // string without an exception.
        if (!token.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * With the default 0, AuthSession's checkTokenValid fails for any update time that is not in
     * the future.
     */
    public long getExpiresIn() {
        return mSharedPreferences.getLong(EXPIRES_TIME, 0);
    }

    public String getRefreshToken() {
        String token = mSharedPreferences.getString(REFRESH_TOKEN, "");
        if (!token.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public String getScope() {
        String sp = mSharedPreferences.getString(SCOPE, "");
        if (!sp.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, sp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getSessionKey() {
        String sk = mSharedPreferences.getString(SESSION_KEY, "");
        if (!sk.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, sk);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getSessionSecret() {
        String ss = mSharedPreferences.getString(SESSION_SECRECT, "");
        if (!ss.isEmpty()) {
            try {
                return AESEndecryptor.dec(mKey, ss);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public long getUpdateTime() {
        return mSharedPreferences.getLong(ACCESSTOKEN_UPDATETIME, 0);
    }

    /**
     * If encryption throws, nothing is written, so the previously saved token stays in place.
     */
    public void setAccessToken(String token) {
        try {
            mSharedPreferences.edit().putString(ACCESS_TOKEN, AESEndecryptor.enc(mKey, token)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored unencrypted, as is the update time.
     */
    public void setExpiresIn(long expires_in) {
        mSharedPreferences.edit().putLong(EXPIRES_TIME, expires_in).apply();
    }

    public void setRefreshToken(String token) {
        try {
            mSharedPreferences.edit().putString(REFRESH_TOKEN, AESEndecryptor.enc(mKey, token)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScope(String scope) {
        try {
            mSharedPreferences.edit().putString(SCOPE, AESEndecryptor.enc(mKey, scope)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionKey(String sk) {
        try {
            mSharedPreferences.edit().putString(SESSION_KEY, AESEndecryptor.enc(mKey, sk)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionSecret(String ss) {
        try {
            mSharedPreferences.edit().putString(SESSION_SECRECT, AESEndecryptor.enc(mKey, ss)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AuthSession.updateAuthInfo writes this last, after all the token fields.
     */
    public void setUpdateTime(long time) {
        mSharedPreferences.edit().putLong(ACCESSTOKEN_UPDATETIME, time).apply();
    }
}
