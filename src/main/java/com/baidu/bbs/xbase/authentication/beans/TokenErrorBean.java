/*
 * Holds the error and error_description fields of a failed token response. parse copies String
 * values from JSON keys that match the field names, using reflection. The class is Parcelable,
 * writing and reading error first and then the description.
 */
package com.baidu.bbs.xbase.authentication.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class TokenErrorBean implements Parcelable {

    private String error;
    private String error_description;

    public static final Creator<TokenErrorBean> CREATOR = new Creator<TokenErrorBean>() {

        @Override
        public TokenErrorBean createFromParcel(Parcel source) {
            TokenErrorBean errorBean = new TokenErrorBean();
            errorBean.setError(source.readString());
            errorBean.setErrorDescription(source.readString());
            return errorBean;
        }

        @Override
        public TokenErrorBean[] newArray(int size) {
            return new TokenErrorBean[size];
        }
    };

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    /**
     * Private, so only CREATOR and the reflective parse set these fields.
     */
    private void setError(String error) {
        this.error = error;
    }

    private void setErrorDescription(String errorDescription) {
        this.error_description = errorDescription;
    }

    @Override
    public String toString() {
        String toString = String.format("error:%s,error_description:%s", error, error_description);
        return toString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeString(error_description);
    }

    /**
     * Only String fields are filled, so the static CREATOR is skipped by type. Keys that are
     * missing leave the fields null or at earlier values, and the method always returns true.
     */
    public boolean parse(JSONObject jsonObject) {
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            if (jsonObject.has(field.getName())) {
                field.setAccessible(true);
                if (field.getType().equals(String.class)) {
                    try {
                        field.set(this, jsonObject.getString(field.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }
}
