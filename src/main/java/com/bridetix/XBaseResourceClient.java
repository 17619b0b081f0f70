/*
 * Handles page-load events for the Crosswalk view: it injects the app's scripts and highlight
 * settings into each loaded frame, replaces failed loads with bundled error pages, and blocks
 * navigation to URL schemes outside a fixed list. Load errors are recorded on the shared
 * XBaseWebServiceProvider, together with the URL to retry; the UI client reads and resets that
 * state when a load stops or starts.
 */
package com.bridetix;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class XBaseResourceClient extends XWalkResourceClient {
    private XBaseWebServiceProvider mXBaseWebServiceProvider;
    private static final String TAG = "XBase";
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";
    /**
     * URL of the error page loaded most recently, or empty when none is pending; it lets
     * onReceivedLoadError tell a failure of that page from an ordinary failure.
     */
    private String mErrorPage = "";

    public XBaseResourceClient(XBaseWebServiceProvider xbaseView) {
        super(xbaseView);
        mXBaseWebServiceProvider = xbaseView;
    }

    /**
     * Runs for each frame whose document finished loading, including child frames; every injection
     * targets the frameId passed in, and the general script load runs before the highlight and
     * sniffing calls.
     */
    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
        LogUtils.i(TAG, "onDocumentLoadedInFrame frameID is: " + frameId);

        // 在页面加载完毕之后实现注入
        WebViewJavaScriptInject.loadAllInjectJSContent(view, frameId);

        // 注入高亮可交互元素标签
        WebViewJavaScriptInject.setInteractableTagFilter(BrideTix.sHighLightTagOrigin, view, frameId);

        // 注入边框颜色
        WebViewJavaScriptInject.setShadowColor(BrideTix.sHighLightColor, view, frameId);

        // 注入边框阴影
        WebViewJavaScriptInject.setShadowBlur(BrideTix.sHighLightBlur, view, frameId);

        // 注入媒体类型嗅探代码
        WebViewJavaScriptInject.sniffMediaType(view, JavaScriptCallbackHandler.JavaScriptCallbackObjectName, frameId);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        LogUtils.i(TAG, "failingUrl: " + failingUrl);
        LogUtils.i(TAG, "CurrentURL: " + view.getUrl());
        // Recorded before any branch, so the UI client's onPageLoadStopped sees this code even
        // when the load is retried below.
        mXBaseWebServiceProvider.setResourceErrorInfo(errorCode, description);

        // When the error page itself fails, showing another error page would repeat the cycle, so
        // the marker is cleared and the default handling runs.
        if (failingUrl.equals(mErrorPage)) {
            LogUtils.i(TAG, "onReceivedLoadError:" + description);
            mErrorPage = "";
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        } else {
            String error = errorCode + "-" + failingUrl;
            String urlpath = ERROR_PAGE_BASE_URL;
            switch (errorCode) {
            case -10:
                urlpath += "webkit-access-denied.html";
                break;
            case -11: {
                urlpath += "webkit-ssl-error.html";
                break;
            }
            case -8:
            case -2:
                urlpath += "webkit-404.html";
                break;
            case -9:
                urlpath += "webkit-redirect-loop.html";
                break;
            case -6:
                urlpath += "webkit-connection-fail.html";
                break;
            // With the reload flag set (the UI client sets it after a stopped load recorded -1),
            // -1 reloads the failing URL once and clears the flag; without it, the case falls
            // through to the default page.
            case -1: {
                LogUtils.i(TAG, "onReceivedLoadError:" + error);
                // 首次失败时直接重新加载，否则继续显示连接错误页
                if (mXBaseWebServiceProvider.getIfReload()) {
                    view.load(failingUrl, null);
                    mXBaseWebServiceProvider.setIfReload(false);
                    return;
                }
            }
            default: {
                urlpath += "webkit-connection-error.html";
            }
            }
            LogUtils.i(TAG, "onReceivedLoadError:" + error);
            // Remembered so that a failure of this page takes the first branch; the original URL
            // is saved so it can be refreshed later.
            mErrorPage = urlpath;
            mXBaseWebServiceProvider.setRefreshUrlForLoadFailed(failingUrl);
            view.load(urlpath, null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        boolean handled = true;
        for (String scheme : LEGAL_URL_SCHEME) {
            if (url.startsWith(scheme)) {
                handled = false;
                LogUtils.i(TAG, "shouldOverrideUrlLoading false:" + url);
                break;
            }
        }
        if (handled){
            LogUtils.i(TAG, "shouldOverrideUrlLoading true:" + url);
        }
        return handled;
    }

    private static final String[] LEGAL_URL_SCHEME = new String[]{
            "about", "blob", "content", "data", "file", "filesystem", "ftp",
            "gopher", "http", "https", "javascript", "mailto", "ws", "wss"};

    /**
     * Treats frame id 1 as the main frame.
     */
    private boolean isMainFrame(long frameId) {
        return frameId == 1L;
    }

    /**
     * The UI client uses this so that starting to show an error page does not clear the saved
     * retry URL; url must be non-null.
     */
    public static boolean isErrorPageUrl(String url) {
        return url.startsWith(ERROR_PAGE_BASE_URL);
    }
}
