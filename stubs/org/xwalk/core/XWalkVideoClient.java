package org.xwalk.core;

/**
 * Stand-in for the Crosswalk fork's video client. The stand-in engine plays no media: the
 * controls go to the view, which has no video, and no video event is ever called back.
 */
public class XWalkVideoClient {
    private final XWalkView mView;

    public XWalkVideoClient(XWalkView view) {
        mView = view;
    }

    public void onVideoFullscreenToggled(boolean enterFullscreen) {
    }

    public void onVideoPrepared() {
    }

    public void onVideoCompletion() {
    }

    public void onVideoError(int what) {
    }

    public void onVideoStarted() {
    }

    public void onVideoPaused() {
    }

    public void requestVideoFullscreen() {
    }

    public void exitVideoFullscreen() {
    }

    public boolean isFullscreenVideo() {
        return false;
    }

    public void startVideo() {
        mView.startVideo();
    }

    public void pauseVideo() {
        mView.pauseVideo();
    }

    public void seekVideoTo(int msec) {
        mView.seekVideoTo(msec);
    }

    public void setVideoVolume(double volume) {
        mView.setVideoVolume(volume);
    }

    public int getVideoDuration() {
        return mView.getVideoDuration();
    }

    public int getVideoCurrentPosition() {
        return mView.getVideoCurrentPosition();
    }

    public boolean isVideoPlaying() {
        return mView.isVideoPlaying();
    }
}
