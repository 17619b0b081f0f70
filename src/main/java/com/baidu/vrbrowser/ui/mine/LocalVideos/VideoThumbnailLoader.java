/*
 * Loads video thumbnails off the UI thread by checking three places in turn: an in-memory map
 * keyed by file name and size, then a PNG file in the thumbnail directory, then a frame taken from
 * the video itself. display starts a task on the shared thread pool. doInBackground does the
 * lookups and writes newly extracted frames to disk and memory. onPostExecute then hands the url,
 * the target view and the bitmap, which may be null, to the caller's listener on the main thread.
 * All tasks share the map and lock on it for every read and write.
 */
package com.baidu.vrbrowser.ui.mine.LocalVideos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoThumbnailLoader {
    private static final String TAG = "VideoThumbnailLoader";

    private static VideoThumbnailLoader ins = new VideoThumbnailLoader();

    public static VideoThumbnailLoader getInstance() {
        return ins;
    }

    private VideoThumbnailLoader() {
    }

    /**
     * Receives the requested url as id together with the view given to display, so a result can be
     * matched against whatever the view now shows.
     */
    public interface ThumbnailListener {
        void onThumbnailLoadCompleted(String id, ImageView iv, Bitmap bitmap);
    }

    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private int width;
        private int height;
        private ImageView iv;
        private ThumbnailListener thumbnailListener;

        public ThumbnailLoadTask(String url, ImageView iv, int width, int height, ThumbnailListener thumbnailListener) {
            this.url = url;
            this.iv = iv;
            this.width = width;
            this.height = height;
            this.thumbnailListener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap videoThumbnail = null;
            if (!TextUtils.isEmpty(url)) {
                // The key uses only the text after the last slash plus the size, e.g.
                // "/sdcard/v/a.mp4" at 96x72 becomes "a.mp4_96_72".
                String memoryKey = getMemoryKey(url, Integer.toString(width), Integer.toString(height));
                synchronized (mMCache) { videoThumbnail = mMCache.get(memoryKey); }
                // A recycled bitmap counts as a miss, so the thumbnail is reloaded instead of
                // handing a dead bitmap to the view.
                if(videoThumbnail == null || videoThumbnail.isRecycled()){
                    String videoThumbnailFile = getVideoThumbnailFile(url, Integer.toString(width),
                            Integer.toString(height));
                    File imgFile = new File(videoThumbnailFile);
                    if (imgFile != null && imgFile.exists()) {
                        videoThumbnail = BitmapFactory.decodeFile(imgFile.getPath());
                        // The file exists but could not be decoded, so a fresh frame is extracted
                        // and overwrites it.
                        if(videoThumbnail == null){
                            videoThumbnail = getVideoThumbnail(url, width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
                            saveBitmapToFile(videoThumbnailFile, videoThumbnail, Bitmap.CompressFormat.PNG);
                        }
                    } else {
                        // No file on disk yet; the new thumbnail is written only when extraction
                        // succeeded.
                        videoThumbnail = getVideoThumbnail(url, width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
                        if (videoThumbnail != null) {
                            saveBitmapToFile(videoThumbnailFile, videoThumbnail, Bitmap.CompressFormat.PNG);
                        }
                    }
                    // Only successful loads are cached, so a failed video is tried again on the
                    // next request.
                    if (videoThumbnail != null)
                        synchronized (mMCache) { mMCache.put(memoryKey, videoThumbnail); }
                }
            }
            return videoThumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, and thumbnailListener must be non-null or this call throws.
            thumbnailListener.onThumbnailLoadCompleted(url, iv, result);
        }
    }

    /**
     * Nothing in this class removes entries, so cached bitmaps stay referenced for the life of the
     * singleton.
     */
    private HashMap<String, Bitmap> mMCache = new HashMap<>();

    /**
     * If scheduling the task throws, the error is only logged and the listener is never called.
     */
    public void display(String url, ImageView iv, int width, int height, ThumbnailListener thumbnailListener){
        try {
            new ThumbnailLoadTask(url, iv, width, height, thumbnailListener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            LogUtils.e(TAG, "thumbnailload exception:" + e.getMessage());
        }
    }

    private Bitmap getVideoThumbnail(String url, int width, int height, int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(url, kind);
        // Scales and crops to exactly width by height and recycles the source frame; a null frame
        // stays null.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private String getMemoryKey(String path, String maxWidthStr, String maxHeightStr){
        // With no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole path is
        // used.
        int titleStartTag = path.lastIndexOf("/");
        return path.substring(titleStartTag + 1, path.length()) +
                "_" + maxWidthStr + "_" + maxHeightStr;
    }

    private void saveBitmapToFile(String saveFilePath, Bitmap bitmap, Bitmap.CompressFormat format){
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(saveFilePath);
            // PNG is lossless, so the quality value of 100 has no effect on the output; errors are
            // printed and not passed to the caller.
            bitmap.compress(format, 100, output);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getVideoThumbnailFile(String path, String maxWidthStr, String maxHeightStr){
       // Gives e.g. "<thumbnailSaveDir>/a.mp4_96_72.png", so the disk name matches the memory key.
       return Const.thumbnailSaveDir.getAbsolutePath() +  "/" + getMemoryKey(path, maxWidthStr, maxHeightStr) + ".png";  // 要保存的图片路径
    }
}
