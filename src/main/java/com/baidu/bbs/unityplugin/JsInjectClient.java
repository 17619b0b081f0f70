/*
 * Bridges native code and page JavaScript for a web view shown inside Unity. Outbound commands are
 * built as "javascript:" scripts calling VRBrowserUtils. They run on the UI thread, either in the
 * main frame through load or in a subframe through evaluateJavascriptInFrame, depending on the
 * frame ID. Inbound calls arrive from JavaScriptCallbackHandler, which this object creates and
 * serves as delegate for. They are relayed to Unity through UnityMessenger, and clicks are
 * replayed as touch events. Document-load observer callbacks inject configured scripts and trigger
 * media sniffing. The frame that last reported media later decides where enter and exit web-mode
 * scripts go.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.net.http.SslError;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.baidu.bbs.bean.MediaType;
import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseView;

import org.xwalk.core.XWalkView;

/**
 * 这个文件主要作用，将原生交互需要JS配合的部分统一OverClient管理
 */
public final class JsInjectClient implements XBaseResourceClient.XBaseResourceClientObserver,
        JavaScriptCallbackHandler.InjectJSCallbackDelegate {

    private static final String TAG = "WebViewJavaScriptInject";
    private UnityMessenger mUnityMessenger;
    private Activity mActivity;
    private XBaseView mXBaseView;
    /**
     * Static, so one value set through setEnableInjectJSContent applies to every instance. While
     * it is empty, no default script is injected.
     */
    private static String sEnableInjectJSContent = "";
    private JavaScriptCallbackHandler mJavaScriptCallbackHandler = null;
    private JsInjectClientDelegate mDelegate;
    /**
     * Documents whose URL starts with this prefix are skipped by both document-available handlers.
     */
    private static final String ERROR_PAGE_BASE_URL = "file:///android_asset/errorpages/";


    /**
     * Lets one other listener learn each sniffed media type, alongside the Unity message.
     */
    interface JsInjectClientDelegate {
        void onSniffMediaType(String mediaType);
    }

    /**
     * The handler is given this object as delegate before it is exposed to the page, so that every
     * JS callback reaches the override methods here.
     */
    public JsInjectClient(Activity activity, XBaseView xBaseView, UnityMessenger unityMessenger) {
        mUnityMessenger = unityMessenger;
        mActivity = activity;
        mXBaseView = xBaseView;

        // 初始化 Js Callback Javascript Interface
        mJavaScriptCallbackHandler = new JavaScriptCallbackHandler();
        mJavaScriptCallbackHandler.setDelegate(this);
        mXBaseView.addJavascriptInterface(mJavaScriptCallbackHandler,
                JavaScriptCallbackHandler.JSCALLBACKOBJECTNAME);
    }

    void setDelegate(JsInjectClientDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 给下面的元素高亮
     *
     * @param pointX        X坐标（Android 坐标系第一象限）
     * @param pointY        Y坐标（Android 坐标系第一象限）
     * @param blur          设置阴影虚化 px
     * @param shadowColor   阴影颜色
     * @param shouldScroll  传给JS的第三个布尔参数
     * @param borderColor   边框颜色 rgba()或者hecha代码
     * @param backgroundColor   背景颜色 rgba()或者hecha代码
     */
    public void highLightBelowObject(float pointX, float pointY, int blur,
                                     String shadowColor, boolean shouldScroll,
                                     String borderColor, String backgroundColor) {
        // Screen pixels become page dip first. For example, at density 2.0, (300, 120) becomes the
        // position string "150.0,60.0".
        pointX = convertToWebPageCoordinate(pointX);
        pointY = convertToWebPageCoordinate(pointY);
        String position = pointX + "," + pointY;
        String script = "javascript:VRBrowserUtils.highLightBelowObject("
                + "'" + position + "', "
                + "'" + escapeJsString(shadowColor) + "', "
                + shouldScroll + ", "
                + blur + ", "
                + "'" + escapeJsString(borderColor) + "', "
                + "'" + escapeJsString(backgroundColor) + "');";
        LogUtils.i(TAG, "[InjectScript] HighLightBelowObject: " + script);
        injectJs(script);
    }

    /**
     * 页面加载时调用，当前不做处理
     */
    public void onEnterPage() {

    }

    /**
     * 离开网页时调用 - 取消高亮
     */
    public void onLeavePage() {
        String script = "javascript:VRBrowserUtils.cancelHighlightObject();";
        LogUtils.i(TAG, "[InjectScript] OnLeavePage: " + script);
        injectJs(script);
    }

    /**
     * 在给定坐标处执行JS侧的hitTest
     *
     * @param pointX        X坐标
     * @param pointY        Y坐标
     */
    public void hitTest(float pointX, float pointY) {
        // Unlike highLightBelowObject, the coordinates are sent as given, without dip conversion.
        String position = pointX + "," + pointY;
        String script = "javascript:VRBrowserUtils.hitTest("
                + "'" + position + "');";
        LogUtils.i(TAG, "[InjectScript] HitTest: " + script);
        injectJs(script);
    }

    /**
     * 更改给定坐标附近的a标签打开方式为同窗口
     *
     * @param pointX        X坐标（Android 坐标系第一象限）
     * @param pointY        Y坐标（Android 坐标系第一象限）
     */
    public void setATagOpenInSelf(float pointX, float pointY) {
        LogUtils.i(TAG, "X:" + pointX + "; Y:" + pointY);
        pointX = convertToWebPageCoordinate(pointX);
        pointY = convertToWebPageCoordinate(pointY);
        String position = pointX + "," + pointY;
        String script = "javascript:VRBrowserUtils.setATagOpenInSelf("
                + "'" + position + "');";
        LogUtils.i(TAG, "[InjectScript] SetATagOpenInSelf: " + script);
        injectJs(script);
    }

    /**
     * 将Android坐标系第一象限转换成网页坐标系(也是第一象限，原点在左上角),单位dip
     *
     * @param x Android第一象限的坐标值，单位Pixel
     * @return 网页上的坐标值,单位dip
     */
    public static float convertToWebPageCoordinate(float x) {
        // Divides by the display density from XBaseView; for example, 450 px at density 3.0 gives
        // 150 dip.
        DisplayMetrics dm = XBaseView.getDisplayMetrics();
        return x / dm.density;
    }

    /**
     * @param x 将网页上的坐标值,单位dip变成Android第一象限的坐标值，单位Pixel
     * @return Android第一象限的坐标值，单位Pixel
     */
    public static float convertToScreenCoordinate(float x) {
        // Inverse of convertToWebPageCoordinate; for example, 150 dip at density 3.0 gives 450 px.
        DisplayMetrics dm = XBaseView.getDisplayMetrics();
        return x * dm.density;
    }


    /**
     * 注入JS sniff mediaType
     */
    public void sniffMediaType(long frameid) {

        String script = "javascript:VRBrowserUtils.detectMediaType(" + frameid + ");";
        LogUtils.i(TAG, "[InjectScript] SniffMediaType: " + script);

        LogUtils.i(TAG, "[InjectScript] iframeId: " + frameid);
        // Any ID of 1 or below, including 0 and negatives, goes to the main frame through
        // injectJs.
        if (frameid > 1) { // 大于1的frame ID按子frame注入
            subframeJnjectJs(frameid, script);
        } else {
            injectJs(script);
        }

    }

    /**
     * 告诉JS网页进入Web模式
     *
     * @param mediaType 媒体类型
     */
    public void enterWebMode(String mediaType) {
        String script = "javascript:VRBrowserUtils.enterWebMode('" + escapeJsString(mediaType) + "');";
        Log.i(TAG, "[InjectScript] enterWebMode: " + script);

        // Targets the frame that last reported media. When none did, getMediaFrameID returns 0 and
        // the script goes to the main frame.
        long frameid = mJavaScriptCallbackHandler.getMediaFrameID();
        if (frameid > 1) {
            subframeJnjectJs(frameid, script);
        } else {
            injectJs(script);
        }
    }

    /**
     * 告诉JS网页退出Web模式
     *
     * @param mediaType 媒体类型
     */
    public void exitWebMode(String mediaType) {
        String script = "javascript:VRBrowserUtils.exitWebMode('" + escapeJsString(mediaType) + "');";
        Log.i(TAG, "[InjectScript] exitWebMode: " + script);

        // Uses the same frame choice as enterWebMode, so exit reaches the frame that entry did,
        // unless the record changed in between.
        long frameid = mJavaScriptCallbackHandler.getMediaFrameID();
        if (frameid > 1) {
            subframeJnjectJs(frameid, script);
        } else {
            injectJs(script);
        }
    }

    /**
     * 恢复hecha高亮功能
     */
    public void enableHighLight() {
        String script = "javascript:VRBrowserUtils.enableHighlight();";
        LogUtils.i(TAG, "[InjectScript] EnableHighLight: " + script);
        injectJs(script);
    }

    /**
     * 停止hecha高亮功能
     */
    public void disableHighLight() {
        String script = "javascript:VRBrowserUtils.disableHighlight();";
        LogUtils.i(TAG, "[InjectScript] DisableHighlight: " + script);
        injectJs(script);
    }

    /**
     * 播放当前网页正在处理的VR视频
     */
    public void playVideo() {
        String script = "javascript:VRBrowserUtils.playVideo();";
        LogUtils.i(TAG, "[InjectScript] StartMediaPlay: " + script);
        injectJs(script);
    }

    /**
     * 告诉JS网页VRvideo停止播放
     */
    public void pauseWebVRVideo() {
        String script = "javascript:VRBrowserUtils.pauseWebVRVideo();";
        LogUtils.i(TAG, "[InjectScript] pauseWebVRVideo: " + script);
        injectJs(script);
    }

    /**
     * 告诉JS网页VRvideo可继续播放
     */
    public void playWebVRVideo() {
        String script = "javascript:VRBrowserUtils.playWebVRVideo();";
        LogUtils.i(TAG, "[InjectScript] playWebVRVideo: " + script);
        injectJs(script);
    }

    /**
     * 只要加载页面，就默认注入JS
     */
    public static void setEnableInjectJSContent(String content) {
        sEnableInjectJSContent = content;
    }

    /**
     * ID 1 is sent to the main frame and IDs above 1 to that subframe. IDs of 0 or below get
     * nothing, unlike sniffMediaType.
     */
    private void loadAllInjectJSContent(long iframeId) {
        if (!TextUtils.isEmpty(sEnableInjectJSContent)) {
            LogUtils.i(TAG, "[InjectScript] LoadAllInjectJSContent: " + sEnableInjectJSContent);
            if (iframeId > 1) {
                subframeJnjectJs(iframeId, sEnableInjectJSContent);
            } else if (iframeId == 1) {
                injectJs(sEnableInjectJSContent);
            }
        }
    }

    /**
     * Config content carries no "javascript:" prefix, so one is added. Here -1 means the main
     * frame, and every other ID, including 1, goes through evaluateJavascriptInFrame.
     */
    private void loadHoverJSContent(long iframeId, String content) {
        if (!content.isEmpty()) {
            content = "javascript:" + content;
            LogUtils.i(TAG, "[dbg] loadHoverJSContent: " + content + ",frame id is " + iframeId);
            if (iframeId == -1) {
                injectJs(content);
            } else {
                subframeJnjectJs(iframeId, content);
            }
        }
    }

    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long iframeId) {
        // The default content is queued before the sniff script. Both are posted to the UI thread
        // in that order, for the same frame.
        loadAllInjectJSContent(iframeId);
        sniffMediaType(iframeId);
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
        // Error pages get no hover script, and the media record is left untouched.
        if (view.getUrl().startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "[dbg]onDocumentAvailableInMainFrame, error page!");
            return;
        }
        //clean media info.
        mJavaScriptCallbackHandler.clearFrameContainMediaInfo();
        String hoverjs = XBaseConfigManager.instance().getHoverJs();
        if (hoverjs != null && !hoverjs.isEmpty()) {
            LogUtils.i(TAG, "==============Inject Hover JS Module===========");
            loadHoverJSContent(-1, hoverjs);
        }
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
        LogUtils.i(TAG, "[dbg]onDocumentAvailableInFrame, frame id is " + frameId);
        if (view.getUrl().startsWith(ERROR_PAGE_BASE_URL)) {
            LogUtils.i(TAG, "[dbg]onDocumentAvailableInFrame, error page!");
            return;
        }
        String hoverjs = XBaseConfigManager.instance().getHoverJs();
        if (hoverjs != null && !hoverjs.isEmpty()) {
            loadHoverJSContent(frameId, hoverjs);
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


    @Override
    public void onHoverEnterWebElement(String tagName) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onHoverEnterWebElement] elementInfo is: " + tagName);
        mUnityMessenger.sendMessage("OnHoverEnterWebElement", tagName);
    }

    @Override
    public void onHoverExitWebElement(String tagName) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onHoverExitWebElement] elementInfo is: " + tagName);
        mUnityMessenger.sendMessage("OnHoverExitWebElement", tagName);
    }

    @Override
    public void onClickEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "onClickEvent. screenX is: " + screenX + " screenY is: " + screenY);

        if (mActivity == null) {
            LogUtils.e(TAG, "onClickEvent mainContext is null");
            return;
        }

        // The touch is dispatched on the UI thread, whatever thread delivered the callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    // A down and an up at the same point, with the same timestamps and meta state
                    // 0, are dispatched back to back to form a tap on the view.
                    MotionEvent downEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, screenX, screenY, 0);

                    MotionEvent upEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, screenX, screenY, 0);

                    mXBaseView.dispatchTouchEvent(downEvent);
                    mXBaseView.dispatchTouchEvent(upEvent);

                    LogUtils.i(TAG, "onClickEvent dispatch touch event");
                }


            }
        });

    }

    @Override
    public void onSniffedWebPageMediaType(String mediaType) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onSniffedWebPageMediaType] mediaType is: " + mediaType);

        // Video and live video are started before the delegate and Unity are told; the panorama
        // types are only reported.
        if ((mediaType.equals(MediaType.video)) || (mediaType.equals(MediaType.videoLive))) {
            playVideo();
        }

        if (mDelegate != null) {
            mDelegate.onSniffMediaType(mediaType);
        }

        mUnityMessenger.sendMessage("OnSniffedWebPageMediaType", mediaType);
    }

    /**
     * Runs the script as a "javascript:" URL in the main frame. The work is posted to the UI
     * thread, so it runs after the caller returns.
     */
    private void injectJs(final String jsContent) {
        assert mActivity != null;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.load(jsContent, null);
            }
        });
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ',') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Posted to the UI thread like injectJs, and no result callback is passed.
     */
    private void subframeJnjectJs(final long framId, final String content) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.evaluateJavascriptInFrame(framId, content, null);
            }
        });
    }

    @Override
    public void onEnterWebModeByJS(String mediaType) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onEnterWebModeByJS] mediaType is: " + mediaType);

        mUnityMessenger.sendMessage("OnEnterWebMode", mediaType);
    }

    @Override
    public void onExitWebModeByJS(String mediaType) {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:onExitWebModeByJS] mediaType is: " + mediaType);

        mUnityMessenger.sendMessage("OnExitWebMode", mediaType);
    }

    @Override
    public void triggerHeiChaVoiceControl() {
        assert mUnityMessenger != null;
        LogUtils.i(TAG, "[func:triggerHeiChaVoiceControl]");
        // UnitySendMessage always takes a string argument, so an empty one is sent.
        mUnityMessenger.sendMessage("TriggerHeiChaVoiceControl", "");
    }

}
