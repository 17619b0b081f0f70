/*
 * Extends the XWalk video client to broadcast playback events (prepared, started, paused,
 * completed, error and fullscreen toggling) to registered observers. It also keeps the one piece
 * of state the engine asks back for, the fullscreen flag. onVideoFullscreenToggled stores that
 * flag before notifying, so isFullscreenVideo already reflects the new mode inside an observer's
 * callback. The other events only forward, without calling the superclass.
 */
package com.baidu.bbs.xbase;

import com.baidu.bbs.xbase.base.ObserverList;

import org.xwalk.core.XWalkVideoClient;
import org.xwalk.core.XWalkView;

/**
 * Passes the video events of any XWalkView, not only an XBaseView, on to the observers added with
 * addObserver, and tells whether the video is fullscreen.
 */
public class XBaseVideoClient extends XWalkVideoClient {

    private static final String TAG = "XBaseVideoClient";

    private final ObserverList<XBaseVideoClientObserver> mObservers = new ObserverList<XBaseVideoClientObserver>();
    /**
     * False until the first fullscreen toggle; changed only by onVideoFullscreenToggled.
     */
    private boolean mIsFullscreenVideo;

    public interface XBaseVideoClientObserver {
        void onVideoFullscreenToggled(boolean enterFullscreen);

        void onVideoPrepared();

        void onVideoCompletion();

        void onVideoError(int error);

        void onVideoStarted();

        void onVideoPaused();
    }

    public XBaseVideoClient(XWalkView xWalkView) {
        super(xWalkView);
    }

    public void addObserver(XBaseVideoClientObserver observer) {
        mObservers.addObserver(observer);
    }

    /**
     * Answers from the stored flag rather than asking the engine.
     */
    @Override
    public boolean isFullscreenVideo() {
        return mIsFullscreenVideo;
    }

    @Override
    public void onVideoFullscreenToggled(boolean enterFullscreen) {
        // Set before the loop so that observers calling isFullscreenVideo see the new value.
        mIsFullscreenVideo = enterFullscreen;
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoFullscreenToggled(enterFullscreen);
        }
    }

    @Override
    public void onVideoPrepared() {
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoPrepared();
        }
    }

    @Override
    public void onVideoCompletion() {
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoCompletion();
        }
    }

    @Override
    public void onVideoError(int error) {
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoError(error);
        }
    }

    @Override
    public void onVideoStarted() {
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoStarted();
        }
    }

    @Override
    public void onVideoPaused() {
        for (XBaseVideoClientObserver observer : mObservers) {
            observer.onVideoPaused();
        }
    }
}
