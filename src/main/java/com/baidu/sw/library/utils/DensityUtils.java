/*
 * Converts dp to pixels by calling DisplayUtils.dpToPx.
 */
package com.baidu.sw.library.utils;

public class DensityUtils {

    public static float dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
