/*
 * Receives calls that page JavaScript makes through Crosswalk's @JavascriptInterface binding and
 * hands each one on to the XBaseWebServiceProvider given at construction. Every callback logs
 * under the "XBase" tag first and then forwards. The only one that changes its arguments is
 * tiggerClickEvent, which turns the page coordinates it gets as text into screen pixels before
 * forwarding.
 */
package com.bridetix;

import org.xwalk.core.JavascriptInterface;

public class JavaScriptCallbackHandler {
    private static final String TAG = "XBase";
    public static String JavaScriptCallbackObjectName = "VRBrowserAndroidObject";
    /**
     * Every callback dereferences this with no null check, so the constructor argument must not be
     * null.
     */
    private XBaseWebServiceProvider mXBaseWebServiceProvider;

    public JavaScriptCallbackHandler(XBaseWebServiceProvider webServiceProvider) {
        this.mXBaseWebServiceProvider = webServiceProvider;
    }

    @JavascriptInterface
    public void enterTag(String name) {
        LogUtils.i(TAG, "enterTag: " + name);
        this.mXBaseWebServiceProvider.notifyHoverEnterWebElement(name);
    }

    @JavascriptInterface
    public void exitTag(String name) {
        LogUtils.i(TAG, "exitTag: " + name);
        this.mXBaseWebServiceProvider.notifyHoverExitWebElement(name);
    }

    @JavascriptInterface
    public void tiggerClickEvent(String xProp, String yProp) {
        // Float.parseFloat throws NumberFormatException on non-numeric text and
        // NullPointerException on null, so no click is forwarded then. With density 2.0, "100"
        // becomes 200.0 screen pixels.
        float x = WebViewJavaScriptInject.convertToScreenCoordinate(Float.parseFloat(xProp));
        float y = WebViewJavaScriptInject.convertToScreenCoordinate(Float.parseFloat(yProp));
        LogUtils.i(TAG, "tiggerClickEvent: " + x + ", " + y);
        this.mXBaseWebServiceProvider.onClickEvent(x, y);
    }

    @JavascriptInterface
    public void onSniffedMediaType(String mediaType) {
        LogUtils.i(TAG, "MediaType: " + mediaType);
        this.mXBaseWebServiceProvider.setWebPageMediaType(mediaType, false);
    }

    @JavascriptInterface
    public void onUserToggleFullScreen() {
        LogUtils.i(TAG, "onUserToggleFullScreen");
        mXBaseWebServiceProvider.onUserToggleFullScreen();
    }

    @JavascriptInterface
    public void onUserToggleExitFullScreen() {
        LogUtils.i(TAG, "onUserExitFullScreen");
        mXBaseWebServiceProvider.onUserToggleExitFullScreen();
    }

    @JavascriptInterface
    public void onActivateWebVRMode() {
        LogUtils.i(TAG, "onActivateWebVRMode");
        mXBaseWebServiceProvider.onActivateWebVRMode();
    }

    @JavascriptInterface
    public void onExitWebVRMode() {
        LogUtils.i(TAG, "onExitWebVRMode");
        mXBaseWebServiceProvider.onExitWebVRMode();
    }

    @JavascriptInterface
    public void onGetVideoVolume(double vol) {
        LogUtils.i(TAG, "onGetVideoVolume");
        mXBaseWebServiceProvider.onGetVideoVolume(vol);
    }

    @JavascriptInterface
    public void onNotifyVideoStatus(String status) {
        LogUtils.i(TAG, "onNotifyVideoStatus");
        mXBaseWebServiceProvider.onNotifyVideoStatus(status);
    }
}
