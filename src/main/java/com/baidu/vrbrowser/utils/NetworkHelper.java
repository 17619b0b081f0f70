/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports, fetched through the application context. Each method fetches the active network info
 * again, so the result reflects the moment of the call and no state is kept between calls. A
 * missing active network counts as not connected, not Wi-Fi and not mobile, and as type -1.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.sw.library.app.BaseApplication;

public class NetworkHelper {
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication
                .getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    public static boolean isWifiAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication
                .getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This tests only the type of the active network, not its connected state.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isMobileAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication
                .getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Like the Wi-Fi check, this looks only at the network type.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public static int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication
                .getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 stands for no active network. Otherwise the value is one of the ConnectivityManager
        // TYPE_ constants, such as TYPE_WIFI or TYPE_MOBILE.
        if(networkInfo == null){
            return -1;
        }else{
            return networkInfo.getType();
        }
    }

    /**
     * This is the inverse of isNetworkAvailable: true only when there is no connected active
     * network.
     */
    public static boolean checkToShowNetworkFailed() {
        if(!isNetworkAvailable()){
            return true;
        }else{
            return false;
        }
    }
}
