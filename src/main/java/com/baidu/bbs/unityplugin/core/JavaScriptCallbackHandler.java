/*
 * Bridge object whose @JavascriptInterface methods are callable from page scripts. Each call is
 * logged and then forwarded to the delegate, or dropped when no delegate is set. getVersionName
 * answers directly from XBaseConfigManager without going through the delegate.
 */
package com.baidu.bbs.unityplugin.core;

import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.LogUtils;

import org.xwalk.core.JavascriptInterface;

public class JavaScriptCallbackHandler {
    private static final String TAG = "JavaScriptCallbackHandler";
    /**
     * Global name under which JsInjectClient registers this object in the page, so page scripts
     * call its methods through this name.
     */
    public static final String NAME = "VRBrowserAndroidObject";

    public interface InjectJSCallbackDelegate {
        void onHoverEnterWebElement(String elementInfo);
        void onHoverExitWebElement(String elementInfo);
        void onClickEvent(float screenX, float screenY);
        void onSniffWebInfo(String webInfoJson, long frameID);
        void triggerHeiChaVoiceControl();
    }

    /**
     * Set through setDelegate; every forwarding method checks it for null first.
     */
    private InjectJSCallbackDelegate mDelegate;

    @JavascriptInterface
    public void enterTag(String elementInfo) {
        LogUtils.i(TAG, "enterTag: " + elementInfo);
        if (mDelegate != null) {
            mDelegate.onHoverEnterWebElement(elementInfo);
        }
    }

    @JavascriptInterface
    public void exitTag(String elementInfo) {
        LogUtils.i(TAG, "exitTag: " + elementInfo);
        if (mDelegate != null) {
            mDelegate.onHoverExitWebElement(elementInfo);
        }
    }

    @JavascriptInterface
    public void tiggerClickEvent(String screenX, String screenY) {
        LogUtils.i(TAG, "tiggerClickEvent: " + screenX + ", " + screenY);
        if (mDelegate != null) {
            // The coordinates arrive as strings and are parsed here: a non-numeric value throws
            // NumberFormatException and a null throws NullPointerException, in both cases before
            // the delegate is reached.
            mDelegate.onClickEvent(Float.parseFloat(screenX), Float.parseFloat(screenY));
        }
    }

    @JavascriptInterface
    public void onSniffWebInfo(String webInfoJson, long frameID) {
        LogUtils.i(TAG, "webInfoJson: " + webInfoJson + ", frameID: " + frameID);
        if (mDelegate != null) {
            mDelegate.onSniffWebInfo(webInfoJson, frameID);
        }
    }

    @JavascriptInterface
    public void triggerHeiChaVoiceControl() {
        LogUtils.i(TAG, "triggerHeiChaVoiceControl");
        if (mDelegate != null) {
            mDelegate.triggerHeiChaVoiceControl();
        }
    }

    @JavascriptInterface
    public String getVersionName() {
        return XBaseConfigManager.instance().getVersionName();
    }

    /**
     * Passing null detaches the delegate, so later page calls are only logged.
     */
    public void setDelegate(InjectJSCallbackDelegate delegate) {
        mDelegate = delegate;
    }
}
