/*
 * Injects scripts into a web view and relays the page's callbacks to Unity. The constructor
 * prefixes both scripts with "javascript:" and registers a JavaScriptCallbackHandler that forwards
 * to this object. Load events inject the hover script into main frames and subframes, and the
 * extended script plus a sniff request into each loaded document. Public commands build
 * VRBrowserUtils calls and post them to the UI thread through injectJs. Page callbacks are sent to
 * Unity with mRouteId, and sniff results record per-frame media presence, which getMediaFrameID
 * uses to target video commands; a new main-frame document clears that record.
 */
package com.baidu.bbs.unityplugin.core;

import android.net.http.SslError;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.baidu.bbs.bean.WebInfoBean;
import com.baidu.bbs.unityplugin.frame.PostTaskHelper;
import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xwalk.core.XWalkView;

/**
 * 用于实现向页面注入js的功能
 */
public final class JsInjectClient implements JavaScriptCallbackHandler.InjectJSCallbackDelegate, XBaseVrResourceClient.Observer {
    private static final String TAG = "JsInjectClient";

    // 与unity端通信使用的routeid
    private int mRouteId;
    /**
     * Dividing by this converts screen coordinates to page coordinates, and multiplying converts
     * them back; with 2.0, screen 300 becomes page 150.
     */
    private float mDisplayDensity;

    private XBaseView mXBaseView;
    private String mHoverJs; // hover activity js
    private String mExtendedFunctionJs; // extended function js

    private JsInjectClientDelegate mDelegate;

    private JavaScriptCallbackHandler mJavaScriptCallbackHandler;

    /**
     * Values are "0" or "1" for each frame id; every access synchronizes on the map itself.
     */
    private Map<String/*frame id*/, String/*has media*/> mFrameContainMediaInfoMap;

    private static final String INJECT_JS_PREFIX = "javascript:";
    /**
     * Sentinel that makes injectJs load the script as a URL instead of evaluating it in a frame.
     */
    private static final long MAIN_FRAME_ID = -1;

    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";

    public JsInjectClient(int routeId, float displayDensity, XBaseView xBaseView, String hoverJs, String extendedFunctionJs) {
        mRouteId = routeId;
        mDisplayDensity = displayDensity;
        mXBaseView = xBaseView;
        mHoverJs = hoverJs;
        mExtendedFunctionJs = extendedFunctionJs;

        // Both scripts must be non-null, because startsWith on null throws NullPointerException.
        if (!mHoverJs.startsWith(INJECT_JS_PREFIX)) {
            mHoverJs = INJECT_JS_PREFIX + mHoverJs;
        }
        if (!mExtendedFunctionJs.startsWith(INJECT_JS_PREFIX)) {
            mExtendedFunctionJs = INJECT_JS_PREFIX + mExtendedFunctionJs;
        }

        mJavaScriptCallbackHandler = new JavaScriptCallbackHandler();
        mJavaScriptCallbackHandler.setDelegate(this);
        // After this registration, page calls land in the handler, which forwards them to this
        // object's delegate methods.
        mXBaseView.addJavascriptInterface(mJavaScriptCallbackHandler, JavaScriptCallbackHandler.NAME);

        mFrameContainMediaInfoMap = new HashMap<>();
    }

    void setDelegate(JsInjectClientDelegate delegate) {
        mDelegate = delegate;
    }

    public void highLightBelowObject(final float x, final float y, final int offset,
                                     final String offsetColor, final boolean softBorder,
                                     final String borderColor, final String fillColor) {
        // Screen position to page position; with density 2, (400, 200) becomes "200.0,100.0".
        final float webPosX = convertToWebPageCoordinate(x);
        final float webPosY = convertToWebPageCoordinate(y);
        String paramPosXY = webPosX + "," + webPosY;
        // The colors are quoted as JS strings, while softBorder and offset are inserted as bare
        // literals.
        final String injectScript = "javascript:VRBrowserUtils.highLightBelowObject('"
                + paramPosXY + "', '" + offsetColor + "', " + softBorder
                + ", " + offset + ", '" + borderColor + "', '" + fillColor + "');";
        LogUtils.i(TAG, "[InjectScript] HighLightBelowObject: " + injectScript);
        injectJs(injectScript);
    }

    public void onEnterPage() {
    }

    public void onLeavePage() {
        final String injectScript = "javascript:VRBrowserUtils.cancelHighlightObject();";
        LogUtils.i(TAG, "[InjectScript] OnLeavePage: " + injectScript);
        injectJs(injectScript);
    }

    /**
     * Unlike the other position commands, x and y are passed without density conversion.
     */
    public void hitTest(float x, float y) {
        String paramPosXY = x + "," + y;
        final String injectScript = "javascript:VRBrowserUtils.hitTest('" + paramPosXY + "');";
        LogUtils.i(TAG, "[InjectScript] HitTest: " + injectScript);
        injectJs(injectScript);
    }

    public void setATagOpenInSelf(final float x, final float y) {
        LogUtils.i(TAG, "X:" + x + "; Y:" + y);
        final float webPosX = convertToWebPageCoordinate(x);
        final float webPosY = convertToWebPageCoordinate(y);
        String paramPosXY = webPosX + "," + webPosY;
        final String injectScript = "javascript:VRBrowserUtils.setATagOpenInSelf('" + paramPosXY + "');";
        LogUtils.i(TAG, "[InjectScript] SetATagOpenInSelf: " + injectScript);
        injectJs(injectScript);
    }

    /**
     * Targets the given frame; the page answers through onSniffWebInfo with the same frame id.
     */
    public void sniffWebInfo(long frameId) {
        final String injectScript = "javascript:VRBrowserUtils.sniffWebInfo(" + frameId + ");";
        LogUtils.i(TAG, "[InjectScript] sniffWebInfo: "
                + injectScript + ", frameId:" + frameId);
        injectJs(frameId, injectScript);
    }

    public void enterVrMode(String mode) {
        // mode is inserted without quotes, so the caller must supply a valid JS expression.
        String injectScript = "javascript:VRBrowserUtils.enterVRMode(" + mode + ");";
        Log.i(TAG, "[InjectScript] enterVrMode: " + injectScript);
        // getMediaFrameID returns 0 when no media frame is known, and 0 is not MAIN_FRAME_ID, so
        // the script goes to evaluateJavascriptInFrame with frame 0.
        long frameID = getMediaFrameID();
        injectJs(frameID, injectScript);
    }

    public void exitVrMode(String mode) {
        String injectScript = "javascript:VRBrowserUtils.exitVRMode(" + mode + ");";
        Log.i(TAG, "[InjectScript] exitVrMode: " + injectScript);
        long frameID = getMediaFrameID();
        injectJs(frameID, injectScript);
    }

    public void startVideo(String param) {
        String injectScript = "javascript:VRBrowserUtils.startVideo(" + param + ");";
        Log.i(TAG, "[InjectScript] startVideo: " + injectScript);
        long frameID = getMediaFrameID();
        injectJs(frameID, injectScript);
    }

    public void pauseVideo(String param) {
        String injectScript = "javascript:VRBrowserUtils.pauseVideo(" + param + ");";
        Log.i(TAG, "[InjectScript] pauseVideo: " + injectScript);
        long frameID = getMediaFrameID();
        injectJs(frameID, injectScript);
    }

    public void enableHighLight() {
        final String injectScript = "javascript:VRBrowserUtils.enableHighlight();";
        LogUtils.i(TAG, "[InjectScript] EnableHighLight: " + injectScript);
        injectJs(injectScript);
    }

    public void disableHighLight() {
        final String injectScript = "javascript:VRBrowserUtils.disableHighlight();";
        LogUtils.i(TAG, "[InjectScript] DisableHighlight: " + injectScript);
        injectJs(injectScript);
    }

    // XBaseVrResourceClient.Observer methods

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedURL, boolean isMainFrame) {

    }

    @Override
    public void onDocumentLoadedInFrame(final XWalkView view, final long frameId) {
        // 向页面注入扩展api功能js
        injectJs(frameId, mExtendedFunctionJs);
        // 页面dom加载完成，向页面内的媒体元素注入sniff js脚本采集并回调媒体信息
        sniffWebInfo(frameId);
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        // Error pages under the asset errorpages path get no scripts, and the recorded media state
        // is left as it was.
        if (isErrorPage(view.getUrl())){
            LogUtils.i(TAG, "onDocumentAvailableInMainFrame, error page!");
        } else {
            // 注入js
            clearFrameContainMediaInfo();
            if (mDelegate != null) {
                mDelegate.setWebInfo(null);
            }
            injectJs(mHoverJs);
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameID) {
        LogUtils.i(TAG, "onDocumentAvailableInFrame, frame id is " + frameID);
        // Checks the view's current URL, not a URL that belongs to the frame.
        if (isErrorPage(view.getUrl())  ){
            LogUtils.i(TAG, "onDocumentAvailableInFrame, error page!");
        } else {
            // iframe场景，注入js
            injectJs(frameID, mHoverJs);
        }
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {

    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {

    }

    // InjectJSCallbackDelegate
    
    @Override
    public void onHoverEnterWebElement(String elementInfo) {
        LogUtils.i(TAG, "[func:onHoverEnterWebElement] elementInfo is: " + elementInfo);
        Channel.send(UnityMessage.createMsg(mRouteId,
                UnityMessage.UnityMsg_HoverInWebElement, elementInfo));
    }

    @Override
    public void onHoverExitWebElement(String elementInfo) {
        LogUtils.i(TAG, "[func:onHoverExitWebElement] elementInfo is: " + elementInfo);
        Channel.send(UnityMessage.createMsg(mRouteId,
                UnityMessage.UnityMsg_HoverOutWebElement, elementInfo));
    }

    @Override
    public void onClickEvent(final float webPageX, final float webPageY) {
        LogUtils.i(TAG, "onClickEvent. screenX is: " + webPageX + " screenY is: " + webPageY);

        // Page to screen coordinates; with density 2, page (100, 50) becomes screen (200, 100).
        final float screenX = convertToScreenCoordinate(webPageX);
        final float screenY = convertToScreenCoordinate(webPageY);
        // A DOWN event and an UP event at the same time and position are dispatched on the UI
        // thread, so the view receives a tap.
        Runnable clickTask = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    MotionEvent eventDown = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, screenX, screenY, 0);
                    MotionEvent eventUp = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, screenX, screenY, 0);
                    mXBaseView.dispatchTouchEvent(eventDown);
                    mXBaseView.dispatchTouchEvent(eventUp);
                    LogUtils.i(TAG, "onClickEvent dispatch touch event");
                }
            }
        };
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, clickTask);
    }

    @Override
    public void onSniffWebInfo(final String webInfoJson, final long frameID) {
        LogUtils.i(TAG, "[func:onSniffWebInfo] webInfoJson: " + webInfoJson + ", frameID: " + frameID);
        WebInfoBean webInfo = null;
        try {
            // On a parse failure the error is logged and webInfo stays null, which skips the
            // delegate while the raw JSON still reaches Unity below.
            webInfo = new Gson().fromJson(webInfoJson , WebInfoBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "onSniffWebInfo parseJson fail: " + webInfoJson + "exception: " + e.toString());
        }
        if (webInfo != null && mDelegate != null) {
            // "NONE" returns early, so Unity gets no message for it. Only frame ids above 0 are
            // recorded; for example, frame 7 with a video stores "7" to "1", updates the delegate
            // and messages Unity.
            if (webInfo.getMediaType().equals("NONE")) {
                if (frameID > 0) {
                    recordFrameContainMediaInfo(frameID, 0);
                }
                return;
            }
            if (frameID > 0) {
                recordFrameContainMediaInfo(frameID, 1);
            }
            LogUtils.i(TAG,"[func:onSniffWebInfo] setWebInfo called.");
            mDelegate.setWebInfo(webInfo);
        }
        // Also reached when parsing failed or no delegate is set.
        Channel.send(UnityMessage.createMsg(mRouteId,
                UnityMessage.UnityMsg_SniffedWebMediaInfo, webInfoJson));
    }

    @Override
    public void triggerHeiChaVoiceControl() {
        LogUtils.i(TAG, "[func:triggerHeiChaVoiceControl]");
        Channel.send(UnityMessage.createMsg(mRouteId,
                UnityMessage.UnityMsg_TriggerVoiceControl, ""));
    }

    // private

    private void injectJs(final long frameId, final String jsContent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                // The main-frame sentinel loads a javascript: URL; any other id, including 0, is
                // evaluated in that frame.
                if (frameId == MAIN_FRAME_ID) {
                    mXBaseView.load(jsContent, null);
                } else {
                    mXBaseView.evaluateJavascriptInFrame(frameId, jsContent, null);
                }
            }
        };
        // Posted so the web view is only touched on the UI thread, whatever thread the caller is
        // on.
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, runnable);
    }

    private void injectJs(String jsContent) {
        injectJs(MAIN_FRAME_ID, jsContent);
    }

    private void recordFrameContainMediaInfo(long frameID, int hasMedia) {
        LogUtils.i(TAG, "[setFrameIDMap frame id is: " + frameID + ", has media is: " + hasMedia);
        synchronized (mFrameContainMediaInfoMap) {
            mFrameContainMediaInfoMap.put(String.valueOf(frameID), String.valueOf(hasMedia));
        }
    }
    
    /**
     * Returns the id of the first frame marked "1" in HashMap iteration order, so when several
     * frames have media the choice is unspecified; it returns 0 when the map is empty or no frame
     * has media.
     */
    private long getMediaFrameID() {
        synchronized (mFrameContainMediaInfoMap) {
            if (!mFrameContainMediaInfoMap.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = mFrameContainMediaInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> item = iterator.next();
                    LogUtils.i(TAG, "getMediaFrameID:frameID is " + item.getKey());
                    if (Integer.valueOf(item.getValue()) == 1) {
                        return Long.valueOf(item.getKey());
                    }
                }
            } else {
                LogUtils.i(TAG, "getMediaFrameID:frameID is null");
                return 0;
            }
        }
        return 0;
    }

    private void clearFrameContainMediaInfo() {
        synchronized (mFrameContainMediaInfoMap) {
            mFrameContainMediaInfoMap.clear();
        }
    }

    /**
     * url must be non-null, because a null throws NullPointerException.
     */
    private boolean isErrorPage(@NonNull  String url) {
        return url.startsWith(ERROR_PAGE_BASE_URL);
    }
    
    private float convertToWebPageCoordinate(float screenCoordinate) {
        return screenCoordinate / mDisplayDensity;
    }
    
    private float convertToScreenCoordinate(float webPageCoordinate) {
        return webPageCoordinate * mDisplayDensity;
    }

    /**
     * Receives the parsed web info, or null when a new main document resets it.
     */
    interface JsInjectClientDelegate {
        void setWebInfo(WebInfoBean webInfo);
    }
}
