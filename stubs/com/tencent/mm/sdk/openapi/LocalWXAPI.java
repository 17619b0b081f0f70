// Stand-in for the old WeChat SDK (not served; sharing is not rebuilt): looks for the WeChat app, records each request and sends none.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class LocalWXAPI implements IWXAPI {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static BaseReq lastRequest;

    private final Context context;

    LocalWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    /** Records the request; false, as nothing can deliver it. */
    @Override
    public boolean sendReq(BaseReq req) {
        synchronized (LocalWXAPI.class) {
            lastRequest = req;
        }
        return false;
    }

    /** The last request handed to any instance, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }
}
