/*
 * Wraps one XBaseView browser instance for a VR host identified by a route id, rendering page
 * contents and fullscreen video into two SurfaceTextures that sit on external GL textures. Most
 * public methods wrap their work in a Runnable posted with PostTaskHelper under the UI id, so they
 * return before the work runs. The constructor posts creation of the view and its clients, so
 * until that task runs the view, the clients and the notification center are null. Frame-available
 * listeners set volatile flags; a render loop polls isFrameAvailable, latches frames with
 * updateWebContent and reads getActiveTextureId. The page media type, stored under mSyncObject,
 * decides whether video and VR commands go to the native video client or to injected JavaScript.
 */
package com.baidu.bbs.unityplugin.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.bbs.bean.WebInfoBean;
import com.baidu.bbs.unityplugin.WebContentsTextureBinding;
import com.baidu.bbs.unityplugin.frame.PostTaskHelper;
import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseView;
import com.google.gson.JsonObject;

public class XBaseVrStub implements JsInjectClient.JsInjectClientDelegate,
        WebStateNotificationCenter.Delegate {

    private static final String TAG = "XBaseVrStub";

    /**
     * Marks a load request as a search query rather than a URL; load strips this prefix and
     * appends the encoded remainder to BAIDU_SEARCH_PREFIX_URL.
     */
    private static final String BAIDU_SEARCH_KEY = "baidu_search_key:";

    private static final String BAIDU_SEARCH_PREFIX_URL = "https://www.baidu.com/s?wd=";

    /**
     * Followed directly by the configured version name, with no separator added, when createXBase
     * appends it to the browser's user agent.
     */
    private static final String USER_AGENT_PARAM = "BaiduVR/";

    /**
     * Supplies display metrics, application flags and runOnUiThread, and is the context the
     * XBaseView is built with.
     */
    private Activity mActivity;

    /**
     * 浏览内核
     */
    private XBaseView mXBaseView;

    /**
     * hover js注入类
     */
    private JsInjectClient mJsInjectClient;

    /**
     * Route Id
     */
    private int mRouteId;


    /**
     * Initial buffer size for both SurfaceTextures, read only in init; later resizes go through
     * setDisplayAreaSize.
     */
    private Point mViewSize;

    /**
     * Interact State
     */
    private volatile boolean mEnableInteract;

    /**
     * View of web contents
     */
    private SurfaceTexture mWebContentsSurfaceTexture;
    /**
     * External GL texture the page contents are streamed into; set to -1 once destroy deletes it.
     */
    private int mWebContentsTextureId;
    /**
     * Set by the frame-available listener and cleared by updateWebContent; volatile so a write
     * from the listener's thread is seen by the thread that polls isFrameAvailable.
     */
    private volatile boolean mWebContentsSurfaceTextureReady;

    /**
     * View of web video fullscreen
     */
    private SurfaceTexture mVideoFullscreenSurfaceTexture;
    /**
     * External GL texture for fullscreen video; getActiveTextureId returns it instead of the page
     * texture while the video client reports fullscreen.
     */
    private int mVideoFullscreenTextureId;
    /**
     * Same role as mWebContentsSurfaceTextureReady, but for the fullscreen video surface.
     */
    private volatile boolean mVideoFullScreenSurfaceTextureReady;

    /**
     * Supplied by the caller and only handed back by getOutputTextureId; nothing in this class
     * draws into it.
     */
    private int mOutputTextureId;

    /**
     * Lock shared by setWebInfo and getCurrentPageMediaType so the media type is read from one
     * consistent WebInfoBean reference.
     */
    private Object mSyncObject;

    /**
     * Last page info delivered through setWebInfo; null until the first delivery, which
     * getCurrentPageMediaType reports as "NONE".
     */
    private WebInfoBean mWebInfo;
    /**
     * Created in createXBase, observes the UI, resource and video clients, and calls back into
     * this object through the Delegate interface.
     */
    private WebStateNotificationCenter mWebStateNotificationCenter;

    /**
     * vr ui 回调
     */
    private XBaseVrUIClient mXBaseVrUIClient;

    /**
     * 资源回调类
     */
    private XBaseVrResourceClient mXBaseVrResourceClient;

    /**
     * 视频类
     */
    private XBaseVrVideoClient mXBaseVrVideoClient;

    /**
     * ime client
     */
    private XBaseVrImeClient mXBaseVrImeClient;


    /**
     * Stores the arguments and calls init; the browser view does not exist yet when the
     * constructor returns, because its creation is posted.
     */
    public XBaseVrStub(Activity activity, int routeId, int outputTextureId, Point viewSize) {
        mRouteId = routeId;
        mViewSize = viewSize;
        mActivity = activity;
        mOutputTextureId = outputTextureId;
        init();
    }

    /**
     * 创建浏览器内核
     */
    private void init() {
        // Interaction starts enabled, so clicks and hover work until setInteract is called.
        mEnableInteract = true;

        // Created here, before any task is posted, so the lock exists before the notification
        // center built in createXBase can deliver web info.
        mSyncObject = new Object();

        // Both texture names are generated before the SurfaceTextures below are attached to them,
        // since each SurfaceTexture needs its texture at construction.
        mWebContentsTextureId = WebContentsTextureBinding.generateExternalTexture();
        mVideoFullscreenTextureId = WebContentsTextureBinding.generateExternalTexture();

        // The listener only raises a flag; latching the frame is left to updateWebContent on the
        // rendering thread.
        mWebContentsSurfaceTexture = createSurfaceTexture(mWebContentsTextureId,
                mViewSize, new Runnable() {
                    @Override
                    public void run() {
                        onWebContentsUpdate();
                    }
                }
        );

        // Same setup for the fullscreen video surface, sized like the page surface.
        mVideoFullscreenSurfaceTexture = createSurfaceTexture(mVideoFullscreenTextureId,
                mViewSize, new Runnable() {
                    @Override
                    public void run() {
                        onWebVideoContentUpdate();
                    }
                }
        );

        // 要在UI线程中创建浏览器内核
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Must precede createJavaScriptInjectMgr, which registers on
                // mXBaseVrResourceClient and needs the view, both created here.
                createXBase(mActivity);

                // Inject JavaScripts
                createJavaScriptInjectMgr(mXBaseView);
            }
        };

        // Post task to UI thread to execute
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Returns null before the posted creation task has run and after destroy.
     */
    public XBaseView getXBaseView() {
        return mXBaseView;
    }

    /**
     * The notification center is ended at once on the calling thread, while view teardown,
     * SurfaceTexture release and texture deletion are posted.
     */
    public void destroy() {
        assert mActivity != null;

        // Null when destroy is called before the creation task has run.
        if (mWebStateNotificationCenter != null) {
            mWebStateNotificationCenter.end();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                assert mWebContentsSurfaceTexture != null;
                assert mVideoFullscreenSurfaceTexture != null;

                // destory XBaseView
                mXBaseView.onDestroy();

                // release SurfaceTextures
                mWebContentsSurfaceTexture.release();
                mVideoFullscreenSurfaceTexture.release();
                // Tasks that check mXBaseView for null first, such as load, setInteract and the
                // IME forwards, do nothing once this is cleared.
                mXBaseView = null;
                mWebContentsSurfaceTexture = null;
                mVideoFullscreenSurfaceTexture = null;

                // Delete textures
                if (mWebContentsTextureId != -1) {
                    int[] textures = new int[] { mWebContentsTextureId };
                    GLES20.glDeleteTextures(1, textures, 0);
                    mWebContentsTextureId = -1;
                }

                if (mVideoFullscreenTextureId != -1) {
                    int[] textures = new int[] { mVideoFullscreenTextureId };
                    GLES20.glDeleteTextures(1, textures, 0);
                    mVideoFullscreenTextureId = -1;
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Resumes the view through onShow; the work is posted.
     */
    public void active() {
        onShow();
    }

    /**
     * The hide is posted, but the inactive message goes to the host through Channel at once,
     * tagged with the route id and an empty payload, so it can arrive before the view is hidden.
     */
    public void inactive() {
        onHide();
        Channel.send(UnityMessage.createMsg(mRouteId, UnityMessage.UnityMsg_InactiveXBaseVr, ""));
    }

    /**
     * Takes density from the real display metrics, which cover the whole display including system
     * bars, and hands it to JsInjectClient with the hover and functionality scripts from config.
     */
    private void createJavaScriptInjectMgr(XBaseView xBaseView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float displayDensity = displayMetrics.density;

        mJsInjectClient = new JsInjectClient(mRouteId, displayDensity, xBaseView,
                XBaseConfigManager.instance().getHoverJs(),
                XBaseConfigManager.instance().getFunctionalityJs());
        // This object is the inject client's delegate; the client is then registered as an
        // observer of resource loading.
        mJsInjectClient.setDelegate(this);
        // 注册回调
        mXBaseVrResourceClient.addObserver(mJsInjectClient);
    }

    /**
     * Builds the view on the two SurfaceTextures, creates the four clients and the notification
     * center, attaches them to the view, then applies configXBaseView; the existing comments
     * require this on the UI thread.
     */
    public void createXBase(Activity context) {
        // 创建XBase
        mXBaseView = new XBaseView(context, mWebContentsSurfaceTexture,
                mVideoFullscreenSurfaceTexture);
        // Append user agent string
        String versionName = XBaseConfigManager.instance().getVersionName();
        // A null version name leaves the user agent unchanged.
        if (versionName != null) {
            mXBaseView.appendUserAgentString(USER_AGENT_PARAM + versionName);
        }

        // UI事件回调
        mXBaseVrUIClient = new XBaseVrUIClient(mRouteId, mXBaseView);

        // 资源加载回调
        mXBaseVrResourceClient = new XBaseVrResourceClient(mXBaseView);

        // 视频播放回调
        mXBaseVrVideoClient = new XBaseVrVideoClient(mXBaseView);

        // ime回调
        mXBaseVrImeClient = new XBaseVrImeClient(this);

        // 状态上报类
        mWebStateNotificationCenter = new WebStateNotificationCenter(mRouteId);
        // With this as delegate, the center forwards onBeforeNavigate here, which applies any
        // configured user-agent override.
        mWebStateNotificationCenter.start();
        mWebStateNotificationCenter.setDelegate(this);

        // 设置客户端回调
        mXBaseView.setUIClient(mXBaseVrUIClient);
        mXBaseView.setResourceClient(mXBaseVrResourceClient);
        mXBaseView.setVideoClient(mXBaseVrVideoClient);
        mXBaseView.setImeClient(mXBaseVrImeClient);

        // The center observes the UI, resource and video clients; the IME client is not registered
        // with it.
        mXBaseVrUIClient.addObserver(mWebStateNotificationCenter);
        mXBaseVrResourceClient.addObserver(mWebStateNotificationCenter);
        mXBaseVrVideoClient.addObserver(mWebStateNotificationCenter);

        // 配置XBase
        configXBaseView(mXBaseView);
    }


    public int getRoutingId() {
        return mRouteId;
    }

    /**
     * Picks the fullscreen video texture only when the video client exists and reports fullscreen
     * video; otherwise, including before the clients are created, the page texture is returned.
     */
    public int getActiveTextureId() {
        int activeTextureId;

        if (mXBaseVrVideoClient != null && mXBaseVrVideoClient.getIsFullscreenVideo()) {
            activeTextureId = mVideoFullscreenTextureId;
        } else {
            activeTextureId = mWebContentsTextureId;
        }

        return activeTextureId;
    }

    public int getOutputTextureId() {
        return mOutputTextureId;
    }

    /**
     * Posted; if the view is not created yet the call has no effect. Example: enable false on a
     * page whose config enables interaction for its URL and whose media type is PANORAMA_PICTURE
     * still yields true; any other page takes the given value.
     */
    public void setInteract(boolean enable) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    // 判断是否需要主动开启点击
                    if (isEnableInteractByCloud(mXBaseView.getUrl()) && isPanoramaPictureWebMedia()) {
                        mEnableInteract = true;
                    } else {
                        mEnableInteract = enable;
                    }
                    LogUtils.i(TAG, "SetInteract State: " + mEnableInteract);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * A null mWebInfo counts as not a panorama picture.
     */
    private boolean isPanoramaPictureWebMedia() {
        return mWebInfo != null && "PANORAMA_PICTURE".equals(mWebInfo.getMediaType());
    }

    /**
     * Asks XBaseConfigManager whether interaction stays on for this URL in fullscreen mode.
     */
    private boolean isEnableInteractByCloud(String url) {
        return XBaseConfigManager.instance().isEnableInteractInFullScreenMode(url);
    }

    /**
     * Posted; the task calls mXBaseView without a null check, unlike load and setInteract.
     */
    public void onShow() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mXBaseView.onShow();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    public void onHide() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mXBaseView.onHide();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * True when either surface has a frame that updateWebContent has not latched yet.
     */
    public boolean isFrameAvailable() {
        return mWebContentsSurfaceTextureReady || mVideoFullScreenSurfaceTextureReady;
    }

    /**
     * updateTexImage has to run on the thread whose GL context owns these textures. Only textures
     * with a pending frame are latched. Each flag is cleared before its latch, so a frame that
     * arrives meanwhile sets it again.
     */
    public void updateWebContent() {
        if (mWebContentsSurfaceTextureReady) {
            mWebContentsSurfaceTextureReady = false;
            mWebContentsSurfaceTexture.updateTexImage();
        }

        if (mVideoFullScreenSurfaceTextureReady) {
            mVideoFullScreenSurfaceTextureReady = false;
            mVideoFullscreenSurfaceTexture.updateTexImage();
        }
    }

    /**
     * The flags are already cleared by updateWebContent.
     */
    public void afterUpdateWebContent() {
    }

    /**
     * Runs on the calling thread without posting, and gives both surfaces the same buffer size.
     */
    public void setDisplayAreaSize(int width, int height) {
        assert mWebContentsSurfaceTexture != null;
        assert mVideoFullscreenSurfaceTexture != null;

        mWebContentsSurfaceTexture.setDefaultBufferSize(width, height);
        mVideoFullscreenSurfaceTexture.setDefaultBufferSize(width, height);
    }

    /**
     * Called from the page surface's frame-available listener.
     */
    private void onWebContentsUpdate() {
        mWebContentsSurfaceTextureReady = true;
    }

    /**
     * Called from the video surface's frame-available listener.
     */
    private void onWebVideoContentUpdate() {
        mVideoFullScreenSurfaceTextureReady = true;
    }

    /**
     * Attaches a new SurfaceTexture to the given texture, sets its buffer size from viewSize and
     * adapts the Runnable into a frame-available listener.
     */
    @SuppressWarnings("SameParameterValue")
    private SurfaceTexture createSurfaceTexture(final int textureId, Point viewSize, final Runnable frameAvailableCallBack) {
        SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        // Sets the size of the buffers that producers render into on this surface.
        surfaceTexture.setDefaultBufferSize(viewSize.x, viewSize.y);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                frameAvailableCallBack.run();
            }
        });

        return surfaceTexture;
    }

    private void configXBaseView(XBaseView xBaseView) {
        // Hidden with GONE; its output reaches the host through the SurfaceTextures.
        mXBaseView.setVisibility(View.GONE);
        // 设置能够接收焦点
        mXBaseView.setFocusable(true);
        // 设置在触摸模式下能够接收焦点
        mXBaseView.setFocusableInTouchMode(true);
        // 设置长按监听为false,不响应长按事件
        xBaseView.setLongClickable(false);
        xBaseView.setHapticFeedbackEnabled(false);

        // 可调试构建下开启远程调试
        boolean debuggable = (mActivity.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        xBaseView.setRemoteDebugging(debuggable);

        // 禁用长按事件响应
        xBaseView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        xBaseView.enableRedispatchKeyEvent(true);
        // 不打开软键盘
        xBaseView.enableSoftKeyboard(false);
        // 打开dispatchTouchEvent
        xBaseView.enableRedispatchTouchEvent(true);
    }

    /**
     * Called by the notification center; storing under the lock pairs with the locked read in
     * getCurrentPageMediaType.
     */
    @Override
    public void setWebInfo(WebInfoBean webInfo) {
        synchronized (mSyncObject) {
            mWebInfo = webInfo;
        }
    }

    /**
     * Returns "NONE" when no page info has arrived; callers compare the result with VIDEO,
     * PANORAMA_PICTURE and PANORAMA_VIDEO.
     */
    public String getCurrentPageMediaType() {
        synchronized (mSyncObject) {
            String currentPageMediaType = "NONE";
            if (mWebInfo != null) {
                currentPageMediaType = mWebInfo.getMediaType();
            }

            return currentPageMediaType;
        }
    }


    /**
     * Posted. A plain URL is loaded as given; "baidu_search_key:vr headset" becomes the search
     * prefix followed by "vr%20headset", since Uri.encode turns the space into %20.
     */
    public void load(final String url) {
        LogUtils.i(TAG, "[func:load] url is: " + url);

        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if (mXBaseView != null) {
                    String loadUrl = url;
                    if (url.startsWith(BAIDU_SEARCH_KEY)) {
                        String searchContent = url.substring(BAIDU_SEARCH_KEY.length());
                        LogUtils.d(TAG, "[func:load] searchContent is: " + searchContent);
                        loadUrl = BAIDU_SEARCH_PREFIX_URL + Uri.encode(searchContent);
                    }
                    LogUtils.d(TAG, "[func:load] loadurl is: " + loadUrl);
                    // The second argument is passed as null.
                    mXBaseView.load(loadUrl, null);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, loadTask);
    }

    /**
     * Posted; goForward and refresh below follow the same pattern.
     */
    public void goBack() {
        LogUtils.i(TAG, "[func:goBack]");

        Runnable goBackTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.goBack();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, goBackTask);
    }

    public void goForward() {
        LogUtils.i(TAG, "[func:goForward]");

        Runnable goForwardTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.goForward();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, goForwardTask);
    }

    public void refresh() {
        LogUtils.i(TAG, "[func:refresh]");

        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.refresh();
            }

        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, refreshTask);
    }

    /**
     * Scrolls vertically only; a positive length is passed to scrollBy unchanged.
     */
    public void scrollBy(final float length) {
        LogUtils.i(TAG, "[func:scrollBy] length is: " + length);

        Runnable scrollBytask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, length);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, scrollBytask);
    }

    /**
     * Runs on the calling thread without posting and returns false while the view does not exist.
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
     * The caller's view height is passed through to the view's own check; false while the view
     * does not exist.
     */
    public boolean canScrollDown(int viewHeight) {
        LogUtils.i(TAG, "[func:canScrollDown]");

        assert mXBaseView != null;
        boolean canScrollDown = false;
        if (mXBaseView != null) {
            canScrollDown = mXBaseView.canScrollDown(viewHeight);
        }
        LogUtils.i(TAG, "[func:canScrollDown] canScrollDown: " + canScrollDown);

        return canScrollDown;
    }

    /**
     * Posted; the length is negated, so pageUp(300) scrolls by (0, -300). pageDown, pageRight and
     * pageLeft apply the same sign rule to their axis.
     */
    public void pageUp(final float length) {
        LogUtils.i(TAG, "[func:pageUp] length is: " + length);

        Runnable pageUpTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, -length);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, pageUpTask);
    }

    public void pageDown(final float length) {
        LogUtils.i(TAG, "[func:pageDown] length is: " + length);

        Runnable pageDownTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(0, length);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, pageDownTask);
    }

    public void pageRight(final float length) {
        LogUtils.i(TAG, "[func:pageRight] length is: " + length);

        Runnable pageRightTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(length, 0);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, pageRightTask);
    }

    public void pageLeft(final float length) {
        LogUtils.i(TAG, "[func:pageLeft] length is: " + length);

        Runnable pageLeftTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.scrollBy(-length, 0);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, pageLeftTask);
    }

    /**
     * Posted; the factor goes to the view unchanged.
     */
    public void zoomBy(final float factor) {
        LogUtils.i(TAG, "[func:zoomBy] factor is: " + factor);

        Runnable zoomByTask = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mXBaseView.zoomBy(factor);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, zoomByTask);
    }

    // Ime events
    public void commitText(final String text, final int newCursorPosition) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    mXBaseVrImeClient.commitText(text, newCursorPosition);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Posted like commitText and forwarded as composing text with the new cursor position.
     */
    public void setComposeText(final String text, final int newCursorPosition) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    mXBaseVrImeClient.setComposingText(text, newCursorPosition);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Posted; the key action and key code go to the IME client unchanged.
     */
    public void sendKeyEvent(final int keyAction, final int keyCode) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    mXBaseVrImeClient.sendKeyEvent(keyAction, keyCode);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    // 执行操作
    public void performEditorAction(final int action) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mXBaseView != null) {
                    mXBaseVrImeClient.performEditorAction(action);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * The coordinates are only logged; enter alone chooses between the inject client's enter and
     * leave handlers.
     */
    public void setGazeEnterLeaveWebPage(final float x, final float y, final boolean enter) {
        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. x is: " + x + " y is: " + y
                        + " enter is: " + enter);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;

                if (enter) {
                    mJsInjectClient.onEnterPage();
                } else {
                    mJsInjectClient.onLeavePage();
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * The interaction flag is checked on the calling thread before posting; inside the task,
     * clicks on an error-page URL are ignored and other clicks pass their coordinates to
     * setATagOpenInSelf.
     */
    public void clickEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + screenX + " screenY is: " + screenY);
        if (!mEnableInteract) {
            LogUtils.i(TAG, "Interact is disabled!");
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                if (!XBaseVrResourceClient.isErrorPageUrl(mXBaseView.getUrl())) {
                    mJsInjectClient.setATagOpenInSelf(screenX, screenY);
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }


    /**
     * Same guards as clickEvent; the highlight settings are read from config when the task runs,
     * not when the call is made.
     */
    public void genericMotionEvent(final float screenX, final float screenY) {
        LogUtils.i(TAG, "[func:genericMotionEvent]. screenX is: " + screenX + " screenY is: " + screenY);
        if (!mEnableInteract) {
            LogUtils.i(TAG, "Interact is disabled!");
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;

                if (!XBaseVrResourceClient.isErrorPageUrl(mXBaseView.getUrl())) {
                    mJsInjectClient.highLightBelowObject(screenX, screenY,
                            XBaseConfigManager.instance().getHighlightBlurRadius(),
                            XBaseConfigManager.instance().getHighlightColor(),
                            XBaseConfigManager.instance().isEnableHighlight(),
                            XBaseConfigManager.instance().getHighlightBorderColor(),
                            XBaseConfigManager.instance().getHighlightBgColor());

                }
            }
        };
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Runs on the calling thread without posting, and does nothing before the UI client exists.
     */
    public void confirmJsModalDialogResult(String opResult, String result) {
        if (mXBaseVrUIClient != null) {
            mXBaseVrUIClient.confirmJsModalDialogResult(opResult, result);
        }
    }

    /**
     * Same pattern as confirmJsModalDialogResult, forwarding the selected indices of a select
     * popup.
     */
    public void confirmSelectPopupResult(int[] slectedIndices) {
        if (mXBaseVrUIClient != null) {
            mXBaseVrUIClient.confirmSelectPopupResult(slectedIndices);
        }
    }

    /**
     * Uses runOnUiThread, which runs at once when already on the UI thread, instead of
     * PostTaskHelper. VIDEO asks the video client for fullscreen; PANORAMA_PICTURE or
     * PANORAMA_VIDEO sends {"mMediaType":"PANORAMA_VIDEO"}-style JSON to the injected script;
     * other types do nothing here.
     */
    public void enterVrMode() {
        LogUtils.i(TAG, "[func:enterVrMode]");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;
                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "enterVrMode currentPageMediaType: " + currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseVrVideoClient.requestVideoFullscreen();
                } else if ("PANORAMA_PICTURE".equals(currentPageMediaType)
                        || ("PANORAMA_VIDEO".equals(currentPageMediaType))) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.enterVrMode(jsonObject.toString());
                }

                // When the UI client is already fullscreen, it is told again that fullscreen is on
                // for this view.
                if (mXBaseVrUIClient != null && mXBaseVrUIClient.isFullscreen()) {
                    mXBaseVrUIClient.onFullscreenToggled(mXBaseView, true);
                }
            }
        });
    }

    /**
     * Mirrors enterVrMode with the exit calls, but sends no fullscreen notification afterwards.
     */
    public void exitVrMode() {
        LogUtils.i(TAG, "[func:exitVrMode]");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;
                String currentPageMediaType = getCurrentPageMediaType();
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseVrVideoClient.exitVideoFullscreen();
                } else if ("PANORAMA_PICTURE".equals(currentPageMediaType)
                        || ("PANORAMA_VIDEO".equals(currentPageMediaType))) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.exitVrMode(jsonObject.toString());
                }
            }
        });
    }

    /**
     * Posted; the call goes to the injected script through JsInjectClient.
     */
    public void enableHighLight() {
        LogUtils.i(TAG, "[func:enableHighLight]");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseView != null;
                mJsInjectClient.enableHighLight();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }


    public void disableHighLight() {
        LogUtils.i(TAG, "[func:disableHighLight]");
        Runnable task = new Runnable() {
            public void run() {
                assert mXBaseView != null;
                mJsInjectClient.disableHighLight();
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }


    /**
     * Posted. VIDEO starts the native video client; PANORAMA_VIDEO sends JSON carrying the media
     * type to the script; any other type, PANORAMA_PICTURE included, is ignored.
     */
    public void startVideo() {
        LogUtils.i(TAG, "[func:playVideo]");
        LogUtils.i(TAG, "[func:playVideo]");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;
                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "startVideo currentPageMediaType: " + currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseVrVideoClient.startVideo();
                } else if ("PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.startVideo(jsonObject.toString());
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Same dispatch by media type as startVideo, calling the pause handlers.
     */
    public void pauseVideo() {
        LogUtils.i(TAG, "[func:pauseVideo]");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;

                String currentPageMediaType = getCurrentPageMediaType();
                LogUtils.i(TAG, "pauseVideo currentPageMediaType: " + currentPageMediaType);
                if ("VIDEO".equals(currentPageMediaType)) {
                    mXBaseVrVideoClient.pauseVideo();
                } else if ("PANORAMA_VIDEO".equals(currentPageMediaType)) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("mMediaType", currentPageMediaType);
                    mJsInjectClient.pauseVideo(jsonObject.toString());
                }

            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Runs on the calling thread without posting; getVideoCurrentPosition and isVideoPlaying below
     * work the same way.
     */
    public int getVideoDuration() {
        assert mXBaseVrVideoClient != null;
        int duration = mXBaseVrVideoClient.getVideoDuration();
        LogUtils.i(TAG, "[func:getVideoDuration] duration: " + duration);
        return duration;
    }

    public int getVideoCurrentPosition() {
        assert mXBaseVrVideoClient != null;
        int currentPosition = mXBaseVrVideoClient.getVideoCurrentPosition();
        LogUtils.i(TAG, "[func:getVideoCurrentPosition] currentPosition: " + currentPosition);
        return currentPosition;
    }

    public boolean isVideoPlaying() {
        assert mXBaseVrVideoClient != null;
        boolean isPlaying = mXBaseVrVideoClient.isVideoPlaying();
        LogUtils.i(TAG, "[func:isVideoPlaying] isPlaying: " + isPlaying);
        return isPlaying;
    }

    /**
     * Clamps to the range 0 to 1 before posting: 1.5 becomes 1 and -0.2 becomes 0, while NaN
     * passes both checks unchanged.
     */
    public void setVideoVolume(double vol) {
        LogUtils.i(TAG, "[func:setMediaVolume] vol: " + vol);
        if (vol > 1) {
            vol = 1;
        }
        else if ( vol < 0){
            vol=0;
        }
        final double finalVol = vol;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;
                mXBaseVrVideoClient.setVideoVolume(finalVol);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Posted; the position in milliseconds goes to the video client unchanged.
     */
    public void seekVideoTo(final int msec) {
        LogUtils.i(TAG, "[func:seekVideoTo] msec: " + msec);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert mXBaseVrVideoClient != null;
                mXBaseVrVideoClient.seekVideoTo(msec);
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * Returns null before the notification center exists; otherwise it returns the center's string
     * unchanged.
     */
    public String getLastPageDwellTime() {
        String jsonFormatData = null;
        if (mWebStateNotificationCenter != null) {
            jsonFormatData = mWebStateNotificationCenter.getLastPageDwellTime();
        }
        LogUtils.i(TAG, "[func:getLastPageDwellTime]" + (jsonFormatData != null ? jsonFormatData : "null"));

        return jsonFormatData;
    }

    /**
     * A null or empty result from config leaves the user agent as it is; otherwise
     * setUserAgentString is called, while createXBase used appendUserAgentString for the version
     * suffix.
     */
    private void overrideUaIfNeeded(String url) {
        // 判断是否需要Override UA
        String userAgent = XBaseConfigManager.instance().determinUserAgent(url);
        if (!TextUtils.isEmpty(userAgent)) {
            if (mXBaseView != null) {
                LogUtils.i(TAG, "[andy] setUserAgent " + userAgent);
                mXBaseView.setUserAgentString(userAgent);
            }
        }
    }

    // WebStateNotificationCenter Delegate
    @Override
    public void onBeforeNavigate(String url) {
        // Lets the configured user agent be chosen for each URL before navigation to it starts.
        overrideUaIfNeeded(url);
    }

    /**
     * Start of navigation needs no action here.
     */
    @Override
    public void onStartNavigate(String url) {

    }
}
