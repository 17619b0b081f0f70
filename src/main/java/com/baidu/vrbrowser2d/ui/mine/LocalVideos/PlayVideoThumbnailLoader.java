/*
 * Produces a video thumbnail at a requested size and hands it to a ThumbnailListener. It looks
 * first in a process-wide memory map, then in a PNG file under AppConst.thumbnailSaveDir, and only
 * then decodes a frame with the IjkMediaPlayer the caller passes in. display starts a
 * ThumbnailLoadTask on the thread pool; memory and file hits are reported from onPostExecute. A
 * player result is instead reported from the player's info or error callback, after which the
 * frame is cached, saved, and a second copy at the save size is written.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.constant.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayVideoThumbnailLoader {
    /**
     * Created eagerly, so every caller of getInstance shares one instance and therefore one cache.
     */
    private static PlayVideoThumbnailLoader ins = new PlayVideoThumbnailLoader();
    /**
     * Tasks run on pool threads, so each access synchronizes on this map itself; entries are only
     * ever added, never removed here.
     */
    private HashMap<String,Bitmap> mMCache;
    private String tag = "PlayVideoThumbnailLoader";

    private PlayVideoThumbnailLoader() {
        mMCache = new HashMap<String,Bitmap>();
    }

    public interface ThumbnailListener{
        void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap bitmap);
    }


    public static PlayVideoThumbnailLoader getInstance() {
        return ins;
    }

    /**
     * @param url: 视频路径
     * @param iv: 要显示缩略图的ImageView
     * @param width: 要显示的缩略图的宽
     * @param height: 要显示的缩略图的高
     * @param thumbnailListener: 显示完成回调
     */
    public void display(IjkMediaPlayer ijkMediaPlayer, String url, ImageView iv, int width, int height, int saveWith, int saveHeight, ThumbnailListener thumbnailListener){
        // Failures while creating or submitting the task are only logged, so in that case the
        // listener is never called.
        try {
            ThumbnailLoadTask task = new ThumbnailLoadTask(ijkMediaPlayer, url, iv, width, height, saveWith, saveHeight, thumbnailListener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            LogUtils.e(tag, "thumbnailload exception:"+e.getMessage());
        }
    }

    /**
     * 获得特定尺寸缩略图
     * 使用createVideoThumbnail创建缩略图后，再对产生的Bitmap进行缩放
     *
     * @param videoPath：视频路径
     * @param width：要获得的缩略图宽
     * @param height：要获得的缩略图高
     * @param kind：获得的缩略图模式
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private String getMemoryKey(String filePath, String width, String height){
        // Only the text after the last slash is kept, so folders do not affect the key. For
        // example, "/sdcard/v/clip.mp4" with "320" and "180" gives "clip.mp4_320_180". A path with
        // no slash gives -1 here, and the whole path is used.
        int index = filePath.lastIndexOf("/");
        String key = filePath.substring(index + 1, filePath.length()) + "_" + width + "_" + height;
        return key;
    }

    private void saveBitmapToFile(String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat){
        FileOutputStream fo = null;
        try {
            File f = new File(fileName);
            // Missing parent directories and the file are created first; any exception is printed
            // and swallowed, so callers cannot tell whether the write succeeded.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            fo = new FileOutputStream(fileName);
            bitmap.compress(compressFormat, 100, fo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not compress threw.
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
        // For example, "clip.mp4" at 320x180 maps to "<thumbnailSaveDir>/clip.mp4_320_180.png",
        // sharing its key with the memory cache.
        String fileName = AppConst.thumbnailSaveDir.getAbsolutePath() + "/" + getMemoryKey(filePath, width, height) + ".png";
        return fileName;
    }

    private class ThumbnailLoadTask extends AsyncTask<Void,Void,Bitmap>{
        private String url;
        private ImageView iv;
        private int width;
        private int height;
        private int saveWidth;
        private int saveHeight;
        private ThumbnailListener thumbnailListener;
        /**
         * Becomes true only when the result is settled inside doInBackground: a memory hit, a file
         * hit, or an IOException from the player. It stays false on the player path, whose
         * callbacks call the listener themselves.
         */
        private boolean toCallListener = false;
        private IjkMediaPlayer mIjkMediaPlayer;
        /**
         * A field rather than a local because the anonymous player listeners assign it from their
         * callbacks.
         */
        Bitmap bitmap = null;

        public ThumbnailLoadTask(IjkMediaPlayer ijkMediaPlayer, String url, ImageView iv, int width, int height, int saveWidth, int saveHeight, ThumbnailListener thumbnailListener){
            this.mIjkMediaPlayer = ijkMediaPlayer;
            this.url = url;
            this.iv = iv;
            this.width = width;
            this.height = height;
            this.saveWidth = saveWidth;
            this.saveHeight = saveHeight;
            this.thumbnailListener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            toCallListener = false ;
            if(!TextUtils.isEmpty(url)){
                String key = getMemoryKey(url, Integer.toString(width), Integer.toString(height));
                synchronized (mMCache) {
                    bitmap = mMCache.get(key);
                }
                // A recycled cached bitmap counts as a miss, so it is reloaded instead of being
                // handed back.
                if(bitmap == null || bitmap.isRecycled()){
                    boolean toCreateThumbnail = false;
                    String fileName = getVideoThumbnailFile(url, Integer.toString(width), Integer.toString(height));
                    // Computed before branching because the info callback below captures it to
                    // write the save-size copy.
                    String savefileName = getVideoThumbnailFile(url, Integer.toString(saveWidth), Integer.toString(saveHeight));
                    File file = new File(fileName);
                    if(file != null && file.exists()){
                        // A file that exists but cannot be decoded falls through to the player
                        // path.
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                        if(bitmap == null){
                            toCreateThumbnail = true;
                        }
                    }else{
                        toCreateThumbnail = true;
                    }
                    // On a file hit the bitmap is cached, and the save-size copy is rewritten
                    // every time.
                    if(!toCreateThumbnail && bitmap != null){
                        synchronized (mMCache) {
                            mMCache.put(key, bitmap);
                        }
                        toCallListener = true;
                        //保存低分辨率
                        ensureFileExists(savefileName, bitmap, saveWidth, saveHeight);
                    } else {
                        try {
                            // Once prepared, playback seeks to 5% of the duration before a frame
                            // is taken; for example, 200000 ms seeks to 10000 ms.
                            mIjkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    long duration = mIjkMediaPlayer.getDuration();
                                    long time = (long) (duration * 0.05);
                                    mIjkMediaPlayer.seekTo(time);
                                }
                            });
                            mIjkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                                    // A frame is grabbed only for info code 704; every other info
                                    // event is ignored.
                                    if (i == 704) {
                                        // The buffer has the video's own dimensions so that
                                        // getCurrentFrame can fill it completely.
                                        bitmap = Bitmap.createBitmap(
                                                mIjkMediaPlayer.getVideoWidth(), mIjkMediaPlayer.getVideoHeight(),
                                                Bitmap.Config.ARGB_8888);
                                        boolean set = mIjkMediaPlayer.getCurrentFrame(bitmap);
                                        if (set) {
                                            // The listener runs on the player's callback thread,
                                            // not through onPostExecute, and the player is stopped
                                            // before the result is cached and saved. The save-size
                                            // copy is scaled from the full-size frame.
                                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                            thumbnailListener.onThumbnailLoadCompleted(url, iv, scaleBitmap);
                                            mIjkMediaPlayer.stop();
                                            String key = getMemoryKey(url, Integer.toString(width), Integer.toString(height));
                                            String fileName = getVideoThumbnailFile(url, Integer.toString(width), Integer.toString(height));
                                            synchronized (mMCache) {
                                                mMCache.put(key, scaleBitmap);
                                            }
                                            saveBitmapToFile(fileName, scaleBitmap, Bitmap.CompressFormat.PNG);
                                            //保存低分辨率
                                            ensureFileExists(savefileName, bitmap, saveWidth, saveHeight);
                                        } else {
                                            // A frame that could not be copied is reported as
                                            // null.
                                            thumbnailListener.onThumbnailLoadCompleted(url, iv, null);
                                        }
                                    }
                                    return false;
                                }
                            });
                            // Any playback error reports null, so the listener still hears back.
                            mIjkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                    LogUtils.d(tag, "play onError, i = " + i + ", i1 = " + i1);
                                    thumbnailListener.onThumbnailLoadCompleted(url, iv, null);
                                    return false;
                                }
                            });
                            // All listeners are registered before the data source is set and
                            // preparation starts, so no prepared or info event can be missed.
                            mIjkMediaPlayer.setDataSource(url);
                            mIjkMediaPlayer.prepareAsync();
                            mIjkMediaPlayer.start();
                        }catch (IOException e){
                            e.printStackTrace();
                            bitmap = null;
                            toCallListener = true;
                        }
                    }
                } else {
                    toCallListener = true;
                }
            }
            // With an empty url nothing is looked up and toCallListener stays false, so the
            // listener is never called.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The flag is reset after the call, so each task reports from here at most once.
            if(toCallListener){
                thumbnailListener.onThumbnailLoadCompleted(url, iv, bitmap);
                toCallListener = false;
            }
        }

        private void ensureFileExists(String fileName, Bitmap bitmap, int saveWidth, int saveHeight) {
            // Scaled without filtering and written as PNG, replacing any earlier file at that
            // name.
            Bitmap saveBitmap = Bitmap.createScaledBitmap(bitmap, saveWidth, saveHeight, false);
            saveBitmapToFile(fileName, saveBitmap, Bitmap.CompressFormat.PNG);
        }
    }
}
