package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;

/**
 * The app's tip toast: the custom toast under the name the newer pages use.
 */
public class TipToast extends ToastCustom {

    public TipToast(Context context) {
        super(context);
    }
}
