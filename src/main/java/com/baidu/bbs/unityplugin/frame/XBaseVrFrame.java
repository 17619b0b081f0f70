/*
 * Drives web content for a Unity activity by keeping XBaseVrStub objects keyed by routing id,
 * exactly one of them active at a time, plus an XBaseVrRender that is told whenever the active
 * stub changes. initialize sets up reporting, the IPC channel, PostTaskHelper and the config
 * manager, then builds the render. Stub creation and activation must come after it, because
 * activation calls the render. Most public methods check mInitialized and then forward to the
 * active stub, the render or the XBaseCookieManager singleton, returning a fixed fallback when not
 * initialized. destroy tears down the render and every stub and clears the flag, so initialize can
 * run again.
 */
package com.baidu.bbs.unityplugin.frame;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;

import com.baidu.bbs.unityplugin.core.XBaseVrStub;
import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseCookieManager;
import com.baidu.bbs.xbase.XBaseReporter;
import com.baidu.bbs.xbase.base.Reporter;

import java.util.HashMap;

import org.xwalk.core.XWalkPreferences;

public class XBaseVrFrame {
    private static final String TAG = "XBaseVrFrame";

    /**
     * Set only at the end of initialize and cleared by destroy; every guarded method returns early
     * or returns a fallback value while it is false.
     */
    private boolean mInitialized;
    private Activity mActivity;
    /**
     * Built in initialize and nulled in destroy, so it is null before initialization and after
     * teardown.
     */
    private XBaseVrRender mXBaseVrRender;
    /**
     * The stub that the forwarding methods act on; it is either null or one of the values in
     * mXBaseVrStubHashMap.
     */
    private XBaseVrStub mActiveXBaseVrStub;
    /**
     * Owns every live stub, keyed by the routingId given to createXBaseVrStub; destroyXBaseVrStub
     * and destroyAllXBaseVr call destroy on entries before removing them.
     */
    private HashMap<Integer, XBaseVrStub> mXBaseVrStubHashMap;
    /**
     * One Point holding the view width and height from initialize; the same object is handed to
     * the render and to every stub, and canScrollDown passes its y to the active stub.
     */
    private Point mXBaseViewSize;
    /**
     * Gates only setGazeEnterLeaveWebPage, clickEvent and genericMotionEvent; when false those
     * calls just log.
     */
    private boolean mEnableWebInteract;

    public XBaseVrFrame(Activity unityActivity) {
        if (unityActivity == null) {
            throw new IllegalArgumentException("Unity Activity is null");
        }

        mXBaseViewSize = new Point();
        mActivity = unityActivity;
        mXBaseVrRender = null;
        mInitialized = false;
        mActiveXBaseVrStub = null;
        mEnableWebInteract = true; //默认可以交互
        mXBaseVrStubHashMap = new HashMap<Integer, XBaseVrStub>();
        LogUtils.i(TAG, "XBaseVrFrame create successful!");
    }

    public void initialize(int viewWidth, int viewHeight, String appKey, boolean debug, int logLevel,
                           String xbaseCloudJSFilePath, String xbaseConfigFilePath, String channelName) {
        // A second call is ignored, so the sizes, channel and config from the first call stay in
        // force until destroy clears the flag.
        if (mInitialized) {
            return;
        }

        Reporter.setSupplyId(appKey);
        Reporter.setMode(debug);
        LogUtils.setLogLevel(logLevel);

        // Reporter settings are applied before the reporter is initialized and the launch is
        // reported, so that report already carries the supply id and mode.
        XBaseReporter.init(mActivity.getApplicationContext());
        XBaseReporter.instance().reportLaunch();

        // XBaseRenderView
        mXBaseViewSize.x = viewWidth;
        mXBaseViewSize.y = viewHeight;

        // The IPC channel and PostTaskHelper are set up before the config manager and the render
        // are created.
        Channel.initialize(channelName);

        PostTaskHelper.initialize(mActivity);

        // XBaseConfig
        XBaseConfigManager.instance().initialize(mActivity, xbaseConfigFilePath, xbaseCloudJSFilePath);
        // globalConfig reads XBaseConfigManager, so it must follow that manager's initialize; it
        // also runs before the render or any stub exists.
        globalConfig();

        mXBaseVrRender =
                new XBaseVrRender(mActivity, mXBaseViewSize);

        LogUtils.i(TAG, "XBaseVrFrame initialize successful!");
        // Set last, so an exception earlier in this method leaves the flag false and a later call
        // runs the whole setup again.
        mInitialized = true;
    }

    /**
     * Requires initialize first, because activation calls mXBaseVrRender. The new stub becomes the
     * active one and any previously active stub is made inactive. A routingId already in the map
     * has its entry replaced by the new stub.
     */
    public boolean createXBaseVrStub(int routingId, int outputTexture) {
        XBaseVrStub newXBaseVrStub = new XBaseVrStub(mActivity, routingId, outputTexture,
                mXBaseViewSize);

        mXBaseVrStubHashMap.put(routingId, newXBaseVrStub);

        // The stub was just put in the map, so this lookup finds it and the method returns true.
        boolean uRet = activeXBaseVrStub(routingId);
        LogUtils.i(TAG, "Create XBaseVrStub, routingId = " + routingId);
        return uRet;
    }

    /**
     * Returns false for an unknown id. Otherwise it destroys the stub and drops it from the map;
     * if it was the active stub, no stub is active afterwards until activeXBaseVrStub is called
     * again.
     */
    public boolean destroyXBaseVrStub(int routingId) {
        XBaseVrStub pendingDestroyXBaseVrStub = getXBaseVrStubById(routingId);
        if (pendingDestroyXBaseVrStub == null)
            return false;

        // The active reference is cleared and the render is given null before the stub's destroy
        // runs, so the render is detached from the stub before teardown.
        if (pendingDestroyXBaseVrStub == mActiveXBaseVrStub) {
            mActiveXBaseVrStub = null;
            mXBaseVrRender.onActiveXBaseVrStubChanged(null);
        }

        pendingDestroyXBaseVrStub.destroy();

        mXBaseVrStubHashMap.remove(routingId);
        LogUtils.i(TAG, "Destroy XBaseVrStub, routingId = " + routingId);
        return true;
    }

    /**
     * Returns null for an id not in the map; create, destroy and activate turn that null into a
     * false result.
     */
    private XBaseVrStub getXBaseVrStubById(int routingId) {
        XBaseVrStub xBaseVrStub = null;
        if (mXBaseVrStubHashMap.containsKey(routingId)) {
            xBaseVrStub = mXBaseVrStubHashMap.get(routingId);
        }
        return xBaseVrStub;
    }

    /**
     * Order is: activate the new stub, point the render at it, then deactivate the old one. For
     * example, with stub 1 active, activating 2 calls 2.active(), hands 2 to the render, then
     * calls 1.inactive(). Activating 1 while it is already active calls active() and notifies the
     * render again but skips inactive().
     */
    public boolean activeXBaseVrStub(int routingId) {
        XBaseVrStub pendingActiveXBaseVrStub = getXBaseVrStubById(routingId);
        if (pendingActiveXBaseVrStub == null)
            return false;

        XBaseVrStub inactiveXBaseVr = mActiveXBaseVrStub;

        mActiveXBaseVrStub = pendingActiveXBaseVrStub;
        mActiveXBaseVrStub.active();

        mXBaseVrRender.onActiveXBaseVrStubChanged(mActiveXBaseVrStub);

        if (inactiveXBaseVr != null && inactiveXBaseVr != mActiveXBaseVrStub)
            inactiveXBaseVr.inactive();

        return true;
    }

    /**
     * Sets the XWalk preference ignore-gpu-blacklist to true only when the loaded config asks for
     * it; when it does not, the preference is left untouched.
     */
    private void globalConfig() {
        Log.i(TAG, "globalConfig needIgnoreGPUBlacklist: " +
                XBaseConfigManager.instance().needIgnoreGPUBlacklist());
        if (XBaseConfigManager.instance().needIgnoreGPUBlacklist()) {
            XWalkPreferences.setValue("ignore-gpu-blacklist", true);
        }
    }

    public void destroy() {
        // The exit report is sent only if initialize completed, matching the launch report sent
        // there.
        if (mInitialized) {
            XBaseReporter.instance().reportExit();
        }

        assert (mActiveXBaseVrStub != null);

        // Clearing the flag first makes every guarded method return its fallback from here on, and
        // lets initialize run again.
        mInitialized = false;

        if (mXBaseVrRender != null) {
            mXBaseVrRender.destroy();
            mXBaseVrRender = null;
        }

        destroyAllXBaseVr();
    }

    /**
     * Destroys each stored stub and then empties the map, leaving no active stub; the map is
     * cleared after the loop rather than inside it, because removing entries while iterating its
     * keySet would break the iteration.
     */
    private void destroyAllXBaseVr() {
        for (Integer key : mXBaseVrStubHashMap.keySet()) {
            XBaseVrStub stub = mXBaseVrStubHashMap.get(key);
            stub.destroy();
        }
        mXBaseVrStubHashMap.clear();
        mActiveXBaseVrStub = null;
    }

    /**
     * Asks the render to draw the current view contents; it does nothing until initialize has run.
     */
    public void updateWebContentsTexture() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mXBaseVrRender.renderViewContents();
    }

    // member functions for loading
    public void load(String url) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        // Like the other forwarding methods below, this needs an active stub, created or activated
        // earlier, because the call goes straight to mActiveXBaseVrStub.
        mActiveXBaseVrStub.load(url);
    }

    public void goBack() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.goBack();
    }

    public void goForward() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.goForward();
    }

    public void refresh() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.refresh();
    }

    public boolean canScrollUp() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        return mActiveXBaseVrStub.canScrollUp();
    }

    public boolean canScrollDown() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        // The stub is given the current view height so it can tell whether content extends below
        // the visible area.
        return mActiveXBaseVrStub.canScrollDown(mXBaseViewSize.y);
    }

    // member functions controling scroll
    public void scrollBy(float length) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.scrollBy(length);
    }

    // member functions controling scroll
    public void pageUp(float length) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.pageUp(length);
    }

    public void pageDown(float length) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.pageDown(length);
    }

    public void pageRight(float length) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.pageRight(length);
    }

    public void pageLeft(float length) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.pageLeft(length);
    }

    // member functions controling zoom.
    public void zoomBy(float factor) {
        // Only logs a warning; the factor is ignored and nothing is forwarded.
        LogUtils.w(TAG, "[func:zoomBy] is disabled");
    }

    public void commitText(String text, int newCursorPosition) {
        // Logs only the text length, with 0 for null, never the text itself. Unlike the navigation
        // methods, this and the next three input methods do not check mInitialized before
        // forwarding.
        LogUtils.i(TAG, "[func:commitText]. text length: " + (text == null ? 0 : text.length()));
        assert (mActiveXBaseVrStub != null);
        mActiveXBaseVrStub.commitText(text, newCursorPosition);
    }

    public void setComposeText(String text, int newCursorPosition) {
        LogUtils.i(TAG, "[func:setComposeText]. text length: " + (text == null ? 0 : text.length()));
        assert (mActiveXBaseVrStub != null);
        mActiveXBaseVrStub.setComposeText(text, newCursorPosition);
    }

    public void sendKeyEvent(int keyAction, int keyCode) {
        LogUtils.i(TAG, "[func:sendKeyEvent]. keyAction: " + keyAction + ";keyCode:" + keyCode);
        assert (mActiveXBaseVrStub != null);
        mActiveXBaseVrStub.sendKeyEvent(keyAction, keyCode);
    }

    public void performEditorAction(int action) {
        LogUtils.i(TAG, "[func:performEditorAction]. action: " + action);
        assert (mActiveXBaseVrStub != null);
        mActiveXBaseVrStub.performEditorAction(action);
    }

    /**
     * Forwards only while mEnableWebInteract is true, and then only after initialization;
     * otherwise the call just logs.
     */
    public void setGazeEnterLeaveWebPage(float x, float y, boolean enter) {
        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. mEnableWebInteract: " + mEnableWebInteract);
        if (mEnableWebInteract) {
            assert (mActiveXBaseVrStub != null);
            if (!mInitialized) {
                LogUtils.i(TAG, "XBaseVrFrame not Initialize");
                return;
            }
            mActiveXBaseVrStub.setGazeEnterLeaveWebPage(x, y, enter);
        }
    }

    public void clickEvent(float x, float y) {
        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + x + " screenY is: " + y + " mEnableWebInteract: " + mEnableWebInteract);
        if (mEnableWebInteract) {
            assert (mActiveXBaseVrStub != null);
            if (!mInitialized) {
                LogUtils.i(TAG, "XBaseVrFrame not Initialize");
                return;
            }
            mActiveXBaseVrStub.clickEvent(x, y);
        }
    }

    public void genericMotionEvent(float x, float y) {
        LogUtils.i(TAG, "[func:genericMotionEvent]. mEnableWebInteract: " + mEnableWebInteract);
        if (mEnableWebInteract) {
            assert (mActiveXBaseVrStub != null);
            if (!mInitialized) {
                LogUtils.i(TAG, "XBaseVrFrame not Initialize");
                return;
            }
            mActiveXBaseVrStub.genericMotionEvent(x, y);
        }
    }

    /**
     * Passes the flag to the active stub's setInteract; mEnableWebInteract is not changed here.
     */
    public void setWhetherEnableWebInteract(boolean bInteract) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.setInteract(bInteract);

    }

    /**
     * Returns an empty string when not initialized, otherwise whatever the active stub reports.
     */
    public String getLastPageDwellTime() {
        assert (mActiveXBaseVrStub != null);
        String dwellTime = "";
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
        } else {
            dwellTime = mActiveXBaseVrStub.getLastPageDwellTime();
        }

        return dwellTime;
    }

    public void confirmJsModalDialogResult(String responseType , String accept){
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.confirmJsModalDialogResult(responseType,accept);
    }

    public void confirmSelectPopupResult(int[] selectedIndices) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.confirmSelectPopupResult(selectedIndices);
    }

    public void enterVrMode() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.enterVrMode();
    }

    public void exitVrMode() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.exitVrMode();
    }

    public void pauseVideo() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.pauseVideo();
    }

    public void startVideo() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.startVideo();
    }

    /**
     * Returns -1 when not initialized; otherwise the value comes from the active stub.
     */
    public int getVideoDuration() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return -1;
        }
        return mActiveXBaseVrStub.getVideoDuration();
    }

    public int getVideoCurrentPosition() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return -1;
        }
        return mActiveXBaseVrStub.getVideoCurrentPosition();
    }

    public boolean isVideoPlaying() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        return mActiveXBaseVrStub.isVideoPlaying();
    }

    public void setVideoVolume(double vol) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.setVideoVolume(vol);
    }

    public void seekVideoTo(int msec) {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.seekVideoTo(msec);
    }

    /**
     * Goes to the render rather than the stub, and mXBaseViewSize is not changed, so canScrollDown
     * still uses the height given to initialize.
     */
    public void setDisplayAreaSize(int width, int height) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }

        mXBaseVrRender.setDisplayAreaSize(width, height);
    }

    // member functions control XBaseFrame
    private void setVisible(boolean bValue) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mXBaseVrRender.setVisible(bValue);
    }

    public void enableHighLight() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.enableHighLight();
    }

    public void disableHighLight() {
        assert (mActiveXBaseVrStub != null);
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        mActiveXBaseVrStub.disableHighLight();
    }

    /*************************Cookie API*************************/
    public void setAcceptCookie(boolean accept) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().setAcceptCookie(accept);
    }

    public boolean acceptCookie() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        return XBaseCookieManager.getInstance().acceptCookie();
    }

    public void setCookie(String url, String value) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().setCookie(url, value);
    }

    public String getCookie(String url) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            // Returns null when not initialized; callers cannot tell that apart from an
            // initialized call that itself returns null.
            return null;
        }
        return XBaseCookieManager.getInstance().getCookie(url);
    }

    public void removeSessionCookie() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().removeSessionCookie();
    }

    public void removeAllCookie() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().removeAllCookie();
    }

    /**
     * When not initialized this reports false, the same answer as an initialized store with no
     * cookies.
     */
    public boolean hasCookies() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        return XBaseCookieManager.getInstance().hasCookies();
    }

    public void removeExpiredCookie() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().removeExpiredCookie();
    }

    public void flushCookieStore() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().flushCookieStore();
    }

    /**
     * Returns false when not initialized, so the result alone does not show whether file-scheme
     * cookies are actually disallowed.
     */
    public boolean allowFileSchemeCookies() {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return false;
        }
        return XBaseCookieManager.getInstance().allowFileSchemeCookies();
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        if (!mInitialized) {
            LogUtils.i(TAG, "XBaseVrFrame not Initialize");
            return;
        }
        XBaseCookieManager.getInstance().setAcceptFileSchemeCookies(accept);
    }
}
