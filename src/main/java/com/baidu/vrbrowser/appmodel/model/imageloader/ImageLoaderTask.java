/*
 * Decodes one bitmap off the UI thread from a resource id, a file path or an ad config's path,
 * shrinking it to fit the configured screen size and the device's GL texture limit, then hands it
 * to registered observers. Callers configure the shared instance with setContext, setPhoneHW and
 * setLoaderSrcBean before exec, which cancels any running task and starts a new InnerAsyncTask.
 * The task first decodes only the image bounds to choose an inSampleSize, then decodes the pixels.
 * onPostExecute stores a non-null result and notifies observers on the main thread. getBp reads
 * the latest task's bitmap, and release drops the task, source and observers.
 */
package com.baidu.vrbrowser.appmodel.model.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Build;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;
import com.baidu.vrbrowser.utils.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageLoaderTask {

    /**
     * Read by the task while it runs rather than copied at exec, so clearing it through release
     * makes any later step of a running task return null.
     */
    private LoaderSrcBean mSrcBean;
    private Context mContext;
    /**
     * Only stored and returned here; the loading path never reads it.
     */
    private boolean mbfirstStart = true;
    private String TAG = getClass().getSimpleName();
    /**
     * Targets for the sampling math; they stay 0 until setPhoneHW, so it must be called before
     * exec.
     */
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * The most recent task: exec replaces it, and getBp and release act on it.
     */
    private InnerAsyncTask mTask = null;
    /**
     * Notified on the main thread from onPostExecute; adding the same observer twice makes it get
     * notified twice.
     */
    private List<ImageLoaderTaskObserver>   mObservers = new ArrayList<>();
    /**
     * Created on the first getInstance call; every caller shares its source, sizes and observers.
     */
    private static ImageLoaderTask instance = null;

    /**
     * Observer interface
     * notify result for listener
     */
    public interface ImageLoaderTaskObserver{
        void loaderFinish(Bitmap bp);
    }

    private ImageLoaderTask(){
    }

    public static ImageLoaderTask getInstance(){
        if (instance == null){
            instance = new ImageLoaderTask();
        }
        return instance;
    }

    /**
     * Control read bitmap resource
     */
    public void setLoaderSrcBean(LoaderSrcBean bean){
        mSrcBean = bean;
    }
    public  LoaderSrcBean getLoaderSrcBean(){
        return mSrcBean;
    }

    public void setFirstStart(boolean bFirst){
        mbfirstStart = bFirst;
    }
    public boolean getFirstStart(){
        return mbfirstStart;
    }

    public void setContext(Context co){
        mContext = co;
    }

    /**
     * Height comes first in the argument order.
     */
    public void setPhoneHW(int nHeight, int nWidth)
    {
        mScreenHeight = nHeight;
        mScreenWidth = nWidth;
    }

    public void attachObserver(ImageLoaderTaskObserver ob){
        LogUtils.d(TAG, String.format("attachObserver"));
        mObservers.add(ob);
    }

    public void detachObserver(ImageLoaderTaskObserver ob){
        LogUtils.d(TAG, String.format("detachObserver"));
        mObservers.remove(ob);
    }

    /**
     * The previous task is cancelled so its onPostExecute never runs and only the newest load
     * notifies observers; an AsyncTask runs only once, so each call builds a new one.
     */
    public void exec(){
        LogUtils.d(TAG, String.format("exec"));
        if (mTask != null){
            LogUtils.d(TAG, String.format("InnerAsyncTask is not null, Cancel Task"));
            mTask.unInit();
        }
        mTask = new InnerAsyncTask();
        mTask.execute();
    }

    /**
     * Null until the current task finishes with a non-null bitmap, and null again after release.
     */
    public Bitmap getBp(){
        Bitmap bp = null;
        if (mTask != null){
            bp = mTask.getBp();
        }else {
            LogUtils.d(TAG, String.format("getBp error mTask is null"));
        }
        return bp;
    }
    /**
     * The instance itself remains, so a later load must set the source and attach observers again.
     */
    public void release(){
        LogUtils.d(TAG, String.format("release"));
        if (mTask != null){
            mTask.unInit();
        }
        mTask = null;
        mSrcBean = null;
        mObservers.clear();
    }


    /**
     * Task read bitmap resource background
     */
    public class InnerAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Set only in onPostExecute and only to a non-null bitmap.
         */
        private Bitmap mBitmap = null;
        private String TAG = getClass().getSimpleName();

        public InnerAsyncTask() {
        }

        /**
         * Cancels with interruption and drops any stored bitmap, so getBp returns null afterwards.
         */
        public void unInit(){
            cancel(true);
            mBitmap = null;
        }

        public Bitmap getBp(){
            return mBitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A missing source, or a type the switch does not match, leaves the result null, and
            // onPostExecute ignores it.
            LoaderSrcBean srcBean = mSrcBean;
            if (srcBean == null){ return null;}
            Bitmap bitmap = null;
            LoaderSrcBean.ImageSrcType type = srcBean.getType();
            switch (type){
                case kSID:
                    bitmap = loaderInBackgroundbyID();
                    break;
                case kSPath:
                    bitmap = loaderInBackgroundbyPath();
                    break;
                case kSAd:
                    bitmap = loaderInBackgroundbyAD();
                    break;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            super.onPostExecute(bm);
            if (bm != null){
                mBitmap = bm;
                for (ImageLoaderTaskObserver ob : mObservers){
                    ob.loaderFinish(bm);
                }
            }
        }

        private Bitmap loaderInBackgroundbyID() {
            if (mSrcBean == null){ return null;}
            Bitmap bitmap = null;
            // The options come from a separate bounds-only pass, so the source is opened twice.
            BitmapFactory.Options options = getBitmapOptionsbyPerform();
            try {
                bitmap = BitmapFactory.decodeResource(mSrcBean.getResources(), mSrcBean.getResId(), options);
            }catch (Throwable t){
                LogUtils.d(TAG, String.format("Bitmap decodeResource catch error"));
                t.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap loaderInBackgroundbyPath() {
            if (mSrcBean == null){ return null;}
            Bitmap bitmap = null;
            BitmapFactory.Options options = getBitmapOptionsbyPerform();
            try {
                bitmap = BitmapFactory.decodeFile(mSrcBean.getFilePath(), options);
            }catch (Throwable t){
                LogUtils.d(TAG, String.format("Bitmap decodeResource catch error"));
                t.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap loaderInBackgroundbyAD(){
            if (mSrcBean == null){ return null;}
            Bitmap bitmap = null;
            BitmapFactory.Options options = getBitmapOptionsbyPerform();
            try{
                // A missing ad bean raises inside the try and also ends as a null bitmap.
                AdvertisingConfigBean adBean = mSrcBean.getAdBean();
                bitmap = BitmapFactory.decodeFile(adBean.getPath(), options);
            }catch (Throwable t){
                LogUtils.d(TAG, String.format("Bitmap decodeResource catch error"));
                t.printStackTrace();
            }
            return bitmap;
        }

        /**
         * With inJustDecodeBounds set, the first decode fills only outWidth and outHeight without
         * allocating pixels. The flag is then cleared so the returned options perform the real
         * decode. Returns null when no source is set.
         */
        public BitmapFactory.Options getBitmapOptionsbyPerform() {
            LoaderSrcBean srcBean = mSrcBean;
            if (srcBean == null){ return null; }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            LoaderSrcBean.ImageSrcType type = srcBean.getType();
            switch (type){
                case kSID:
                    BitmapFactory.decodeResource(srcBean.getResources(), srcBean.getResId(), options);
                    break;
                case kSPath:
                    BitmapFactory.decodeFile(srcBean.getFilePath(), options);
                    break;
                case kSAd:
                    AdvertisingConfigBean adBean = srcBean.getAdBean();
                    BitmapFactory.decodeFile(adBean.getPath(), options);
                    break;
            }

            int reqWidth = mScreenWidth;
            int reqHeight = mScreenHeight;
            // Panoramic images target twice the screen size; a 1080x1920 screen gives 2160x3840.
            if (srcBean.getImageType() == LoaderSrcBean.ImageType.kPanoramicImage){
                reqWidth *= 2;
                reqHeight *= 2;
            }
            int nSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inSampleSize = nSampleSize;
            // Turning off density scaling keeps resource decodes from being resized, so only
            // inSampleSize changes the size.
            options.inScaled = false;
            options.inJustDecodeBounds = false;
            LogUtils.d(TAG, "BitmapFactory inSampleSize:" + options.inSampleSize);
            return options;
        }

        /**
         * Example: a 4000x4000 image with a 1080x1920 target has halves of 2000. At 1 both halves
         * exceed the target, so the value becomes 2. At 2, 1000 is not above 1920, so the loop
         * stops and returns 2.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight){
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            // Each call queries GL again; on Lollipop and above this builds and tears down an EGL
            // context.
            int nMaxSize = getMaxTextureSize();
            // A result of 0 means the query gave nothing, so no floor of 2 is applied.
            if (nMaxSize != 0 && nMaxSize <= 4096){
                inSampleSize = 2;
            }
            if (height > reqHeight || width > reqWidth){
                int halfHeight = height / 2;
                int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) > reqHeight &&
                        (halfWidth / inSampleSize) > reqWidth){
                    inSampleSize++;
                }
            }
            // The floor of 2 is forced only when no sampling was chosen, the memory figure is
            // below MIN_MEMORY_SUPPORT and either side exceeds 6000 pixels.
            long lMenorySize = StorageHelper.getTotalMemorySize(mContext) / 1024;
            LogUtils.d(TAG, String.format("getAvailableMemory: %d", lMenorySize));
            if (inSampleSize == 1 && lMenorySize < MIN_MEMORY_SUPPORT && (height > 6000 || width > 6000)) {
                inSampleSize = 2;
            }
            return inSampleSize;
        }

        /**
         * Uses the EGL path on Lollipop and above and a direct GLES10 query below.
         */
        public int getMaxTextureSize() {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ? getGLESTextureLimitEqualAboveLollipop() : getGLESTextureLimitBelowLollipop();
        }

        /**
         * The array starts at 0, so if the query writes nothing the result is 0, which
         * calculateInSampleSize treats as no limit.
         */
        private int getGLESTextureLimitBelowLollipop() {
            final int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            LogUtils.d(TAG, "BelowLollipop MaxTextureSize:" + maxSize[0]);
            return maxSize[0];
        }

        /**
         * Creates a throwaway 64x64 pbuffer and a GLES 1 context only so the GL_MAX_TEXTURE_SIZE
         * query has a current context. Everything is torn down before returning.
         */
        private int getGLESTextureLimitEqualAboveLollipop() {
            //获取显示设备
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            //version中存放着EGL版本号
            int[] vers = new int[2];
            //初始化EGL
            egl.eglInitialize(dpy, vers);
            EGLConfig config;
            //构造需要的配置列表
            int[] attrib_list = {EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
            //EGLConfig对象
            EGLConfig[] configs = new EGLConfig[1];
            int[] num_config = new int[1];
            // Asks for at most one RGB, pbuffer-capable config; num_config reports how many
            // matched.
            egl.eglChooseConfig(dpy, attrib_list, configs, 1, num_config);
            if (num_config[0] == 0) {
                LogUtils.e(TAG, "TROUBLE! No config found");
            }

            config = configs[0];
            EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, new int[]{EGL10.EGL_WIDTH,
                    64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE});
            //创建渲染上下文
            EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE});
            //将设备和上下文与EGLSurface进行关联
            egl.eglMakeCurrent(dpy, surf, surf, ctx);
            final int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            // Unbinds first, so the surface and context are not current on this thread when they
            // are destroyed.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(dpy, surf);
            egl.eglDestroyContext(dpy, ctx);
            egl.eglTerminate(dpy);
            LogUtils.d(TAG, "EqualAboveLollipop MaxTextureSize:" + maxSize[0]);
            return maxSize[0];
        }
    }

    /**
     * Compared with getTotalMemorySize(...) divided by 1024.
     */
    private static final long MIN_MEMORY_SUPPORT = 3000000;
}
