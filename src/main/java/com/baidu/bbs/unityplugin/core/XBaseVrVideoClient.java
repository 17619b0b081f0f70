/*
 * Relays video playback events from the web view to registered observers and records whether the
 * video is fullscreen. Prepared, started, paused, completion and error callbacks go to each
 * observer in turn and are then logged. The fullscreen toggle is not forwarded; it is only stored
 * for getIsFullscreenVideo.
 */
package com.baidu.bbs.unityplugin.core;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseVideoClient;
import com.baidu.bbs.xbase.base.ObserverList;

import org.xwalk.core.XWalkView;

public class XBaseVrVideoClient extends XBaseVideoClient {
    private static final String TAG = "XBaseVrVideoClient";
    private ObserverList<Observer> mObserverList;
    /**
     * Volatile so that a read on another thread sees the latest toggle.
     */
    private volatile boolean mIsFullscreenVideo = false;

    public interface Observer {
        void onVideoPrepared();
        void onVideoCompletion();
        void onVideoError(int what);
        void onVideoStarted();
        void onVideoPaused();
    }

    public XBaseVrVideoClient(XWalkView view) {
        super(view);
        mObserverList = new ObserverList<Observer>();
    }

    public void addObserver(Observer observer) {
        mObserverList.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        mObserverList.removeObserver(observer);
    }

    @Override
    public void onVideoFullscreenToggled(boolean enterFullscreen) {
        // Observers do not hear of this change, so callers must poll getIsFullscreenVideo.
        setIsFullscreenVideo(enterFullscreen);
        LogUtils.i(TAG, "onVideoFullscreenToggled enterFullscreen is: " + enterFullscreen);
    }

    @Override
    public void onVideoPrepared() {
        for (Observer observer : mObserverList) {
            observer.onVideoPrepared();
        }
        LogUtils.i(TAG, "onVideoPrepared");
    }

    @Override
    public void onVideoCompletion() {
        for (Observer observer : mObserverList) {
            observer.onVideoCompletion();
        }
        LogUtils.i(TAG, "onVideoCompletion");
    }

    @Override
    public void onVideoError(int what) {
        for (Observer observer : mObserverList) {
            // The error code reaches each observer unchanged.
            observer.onVideoError(what);
        }
        LogUtils.i(TAG, "onVideoError error is: " + what);
    }

    @Override
    public void onVideoStarted() {
        for (Observer observer : mObserverList) {
            observer.onVideoStarted();
        }
        LogUtils.i(TAG, "onVideoStarted");
    }

    @Override
    public void onVideoPaused() {
        for (Observer observer : mObserverList) {
            observer.onVideoPaused();
        }
        LogUtils.i(TAG, "onVideoPaused");
    }

    public boolean getIsFullscreenVideo() {
        return mIsFullscreenVideo;
    }

    private void setIsFullscreenVideo(boolean value) {
        mIsFullscreenVideo = value;
    }

}
