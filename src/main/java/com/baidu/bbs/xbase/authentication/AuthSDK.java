/*
 * Holds SDK-wide constants and settings: the error codes passed to AuthSession listeners, a debug
 * flag that callers toggle through setDebug, and a helper that reads the host app's package name.
 * getApplicationId returns null when ApplicationUtils supplies no package info.
 */
package com.baidu.bbs.xbase.authentication;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.bbs.xbase.base.ApplicationUtils;

public final class AuthSDK {
    public static final String TAG = "AuthSDK";
    /**
     * Negative codes set by this SDK. Listeners may also receive codes passed through from
     * HttpUtil's onHttpException.
     */
    public static final int ERROR_CODE_REQ_FAIL = -1;
    public static final int ERROR_CODE_RESP_PARSE_FAIL = -2;
    public static final int ERROR_CODE_NULL_APPLICATION_CONTEXT = -3;
    public static final int ERROR_CODE_JSON_PARSE_FAIL = -20;
    public static final int ERROR_CODE_ACCESS_TOKEN_FAIL = -21;
    static final String ERROR_MSG_JSON_PARSE_FAIL = "解析JSON失败";

    public static boolean isDebug = false;

    public static void setDebug(boolean isDebug) {
        AuthSDK.isDebug = isDebug;
    }
    public static boolean isDebug() {
        return isDebug;
    }

    public static String getApplicationId(Context context) {
        String packageName = null;
        PackageInfo packageInfo = ApplicationUtils.getPackageInfo(context);
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }
}
