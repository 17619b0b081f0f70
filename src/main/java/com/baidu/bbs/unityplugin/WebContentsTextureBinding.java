/*
 * Copies a source GL texture into a destination texture through native code and keeps one native
 * framebuffer handle per destination texture id. initialize runs the native setup once, guarded by
 * a static flag. glUpdateTexture looks up or creates the framebuffer for the destination, then
 * asks native code to do the update. destroy releases every cached framebuffer.
 * generateExternalTexture is a separate helper that creates an external OES texture.
 */
package com.baidu.bbs.unityplugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

public class WebContentsTextureBinding {

    private static final String TAG = "WebContentsTexture";
    private int mFBO = 0;
    /**
     * Static, so it is shared by every instance: once one binding has run nativeInit, later
     * instances skip it.
     */
    private static boolean sInitProgram = false;
    /**
     * Maps a destination texture id to the handle returned by nativeBindTexture; entries stay
     * until destroy clears them.
     */
    private HashMap<Integer, Integer> mTexObj2FboMap = new HashMap<Integer, Integer>();

    static {
        // Runs when the class loads, so the native library is present before any native method
        // here can be called.
        System.loadLibrary("nativeRender");
    }

    public WebContentsTextureBinding() {
    }

    public void initialize() {
        synchronized (this) {
            if (!sInitProgram) {
                Log.e(TAG, "Init Program!");
                sInitProgram = true;
                nativeInit();
            }
        }
    }

    public void destroy() {
        // A zero handle is skipped and never passed to native deletion.
        for (int fbo : mTexObj2FboMap.values()) {
            if (fbo != 0) {
                nativeDeleteBindBuffer(fbo);
            }
        }
        mTexObj2FboMap.clear();
        // Clearing mFBO as well leaves no handle from a deleted buffer behind.
        mFBO = 0;
    }

    /**
     * Needs a current GL context: it creates one texture with linear filtering and clamp-to-edge
     * wrapping, then unbinds it before returning its id.
     */
    public static int generateExternalTexture() {
        int[] texIds = new int[1];
        GLES20.glGenTextures(1, texIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texIds[0]);

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texIds[0];
    }

    public void glUpdateTexture(int srcTexID, int desTexID) {
        // Only the first update for a destination creates a framebuffer; for example, two calls
        // with destination 5 run nativeBindTexture once and reuse the cached handle the second
        // time.
        if (this.mTexObj2FboMap.containsKey(desTexID)) {
            this.mFBO = mTexObj2FboMap.get(desTexID);
        } else {
            this.mFBO = nativeBindTexture(desTexID);
            this.mTexObj2FboMap.put(desTexID, mFBO);
        }
        nativeUpdateTexture(this.mFBO, srcTexID, desTexID);
    }

    private native void nativeInit();
    private native void nativeDeleteBindBuffer(int fbo);
    private native int nativeBindTexture(int texID);
    private native void nativeUpdateTexture(int fbo, int src, int dst);
}
