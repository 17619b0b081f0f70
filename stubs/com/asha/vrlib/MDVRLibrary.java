// Stand-in for the MD360 panorama renderer (not served; no renderer here): keeps the modes and pinch scale it is given.
package com.asha.vrlib;

import android.app.Activity;

import com.baidu.vr.model.Screen;
import com.baidu.vr.model.Viewer;

public class MDVRLibrary {

    private int displayMode;
    private int interactiveMode;
    private int projectionMode;
    private boolean antiDistortionEnabled;
    private float pinchScale = 1f;

    public MDVRLibrary(int displayMode, int interactiveMode, int projectionMode) {
        this.displayMode = displayMode;
        this.interactiveMode = interactiveMode;
        this.projectionMode = projectionMode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public boolean isAntiDistortionEnabled() {
        return antiDistortionEnabled;
    }

    public void setAntiDistortionEnabled(boolean antiDistortionEnabled) {
        this.antiDistortionEnabled = antiDistortionEnabled;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        displayMode = mode;
    }

    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public void switchScreenDevice(Screen screen) {
    }

    public void switchViewerDevice(Viewer viewer) {
    }

    public void setCameraAngle(float x, float y, float z) {
    }

    public void setPinchEnabled(boolean enabled) {
    }

    public void setPinchScale(float scale) {
        pinchScale = scale;
    }

    public float getPinchScale() {
        return pinchScale;
    }

    public void setPreserveGLThreadOnDetach(boolean preserveGLThreadOnDetach) {
    }

    public float getRenderFps() {
        return 0;
    }

    public float getRenderLoopTime() {
        return 0;
    }

    public float getMaxRenderLoopTime() {
        return 0;
    }

    /**
     * This stub does nothing here. The library's onResume and onPause resume and pause its GL
     * surfaces.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onOrientationChanged(Activity activity) {
    }
}
