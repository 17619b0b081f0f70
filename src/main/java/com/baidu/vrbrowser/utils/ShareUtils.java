package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class ShareUtils {
    private static final String KEY_SHARE_ID = "share_id";

    /**
     * The id of the user who shared the app to this one, as stored in the settings; defValue
     * when none is stored.
     */
    public static String getShareId(Context context, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SHARE_ID, defValue);
    }
}
