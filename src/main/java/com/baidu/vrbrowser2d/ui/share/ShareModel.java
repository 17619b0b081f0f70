/*
 * Abstracts the share targets behind one interface: call init with an activity first, check which
 * apps are usable, then share a scene and receive the outcome through OnShareListener.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;

public interface ShareModel {
    int QQ_SHARE_REQUEST_CODE = 10103;
    int QZONE_SHARE_REQUEST_CODE = 10104;

    String QQ_APP_KEY = "YOUR_QQ_APP_ID";
    String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
    String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    void init(Activity context);
    boolean isWxAppSupportAPI();
    boolean isQQAppSupportAPI();
    boolean isWeiboAppSupportAPI();

    void share(int scene, OnShareListener listener);

    interface OnShareListener {
        void onShare(ShareModel model, int scene, ShareBean bean);
    }
}
