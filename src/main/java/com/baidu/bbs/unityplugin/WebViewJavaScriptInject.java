/*
 * Builds JavaScript calls to page-side VRBrowserUtils functions and runs them in a Crosswalk view,
 * either by loading a "javascript:" URL into the main view or by evaluating the script in one
 * frame by id. The static helpers cover highlighting, hit-testing, link targeting and media
 * control, and they convert screen pixels to page units by dividing by the display density. As a
 * resource-client observer, an instance reacts to document events. When a frame's document loads,
 * it runs the stored injection script and then sniffs the media type. When a main or sub frame
 * document becomes available outside the asset error-page folder, it injects the configured hover
 * script. The injection script only runs once setEnableInjectJSContent has stored non-empty
 * content.
 */
package com.baidu.bbs.unityplugin;

import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseView;

import org.xwalk.core.XWalkView;

public final class WebViewJavaScriptInject implements XBaseResourceClient.XBaseResourceClientObserver {
    private static final String TAG = "WebViewJavaScriptInject";

    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";

    /**
     * Supplies the media frame id for enterWebMode and exitWebMode and clears per-frame media info
     * for each new main document; it must be non-null before those methods or
     * onDocumentAvailableInMainFrame run.
     */
    private JavaScriptCallbackHandler mJavaScriptCallbackHandler = null;

    public WebViewJavaScriptInject(JavaScriptCallbackHandler cbHandler) {
        mJavaScriptCallbackHandler = cbHandler;
    }

    /**
     * The converted x and y go as one quoted "x,y" string, colors are quoted, and the width and
     * boolean are inserted bare; at density 2.0, x=300 and y=100 become '150.0,50.0'.
     */
    public static void highLightBelowObject(float x, float y, int newBorderWidth, String newBorderColor, boolean shouldHescrollBar, String vvtBtnOutLineColor, String vvtBtnGlowColor, XWalkView view, String flagID) {
        x = convertToWebPageCoordinate(x);
        y = convertToWebPageCoordinate(y);

        String param = x + "," + y;
        String script = "javascript:VRBrowserUtils.highLightBelowObject('" + param + "', '" + newBorderColor + "', " + shouldHescrollBar + ", " + newBorderWidth + ", '" + vvtBtnOutLineColor + "', '" + vvtBtnGlowColor +  "');";

        LogUtils.i(TAG, "[InjectScript] HighLightBelowObject: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    public static void onEnterPage(float x, float y, XWalkView view, String flagID) {
    }

    public static void onLeavePage(float x, float y, XWalkView view, String flagID) {
        String script = "javascript:VRBrowserUtils.cancelHighlightObject();";

        LogUtils.i(TAG, "[InjectScript] OnLeavePage: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    /**
     * Unlike highLightBelowObject and setATagOpenInSelf, the coordinates go into the script as
     * given, without density conversion.
     */
    public static void hitTest(float x, float y, XWalkView view, String flagId) {
        String param = x + "," + y;
        String script = "javascript:VRBrowserUtils.hitTest('" + param + "');";

        LogUtils.i(TAG, "[InjectScript] HitTest: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    public static void setATagOpenInSelf(XWalkView view, float x, float y, String flagJavaObject) {
        // Logs the raw screen values before they are converted below.
        LogUtils.i(TAG, "X:" + x + "; Y:" + y);

        x = convertToWebPageCoordinate(x);
        y = convertToWebPageCoordinate(y);

        String param = x + "," + y;
        String script = "javascript:VRBrowserUtils.setATagOpenInSelf('" + param + "');";

        LogUtils.i(TAG, "[InjectScript] SetATagOpenInSelf: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    //屏幕坐标需要根据density转换为网页坐标
    public static float convertToWebPageCoordinate(float screenCoord) {
        // Page units are screen pixels divided by density, so 540 px at density 3.0 gives 180.0.
        float webCoord = screenCoord / XBaseView.getDisplayMetrics().density;
        return webCoord;
    }

    /**
     * Inverse of convertToWebPageCoordinate, so 180.0 at density 3.0 gives back 540.0.
     */
    public static float convertToScreenCoordinate(float webCoord) {
        float screenCoord = webCoord * XBaseView.getDisplayMetrics().density;
        return screenCoord;
    }

    public static void sniffMediaType(XWalkView xWalkView, String flagId, long frameId) {
        String script = "javascript:VRBrowserUtils.detectMediaType(" + frameId + ");";

        LogUtils.i(TAG, "[InjectScript] SniffMediaType: " + script);
        LogUtils.i(TAG, "[InjectScript] iframeId: " + frameId);
        if (xWalkView != null) {
            // Ids above 1 name a sub frame, so the script is evaluated there; 1, 0 and negative
            // ids fall back to loading it into the main view.
            if (frameId > 1) {
                xWalkView.evaluateJavascriptInFrame(frameId, script, null);
            } else {
                xWalkView.load(script, null);
            }
        }
    }

    //Local Web Mode
    public void enterWebMode(XBaseView xWalkView, String mediaType) {
        String script = "javascript:VRBrowserUtils.enterWebMode('" + mediaType + "');";

        Log.i(TAG, "[InjectScript] enterWebMode: " + script);
        if (xWalkView != null) {
            // Uses the frame that the handler recorded as holding media, with the same rule: above
            // 1 targets that frame, otherwise the main view.
            long iframeId = mJavaScriptCallbackHandler.getMediaFrameID();
            if (iframeId > 1) {
                xWalkView.evaluateJavascriptInFrame(iframeId, script, null);
            } else {
                xWalkView.load(script, null);
            }
        }
    }

    public void exitWebMode(XBaseView xWalkView, String mediaType) {
        String script = "javascript:VRBrowserUtils.exitWebMode('" + mediaType + "');";

        Log.i(TAG, "[InjectScript] exitWebMode: " + script);
        if (xWalkView != null) {
            long iframeId = mJavaScriptCallbackHandler.getMediaFrameID();
            if (iframeId > 1) {
                xWalkView.evaluateJavascriptInFrame(iframeId, script, null);
            } else {
                xWalkView.load(script, null);
            }
        }
    }

    static void enableHighLight(XWalkView view) {
        String script = "javascript:VRBrowserUtils.enableHighlight();";

        LogUtils.i(TAG, "[InjectScript] EnableHighLight: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    static void disableHighLight(XWalkView view) {
        String script = "javascript:VRBrowserUtils.disableHighlight();";

        LogUtils.i(TAG, "[InjectScript] DisableHighlight: " + script);
        if (view != null) {
            view.load(script, null);
        }
    }

    //Media Control
    static void pauseVideo(XWalkView view) {
        String script = "javascript:VRBrowserUtils.pauseVideo();";

        LogUtils.i(TAG, "[InjectScript] PauseMediaPlay: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void playVideo(XWalkView view) {
        String script = "javascript:VRBrowserUtils.playVideo();";

        LogUtils.i(TAG, "[InjectScript] StartMediaPlay: " + script);
        if(view != null ) {
            view.load(script, null);
        }
    }

    static void pauseWebVRVideo(XWalkView view) {
        String script = "javascript:VRBrowserUtils.pauseWebVRVideo();";

        LogUtils.i(TAG, "[InjectScript] pauseWebVRVideo: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void playWebVRVideo(XWalkView view) {
        String script = "javascript:VRBrowserUtils.playWebVRVideo();";

        LogUtils.i(TAG, "[InjectScript] playWebVRVideo: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void fastForwardMedia(XWalkView view, int seekTime) {
        // Both fastForwardMedia and fastRewindMedia send seekTime unchanged to the same page
        // function.
        String script = "javascript:VRBrowserUtils.seekVideo(" + seekTime + ");";

        LogUtils.i(TAG, "[InjectScript] fastForwardMedia: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void fastRewindMedia(XWalkView view, int seekTime) {
        String script = "javascript:VRBrowserUtils.seekVideo(" + seekTime + ");";

        LogUtils.i(TAG, "[InjectScript] fastRewindMedia: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void getMediaVolume(XWalkView view) {
        // The callback is null, so no value comes back to this method.
        String script = "javascript:VRBrowserUtils.getVideoVolume();";

        LogUtils.i(TAG, "[InjectScript] getMediaVolume: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void setMediaVolume(XWalkView view, double volume) {
        // The double is inserted as Java prints it, so 0.5 becomes setVideoVolume(0.5).
        String script = "javascript:VRBrowserUtils.setVideoVolume(" + volume + ");";

        LogUtils.i(TAG, "[InjectScript] setMediaVolume: " + script);
        if(view != null) {
            view.load(script, null);
        }
    }

    static void setEnableInjectJSContent(String enableInjectJSContent) {
        // Kept verbatim in a static field shared by all instances, without the "javascript:"
        // prefix that loadHoverJSContent adds.
        sEnableInjectJSContent = enableInjectJSContent;
    }

    static void loadAllInjectJSContent(XWalkView view, final long iframeID) {
        if (!TextUtils.isEmpty(sEnableInjectJSContent)) {
            LogUtils.i(TAG, "[InjectScript] LoadAllInjectJSContent: " +
                    sEnableInjectJSContent);
            if(view != null) {
                // Only id 1 means the main view here; 0 and negative ids run nothing, unlike
                // loadHoverJSContent, where -1 selects the main view.
                if (iframeID > 1) {
                    view.evaluateJavascriptInFrame(iframeID, sEnableInjectJSContent, null);
                } else if (iframeID == 1){
                    view.load(sEnableInjectJSContent, null);
                }
            }
        }
    }

    /**
     * Starts empty, so loadAllInjectJSContent does nothing until content is set.
     */
    private static String sEnableInjectJSContent = "";

    //hover js
    static void loadHoverJSContent(XWalkView view, final long iframeID, final String hoverjs) {
        // hoverjs must not be null, because isEmpty is called on it directly; both callers check
        // for null first.
        if (!hoverjs.isEmpty()) {
            String str = "javascript:" + hoverjs;
            LogUtils.i(TAG, "[hover] loadHoverJSContent: " + str
                            + ",frame id is " + iframeID);
            if (view != null) {
                // -1 selects the main view, and every other id is evaluated in that frame.
                if (iframeID == -1) {
                    view.load(str, null);
                } else {
                    view.evaluateJavascriptInFrame(iframeID, str, null);
                }
            }
        }
    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView xWalkView, String url) {

    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView xWalkView, long frameId) {
        // Runs the stored injection content first, then sniffs the media type in the same frame.
        loadAllInjectJSContent(xWalkView, frameId);
        sniffMediaType(xWalkView, "VRBrowserAndroidObject", frameId);
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView xWalkView) {
        // Error pages served from the app's assets get neither the media-info reset nor the hover
        // script.
        if (xWalkView.getUrl().startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "[hover]onDocumentAvailableInMainFrame, error page!");
        } else {
            // Resets the handler's per-frame media record for the new main document before any
            // hover script is injected.
            mJavaScriptCallbackHandler.clearFrameContainMediaInfo();
            String hoverjs = XBaseConfigManager.instance().getHoverJs();
            if (hoverjs != null && !hoverjs.isEmpty()) {
                LogUtils.i(TAG, "==============Inject Hover JS Module===========");
                loadHoverJSContent(xWalkView, -1, hoverjs);
            }
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView xWalkView, long frameId) {
        LogUtils.i(TAG, "[hover]onDocumentAvailableInFrame, frame id is " + frameId);
        // Checks the view's URL, not the frame's, so every sub frame is skipped while the main
        // page is an error page.
        if (xWalkView.getUrl().startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "[hover]onDocumentAvailableInFrame, error page!");
        } else {
            String hoverjs = XBaseConfigManager.instance().getHoverJs();
            if (hoverjs != null && !hoverjs.isEmpty()) {
                loadHoverJSContent(xWalkView, frameId, hoverjs);
            }
        }
    }

    @Override
    public void onReceivedLoadError(XWalkView xWalkView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> callback, SslError error) {

    }

    @Override
    public void onDidFinishLoad(XWalkView xWalkView, long frameId, String url, boolean isMainFrame) {

    }
}
