// Stand-in for the VR player SDK (not served; no decoder or renderer here): a player that keeps its state and clock and calls its listeners on the main looper.
package com.baidu.vr.vrplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.asha.vrlib.MDVRLibrary;
import com.google.android.apps.muzei.render.GLTextureView;

import java.io.File;
import java.util.HashMap;

public class VrMovieView extends VrView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnRenderStartListener {
        void onRenderStart();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    /** Reported when a local file is missing, as Android's MediaPlayer does for I/O errors. */
    private static final int MEDIA_ERROR_IO = -1004;

    private enum State { IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private Uri videoUri;
    private boolean startWhenPrepared;
    /** 0 while unknown: then playback runs on without completing. */
    private int duration;
    /** Position when the clock last stopped or was set. */
    private int position;
    private long playStartUptime;
    /** Drops the answer of an earlier prepare. */
    private int openGeneration;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnRenderStartListener onRenderStartListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            state = State.COMPLETED;
            position = duration;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public VrMovieView(Context context) {
        super(context);
    }

    public VrMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int viewType, int interactiveMode, int displayMode, int projectionMode, int sourceType) {
        this.viewType = viewType;
        this.interactiveMode = interactiveMode;
        this.displayMode = displayMode;
        this.projectionMode = projectionMode;
        this.sourceType = sourceType;
        initView(Color.BLACK);
        vrLibrary = initVRLib(displayMode, interactiveMode, projectionMode);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnRenderStartListener(OnRenderStartListener listener) {
        onRenderStartListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setVideoName(String videoName) {
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /** Prepares the source from its start. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        position = 0;
        open();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /** Reads the duration off the main thread, then reports prepared or, for a missing local file, an error. */
    private void open() {
        final int generation = ++openGeneration;
        final Uri uri = videoUri;
        final Context context = appContext;
        handler.removeCallbacks(completion);
        state = State.PREPARING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean missing = isMissingLocalFile(uri);
                // A remote or content source that cannot be read still comes back prepared, with
                // duration 0, and then plays without end. Only a missing local file gives an
                // error, where a real player would report the failed open.
                final int length = missing ? 0 : readDuration(context, uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != openGeneration) {
                            return;
                        }
                        if (missing) {
                            state = State.ERROR;
                            startWhenPrepared = false;
                            if (onErrorListener != null) {
                                onErrorListener.onError(MEDIA_ERROR_IO, 0);
                            }
                            return;
                        }
                        duration = length;
                        state = State.PREPARED;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared();
                        }
                        if (startWhenPrepared && state == State.PREPARED) {
                            startWhenPrepared = false;
                            play();
                        }
                    }
                });
            }
        }, "VrMovieView-prepare").start();
    }

    private static boolean isMissingLocalFile(Uri uri) {
        String scheme = uri.getScheme();
        return (scheme == null || "file".equals(scheme)) && !new File(uri.getPath()).exists();
    }

    private static int readDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    @Override
    public void start() {
        if (videoUri == null) {
            return;
        }
        switch (state) {
            case IDLE:
            case ERROR:
                startWhenPrepared = true;
                open();
                break;
            case PREPARING:
                startWhenPrepared = true;
                break;
            case COMPLETED:
                position = 0;
                play();
                break;
            case PREPARED:
            case PAUSED:
                play();
                break;
            default:
                break;
        }
    }

    private void play() {
        // No frame is decoded here. onRenderStart is posted right after the first play from
        // PREPARED, not when a picture first appears as in the SDK.
        boolean firstFrame = state == State.PREPARED;
        state = State.PLAYING;
        playStartUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (firstFrame && onRenderStartListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onRenderStartListener != null) {
                        onRenderStartListener.onRenderStart();
                    }
                }
            });
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == State.PLAYING && duration > 0) {
            // Completion is a timer, not the end of a decoded stream. For example, duration 60000
            // at position 45000 fires completion 15000 ms later; a duration of 0 schedules
            // nothing.
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (state == State.PLAYING) {
            position = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    /** Stops and rewinds; a later start() prepares the same source again. */
    @Override
    public void stop() {
        openGeneration++;
        handler.removeCallbacks(completion);
        startWhenPrepared = false;
        state = State.IDLE;
        position = 0;
    }

    /** Prepares the current source again and plays on from the current position. */
    public void reStart() {
        if (videoUri == null) {
            return;
        }
        position = getCurrentPosition();
        startWhenPrepared = true;
        open();
    }

    /** Forgets the source, as before the first setVideoPath. */
    public void resetPlayer() {
        stop();
        videoUri = null;
        duration = 0;
    }

    public void seekTo(int msec) {
        position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        if (state == State.PLAYING) {
            playStartUptime = SystemClock.uptimeMillis();
            scheduleCompletion();
        } else if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public int getCurrentPosition() {
        if (state != State.PLAYING) {
            return position;
        }
        // The position comes from the uptime clock, not from decoded frames as in the SDK. For
        // example, position 2000 with play started 1500 ms ago gives 3500, capped at the duration
        // when it is known.
        long now = position + SystemClock.uptimeMillis() - playStartUptime;
        return (int) (duration > 0 ? Math.min(now, duration) : now);
    }

    public int getDuration() {
        return duration;
    }

    /** The hundreds of an error code, e.g. 503 gives 500. */
    public int getErrorCategory(int errorCode) {
        return errorCode / 100 * 100;
    }

    /** Bytes per second read from the network; nothing is read here. */
    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void destroy() {
        stop();
        destroyRender();
        destroyView();
    }

    @Override
    public boolean isAllReady() {
        return state == State.PREPARED || state == State.PLAYING || state == State.PAUSED || state == State.COMPLETED;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onClickListener != null) {
            onClickListener.onClick(event);
        }
        return true;
    }

    @Override
    protected void initView(int bgColor) {
        setBackgroundColor(bgColor);
        if (glTextureView == null) {
            glTextureView = new GLTextureView(getContext());
            addView(glTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void destroyView() {
        if (glTextureView != null) {
            removeView(glTextureView);
            glTextureView = null;
        }
    }

    @Override
    protected MDVRLibrary initVRLib(int displayMode, int interactiveMode, int projectionMode) {
        return new MDVRLibrary(displayMode, interactiveMode, projectionMode);
    }
}
