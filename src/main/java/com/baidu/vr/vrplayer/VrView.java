/*
 * Abstract FrameLayout base for VR player views, with subclasses building the display view and the
 * MDVRLibrary that drives rendering. Both constructors walk the Context down to its Activity and
 * refuse any other host, because mode switches and lifecycle calls on the library all take that
 * Activity. Almost every public method forwards to vrLibrary only when it is non-null and
 * otherwise returns a fixed default (0, false or -1), so calls made before a subclass creates the
 * library, or after destroyRender, do nothing. curRenderState pairs resume and pause calls so the
 * library's onResume and onPause alternate.
 */
package com.baidu.vr.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.asha.vrlib.MDGLSurfaceView;
import com.asha.vrlib.MDVRLibrary;
import com.baidu.vr.model.Screen;
import com.baidu.vr.model.Viewer;
import com.google.android.apps.muzei.render.GLTextureView;

public abstract class VrView extends FrameLayout {

    private static final String TAG = "VrView";

    /*
     * 当前VR view处于的渲染状态
     */
    enum RenderState {
        PAUSED,
        RESUMED
    }

    /*
     * 当前的渲染状态
     */
    protected RenderState curRenderState = RenderState.PAUSED;

    /*
     * 当前显示模式
     */
    protected int displayMode;

    /*
     * 当前播放类型
     */
    protected int projectionMode;

    /*
     * 当前观看模式
     */
    protected int interactiveMode;

    /*
     * 当前播放器的类型
     */
    protected int viewType;

    /*
     * 当前资源类型
     */
    protected int sourceType;

    /**
     * Set once by the constructors; stays null when the view is built in the layout editor.
     */
    protected Activity activity;
    protected Context appContext;

    protected GLTextureView glTextureView;
    protected MDGLSurfaceView glSurfaceView;

    /*
     * VR总控
     */
    protected MDVRLibrary vrLibrary;

    /*
     * 有关player的上报工具类
     */
    protected ReportUtils reportUtils = new ReportUtils();

    /*
     * 点击监听器
     */
    protected OnClickListener onClickListener;

    /*
     * 错误监听器
     */
    protected OnErrorListener onErrorListener;

    /*
     * 缩放监听器
     */
    protected OnPinchScaleListener onPinchListener;

    /**
     * 初始化显示view，由子类实现
     */
    protected abstract void initView(int bgColor);

    /**
     * 销毁显示view，由子类实现
     */
    protected abstract void destroyView();

    /**
     * 创建vrlibrary对象，由子类实现
     */
    protected abstract MDVRLibrary initVRLib(final int displayMode, final int interactiveMode,
            final int projectionMode);

    public VrView(Context context) {
        super(context);
        // In the layout editor there is no real Activity, so the check that would throw is skipped
        // and activity stays null.
        if (isInEditMode()) {
            return;
        }
        checkContextIsActivity(context);
    }

    public VrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        checkContextIsActivity(context);
    }

    private void checkContextIsActivity(Context context) {
        Activity activity = scanForActivity(context);
        // instanceof is false for null, so this throws both when no Activity was found and for
        // plain non-Activity contexts.
        if (!(activity instanceof Activity)) {
            throw new RuntimeException("Context must be an instance of activity");
        }
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Unwraps ContextWrapper layers one getBaseContext at a time, for example a
     * ContextThemeWrapper around an Activity yields that Activity; a null context or a base
     * context that is neither Activity nor wrapper gives null.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;
    }

    /**
     * Goes through the static LogUtils call, not through this view or its library.
     */
    public void setLogLevel(int level) {
        LogUtils.setLogLevel(level);
    }

    /**
     * 根据source type获取播放类型
     */
    protected int getProperProjectionMode(int sourceType) {
        // Any sourceType without a case, such as 0 or 4, keeps this default; for example 3 gives
        // 214 and 6 gives 212.
        int ret = 201;
        switch (sourceType) {
            case 1:
                ret = 207;
                break;
            case 2:
                ret = 215;
                break;
            case 3:
                ret = 214;
                break;
            case 5:
                ret = 213;
                break;
            case 6:
                ret = 212;
                break;
        }

        return ret;
    }

    /**
     * 注册view级别的点击监听器
     */
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * 注册错误监听器
     */
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * 注册双指缩放监听器
     */
    public void setOnPinchScaleListener(OnPinchScaleListener listener) {
        onPinchListener = listener;
    }

    /**
     * 返回当前观看模式
     */
    public int getInteractiveMode() {
        // The getters report the library's own current value; with no library they give 0, which
        // callers cannot tell apart from a real mode value of 0.
        if (vrLibrary != null) {
            return vrLibrary.getInteractiveMode();
        }
        return 0;
    }

    /**
     * 返回当前显示模式
     */
    public int getDisplayMode() {
        if (vrLibrary != null) {
            return vrLibrary.getDisplayMode();
        }
        return 0;
    }

    /**
     * 返回当前播放类型
     */
    public int getProjectionMode() {
        if (vrLibrary != null) {
            return vrLibrary.getProjectionMode();
        }
        return 0;
    }

    /**
     * 返回当前是否开启了抗扭曲
     */
    public boolean isAntiDistortionEnabled() {
        if (vrLibrary != null) {
            return vrLibrary.isAntiDistortionEnabled();
        }
        return false;
    }

    /**
     * 切换观看模式
     */
    public void switchInteractiveMode(int interactiveMode) {
        // Without a library the request is dropped entirely and the stored field is left unchanged
        // as well.
        if (vrLibrary != null) {
            Log.d(TAG, "switchInteractiveMode:" + interactiveMode);
            this.interactiveMode = interactiveMode;
            vrLibrary.switchInteractiveMode(activity, interactiveMode);
        }
    }

    /**
     * 切换显示模式
     */
    public void switchDisplayMode(int displayMode) {
        if (vrLibrary != null) {
            Log.d(TAG, "switchDisplayMode:" + displayMode);
            this.displayMode = displayMode;
            vrLibrary.switchDisplayMode(activity, displayMode);
        }
    }

    /**
     * 切换播放类型
     */
    public void switchProjectionMode(int projectionMode) {
        if (vrLibrary != null) {
            Log.d(TAG, "switchProjectionMode:" + projectionMode);
            this.projectionMode = projectionMode;
            vrLibrary.switchProjectionMode(activity, projectionMode);
        }
    }

    /**
     * 设置是否需要开启逆畸变
     */
    public void setAntiDistortionEnabled(boolean antiDistortionEnabled) {
        if (vrLibrary != null) {
            this.vrLibrary.setAntiDistortionEnabled(antiDistortionEnabled);
        }
    }

    /**
     * 设置屏幕模式
     */
    public void switchScreenDevice(Screen screen) {
        if (vrLibrary != null) {
            vrLibrary.switchScreenDevice(screen);
        }
    }

    /**
     * 设置头盔模式
     */
    public void switchViewerDevice(Viewer viewer) {
        if (vrLibrary != null) {
            vrLibrary.switchViewerDevice(viewer);
        }
    }

    /**
     * 设置相机角度
     */
    public void setCameraAngle(float x, float y, float z) {
        if (vrLibrary != null) {
            vrLibrary.setCameraAngle(x, y, z);
        }
    }

    /**
     * 设置是否开启手势缩放
     */
    public void setPinchEnabled(boolean enabled) {
        if (vrLibrary != null) {
            vrLibrary.setPinchEnabled(enabled);
        }
    }

    /**
     * 设置手势图像缩放
     */
    public void setPinchScale(float scale) {
        if (vrLibrary != null) {
            vrLibrary.setPinchScale(scale);
        }
    }

    /**
     * 获得手势图像缩放值
     */
    public float getPinchScale() {
        if (vrLibrary != null) {
            return vrLibrary.getPinchScale();
        }
        // -1 is returned when no library exists, which no call here would set as a scale.
        return -1f;
    }

    /**
     * 设置detach时是否保留render线程
     */
    public void setPreserveGLThreadOnDetach(boolean preserveGLThreadOnDetach) {
         if ( vrLibrary != null ){
             vrLibrary.setPreserveGLThreadOnDetach(preserveGLThreadOnDetach);
         }
    }

    /**
     * 获得Render线程渲染频率
     */
    public float getRenderFps(){
        if ( vrLibrary != null ){
            return vrLibrary.getRenderFps();
        }
        return 0;
    }

    /**
     * 获取Render线程渲染一次时间
     */
    public float getRenderLoopTime(){
        if ( vrLibrary != null ){
            return vrLibrary.getRenderLoopTime();
        }
        return 0;
    }

    /**
     * 获取Render线程渲染最大一次时间
     */
    public float getMaxRenderLoopTime(){
        if ( vrLibrary != null ){
            return vrLibrary.getMaxRenderLoopTime();
        }
        return 0;
    }

    /**
     * 通知屏幕方向发生了改变
     */
    public void onOrientationChanged() {
        if (vrLibrary != null) {
            vrLibrary.onOrientationChanged(activity);
        }
    }

    /**
     * 当前resume360渲染线程
     */
    public void resumeRender() {
        // Calling twice in a row reaches onResume only once, because the state becomes RESUMED
        // after the first call.
        if (vrLibrary != null && curRenderState == RenderState.PAUSED) {
            Log.d(TAG, "resumeRender");
            vrLibrary.onResume(activity);
            curRenderState = RenderState.RESUMED;
        }
    }

    /**
     * 当前pause360渲染线程
     */
    public void pauseRender() {
        // Only a RESUMED view is paused, so a pause before any resume, or a repeated pause, is
        // ignored.
        if (vrLibrary != null && curRenderState == RenderState.RESUMED) {
            Log.d(TAG, "pauseRender");
            vrLibrary.onPause(activity);
            curRenderState = RenderState.PAUSED;
        }
    }

    /**
     * 销毁开启的360资源
     */
    public void destroyRender() {
        // After this vrLibrary is null, so every forwarding method becomes a no-op until a new
        // library is assigned; resetting to PAUSED lets resumeRender work on that new library.
        if (vrLibrary != null) {
            Log.d(TAG, "destroyRender");
            vrLibrary.onDestroy(activity);
            vrLibrary = null;
            curRenderState = RenderState.PAUSED;
        }
    }

    /**
     * 开始
     */
    public abstract void start();

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 是否播放器初始化完成
     */
    public abstract boolean isAllReady();

    /**
     * Member interface that hides the inherited View.OnClickListener inside this class; it
     * receives the raw MotionEvent.
     */
    public interface OnClickListener {

        void onClick(MotionEvent event);

    }

    public interface OnErrorListener {

        /**
         * Two int codes are passed to the listener as they are.
         */
        void onError(int what, int extra);
    }

    public interface OnPinchScaleListener {
        /**
         * Receives a float distance for a two-finger pinch.
         */
        void onPinchScale(float distance);
    }

}
