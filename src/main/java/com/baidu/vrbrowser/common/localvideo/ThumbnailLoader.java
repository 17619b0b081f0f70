/*
 * Produces video thumbnails at a requested size, trying an in-memory cache, then a PNG on disk,
 * and finally grabbing a frame from a caller-supplied player. Each loadThumbnail call runs a
 * ThumbnailTask on the thread pool. Cache and disk hits are reported from onPostExecute, while the
 * player path reports later from the player's info or error callbacks. Keys and file names come
 * from the video's last path segment plus width and height. A disk hit or successful frame grab
 * also writes a second PNG at the save size.
 */
package com.baidu.vrbrowser.common.localvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.sw.library.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ThumbnailLoader {

    private static final String TAG = "PlayVideoThumbnailLoader";

    private static ThumbnailLoader sInstance = new ThumbnailLoader();

    /**
     * Read and written from worker threads and player callbacks, so every access is synchronized
     * on the map; nothing here evicts entries.
     */
    private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

    File mThumbDir = new File(AppConstants.localVideoIconPath, "thumbnail");

    private ThumbnailLoader() {}

    public static ThumbnailLoader getInstance() {
        return sInstance;
    }

    /**
     * Returns at once; the bitmap or null arrives through thumbnailListener. saveWith and
     * saveHeight size the extra PNG copy; an exception from scheduling the task is logged.
     */
    public void loadThumbnail(IjkMediaPlayer ijkMediaPlayer, String url, ImageView iv, int width, int height,
                              int saveWith, int saveHeight, ThumbnailListener thumbnailListener) {
        try {
            new ThumbnailTask(ijkMediaPlayer, url, iv, width, height, saveWith, saveHeight, thumbnailListener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e){
            Logger.e(TAG, "thumbnailload exception:" + e.getMessage());
        }
    }

    private Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Example: /sd/a.mp4 at 270 and 180 gives a.mp4_270_180, so same-named videos in different
     * folders share a key.
     */
    private String buildCacheKey(String filePath, String width, String height) {
        int index = filePath.lastIndexOf("/");
        String key = filePath.substring(index+1, filePath.length()) + "_" + width + "_" + height;
        return key;
    }

    /**
     * Creates parent folders and the file if needed, writes at quality 100 (PNG is lossless, so
     * quality has no effect), and logs failures instead of throwing.
     */
    private void saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        FileOutputStream out = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();

                file.createNewFile();
            }

            out = new FileOutputStream(fileName);
            bitmap.compress(compressFormat, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String buildCachePath(String filePath, String width, String height) {
        // Example: /sd/a.mp4 at 270x180 maps to a.mp4_270_180.png inside mThumbDir.
        String path = mThumbDir.getAbsolutePath() + "/" + buildCacheKey(filePath, width, height) + ".png";
        return path;
    }

    public interface ThumbnailListener {
        void onThumbnailReady(String filePath, String fileName, ImageView iv, Bitmap bitmap);
    }

    /**
     * One lookup for one video and size, holding what the listener needs; mHasResult decides
     * whether onPostExecute reports.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>{

        private final String mUrl;
        private final IjkMediaPlayer mPlayer;
        private final ImageView mImageView;
        private final int mWidth, mHeight, mSaveWidth, mSaveHeight;
        private final ThumbnailListener mListener;
        private String mFileName;
        /**
         * True only when doInBackground already has the final answer: a memory or disk hit, or an
         * IOException while setting up the player.
         */
        private boolean mHasResult = false;
        /**
         * Written by doInBackground and later by the info listener on the player's thread.
         */
        Bitmap mBitmap = null;

        public ThumbnailTask(IjkMediaPlayer ijkMediaPlayer, String url, ImageView iv, int width, int height,
                             int saveWidth, int saveHeight, ThumbnailListener thumbnailListener) {
            this.mPlayer = ijkMediaPlayer;
            this.mUrl = url;
            this.mImageView = iv;
            this.mWidth = width;
            this.mHeight = height;
            this.mSaveWidth = saveWidth;
            this.mSaveHeight = saveHeight;
            this.mListener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            mHasResult = false;
            if (!TextUtils.isEmpty(mUrl)) {
                String key = buildCacheKey(mUrl, Integer.toString(mWidth), Integer.toString(mHeight));
                synchronized (mCache) {
                    mBitmap = mCache.get(key);
                }
                // A recycled cached bitmap counts as a miss.
                if (mBitmap == null || mBitmap.isRecycled()) {
                    String fileName = buildCachePath(mUrl, Integer.toString(mWidth), Integer.toString(mHeight));
                    String savefileName = buildCachePath(mUrl, Integer.toString(mSaveWidth), Integer.toString(mSaveHeight));
                    mFileName = fileName;
                    File file = new File(fileName);
                    boolean getBitmap = false;
                    if (file != null && file.exists()) {
                        mBitmap = BitmapFactory.decodeFile(file.getPath());
                        if (mBitmap != null) {
                            getBitmap = true;
                        }
                    }
                    // Disk hit: cache it, let onPostExecute report it, and write the save-size
                    // copy.
                    if (getBitmap && mBitmap != null) {
                        synchronized (mCache) {
                            mCache.put(key, mBitmap);
                        }
                        mHasResult = true;
                        saveScaledBitmap(savefileName, mBitmap, mSaveWidth, mSaveHeight);
                    } else {
                        try {
                            mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    long secondsTs = mPlayer.getDuration();
                                    // Seeks to 5% of the reported duration: a duration of 200000
                                    // gives 10000.
                                    long time = (long) ((secondsTs) * 0.05);
                                    mPlayer.seekTo(time);
                                }
                            });
                            mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
                                    // grab the current frame when the player reports info code 704
                                    if (what == 704) {
                                        // The frame is captured at the video's own size; the
                                        // display-size scale goes to the listener, cache and PNG,
                                        // while the save-size PNG is scaled from the full frame.
                                        mBitmap = Bitmap.createBitmap(mPlayer.getVideoWidth(), mPlayer.getVideoHeight(), Bitmap.Config.ARGB_8888);
                                        boolean success = mPlayer.getCurrentFrame(mBitmap);
                                        if (success) {
                                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                                            mListener.onThumbnailReady(mUrl, mFileName, mImageView, scaleBitmap);
                                            mPlayer.stop();

                                            String key = buildCacheKey(mUrl, Integer.toString(mWidth), Integer.toString(mHeight));
                                            String fileName = buildCachePath(mUrl, Integer.toString(mWidth), Integer.toString(mHeight));
                                            synchronized (mCache) {
                                                mCache.put(key, scaleBitmap);
                                            }
                                            saveBitmap(fileName, scaleBitmap, Bitmap.CompressFormat.PNG);

                                            saveScaledBitmap(savefileName, mBitmap, mSaveWidth, mSaveHeight);
                                        } else {
                                            // A failed capture reports null through the listener.
                                            mListener.onThumbnailReady(mUrl, mFileName, mImageView, null);
                                        }
                                    }

                                    return false;
                                }
                            });
                            mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                    Logger.debug(TAG, "play onError, i = " + i + ", i1 = " + i1);
                                    // Any player error reports null through the listener.
                                    mListener.onThumbnailReady(mUrl, mFileName, mImageView, null);
                                    return false;
                                }
                            });

                            // Playback only starts here. doInBackground returns without waiting
                            // and mHasResult stays false, so this path's result arrives
                            // through the info or error listener.
                            mPlayer.setDataSource(mUrl);
                            mPlayer.prepareAsync();
                            mPlayer.start();

                        } catch (IOException e) {
                            // Setup failure is reported as null from onPostExecute via mHasResult.
                            e.printStackTrace();
                            mBitmap = null;
                            mHasResult = true;
                        }
                    }
                } else {
                    //notify to update
                    mHasResult = true;
                }
            }

            return mBitmap;
        }

        /**
         * Reports at most once per task and clears the flag, so the player path, which leaves it
         * false, is not reported here.
         */
        protected void onThumbnailLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (mHasResult) {
                mListener.onThumbnailReady(mUrl, mFileName, mImageView, bitmap);
                mHasResult = false;
            }
        }

        private void saveScaledBitmap(String fileName, Bitmap bitmap, int saveWidth, int saveHeight) {
            // Scales to the exact size given, ignoring aspect ratio; false turns off bilinear
            // filtering.
            Bitmap saveBitmap = Bitmap.createScaledBitmap(bitmap, saveWidth, saveHeight, false);
            saveBitmap(fileName, saveBitmap, Bitmap.CompressFormat.PNG);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onThumbnailLoaded(bitmap);
        }
    }
}
