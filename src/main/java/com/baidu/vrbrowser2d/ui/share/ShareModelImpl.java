/*
 * Sends a web page link to WeChat, QQ, QZone or Weibo through each service's SDK, using a
 * ShareBean plus an optional custom URL and description. init must run before share: it creates
 * the three SDK clients and gets a thumbnail bitmap, either by download or from a bundled image.
 * share resolves the link and title, picks the target by scene number, and then calls the
 * listener. A share requested while the thumbnail is still downloading is stored and replayed from
 * the download callback. WeChat and Weibo requests carry a copy of the report data, while QQ and
 * QZone record results through callbacks.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.BitMapUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.VRApplication;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ShareModelImpl implements ShareModel {
    private ShareBean mShareBean;
    private IWXAPI mWxShareAPI;
    private Tencent mQQShareAPI;
    private IWeiboShareAPI mWeiboShareAPI;
    private Activity mContext;
    private Bitmap mThumbImage;
    /**
     * True only between starting the thumbnail download and either of its callbacks; while it is
     * true, share defers every scene except 2.
     */
    private boolean mThumbDownloading;
    /**
     * Scene and listener saved by a deferred share call; a value above zero tells the download
     * callbacks to replay the share.
     */
    private int mShareScene;
    private OnShareListener mOnShareListener;
    /**
     * The custom description and URL take precedence over the bean's title and share URL when they
     * are not empty.
     */
    private String mCustomShareDesc;
    private String mCustomShareUrl;
    /**
     * Report data from the caller, copied and never modified for each WeChat or Weibo request, so
     * it must not be null for those scenes.
     */
    private Map<String, Object> mReportData;

    public ShareModelImpl(ShareBean shareBean, String customShareUrl, String customShareDesc, Map<String, Object> data) {
        mShareBean = shareBean;
        mCustomShareUrl = customShareUrl;
        mCustomShareDesc = customShareDesc;
        mReportData = data;
    }

    @Override
    public void init(Activity context) {
        mContext = context;

        // Each call creates fresh SDK clients, so calling init again, as start does on every
        // resume, replaces the previous ones.
        mWxShareAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY);
        mQQShareAPI = Tencent.createInstance(QQ_APP_KEY, context);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();

        // With a thumbnail URL the bitmap arrives asynchronously; without one, the bundled image
        // is decoded at once and share never has to wait.
        if (!TextUtils.isEmpty(mShareBean.getThumbUrl())) {
            mThumbDownloading = true;
            DownloadManager.getInstance().DownloadImage(mShareBean.getThumbUrl(), new DownloadManager.OnCommonDownloadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap response) {
                    mThumbImage = response;
                    mThumbDownloading = false;
                    // A share was requested during the download, so it runs now with the stored
                    // scene and listener, which also delivers the deferred onShare.
                    if (mShareScene > 0) {
                        share(mShareScene, mOnShareListener);
                    }
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    // A failed download falls back to the bundled thumbnail, so a waiting WeChat
                    // or Weibo share still has an image.
                    mThumbImage = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_thumb);
                    mThumbDownloading = false;
                    if (mShareScene > 0) {
                        share(mShareScene, mOnShareListener);
                    }
                }
            });
        } else {
            mThumbImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_thumb);
        }
    }

    @Override
    public boolean isWxAppSupportAPI() {
        return (mWxShareAPI.isWXAppInstalled() && mWxShareAPI.isWXAppSupportAPI());
    }

    @Override
    public boolean isQQAppSupportAPI() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI());
    }

    @Override
    public void share(int scene, OnShareListener listener) {
        // QQ shares the thumbnail by URL, so only the other scenes wait for the download
        if (2 != scene && mThumbDownloading) {
            // Example: scene 5 during a download is stored here and returns without calling the
            // listener, while scene 2 skips this branch and proceeds.
            mShareScene = scene;
            mOnShareListener = listener;
            return;
        }

        String shareUrl;
        // The custom URL wins when it is not empty; otherwise the bean's share URL is used, and if
        // that is empty too, the listener is notified and nothing is sent.
        if (TextUtils.isEmpty(mCustomShareUrl)) {
            shareUrl = mShareBean.getShareUrl();
            if (TextUtils.isEmpty(shareUrl)) {
                listener.onShare(this, scene, mShareBean);
                return;
            }
        } else {
            shareUrl = mCustomShareUrl;
        }

        String shareDesc;
        // Example: with an empty custom description and a bean title "Demo", shareDesc becomes
        // "Demo"; the target methods replace an empty title with the app name.
        if (TextUtils.isEmpty(mCustomShareDesc)) {
            shareDesc = mShareBean.getTitle();
        } else {
            shareDesc = mCustomShareDesc;
        }

        // Scenes follow the dialog's numbering; an unknown scene sends nothing but still reaches
        // the listener below.
        switch (scene) {
            case 1:
            case 3:
                shareWebpageToWXScene(scene, shareDesc, mShareBean.subTitle, mThumbImage, shareUrl);
                break;
            case 2:
                // QQ and QZone take the thumbnail URL rather than the bitmap, so they do not use
                // mThumbImage.
                shareWebpageToQQ(shareDesc, mShareBean.getThumbUrl(), shareUrl);
                break;
            case 4:
                shareWebpageToWeiBo(shareDesc, mShareBean.subTitle, mThumbImage, shareUrl);
                break;
            case 5:
                shareWebpageToQZone(shareDesc, mShareBean.getThumbUrl(), shareUrl);
                break;
            default:
                break;
        }

        // Called as soon as the request has been handed off (QQ and QZone only post theirs to a
        // handler), before any result comes back from the target app.
        listener.onShare(this, scene, mShareBean);
    }


    /**
     * 分享web页面
     * @param scene     分享场景
     * @param title     分享标题
     * @param subTitle  分享子标题
     * @param thumb     分享图片
     * @param shareUrl  分享链接
     * @return          是否发送请求成功
     */
    private boolean shareWebpageToWXScene(int scene, String title, String subTitle, Bitmap thumb, String shareUrl) {
        String defaultTitle = mContext.getResources().getString(R.string.app_name);
        // Scene 1 maps to the WeChat chat session and any other value maps to the timeline.
        int wxScene = (scene == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Session messages get a title and a description, each falling back to the app name;
        // timeline messages set only the title.
        if (wxScene == SendMessageToWX.Req.WXSceneSession) {
            msg.title = (TextUtils.isEmpty(title)) ? defaultTitle : title;
            msg.description = (TextUtils.isEmpty(subTitle)) ? defaultTitle : subTitle;
        } else{
            msg.title = (TextUtils.isEmpty(title)) ? defaultTitle : title;
        }

        Bitmap imageBitmap = BitMapUtils.imageCompress(thumb);
        msg.setThumbImage(imageBitmap);

        // Copies the report data and adds the destination ordinal under the string key "1604", so
        // mReportData stays unchanged across shares.
        Map<String, Object> data = new HashMap<>(mReportData);
        if (scene == 1) {
            data.put(Integer.toString(1604), LoginShareStatisticEvent.ShareDestination.ShareDestination_Wechat.ordinal());
        } else if (scene == 3) {
            data.put(Integer.toString(1604), LoginShareStatisticEvent.ShareDestination.ShareDestination_WechatTimeline.ordinal());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = wxScene;
        // The report map travels with the request as JSON in the transaction field.
        req.transaction = new JSONObject(data).toString();

        return mWxShareAPI.sendReq(req);
    }

    /**
     * 分享web页面
     * @param desc  分享描述
     * @param url   分享链接
     */
    private void shareWebpageToQQ(String desc, String imgUrl, final String url) {
        Resources resources = mContext.getResources();
        String defaultTitle = resources.getString(R.string.app_name);
        final Bundle params = new Bundle();
        // The bundle keys and the req_type value are passed to the QQ SDK as share parameters; an
        // empty image URL is replaced by a fixed default image address.
        params.putInt("req_type", 1);
        params.putString("title", (TextUtils.isEmpty(desc)) ? defaultTitle : desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl",
                TextUtils.isEmpty(imgUrl) ? "http://share-cdn.example/original/201608/share_thumb.png"
                        : imgUrl);

        // Posting to a Handler runs the SDK call on a later pass of the current thread's looper,
        // so the activity is checked for finishing again just before use.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!mContext.isFinishing()) {
                    mQQShareAPI.shareToQQ(mContext, params, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            // Each QQ callback records the outcome in ShareResultHelper, posts a
                            // statistic event with the destination and URL, and shows a toast
                            // through the application context, which does not depend on the share
                            // activity.
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.SUCCESS);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_SUCCESS));
                            Toast.makeText(VRApplication.getContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.FAIL);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_FAIL));
                            Toast.makeText(VRApplication.getContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.CANCEL);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_CANCEL));
                            Toast.makeText(VRApplication.getContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 分享web页面
     * @param desc  分享描述
     * @param url   分享链接
     */
    private void shareWebpageToQZone(String desc, String imgUrl, final String url) {
        Resources resources = mContext.getResources();
        String defaultTitle = resources.getString(R.string.app_name);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", (TextUtils.isEmpty(desc)) ? defaultTitle : desc);
        params.putString("targetUrl", url);
        // QZone expects the image as a list, which holds one URL here, with its own default when
        // the URL is empty.
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(TextUtils.isEmpty(imgUrl) ? "http://share-cdn.example/original/201705/share_thumb.png" : imgUrl);
        params.putStringArrayList("imageUrl", imgUrlList);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!mContext.isFinishing()) {
                    // Same callback pattern as QQ, but reported with the QZone destination.
                    mQQShareAPI.shareToQzone(mContext, params, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.SUCCESS);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_SUCCESS));
                            Toast.makeText(VRApplication.getContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.FAIL);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_FAIL));
                            Toast.makeText(VRApplication.getContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            ShareResultHelper.getInstance().setShareResult(ShareResultHelper.ShareResult.CANCEL);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.SharedResult(LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                    2, url, LoginShareStatisticEvent.ShareResult.ShareResult_CANCEL));
                            Toast.makeText(VRApplication.getContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
       分享web页面
     * @param title     分享标题
     * @param subTitle  分享子标题
     * @param thumb     分享图片
     * @param shareUrl  分享链接
     * @return          是否发送请求成功
     */
    private boolean shareWebpageToWeiBo(String title, String subTitle, Bitmap thumb, String shareUrl) {
        String defaultTitle = mContext.getResources().getString(R.string.app_name);
        Bitmap imageBitmap = BitMapUtils.imageCompress(thumb);

        WebpageObject mediaObject = new WebpageObject();
        // Title and description fall back to the app name when empty, and a generated GUID
        // identifies the media object.
        mediaObject.title = (TextUtils.isEmpty(title)) ? defaultTitle : title;
        mediaObject.description = (TextUtils.isEmpty(subTitle)) ? defaultTitle : subTitle;
        mediaObject.setThumbImage(imageBitmap);
        mediaObject.actionUrl = shareUrl;
        mediaObject.identify = Utility.generateGUID();

        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = mediaObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.message = weiboMessage;

        Map<String, Object> data = new HashMap<>(mReportData);
        data.put(Integer.toString(1604), LoginShareStatisticEvent.ShareDestination.ShareDestination_Weibo.ordinal());
        // Unlike the WeChat path, the report data is serialised with Gson, with the Weibo
        // destination ordinal added under the same key.
        request.transaction = new Gson().toJson(data);

        return mWeiboShareAPI.sendRequest(mContext, request);
    }
}
