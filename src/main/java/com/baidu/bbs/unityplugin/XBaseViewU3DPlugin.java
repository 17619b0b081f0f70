package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.baidu.bbs.bean.MediaType;
import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseVideoClient;

import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Bridge between Unity and one XBase3DView. Calls from Unity are forwarded to the view, and UI and
 * video callbacks from the view go back to the Unity object named at initialize through
 * UnityMessenger. Every forwarding method is valid only between initialize and destroy.
 */
public class XBaseViewU3DPlugin implements XBaseUIClient.XBaseUIClientObserver, XBaseVideoClient.XBaseVideoClientObserver {
    private static final String TAG = "XBase";
    private static final String EMPTY_STRING = "";

    // Render XBase view in Unity
    private ViewRendererUnity mViewRendererUnity;

    // Currently Activate XBase3DView
    private XBase3DView mActiveXBase3DView;

    // Communicating with Unity main activity
    private UnityMessenger mUnityMessenger;

    // Record whether have finished initialization and destroy.
    private boolean mInitialized = false;

    private String mXBaseViewPluginName = null;

    /**
     * Set only in initialize. setDisplayAreaSize does not update them, so canScrollDown keeps
     * using the initial height.
     */
    private int mWebDisplayWidth;
    private int mWebDisplayHeight;

    // Whether enable user interact with Web Content. For example the scrolling, clicking actions.
    private boolean mEnableWebInteract = true;
    // According to whether the current web content contains video, 360 picture to determine the final mEnableWebInteract value
    private boolean mEnableWebInteractSetByCloudConfig = false;

    // Unity activity, passed to the config manager.
    private android.app.Activity mUnityActivity = null;

    /**
     * Alias of this, registered as UI and video observer of the view.
     */
    private XBaseViewU3DPlugin mInstance = this;

    /**
     * The messenger is created in initialize before this object is registered as observer, so
     * callbacks arriving after initialize find it set.
     */
    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        LogUtils.i(TAG, "[func:onPageLoadStarted] url is: " + url);
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnPageLoadStarted", url);
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url,
            XWalkUIClient.LoadStatus status) {
        LogUtils.i(TAG, "[func:onPageLoadStopped] url is: " + url);
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnPageLoadStopped", url);
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
        LogUtils.i(TAG, "[func:onTitleReceived] title: " + title);
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnTitleReceived", title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {
        // Recomputed on every URL change and read later by setWhetherEnableWebInteract. It does
        // not change mEnableWebInteract by itself.
        mEnableWebInteractSetByCloudConfig = XBaseConfigManager.instance().isEnableInteractInFullScreenMode(url);
        LogUtils.i(TAG, "[func:onUrlChanged] url: " + url
                + "mEnableWebInteractSetByCloudConfig: " + mEnableWebInteractSetByCloudConfig);
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnUrlChanged", url);
    }

    @Override
    public void onIconReceived(String url) {
        LogUtils.i(TAG, "[func:onIconReceived] url: " + url);
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnIconReceived", url);
    }

    @Override
    public void onVideoFullscreenToggled(boolean enterFullscreen) {
        LogUtils.i(TAG, "[func:onVideoFullscreenToggled] enterFullscreen: " + enterFullscreen);
        assert mUnityMessenger != null;
        // Entering or leaving video fullscreen is reported to Unity as entering or leaving web
        // mode for video.
        if (enterFullscreen) {
            mUnityMessenger.sendMessage("OnEnterWebMode", MediaType.video);
        } else {
            mUnityMessenger.sendMessage("OnExitWebMode", MediaType.video);
        }
    }

    @Override
    public void onVideoPrepared() {
        LogUtils.i(TAG, "[func:onVideoPrepared]");
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnVideoPrepared", MediaType.video);
    }

    @Override
    public void onVideoCompletion() {
        LogUtils.i(TAG, "[func:onVideoCompletion]");
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnVideoCompletion", MediaType.video);
    }

    @Override
    public void onVideoError(int error) {
        LogUtils.i(TAG, "[func:onVideoError] error: " + error);
        assert mUnityMessenger != null;
        // The error code is sent as decimal text, e.g. -5 becomes "-5".
        mUnityMessenger.sendMessage("OnVideoError", String.valueOf(error));
    }

    @Override
    public void onVideoStarted() {
        LogUtils.i(TAG, "[func:onVideoStarted]");
        assert mUnityMessenger != null;
        // These events carry no data, so an empty string is sent as the message argument.
        mUnityMessenger.sendMessage("OnVideoStarted", EMPTY_STRING);
    }

    @Override
    public void onVideoPaused() {
        LogUtils.i(TAG, "[func:onVideoPaused]");
        assert mUnityMessenger != null;
        mUnityMessenger.sendMessage("OnVideoPaused", EMPTY_STRING);
    }
    /**
     * Initialize resource in Plug-in level. Only need to call once time.
     *
     * @param unityActivity - Unity activity
     * @param xbaseOutputTextureID - texture ID for unity rendering
     * @param deviceScreenWidth - device screen width
     * @param deviceScreenHeight - device screen height
     * @param displayAreaWidth - unity layout display area width
     * @param displayAreaHeight - unity layout display area height
     * @param xbaseCloudJSFilePath - file path of the cloud config file
     * @param xbaseConfigFilePath - file path of the config file
     * @param xbaseViewPluginName - Unity Game Object name for XBaseViewPlugin Object
     */

    public void initialize(Activity unityActivity, int xbaseOutputTextureID,
                           int deviceScreenWidth, int deviceScreenHeight,
                           int displayAreaWidth, int displayAreaHeight,
                           String xbaseCloudJSFilePath, String xbaseConfigFilePath,
                           String xbaseViewPluginName) {
        // A second initialize is ignored, even with different arguments, until destroy clears the
        // flag again.
        if (!mInitialized){
            mInitialized = true;
            mUnityActivity = unityActivity;
            mWebDisplayWidth = displayAreaWidth;
            mWebDisplayHeight = displayAreaHeight;
            mXBaseViewPluginName = xbaseViewPluginName;

            // TODO: make it a singleton so that it can be shared by multiple XBaseViews
            mUnityMessenger = new UnityMessenger(xbaseViewPluginName);

            // Must run before globalConfig, which reads the GPU blacklist setting from this
            // manager. The manager is also registered below as resource observer.
            XBaseConfigManager.instance().initialize(mUnityActivity, xbaseConfigFilePath, xbaseCloudJSFilePath);
            JsInjectClient.setEnableInjectJSContent(XBaseConfigManager.instance().getFunctionalityJs());

            // Runs before the XBase3DView is created, so the preference is already set when the
            // view is built.
            globalConfig();

            // Initialize ViewRendererUnity
            mViewRendererUnity = new ViewRendererUnity(unityActivity, xbaseOutputTextureID,
                    deviceScreenWidth, deviceScreenHeight, displayAreaWidth, displayAreaHeight);

            /* Create XBase3DView and add observers
             */
            mActiveXBase3DView = new XBase3DView(unityActivity, mUnityMessenger,
                    WebContentsTextureBinding.generateExternalTexture(),
                    WebContentsTextureBinding.generateExternalTexture(),
                    displayAreaWidth, displayAreaHeight);
            // XBaseUIClient observers
            mActiveXBase3DView.addUIClientObserver(mInstance);
            // XBaseResourceClient observers
            mActiveXBase3DView.addResourceClientObserver(XBaseConfigManager.instance());
            // XBaseVideoClient observers
            mActiveXBase3DView.addVideoClientObserver(mInstance);

            // The view is handed to the renderer only after all observers are registered on it.
            mViewRendererUnity.setCurrentXBase3DView(mActiveXBase3DView);

            // Needs mViewRendererUnity, so it must stay after the renderer is constructed.
            this.setVisible(true);
        }
    }

    // Global config for crosswalk
    private void globalConfig() {
        // The flag is read again below; both reads go to the same config manager.
        Log.i(TAG, "globalConfig needIgnoreGPUBlacklist: " + XBaseConfigManager.instance().needIgnoreGPUBlacklist());
        if(XBaseConfigManager.instance().needIgnoreGPUBlacklist()){
            XWalkPreferences.setValue("ignore-gpu-blacklist", true);
        }
    }

    // Trigger XBase web contents rendering
    public void updateWebContentsTexture() {
        // The assert only checks when assertions are enabled. Otherwise a call before initialize
        // throws NullPointerException on the next line, and the same holds for the other
        // forwarding methods.
        assert mActiveXBase3DView != null;
        mViewRendererUnity.renderViewContents();
    }

    // Destroy all resource in plug-in level
    public void destroy() {
        // Cleared first so initialize can run again after destroy. The renderer drops its view
        // reference before it is destroyed.
        mInitialized = false;
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.destroy();
        mViewRendererUnity.setCurrentXBase3DView(null);
        mViewRendererUnity.destroy();
    }

    public void load(String url) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.load(url);
    }

    public void goBack() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.goBack();
    }

    public void goForward() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.goForward();
    }

    public void refresh() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.refresh();
    }

    public boolean canScrollUp() {
        assert mActiveXBase3DView != null;
        return mActiveXBase3DView.canScrollUp();
    }

    public boolean canScrollDown() {
        assert mActiveXBase3DView != null;
        // The view needs the display height to tell whether the page bottom is already visible.
        // Scrolling up needs no size.
        return mActiveXBase3DView.canScrollDown(mWebDisplayHeight);
    }

    // Scroll mActiveXBase3DView up and down
    public void scrollBy(float length) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.scrollBy(length);
    }

    public void pageUp(float length) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.pageUp(length);
    }

    public void pageDown(float length) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.pageDown(length);
    }

    /**
     * Zoom is ignored and factor is not used.
     */
    public void zoomBy(float factor) {
        LogUtils.w(TAG, "[func:zoomBy] is disabled");
    }

    public void setGazeEnterLeaveWebPage(float x, float y, boolean enter) {
        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. mEnableWebInteract: " + mEnableWebInteract);
        // If enable web interact mode, user can interact with web contents, eg: clicking, cursor etc.
        if (mEnableWebInteract) {
            assert mActiveXBase3DView != null;
            mActiveXBase3DView.setGazeEnterLeaveWebPage(x, y, enter);
        }
    }


    public void clickEvent(float screenX, float screenY) {
        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + screenX + " screenY is: " + screenY +
                " mEnableWebInteract: " + mEnableWebInteract);
        // If enable web interact mode, user can interact with web contents, eg: clicking, cursor etc.
        if (mEnableWebInteract) {
            assert mActiveXBase3DView != null;
            mActiveXBase3DView.clickEvent(screenX, screenY);
        }
    }

    // Do scrolling Web page operations
    public void genericMotionEvent(float screenX, float screenY) {
        LogUtils.i(TAG, "[func:genericMotionEvent]. mEnableWebInteract: " + mEnableWebInteract);
        // If enable web interact mode, user can interact with web contents, eg: clicking, cursor etc.
        if (mEnableWebInteract) {
            assert mActiveXBase3DView != null;
            mActiveXBase3DView.genericMotionEvent(screenX, screenY);
        }
    }

    /**
     * Whether enable interact in fullscreen mode. For panorama pictures, it is set by cloud config
     * For others, the input value is used
     *
     * @param enableInteract true if can interact
     *
     */
    public void setWhetherEnableWebInteract(boolean enableInteract) {
        // The cloud flag is checked first, so the media type is queried only when it is set. For a
        // panorama picture allowed by cloud config, interaction stays on even when false is
        // passed. Before any URL change the flag is false, so the input is used.
        if (mEnableWebInteractSetByCloudConfig &&
                mActiveXBase3DView.getCurrentPageMediaType().equals("panorama-picture")) {
            mEnableWebInteract = true;
        }
        else {
            mEnableWebInteract = enableInteract;
        }
        LogUtils.i(TAG, "[func:setWhetherEnableWebInteract]. input enableInteract is: " + enableInteract + " mEnableWebInteractSetByCloudConfig is: "
                + mEnableWebInteractSetByCloudConfig + " mEnableWebInteract is: " + mEnableWebInteract);
    }

    public String getLastPageDwellTime() {
        assert mActiveXBase3DView != null;
        return mActiveXBase3DView.getLastPageDwellTime();
    }

    public void suspendMediaSession() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.suspendMediaSession();
    }

    public void resumeMediaSession() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.resumeMediaSession();
    }

    public void enterWebMode(String mediaType) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.enterWebMode(mediaType);
    }

    public void exitWebMode(String mediaType) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.exitWebMode(mediaType);
    }

    public void pauseWebVRVideo() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.pauseWebVRVideo();
    }

    public void playWebVRVideo() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.playWebVRVideo();
    }

    /*
        Video related method. Mainly control the posted video in the webpage.
     */
    public void pauseVideo() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.pauseVideo();
    }

    public void startVideo() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.startVideo();
    }

    public int getVideoDuration() {
        assert mActiveXBase3DView != null;
        return mActiveXBase3DView.getVideoDuration();
    }

    public int getVideoCurrentPosition() {
        assert mActiveXBase3DView != null;
        return mActiveXBase3DView.getVideoCurrentPosition();
    }

    public boolean isVideoPlaying() {
        assert mActiveXBase3DView != null;
        return mActiveXBase3DView.isVideoPlaying();
    }

    public void setVideoVolume(double vol) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.setVideoVolume(vol);
    }

    public void seekVideoTo(int msec) {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.seekVideoTo(msec);
    }

    /**
     * Update the display width and height of web contents.
     */
    public void setDisplayAreaSize(int width, int height) {
        // Only the renderer is resized; mWebDisplayWidth and mWebDisplayHeight keep their initial
        // values.
        this.mViewRendererUnity.setDisplayAreaSize(width, height);
    }

    private void setVisible(boolean bValue){
        this.mViewRendererUnity.setVisible(bValue);
    }

    public void enableHighLight() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.enableHighLight();
    }

    public void disableHighLight() {
        assert mActiveXBase3DView != null;
        mActiveXBase3DView.disableHighLight();
    }
}
