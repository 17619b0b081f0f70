package com.baidu.sw.library.utils;

import android.util.TypedValue;

import com.baidu.sw.library.base.AppContextHolder;

public class DisplayUtils {

    /**
     * Pixels for a dp value on the app's display.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContextHolder.getContext().getResources().getDisplayMetrics());
    }
}
