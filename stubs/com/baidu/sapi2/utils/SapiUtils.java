// Stand-in for the account login SDK (not served): its dp-to-pixel helper.
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {

    /** Rounds to the nearest pixel, e.g. 116 dp at density 3 gives 348 px. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
