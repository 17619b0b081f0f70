package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseView;

/**
 * Shows the current XBase3DView's XBaseView over the Unity activity, at the display area size, and
 * copies its newest web frame into the Unity texture. View changes run on the UI thread, the frame
 * copy on the thread that calls renderViewContents (Unity's render thread).
 */
public class ViewRendererUnity {
    private static final String TAG = "ViewRendererUnity";

    private final Activity mActivity;
    private final int mUnityTextureId;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private WebContentsTextureBinding mWebContentsTextureBinding;
    private XBase3DView mCurrentXBase3DView;
    private XBaseView mCurrentXBaseView;

    public ViewRendererUnity(Activity activity, int unityTextureId, int screenWidth, int screenHeight,
                             int displayWidth, int displayHeight) {
        mActivity = activity;
        mUnityTextureId = unityTextureId;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
        mWebContentsTextureBinding = new WebContentsTextureBinding();
        mWebContentsTextureBinding.initialize();
    }

    /**
     * Does nothing until a view is set and has a new frame. A failed copy is logged and dropped.
     */
    public void renderViewContents() {
        XBase3DView view = mCurrentXBase3DView;
        if (view != null && view.isFrameAvailable()) {
            try {
                view.updateWebContent();
                mWebContentsTextureBinding.glUpdateTexture(view.getActiveTextureId(), mUnityTextureId);
                view.afterUpdateWebContent();
            } catch (Exception e) {
                LogUtils.e(TAG, "renderViewContents exception: " + e.getMessage());
            }
        }
    }

    /**
     * Replaces the shown view; null only removes the current one.
     */
    public void setCurrentXBase3DView(final XBase3DView xBase3DView) {
        mCurrentXBase3DView = xBase3DView;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentXBaseView != null && mCurrentXBaseView.getParent() != null) {
                    ((ViewGroup) mCurrentXBaseView.getParent()).removeView(mCurrentXBaseView);
                }
                mCurrentXBaseView = xBase3DView != null ? xBase3DView.getXBaseView() : null;
                if (mCurrentXBaseView != null) {
                    mActivity.addContentView(mCurrentXBaseView,
                            new FrameLayout.LayoutParams(mDisplayWidth, mDisplayHeight));
                }
            }
        });
    }

    public void setDisplayAreaSize(final int width, final int height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDisplayWidth = width;
                mDisplayHeight = height;
                if (mCurrentXBaseView != null) {
                    mCurrentXBaseView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                }
            }
        });
    }

    /**
     * A shown view also takes the focus.
     */
    public void setVisible(final boolean visible) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentXBaseView != null) {
                    mCurrentXBaseView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        mCurrentXBaseView.requestFocus();
                    }
                }
            }
        });
    }

    public void destroy() {
        mWebContentsTextureBinding.destroy();
        mWebContentsTextureBinding = null;
    }
}
