// Stand-in for the QQ share SDK (not served; sharing is not rebuilt): records each share it is handed and, with no QQ app to hand it to, reports an error on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Error code reported because no QQ app takes the share. */
    private static final int ERROR_NOT_INSTALLED = -1;

    private static Bundle lastShareParams;

    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record(params, listener);
    }

    private void record(Bundle params, final IUiListener listener) {
        synchronized (Tencent.class) {
            lastShareParams = new Bundle(params);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
            }
        });
    }

    /** No share ever started an activity here, so no result belongs to this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** A copy of the parameters of the last share, or null. */
    public static synchronized Bundle getLastShareParams() {
        return lastShareParams;
    }
}
