// Stand-in for the Weibo share SDK (not served; sharing is not rebuilt): looks for the Weibo app, records each request and sends none.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocalWeiboShareAPI implements IWeiboShareAPI {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static BaseRequest lastRequest;

    private final Context context;

    LocalWeiboShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Registering needs the Weibo app. */
    @Override
    public boolean registerApp() {
        return isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return isWeiboAppInstalled();
    }

    /** Records the request; false, as nothing can deliver it. */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        synchronized (LocalWeiboShareAPI.class) {
            lastRequest = request;
        }
        return false;
    }

    /** The last request handed to any instance, or null. */
    public static synchronized BaseRequest getLastRequest() {
        return lastRequest;
    }
}
