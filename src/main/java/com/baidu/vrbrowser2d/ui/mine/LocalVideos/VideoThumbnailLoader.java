/*
 * Loads a video thumbnail for display, looking in a process-wide memory map, then in a PNG file
 * under AppConst.thumbnailSaveDir, and finally extracting one with a fresh IjkMediaPlayer. display
 * runs a ThumbnailLoadTask on the thread pool. Its doInBackground walks those sources in order and
 * writes any extracted image back to the file and to memory. onPostExecute then passes the result,
 * null included, to the listener.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.application.VRApplication;
import com.baidu.vrbrowser2d.constant.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoThumbnailLoader {
    private static final String TAG = "VideoThumbnailLoader";
    private static VideoThumbnailLoader ins = new VideoThumbnailLoader();
    /**
     * Shared by all tasks; each read and write synchronizes on the map itself.
     */
    private HashMap<String,Bitmap> mMCache;
    private VideoThumbnailLoader()
    {
        mMCache = new HashMap<String,Bitmap>();
    }

    public interface ThumbnailListener{
        void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap bitmap);
    }

    public static VideoThumbnailLoader getInstance()
    {
        return ins;
    }

    /**
     * @param url: 视频路径
     * @param iv: 要显示缩略图的ImageView
     * @param width: 要显示的缩略图的宽
     * @param height: 要显示的缩略图的高
     * @param thumbnailListener: 显示完成回调
     */
    public void display(String url, ImageView iv, int width, int height, ThumbnailListener thumbnailListener){
        // Failures while creating or submitting the task are only logged, so in that case the
        // listener is never called.
        try {
            ThumbnailLoadTask task = new ThumbnailLoadTask(url, iv, width, height, thumbnailListener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            LogUtils.e(TAG, "thumbnailload exception:"+e.getMessage());
        }
    }

    /**
     * 通过IjkMediaPlayer获得视频缩略图，width、height和kind不参与计算
     *
     * @param videoPath：视频路径
     * @param width：要获得的缩略图宽
     * @param height：要获得的缩略图高
     * @param kind：获得的缩略图模式
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // A new player is made for each call and released in finally, even when setDataSource
        // throws. An IOException yields null, and the image keeps whatever size getThumbnail
        // returns.
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        Bitmap bitmap = null;
        try {
            ijkMediaPlayer.setDataSource(VRApplication.getContext(), Uri.fromFile(new File(videoPath)));
            bitmap = ijkMediaPlayer.getThumbnail();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            ijkMediaPlayer.release();
        }
        return bitmap;
    }

    private String getMemoryKey(String filePath, String width, String height){
        // For example, "/sdcard/v/clip.mp4" with "320" and "180" gives "clip.mp4_320_180".
        int index = filePath.lastIndexOf("/");
        String key = filePath.substring(index + 1, filePath.length()) + "_" + width + "_" + height;
        return key;
    }

    private void saveBitmapToFile(String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat){
        FileOutputStream fo = null;
        try {
            File f = new File(fileName);
            // Missing directories and the file are created first; any exception is printed and
            // swallowed.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            fo = new FileOutputStream(fileName);
            bitmap.compress(compressFormat, 100, fo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fo != null){
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getVideoThumbnailFile(String filePath, String width, String height){
        // For example, "clip.mp4" at 320x180 maps to "<thumbnailSaveDir>/clip.mp4_320_180.png".
        String fileName = AppConst.thumbnailSaveDir.getAbsolutePath() + "/" + getMemoryKey(filePath, width, height) + ".png";
        return fileName;
    }

    private class ThumbnailLoadTask extends AsyncTask<Void,Void,Bitmap>{
        private String url;
        private ImageView iv;
        private int width;
        private int height;
        private ThumbnailListener thumbnailListener;

        public ThumbnailLoadTask(String url, ImageView iv, int width, int height, ThumbnailListener thumbnailListener){
            this.url = url;
            this.iv = iv;
            this.width = width;
            this.height = height;
            this.thumbnailListener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // With an empty url this stays null, and null is what the listener receives.
            Bitmap bitmap = null;
            if(!TextUtils.isEmpty(url)){
                String key = getMemoryKey(url, Integer.toString(width), Integer.toString(height));
                synchronized (mMCache) {
                    bitmap = mMCache.get(key);
                }
                // A recycled cached bitmap counts as a miss and is reloaded.
                if(bitmap == null || bitmap.isRecycled()){
                    String fileName = getVideoThumbnailFile(url, Integer.toString(width), Integer.toString(height));
                    File file = new File(fileName);
                    if(file != null && file.exists()){
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                        // An undecodable file is replaced with a freshly extracted thumbnail.
                        if(bitmap == null){
                            bitmap = getVideoThumbnail(url, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
                            saveBitmapToFile(fileName, bitmap, Bitmap.CompressFormat.PNG);
                        }
                    }else {
                        bitmap = getVideoThumbnail(url, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
                        // Nothing is written when extraction fails, so a later request retries
                        // extraction.
                        if(bitmap != null){
                            saveBitmapToFile(fileName, bitmap, Bitmap.CompressFormat.PNG);
                        }
                    }
                    // Only a non-null bitmap is cached, so failures are never remembered.
                    if(bitmap != null){
                        synchronized (mMCache) {
                            mMCache.put(key, bitmap);
                        }
                    }

                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread and passes the result even when it is null.
            thumbnailListener.onThumbnailLoadCompleted(url, iv, bitmap);
        }
    }
}
