// Stand-in for the ijkplayer media player (native, not served; no decoder here): takes a source, then reports on the main looper that it cannot play it.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        dataSource = uri.toString();
    }

    public void setOption(int category, String name, long value) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Without a decoder every source fails, as on a device lacking the codec. */
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        // Every source ends in onError with MEDIA_ERROR_UNKNOWN and extra MEDIA_ERROR_UNSUPPORTED,
        // and onPrepared is never called. The real ijkplayer decodes the source and reports
        // onPrepared when it can play it.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                }
            }
        });
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
        dataSource = null;
        onPreparedListener = null;
        onInfoListener = null;
        onErrorListener = null;
    }

    public void seekTo(long msec) {
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /** No frame is ever decoded. */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    public Bitmap getThumbnail() {
        return null;
    }
}
