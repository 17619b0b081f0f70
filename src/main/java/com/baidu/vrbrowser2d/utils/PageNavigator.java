package com.baidu.vrbrowser2d.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens a page by its url (heichaapp:// routes or a web address) through ActivityRouterHelper.
 */
public class PageNavigator {

    public static void open(Context context, String url) {
        open(context, url, (Bundle) null);
    }

    /**
     * The title goes to the web page as its share title.
     */
    public static void open(Context context, String url, String title) {
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            extras.putString("shareTitle", title);
        }
        open(context, url, extras);
    }

    public static void open(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        ActivityRouterHelper.navigate(context, url, extras);
    }

    public static void navigate(Activity activity, String url) {
        open(activity, url);
    }

    public static void openUrl(Activity activity, String url, Bundle extras) {
        open(activity, url, extras);
    }
}
