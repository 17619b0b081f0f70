/*
 * Drives the share-resource screen: the pasted text is cut down to the id after its last "#", sent
 * as JSON to the decode endpoint, and a successful reply is kept in mDecodeUrl and mExtractCode
 * before one of the view's dialogs is shown. Which dialog appears depends on whether the package
 * in NET_DISK_NAME is installed. The later download and net-disk handlers read those two stored
 * fields, so they only carry data after a successful decode. Each decode attempt also sends a
 * report request and posts an EventBus statistic event. Every view call, including the
 * asynchronous callbacks, is guarded by a null and isActive check.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.ShareResourceBean;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser.utils.SupplyIdController;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享资源页面Presenter类
 */

public class SharePresenter implements ShareContract.Presenter{

    private static final String TAG = "SharePresenter";

    private static final String DECODE_PATH = "api/v1/share/resource";
    private static final String REPORT_PATH = "api/v1/share/share_flow";

    /**
     * Both URLs are built once, when the class is initialised, from the domain SupplyIdController
     * returns at that moment.
     */
    private static final String DECODE_URL = SupplyIdController.getApiDomain() + DECODE_PATH;
    private static final String REPORT_URL = SupplyIdController.getApiDomain() + REPORT_PATH;

    private static final String QUERY_SHARP = "#";
    /**
     * Shown in place of an empty extraction code, so the dialogs never receive an empty code.
     */
    private static final String EXTRACT_CODE_DEFAULT = "无";
    private static final String NET_DISK_NAME = "com.baidu.netdisk";

    /**
     * Matches the -1 that String.lastIndexOf returns when the separator is absent.
     */
    private static final int FOUND_NO_POS = -1;

    /**
     * Null until the first successful decode response; only the decode callback writes these two
     * fields.
     */
    private String mDecodeUrl;
    private String mExtractCode;

    private ShareContract.View mView;

    /**
     * The view must not be null here, because setPresenter is called on it at once; the later null
     * checks cannot cover this call.
     */
    public SharePresenter(ShareContract.View mView) {
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /**
     * 处理点击“一键解密”事件
     * @param content 待解密内容
     */
    @Override
    public void handleDecodeBtnClicked(String content) {
        if(null != mView && mView.isActive()) {
            decodeUrlFromInputContent(content);
        }
    }

    /**
     * 解密输入内容（短链接）
     * @param content 待解密输入内容
     */
    private void decodeUrlFromInputContent(String content) {
        if(null == mView || !mView.isActive())
            return;
        if(TextUtils.isEmpty(content)) {
            mView.showDecodeUrlFailedDialog();
        } else {
            String resId = "";
            // The last "#" is used, so for "see a#b#12345 " the index is 7 and the id becomes
            // "12345 ", which is then trimmed to "12345"; text without "#" leaves the id as "".
            int indexForResID = content.lastIndexOf(QUERY_SHARP);

            if (indexForResID != FOUND_NO_POS) {
                resId = content.substring(indexForResID + QUERY_SHARP.length());
            }

            if (!TextUtils.isEmpty(resId)) {
                resId = resId.trim();
            }
            LogUtils.d(TAG, String.format("decodeUrlFromInputContent, resId:%s", resId));
            // The request and the report below are still sent when the id is empty; nothing here
            // checks the id first.
            getDecodeUrlAndExtractCodeFromServer(resId);

            // 上报
            reportDecodeBtnClicked(resId);
            // The statistic event carries the raw input, not the extracted id.
            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareResDecodeClick(content, System.currentTimeMillis()));

        }
    }

    /**
     * 向服务器端获取解密后的url和提取码
     * @param shortLinkUrl 短链接地址
     */
    private void getDecodeUrlAndExtractCodeFromServer(String shortLinkUrl) {
        LogUtils.d(TAG, String.format("getDecodeUrlAndExtractCodeFromServer, shortLinkUrl:%s", shortLinkUrl));
        // 构建请求内容（json串）
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("resourceId", shortLinkUrl);
        String reqBodyStr = jsonObject.toString();

        // 向服务器端请求并解析返回数据
        ShareResDecodeTask shareResDecodeTask = new ShareResDecodeTask(DECODE_URL, new OnResponseListener<ShareResourceBean>() {
            @Override
            public void onResponse(ShareResourceBean resultObj) {
                // The reply can arrive after the screen has gone, so it is dropped when the view
                // is missing or inactive.
                if(mView == null || !mView.isActive()) {
                    return;
                }
                // Success needs only a non-empty resource URL; a missing code is replaced with the
                // default below.
                if(resultObj != null && !TextUtils.isEmpty(resultObj.getResourceUrl())) {
                    mDecodeUrl = resultObj.getResourceUrl();
                    mExtractCode = resultObj.getResourceCode();
                    if (TextUtils.isEmpty(mExtractCode)) {
                        mExtractCode = EXTRACT_CODE_DEFAULT;
                    }
                    if(isBaiduNetDiskInstalled()) {
                        mView.showDecodeUrlSuccessDialog(mDecodeUrl, mExtractCode);
                    } else {
                        mView.showDecodeWithoutCouldDiskDialog(mDecodeUrl, mExtractCode);
                    }

                } else {
                    mView.showDecodeUrlFailedDialog();
                }
            }

            @Override
            public void onError() {
                if(mView != null && mView.isActive()) {
                    mView.showDecodeUrlFailedDialog();
                }
            }
        }) ;
        // Runs asynchronously with the JSON body; the outcome reaches the view only through the
        // listener above.
        shareResDecodeTask.execute(reqBodyStr);

    }

    /**
     * 处理点击“下载”按钮事件
     */
    @Override
    public void handleDownloadBtnClicked() {
        downloadResource();
    }

    /**
     * 处理点击资源下载url事件
     */
    @Override
    public void handleDownloadUrlClicked() {
        downloadResource();
    }

    /**
     * 处理点击 下载到百度网盘 事件
     */
    @Override
    public void handleDownloadBaiduCloudDiskClick() {
        // Both values come from the last successful decode and are null if none has happened yet.
        if(mView != null && mView.isActive()) {
            Bundle bundle = new Bundle();
            bundle.putString("viewUrl", mDecodeUrl);
            mView.startActivityWithBundles(WebViewActivity.class, bundle);
            // Runs after the web view is started, so the code is offered for copying while that
            // page opens.
            mView.showCopyExtractCodeToFlipboard(mExtractCode);
        }
    }

    /**
     * 切换到WebView界面， 下载资源
     */
    private void downloadResource() {
        if(mView != null && mView.isActive()) {
            mView.switchToWebViewActivity(mDecodeUrl, mExtractCode);
            EventBus.getDefault().post(new LoginShareStatisticEvent.DownloadShareRes());
        }
    }

    /**
     * 判断百度网盘是否已经安装
     */
    private boolean isBaiduNetDiskInstalled() {
        return AppUtils.isAppInstalled(NET_DISK_NAME);
    }

    /**
     * Sends the id and the device id from BaseApplication.getCUID() without a listener, so its
     * outcome is never seen here.
     */
    private void reportDecodeBtnClicked(String resId) {
        // 构建请求内容（json串）
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("resourceId", resId);
        jsonObject.addProperty("userId", BaseApplication.getCUID());
        String reqBodyStr = jsonObject.toString();

        ShareResReportTask shareResReportTask = new ShareResReportTask(REPORT_URL);
        shareResReportTask.execute(reqBodyStr);
    }
}
