/*
 * Holds the fields of a token response and can be passed between components as a Parcelable. parse
 * copies JSON values into the fields whose names match the keys, using reflection. writeToParcel
 * and CREATOR must write and read the six fields in the same order.
 */
package com.baidu.bbs.xbase.authentication.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class TokenBean implements Parcelable {

    /**
     * Field names double as JSON keys in parse, so renaming one stops that key from being read.
     */
    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String scope;
    private String session_key;
    private String session_secret;

    /**
     * Reads access_token, expires_in, refresh_token, scope, session_key and session_secret in the
     * exact order writeToParcel writes them; adding a field means updating both methods.
     */
    public static final Creator<TokenBean> CREATOR = new Creator<TokenBean>() {

        @Override
        public TokenBean createFromParcel(Parcel source) {
            TokenBean bean = new TokenBean();
            bean.setAccessToken(source.readString());
            bean.setExpiresIn(source.readLong());
            bean.setRefreshToken(source.readString());
            bean.setScope(source.readString());
            bean.setSessionKey(source.readString());
            bean.setSessionSecret(source.readString());
            return bean;
        }

        @Override
        public TokenBean[] newArray(int size) {
            return new TokenBean[size];
        }
    };

    /**
     * Handles only int, String and long fields; the static CREATOR is also returned by
     * getDeclaredFields but matches no branch, so it is never touched. Keys that are absent or
     * fail to convert leave the current value, and the method always returns true.
     */
    public boolean parse(JSONObject jsonObject) {
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            if (jsonObject.has(field.getName())) {
                field.setAccessible(true);
                if (field.getType().equals(int.class)) {
                    try {
                        field.setInt(this, jsonObject.getInt(field.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (field.getType().equals(String.class)) {
                    try {
                        field.set(this, jsonObject.getString(field.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (field.getType().equals(long.class)) {
                    try {
                        // JSONObject.getLong also accepts numeric strings, so both
                        // "expires_in":3600 and "expires_in":"3600" set 3600.
                        field.setLong(this, jsonObject.getLong(field.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getSessionKey() {
        return session_key;
    }

    public String getSessionSecret() {
        return session_secret;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expires_in = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSessionKey(String sessionKey) {
        this.session_key = sessionKey;
    }

    public void setSessionSecret(String sessionSecret) {
        this.session_secret = sessionSecret;
    }

    /**
     * Includes only session_key and refresh_token; the access token and secrets are not part of
     * the output.
     */
    @Override
    public String toString() {
        String toString = String.format("session_key:%s,refresh_token:%s", session_key, refresh_token);
        return toString;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
        dest.writeLong(expires_in);
        dest.writeString(refresh_token);
        dest.writeString(scope);
        dest.writeString(session_key);
        dest.writeString(session_secret);
    }
}
