// Stand-in for the VR player SDK (not served; no panorama renderer here): shows the panorama bitmap flat.
package com.baidu.vr.vrplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.asha.vrlib.MDVRLibrary;

public class VrImageView extends VrView {

    private ImageView imageView;

    public VrImageView(Context context) {
        super(context);
    }

    public void init(int interactiveMode, int displayMode, int projectionMode, int sourceType) {
        this.interactiveMode = interactiveMode;
        this.displayMode = displayMode;
        this.projectionMode = projectionMode;
        this.sourceType = sourceType;
        initView(Color.BLACK);
        vrLibrary = initVRLib(displayMode, interactiveMode, projectionMode);
    }

    /**
     * The bitmap goes only to this flat ImageView and never to vrLibrary, so the display,
     * interactive and projection modes change nothing that is shown. The SDK's view instead
     * projects the panorama through its renderer.
     */
    public void setBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void initView(int bgColor) {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(bgColor);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void destroyView() {
        if (imageView != null) {
            removeView(imageView);
            imageView = null;
        }
    }

    @Override
    protected MDVRLibrary initVRLib(int displayMode, int interactiveMode, int projectionMode) {
        return new MDVRLibrary(displayMode, interactiveMode, projectionMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onClickListener != null) {
            onClickListener.onClick(event);
        }
        return true;
    }

    @Override
    public void start() {
        resumeRender();
    }

    @Override
    public void stop() {
        pauseRender();
    }

    @Override
    public void pause() {
        pauseRender();
    }

    @Override
    public void destroy() {
        destroyRender();
        destroyView();
    }

    @Override
    public boolean isAllReady() {
        return vrLibrary != null;
    }
}
