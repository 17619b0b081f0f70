/*
 * Static helpers that build "javascript:" URLs calling functions on the page's VRBrowserUtils
 * object and load them into a XWalkView. A null view makes every call a no-op. Numbers go into the
 * script in Java's toString form, and strings and points go inside single quotes.
 * convertToWebPageCoordinate and convertToScreenCoordinate convert between screen pixels and page
 * units using the display density that XBaseWebServiceProvider supplies. The private constructor
 * keeps the class from being instantiated.
 */
package com.bridetix;

import android.util.Log;

import org.xwalk.core.XWalkView;

public final class WebViewJavaScriptInject {
    private static final String TAG = "XBase";
    private WebViewJavaScriptInject() {
    }

    /**
     * With density 2, x=300 and y=500 become the point '150.0,250.0' before they are sent.
     */
    public static void highLightBelowObject(float x, float y, int blur, String color, boolean nextDepth,
                                            XWalkView webView, String jsObjectName) {
        float xProp = convertToWebPageCoordinate(x);
        float yProp = convertToWebPageCoordinate(y);
        String point = xProp + "," + yProp;

        // The point and the color arrive in JavaScript as quoted strings, while nextDepth and blur
        // are bare literals, as in highLightBelowObject('150.0,250.0', 'red', true, 8).
        String code = "javascript:" + "VRBrowserUtils" + ".highLightBelowObject('"
                + point + "', '" + color + "', " + nextDepth + ", " + blur + ");";
        LogUtils.i(TAG, "[InjectScript] HighLightBelowObject: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void setShadowBlur(int blur, XWalkView webView, long frameID) {
        String code = "javascript:" + "VRBrowserUtils" + ".setShadowBlur(" + blur + ");";
        LogUtils.i(TAG, "[InjectScript] SetShadowBlur: " + code);

        jsExecuteMayNull(webView, code);
    }

    public static void setShadowColor(String color, XWalkView webView, long frameID) {
        String code = "javascript:" + "VRBrowserUtils" + ".setShadowColor('" + color + "');";
        LogUtils.i(TAG, "[InjectScript] SetShadowColor: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void setInteractableTagFilter(String tagFilter, XWalkView webView, long frameID) {
        String code = "javascript:" + "VRBrowserUtils" + ".setInteractableTagFilter('" + tagFilter + "');";
        LogUtils.i(TAG, "[InjectScript] SetInteractableTagFilter: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void onEnterPage(float x, float y,
                                   XWalkView webView, String jsObjectName) {
    }

    public static void onLeavePage(float x, float y,
                                   XWalkView webView, String jsObjectName) {
        String code = "javascript:" + "VRBrowserUtils" + ".cancelHighlightObject();";
        LogUtils.i(TAG, "[InjectScript] OnLeavePage: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void hitTest(float x, float y,
                               XWalkView webView, String jsObjectName) {
        // Unlike highLightBelowObject, x and y are sent without density conversion, so 12.5 and
        // 40.0 go out as '12.5,40.0'.
        String point = x + "," + y;
        String code = "javascript:" + "VRBrowserUtils" + ".hitTest('" + point + "');";
        LogUtils.i(TAG, "[InjectScript] HitTest: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void setATagOpenInSelf(XWalkView webView, float x, float y, String jsObjectName) {
        LogUtils.i(TAG, "X:" + x + "; Y:"+ y);
        float xProp = convertToWebPageCoordinate(x);
        float yProp = convertToWebPageCoordinate(y);
        String point = xProp + "," + yProp;
        String code = "javascript:" + "VRBrowserUtils" + ".setATagOpenInSelf('" + point + "');";
        LogUtils.i(TAG, "[InjectScript] SetATagOpenInSelf: " + code);
        jsExecuteMayNull(webView, code);
    }

    /**
     * Divides by density: 900 screen pixels at density 3.0 become 300 page units.
     * convertToScreenCoordinate reverses this.
     */
    public static float convertToWebPageCoordinate(float val) {
        return val / XBaseWebServiceProvider.getDisplayMetrics().density;
    }

    public static float convertToScreenCoordinate(float val) {
        return val * XBaseWebServiceProvider.getDisplayMetrics().density;
    }

    public static void sniffMediaType(XWalkView webView, String jsObjectName, long frameId) {
        String code = "javascript:" + "VRBrowserUtils" + ".detectMediaType();";
        LogUtils.i(TAG, "[InjectScript] SniffMediaType: " + code);
        // frameId appears only in this log line and does not affect the script.
        LogUtils.i(TAG, "[InjectScript] iframeId: " + frameId);
        jsExecuteMayNull(webView, code);
    }

    public static void activateWebVRMode(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.activateWebVRFullScreen();";
        Log.i(TAG, "[InjectScript] ActivateWebVRMode: " + code);
        jsExecuteMayNull(webView, code);
    }

    public static void exitWebVRMode(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.exitWebVRFullScreen();";
        Log.i(TAG, "[InjectScript] ExitWebVRMode: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void activateFullScreen(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.activateVideoFullScreen();";
        LogUtils.i(TAG, "[InjectScript] ActivateFullScreen: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void exitFullScreen(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.exitVideoFullScreen();";
        LogUtils.i(TAG, "[InjectScript] ExitFullScreen: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void pauseMediaPlay(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.pauseVideo();";
        LogUtils.i(TAG, "[InjectScript] PauseMediaPlay: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void startMediaPlay(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.playVideo();";
        LogUtils.i(TAG, "[InjectScript] StartMediaPlay: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void pauseWebVRVideo(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.pauseWebVRVideo();";
        LogUtils.i(TAG, "[InjectScript] pauseWebVRVideo: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void startWebVRVideo(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.playWebVRVideo();";
        LogUtils.i(TAG, "[InjectScript] startWebVRVideo: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void fastForward(XWalkView webView, int sec) {
        // sec is inserted as an integer literal, so 10 gives seekVideo(10).
        String code = "javascript:" + "VRBrowserUtils.seekVideo(" + sec + ");";
        LogUtils.i(TAG, "[InjectScript] FastForward: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void fastRewind(XWalkView webView, int sec) {
        String code = "javascript:" + "VRBrowserUtils.seekVideo(" + sec + ");";
        LogUtils.i(TAG, "[InjectScript] FastRewind: " + code);
        jsExecuteMayNull(webView, code);
    }

    static void getVideoVolume(XWalkView webView) {
        String code = "javascript:" + "VRBrowserUtils.getVideoVolume();";
        LogUtils.i(TAG, "[InjectScript] getVideoVolume: " + code);

        jsExecuteMayNull(webView, code);
    }

    static void setVideoVolume(XWalkView webView, double volume) {
        // Java's double formatting reaches the script as written: 0.5 gives setVideoVolume(0.5),
        // and 0.0001 gives setVideoVolume(1.0E-4), which JavaScript also reads as a number.
        String code = "javascript:" + "VRBrowserUtils.setVideoVolume(" + volume + ");";
        LogUtils.i(TAG, "[InjectScript] setVideoVolume: " + code);
        jsExecuteMayNull(webView, code);
    }

    /**
     * Loaded as-is with no "javascript:" prefix added, so the stored text must already be a
     * complete loadable string. Empty means there is nothing to inject.
     */
    private static String sEnableInjectJSContent = "";
    static void setEnableInjectJSContent(String content) {
        sEnableInjectJSContent = content;
    }

    static void loadAllInjectJSContent(XWalkView webView, long frameId) {
        // If setEnableInjectJSContent was given null, this isEmpty call throws
        // NullPointerException.
        if (!sEnableInjectJSContent.isEmpty()) {
            String code = sEnableInjectJSContent;
            LogUtils.i(TAG, "[InjectScript] LoadAllInjectJSContent: " + code);

            jsExecuteMayNull(webView, code);
        }
    }

    private static void jsExecuteMayNull(XWalkView webView, String js) {
        if (webView != null) {
            // Calls XWalkView.load with null content, so the string is loaded as a URL. For a
            // javascript: URL, that runs the script in the current page.
            webView.load(js, null);
        }
    }
}
