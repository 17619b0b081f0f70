package com.bridetix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class BrideTix implements XBaseWebServiceProvider.XBaseWebServiceDelegate {

    // Used to load the 'BlueDoveMediaRender' library on application startup.
    static {
        // The native methods below resolve against this library. If it cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("BlueDoveMediaRender_Webview");
    }

    // Log tag for output information
    private final static String TAG = "XBase";

    // GLES external texture target
    private final static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    // Used to mark if XBase is ready to accept & process API call from Unity
    private boolean mInitialized = false;

    // FrameLayout used to diplay XBase
    private FrameLayout mMainFrameLayout = null;

    // Unity Activity context
    private Activity mUnityActivity = null;

    // Unity texture id which is created in Unity Layer
    private int mUnityTextureID = -1;

    // XBaseWebServiceProvider which is the XBase instance
    private XBaseWebServiceProvider mXBaseWebService = null;

    // Reference to this instance, passed to XBase as its delegate.
    private BrideTix mInstance = this;

    // WebContent texture id which is created in XBase Layer.
    // The Web contents are drawing to the texture in XBase WebGL Layer.
    private int mWebContentsTextureID = -1;

    // WebContent SurfaceTexture instance.
    private SurfaceTexture mWebContentsSurfaceTexture = null;

    // The mark of is WebContent SurfaceTexture ready to be used.
    private boolean mWebContentsSurfaceTextureReady = false;

    // Full Screen Video texture id which is created in XBase Layer.
    // The Full Screen Video contents are drawing to the texture in XBase WebGL Layer.
    private int mVideoFullscreenTextureID = -1;

    // Full Screen Video SurfaceTexture instance.
    private SurfaceTexture mVideoFullscreenSurfaceTexture = null;

    // The mark of is video SurfaceTexture ready to be used.
    private boolean mVideoFullScreenSurfaceTextureReady = false;

    // WebGL Render Layer ID. Used to bind render context in WebGL render thread.
    private int nativeMgrID;

    // The real screen size on device.
    private int mScreenWidth;
    private int mScreenHeight;

    // The portion of screen used for displaying XBase on Unity layer.
    private int mWindowWidth;
    private int mWindowHeight;

    // The mark of is there any new frames is available
    // Used to reduce redundant renders.
    private volatile boolean mNewFrameAvailable = false;

    // Number of frames rendered in the current FPS measuring period
    private int mFrameCount;

    // Start timestamp of the current FPS measuring period
    private long mBegTimestamp = 0;
    private boolean mEnableShowFPS = false;

    // Used to indicate whether HightLight functionality is enabled.
    private static boolean sEnableHighLight = false;
    /**
     * The highlight settings are static. They are shared by all instances and kept across destroy
     * and initialize.
     */
    public static String sHighLightColor = "#FF0000";
    public static int sHighLightBlur = 3;

    // Used to store html tag need to be added highlight effect in JavaScript
    private static String[] sHighLightTagFilter =
            {
                    "BUTTON", "INPUT", "A", "I", "TEXTAREA", "OPTGROUP",
                    "LINK", "SELECT", "OPTION", "RADIO", "IMG", "SPAN", "VIDEO"
            };

    // Used to store original html tag string.
    // It should be reset when new tag is set in the API SetHightLightTagFilter.
    public static String sHighLightTagOrigin = "BUTTON,INPUT,A,I,TEXTAREA,OPTGROUP,LINK,SELECT,OPTION,RADIO,IMG,SPAN";

    // Name of the fallback js file in assets that is injected into webpage.
    private static String sJSFileNameInAssets = "XBaseInjectJS.js";

    /**
     * Porvide the javascript string value for onVideoVolume callback
     * @param vol
     */
    @Override
    public void onGetVideoVolume(double vol) {
        LogUtils.i(TAG, "[func:onGetVideoVolume] vol: " + vol);
        // UnitySendMessage only carries strings, so the volume is sent as its decimal text, for
        // example "0.5". The GameObject name "XBaseViewPlugin" and the method names must match the
        // Unity side.
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnGetVideoVolume", String.valueOf(vol));
    }

    /**
     * Porvide the javascript string value for onVideoStatusInfo callback
     * @param videoStatus
     */
    @Override
    public void onNotifyVideoStatus(String videoStatus) {
        LogUtils.i(TAG, "[func:onNotifyVideoStatus] videoStatus: " + videoStatus);
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnNotifyVideoStatus", videoStatus);
    }

    /**
     * Provide the javascript string value for OnNotifyPageViewInfo callback
     * @param info
     */
    @Override
    public void onNotifyPageViewInfo(String info) {
        LogUtils.i(TAG, "[func:onNotifyPageViewInfo] info: " + info);
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnNotifyPageViewInfo", info);
    }

    /**
     * onExitWebVRMode trriger OnExitWebVRMode callback in unity scripts,
     * notify that XBase is exiting webvr mode
     */
    @Override
    public void onExitWebVRMode() {
        LogUtils.i(TAG, "[func:onExitWebVRMode]");
        // Events without a payload send an empty string.
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnExitWebVRMode", "");
    }

    /**
     * onActivateWebVRMode trriger OnActivateWebVRMode callback in unity scripts,
     * notify that XBase is activating webvr mode
     */
    @Override
    public void onActivateWebVRMode() {
        LogUtils.i(TAG, "[func:onActivateWebVRMode]");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnActivateWebVRMode", "");
    }

    /**
     * BrideTix onSniffedWebPageMediaType callback is definte to provide the media type of url on webpage.
     * @param mediaType the media type of url resource
     */
    @Override
    public void onSniffedWebPageMediaType(String mediaType){
        LogUtils.i(TAG, "[func:onSniffedWebPageMediaType]");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnSniffedWebPageMediaType", mediaType);
    }

    /**
     * BrideTix OnUserToggleFullScreen callback is definte to notify that fullscreen mode has been activated.
     */
    @Override
    public void onUserToggleFullScreen() {
        LogUtils.i(TAG, "[func:onUserToggleFullScreen]");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnUserToggleFullScreen", "");
    }

    /**
     * BrideTix OnUserToggleExitFullScreen callback is definte to notify that fullscreen mode has been deactivated.
     */
    @Override
    public void onUserToggleExitFullScreen() {
        LogUtils.i(TAG, "[func:onUserToggleExitFullScreen]");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnUserToggleExitFullScreen", "");
    }

    /**
     * BrideTix OnHoverEnterWebElement callback is definte to notify unity XBase hover start.
     */
    @Override
    public void onHoverEnterWebElement(String info) {
        LogUtils.i(TAG, "OnHoverEnterWebElement");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnHoverEnterWebElement", info);
    }
    /**
     * BrideTix OnHoverExitWebElement callback is definte to notify unity XBase hover ended.
     */
    @Override
    public void onHoverExitWebElement(String info) {
        LogUtils.i(TAG, "OnHoverExitWebElement");
        UnityPlayer.UnitySendMessage("XBaseViewPlugin", "OnHoverExitWebElement", info);
    }

    /**
     * This is the API of BrideTix that used for initialization.
     * @param unityActivity             Unity Activity context which is created in Unity layer.
     * @param xbaseOutputTextureID      Texture id for XBase rendering to unity engine
     * @param deviceScreenWidth         Size of device screen's width
     * @param deviceScreenHeight        Size of device screen's height
     * @param displayAreaWidth          Size of available portion of the screen. This portion size is used to allocate WebGL frame buffer
     * @param displayAreaHeight         Size of available portion of the screen. This portion size is used to allocate WebGL frame buffer
     * @param xbaseConfigFilePath      Json configuration file path
     */
    public void initialize(Activity unityActivity,
                           int xbaseOutputTextureID,
                           int deviceScreenWidth,
                           int deviceScreenHeight,
                           int displayAreaWidth,
                           int displayAreaHeight,
                           String xbaseConfigFilePath)
    {
        if(!mInitialized)
        {
            // Set before any setup, so a second initialize call is ignored until destroy has
            // cleared the flag on the UI thread.
            mInitialized = true;

            // Order matters here. setUnityActivity obtains nativeMgrID and posts the frame layout
            // creation. setUnityTexture must run before setDefaultDisplayAreaSize, because
            // SetWindowSize passes mUnityTextureID. Screen and window sizes must be stored before
            // createXBase computes margins and buffer sizes. The config manager must be
            // initialized before globalConfigXBase reads it.
            setUnityActivity(unityActivity);
            setScreenSize(deviceScreenWidth, deviceScreenHeight);
            setUnityTexture(xbaseOutputTextureID);
            setDefaultDisplayAreaSize(displayAreaWidth, displayAreaHeight);
            XBaseConfigManager.instance().initialize(mUnityActivity, xbaseConfigFilePath);
            createXBase();

        }
    }

    /**
     * API to Destroy XBase instance
     */
    public void destroy() {
        // Without an activity, initialize never ran and there is nothing to destroy.
        if (mUnityActivity != null){
            mUnityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The web service and textures are torn down first, then the native manager is
                    // selected before QuitApplication. mInitialized is cleared last, so a new
                    // initialize is accepted only after teardown has run.
                    destroyXBase();
                    SetManagerID(nativeMgrID);
                    QuitApplication();
                    mInitialized  = false;
                }
            });
        }
    }

    /**
     * Configuration of XBase Instance
     */
    private void createXBase() {

        // WebView configuration
        globalConfigXBase();

        // Initialize the ExternalGLS texture for webContent SurfaceTexture
        if (mWebContentsTextureID == -1){
            // An existing texture id is reused. A new external texture is created only when none
            // is held.
            mWebContentsTextureID = InitExtTexture();
        }
        mWebContentsSurfaceTexture = new SurfaceTexture(mWebContentsTextureID);
        // The buffers use the display area size, not the 2048 by 2048 native frame buffer size.
        mWebContentsSurfaceTexture.setDefaultBufferSize(mWindowWidth, mWindowHeight);
        mWebContentsSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {

                // The ready flag latches on the first frame. mNewFrameAvailable is raised on every
                // frame and consumed by updateWebContentsTexture, so only new web frames cause a
                // render.
                if(mWebContentsSurfaceTextureReady == false)
                    mWebContentsSurfaceTextureReady = true;
                mNewFrameAvailable = true;
            }
        });

        // Initialize the ExternalGLS texture for full screen video SurfaceTexture
        if (mVideoFullscreenTextureID == -1){
            mVideoFullscreenTextureID = InitExtTexture();
        }
        mVideoFullscreenSurfaceTexture = new SurfaceTexture(mVideoFullscreenTextureID);
        mVideoFullscreenSurfaceTexture.setDefaultBufferSize(mWindowWidth, mWindowHeight);
        mVideoFullscreenSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Unlike the web contents listener, this one does not raise mNewFrameAvailable, so
                // once ready the video path renders on every update.
                if (mVideoFullScreenSurfaceTextureReady == false)
                {
                    mVideoFullScreenSurfaceTextureReady = true;
                }
            }
        });

        // Create EasyWebview instance and set up its initial configuration.
        LogUtils.i(TAG, "Create MyGLSurfaceView.");
        // The web service is created asynchronously on the UI thread, so mXBaseWebService can
        // still be null after initialize returns. That is why the API methods and the render
        // update test it for null.
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseWebService = new XBaseWebServiceProvider(mUnityActivity, mWebContentsSurfaceTexture, mVideoFullscreenSurfaceTexture);
                // Inside this anonymous Runnable "this" refers to the Runnable, so the stored
                // reference to the plugin is passed instead.
                mXBaseWebService.setDelegate(mInstance);
                // Starts hidden; the first load makes it visible.
                mXBaseWebService.setVisibility(View.GONE);
                mXBaseWebService.setFocusable(true);
                mXBaseWebService.setFocusableInTouchMode(true);

                mMainFrameLayout.addView(mXBaseWebService, new FrameLayout.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.MATCH_PARENT,
                                Gravity.NO_GRAVITY)
                );

                mXBaseWebService.setResourceClient(new XBaseResourceClient(mXBaseWebService));

                mXBaseWebService.setUIClient(new XBaseUIClient(mXBaseWebService));
                mXBaseWebService.configXBaseWebService();
            }
        });

        // This posts its layout change to the UI thread after the creation runnable above, or runs
        // right after it when already on the UI thread, so mXBaseWebService exists by then. With a
        // 1920x1080 screen and a 1280x720 window the margins are right 640 and bottom 360, which
        // leaves the view in the top left corner.
        setMargins(0, 0, mScreenWidth - mWindowWidth, mScreenHeight - mWindowHeight);
    }

    /**
     * Destroy EasyWebview instance.
     */
    private void destroyXBase() {

        // Destroy WebService
        if (null != mXBaseWebService){
            // Full-screen video is left before the view is removed and destroyed.
            if (mXBaseWebService.isFullscreenVideo())
            {
                mXBaseWebService.exitFullScreen();
            }
            mMainFrameLayout.removeView(mXBaseWebService);
            mMainFrameLayout.setVisibility(View.GONE);
            mXBaseWebService.onDestroy();
            mXBaseWebService = null;
        }

        if (mWebContentsSurfaceTexture != null) {
            // Each SurfaceTexture is released before the GL texture it was built on is deleted.
            // The ids return to -1 so the next createXBase creates new textures.
            mWebContentsSurfaceTexture.release();
            mWebContentsSurfaceTexture = null;
        }

        if (mWebContentsTextureID != -1) {
            int[] textureID = {mWebContentsTextureID};
            GLES20.glDeleteTextures(1, textureID, 0);
            mWebContentsTextureID = -1;
        }

        if (mVideoFullscreenSurfaceTexture != null) {
            mVideoFullscreenSurfaceTexture.release();
            mVideoFullscreenSurfaceTexture = null;
        }

        if (mVideoFullscreenTextureID != -1) {
            int[] textureID = {mVideoFullscreenTextureID};
            GLES20.glDeleteTextures(1, textureID, 0);
            mVideoFullscreenTextureID = -1;
        }
    }

    /**
     * Global XBase configuration applied before the instance is created.
     */
    private void globalConfigXBase() {
        // Ignore the GPU blacklist when the configuration asks for it.
        if (XBaseConfigManager.instance().isIgnoreGPUBlacklist())
        {
            XWalkPreferences.setValue("ignore-gpu-blacklist", true);
        }
    }

    /**
     * Update WebGL Frame Buffer.
     * This function is called every time when unity engine update scene and render.
     */
    public void updateWebContentsTexture(){
        if (mXBaseWebService != null) {
            try {
                // Full-screen video is drawn whenever it is active and its texture is ready.
                // Otherwise web contents are drawn, but only when a new frame has arrived.
                if (mXBaseWebService.isFullscreenVideo() && mVideoFullscreenSurfaceTexture != null && mVideoFullScreenSurfaceTextureReady) {
                    // The render manager must be selected before updateTexImage and RenderScene,
                    // so the native render context of this instance is used on the calling render
                    // thread.
                    SetManagerID(nativeMgrID);
                    mVideoFullscreenSurfaceTexture.updateTexImage();
                    // SurfaceTexture fills a 4x4 column-major matrix into 16 floats, which
                    // RenderScene receives together with the source and target texture ids.
                    float[] mMat = new float[16];
                    mVideoFullscreenSurfaceTexture.getTransformMatrix(mMat);
                    // Render: draw full screen video onto mUnityTextureID through mVideoFullscreenTextureID
                    RenderScene(mMat, mVideoFullscreenTextureID, mUnityTextureID);
                }
                // SurfaceTexture wont update texture image if there is no new frame.
                else if (mWebContentsSurfaceTexture != null && mWebContentsSurfaceTextureReady && mNewFrameAvailable) {
                    SetManagerID(nativeMgrID);
                    // Cleared before updateTexImage, so a frame that arrives during the update
                    // raises the flag again and is rendered on the next update.
                    mNewFrameAvailable = false;
                    mWebContentsSurfaceTexture.updateTexImage();
                    float[] mMat = new float[16];
                    mWebContentsSurfaceTexture.getTransformMatrix(mMat);
                    // Render: draw web contents onto mUnityTextureID through mWebContentsTextureID
                    RenderScene(mMat, mWebContentsTextureID, mUnityTextureID);

                    if (mEnableShowFPS)
                    {
                        // A zero timestamp means no measuring period is running. Only web content
                        // frames are counted, not full-screen video frames.
                        if ( 0 == mBegTimestamp) mBegTimestamp = System.currentTimeMillis();

                        ++mFrameCount;

                        long curTimestamp = System.currentTimeMillis();

                        if ( curTimestamp-mBegTimestamp >= 1000 ) {
                            // The division is done in long arithmetic before conversion to float,
                            // so the fraction is dropped: 59 frames over 1010 ms gives 59000/1010
                            // = 58, logged as 58.0.
                            float presentFPS = mFrameCount*1000/(curTimestamp-mBegTimestamp);

                                mFrameCount = 0;
                            mBegTimestamp = 0;
                            LogUtils.i(TAG, "FPS:" + presentFPS);
                        }
                    }

                }
            } catch (Exception e) {
                // The frame was not drawn; it is tried again on the next update.
                mNewFrameAvailable = true;
                // Exceptions are logged and swallowed, so a failing frame does not propagate into
                // the Unity render loop.
                LogUtils.e(TAG, "UpdateVideoTexture exception:" + e.getMessage());
            }
        }
    }

    public native int GetManagerID();

    /**
     * Select the native render manager used by the following native calls.
     * @param manageID
     */
    public native void SetManagerID(int manageID);

    /**
     * Init native application with the asset manager.
     * @param mgr
     * @return id of the native render manager
     */
    public native int InitApplication(AssetManager mgr);

    public native void QuitApplication();

    public native void InitView();

    public native void ReleaseView();

    public native void SetWindowSize(int iWinWidth, int iWinHeight, int iTextureID);

    /**
     * Init External GLES Texture.
     * @return id of the created texture
     */
    public native int InitExtTexture();

    /**
     * Render
     * @param rTextureMatrix
     * @param iWebcontentsTextureID
     * @param iUnityTextureID
     */
    public native void RenderScene(float[] rTextureMatrix, int iWebcontentsTextureID, int iUnityTextureID);

    /**
     * Set the Unity Activity context to XBase plugin instance
     * and add the FrameLayout holding XBase to it.
     * @param activity
     */
    private void setUnityActivity(Activity activity)
    {
        LogUtils.i(TAG, "SetUnityActivity");
        mUnityActivity = activity;

        // Called on the caller's thread. The returned id is later passed to SetManagerID before
        // native rendering and before QuitApplication.
        nativeMgrID = InitApplication(mUnityActivity.getAssets());

        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The frame layout is created once and kept across destroy and re-initialize.
                // destroyXBase only hides it, and setVisible(true) shows it again.
                if (mMainFrameLayout == null) {
                    mMainFrameLayout = new FrameLayout(mUnityActivity);
                    mUnityActivity.addContentView(mMainFrameLayout,
                            new ActionBar.LayoutParams(
                                    ActionBar.LayoutParams.MATCH_PARENT,
                                    ActionBar.LayoutParams.MATCH_PARENT)
                    );

                    // Focusable so that setVisible(true) can move focus to the layout and the web
                    // service.
                    mMainFrameLayout.setFocusable(true);
                    mMainFrameLayout.setFocusableInTouchMode(true);
                }
            }
        });


    }

    private void setVisible(boolean bValue)
    {
        final boolean bValueCar = bValue;
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding affects only the web service; the frame layout stays visible. Both
                // branches use mXBaseWebService, so it must already have been created.
                if (bValueCar){
                    mMainFrameLayout.setVisibility(View.VISIBLE);
                    mXBaseWebService.setVisibility(View.VISIBLE);

                    mMainFrameLayout.requestFocus();
                    mXBaseWebService.requestFocus();
                }
                else {
                    mXBaseWebService.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setUnityTexture(int iTextureID)
    {
        mUnityTextureID = iTextureID;
    }

    /**
     * Default display area size is used to create frame buffer.
     * @param iWidth
     * @param iHeight
     */
    private void setDefaultDisplayAreaSize(int iWidth, int iHeight)
    {
        mWindowWidth = iWidth;
        mWindowHeight = iHeight;

        // The native frame buffer is always 2048 by 2048, whatever display area is passed. The
        // display area size only feeds the SurfaceTexture buffer sizes and the layout margins.
        SetWindowSize(2048, 2048, mUnityTextureID);
    }

    /**
     * XBase position relative to the upper left corner of unity panl is allowed to be changed.
     * Margin is used to depicts the positioning relationship between the layers.
     * @param iLeft     left margin
     * @param iTop      top margin
     * @param iRight    right margin
     * @param iBottom   bottom margin
     */
    private void setMargins(int iLeft, int iTop, int iRight, int iBottom)
    {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY);

        layoutParams.setMargins(iLeft, iTop, iRight, iBottom);
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.setLayoutParams(layoutParams);
                }
            }
        });

    }

    /**
     * Set Device Screen size
     * @param iWidth
     * @param iHeight
     */
    private void setScreenSize(int iWidth, int iHeight)
    {
        mScreenWidth = iWidth;
        mScreenHeight = iHeight;
    }


    /**
     * Dynmaic setup of mMainFrameLayout size.
     * @param width
     * @param height
     */
    public void setDynamicDisplayAreaSize(int width, int height){
        // Margins shrink the view from the right and bottom: on a 1920x1080 screen, a size of
        // 1600x900 gives margins of 320 and 180. A size larger than the screen gives a negative
        // margin. The SurfaceTexture buffer size does not change.
        int rightMargin = mScreenWidth - width;
        int bottomMargin = mScreenHeight- height;

        setMargins(0, 0, rightMargin, bottomMargin);
    }

    /**
     * Load url into webview.
     * This is the entrance to surfing the web.
     * @param strLoadUrl
     * @return
     */
    public boolean load(final String strLoadUrl) {

        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    // Every time load a new webapge, XBase component must be activated
                    setVisible(true);
                    // setVisible above runs at once because this is already the UI thread, so the view
                    // is visible before the load starts.
                    mXBaseWebService.load(strLoadUrl, null);
                }
            }
        });

        // Always true; the result does not reflect whether the page loads.
        return true;
    }

    public void goBack() {
        LogUtils.i(TAG, "go back!");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    // Moves exactly one step back in the history.
                    mXBaseWebService.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                }
            }
        });
    }

    public void goForward() {
        LogUtils.i(TAG, "go Forward!");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
                }
            }
        });
    }

    public void pageDown(final int length) {
        LogUtils.i(TAG, "pageDown: " + length);
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.scrollBy(0, length);
                }
            }
        });
    }

    public void refresh() {
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null){
                    final String refreshUrlForLoadFailed = mXBaseWebService.getRefreshUrlForLoadFailed();
                    LogUtils.i(TAG, "refreshUrlForLoadFailed: " + refreshUrlForLoadFailed);

                    // A null refresh url means the last load did not fail, so a plain reload is
                    // enough.
                    if(refreshUrlForLoadFailed == null) {
                        // Simple refresh when not load failure happened.
                        mXBaseWebService.reload(XWalkView.RELOAD_IGNORE_CACHE);
                    }
                    else {
                        // If load failure, whatever refresh method is performed. It must load the failed url and reload the failed url.
                        mXBaseWebService.load(refreshUrlForLoadFailed, null);
                    }
                }
            }
        });
    }

    public void pageUp(final int length) {
        LogUtils.i(TAG, "pageUp: " + length);
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    // Negated so that pageUp and pageDown share scrollBy: pageUp(300) scrolls
                    // vertically by -300.
                    mXBaseWebService.scrollBy(0, -length);
                }
            }
        });
    }


    public void setUA(final String ua){
        if (mUnityActivity != null)
        {
            mUnityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "SetUA ua: " + ua );
                    if (mXBaseWebService != null) {
                        mXBaseWebService.setUA(ua);
                    }
                }
            });
        }
    }

    public void setEnableHightLightTag(final boolean enable){

        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "SetEnableHightLightTag: " + enable + " thread: " + Thread.currentThread().getId());
                // Written on the UI thread, the same thread on which onGenericMotionEvent reads
                // it, so later motion events see the new value.
                sEnableHighLight = enable;
            }
        });
    }

    public void setHightLightTagFilter(final String tagFilter){
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "SetHightLightTagFilter: " + tagFilter + " thread: " + Thread.currentThread().getId());

                WebViewJavaScriptInject.setInteractableTagFilter(tagFilter, mXBaseWebService, -1L);

                sHighLightTagOrigin = tagFilter;
                // The filter is split on commas without trimming, so "A, IMG" yields "A" and "
                // IMG", and an empty string yields one empty entry. tagFilter must not be null.
                // The raw string reaches the page before the static copies are updated.
                sHighLightTagFilter = tagFilter.split(",");
                Arrays.sort(sHighLightTagFilter);
            }
        });
    }

    public void setHightLightColor(final String color){
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "SetHightLightColor: " + color + " thread: " + Thread.currentThread().getId());

                WebViewJavaScriptInject.setShadowColor(color, mXBaseWebService, -1L);

                sHighLightColor = color;
            }
        });
    }

    public void setHightLightBlur(final int radius){
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "SetHightLightBlur: " + radius + " thread: " + Thread.currentThread().getId());

                sHighLightBlur = radius;

                WebViewJavaScriptInject.setShadowBlur(radius, mXBaseWebService, -1L);
            }
        });
    }

    public void setRedispatchTouchEventEnable(final boolean enableDispatch){
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "enableRedispatchTouchEvent enableDispatch: " + enableDispatch);
                if (mXBaseWebService != null) {
                    mXBaseWebService.setRedispatchTouchEvent(enableDispatch);
                }
            }
        });
    }

    public void setGazeEnterLeavePage(final float x, final float y, final boolean enter) {
        mUnityActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LogUtils.i(TAG, "SetGazeEnterLeavePage: " + enter);
                if (enter) {
                    WebViewJavaScriptInject.onEnterPage(x, y, mXBaseWebService,
                            JavaScriptCallbackHandler.JavaScriptCallbackObjectName);
                } else {
                    WebViewJavaScriptInject.onLeavePage(x, y, mXBaseWebService,
                            JavaScriptCallbackHandler.JavaScriptCallbackObjectName);
                }
            }
        });


    }

    public void onGenericMotionEvent(final float screenX, final float screenY)
    {
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    WebViewJavaScriptInject.highLightBelowObject(screenX, screenY, sHighLightBlur, sHighLightColor,
                            sEnableHighLight, mXBaseWebService, JavaScriptCallbackHandler.JavaScriptCallbackObjectName);
                }
            }
        });
    }

    public void setJSFilePath(String jsFilePath) {
        if (mUnityActivity != null) {
            LogUtils.i(TAG, "jsFilePath: " + jsFilePath);

            // The file is read on the calling thread. readFileContent returns an empty string, not
            // null, for a missing file or a directory, and then the bundled asset is used. If both
            // are empty, the injected content is just "javascript:".
            String jsFileContent = readFileContent(jsFilePath);
            if (jsFileContent == null || jsFileContent.isEmpty())
            {
                jsFileContent = readFileFromAssets(sJSFileNameInAssets);
            }
            LogUtils.i(TAG, "jsFileContent: " + jsFileContent);

            final String finalFileContent = jsFileContent;
            mUnityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prefix the content so it can be run as a "javascript:" URL.
                    String injectJSContent = "javascript:" + finalFileContent;
                    WebViewJavaScriptInject.setEnableInjectJSContent(injectJSContent);
                }
            });
        }

    }

    public void onClickEvent(final float screenX, final float screenY)
    {
        LogUtils.i(TAG, "OnClickEvent screenX: " + screenX + "screenY: " + screenY);
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    // Deal with A tag windows.open lead to new window view issue.
                    WebViewJavaScriptInject.setATagOpenInSelf(mXBaseWebService, screenX, screenY,
                            JavaScriptCallbackHandler.JavaScriptCallbackObjectName);
                }
            }
        });
    }

    public void activateFullScreen(){
        LogUtils.i(TAG, "[FUNC] ActivateFullScreen");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.activateFullScreen();
                }
            }
        });
    }

    public void exitFullScreen(){
        LogUtils.i(TAG, "[FUNC] ExitFullScreen");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.exitFullScreen();
                }
            }
        });
    }

    public void activateWebVRMode(){
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.activateWebVRMode();
                }
            }
        });
    }
    public void exitWebVRMode() {
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.exitWebVRMode();
                }
            }
        });
    }

    public void pauseMediaPlay(){
        LogUtils.i(TAG, "[FUNC] PauseMediaPlay");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.pauseMediaPlay();
                }
            }
        });
    }

    public void startMediaPlay(){
        LogUtils.i(TAG, "[FUNC] StartMediaPlay");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.startMediaPlay();
                }
            }
        });
    }


    public void pauseWebVRVideo(){
        LogUtils.i(TAG, "[FUNC] pauseWebVRVideo");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.pauseWebVRVideo();
                }
            }
        });
    }

    public void startWebVRVideo(){
        LogUtils.i(TAG, "[FUNC] startWebVRVideo");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.startWebVRVideo();
                }
            }
        });
    }

    public void fastForward(int sec) {
        LogUtils.i(TAG, "[FUNC] FastForward");
        final int finalSec = sec;
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.fastForward(finalSec);
                }
            }
        });
    }

    public void fastRewind(int sec) {
        LogUtils.i(TAG, "[FUNC] FastRewind");
        // The sign is flipped here, so fastRewind(10) passes -10 to the web service.
        final int finalSec = -sec;
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.fastRewind(finalSec);
                }
            }
        });
    }

    public void getVideoVolume(){
        LogUtils.i(TAG, "[FUNC] getVolume");
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    // The volume is not returned here. It arrives later through onGetVideoVolume,
                    // which forwards it to Unity.
                    mXBaseWebService.getVideoVolume();
                }
            }
        });
    }

    public void setVideoVolume(double vol) {
        LogUtils.i(TAG, "[FUNC] setVideoVolume vol: " + vol);
        // Clamped to 0.0..1.0, so 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN fails both comparisons
        // and passes through unchanged.
        if(vol > 1.0) vol = 1.0;
        else if(vol < 0.0) vol = 0.0;

        final double finalVol = vol;
        mUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXBaseWebService != null) {
                    mXBaseWebService.setVideoVolume(finalVol);
                }
            }
        });
    }

    /**
     * Provide utility functionality to read js file form local path
     * @param filePath
     * @return
     */
    private String readFileContent(String filePath) {
        String fileContent = "";

        // filePath must not be null; the File constructor throws NullPointerException for null.
        File file = new File(filePath);

        if (!file.isDirectory()) {
            try {
                InputStream instream = new FileInputStream(file);

                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line = "";
                // 分行读取

                while ((line = buffreader.readLine()) != null) {
                    // Lines are joined again with "\n" and a trailing newline is added, so "\r\n"
                    // endings become "\n". Text is decoded with the platform default charset,
                    // which is UTF-8 on Android.
                    fileContent += line + "\n";
                }

                instream.close();
            } catch (FileNotFoundException e) {
                LogUtils.d(TAG, "The File doesn't not exist.");
            } catch (IOException e) {
                LogUtils.d(TAG, e.getMessage());
            }
        } else {
            LogUtils.d(TAG, "The File doesn't not exist.");
        }

        return fileContent;
    }

    private String readFileFromAssets(String fileName){
        // Returns an empty string when there is no activity or the asset cannot be opened or read.
        String fileContent = "";
        if (mUnityActivity != null){
            try {
                InputStreamReader inputReader = new InputStreamReader(mUnityActivity.getAssets().open(fileName));

                BufferedReader buffReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = buffReader.readLine()) != null){
                    fileContent += line + "\n";
                }

                buffReader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileContent;
    }
}
