/*
 * Produces thumbnail bitmaps for local video files and keeps them on disk and, for loads tied to
 * an ImageView, in memory. A public call starts a ThumbnailTask on a thread pool. Its background
 * step first checks the in-memory map keyed by file name and size. It then tries a PNG under
 * thumbnailDir, and only if that is absent or cannot be decoded does it grab a frame with
 * IjkMediaPlayer, scale it and write it back as PNG on a file-write thread. The result reaches the
 * listener on the main thread in onPostExecute, and the map, shared by all tasks, is guarded by
 * lock.
 */
package com.baidu.vrbrowser.common.localvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoThumbnailLoader {
    private static final String LOG_TAG = "VideoThumbnailLoader";
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static VideoThumbnailLoader INSTANCE = new VideoThumbnailLoader();

    /**
     * Guards every read and write of thumbnailCache, since tasks run on pool threads while
     * clearCache may be called from any thread.
     */
    private final Object lock = new Object();
    File thumbnailDir = new File(AppConstants.localVideoIconPath, "thumbnail");
    /**
     * Filled only by tasks that were given an ImageView, so preloads leave their result on disk
     * only.
     */
    private final HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();

    public static VideoThumbnailLoader getInstance(){
        return INSTANCE;
    }

    private  VideoThumbnailLoader(){
    }

    /**
     * Runs on fileReadExecutor; an exception while starting the task is only logged, and the
     * listener is then never called.
     */
    public void loadThumbnail(final String videoUrl, final ImageView imageView, final int width, final int height, final ThumbnailListener thumbnailListener) {
        try {
            new ThumbnailTask(videoUrl,imageView, width, height,thumbnailListener).executeOnExecutor(ThreadPoolService.fileReadExecutor);
        }catch (Exception e){
            LogUtils.error(LOG_TAG, "thumbnailload exception:" + e.getMessage());
        }
    }

    /**
     * Computes the path without touching the disk, so the file may not exist yet; e.g.
     * "/sdcard/a/clip.mp4" at 320 and 180 gives thumbnailDir plus "/clip.mp4_320_180.png".
     */
    public String getThumbnailPath(final String videoUrl, final int width, final int height){
        return getThumbnailFilePath(videoUrl, String.valueOf(width), String.valueOf(height));
    }

    // Generates the thumbnail file in the background, without a listener
    public void preloadThumbnail(final String videoUrl, final int width, final int height){
        try {
            // Uses commonExecutor and a null ImageView, so the bitmap is written to disk but not
            // kept in memory.
            new ThumbnailTask(videoUrl,null, width, height, null).executeOnExecutor(ThreadPoolService.commonExecutor);
        }catch (Exception e){
            LogUtils.error(LOG_TAG, "thumbnailload exception:" + e.getMessage());
        }
    }

    /**
     * Drops only the in-memory bitmaps; the PNG files stay and are decoded again on the next load.
     */
    public void clearCache() {
        synchronized (lock) {
            thumbnailCache.clear();
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Set only on a memory-cache miss, so a cache hit passes null to the listener as
         * thumbnailUrl.
         */
        private String thumbnailFileName;
        private final String videoUrl;
        private final ImageView imageView;
        private final int width;
        private final int height;

        private final ThumbnailListener listener;

        public ThumbnailTask(final String videoUrl, final ImageView imageView, final int width, final int height, final ThumbnailListener thumbnailListener) {
            this.videoUrl = videoUrl;
            this.imageView = imageView;
            this.width = width;
            this.height = height;
            listener = thumbnailListener;
        }

        /**
         * A task built this way has no ImageView and therefore never stores into the memory cache.
         */
        public ThumbnailTask(final String videoUrl, final int width, final int height, final ThumbnailListener thumbnailListener) {
            this.videoUrl = videoUrl;
            this.imageView = null;
            this.width = width;
            this.height = height;
            listener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        protected Bitmap decodeThumbnail() {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(videoUrl)) {
                //1.同步从缓存中查找
                String bitmapKey = buildCacheKey(videoUrl, Integer.toString(width), Integer.toString(height));
                synchronized (lock) {
                    bitmap = thumbnailCache.get(bitmapKey);
                }

                // A recycled bitmap can no longer be drawn, so it counts as a miss and is rebuilt.
                if (null == bitmap || bitmap.isRecycled()) {
                    String fineName = getThumbnailFilePath(videoUrl, Integer.toString(width), Integer.toString(height));
                    thumbnailFileName = fineName;
                    File mFile = new File(fineName);

                    if (mFile != null && mFile.exists()) {
                        try {
                            bitmap = BitmapFactory.decodeFile(mFile.getPath());
                            // A file that exists but does not decode is regenerated from the video
                            // and overwritten.
                            if (null == bitmap) {
                                bitmap = createVideoThumbnail(videoUrl, width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
                                saveBitmap(fineName,bitmap,Bitmap.CompressFormat.PNG);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        bitmap = createVideoThumbnail(videoUrl, width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
                        //缓存生成
                        if (null != bitmap) {
                            saveBitmap(fineName,bitmap,Bitmap.CompressFormat.PNG);
                        }
                    }

                    // Memory caching is tied to having an ImageView, which keeps background
                    // preloads from filling the map.
                    if (null != bitmap && null != imageView) {
                        synchronized (lock) {
                            thumbnailCache.put(bitmapKey, bitmap);
                        }
                    }
                }
            }

            return bitmap;
        }

        /**
         * Called on the main thread from onPostExecute; the listener also gets a null result, so
         * it must handle a failed load.
         */
        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);

            if (listener != null) {
                listener.onThumbnailLoaded(videoUrl, thumbnailFileName,imageView, result);
            }
        }

    }

    /**
     * The player is released in finally even when setDataSource throws, and a null frame skips
     * scaling and returns null.
     */
    private Bitmap createVideoThumbnail(String url, int width, int height,int kind){
        Bitmap bitmap = null;

        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        try {
            ijkMediaPlayer.setDataSource(ProcessUtils.getAppContext(), Uri.fromFile(new File(url)));
            bitmap = ijkMediaPlayer.getThumbnail();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ijkMediaPlayer.release();
        }

        if (null != bitmap) {
            // Scales to exactly width by height without keeping the aspect ratio; e.g. a 1920x1080
            // frame with 200 and 200 becomes 200x200.
            bitmap = Bitmap.createScaledBitmap(bitmap,width, height,false);
        }

        return bitmap;
    }

    /**
     * thumbnailUrl is the PNG path, or null when the bitmap came from memory; bitmap may be null.
     */
    public interface ThumbnailListener {
        void onThumbnailLoaded(String videoUrl,String thumbnailUrl, ImageView imageView, Bitmap bitmap);
    }

    private String buildCacheKey(String videoUrl, String width, String height) {
        // Only the part after the last slash is kept, so two videos with the same file name in
        // different folders share one key and one PNG; with no slash, lastIndexOf gives -1 and the
        // whole string is used.
        int index = videoUrl.lastIndexOf("/");
        String fileName = videoUrl.substring(index+1,videoUrl.length());

        return fileName + "_" + width + "_" + height;
    }

    /**
     * Writes on the kFileWrite pool, so the PNG may not exist yet when the listener runs; parent
     * directories are created on the first write, and PNG ignores the quality of 100 since it is
     * lossless.
     */
    private void saveBitmap(final String fineName, final Bitmap bitmap, final Bitmap.CompressFormat format) {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;

                try {
                    File mFile = new File(fineName);
                    if (!mFile.exists()) {
                        mFile.getParentFile().mkdirs();
                        mFile.createNewFile();
                    }
                    out = new FileOutputStream(fineName);
                    if(null != bitmap)
                        bitmap.compress(format, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private String getThumbnailFilePath(String videoUrl, String width, String height) {
        // The same key as the memory cache plus ".png", so disk and memory entries match one to
        // one.
        return thumbnailDir.getAbsolutePath() + "/" + buildCacheKey(videoUrl, width, height) + ".png";
    }
}
