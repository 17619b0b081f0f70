package com.bridetix;

import com.google.gson.JsonObject;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XBaseUIClient extends XWalkUIClient {
    private static final String TAG = "XBase";
    private XBaseWebServiceProvider mXBaseWebServiceProvider;

    /**
     * Holds 0 or 1. A -1 stop arms the reload only when the previous stop did not, so two -1 stops
     * in a row arm it once.
     */
    private  int mLoadCount = 0;
    public XBaseUIClient(XBaseWebServiceProvider xbaseView) {
        super(xbaseView);
        mXBaseWebServiceProvider = xbaseView;
    }

    /**
     * XWalkUIClient.onPageLoadStarted
     *
     * Notify when the page is started to load. The only parameter 'url' is the URL used to
     * load this page.
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        if (mXBaseWebServiceProvider != null) {
            // 页面加载开始后激活一次媒体类型嗅探
            LogUtils.i(TAG, "onLoadStarted, activate onSniffedWebPageMediaType");
            // pageStarted=true makes the provider forward "none" to the delegate, resetting the
            // media type shown for the new page.
            mXBaseWebServiceProvider.setWebPageMediaType("none", true);

            // 全新加载的页面，在开始加载的时候，清空失败刷新的url
            if (!XBaseResourceClient.isErrorPageUrl(url)) {
                mXBaseWebServiceProvider.setRefreshUrlForLoadFailed(null);
            }
        }
    }

    /**
     * XWalkUIClient.onPageLoadStopped
     *
     * Notify when the page is stopped or finished. All parameters are used to load this page.
     * Callback will be called when the load reached to a terminal state.
     *
     * @param view
     * @param url
     * @param status
     *   FAILED - this load is failed with an error (ex. network issue).
     *   SUCCEEDED - this load is finished normally.
     *   CANCELLED - this load is stopped by a caller before finish.
     */
    @Override
    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
        LogUtils.i(TAG, "onPageLoadStopped color: " + BrideTix.sHighLightColor
                + " radius: " + BrideTix.sHighLightBlur
                + " TagFilter: " + BrideTix.sHighLightTagOrigin
                + " thread: " + Thread.currentThread().getId() + " url: " + url
                + " status:" + status);

        // Read before the reset below. These values were stored by
        // XBaseResourceClient.onReceivedLoadError for this load.
        String errordiscription = mXBaseWebServiceProvider.getResourceErrorDiscription();
        int errorcode = mXBaseWebServiceProvider.getResourceErrorCode();

        // 当前页面加载完毕后，抓取更新的页面信息
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", view.getTitle());
        jsonObject.addProperty("url", view.getUrl());
        jsonObject.addProperty("errorinfo", errordiscription);
        mXBaseWebServiceProvider.onNotifyPageViewInfo(jsonObject.toString());

        // Cleared after reporting so the next page does not inherit this error.
        mXBaseWebServiceProvider.setResourceErrorInfo(0,"");
        // Example: a stop with -1 arms the reload and sets the count to 1. A second -1 stop does
        // not arm it and resets the count to 0. A third -1 stop arms it again.
        if (errorcode == -1 && mLoadCount == 0) {
            mXBaseWebServiceProvider.setIfReload(true);
            mLoadCount = 1;
        } else {
            mLoadCount = 0;
        }
        LogUtils.i(TAG, "onPageLoadStopped PageViewInfo: " + jsonObject.toString());
    }
}
