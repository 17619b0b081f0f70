/*
 * Hosts one active XBaseVrStub at a time, adding its XBaseView to the Unity activity's content
 * area and copying each ready frame from the stub into the texture Unity draws. Changes to the
 * view hierarchy, visibility and size are each wrapped in a Runnable and handed to PostTaskHelper
 * with the UI id, while renderViewContents does its work directly on the calling thread. Size is
 * kept in the Point passed to the constructor, which is stored as is, so setDisplayAreaSize also
 * changes the caller's Point. The texture binding is initialized in the constructor and released
 * in destroy, which should be the last call.
 */
package com.baidu.bbs.unityplugin.frame;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.bbs.unityplugin.WebContentsTextureBinding;
import com.baidu.bbs.unityplugin.core.XBaseVrStub;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseView;

public class XBaseVrRender {

    private static final String TAG = "UnityViewRenderer";

    /**
     * Holds -1 until renderViewContents copies a frame, then the stub's output texture id.
     */
    private int mUnityTextureId;
    private Point mViewSize;
    private Activity mUnityActivity;
    private XBaseView mCurrentXBaseView;
    private XBaseVrStub mCurrentXBaseVrStub;
    private WebContentsTextureBinding mWebContentsTextureBinding;

    public XBaseVrRender(Activity activity, Point viewSize) {
        mViewSize = viewSize;
        mUnityTextureId = -1;
        mUnityActivity = activity;
        mCurrentXBaseView = null;
        mCurrentXBaseVrStub = null;

        // Created and initialized once here; destroy releases it and sets the field to null.
        mWebContentsTextureBinding = new WebContentsTextureBinding();
        mWebContentsTextureBinding.initialize();
        LogUtils.i(TAG, "XBaseVrRender create successful!");
    }

    public void destroy() {
        assert mWebContentsTextureBinding != null;

        onActiveXBaseVrStubChanged(null);
        // The view is captured in a local before the fields are cleared, because its removal runs
        // later in a posted task, when mCurrentXBaseView is already null.
        final XBaseView xbaseView = mCurrentXBaseView;
        mCurrentXBaseVrStub = null;
        mCurrentXBaseView = null;
        if (xbaseView != null) {
            PostTaskHelper.postTask(PostTaskHelper.ID.UI, new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup)xbaseView.getParent();
                    if (parent != null) {
                        parent.removeView(xbaseView);
                    }
                }
            });
        }
        // The binding is released right away on the calling thread, not in the posted removal
        // task.
        mWebContentsTextureBinding.destroy();
        mWebContentsTextureBinding = null;
    }

    public void renderViewContents() {
        // Nothing is copied unless a stub is set and reports a frame ready.
        if (mCurrentXBaseVrStub != null && mCurrentXBaseVrStub.isFrameAvailable()) {
            try {
                int activeTextureId = mCurrentXBaseVrStub.getActiveTextureId();
                mUnityTextureId = mCurrentXBaseVrStub.getOutputTextureId();
                // Steps run in this order: the stub updates its web content, the binding copies
                // the active texture into the Unity texture, then the stub is told the update is
                // finished.
                mCurrentXBaseVrStub.updateWebContent();
                mWebContentsTextureBinding.glUpdateTexture(activeTextureId, mUnityTextureId);
                mCurrentXBaseVrStub.afterUpdateWebContent();
            } catch (Exception ex) {
                LogUtils.e(TAG, "UpdateVideoTexture exception: " + ex.getMessage());
            }
        }
    }

    /**
     * A null stub is ignored; otherwise removing the old view, swapping the fields and attaching
     * the new view all happen inside one posted task.
     */
    private void setCurrentXBaseVrStub(XBaseVrStub view) {
        final XBaseVrStub xbaseVrStub = view;
        if (view == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mCurrentXBaseVrStub != null) {
                    // The previous stub's view is expected to still be attached, since its parent
                    // is used without a null check.
                    ViewGroup parent = (ViewGroup)mCurrentXBaseView.getParent();
                    parent.removeView(mCurrentXBaseView);
                }

                mCurrentXBaseVrStub = xbaseVrStub;
                mCurrentXBaseView = mCurrentXBaseVrStub.getXBaseView();
                // The layout size is in pixels from mViewSize, so a Point of (1280, 720) gives a
                // 1280 by 720 view.
                mUnityActivity.addContentView(mCurrentXBaseView, new FrameLayout.LayoutParams(
                        mViewSize.x, mViewSize.y));
                // Posts a further task that shows the new view and gives it focus.
                setVisible(true);
            }
        };
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    public void onActiveXBaseVrStubChanged(XBaseVrStub xBaseVrStub) {
        setCurrentXBaseVrStub(xBaseVrStub);
    }

    /**
     * Only acts when a dimension differs: with 1280x720 stored, (1280, 720) does nothing, while
     * (1920, 1080) writes both values now and posts the layout update.
     */
    public void setDisplayAreaSize(int width, int height) {
        if (mViewSize.x != width || mViewSize.y != height) {
            mViewSize.x = width;
            mViewSize.y = height;
            updateViewSize();
        }
    }

    /**
     * The flag is applied inside a posted task, and nothing happens if no view is set by the time
     * it runs.
     */
    public void setVisible(boolean bValue) {
        LogUtils.i(TAG, "setVisible. bValue is: " + bValue);
        final boolean currentVisible = bValue;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mCurrentXBaseView != null) {
                    if (currentVisible) {
                        mCurrentXBaseView.setVisibility(View.VISIBLE);
                        mCurrentXBaseView.requestFocus();
                    } else {
                        // GONE rather than INVISIBLE, so the hidden view also takes no space in
                        // the layout.
                        mCurrentXBaseView.setVisibility(View.GONE);
                    }
                }
            }
        };

        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }

    /**
     * The task reads mViewSize when it runs, so the latest stored size is applied; the stub gets
     * the size only if one is set, and the layout only if a view is also set.
     */
    private void updateViewSize() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(mViewSize.x, mViewSize.y);
                if (mCurrentXBaseVrStub != null) {
                    mCurrentXBaseVrStub.setDisplayAreaSize(mViewSize.x, mViewSize.y);
                    if (mCurrentXBaseView != null) {
                        mCurrentXBaseView.setLayoutParams(params);
                    }
                }
            }
        };
        PostTaskHelper.postTask(PostTaskHelper.ID.UI, task);
    }
}
