/*
 * Each connectivity check asks ConnectivityManager afresh for the active network through the app
 * context, and treats a missing service or no active network as not connected. The wifi and mobile
 * checks also require the active network to be of that type. The consent is a volatile static flag
 * that starts false and lives only in memory, so readers on any thread see the last value written
 * in this process.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.sw.library.base.AppContextHolder;

/**
 * State of the active network, and the user's consent to play over mobile data. The consent is
 * one flag for the process: the "hide no-wifi tips" and "mobile network allowed" names both
 * read and set it.
 */
public class NetworkUtils {
    private static volatile boolean sMobileNetworkAllowed = false;

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; each caller tests for null
        // before using it.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Only the active network counts: if both wifi and mobile are up, the result follows the
        // type of the active one.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isHideNoWifi() {
        return sMobileNetworkAllowed;
    }

    public static void setHideNoWifi(boolean hide) {
        sMobileNetworkAllowed = hide;
    }

    public static boolean isMobileNetworkAllowed() {
        return sMobileNetworkAllowed;
    }

    public static boolean hasMobileNetworkConfirmed() {
        return sMobileNetworkAllowed;
    }

    public static void setMobileNetworkAllowed(boolean allowed) {
        sMobileNetworkAllowed = allowed;
    }
}
