/*
 * Wraps an XBaseView web renderer so that its page and fullscreen-video output land in two GL
 * textures supplied by Unity. The constructor creates both SurfaceTextures on the calling thread,
 * then posts creation of the view, its UI, resource and video clients, and the JS inject client to
 * the UI thread. Frame-available listeners set ready flags under the object lock. Each frame the
 * Unity render thread polls isFrameAvailable, latches new images with updateWebContent and samples
 * the texture chosen by getActiveTextureId. Most commands log and post a runnable to the UI
 * thread, while the scroll checks and video getters query the view on the calling thread. The
 * media type reported through onSniffMediaType decides what suspendMediaSession and
 * resumeMediaSession act on.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.View;

import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseVideoClient;
import com.baidu.bbs.xbase.XBaseView;

public class XBase3DView implements JsInjectClient.JsInjectClientDelegate {

    private static final String TAG = "XBase3DView";
    /**
     * Prefix marking a load argument as a search query rather than a URL; load strips it and
     * appends the URL-encoded rest to BAIDU_SEARCH_PREFIX_URL.
     */
    private static final String BAIDU_SEARCH_KEY = "baidu_search_key:";
    private static final String BAIDU_SEARCH_PREFIX_URL = "https://www.baidu.com/s?wd=";

    /**
     * Assigned only inside UI-thread code, so it is null until the constructor's runnable has run
     * and again after destroy.
     */
    private XBaseView mXBaseView;
    private XBaseUIClient mXBaseUIClient;
    private XBaseResourceClient mXBaseResourceClient;
    private XBaseVideoClient mXBaseVideoClient;
    /**
     * Created in the constructor from the texture names passed in; XBaseView renders into them and
     * updateWebContent latches their images.
     */
    private SurfaceTexture mWebContentsSurfaceTexture;
    private SurfaceTexture mVideoFullscreenSurfaceTexture;
    /**
     * GL texture names owned by the caller; destroy deletes them and sets them to -1 so each is
     * deleted at most once.
     */
    private int mWebContentsTextureId;
    private int mVideoFullscreenTextureId;
    private int mDefaultWidth;
    private int mDefaultHeight;
    /**
     * Set by the onFrameAvailable listeners, read by isFrameAvailable, and read and cleared by
     * updateWebContent.
     */
    private boolean mWebContentsSurfaceTextureReady;
    /**
     * Same role as mWebContentsSurfaceTextureReady, for the fullscreen video texture.
     */
    private boolean mVideoFullScreenSurfaceTextureReady;

    private Activity mActivity;
    private UnityMessenger mUnityMessenger;

    /**
     * Starts as "none" and is replaced by whatever string onSniffMediaType receives;
     * suspendMediaSession and resumeMediaSession compare it against four known values.
     */
    private String mCurrentPageMediaType = "none";

    // js注入相关
    private JsInjectClient mJsInjectClient;

    private JavaScriptCallbackHandler mInjectJsCallback;

    private DataReportorInterface mDataReportor;
    private XBaseRunningDataCollector mXBaseRunningDataCollector;

    /**
     * width and height become the default buffer size of both SurfaceTextures; the two texture ids
     * must already be valid GL texture names.
     */
    public XBase3DView(Activity activity, UnityMessenger messenger, int webContentsTextureId,
                       int videoFullscreenTextureId, int width, int height) {
        mActivity = activity;
        mUnityMessenger = messenger;
        mWebContentsTextureId = webContentsTextureId;
        mVideoFullscreenTextureId = videoFullscreenTextureId;
        mDefaultWidth = width;
        mDefaultHeight = height;

        // 创建数据快照收集器
        mDataReportor = new DataReportorImpl(mUnityMessenger);
        // The collector is built here, before the UI-thread runnable, because createXBase
        // registers it as an observer on the UI and resource clients.
        mXBaseRunningDataCollector = new XBaseRunningDataCollector(mDataReportor);

        // 创建SurfaceTexture并设置给XBaseView, 用于渲染到Unity里
        createWebContentsSurfaceTexture(mWebContentsTextureId, mDefaultWidth, mDefaultHeight);
        // Both SurfaceTextures must exist before createXBase runs, since the XBaseView constructor
        // takes them as arguments.
        createVideoSurfaceTexture(mVideoFullscreenTextureId, mDefaultWidth, mDefaultHeight);

        // 只有在UI线程中才能调用以下方法
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: createJavaScriptInjectMgr reads mXBaseView and
                // mXBaseResourceClient, which createXBase assigns.
                createXBase(mActivity, mXBaseRunningDataCollector);
                createJavaScriptInjectMgr(mXBaseView);
            }
        });
    }

    /**
     * Returns null until the constructor's UI-thread runnable has run, and after destroy.
     */
    public XBaseView getXBaseView() {
        return mXBaseView;
    }

    /**
     * Tears everything down in one UI-thread runnable: view first, then both SurfaceTextures, then
     * the GL textures; nulling the fields makes the null-checking methods such as load and
     * canScrollUp fall back to doing nothing.
     */
    public void destroy() {
        assert mActivity != null;

        // 要在UI线程中destroy
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                assert mWebContentsSurfaceTexture != null;
                assert mVideoFullscreenSurfaceTexture != null;
                // TODO: 代理类中的资源要销毁哦
                mXBaseView.onDestroy();
                // TODO: 这里的销毁时机不对, 应该是在unity gl线程中
                mWebContentsSurfaceTexture.release();
                mVideoFullscreenSurfaceTexture.release();
                mXBaseView = null;
                mWebContentsSurfaceTexture = null;
                mVideoFullscreenSurfaceTexture = null;
                // The -1 check makes a second destroy skip glDeleteTextures for an already deleted
                // name; afterwards getActiveTextureId returns -1.
                if (mWebContentsTextureId != -1) {
                    int[] textures = new int[1];
                    textures[0] = mWebContentsTextureId;
                    GLES20.glDeleteTextures(1, textures, 0);
                    mWebContentsTextureId = -1;
                }
                if (mVideoFullscreenTextureId != -1) {
                    int[] textures = new int[1];
                    textures[0] = mVideoFullscreenTextureId;
                    GLES20.glDeleteTextures(1, textures, 0);
                    mVideoFullscreenTextureId = -1;
                }
            }
        });
    }

    /**
     * Setting the delegate to this is how onSniffMediaType updates mCurrentPageMediaType.
     */
    private void createJavaScriptInjectMgr(XBaseView xBaseView) {
        mInjectJsCallback = new JavaScriptCallbackHandler();
        mJsInjectClient = new JsInjectClient(mActivity, xBaseView, mUnityMessenger);
        mJsInjectClient.setDelegate(this);
        // Adding the inject client as a resource observer is how it receives resource callbacks
        // from the view; it relies on createXBase having already created mXBaseResourceClient.
        mXBaseResourceClient.addObserver(mJsInjectClient);
    }

    /**
     * Posted to the UI thread; when called from the same thread that built this object, the
     * runnable queues behind the constructor's one, so mXBaseUIClient exists by then.
     */
    public void addUIClientObserver(final XBaseUIClient.XBaseUIClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseUIClient.addObserver(observer);
            }
        });
    }

    public void addResourceClientObserver(final XBaseResourceClient.XBaseResourceClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseResourceClient.addObserver(observer);
            }
        });
    }

    public void addVideoClientObserver(final XBaseVideoClient.XBaseVideoClientObserver observer) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mXBaseVideoClient.addObserver(observer);
            }
        });
    }

    // 用于给XBase封装层使用, 调用完此方法后就可以初始化XBase内核, 并可以加载url
    // 要在UI线程中调用
    public void createXBase(Activity activity, XBaseRunningDataCollector dataCollector) {
        // The two textures come from the constructor; calling this again replaces the view and all
        // three clients with new ones.
        mXBaseView = new XBaseView(activity, mWebContentsSurfaceTexture, mVideoFullscreenSurfaceTexture);

        mXBaseUIClient = new XBaseUIClient(mXBaseView);
        mXBaseResourceClient = new XBaseResourceClient(mXBaseView);
        mXBaseVideoClient = new XBaseVideoClient(mXBaseView);

        mXBaseView.setUIClient(mXBaseUIClient);
        mXBaseView.setResourceClient(mXBaseResourceClient);
        mXBaseView.setVideoClient(mXBaseVideoClient);

        // TODO: 调整aiclient和resourceclient的相应位置
        mXBaseUIClient.addObserver(dataCollector);
        mXBaseResourceClient.addObserver(dataCollector);

        // Configuration runs last, after the clients are attached to the view.
        configXBaseView(mXBaseView);
    }

    /**
     * Chooses the video texture only while the video client reports fullscreen video; before the
     * client exists (null) it returns the web contents texture.
     */
    public int getActiveTextureId() {
        int activeTextureId;

        if (mXBaseVideoClient != null && mXBaseVideoClient.isFullscreenVideo()) {
            activeTextureId = mVideoFullscreenTextureId;
        } else {
            activeTextureId = mWebContentsTextureId;
        }
        return activeTextureId;
    }

    // 返回true代表需要进行渲染了
    public synchronized boolean isFrameAvailable() {
        // Synchronized on the same lock as the listener setters, so it sees flags set on the
        // listener thread.
        return mWebContentsSurfaceTextureReady || mVideoFullScreenSurfaceTextureReady;
    }

    // 每帧都要调用的, unity的渲染线程需要先绑定对应的textureId
    public void updateWebContent() {
        boolean webContentsReady;
        boolean videoReady;
        synchronized (this) {
            webContentsReady = mWebContentsSurfaceTextureReady;
            videoReady = mVideoFullScreenSurfaceTextureReady;
            // 重置内容更新标识,之后到达的帧会重新置位
            mWebContentsSurfaceTextureReady = false;
            mVideoFullScreenSurfaceTextureReady = false;
        }
        if (webContentsReady) {
            mWebContentsSurfaceTexture.updateTexImage();
        }
        if (videoReady) {
            mVideoFullscreenSurfaceTexture.updateTexImage();
        }
    }

    // 每帧调用isFrameAvailable()和updateWebContent()后都要调用的
    public void afterUpdateWebContent() {
        // 内容更新标识已在updateWebContent中更新纹理前重置,等待下一次更新回调
    }

    /**
     * Called from the frame-available listener, which can run on a different thread than the
     * render thread, hence the lock shared with updateWebContent.
     */
    private synchronized void onWebContentsUpdate() {
        mWebContentsSurfaceTextureReady = true;
    }

    private synchronized void onWebVideoContentUpdate() {
        mVideoFullScreenSurfaceTextureReady = true;
    }

    /**
     * Each frame the producer posts triggers onWebContentsUpdate through this listener, which only
     * raises a flag; the image itself is latched later in updateWebContent.
     */
    private void createWebContentsSurfaceTexture(int textureId, int width, int height) {
        mWebContentsSurfaceTexture = new SurfaceTexture(textureId);
        // Sets the buffer size used when the producer does not request one, here the constructor's
        // default width and height.
        mWebContentsSurfaceTexture.setDefaultBufferSize(width, height);
        mWebContentsSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onWebContentsUpdate();
            }
        });
    }

    private void createVideoSurfaceTexture(int textureId, int width, int height) {
        mVideoFullscreenSurfaceTexture = new SurfaceTexture(textureId);
        mVideoFullscreenSurfaceTexture.setDefaultBufferSize(width, height);
        mVideoFullscreenSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onWebVideoContentUpdate();
            }
        });
    }

    /**
     * Called only from createXBase with mXBaseView as the argument, so xBaseView and mXBaseView
     * refer to the same view here. GONE hides the view and takes it out of layout; its output
     * reaches Unity through the textures instead.
     */
    private void configXBaseView(XBaseView xBaseView){

        mXBaseView.setVisibility(View.GONE);
        mXBaseView.setFocusable(true);
        mXBaseView.setFocusableInTouchMode(true);

        xBaseView.setLongClickable(false /** 是否启用长按 **/);
        xBaseView.setHapticFeedbackEnabled(false /** 是否启用触觉反馈 **/);
        // Remote debugging is on exactly when the application's FLAG_DEBUGGABLE bit is set.
        xBaseView.setRemoteDebugging((mActivity.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0 /** 是否开启远程调试 **/);
        // Returning true marks the long click as consumed, so no default long-click handling
        // follows.
        xBaseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        xBaseView.enableRedispatchKeyEvent(true /** 是否拦截按键事件 **/);
        xBaseView.enableSoftKeyboard(false/** 是否启用软件键盘 **/);
        xBaseView.enableRedispatchTouchEvent(true/** 是否拦截触点事件 **/);
    }

    @Override
    public void onSniffMediaType(String mediaType) {
        mCurrentPageMediaType = mediaType;
    }

    public String getCurrentPageMediaType() {
        return mCurrentPageMediaType;
    }

    //////////////////////////////////////////////////////////////////////////
    // 对外的一些方法
    //////////////////////////////////////////////////////////////////////////

    public void load(final String url) {

        // The URL is logged on the calling thread, before the load itself is posted to the UI
        // thread.
        LogUtils.i(TAG, "[func:load] url is: " + url);

        // 这些逻辑要转移到主线程中去调用
        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        // Skips the load when the view is not yet created or already destroyed.
                        if (mXBaseView != null) {
                            String loadUrl = url;
                            // Example: "baidu_search_key:vr video" gives searchContent "vr video",
                            // which Uri.encode turns into "vr%20video" before it is appended to
                            // the search prefix.
                            if (url.startsWith(BAIDU_SEARCH_KEY)) {
                                String searchContent = url.substring(BAIDU_SEARCH_KEY.length());
                                LogUtils.d(TAG, "[func:load] searchContent is: " + searchContent);
                                loadUrl = BAIDU_SEARCH_PREFIX_URL + Uri.encode(searchContent);
                            }
                            LogUtils.d(TAG, "[func:load] loadurl is: " + loadUrl);
                            mXBaseView.load(loadUrl, null);
                        }
                    }
                }
        );

    }

    public void goBack() {

        LogUtils.i(TAG, "[func:goBack]");

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.goBack();
                    }
                }
        );

    }

    public void goForward() {

        LogUtils.i(TAG, "[func:goForward]");

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.goForward();
                    }
                }
        );
    }

    public void refresh() {

        LogUtils.i(TAG, "[func:refresh]");

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.refresh();
                    }
                }
        );
    }

    /**
     * Passes 0 for x, so the scroll is only vertical by length.
     */
    public void scrollBy(final float length) {

        LogUtils.i(TAG, "[func:scrollBy] length is: " + length);

        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert mXBaseView != null;
                    mXBaseView.scrollBy(0, length);
                }
            }
        );
    }

    /**
     * Runs on the calling thread instead of being posted, so the answer is returned right away; it
     * is false when the view is null.
     */
    public boolean canScrollUp() {

        LogUtils.i(TAG, "[func:canScrollUp]");

        assert mXBaseView != null;
        boolean canScrollUp = false;
        if (mXBaseView != null) {
            canScrollUp = mXBaseView.canScrollUp();
        }

        LogUtils.i(TAG, "[func:canScrollUp] canScrollUp: " + canScrollUp);

        return canScrollUp;
    }

    /**
     * scaledTouchScroll is passed straight to the view; the result is false when the view is null.
     */
    public boolean canScrollDown(int scaledTouchScroll) {

        LogUtils.i(TAG, "[func:canScrollDown]");

        assert mXBaseView != null;
        boolean canScrollDown = false;
        if (mXBaseView != null) {
            canScrollDown = mXBaseView.canScrollDown(scaledTouchScroll);
        }

        LogUtils.i(TAG, "[func:canScrollDown] canScrollDown: " + canScrollDown);

        return canScrollDown;
    }

    /**
     * Negates length: pageUp(100) scrolls by -100, while pageDown(100) scrolls by +100 like
     * scrollBy.
     */
    public void pageUp(final float length) {

        LogUtils.i(TAG, "[func:pageUp] length is: " + length);

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.scrollBy(0, -length);
                    }
                }
        );
    }

    public void pageDown(final float length) {

        LogUtils.i(TAG, "[func:pageDown] length is: " + length);

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.scrollBy(0, length);
                    }
                }
        );
    }

    public void zoomBy(final float factor) {

        LogUtils.i(TAG, "[func:zoomBy] factor is: " + factor);

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assert mXBaseView != null;
                        mXBaseView.zoomBy(factor);
                    }
                }
        );
    }

    /**
     * enter selects whether the inject client is told that the gaze entered the page or left it.
     */
    public void setGazeEnterLeaveWebPage(final float x, final float y, final boolean enter) {

        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. x is: " + x + " y is: " + y + " enter is: " + enter);

        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert mXBaseView != null;
                    if (enter) {
                        mJsInjectClient.onEnterPage();
                    } else {
                        mJsInjectClient.onLeavePage();
                    }
                }
            }
        );
    }

    /**
     * Skipped when the view's current URL is an error page; otherwise the inject client gets the
     * screen point.
     */
    public void clickEvent(final float screenX, final float screenY) {

        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + screenX + " screenY is: " + screenY);

        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert mXBaseView != null;
                    if (!XBaseResourceClient.isErrorPageUrl(mXBaseView.getUrl())) {
                        mJsInjectClient.setATagOpenInSelf(screenX, screenY);
                    }
                }
            }
        );
    }

    /**
     * Highlight settings are read from the config singleton on each event, so changes apply from
     * the next event on. Error pages are skipped, as in clickEvent.
     */
    public void genericMotionEvent(final float screenX, final float screenY) {

        LogUtils.i(TAG, "[func:genericMotionEvent]. screenX is: " + screenX + " screenY is: " + screenY);

        // 这里要感知gaze的变化
        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert mXBaseView != null;
                    if (!XBaseResourceClient.isErrorPageUrl(mXBaseView.getUrl())) {
                        mJsInjectClient.highLightBelowObject(
                                screenX,
                                screenY,
                                XBaseConfigManager.instance().getHighlightBlurRadius(),
                                XBaseConfigManager.instance().getHighlightColor(),
                                XBaseConfigManager.instance().isEnableHighlight(),
                                XBaseConfigManager.instance().getHighlightBorderColor(),
                                XBaseConfigManager.instance().getHighlightBgColor()
                        );
                    }
                }
            }
        );
    }

    /**
     * Runs on the calling thread. "video" and "video-live" pause through the view, the two
     * panorama types pause through the JS inject client, and any other value, including the
     * initial "none", does nothing.
     */
    public void suspendMediaSession() {
        LogUtils.i(TAG, "suspendMediaSession mCurrentPageMediaType:" + mCurrentPageMediaType);

        if (mCurrentPageMediaType.equals("video") || mCurrentPageMediaType.equals("video-live")) {
            LogUtils.i(TAG, "suspendMediaSession pauseVideo()");
            pauseVideo();
        } else if (mCurrentPageMediaType.equals("panorama-picture") || mCurrentPageMediaType.equals("panorama-video")) {
            pauseWebVRVideo();
            LogUtils.i(TAG, "suspendMediaSession pauseWebVRVideo()");
        } else {
            // 其他暂不处理
            LogUtils.i(TAG, "suspendMediaSession doNothing");
        }
    }

    /**
     * Mirrors suspendMediaSession: "video" or "video-live" calls startVideo, the panorama types
     * call playWebVRVideo, anything else is only logged.
     */
    public void resumeMediaSession() {
        LogUtils.i(TAG, "resumeMediaSession, mCurrentPageMediaType:" + mCurrentPageMediaType);

        if (mCurrentPageMediaType.equals("video") || mCurrentPageMediaType.equals("video-live")) {
            LogUtils.i(TAG, "resumeMediaSession playVideo()");
            startVideo();
        } else if (mCurrentPageMediaType.equals("panorama-picture") || mCurrentPageMediaType.equals("panorama-video")) {
            playWebVRVideo();
        } else {
            LogUtils.i(TAG, "resumeMediaSession doNothing");
        }
    }

    /**
     * Forwards mediaType unchanged to the inject client on the UI thread.
     */
    public void enterWebMode(final String mediaType) {
        LogUtils.i(TAG, "[func:enterWebMode] mediaType is: " + mediaType);
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.enterWebMode(mediaType);
               }
           }
        );
    }

    public void exitWebMode(final String mediaType) {
        LogUtils.i(TAG, "[func:exitWebMode] mediaType is: " + mediaType);
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.exitWebMode(mediaType);
               }
           }
        );
    }

    public void enableHighLight() {
        LogUtils.i(TAG, "[func:enableHighLight]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.enableHighLight();
               }
           }
        );
    }

    public void disableHighLight() {
        LogUtils.i(TAG, "[func:disableHighLight]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.disableHighLight();
               }
           }
        );
    }

    /**
     * Panorama media is paused through injected JavaScript, unlike pauseVideo, which calls the
     * view directly.
     */
    public void pauseWebVRVideo() {
        LogUtils.i(TAG, "[func:pauseWebVRVideo]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.pauseWebVRVideo();
               }
           }
        );
    }

    public void playWebVRVideo() {
        LogUtils.i(TAG, "[func:playWebVRVideo]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mJsInjectClient.playWebVRVideo();
               }
           }
        );
    }

    public void pauseVideo() {
        LogUtils.i(TAG, "[func:pauseVideo]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mXBaseView.pauseVideo();
               }
           }
        );
    }

    public void startVideo() {
        LogUtils.i(TAG, "[func:playVideo]");
        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mXBaseView.startVideo();
               }
           }
        );
    }

    /**
     * Read directly on the calling thread, with no UI-thread post, so the value is returned
     * synchronously.
     */
    public int getVideoDuration() {
        assert  mXBaseView != null;
        int duration = mXBaseView.getVideoDuration();
        LogUtils.i(TAG, "[func:getVideoDuration] duration: " + duration);
        return duration;
    }

    public int getVideoCurrentPosition() {
        assert  mXBaseView != null;
        int currentPosition = mXBaseView.getVideoCurrentPosition();
        LogUtils.i(TAG, "[func:getVideoCurrentPosition] currentPosition: " + currentPosition);
        return currentPosition;
    }

    public boolean isVideoPlaying() {
        assert mXBaseView != null;
        boolean isPlaying = mXBaseView.isVideoPlaying();
        LogUtils.i(TAG, "[func:isVideoPlaying] isPlaying: " + isPlaying);
        return isPlaying;
    }

    public void setVideoVolume(double vol) {
        LogUtils.i(TAG, "[func:setMediaVolume] vol: " + vol);

        // Clamps to the range 0 to 1: 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.4 stays 0.4.
        if (vol > 1.) {
            vol = 1.;
        } else if (vol < 0.) {
            vol = 0.;
        }

        // The runnable can capture only an effectively final local, and vol was reassigned above.
        final double finalVol = vol;

        mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   assert mXBaseView != null;
                   mXBaseView.setVideoVolume(finalVol);
               }
           }
        );
    }

    /**
     * msec is passed unchanged to the view on the UI thread.
     */
    public void seekVideoTo(final int msec) {
        LogUtils.i(TAG, "[func:seekVideoTo] msec: " + msec);
        mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        assert mXBaseView != null;
                                        mXBaseView.seekVideoTo(msec);
                                    }
                                }
        );
    }

    /**
     * Returns null when no collector exists; in that case the log prints the word "null".
     */
    public String getLastPageDwellTime() {
        String jsonFormatData = null;
        if (mXBaseRunningDataCollector != null) {
            jsonFormatData = mXBaseRunningDataCollector.getLastPageDwellTime();
        }
        LogUtils.i(TAG, "[func:getLastPageDwellTime]" + (jsonFormatData != null ? jsonFormatData : "null"));
        return jsonFormatData;
    }
}
