/*
 * Groups the enums and interfaces through which the video detail screen's views, presenters and
 * delegates talk to one another. The outer fragment (VideoDetailViewContract) and its presenter
 * (VideoDetailPresenterContract) pick a page by VideoDetailType; page views are bound to a
 * VideoDetailPagePresenter, pages receive their player and info presenters through the bind and
 * set methods, and player and info presenters reach back to the page through PlayerDelegate and
 * VideoDetailDelegate. PresenterEvent ids, sent with an untyped Object param, carry changes
 * between these layers.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;
import com.baidu.sw.library.base.ViewBindable;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bean.VideoRequestBean;

import java.util.List;

public interface VideoDetailContract {
    /**
     * Chooses the page VideoDetailFragment.createView builds: PREVIEW a 3D page, PREVIEWFULL a VR
     * page, XBASE a web page; VIDEODETAIL_UNKNOW matches no case there, so createView returns null
     * for it.
     */
    enum VideoDetailType {
        VIDEODETAIL_UNKNOW,
        VIDEODETAIL_PREVIEW,
        VIDEODETAIL_XBASE,
        VIDEODETAIL_PREVIEWFULL
    }

    /**
     * Reported by getMode, getDetailMode and getVideoMode on views, hosts, page presenters,
     * delegates and player presenters.
     */
    enum VideoDetailMode
    {
        VIDEO_NORMAL,
        VIDEO_CACHE
    }

    /**
     * Result type of checkMemory on both the player presenter and the presenter view.
     */
    enum EMemoryCheck{
        E_MEMORY_CHECK_OK,
        E_MEMORY_CHECK_CHANGE,
        E_MEMORY_CHECK_NOMEMORY
    }

    /**
     * Event ids passed with an Object param to onPresenterEvent, onEvent and dispatchEvent; the
     * param's type depends on the event, so receivers must cast it.
     */
    enum PresenterEvent{
        DATA_CHANGED,
        NEXT_VIDEO_DATA_CHANGED,
        RECOMMEND_DATA_CHANGED
    }

    /**
     * The full info panel's delegate adds hideInfo to the current bean and recommend-list request
     * that every VideoDetailDelegate offers.
     */
    interface VideoDetailFullDelegate extends VideoDetailDelegate{
        void hideInfo();
    }

    interface VideoInfoPanelView extends VideoDetailDelegate{

    }

    /**
     * What an info presenter asks of its page: the current bean and a way to request the recommend
     * list.
     */
    interface VideoDetailDelegate {
        VideoDetailBean getDetailBean();
        void requestRecommendList();
    }

    interface VideoInfoFullPresenter extends VideoInfoPresenter {
        void selectItem(int position);
    }

    interface VideoInfoFullView extends VideoInfoView {
    }

    interface VideoInfoPagePresenter extends VideoInfoPresenter {
    }

    interface VideoInfoPageView extends VideoInfoView {
    }

    /**
     * An info presenter bound through ViewBindable to a VideoDetailDelegate; the full and page
     * variants below add only selectItem.
     */
    interface VideoInfoPresenter extends ViewBindable<VideoDetailDelegate> {
        void showTip(int btnType, int param, int mode, int count, String text, int duration);
        void onPresenterEvent(PresenterEvent event , Object param);
        void loadData();
        VideoDetailBean getVideo();
    }

    interface VideoInfoView extends PresenterBindable<VideoInfoPresenter> {
        void showEmpty();
        void showVideo(VideoDetailBean data);
        void showVideos(List<VideoDetailBean> list);
    }

    interface VideoDetailExtraView extends VideoPlayerControl{

    }

    interface VideoDetailPlayerView extends VideoPlayerControl {
        void onPlayerEvent();
    }

    interface VideoDetailVRView extends VideoDetailPageView {

    }

    /**
     * Playback control that presenter views are bound to (VideoDetailPresenterView is a
     * ViewBindable of this type); the extra and player views extend it unchanged or with
     * onPlayerEvent.
     */
    interface VideoPlayerControl {
        void selectButton(int btnType);
        void setOption(int mode , int opt);
        void sendCommand(int mode, Object param);
        void queryState(boolean query);
        VideoDetailBean getVideo();
        void setMode(int mode);
        void updateMode(int mode);
        void start();
        void stop();
        boolean isPlaying();
        void pause();
        void resume();
        VideoDetailMode getMode();
        VideoRequestBean getRequest();
        boolean isReady();
        void reload();
    }

    interface VideoDetailRecommendView extends VideoDetailPresenterView {
        void showRecommend();
    }

    interface VideoDetailFullScreenView extends VideoDetailBaseView {
        void exitFullScreen();
    }

    interface VideoDetailNextView extends VideoDetailNextBase {
        void showNext();

        void hideNext();
    }

    interface VideoDetailRelatedView extends VideoDetailView {
        void showRelatedVideos(List<VideoDetailBean> list);
    }

    interface VideoDetailNextPlayView extends VideoDetailNextBase {
    }

    interface PreviewViewContract extends VideoDetailView{
    }

    interface VideoDetailNextBase extends VideoDetailPresenterView {
    }

    interface VideoDetailView extends PlayerView {
    }

    /**
     * View side bound to a VideoPlayerControl: it mirrors many of the control's calls (start,
     * stop, pause, resume, getMode, getVideo) and adds button state, fullscreen, limit count and
     * memory checks. getCacheDir returns a boolean and takes a StringBuilder for the directory.
     */
    interface VideoDetailPresenterView extends ViewBindable<VideoPlayerControl> {
        void selectButton(int btnType);
        void setButtonState(int btn, int viewState);
        void sendCommand(int mode, Object param);
        void onPresenterEvent(PresenterEvent event , Object param);
        void setFullScreen(Boolean isFull);
        boolean getCacheDir(VideoDetailBean data, StringBuilder cacheDir);
        void start();
        void setLimitCount(int limitCount);
        void stop();
        void updateLimitCount(int limitCount);
        void pause();
        void resume();
        void showControls();
        void hideControls();
        void refresh();
        void reload();
        VideoDetailMode getMode();
        VideoDetailBean getVideo();
        VideoRequestBean getRequest();
        boolean isPlaying();
        boolean isFullScreen();
        boolean isLoading();
        boolean isPaused();
        void retry();
        EMemoryCheck checkMemory();
        short getStatus();
    }

    /**
     * Base view bound to a VideoDetailPresenterView; getHostActivity gives presenters the activity
     * without holding it themselves.
     */
    interface VideoDetailBaseView extends PresenterBindable<VideoDetailPresenterView> {
        void initView();

        void setData(Bundle data);

        void showVideo(VideoDetailBean data);

        void showLoading();
        void hideLoading();
        void refreshView();
        Activity getHostActivity();
    }

    /**
     * The three host variants differ only in the presenters they accept: this one an info and a
     * web-view presenter, VideoDetailHostPage the full info and full preview presenters,
     * VideoDetailPageHostBase an info and a preview presenter.
     */
    interface VideoDetailPageHost extends VideoDetailHostView{
        void setInfoPresenter(VideoDetailInfoPresenter infoPresenter);
        void setWebViewPresenter(VideoDetailWebViewPresenter webPresenter);
    }

    interface VideoDetailSubHost extends VideoDetailSubHostView{
    }

    interface VideoDetailHostPage extends VideoDetailHostView{
        void setInfoPresenter(VideoDetailInfoFullPresenter infoPresenter);
        void setPreviewPresenter(VideoDetailPreviewFullPresenter previewPresenter);
    }

    interface VideoDetailSubHostBase extends VideoDetailSubHostView {
    }

    interface VideoDetailPageHostBase extends VideoDetailHostView {
        void setInfoPresenter(VideoDetailInfoPresenter infoPresenter);
        void setPreviewPresenter(VideoDetailPreviewPresenter previewPresenter);
    }

    interface VideoDetailHostSub extends VideoDetailSubHostView {
    }

    /**
     * Common host calls: read the Intent, hold the current bean, switch between VideoDetailType
     * pages and fullscreen, and pause or resume play; as a Releasable it also offers release.
     */
    interface VideoDetailHostView extends Releasable{
        void parseIntent(Intent intent);
        void setVideo(VideoDetailBean data);
        void onPresenterEvent(PresenterEvent event , Object param);
        void switchType(VideoDetailType type);
        void setFullScreen(boolean isFull);
        VideoDetailMode getMode();
        boolean isFullScreen();
        void pausePlay();
        void resumePlay();
    }

    /**
     * Sub-parts bound to a host view, with their own init, visibility, lifecycle and back
     * handling.
     */
    interface VideoDetailSubHostView extends PresenterBindable<VideoDetailHostView> {
        void init();
        void setVisible(boolean visible);
        void pause();
        void resume();
        void stop();
        void destroy();
        boolean handleBack();
    }

    /**
     * Implemented by the presenter that VideoDetailFragment attaches.
     */
    interface VideoDetailPresenterContract {
        /**
         * VideoDetailFragment calls parseIntent and then playInitialVideo when its view is created
         * and detachView in onDestroy, and hands this presenter to every page presenter it
         * creates.
         */
        void requestVideoDetail(int id);
        void parseIntent(Intent intent);
        void detachView();
        void playInitialVideo();
        void loadNextVideo();
        void playNextVideo();
        void requestRecommendList();
        boolean hasNextVideo();
        void onBack();
        VideoDetailMode getDetailMode();
    }

    /**
     * Implemented by VideoDetailFragment: createView swaps in the page for a type and returns its
     * presenter, or null for a type with no page.
     */
    interface VideoDetailViewContract extends PresenterBindable<VideoDetailPresenterContract> {
        VideoDetailBasePresenter createView(VideoDetailType type);
        void closeActivity();
        void openOfflinePage(Bundle bundle);
    }

    interface PresenterCallback{
        /**
         * A single entry point for the same PresenterEvent/Object pairs that onPresenterEvent
         * methods take.
         */
        void onEvent(PresenterEvent event , Object param);
    }

    /**
     * A detail page (3D, VR or web) as its page presenter drives it.
     */
    interface VideoDetailPageView extends PresenterBindable<VideoDetailPagePresenter> {
        /**
         * VideoDetail3DView, PageWebView and VideoDetailVRView extend this without adding methods,
         * so every page type offers the same calls.
         */
        void closeActivity();
        void initFragments();
        void enterFullscreen();
        void exitFullscreen();
        void setScreenLocked(boolean isLock);
        void toggleInfo();
        boolean handleBackPressed();
    }

    interface VideoDetail3DView extends VideoDetailPageView {
    }

    interface PageWebView extends VideoDetailPageView {
    }

    /**
     * The presenter a page view is bound to; dispatchEvent takes the same PresenterEvent/Object
     * pair as the view-level onPresenterEvent methods.
     */
    interface VideoDetailPagePresenter {
        void start();
        void detach();
        void parseIntent(Intent intent);
        void dispatchEvent(PresenterEvent eventID, Object data);
        void setDetailBean(VideoDetailBean videoDetailBean);
        boolean isFullScreen();
        void setFullScreen(boolean fullScreen);
        void setDetailType(VideoDetailType type);
        void finishPage();
        VideoDetailMode getDetailMode();
    }

    /**
     * The bind contracts pair a page with its presenters: the 3D page takes a preview and an info
     * presenter, the VR page their full variants, and the web page a web-view and an info
     * presenter.
     */
    interface VideoDetail3DBindContract {
        void bindPreviewPresenter(VideoDetailPreviewPresenter previewPresenter);
        void bindInfoPresenter(VideoDetailInfoPresenter infoPresenter);
    }

    interface VideoDetailVRBindContract {
        void bindPreviewPresenter(VideoDetailPreviewFullPresenter previewPresenter);
        void bindInfoPresenter(VideoDetailInfoFullPresenter infoPresenter);
    }

    interface PageWebPresenter {
        void setPreviewPresenter(VideoDetailWebViewPresenter presenter);
        void setInfoPresenter(VideoDetailInfoPresenter presenter);
    }

    /**
     * What a player presenter asks of the page that holds it.
     */
    interface PlayerDelegate {
        /**
         * Player presenters receive this through PlayerPresenter.setDelegate; the three
         * postOperation methods differ only in the payload carried with the int operation code and
         * pair with handleOperation, handleOperationValue and handleOperationData on the
         * presenter.
         */
        boolean hasNextVideo();
        void playNextVideo();
        VideoDetailBean getDetailBean();
        VideoRequestBean getPageInfo();
        void exitFullscreenIfNeeded();
        void setScreenLocked(boolean isLock);
        void exitPage();
        void toggleOrientation();
        void postOperation(int oper);
        void postOperationWithValue(int oper, int val);
        void postOperationWithData(int oper, Object val);
        void postErrorPage(int errorType);
        void postPlaytime(int playtime);
        boolean isFullScreen();
        VideoDetailMode getDetailMode();
        void requestRecommendList();
    }

    /**
     * The preview, web-view and full-preview delegates are PlayerDelegate under separate names;
     * only PreviewFullDelegate adds toggleInfo.
     */
    interface PreviewDelegate extends PlayerDelegate {
    }

    interface WebViewDelegate extends PlayerDelegate {
    }

    interface PreviewFullDelegate extends PlayerDelegate {
        void toggleInfo();
    }

    interface InfoDelegate extends VideoDetailDelegate {
    }

    /**
     * VideoDetail3DPresenterContract, VideoDetailPageLifecycle and VideoDetailVRPageContract add
     * no methods to the delegates they extend.
     */
    interface VideoDetail3DPresenterContract extends PreviewDelegate {
    }

    interface VideoDetailPageLifecycle extends InfoDelegate {
    }

    interface VideoDetailVRPageContract extends PreviewFullDelegate {
    }

    /**
     * Bound to a PlayerPresenter; the network callbacks split a lost connection from a mobile
     * connection.
     */
    interface PlayerView extends PresenterBindable<PlayerPresenter> {
        void showShareDialog(Bundle args);
        Activity getHostActivity();
        void onDataReady();
        void onDetailChanged(VideoDetailBean data);
        void onNetworkDisconnected();
        void onMobileNetworkConnected();
        void onRetry();
    }

    interface WebPlayerView extends PlayerView {
        void showPlayError();
    }

    interface PreviewFullViewContract extends VideoDetailView {
        void showRecommendations(List<VideoDetailBean> listData);
    }

    /**
     * Player side of a page: its operation and error handlers mirror the delegate's post methods,
     * and checkVideoCompleteAndGetPath, like getCacheDir, returns a boolean and takes a
     * StringBuilder for the path.
     */
    interface PlayerPresenter extends Releasable {
        void setDelegate(PlayerDelegate delegate);
        void start();
        void onEvent(PresenterEvent eventID, Object data);
        boolean hasNextVideo();
        void playNextVideo();
        VideoDetailBean getDetailBean();
        VideoRequestBean getIntentData();
        boolean checkFirstOpen3DVideo();
        boolean checkFirstOpenFullVideo();
        boolean checkVideoCompleteAndGetPath(VideoDetailBean detailBean, StringBuilder fullSavePath);
        void exitFullscreenIfNeeded();
        void setLocked(Boolean isLock);
        void exitPage();
        void onPlayClicked();
        void toggleOrientation();
        void handleOperation(int oper);
        void handleOperationValue(int oper, int val);
        void handleOperationData(int oper, Object val);
        void onError(int errorType);
        void onPlayTime(int playtime);
        boolean isNeedFullscreen();
        void share();
        void toggleStorage();
        EMemoryCheck checkMemory();
        void downloadDetail();
        short downloadCurrent();
        VideoDetailMode getVideoMode();
    }

    interface VRMoviePresenterContract extends PlayerPresenter {
    }

    interface PreviewPresenterContract extends VRMoviePresenterContract {
    }

    interface PreviewFullPresenterContract extends VRMoviePresenterContract {
        void showDetailInfo();
        void reportRecommendExposure();
    }

    interface WebViewPresenterContract extends PlayerPresenter {
        void checkPlayUrl();
    }

    /**
     * The info panel's presenter.
     */
    interface VideoDetailPresenter extends Releasable {
        /**
         * Not the VideoDetailPresenter that VideoDetailActivity creates with new, which cannot be
         * an interface; this one is bound to a VideoDetailDelegate through setDelegate.
         */
        void start();
        void setDelegate(VideoDetailDelegate delegate);
        void onEvent(PresenterEvent eventID, Object data);
        VideoDetailBean getDetailBean();
        void reportEvent(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int videoid);
    }

    interface VideoDetailInfoPresenterContract extends VideoDetailPresenter {
    }

    interface VideoDetailFullPresenter extends VideoDetailPresenter {
        void close(int nReportClose);
    }

    /**
     * Info panel views bound to a VideoDetailPresenter; VideoDetailInfoView and
     * VideoDetailFullView add nothing to it.
     */
    interface VideoDetailInfoBaseView extends PresenterBindable<VideoDetailPresenter> {
        void refreshDetail();
        void showRecommends(List<VideoDetailBean> listData);
        void bindBrandInfo(VideoDetailBean videoDetailBean);
    }

    interface VideoDetailInfoView extends VideoDetailInfoBaseView {
    }

    interface VideoDetailFullView extends VideoDetailInfoBaseView {
    }
}
