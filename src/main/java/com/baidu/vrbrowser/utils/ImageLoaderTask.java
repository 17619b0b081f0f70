/*
 * Decodes one drawable resource into a Bitmap on an AsyncTask, choosing a downsampling factor from
 * screen size, total RAM and the GL maximum texture size, and hands the result to registered
 * observers. A process-wide singleton holds the inputs (resources, resource id, screen size) that
 * the non-static InnerAsyncTask reads while it runs, so they must be set before exec. exec cancels
 * any previous task and starts a new one; observers belong to that task, so they must be attached
 * after exec and are lost on the next exec or release. getBp returns null until a decode has
 * finished successfully.
 */
package com.baidu.vrbrowser.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;

import com.baidu.sw.library.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageLoaderTask {

    private static ImageLoaderTask instance = null;
    private String TAG = getClass().getSimpleName();
    private InnerAsyncTask mTask = null;
    private Resources mRes = null;
    private Integer mResId = 0;
    private boolean mbfirstStart = true;
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Compared with the MemTotal figure read from /proc/meminfo, which Linux gives in kB, so
     * devices reporting less than this are treated as low on memory.
     */
    private static final int MIN_MEMORY_SUPPORT = 2048000;

    public interface ImageLoaderTaskObserver {
        void bitmapInitFinish (Bitmap bp);
    }

    /**
     * Lazily creates the single instance; every caller shares its inputs and its current task.
     */
    public static ImageLoaderTask getInstance() {
        if (instance == null) {
            instance = new ImageLoaderTask();
        }
        return instance;
    }

    public void setFirstStart(boolean bFirst) {
        mbfirstStart = bFirst;
    }

    public boolean getFirstStart() {
        return mbfirstStart;
    }

    /**
     * Stores the screen dimensions whose product drives the sample size; if never called the
     * product is 0, which selects the heaviest downsampling of 3.
     */
    public void setSlowPhone(int nHeight, int nWidth) {
        mScreenHeight = nHeight;
        mScreenWidth = nWidth;
    }

    public void setRes(Resources res) {
        mRes = res;
    }

    public void setResId(Integer resId) {
        mResId = resId;
    }

    private ImageLoaderTask() {

    }

    public class InnerAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        private List<ImageLoaderTaskObserver> mObservers = new ArrayList<>();
        private Bitmap mBitmap = null;
        private String TAG = getClass().getSimpleName();

        public void attachObserver(ImageLoaderTaskObserver ob) {
            LogUtils.d(TAG, String.format("InnerAsyncTask attachObserver"));
            mObservers.add(ob);
        }

        public void detachObserver(ImageLoaderTaskObserver ob) {
            LogUtils.d(TAG, String.format("InnerAsyncTask detachObserver"));
            mObservers.remove(ob);
        }

        /**
         * cancel(true) keeps AsyncTask from calling onPostExecute, so observers of a cancelled
         * task are never notified; clearing the list and the bitmap drops those references too.
         */
        public void unInit() {
            cancel(true);
            mObservers.clear();
            mBitmap = null;
        }

        public Bitmap getBp() {
            return mBitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bp = null;
            // Without resources or a nonzero id nothing is decoded and the result is null, so
            // observers are not called.
            if (mRes != null && mResId != 0) {
                long l = getTotalMemorySize();
                int nSampleSize = 1;
                int size = getMaxTextureSize();
                // A max texture size of 0 is treated as unknown and leaves the factor at 1; a
                // limit of 4096 or less halves the image. The screen checks below can overwrite
                // this value.
                if (size != 0 && size <= 4096) {
                    nSampleSize = 2;
                }

                // The screen pixel count wins over the texture result: 480x800 = 384000 gives 3,
                // 1080x1920 = 2073600 gives 2, and 1440x2560 = 3686400 keeps the texture-based
                // factor unless RAM is under MIN_MEMORY_SUPPORT, which forces 2.
                if (mScreenWidth * mScreenHeight < 560000) {
                    nSampleSize = 3;
                } else if (mScreenWidth * mScreenHeight < 2112000 || l < MIN_MEMORY_SUPPORT) {
                    nSampleSize = 2;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = nSampleSize;
                // inScaled false decodes at the resource's stored pixel size without density
                // scaling, so only inSampleSize shrinks the bitmap.
                opts.inScaled = false;
                LogUtils.d(TAG, "BitmapFactory inSampleSize:" + opts.inSampleSize);
                opts.inJustDecodeBounds = false;
                try {
                    bp = BitmapFactory.decodeResource(mRes, mResId, opts);
                } catch (Throwable e) {
                    LogUtils.d(TAG, String.format("Bitmap decodeResource catch error"));
                    e.printStackTrace();
                }
            }
            return bp;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            super.onPostExecute(bm);
            // Runs on the main thread; only a non-null bitmap is stored and broadcast, so a failed
            // decode leaves getBp returning null and calls no observer.
            if (bm != null) {
                mBitmap = bm;
                for (ImageLoaderTaskObserver ob : mObservers) {
                    ob.bitmapInitFinish(bm);
                }
            }
        }

        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // 源图片的高度和宽度
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            // 计算出实际宽高和目标宽高的比率
            while ((width / inSampleSize) > reqWidth * 5) {
                inSampleSize++;
            }
            return inSampleSize;
        }

        /**
         * 获取RAM的大小
         */
        private long getTotalMemorySize() {

            String dir = "/proc/meminfo";

            try {
                FileReader fr = new FileReader(dir);
                BufferedReader br = new BufferedReader(fr, 2048);
                String memoryLine = br.readLine();
                // Reads only the first line, keeps the text from "MemTotal:" on and strips every
                // non-digit, so "MemTotal: 3809368 kB" yields 3809368.
                String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
                br.close();
                return Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An IOException ends here with 0, which the sample-size check counts as low memory.
            return 0;
        }

        public int getMaxTextureSize() {
            // On Lollipop and later the query builds its own temporary EGL context; earlier
            // versions query GL directly against whatever context is current on the calling
            // thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getGLESTextureLimitEqualAboveLollipop();
            }
            return getGLESTextureLimitBelowLollipop();
        }

        private int getGLESTextureLimitBelowLollipop() {
            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            LogUtils.d(TAG, "BelowLollipop MaxTextureSize:" + maxSize[0]);
            return maxSize[0];
        }

        private int getGLESTextureLimitEqualAboveLollipop() {
            // glGetIntegerv needs a current GL context, so this sets up a throwaway one:
            // initialize the default display, pick an RGB pbuffer config, create a 64x64 pbuffer
            // and a version-1 context, and make them current before the query.
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] vers = new int[2];
            egl.eglInitialize(dpy, vers);

            int[] configAttr = {
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
            if (numConfig[0] == 0) {
                LogUtils.e(TAG, "TROUBLE! No config found");
            }
            EGLConfig config = configs[0];

            int[] surfAttr = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };

            EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);

            final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
            int[] ctxAttrib = {
                    EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };
            EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

            egl.eglMakeCurrent(dpy, surf, surf, ctx);

            int[] maxSize = new int[1];

            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // Unbinds before destroying the surface and context, then terminates the display, so
            // no EGL state outlives the query.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(dpy, surf);
            egl.eglDestroyContext(dpy, ctx);
            egl.eglTerminate(dpy);


            LogUtils.d(TAG, "EqualAboveLollipop MaxTextureSize:" + maxSize[0]);
            return maxSize[0];
        }
    }

    /**
     * Does nothing before exec has created a task, so an observer attached earlier is silently
     * dropped.
     */
    public void attachObserver(ImageLoaderTaskObserver ob) {
        if (mTask != null) {
            LogUtils.d(TAG, String.format("attachObserver"));
            mTask.attachObserver(ob);
        }
    }

    public void detachObserver(ImageLoaderTaskObserver ob) {
        if (mTask != null) {
            mTask.detachObserver(ob);
        }
    }

    /**
     * Any running task is cancelled and its observers cleared, so callers must re-attach observers
     * after each exec.
     */
    public void exec() {
        LogUtils.d(TAG, String.format("exec"));
        if (mTask != null) {
            LogUtils.d(TAG, String.format("InnerAsyncTask is not null, Cancel Task"));
            mTask.unInit();
        }

        mTask = new InnerAsyncTask();
        mTask.execute();
    }

    public Bitmap getBp() {
        Bitmap bp = null;
        if (mTask != null) {
            bp = mTask.getBp();
        } else {
            LogUtils.d(TAG, String.format("getBp error mTask is null"));
        }
        return bp;
    }

    /**
     * Cancels the task and clears the resource inputs while keeping screen size and the
     * first-start flag; setRes and setResId must be called again before the next exec decodes
     * anything.
     */
    public void release() {
        LogUtils.d(TAG, String.format("release"));
        if (mTask != null) {
            mTask.unInit();
        }
        mTask = null;
        mRes = null;
        mResId = 0;
    }
}
