/*
 * Hosts a web page that plays a video inside an XBaseView, which renders into the SurfaceTexture
 * of a TextureView, and draws its own overlay of play, seek, lock, fullscreen and VR controls on
 * top of it. onCreateView binds listeners and starts the presenter. The web view is built only
 * once the texture is available, and the detail URL is loaded by whichever comes second: the
 * presenter's data or the texture. Video callbacks from XBaseVideoClient drive the play state. A
 * Timer posts progress ticks to ControlHandler, which also hides the controls after a delay.
 * Network callbacks switch between no-network, no-wifi and retry overlays. Played time is summed
 * across pauses and reported to the presenter in onPause.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseVideoClient;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bean.VideoRequestBean;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.report.events.unity.UnityEnterReportEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.AppState;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class VideoDetailWebViewFragment extends VideoDetailPlayerBaseFragment implements
        View.OnClickListener, VideoDetailContract.WebPlayerView {
    private static final String TAG = "VideoDetailWebViewFragment";
    /**
     * Handler message for one progress poll, sent every second by progressTimer.
     */
    private static final int MSG_PROGRESS = 1;
    /**
     * Handler message that hides the overlay controls; showControls, toggleLock and
     * setControlsShown cancel and reschedule it.
     */
    private static final int MSG_HIDE_CONTROLS = 2;
    /**
     * Holds the same value, 3, as TYPE_NO_WIFI_TIPS, so onMobileNetworkConnected ends in the TYPE_NO_WIFI_TIPS
     * branch of handleNoNetworkType. As a ControlHandler message it resumes playback without a
     * report.
     */
    private static final int TYPE_NO_WIFI = 3;
    /**
     * Delay, in milliseconds, before the overlay controls hide themselves after a touch.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int TYPE_NO_WIFI_TIPS = 3;
    private static final int TYPE_NO_NETWORK = 4;
    private static final int TYPE_LOADING = 5;
    private static final int TYPE_RETRY = 6;

    /**
     * Local mirror of the play state: set by setPlaying and the video callbacks, and read to pick
     * the next play/pause action and to decide whether a playing span is added to playedMillis.
     */
    private boolean isPlaying = false;
    private boolean isLocked = false;
    private boolean isSeeking = false;
    /**
     * True from onVideoPrepared until the next loadUrl; retryPlay reloads the page when it is
     * still false.
     */
    private boolean isVideoPrepared = false;
    /**
     * Set when the XBaseView is created in initWebView, not when a page finishes loading;
     * onDataReady and tryAutoPlay use it to know a view exists to load into.
     */
    private boolean isPageLoaded = false;
    private boolean isFirstLoad = true;
    /**
     * Lets onVideoStarted call setPlaying with reporting only on the first start.
     */
    private boolean isFirstPlay = true;
    private boolean isNoNetworkBlocked = false;
    /**
     * Error flag set only by showPlayError; once set, lifecycle hooks, taps on the content and
     * timer restarts are ignored.
     */
    private boolean isDestroyed = false;
    Timer progressTimer = null;
    /**
     * Position seen on the previous progress tick; an unchanged position while playing is treated
     * as buffering.
     */
    int lastPosition = 0;
    private int pollCount = 0;

    /**
     * Built with no Looper argument, so its messages run on the looper of the thread that
     * constructed the fragment, while timer ticks are posted from the Timer's own thread.
     */
    final ControlHandler controlHandler = new ControlHandler();
    /**
     * Milliseconds of playback summed since the last resetPlayTimer; sent to the presenter in
     * whole seconds from onPause.
     */
    private long playedMillis;
    /**
     * Wall-clock start of the playing span that has not yet been added to playedMillis.
     */
    private long lastResumeMillis;
    private String pageUrl;

    private XBaseView webView;
    private Button closeButton;
    private Button playVrButton;
    private Button closeNoNetButton;
    private Button playPauseButton;
    private Button screenSwitchButton;
    private FrameLayout fullProgressFrame;
    private FrameLayout seekBarFrame;
    private SeekBar seekBar;
    private TextView progressText;
    private Button partPlayPauseButton;
    private Button nextButton;
    private Button selectFtButton;
    private TextView titleText;
    private FrameLayout lockContainer;
    private Button reloadButton;
    private NetworkImageView thumbnailView;
    private FrameLayout partProgressFrame;
    private FrameLayout closeVrFrame;
    private FrameLayout fullSeekBarFrame;
    private SeekBar fullSeekBar;
    private TextView fullProgressText;
    private TextView noWifiTips;
    private FrameLayout noNetworkLayout;
    private ImageView loadingView;
    private TextView loadingTips;
    private LinearLayout loadingLayout;
    private TextView errorTips;
    private FrameLayout renderViewFrame;
    private FrameLayout clickFrame;
    private TextureView videoTextureView;
    private Button playVrButton3;
    private XBaseUIClient uiClient;
    private XBaseVideoClient videoClient;
    private XBaseResourceClient resourceClient;
    /**
     * The texture the XBaseView draws into; kept across TextureView detach and reattach, and
     * released only in onDestroy.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * True between onResume and onPause; video callbacks enter fullscreen only while it is set,
     * and progress ticks are dropped while it is clear.
     */
    private boolean isResumed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the root inflated here is returned; the view the superclass builds is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.videodetail_web_preview, container, false);
        clickFrame = (FrameLayout) root.findViewById(R.id.click_progress_event_frame);
        renderViewFrame = (FrameLayout) root.findViewById(R.id.render_view_frame);
        videoTextureView = (TextureView) root.findViewById(R.id.web_video_fullscreen_textureView);
        closeButton = (Button) root.findViewById(R.id.close_btn);
        playVrButton = (Button) root.findViewById(R.id.play_2vr_btn);
        playVrButton3 = (Button) root.findViewById(R.id.play_2vr_btn3);
        closeNoNetButton = (Button) root.findViewById(R.id.close_btn_nonet);
        playPauseButton = (Button) root.findViewById(R.id.pause_play_btn);
        screenSwitchButton = (Button) root.findViewById(R.id.screen_switch_btn);
        partProgressFrame = (FrameLayout) root.findViewById(R.id.progress_frame_part);
        seekBarFrame = (FrameLayout) root.findViewById(R.id.seek_bar_frame_part);
        seekBar = (SeekBar) root.findViewById(R.id.seek_bar_part);
        progressText = (TextView) root.findViewById(R.id.progress_text_part);
        partPlayPauseButton = (Button) root.findViewById(R.id.pause_play_btn_part);
        nextButton = (Button) root.findViewById(R.id.next_btn);
        selectFtButton = (Button) root.findViewById(R.id.select_ft);
        titleText = (TextView) root.findViewById(R.id.vedio_title);
        lockContainer = (FrameLayout) root.findViewById(R.id.lock_btn);

        reloadButton = (Button) root.findViewById(R.id.reload_btn);
        thumbnailView = (NetworkImageView) root.findViewById(R.id.video_thumbnail_big);
        fullProgressFrame = (FrameLayout) root.findViewById(R.id.progress_frame);
        closeVrFrame = (FrameLayout) root.findViewById(R.id.close_2vr_frame);
        fullSeekBarFrame = (FrameLayout) root.findViewById(R.id.seek_bar_frame);
        fullSeekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        fullProgressText = (TextView) root.findViewById(R.id.progress_text);
        noWifiTips = (TextView) root.findViewById(R.id.no_wifi_tips);
        noNetworkLayout = (FrameLayout) root.findViewById(R.id.no_network_linear);
        loadingView = (ImageView) root.findViewById(R.id.video_loading_view);
        loadingTips = (TextView) root.findViewById(R.id.video_loading_tips);
        loadingLayout = (LinearLayout) root.findViewById(R.id.video_loading_layout);
        errorTips = (TextView) root.findViewById(R.id.video_error_tips);

        // 执行绑定逻辑
        if (presenter != null) {
            bindListeners();
            presenter.start();
        }

        // Nothing in the shown code reads isFirstLoad after it is cleared here.
        if (isFirstLoad) {
            isFirstLoad = false;
        }

        return root;
    }

    /**
     * No-network wins over the no-wifi check; the no-wifi tips show only when connected off wifi
     * and mobile data has not been allowed.
     */
    private void checkNetworkState() {
        if (!NetworkUtils.isNetworkConnected()) {
            handleNoNetworkType(TYPE_NO_NETWORK);
        } else {
            if(!NetworkUtils.isWifiConnected() && !NetworkUtils.isMobileNetworkAllowed()){
                handleNoNetworkType(TYPE_NO_WIFI_TIPS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After showPlayError the page stays in its error state, so resume neither restarts
        // playback nor resets the play clock.
        if (!isDestroyed) {
            if (presenter != null) {
                isResumed = true;
                tryAutoPlay();
            }
            // Starts a fresh play-time window; played time left over from before the pause was
            // already reported in onPause.
            resetPlayTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped first so no new progress ticks are queued; ticks already queued
        // find webView null and leave duration at -1, so they do nothing.
        stopProgressTimer();
        if (controlHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            controlHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        if (webView != null) {
            webView.onDestroy();
        }

        // The texture is released here because the TextureView listener returns false from
        // onSurfaceTextureDestroyed, which leaves ownership with this fragment.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        videoClient = null;
        uiClient = null;
        resourceClient = null;
        webView = null;

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isDestroyed) {
            isResumed = false;
            setLoadingVisible(false);
            if(videoClient != null){
                videoClient.exitVideoFullscreen();
            }

            // Closes the current playing span before the total is reported; a paused video already
            // had its span added in onVideoPaused or setPlaying.
            if (isPlaying) {
                accumulatePlayTime();
            }
            if (presenter != null) {
                presenter.onPlayTime((int) (playedMillis / 1000));
            }

            // Clears the total just reported, so the next pause reports only the time played after
            // the next resume.
            resetPlayTimer();
        }
    }

    /**
     * Keeps the screen awake while playing and lets it sleep again otherwise; it does nothing when
     * the fragment is detached from an activity.
     */
    private void setKeepScreenOn(boolean locked) {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                if (locked) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    @Override
    public void onDataReady() {
        // Called when the presenter has the detail bean; when the web view does not exist yet, the
        // URL is loaded later by the surface-texture callback instead.
        VideoDetailBean detailData = presenter.getDetailBean();

        if (detailData != null) {
            refreshDetailView();
            updateNextButton();
            if (isPageLoaded) {
                loadUrl(detailData.getUrl());
            }
            checkNetworkState();
        }
    }

    @Override
    public void onDetailChanged(VideoDetailBean detailData) {
        updateNextButton();
    }

    /**
     * Enables the next button only when the presenter reports another video, so a click on a
     * disabled button never reaches onNextClicked.
     */
    private void updateNextButton() {
        if (nextButton != null) {
            if (presenter.hasNextVideo()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Ticks at once and then every 1000 ms from a timer thread; work is handed to controlHandler.
     * A timer already running is stopped first, so there is only ever one.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        if (!isDestroyed) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message progressMessage = new Message();
                    progressMessage.what = MSG_PROGRESS;
                    controlHandler.sendMessage(progressMessage);
                }
            }, 0, 1000);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Acts on the fullscreen or the portrait progress frame, whichever
     * getActivePlayPauseButtonFrame returns for the current mode.
     */
    private void setControlsVisibility(int visibility) {
        getActivePlayPauseButtonFrame().setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            getActivePlayPauseButtonFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        } else {
            getActivePlayPauseButtonFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    private void setCloseButtonVisibility(int visibility) {
        // The guard avoids restarting the fade animation when the button already has the requested
        // visibility.
        if (visibility != closeButton.getVisibility()) {
            closeButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                closeButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else {
                closeButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
        }
    }

    /**
     * Fades the close-and-VR frame and the close button together; nothing changes when the frame
     * already has the requested visibility.
     */
    private void setCloseVrVisibility(int visibility) {
        if (visibility != closeVrFrame.getVisibility()) {
            closeVrFrame.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                closeVrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else {
                closeVrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
            setCloseButtonVisibility(visibility);
        }
    }

    /**
     * Shows the controls unless locked; while locked, a tap only toggles the lock button. In both
     * cases any pending hide is replaced by one due delayToHide ms from now, so each touch
     * restarts the countdown.
     */
    private void showControls(long delayToHide) {
        if (getActivePlayPauseButtonFrame().getVisibility() != View.VISIBLE) {
            if (!isLocked) {
                setControlsVisibility(View.VISIBLE);
                setCloseVrVisibility(View.VISIBLE);
                // The lock button is only offered in fullscreen mode.
                if (presenter.isNeedFullscreen()) {
                    setLockButtonVisibility(View.VISIBLE);
                }
            } else {
                if (lockContainer.getVisibility() == View.VISIBLE) {
                    setLockButtonVisibility(View.GONE);
                } else {
                    setLockButtonVisibility(View.VISIBLE);
                }
            }
        }

        if (controlHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            controlHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        Message message = new Message();
        message.what = MSG_HIDE_CONTROLS;
        controlHandler.sendMessageDelayed(message, delayToHide);
    }

    /**
     * Cancels any pending auto-hide and sets the overlay directly. While locked it toggles the
     * lock button whatever shown says, so a MSG_HIDE_CONTROLS message can also bring the lock
     * button back.
     */
    private void setControlsShown(boolean shown) {
        if (controlHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            controlHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        int toStatus;
        if (shown) {
            toStatus = View.VISIBLE;
        } else {
            toStatus = View.GONE;
        }
        if (isLocked) {
            if (lockContainer.getVisibility() == View.VISIBLE) {
                setLockButtonVisibility(View.GONE);
            } else {
                setLockButtonVisibility(View.VISIBLE);
            }
        } else {
            if (getActivePlayPauseButtonFrame().getVisibility() != toStatus) {
                setControlsVisibility(toStatus);
                setCloseVrVisibility(toStatus);
            }
            // Outside fullscreen the lock button is left alone.
            if (presenter.isNeedFullscreen() && lockContainer.getVisibility() != toStatus) {
                setLockButtonVisibility(toStatus);
            }
        }
    }

    /**
     * Runs jsContent in the given frame on the UI thread; webView is checked again inside the
     * Runnable because it may have been cleared by onDestroy before the Runnable runs. An empty
     * script does nothing, not even the sniff.
     */
    private void injectJs(final long frameId, final String jsContent, final boolean needSniff) {
        if (!TextUtils.isEmpty(jsContent)) {
            LogUtils.info(TAG, "injectJS: " + jsContent);
            if (webView == null) {
                return;
            }

            // 在主线程中执行
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascriptInFrame(frameId, jsContent, null);
                    }
                }
            });

            // The sniff call is made with needSniff false inside sniffWebInfo, so at most one
            // extra script follows and the calls do not recurse.
            if (needSniff) {
                sniffWebInfo(frameId);
            }
        }
    }

    /**
     * Asks the injected VRBrowserUtils object to report page info for a frame. Frame ids above 1
     * go through injectJs to reach that frame; other ids run in the main document directly on the
     * calling thread.
     */
    public void sniffWebInfo(long frameId) {
        final String injectScript = "javascript:VRBrowserUtils.sniffWebInfo(" + frameId + ");";
        LogUtils.info(TAG, "[InjectScript] sniffWebInfo: " + injectScript + ", frameId:" + frameId);
        if (frameId > 1) {
            injectJs(frameId, injectScript, false);
        } else if (webView != null) {
            webView.evaluateJavascript(injectScript, null);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text; each line gets a "\n" after it, so CRLF endings become
     * LF and the result ends with a newline when any line was read.
     */
    private String readStream(InputStream inputStream) throws Exception {
        InputStreamReader inputStreamReader = null;
        inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line = "";
        while ((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns the named asset as text, or an empty string when the asset cannot be opened or read;
     * the stream is closed in both cases.
     */
    private String readAsset(String jsName) {
        try {
            AssetManager assetManager = getActivity().getApplicationContext().getAssets();
            InputStream stream = assetManager.open(jsName);
            try {
                return "" + readStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Must run after surfaceTexture is set, since the XBaseView draws into it. Taps on the texture
     * view and on the frame above it share contentClickListener. The three clients are attached
     * before the operation is reported to the presenter.
     */
    private void initWebView() {
        webView = new XBaseView(getActivity(), null, surfaceTexture);
        videoTextureView.setOnClickListener(contentClickListener);
        clickFrame.setOnClickListener(contentClickListener);

        isPageLoaded = true;

        resourceClient = new XBaseResourceClient(webView) {
            private static final String INTENT_PREFIX = "intent:";

            @Override
            public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
                LogUtils.info(TAG, "onDocumentLoadedInFrame");
                // Script text from the common file takes priority; the bundled asset is the
                // fallback when that file's content is empty.
                String js = FileHelper.readFromCommonFile("xbaseJS.data");
                if (js.isEmpty()) {
                    js = readAsset("XBaseInjectJS.data");
                }
                injectJs(frameId, js, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // Returning true stops the view from navigating to "intent:" URLs; every other URL
                // loads normally.
                if (isIntentUrl(url)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description,
                                            String failingUrl) {
                LogUtils.info(TAG, "onReceivedLoadError: " + description
                        + ", failingUrl" + failingUrl);
                // A failing URL that matches WEB_URL is loaded again in the form URLUtil.guessUrl
                // produces, such as with a scheme added, when that form differs from it.
                if (Patterns.WEB_URL.matcher(failingUrl).matches()) {
                    String url = URLUtil.guessUrl(failingUrl);
                    if (!url.equals(failingUrl)) {
                        webView.load(url, null);
                    }
                }
            }

            @Override
            public void onReceivedSslError(XWalkView view,
                                           ValueCallback<Boolean> callback, SslError error) {
                LogUtils.info(TAG, "onReceivedSslError: " + error.toString());
            }

            private boolean isIntentUrl(String url) {
                if (url.startsWith(INTENT_PREFIX)) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        uiClient = new XBaseUIClient(webView) {

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                LogUtils.info(TAG, "onPageLoadStarted");
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                LogUtils.info(TAG, "onFullscreenToggled");
            }
        };

        videoClient = new XBaseVideoClient(webView) {

            // Fired when the page's video is ready. It always starts the progress timer, but
            // enters fullscreen only while the fragment is resumed and not in the error state;
            // otherwise it pauses so the video does not play in the background.
            @Override
            public void onVideoPrepared() {
                isVideoPrepared = true;
                LogUtils.info(TAG, "onVideoPrepared" + isResumed);
                // The play state and play clock are only updated when an active button exists.
                if (getActivePlayPauseButton() != null) {
                    getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_pause);
                    isPlaying = true;
                    startPlayTimer();
                }

                if (isResumed && !isDestroyed) {
                    videoClient.requestVideoFullscreen();
                } else {
                    videoClient.pauseVideo();
                }
                startProgressTimer();
            }

            @Override
            public void onVideoStarted() {
                LogUtils.info(TAG, "onVideoStarted:" + isResumed);
                if (getActivePlayPauseButton() != null) {
                    getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_pause);
                    isPlaying = true;
                    startPlayTimer();
                }

                if (isResumed && !isDestroyed) {
                    videoClient.requestVideoFullscreen();
                } else {
                    videoClient.pauseVideo();
                }

                // Only the first start goes through setPlaying with reporting, which also keeps
                // the screen awake; later starts rely on the lines above.
                if (isFirstPlay) {
                    setPlaying(true, true);
                    isFirstPlay = false;
                }
            }

            @Override
            public void onVideoPaused() {
                if (getActivePlayPauseButton() != null) {
                    getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_play);
                    isPlaying = false;
                    // Closes the playing span so paused time is not counted by the next
                    // accumulatePlayTime.
                    accumulatePlayTime();
                }
                LogUtils.info(TAG, "onVideoPaused" + isResumed);
            }

            @Override
            public void onVideoError(int what) {
                if (getActivePlayPauseButton() != null) {
                    getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_play);
                    isPlaying = false;
                }
                LogUtils.info(TAG, "onVideoError errorCode: " + what);
                // Any video error is passed to the presenter with code 2, the same code
                // showNoNetwork uses.
                presenter.onError(2);
            }

            @Override
            public void onVideoCompletion() {
                LogUtils.info(TAG, "onVideoCompletion");
                // Pauses without a report, which also hides the loading spinner and closes the
                // play-time span.
                setPlaying(false, false);
            }

            @Override
            public void onVideoFullscreenToggled(boolean enterFullscreen){
                LogUtils.info(TAG, "onVideoFullscreenToggled enterFullscreen: " + enterFullscreen);
                // The thumbnail covers the page whenever the video leaves fullscreen, except after
                // showPlayError has faded it out.
                if(enterFullscreen){
                    thumbnailView.setVisibility(View.GONE);
                } else {
                    if(!isDestroyed){
                        thumbnailView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        webView.setResourceClient(resourceClient);
        webView.setUIClient(uiClient);
        webView.setVideoClient(videoClient);

        presenter.handleOperation(140);
    }

    /**
     * Called once from onCreateView when a presenter exists. It wires buttons, seek bars, touch
     * listeners and the TextureView listener that creates the web view.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(this);
        closeNoNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.exitPage();
            }
        });
        playPauseButton.setOnClickListener(this);
        screenSwitchButton.setOnClickListener(this);
        playVrButton.setOnClickListener(this);
        playVrButton3.setOnClickListener(this);
        lockContainer.setOnClickListener(this);
        // touchListener returns false, so the touched view still gets its normal click and drag
        // handling after the controls are refreshed.
        fullSeekBar.setOnTouchListener(touchListener);
        // The frame forwards its touches to the seek bar so a drag anywhere in the frame moves it.
        fullSeekBarFrame.setOnTouchListener(fullSeekTouchListener);
        playPauseButton.setOnTouchListener(touchListener);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected()) {
                    if (presenter != null) {
                        if(presenter.getDetailBean() != null){
                            loadUrl(presenter.getDetailBean().getUrl());
                        }
                    }
                }
                // The reload operation is reported even when there is no network and nothing is
                // reloaded.
                presenter.handleOperationValue(2012, 2);
            }
        });

        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // 首次可用时创建 XBaseView，之后复用同一个 SurfaceTexture
                if (surfaceTexture == null) {
                    surfaceTexture = surface;
                    initWebView();
                    if(presenter.getDetailBean() != null){
                        loadUrl(presenter.getDetailBean().getUrl());
                    }
                } else if (surfaceTexture != videoTextureView.getSurfaceTexture()) {
                    videoTextureView.setSurfaceTexture(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the texture; onDestroy
                // releases it instead.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        fullSeekBar.setOnSeekBarChangeListener(seekChangeListener);

        // 绑定竖屏按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        partPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClicked();
            }
        });
        partPlayPauseButton.setOnTouchListener(touchListener);
        seekBar.setOnTouchListener(touchListener);
        seekBarFrame.setOnTouchListener(seekTouchListener);
        seekBar.setOnSeekBarChangeListener(seekChangeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The three network callbacks below are skipped while isNoNetworkBlocked is set.
     */
    @Override
    public void onNetworkDisconnected() {
        if (!isNoNetworkBlocked) {
            handleNoNetworkType(TYPE_NO_NETWORK);
        }
    }

    @Override
    public void onMobileNetworkConnected() {
        if (!isNoNetworkBlocked) {
            handleNoNetworkType(TYPE_NO_WIFI);
        }

    }

    @Override
    public void onRetry() {
        if (!isNoNetworkBlocked) {
            handleNoNetworkType(TYPE_RETRY);
        }
    }

    /**
     * Turns the page into its error state: hides the video, sets isDestroyed, fades out the
     * thumbnail over 2000 ms, stops polling and pauses the video. It does nothing before
     * onCreateView has found the thumbnail.
     */
    @Override
    public void showPlayError() {
        if (thumbnailView != null) {
            videoTextureView.setVisibility(View.GONE);
            isDestroyed = true;
            fadeOutView(thumbnailView, 2000);
            stopProgressTimer();
            setLoadingVisible(false);
            errorTips.setVisibility(View.VISIBLE);
            if(videoClient != null){
                videoClient.pauseVideo();
            }
        }
    }

    private void reportPageVisit() {
        // Posts a page-visit source event with code 2 on the default EventBus.
        EventBus.getDefault().post(new VideoPageStatisticEvent.SourceEvent(2));
    }

    /**
     * Fades the view from opaque to transparent; setFillAfter keeps it transparent when done. The
     * end callback acts on thumbnailView, clearing its bitmap and removing it from layout, and the
     * only caller passes that view.
     */
    private void fadeOutView(View view, int duration) {
        if (view != null && duration >= 0) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thumbnailView.setImageBitmap(null);
                    thumbnailView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(duration);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Shows the title and the first big thumbnail and resets the active seek bar to 0. The detail
     * bean must hold at least one big thumbnail, since element 0 is read without a size check.
     */
    private void refreshDetailView() {
        VideoDetailBean detailData = presenter.getDetailBean();

        if (detailData != null) {
            if (titleText != null) {
                titleText.setText(detailData.getName());
            }

            if (selectFtButton != null) {
                selectFtButton.setVisibility(View.GONE);
            }
            playVrButton.setVisibility(View.VISIBLE);

            thumbnailView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(detailData.getBigThumbnails().get(0), thumbnailView,
                    R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
            getActiveSeekBar().setProgress(0);

            // The spinner stays up until a progress tick sees the position move or playback is
            // paused.
            setLoadingVisible(true);
        }
    }

    View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps are ignored while the thumbnail still covers the video, which is before it
            // enters fullscreen, and in the error state.
            if (thumbnailView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (isDestroyed) {
                return;
            }
            // Toggles: visible controls hide at once, hidden ones appear and are scheduled to hide
            // after HIDE_DELAY_MS.
            if (getActivePlayPauseButtonFrame().getVisibility() == View.VISIBLE) {
                setControlsShown(false);
            } else {
                showControls(HIDE_DELAY_MS);
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControls(HIDE_DELAY_MS);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On touch-down the controls are forced visible with no pending hide, and the
                // matching touch-up schedules the hide, so they stay up for the whole gesture.
                setControlsShown(true);
            }
            return false;
        }
    };
    View.OnTouchListener fullSeekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControls(HIDE_DELAY_MS);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setControlsShown(true);
            }
            return fullSeekBar.onTouchEvent(event);
        }
    };
    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControls(HIDE_DELAY_MS);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setControlsShown(true);
            }
            return seekBar.onTouchEvent(event);
        }
    };

    /**
     * Dispatches clicks from the views that registered this fragment as listener; the fullscreen
     * VR button also leaves fullscreen after opening VR.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause_play_btn) {
            onPlayPauseClicked();
        } else if (v.getId() == R.id.play_2vr_btn) {
            onPlayVrClicked();
        } else if (v.getId() == R.id.play_2vr_btn2) {
            onPlayVrClicked();
        } else if (v.getId() == R.id.play_2vr_btn3) {
            onPlayVrClicked();
            presenter.exitFullscreenIfNeeded();
        } else if (v.getId() == R.id.close_btn) {
            presenter.exitPage();
        } else if (v.getId() == R.id.screen_switch_btn) {
            toggleFullscreen();
        } else if (v.getId() == R.id.render_view_frame) {
        } else if (v.getId() == R.id.lock_btn) {
            toggleLock();
        }
    }

    /**
     * Flips the lock and hides or restores the controls to match. The hide is rescheduled first,
     * so HIDE_DELAY_MS later the lock button itself is toggled off by setControlsShown.
     */
    private void toggleLock() {
        if (controlHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            controlHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        Message message = new Message();
        message.what = MSG_HIDE_CONTROLS;
        controlHandler.sendMessageDelayed(message, HIDE_DELAY_MS);

        isLocked = !isLocked;
        presenter.setLocked(isLocked);
        if (isLocked) {
            lockContainer.setBackgroundResource(R.drawable.selector_video_preview_lock);
            setControlsVisibility(View.GONE);
            setCloseVrVisibility(View.GONE);
        } else {
            lockContainer.setBackgroundResource(R.drawable.selector_video_preview_unlock);
            setControlsVisibility(View.VISIBLE);
            setCloseVrVisibility(View.VISIBLE);
        }
        presenter.handleOperation(134);
    }

    private void setLockButtonVisibility(int visibility) {
        lockContainer.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            lockContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        } else {
            lockContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    /**
     * Because TYPE_NO_WIFI and TYPE_NO_WIFI_TIPS share a value, both reach the TYPE_NO_WIFI_TIPS
     * case.
     */
    private void handleNoNetworkType(int type) {
        switch (type) {
            case TYPE_NO_WIFI_TIPS:
                showNoWifiTips(true);
                break;
            case TYPE_NO_NETWORK:
                showNoNetwork();
                break;
            case TYPE_LOADING:
                onNetworkIdle();
                break;
            case TYPE_RETRY:
                retryPlay();
                break;
            default:
                break;
        }
    }

    /**
     * Starts playback without a report, but only when connected, in the foreground and after the
     * web view exists; otherwise the overlays are left unchanged.
     */
    private void tryAutoPlay() {
        if (NetworkUtils.isNetworkConnected() && AppState.getInstance().isForeground()) {
            if (isPageLoaded) {
                hideNoNetworkLayout();
                showNoWifiTips(false);
                setPlaying(true, false);
                setLoadingVisible(true);
            }
        }
    }

    /**
     * Clears the no-network overlay and resumes with a report; the page is loaded again only when
     * the current page never reached onVideoPrepared.
     */
    private void retryPlay() {
        if (NetworkUtils.isNetworkConnected() && AppState.getInstance().isForeground()) {
            hideNoNetworkLayout();
            setPlaying(true, true);
            if (!isVideoPrepared && presenter != null) {
                if(presenter.getDetailBean() != null){
                    loadUrl(presenter.getDetailBean().getUrl());
                }
            }
        }
    }

    private void hideNoNetworkLayout() {
        if (noNetworkLayout.getVisibility() != View.GONE) {
            noNetworkLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    // 无wifi时弹出提示的逻辑
    private void showNoWifiTips(boolean show) {
        // The no-network overlay is removed whichever way this goes, so both overlays are never
        // shown at once.
        noNetworkLayout.setVisibility(View.GONE);
        // The render frame is disabled while the tips are shown.
        renderViewFrame.setEnabled(!show);

        noWifiTips.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            // Showing the tips pauses with a report and keeps the controls up, with no hide
            // scheduled, so the user can press play to accept mobile data.
            setPlaying(false, true);
            setControlsShown(true);
        }

        if (show) {
            presenter.handleOperation(2013);
        }
    }

    private void showNoNetwork() {
        // Hiding the no-wifi tips first keeps only one overlay visible.
        showNoWifiTips(false);

        noNetworkLayout.setVisibility(View.VISIBLE);
        // 拦截无网状态下的触摸事件
        noNetworkLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setPlaying(false, true);
        // The network loss is passed to the presenter with the same code as a video error.
        presenter.onError(2);
    }

    private void onNetworkIdle() {

    }

    /**
     * Central play/pause switch: it updates the active button icon, commands the video client when
     * it exists, keeps the play clock, optionally reports 2002 or 2003 to the presenter, and keeps
     * the screen awake only while playing.
     */
    private void setPlaying(boolean playing, boolean report) {
        if (playing) {
            getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_pause);
            if(videoClient != null){
                videoClient.startVideo();
            }

            // Playing clears the no-wifi tips; showNoWifiTips(false) does not call back into
            // setPlaying, so there is no loop.
            if (noWifiTips.getVisibility() == View.VISIBLE) {
                showNoWifiTips(false);
            }
        } else {
            getActivePlayPauseButton().setBackgroundResource(R.drawable.selector_video_preview_play);
            if(videoClient != null){
                videoClient.pauseVideo();
            }
        }
        // The old state is read before it is overwritten so a pause only adds time when a playing
        // span was open; pausing twice adds nothing the second time.
        boolean wasPlaying = isPlaying;
        isPlaying = playing;

        if (playing) {
            // Example: playback starts at t=1000 ms and pauses at t=6000 ms, so accumulatePlayTime
            // adds 5000 ms to playedMillis and onPause later reports 5 seconds.
            startPlayTimer();
        } else {
            if (wasPlaying) {
                accumulatePlayTime();
            }
            setLoadingVisible(false);
        }

        if (report) {
            presenter.handleOperation(playing ? 2002 : 2003);
        }

        setKeepScreenOn(playing);
    }

    private void setLoadingVisible(boolean visible) {
        // Nothing is done when the layout already has the requested visibility, which keeps the
        // spinner animation from restarting on every progress tick.
        boolean pass = (visible && loadingLayout.getVisibility() == View.VISIBLE)
                || (!visible && loadingLayout.getVisibility() == View.GONE);

        if (!pass) {
            if (visible) {
                // One full turn about the view's centre every 1000 ms, repeated until cleared.
                RotateAnimation animation = new RotateAnimation(0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                loadingView.setAnimation(animation);
            } else {
                // Hiding also removes the loading tips text.
                loadingTips.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }

            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onPlayPauseClicked() {
        // Pressing play while the no-wifi tips are visible counts as allowing mobile data for the
        // NetworkUtils setting.
        if (noWifiTips.getVisibility() == View.VISIBLE) {
            NetworkUtils.setMobileNetworkAllowed(true);
        }

        if (NetworkUtils.hasMobileNetworkConfirmed()) {
            if(!isPlaying){
                showNoWifiTips(false);
            }
        }
        // Toggles against the current state; a timer stopped by showPlayError is started again
        // when this turns playback on.
        setPlaying(!isPlaying, true);
        if(isPlaying && progressTimer == null){
            startProgressTimer();
        }
    }

    /**
     * Switches the overlay to its fullscreen form: the VR button moves to its fullscreen copy,
     * title and lock appear unlocked, and controls are shown with an auto-hide. The presenter must
     * already hold the detail bean, since its name is read without a null check.
     */
    public void enterFullScreenLayout() {
        playVrButton.setVisibility(View.GONE);
        playVrButton3.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        lockContainer.setVisibility(View.VISIBLE);

        lockContainer.setBackgroundResource(R.drawable.selector_video_preview_unlock);
        closeVrFrame.setBackgroundResource(R.mipmap.video_preview_mengban);

        VideoDetailBean detailData = presenter.getDetailBean();
        if (titleText != null) {
            titleText.setText(detailData.getName());
        }

        screenSwitchButton.setVisibility(View.GONE);

        showControls(HIDE_DELAY_MS);
        switchProgressLayout(true);
    }

    public void exitFullScreenLayout() {

        // A pending hide is cancelled so it cannot act on the portrait controls after the switch.
        if (controlHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            controlHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        closeVrFrame.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // Leaving fullscreen always clears the lock, and the lock button is removed along with it.
        isLocked = false;
        playVrButton3.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        lockContainer.setVisibility(View.GONE);

        closeVrFrame.setBackgroundResource(0);
        playVrButton.setVisibility(View.VISIBLE);
        screenSwitchButton.setVisibility(View.VISIBLE);

        switchProgressLayout(false);
    }

    /**
     * Swaps the portrait and fullscreen progress frames and copies the time text across, so the
     * newly shown label is correct before the next progress tick.
     */
    private void switchProgressLayout(boolean fullScreen) {
        if (fullScreen) {
            partProgressFrame.setVisibility(View.GONE);
            fullProgressFrame.setVisibility(View.VISIBLE);
            String text = progressText.getText().toString();
            fullProgressText.setText(text);
        } else {
            fullProgressFrame.setVisibility(View.GONE);
            partProgressFrame.setVisibility(View.VISIBLE);
            String text = fullProgressText.getText().toString();
            progressText.setText(text);
        }
    }

    /**
     * Opens VR with the page's current URL and title, which can differ from the detail URL after
     * navigation inside the page.
     */
    private void onPlayVrClicked() {
        if (webView != null) {
            openUnity(webView.getUrl(), webView.getTitle());
        }
    }

    /**
     * The presenter's current mode decides the direction: in fullscreen it exits video fullscreen,
     * otherwise it requests it. The orientation is toggled even when the video client does not
     * exist yet.
     */
    private void toggleFullscreen() {
        if(videoClient != null){
            if (presenter.isNeedFullscreen()) {
                videoClient.exitVideoFullscreen();
            } else {
                videoClient.requestVideoFullscreen();
            }
        }
        presenter.toggleOrientation();
    }

    /**
     * Packs the site URL, title and scene fields from the detail bean into the "param" JSON, adds
     * source page, title and current orientation, then posts the open event followed by the report
     * event. Operation 2004 is reported even when there is no detail bean.
     */
    private void openUnity(String siteUrl, String siteTitle) {
        VideoDetailBean detailData = presenter.getDetailBean();
        VideoRequestBean intentData = presenter.getIntentData();

        if (detailData != null) {
            JsonObject paramJson = new JsonObject();
            paramJson.addProperty("siteurl", siteUrl);
            paramJson.addProperty("sitetitle", siteTitle);

            UnityDataConverter.fillSiteScene(detailData, paramJson);

            Bundle params = new Bundle();
            params.putString("param", paramJson.toString());
            params.putInt("activityFrom", intentData.getPageFrom());
            params.putString("titleFrom", siteTitle);
            params.putInt("orientation", getActivity().getRequestedOrientation());
            EventBus.getDefault().post(new OpenUnityEvent(getActivity(), params,
                    CommonStatisticEvent.EnterUnity.Source.kWebView));

            EventBus.getDefault().post(new UnityEnterReportEvent());
        }
        presenter.handleOperation(2004);
    }

    /**
     * Empties the total and starts a new span at the current time.
     */
    private void resetPlayTimer() {
        playedMillis = 0;
        lastResumeMillis = System.currentTimeMillis();
    }

    private void startPlayTimer() {
        // Marks the start of a playing span; it never touches the total.
        lastResumeMillis = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last mark to the total and moves the mark forward, so repeated calls
     * never count the same interval twice.
     */
    private void accumulatePlayTime() {
        long curTime = System.currentTimeMillis();
        playedMillis += (curTime - lastResumeMillis);
        lastResumeMillis = curTime;
    }

    /**
     * Clears isVideoPrepared for the new page. Before the web view exists the URL is only
     * recorded, and the surface-texture callback loads it later.
     */
    private void loadUrl(String url) {
        isVideoPrepared = false;
        pageUrl = url;
        if (webView != null) {
            webView.load(url, null);
        }
    }

    /**
     * Each getActive accessor below picks the fullscreen or the portrait widget according to
     * presenter.isNeedFullscreen, so the two control sets never need to be kept in step.
     */
    protected FrameLayout getActivePlayPauseButtonFrame() {
        return presenter.isNeedFullscreen() ? fullProgressFrame : partProgressFrame;
    }

    protected TextView getActiveProgressText() {
        return presenter.isNeedFullscreen() ? fullProgressText : progressText;
    }

    protected Button getActivePlayPauseButton() {
        return presenter.isNeedFullscreen() ? playPauseButton : partPlayPauseButton;
    }

    protected SeekBar getActiveSeekBar() {
        return presenter.isNeedFullscreen() ? fullSeekBar : seekBar;
    }

    /**
     * Shows the target time while the user drags; progress is on a 0 to 1000 scale. Example:
     * duration 125000 ms at progress 400 gives to = 50000 and the text "00:50/02:05". Minutes are
     * not wrapped into hours, so 3725000 ms shows as "62:05".
     */
    protected void updateSeekProgressText(int progress, boolean fromUser) {
        if (fromUser && resourceClient != null) {
            int duration = videoClient.getVideoDuration();

            int durMinute = duration / 1000 / 60;
            int durSecond = (duration / 1000) % 60;

            int to = (int) (duration * ((1.0f * progress) / (float) 1000));

            int curMinute = to / 1000 / 60;
            int curSecond = (to / 1000) % 60;

            String textSec = null;
            String durSec = null;
            if (curSecond < 10) {
                textSec = "0" + curSecond;
            } else {
                textSec = "" + curSecond;
            }

            if (durSecond < 10) {
                durSec = "0" + durSecond;
            } else {
                durSec = "" + durSecond;
            }

            String textMinu = null;
            String durMinu = null;

            if (curMinute < 10) {
                textMinu = "0" + curMinute;
            } else {
                textMinu = "" + curMinute;
            }

            if (durMinute < 10) {
                durMinu = "0" + durMinute;
            } else {
                durMinu = "" + durMinute;
            }

            String text = textMinu + ":" + textSec + "/" + durMinu + ":" + durSec;
            getActiveProgressText().setText(text);
        }
    }

    /**
     * Clears isSeeking so progress ticks update the bar again, then seeks to the dragged point.
     * The target is capped 2000 ms before the end: duration 60000 at progress 1000 gives 60000,
     * which becomes 58000. The seek and spinner only happen when the bean's videoFrom is 0.
     */
    protected void onSeekStopped() {
        if (resourceClient != null) {
            isSeeking = false;
            int progress = getActiveSeekBar().getProgress();
            int duration = videoClient.getVideoDuration();
            int to = (int) (duration * ((1.0f * progress) / (float) 1000));
            if (to >= (duration - 2000)) {
                to = duration - 2000;
            }

            VideoDetailBean detailData = presenter.getDetailBean();
            if (detailData != null && detailData.getVideoFrom() == 0) {
                setLoadingVisible(true);
                videoClient.seekVideoTo(to);
            }
        }
    }

    /**
     * Runs progress ticks, the delayed control hide, and a resume message with code TYPE_NO_WIFI
     * that plays without reporting.
     */
    class ControlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Ticks are dropped while paused so the bar and spinner are not touched in the
                    // background.
                    if (!isResumed) {
                        return;

                    }
                    int position = -1;
                    int duration = -1;

                    if (webView != null) {
                        position = videoClient.getVideoCurrentPosition();
                        duration = videoClient.getVideoDuration();
                    }

                    // A duration of -1 means the web view is gone, and the tick changes nothing.
                    if (-1 != duration) {
                        if (isPlaying) {
                            // Example: two ticks both reading 5000 ms while playing show the
                            // spinner, and the first tick with a new position hides it again.
                            if (position == lastPosition) {
                                setLoadingVisible(true);
                            } else {
                                setLoadingVisible(false);
                            }
                        } else {
                            setLoadingVisible(false);
                        }
                        lastPosition = position;

                        // seek的时候取消显示进度
                        if (!isSeeking) {
                            int durMinute = duration / 1000 / 60;
                            int durSecond = (duration / 1000) % 60;

                            // The position is capped at the duration so the label and bar never
                            // pass 100%.
                            int to = Math.min(position, duration);
                            int curMinute = to / 1000 / 60;
                            int curSecond = (to / 1000) % 60;

                            String textSec = null;
                            String durSec = null;
                            if (curSecond < 10) {
                                textSec = "0" + curSecond;
                            } else {
                                textSec = "" + curSecond;
                            }

                            if (durSecond < 10) {
                                durSec = "0" + durSecond;
                            } else {
                                durSec = "" + durSecond;
                            }

                            String textMinu = null;
                            String durMinu = null;

                            if (curMinute < 10) {
                                textMinu = "0" + curMinute;
                            } else {
                                textMinu = "" + curMinute;
                            }

                            if (durMinute < 10) {
                                durMinu = "0" + durMinute;
                            } else {
                                durMinu = "" + durMinute;
                            }

                            String text = textMinu + ":" + textSec + "/" + durMinu + ":" + durSec;
                            // Example: position 30000 of 120000 ms sets progress 250 of 1000 and
                            // the text "00:30/02:00".
                            getActiveSeekBar().setProgress((int) (1.0f * to / duration * 1000.0f));
                            getActiveProgressText().setText(text);
                        }
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    setControlsShown(false);
                    break;
                case TYPE_NO_WIFI:
                    setPlaying(true, false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shared by both seek bars: a drag start sets isSeeking, a move updates the label, and release
     * performs the seek.
     */
    SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStopped();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateSeekProgressText(progress, fromUser);
        }
    };

    /**
     * Operation 133 is reported whether or not a next video exists.
     */
    private void onNextClicked() {
        if (presenter.hasNextVideo()) {
            presenter.playNextVideo();
        }
        presenter.handleOperation(133);
    }
}
