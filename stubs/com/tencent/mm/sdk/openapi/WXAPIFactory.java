// Stand-in for the old WeChat SDK (not served): makes the local WeChat API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context);
    }
}
