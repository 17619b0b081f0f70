/*
 * A Crosswalk view subclass that bridges web content and native code. Commands from the host go
 * out through WebViewJavaScriptInject as scripts that run in the page. Events coming back from the
 * JavaScript handler, the resource client and the UI client go to one optional delegate, and each
 * forwarding method logs and drops the event when no delegate is set. It also holds state shared
 * by the two clients: the last load error, the URL to refresh after a failure, and a one-shot
 * reload flag. configXBaseWebService applies the settings and registers the JavaScript handler
 * after construction.
 */
package com.bridetix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

public class XBaseWebServiceProvider extends XWalkView {

    /**
     * XBaseWebServiceProvider的业务代理工具
     */
    public interface XBaseWebServiceDelegate{

        /**
         * 嗅探到网页媒体类型的处理方法
         * @param mediaType 嗅探到的媒体类型
         */
        void onSniffedWebPageMediaType(String mediaType);

        /**
         * 用户全屏显示的操作处理方法
         */
        void onUserToggleFullScreen();

        /**
         * 用户退出全屏显示的操作处理方法
         */
        void onUserToggleExitFullScreen();

        /**
         * 进入WebVR模式的处理方法
         */
        void onActivateWebVRMode();

        /**
         * 退出WebVR模式的处理方法
         */
        void onExitWebVRMode();

        /**
         * Cardboard上触摸面板的手指悬停在WebElement上触发的事件
         * @param tag 触发悬停事件的元素标签
         */
        void onHoverEnterWebElement(String tag);

        /**
         * Cardboard上触摸面板的手指从WebElement上离开触发的事件
         * @param tag 触发悬停事件的元素标签
         */
        void onHoverExitWebElement(String tag);

        /**
         * 关于当前浏览页面信息回调
         * @param JsonInfo 浏览页面信息
         */
        void onNotifyPageViewInfo(String JsonInfo);

        /**
         * 向Java层返回当前音量
         * @param volume 当前音量
         */
        void onGetVideoVolume(double volume);

        /**
         * 关于当前视频播放状态回调
         * @param status 播放状态
         */
        void onNotifyVideoStatus(String status);
    }

    private static final String TAG = "XBase";

    /**
     * 关于全屏显示状态的标识
     */
    private boolean bIsFullscreenVideo = false;

    /**
     * 宿主Activity上下文
     */
    private Context mContext = null;

    /**
     * 服务委托实现
     */
    private XBaseWebServiceDelegate mDelegate = null;

    /**
     * Static and shared by all instances; each constructor overwrites it with the real size of the
     * default display, and getDisplayMetrics hands out this same object, so holders see later
     * updates.
     */
    private static DisplayMetrics sDisplayMetrics = new DisplayMetrics();
    /**
     * Set by the resource client to the URL that failed, and cleared to null by the UI client when
     * a page that is not an error page starts loading.
     */
    private String mRefreshUrlForLoadFailed;
    private String mResourceErrorDiscription = "";
    /**
     * Last load error reported by the resource client; the UI client copies the description into
     * the page info when a load stops, then resets both to 0 and "".
     */
    private int mResourceErrorCode = 0;
    /**
     * One-shot flag: while true, the next load failure with code -1 reloads the failing URL
     * instead of showing an error page, and the resource client then clears it.
     */
    private boolean mbIfReload = false;

    public static DisplayMetrics getDisplayMetrics() {
        return sDisplayMetrics;
    }

    /**
     * The context must be an Activity, because it is cast here to read display metrics and again
     * in onClickEvent to reach the UI thread; any other Context throws ClassCastException.
     */
    public XBaseWebServiceProvider(Context context, SurfaceTexture videoTexture, SurfaceTexture customViewTexture) {
        super(context, videoTexture, customViewTexture);
        mContext = context;
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getRealMetrics(sDisplayMetrics);

        LogUtils.i(TAG, "###############Create XBaseWebServiceProvider Object################");
    }

    /*******************************************   公共API实现    *******************************************/

    /**
     * 设置XBaseWebServiceProvider的业务服务代理实现
     * @param xBaseViewDelegate 代理实现类
     */
    public void setDelegate(XBaseWebServiceDelegate xBaseViewDelegate) {
        // May be null; each notify method checks for null before forwarding.
        mDelegate = xBaseViewDelegate;
    }

    public void setRefreshUrlForLoadFailed(String url) {
        mRefreshUrlForLoadFailed = url;
    }

    public String getRefreshUrlForLoadFailed() {
        return mRefreshUrlForLoadFailed;
    }

    /**
     * Called with a real error by the resource client and with (0, "") by the UI client after each
     * stopped load, so the values describe only the latest load.
     */
    public void setResourceErrorInfo(int errorcode, String discription) {
        mResourceErrorCode = errorcode;
        mResourceErrorDiscription = discription;
    }

    public String getResourceErrorDiscription() {
        return mResourceErrorDiscription;
    }

    public int getResourceErrorCode() {
         return mResourceErrorCode;
    }

    public void setIfReload(boolean ifReload) {
        mbIfReload = ifReload;
    }

    public boolean getIfReload() {
        return mbIfReload;
    }

    /**
     * ua must be non-null; an empty string leaves the current user agent unchanged.
     */
    public void setUA(String ua) {
        LogUtils.i(TAG, "setUA: " + ua);
        if (!ua.isEmpty()) {
            setUserAgentString(ua);
        }
    }

    /**
     * 设置此XWalkView实例的配置并注册相关需要使用的回调接口
     */
    public void configXBaseWebService() {
        // 不支持长按然后复制
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
        // Returning true consumes the long press at this view, together with the two calls above.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // 可调试构建时开放远程调试
        boolean debuggable = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // REMOTE_DEBUGGING is a process-wide Crosswalk preference, so this value applies to every
        // view, not just this one.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, debuggable);

        // 开启JavaScript支持，开启允许自行打开窗口，开启本地存储支持
        try {
            // getBridge is not public, so reflection reaches the internal settings object; if any
            // step throws, the exception is printed and any settings not yet applied keep their
            // defaults.
            Method method = XWalkView.class.getDeclaredMethod("getBridge");
            method.setAccessible(true);
            XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) method.invoke(this);
            XWalkSettings xSettings = xWalkViewBridge.getSettings();
            xSettings.setJavaScriptEnabled(true);
            xSettings.setSupportMultipleWindows(false);

            // 不使用缓存
            xSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            xSettings.setDatabaseEnabled(true);
            xSettings.setDomStorageEnabled(true);
            xSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 注册JavaScript回调的ServiceObject
        addJavascriptInterface(new JavaScriptCallbackHandler(this), JavaScriptCallbackHandler.JavaScriptCallbackObjectName);
    }

    /**
     * JavaScript对Java层发起的模拟鼠标点击事件，通常用来模拟一次将鼠标移动至指定位置然后点击事件
     * @param x 点击位置X
     * @param y 点击位置Y
     */
    public void onClickEvent(final float x, final float y) {
        // Needs the Activity context from the constructor; x and y are passed straight to
        // dispatchTouchEvent, so they are in this view's coordinates.
        if (mContext == null) {
            LogUtils.i(TAG, "[error] mainContext is null");
            return;
        }
        LogUtils.i(TAG, "onClickEvent: x = " + x + ", y = " + y + ", [call by JavaScript]");

        Activity mainActivity = (Activity) mContext;
        // Touch events must be dispatched on the UI thread, and a call from the JavaScript bridge
        // may arrive on another thread, so the tap is posted there.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A down followed at once by an up at the same point forms one tap; both events
                // use the current uptime as their down time and event time.
                MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
                dispatchTouchEvent(downEvent);
                dispatchTouchEvent(upEvent);
                LogUtils.i(TAG, "dispatch touch event");
            }
        });
    }


    /*******************************************   通知XJSDK回调接口    *******************************************/
    /**
     * 媒体资源类型回调
     * @param type 资源类型
     * @param pageStarted 是否为页面开始加载时的通知
     */
    public void setWebPageMediaType(String type, boolean pageStarted) {
        LogUtils.i(TAG, "Sniffed MediaType: " + type);
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            // A "none" result reaches the delegate only from a page start: ("none", true) resets
            // the UI, ("none", false) from a later sniff is dropped, and any other type is
            // forwarded either way.
            if (!pageStarted && type.equals("none")) {
                LogUtils.i(TAG, "mediaType is none and not page started, not notify ui");
            } else {
                mDelegate.onSniffedWebPageMediaType(type);
            }
        }
    }

    /**
     * 用户触发的全屏显示回调
     */
    public void onUserToggleFullScreen() {
        // Fired by onEnterFullscreenVideo; with no delegate the event is logged and lost, not
        // queued for a later setDelegate.
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onUserToggleFullScreen();
        }
    }

    /**
     * 用户触发的退出全屏显示回调
     */
    public void onUserToggleExitFullScreen() {
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onUserToggleExitFullScreen();
        }
    }

    /**
     * 激活WebVR模式
     */
    public void onActivateWebVRMode(){
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onActivateWebVRMode();
        }
    }

    /**
     * 退出WebVR模式
     */
    public void onExitWebVRMode(){
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onExitWebVRMode();
        }
    }

    /**
     * 通知页面当前页面信息
     */
    public void onNotifyPageViewInfo(String jsonInfo) {
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onNotifyPageViewInfo(jsonInfo);
        }
    }

    /**
     * 通知当前音量信息
     */
    public void onGetVideoVolume(double volume) {
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onGetVideoVolume(volume);
        }
    }

    /**
     * 通知当前播放视频的状态
     */
    public void onNotifyVideoStatus(String status) {
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onNotifyVideoStatus(status);
        }
    }

    /*******************************************   JS注入相关方法    *******************************************/

    /**
     * 激活WebVR模式
     */
    public void activateWebVRMode(){
        // Each command here runs a script in the current page through WebViewJavaScriptInject and
        // returns at once; none of them changes the fields of this class.
        WebViewJavaScriptInject.activateWebVRMode(this);
    }

    /**
     * 退出WebVR模式
     */
    public void exitWebVRMode(){
        WebViewJavaScriptInject.exitWebVRMode(this);
    }

    /**
     * 激活H5全屏显示模式（非系统全屏播放模式）
     */
    public void activateFullScreen(){
        WebViewJavaScriptInject.activateFullScreen(this);
    }

    /**
     * 退出H5全屏显示模式
     */
    public void exitFullScreen(){
        WebViewJavaScriptInject.exitFullScreen(this);
    }

    /**
     * 暂停网页的媒体播放操作
     */
    public void pauseMediaPlay(){
       WebViewJavaScriptInject.pauseMediaPlay(this);
    }

    /**
     * 继续网页的媒体播放操作
     */
    public void startMediaPlay(){
        WebViewJavaScriptInject.startMediaPlay(this);
    }

    /**
     * 暂停VR视频
     */
    public void pauseWebVRVideo(){
        WebViewJavaScriptInject.pauseWebVRVideo(this);
    }

    /**
     * 开始播放VR视频
     */
    public void startWebVRVideo(){
        WebViewJavaScriptInject.startWebVRVideo(this);
    }

    /**
     * 快进视频
     * @param second 快进时长
     */
    public void fastForward(int second){
        WebViewJavaScriptInject.fastForward(this, second);
    }

    /**
     * 快退视频
     * @param second 快退时长
     */
    public void fastRewind(int second){
        WebViewJavaScriptInject.fastRewind(this, second);
    }

    /**
     * 获取网页音量
     */
    public void getVideoVolume() {
        // Returns nothing directly; the page reports the volume later through onGetVideoVolume,
        // which forwards it to the delegate.
        WebViewJavaScriptInject.getVideoVolume(this);
    }


    /**
     * 设置网页音量
     * @param volume 目标音量
     */
    public void setVideoVolume(double volume) {
        WebViewJavaScriptInject.setVideoVolume(this, volume);
    }

    /**
     * Cardboard上触摸面板的手指悬停在WebElement上触发的事件
     * @param tagName 触发悬停事件的元素标签
     */
    public void notifyHoverEnterWebElement(String tagName){
        // Hover events arrive from the page side and are forwarded with the tag name unchanged.
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onHoverEnterWebElement(tagName);
        }
    }

    /**
     * Cardboard上触摸面板的手指从WebElement上离开触发的事件
     * @param tagName 触发悬停事件的元素标签
     */
    public void notifyHoverExitWebElement(String tagName){
        if (mDelegate == null) {
            LogUtils.i(TAG,"XBaseServiceProviderDelegate is null");
        } else {
            mDelegate.onHoverExitWebElement(tagName);
        }
    }

    /*******************************************   改写WebView回调     *******************************************/
    /**
     * 进入全屏视频回调
     */
    @Override
    public void onEnterFullscreenVideo() {
       LogUtils.i(TAG, "onEnterFullscreenVideo");
       // The flag is set before the delegate runs, so isFullscreenVideo already returns true
       // inside the callback.
       bIsFullscreenVideo = true;
       onUserToggleFullScreen();
    }

    /**
     * 退出全屏显示回调
     */
    @Override
    public void onExitFullscreenVideo() {
        LogUtils.i(TAG, "andy onExitFullscreenVideo");
        // Cleared before the delegate runs, for the same reason as on entry.
        bIsFullscreenVideo = false;
        onUserToggleExitFullScreen();
    }

    /**
     * 判断是否全屏显示
     */
    public boolean isFullscreenVideo(){
        // Reflects only the Crosswalk enter and exit callbacks, not the H5 full-screen mode
        // started by activateFullScreen.
        return bIsFullscreenVideo;
    }
}
