/*
 * Runs a VR video player inside a fragment: it puts a VrMovieView into the inflated layout, wires
 * the overlay controls (close, play/pause, seek bar, next, replay, format menu, download, share)
 * and drives playback for the presenter held by the base class. When the presenter reports data
 * through onDataReady, prepareViews fills the overlay, loadVideo picks a remote URL or a complete
 * local copy, and the next button is enabled or disabled. Playback starts at once only if the
 * fragment is resumed; otherwise the URL waits in videoUrl for onResume. Timer threads post
 * progress and countdown ticks, and delayed hide messages are queued, all into one
 * PlaybackHandler, which is where those ticks touch views. Played time builds up in playedMillis
 * across play and pause and is reported in whole seconds on pause and on completion, while network
 * callbacks swap in the no-network or mobile-data overlays unless the video is a local file.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vr.vrplayer.VrView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.AppState;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.google.gson.Gson;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * View side of VideoDetailContract, with empty hooks (onPlayerReady, onProgress, onMenuVisibility)
 * and overridable view getters for subclasses. ftRadioGroup is never looked up here; while it
 * stays null, initFtOptions returns early and toggleFtMenu only schedules the hide and hides the
 * controls.
 */
public class VideoDetailVrMovieFragment extends VideoDetailPlayerBaseFragment implements VideoDetailContract.VideoDetailView {
    private static final String TAG = "VideoDetailVRMovieFragment";
    /**
     * Message codes for uiHandler, together with MSG_PROGRESS below; PlaybackHandler.handleMessage
     * switches on these values.
     */
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_COUNTDOWN = 3;
    private static final int MSG_HIDE_FT_TOAST = 4;
    private static final int MSG_HIDE_MENU = 5;
    /**
     * Action codes go only through handleAction, a different switch from the message codes, so
     * values shared between the two sets (2 to 5) never collide.
     */
    private static final int ACTION_PLAY = 6;
    protected static final int MSG_PROGRESS = 1;

    protected static final int ACTION_PLAY_NEXT = 2;
    protected static final int ACTION_WIFI_TIP = 3;
    protected static final int ACTION_NO_NETWORK = 4;
    protected static final int ACTION_IDLE = 5;

    /**
     * Same value as ACTION_IDLE, so a switch can name only one of the two as a case label.
     */
    protected static final int ACTION_IDLE_ALT = ACTION_IDLE;

    /**
     * Delay before showControlsTemporarily hides the progress frame again; scheduleHideMenu writes
     * its own 3000 ms literal instead of using this.
     */
    protected static final int DELAY_HIDE_MS = 3000;
    /**
     * Delay before a shown format toast is hidden by MSG_HIDE_FT_TOAST.
     */
    protected static final int DELAY_HIDE_TOAST_MS = 3000;


    protected FrameLayout close2vrFrame;
    protected FrameLayout progressFrame;
    protected SeekBar seekBar;
    protected TextView progressText;
    protected Button closeButton;
    protected Button closeNoNetButton;
    protected Button pausePlayButton;
    protected Button selectFtButton;
    private FrameLayout ftToastFrame;
    protected RadioGroup ftRadioGroup;
    protected RadioButton mode0Radio;
    protected RadioButton mode1Radio;
    protected RadioButton mode2Radio;
    protected NetworkImageView bigThumbnail;
    protected TextView titleText;
    protected LinearLayout nextFragmentLayout;
    protected TextView nextVideoNameText;
    protected CircleProgressBar nextProgressBar;
    protected Button replayButton;
    protected Button goOnButton;
    protected LinearLayout replayLayout;
    ShareDialogFragment shareDialog;
    private Button closeButton1;
    private FrameLayout seekBarFrame;
    private Button nextButton;
    private ImageView firstEnterTip;
    private Button play2vrButton;
    private Button shareButton, downloadButton;
    private FrameLayout noNetworkLayout;
    private Button reloadButton;
    private FrameLayout playNextLayout;
    private FrameLayout renderViewFrame;
    /**
     * Layout inflated by onCreateView; set it through setLayoutRes before the view is created,
     * because the default 0 is not a valid layout id.
     */
    @LayoutRes
    private int layoutRes = 0;

    /**
     * Whether the player was last told to play; the progress tick reads it to tell a stall from a
     * pause, and the time accounting reads it to decide whether a running segment must be added.
     */
    protected boolean playing = false;
    protected boolean hasStarted = false;
    /**
     * Cleared on completion when the play-next countdown starts and set back by stopCountdown;
     * while false, onResume does not resume, and the format menu and mode selection do nothing.
     */
    protected boolean autoPlayEnabled = true;
    /**
     * Taken from playing by pauseIfPlaying, so onResume restarts playback only if the video was
     * playing when the fragment paused; it starts as true.
     */
    private boolean resumeOnShow = true;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, progress ticks leave
     * the seek bar and the time text alone so the user's drag is not overwritten.
     */
    protected boolean seeking = false;
    /**
     * One-shot gate for onPrepared: set on completion and before requesting the next video, and
     * cleared by the first prepared callback, so a prepared callback that arrives while it is
     * false skips the start-up steps.
     */
    private boolean waitingPrepare = true;
    /**
     * Guards VrMovieView.init so it runs once; later initPlayer calls switch modes on the existing
     * player instead.
     */
    private boolean playerInitialized = false;
    /**
     * True until the first onCreateView that has a presenter; while true, initPlayer does not
     * reset an already initialized player.
     */
    private boolean firstLoad = true;


    /**
     * Null whenever no progress timer runs; startProgressTimer checks for null, so at most one
     * such timer is started through it.
     */
    Timer progressTimer = null;
    /**
     * Timer behind the play-next countdown; stopCountdown cancels it and sets it back to null.
     */
    Timer countdownTimer = null;

    /**
     * Countdown tick value; startCountdown resets it to 0 before the first tick, so the initial 5
     * is never read by the handler.
     */
    int countdownValue = 5;
    /**
     * Player position at the previous progress tick, in ms, used to detect a stalled player.
     */
    int lastPosition = 0;
    /**
     * Format type currently selected ("SUPER", "HIGH" or "LOW" as handled here), taken from the
     * bean's default format and changed by onModeSelected.
     */
    String currentFtType = "";
    private TextView noWifiTips;

    private ImageView loadingView;

    /**
     * Position in ms that resumePlayback and onModeSelected seek back to after reloading the
     * player; completion sets it to 0.
     */
    private int savedPosition = 0;
    /**
     * True when the presenter found a complete local copy; network callbacks and the network gate
     * in resumePlayback are skipped for such a video.
     */
    private boolean localFile = false;
    /**
     * Last URL handed to the player, or the one loadVideo held back because the fragment was not
     * resumed; startPlayback falls back to it when the player has no URI.
     */
    private String videoUrl = "";

    /**
     * Play time added up since the last resetPlayTimer, in ms; playStartMillis below marks where
     * the running segment began.
     */
    private long playedMillis;
    private long playStartMillis;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment; timer threads post here so that view work happens on that thread.
     */
    final PlaybackHandler uiHandler = new PlaybackHandler();

    /**
     * True between onResume and onPause; loadVideo starts playing at once only when set, and the
     * end of the countdown advances to the next video only when set.
     */
    private boolean resumed = false;
    private VrMovieView vrMovieView;
    private ControlsHideHelper controlsHelper = null;


    /**
     * Must be called before onCreateView, which inflates this id.
     */
    public void setLayoutRes(@LayoutRes int res) {
        layoutRes = res;
    }

    @Override
    public Activity getHostActivity() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getFragmentHost();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(layoutRes, container, false);

        // A player is created only when the layout has render_view_frame; all later code that uses
        // vrMovieView relies on this.
        renderViewFrame = (FrameLayout) root.findViewById(R.id.render_view_frame);
        if (renderViewFrame != null) {
            vrMovieView = new VrMovieView(getContext());
            renderViewFrame.addView(vrMovieView);
        }

        closeButton = (Button) root.findViewById(R.id.close_btn);
        closeButton1 = (Button) root.findViewById(R.id.close_btn1);
        closeNoNetButton = (Button) root.findViewById(R.id.close_btn_nonet);
        play2vrButton = (Button) root.findViewById(R.id.play_2vr_btn);

        titleText = (TextView) root.findViewById(R.id.vedio_title);

        bigThumbnail = (NetworkImageView) root.findViewById(R.id.video_thumbnail_big);

        close2vrFrame = (FrameLayout) root.findViewById(R.id.close_2vr_frame);
        progressFrame = (FrameLayout) root.findViewById(R.id.progress_frame);
        seekBarFrame = (FrameLayout) root.findViewById(R.id.seek_bar_frame);
        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        progressText = (TextView) root.findViewById(R.id.progress_text);
        pausePlayButton = (Button) root.findViewById(R.id.pause_play_btn);

        nextButton = (Button) root.findViewById(R.id.next_btn);
        reloadButton = (Button) root.findViewById(R.id.reload_btn);

        noWifiTips = (TextView) root.findViewById(R.id.no_wifi_tips);
        noNetworkLayout = (FrameLayout) root.findViewById(R.id.no_network_linear);
        playNextLayout = (FrameLayout) root.findViewById(R.id.play_next_linear);
        loadingView = (ImageView) root.findViewById(R.id.video_loading_view);
        selectFtButton = (Button) root.findViewById(R.id.select_ft);
        ftToastFrame = (FrameLayout) root.findViewById(R.id.ftchange_toast);
        firstEnterTip = (ImageView) root.findViewById(R.id.first_enter_top);

        nextFragmentLayout = (LinearLayout) root.findViewById(R.id.video_detail_next_fragment_full);
        nextVideoNameText = (TextView) root.findViewById(R.id.play_next_video_name);
        nextProgressBar = (CircleProgressBar) root.findViewById(R.id.play_next_progress_bar);
        replayLayout = (LinearLayout) root.findViewById(R.id.play_next_replay_layout);
        replayButton = (Button) root.findViewById(R.id.play_next_replay_btn);
        goOnButton = (Button) root.findViewById(R.id.play_next_go_on_btn);

        downloadButton = (Button) root.findViewById(R.id.download_video);
        shareButton = (Button) root.findViewById(R.id.share_video);
        mode0Radio = (RadioButton) root.findViewById(R.id.mode_0);
        mode1Radio = (RadioButton) root.findViewById(R.id.mode_1);
        mode2Radio = (RadioButton) root.findViewById(R.id.mode_2);

        // A fresh helper for each created view, reset before any playback event reaches it.
        controlsHelper = new ControlsHideHelper();
        controlsHelper.reset();

        if (presenter != null) {
            // In cache mode the format button is disabled and greyed, so the format menu cannot be
            // opened from it.
            if (presenter.getVideoMode() == VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
                selectFtButton.setEnabled(false);
                selectFtButton.setTextColor(getResources().getColor(R.color.color_66FFFFFF_text_disable));
            }

            bindClickListeners();
            initPlayer();
            // On the first pass initPlayer runs init because playerInitialized is false; firstLoad
            // is then cleared, so the initPlayer call inside loadVideo finds the player
            // initialized, resets it and switches its modes.
            if (firstLoad) {
                firstLoad = false;
            }
        }
        return root;
    }

    /**
     * Called once per prepare cycle from onPrepared, and never in cache mode. With no connection
     * it shows the no-network overlay; when connected but not on Wi-Fi, the tip was not dismissed
     * and the video is not local, it shows the mobile-data tip, which also pauses playback.
     */
    private void checkNetworkState() {
        if (presenter.getVideoMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
            if (!NetworkUtils.isNetworkConnected()) {
                handleAction(ACTION_NO_NETWORK);
            } else if (!NetworkUtils.isHideNoWifi() && !localFile && !NetworkUtils.isWifiConnected()) {
                handleAction(ACTION_WIFI_TIP);
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes only when the player exists and no play-next countdown holds autoPlayEnabled
        // false; resetPlayTimer then opens a fresh accounting window for this visible period.
        super.onResume();
        Logger.debug(TAG, "onResume");
        if (presenter != null) {
            resumed = true;
            if (playerInitialized && autoPlayEnabled) {
                resumeIfNeeded();
            }
            resetPlayTimer();
        }
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled and pending hide messages dropped before the player is destroyed,
        // so no queued callback works on a torn-down player or views; the presenter is released
        // last.
        super.onDestroy();

        stopCountdown();
        stopProgressTimer();

        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        if (uiHandler.hasMessages(MSG_HIDE_FT_TOAST)) {
            uiHandler.removeMessages(MSG_HIDE_FT_TOAST);
        }

        if (uiHandler.hasMessages(MSG_HIDE_MENU)) {
            uiHandler.removeMessages(MSG_HIDE_MENU);
        }

        if (vrMovieView != null) {
            vrMovieView.destroy();
        }

        hideControlsNow();

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        resumed = false;
        // Fold the running segment into playedMillis before reporting. pauseIfPlaying runs after
        // the report, so this step must come first.
        if (playing) {
            accumulatePlayTime();
        }
        if (presenter != null) {
            // Integer division drops the fraction, so 12,750 ms of play is reported as 12 seconds.
            presenter.onPlayTime((int) (playedMillis / 1000));
        }
        // Records resumeOnShow before pausing, which tells the next onResume whether to restart.
        pauseIfPlaying();
        // Starts the next window at zero so time already reported here is not reported again.
        resetPlayTimer();
    }

    /**
     * Binds every control and the player callbacks; it needs a presenter and a player, and the
     * three close buttons all leave the page the same way.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.exitPage();
            }
        });

        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.exitPage();
            }
        });

        closeNoNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.exitPage();
            }
        });

        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        play2vrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onPlayClicked();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is retried only with a connection, but the operation is reported to the
                // presenter either way.
                if (NetworkUtils.isNetworkConnected()) {
                    resumePlayback(true);
                }
                presenter.handleOperationValue(2012, 2);
            }
        });

        // Taps on the VR surface toggle the controls, and touches on the play button or seek bar
        // keep the controls visible while held.
        vrMovieView.setOnClickListener(vrClickListener);
        pausePlayButton.setOnTouchListener(touchListener);
        seekBar.setOnTouchListener(touchListener);
        // The frame around the seek bar forwards its touches to the seek bar, so the whole frame
        // acts as the bar's touch area.
        seekBarFrame.setOnTouchListener(seekTouchListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNextClick();
                presenter.handleOperation(133);
            }
        });

        selectFtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFtMenu();
            }
        });

        replayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPlayback();
                presenter.handleOperation(2007);
            }
        });

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartPlayback();
                presenter.handleOperation(2007);
            }
        });

        goOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNextClick();
                presenter.handleOperationValue(2008, 1);
            }
        });

        vrMovieView.setOnCompletionListener(new VrMovieView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion rearms the prepare gate so the next video's prepared callback runs
                // the start-up steps again; the progress timer stops and setPlaying(false, true)
                // adds the final segment before it is reported.
                waitingPrepare = true;
                stopProgressTimer();
                setPlaying(false, true);
                if (presenter != null) {
                    presenter.onPlayTime((int) (playedMillis / 1000));
                    // Reset after reporting so the finished video's time is not counted again.
                    resetPlayTimer();
                    // The play-next overlay and countdown only start when the presenter reports
                    // hasNextVideo and the video is reachable, meaning the network is up or the video
                    // is cached.
                    if (presenter.hasNextVideo()
                            && (NetworkUtils.isNetworkConnected() || presenter.getVideoMode() == VideoDetailContract.VideoDetailMode.VIDEO_CACHE)) {
                        // Holding autoPlayEnabled false keeps onResume and the format menu from
                        // acting during the countdown; savedPosition 0 makes a replay or the next
                        // video start from the beginning.
                        autoPlayEnabled = false;
                        handleAction(ACTION_PLAY_NEXT);
                        savedPosition = 0;
                        startCountdown();
                    }
                }
                hideControlsNow();
            }
        });

        vrMovieView.setOnPreparedListener(new VrMovieView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Runs only for the first prepared callback after the gate was armed: the spinner
                // is hidden, progress ticks start, the subclass hook runs, the controls show for
                // DELAY_HIDE_MS and the network is checked.
                if (waitingPrepare) {
                    waitingPrepare = false;
                    toggleLoading(false);
                    startProgressTimer();
                    onPlayerReady();
                    showControlsTemporarily();
                    checkNetworkState();
                }
            }
        });

        vrMovieView.setOnRenderStartListener(new VrMovieView.OnRenderStartListener() {
            @Override
            public void onRenderStart() {
                // The player stays INVISIBLE from prepareViews until frames render;
                // vrClickListener ignores taps while it is not visible.
                vrMovieView.setVisibility(View.VISIBLE);
            }
        });

        seekBar.setOnSeekBarChangeListener(seekChangeListener);
    }

    public FragmentActivity getFragmentHost() {
        return getActivity();
    }

    /**
     * Keeps the screen awake while playing; it does nothing while the fragment is detached or the
     * activity has no window.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * Chooses the projection mode from the bean's type id, with the interactive mode fixed. For
     * example a type id of 2 gives 214, and an id outside 1 to 6 keeps the starting 201. Nothing
     * happens when the bean is null.
     */
    private void initPlayer() {
        int toInteractiveMode = 5;
        int toProjectionMode = 201;

        VideoDetailBean videoBean = presenter.getDetailBean();

        if (videoBean != null) {
            // projection mode depends on the video type
            int nType = ToolsHelper.getVideoTypeId(videoBean.getType());
            switch (nType) {
                case 1:
                    toProjectionMode = 207;
                    break;
                case 2:
                    toProjectionMode = 214;
                    break;
                case 3:
                    toProjectionMode = 215;
                    break;
                case 4:
                    toProjectionMode = 201;
                    break;
                case 5:
                    toProjectionMode = 212;
                    break;
                case 6:
                    toProjectionMode = 213;
                    break;
                default:
                    break;
            }
            // An existing player is reset (except on the first load) and switched to the new modes
            // instead of being initialized a second time.
            if (playerInitialized) {
                if (!firstLoad) {
                    vrMovieView.resetPlayer();
                }
                vrMovieView.switchInteractiveMode(toInteractiveMode);
                vrMovieView.switchProjectionMode(toProjectionMode);
                applyPinchScale();
            } else {
                playerInitialized = true;
                vrMovieView.init(1, toInteractiveMode, 101,
                        toProjectionMode, 1);
                applyPinchScale();
            }
        }
    }

    /**
     * Pinch is turned off, and the scale is chosen from the projection mode the player reports
     * after switching: 0.77 for 201, 212 or 213, and 1.0 for every other mode.
     */
    private void applyPinchScale() {
        vrMovieView.setPinchEnabled(false);
        int projMode = vrMovieView.getProjectionMode();
        if (projMode == 201
                || projMode == 212
                || projMode == 213) {
            vrMovieView.setPinchScale(0.77f);
        } else {
            vrMovieView.setPinchScale(1.0f);
        }
    }

    @Override
    public void onDataReady() {
        VideoDetailBean videoBean = presenter.getDetailBean();
        if (videoBean != null) {
            prepareViews();
            loadVideo();
            updateNextButton();
        }
    }

    @Override
    public void onDetailChanged(VideoDetailBean bean) {
        if (bean != null) {
            if (nextVideoNameText != null) {
                nextVideoNameText.setText(bean.getName());
                nextVideoNameText.setVisibility(View.VISIBLE);
            }
            updateNextButton();
        }
    }

    private void updateNextButton() {
        if (nextButton != null) {
            // Next is enabled only while the presenter reports hasNextVideo.
            if (!presenter.hasNextVideo()) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }


    /**
     * The timer thread posts MSG_PROGRESS at once and then every 500 ms; the work is done in
     * PlaybackHandler, not on the timer thread.
     */
    protected void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    uiHandler.sendMessage(msg);
                }
            }, 0, 500);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Posts MSG_COUNTDOWN every 50 ms. The handler calls onProgress for values 0 to 100 (101
     * ticks) and acts on the 102nd tick, which sees 101, about 5,050 ms after the start. The timer
     * keeps firing until stopCountdown, which both end actions reach.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownValue = 0;
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = countdownValue;
                uiHandler.sendMessage(msg);
            }
        }, 0, 50);
    }

    /**
     * Turns autoPlayEnabled back on, cancels the timer and drops ticks already queued, so a tick
     * posted just before the cancel cannot advance the countdown.
     */
    private void stopCountdown() {
        autoPlayEnabled = true;

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (uiHandler.hasMessages(MSG_COUNTDOWN)) {
            uiHandler.removeMessages(MSG_COUNTDOWN);
        }
    }


    /**
     * Shows or hides the progress frame with a fade animation that matches the direction.
     */
    protected void setControlsVisibility(int visibility) {
        getProgressFrame().setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            getProgressFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        } else {
            getProgressFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    /**
     * Shows the controls if needed and restarts the hide delay. Dropping the pending message first
     * means taps at 0 s and 2 s hide the controls at 5 s, not at 3 s.
     */
    protected void showControlsTemporarily() {
        if (getProgressFrame().getVisibility() != View.VISIBLE) {
            setControlsBar(View.VISIBLE);
        }

        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        Message msg = new Message();
        msg.what = MSG_HIDE_CONTROLS;
        uiHandler.sendMessageDelayed(msg, DELAY_HIDE_MS);
    }

    /**
     * Cancels any pending auto-hide, so controls shown here stay until the next hide; hiding also
     * removes the first-enter tip.
     */
    protected void toggleControls(boolean show) {
        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        if (!show) {
            hideFirstEnterTip();
        }

        int visibility = show ? View.VISIBLE : View.GONE;
        if (getProgressFrame().getVisibility() != visibility) {
            setControlsBar(visibility);
        }
    }

    /**
     * Restarts a 3000 ms delay after which PlaybackHandler calls hideControlsNow.
     */
    protected void scheduleHideMenu() {
        if (uiHandler.hasMessages(MSG_HIDE_MENU)) {
            uiHandler.removeMessages(MSG_HIDE_MENU);
        }

        Message msg = new Message();
        msg.what = MSG_HIDE_MENU;
        uiHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Needs a bean with a non-empty format list. The URL comes from the default format, play URL
     * first and full URL second; if both are missing or empty, nothing is loaded.
     */
    private void loadVideo() {
        VideoDetailBean videoBean = presenter.getDetailBean();
        if (videoBean == null || videoBean.getFt() == null || videoBean.getFt().isEmpty()) {
            return;
        }

        String url = null;
        String videoName = videoBean.getName();
        VideoDetailBean.VideoFormat defaultFormat = videoBean.getDefaultPlayFt();
        if (defaultFormat != null) {
            url = defaultFormat.getPlayUrl();
            if (url == null) {
                url = defaultFormat.getFullUrl();
            }
        }

        if (url != null && !url.isEmpty()) {
            // Resets and re-applies modes on the already initialized player, so a new bean's type
            // takes effect.
            initPlayer();

            StringBuilder strVideoFile = new StringBuilder();
            // presenter.checkVideoCompleteAndGetPath fills strVideoFile and returns true when a local copy
            // exists. In that case the local path replaces the remote URL, and localFile later
            // exempts playback from the network checks.
            localFile = presenter.checkVideoCompleteAndGetPath(videoBean, strVideoFile);

            // With a local copy the filled path replaces the remote URL.
            if (presenter != null && localFile) {
                url = strVideoFile.toString();
            }

            vrMovieView.setVideoName(videoName);

            vrMovieView.setOnErrorListener(new VrView.OnErrorListener() {
                @Override
                public void onError(int errorCode, int detailedErrorCode) {
                    String errHint = String.format("onError errorCode = %d, detailedErrorCode = %d", errorCode, detailedErrorCode);
                    Logger.debug(TAG, errHint);
                    int errorCategory = vrMovieView.getErrorCategory(errorCode);
                    // For error categories 300 and 500, when a URI is set, the player restarts; if
                    // the app is in the background it is paused again at once and shows the play
                    // icon.
                    if ((errorCategory == 300
                            || errorCategory == 500) && vrMovieView.getVideoUri() != null) {
                        vrMovieView.reStart();
                        if (!AppState.getInstance().isForeground()) {
                            pauseAndShowPreview();
                        }
                    }
                }
            });

            // The spinner stays up until onPrepared or a pause hides it.
            toggleLoading(true);

            // Not resumed: the URL is only stored, and startPlayback picks it up through
            // resumePlayback in onResume.
            if (resumed) {
                setVideoUrl(url);
                setPlaying(true, true);
            } else {
                videoUrl = url;
            }

            presenter.handleOperation(140);
        }
    }

    /**
     * Hook run once per prepare cycle; empty here.
     */
    protected void onPlayerReady() {
    }

    /**
     * Resets the helper and, only when the presenter reports a next video, stops the countdown and
     * requests it.
     */
    protected void handleNextClick() {
        if (null != controlsHelper) {
            controlsHelper.reset();
        }
        // Nothing plays next unless the presenter reports hasNextVideo.
        if (presenter.hasNextVideo()) {
            playNextVideo();
        }
    }

    /**
     * Stops the countdown (which re-enables autoPlayEnabled), hides the play-next overlay, rewinds
     * to 0 when videoFrom is 0 and clears the seek bar. The final togglePlayPause then starts
     * playback, because completion left playing false.
     */
    protected void restartPlayback() {
        if (null != controlsHelper) {
            controlsHelper.reset();
        }
        stopCountdown();
        playNextLayout.setVisibility(View.GONE);
        if (vrMovieView != null) {
            VideoDetailBean videoBean = presenter.getDetailBean();
            if (videoBean != null && videoBean.getVideoFrom() == 0) {
                seekPlayer(0);
            }
            getSeekBar().setProgress(0);
        }
        togglePlayPause();
    }

    /**
     * Used when the countdown ends while the fragment is not resumed: the video is rewound, then
     * pauseIfPlaying stores whether the restart reached playing in resumeOnShow, and onResume acts
     * on that.
     */
    private void restartAndPause() {
        restartPlayback();
        pauseIfPlaying();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player adjust its rendering to the new orientation.
        vrMovieView.onOrientationChanged();
    }

    /**
     * Maps a format type to its radio button id; an unknown type gives -1, for which findViewById
     * returns null and RadioGroup.check clears the selection.
     */
    protected int modeIdForType(String type) {
        int modeId = -1;
        switch (type) {
            case "SUPER":
                modeId = R.id.mode_0;
                break;
            case "HIGH":
                modeId = R.id.mode_1;
                break;
            case "LOW":
                modeId = R.id.mode_2;
                break;
            default:
                break;
        }
        return modeId;
    }

    /**
     * Ignored while the countdown holds autoPlayEnabled false. It reports the choice, relabels the
     * button, then finds the first format of the chosen type and reloads its URL at the current
     * spot.
     */
    protected void onModeSelected(@IdRes int checkedId) {
        if (autoPlayEnabled) {
            if (checkedId == R.id.mode_0) {
                currentFtType = "SUPER";
            } else if (checkedId == R.id.mode_1) {
                currentFtType = "HIGH";
            } else if (checkedId == R.id.mode_2) {
                currentFtType = "LOW";
            }

            presenter.handleOperationData(2103, currentFtType);
            selectFtButton.setText(getModeLabel(currentFtType));
            VideoDetailBean data = presenter.getDetailBean();

            if (data != null && data.getFt() != null && !data.getFt().isEmpty()) {
                for (VideoDetailBean.VideoFormat format : data.getFt()) {
                    if (format != null && format.getType().equals(currentFtType)) {
                        String videoUri = format.getPlayUrl();
                        if (videoUri == null) {
                            videoUri = format.getFullUrl();
                        }

                        // Example: switching at 95,000 ms stores 95,000, sets the new path,
                        // restarts if playing and seeks to 95,000. If the player reports 0, the
                        // savedPosition stored earlier is reused.
                        if (vrMovieView.getCurrentPosition() > 0) {
                            savedPosition = vrMovieView.getCurrentPosition();
                        }
                        if (null != controlsHelper) {
                            controlsHelper.resetBufferSpans();
                        }
                        setVideoUrl(videoUri);

                        if (playing) {
                            vrMovieView.start();
                        }
                        seekPlayer(savedPosition);
                        break;
                    }
                }
            }

            hideControlsNow();
        }
    }

    /**
     * Buffer spans are reset before every seek, and the seek is skipped when there is no player.
     */
    private void seekPlayer(int msec) {
        if (null != controlsHelper) {
            controlsHelper.resetBufferSpans();
        }
        if (vrMovieView != null) {
            vrMovieView.seekTo(msec);
        }
    }

    /**
     * Returns one of three fixed labels for the known types; an unknown type gets the same label
     * as "HIGH".
     */
    public static String getModeLabel(String type) {
        String video_format = "\u9ad8\u6e05";
        switch (type) {
            case "SUPER":
                video_format = "\u8d85\u6e05";
                break;
            case "HIGH":
                video_format = "\u9ad8\u6e05";
                break;
            case "LOW":
                video_format = "\u6807\u6e05";
                break;
            default:
                break;
        }
        return video_format;
    }

    /**
     * Passes GONE to the onMenuVisibility hook; with the empty hook in this class it changes no
     * view, so any hiding comes from a subclass override.
     */
    protected void hideControlsNow() {
        onMenuVisibility(View.GONE);
    }

    @Override
    public void onNetworkDisconnected() {
        // Network callbacks are ignored for a local copy, which plays without a connection.
        if (!localFile) {
            handleAction(ACTION_NO_NETWORK);
        }
    }

    @Override
    public void onMobileNetworkConnected() {
        if (!localFile) {
            handleAction(ACTION_WIFI_TIP);
        }
    }

    @Override
    public void onRetry() {
        if (!localFile) {
            handleAction(ACTION_PLAY);
        }
    }

    /**
     * Dispatches an action code to its overlay; ACTION_IDLE goes to showNetworkIdle, which is
     * empty, and unknown codes do nothing.
     */
    private void handleAction(int action) {
        switch (action) {
            case ACTION_PLAY_NEXT:
                setPlayNextVisible(true);
                break;
            case ACTION_WIFI_TIP:
                showNoWifiTips(true);
                break;
            case ACTION_NO_NETWORK:
                showNoNetworkLayout();
                break;
            case ACTION_IDLE:
                showNetworkIdle();
                break;
            case ACTION_PLAY:
                showControlsTemporarily();
                resumePlayback(true);
                break;
            default:
                break;
        }
    }

    /**
     * Resumes only if the video was playing when the fragment last paused, or if it never paused.
     */
    private void resumeIfNeeded() {
        if (resumeOnShow) {
            resumePlayback(true);
        }
    }

    /**
     * Runs only when connected with the app in the foreground, or for a local copy. startPlayback
     * sets playing to true when the player has a URI; setPlaying(playing, notify) then starts and
     * reports play, or with no URI pauses and shows the play icon.
     */
    protected void resumePlayback(boolean notify) {
        if ((NetworkUtils.isNetworkConnected() && AppState.getInstance().isForeground()) || localFile) {
            hideNoNetworkLayer();
            if (vrMovieView != null) {
                // Only a positive position replaces savedPosition, so a player that reports 0
                // after a reload does not erase the spot to return to.
                if (vrMovieView.getCurrentPosition() > 0) {
                    savedPosition = vrMovieView.getCurrentPosition();
                }
                startPlayback();
                VideoDetailBean videoBean = presenter.getDetailBean();
                if (videoBean != null && videoBean.getVideoFrom() == 0) {
                    seekPlayer(savedPosition);
                }
                setPlaying(playing, notify);
            }
        }
    }

    private void hideNoNetworkLayer() {
        if (noNetworkLayout.getVisibility() != View.GONE) {
            noNetworkLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses without notifying the presenter and shows the play icon; used by the network overlays
     * and by background errors.
     */
    private void pauseAndShowPreview() {
        pausePlayer();
        if (getPausePlayButton() != null) {
            getPausePlayButton().setBackgroundResource(R.drawable.selector_video_preview_play);
        }
    }

    private void pausePlayer() {
        if (vrMovieView != null) {
            vrMovieView.pause();
            int posion = vrMovieView.getCurrentPosition();
            // savedPosition is refreshed only when it is already non-zero and the player reports a
            // positive position; a zero savedPosition stays zero here.
            if (posion > 0 && savedPosition != 0) {
                savedPosition = posion;
            }
            // The running segment is added before playing is cleared, so its time is counted.
            if (playing) {
                accumulatePlayTime();
            }
            playing = false;
        }
    }

    private void pauseIfPlaying() {
        resumeOnShow = playing;
        if (playing) {
            pausePlayer();
        }
    }

    /**
     * Shows or hides the play-next overlay; the countdown is started and stopped elsewhere.
     */
    protected void setPlayNextVisible(boolean visible) {
        playNextLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the countdown and hides the overlay before requesting, so no further tick can fire for
     * the old video.
     */
    private void playNextVideo() {
        stopCountdown();
        setPlayNextVisible(false);
        requestNextVideo();
    }

    private void requestNextVideo() {
        // Rearms the prepare gate so the next video's prepared callback runs the start-up steps.
        waitingPrepare = true;
        presenter.playNextVideo();
    }


    /**
     * The two network overlays exclude each other: the no-network layout is always hidden here.
     * While the tip is visible the render frame is disabled, playback pauses, the controls stay up
     * without an auto-hide and the presenter is told.
     */
    private void showNoWifiTips(boolean visible) {
        noNetworkLayout.setVisibility(View.GONE);
        renderViewFrame.setEnabled(!visible);
        noWifiTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            pauseAndShowPreview();
            toggleControls(true);
        }

        if (visible) {
            presenter.handleOperation(2013);
        }
    }

    /**
     * Swaps the tip for the no-network layout, whose touch listener consumes every touch so the
     * views beneath get none. Playback pauses, the presenter gets error 2 and any open share
     * dialog is dismissed.
     */
    private void showNoNetworkLayout() {
        showNoWifiTips(false);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        pauseAndShowPreview();
        presenter.onError(2);

        if (shareDialog != null) {
            shareDialog.dismissDialog();
        }
    }

    private void showNetworkIdle() {
    }

    /**
     * Starts or pauses the player, sets the matching icon and hides the mobile-data tip once play
     * begins. Starting marks the segment start, and stopping adds the segment and hides the
     * spinner.
     */
    protected void setPlaying(boolean shouldPlay, boolean notify) {
        if (shouldPlay) {
            vrMovieView.start();
            getPausePlayButton().setBackgroundResource(R.drawable.selector_video_preview_pause);
            if (noWifiTips.getVisibility() == View.VISIBLE) {
                showNoWifiTips(false);
            }
        } else {
            vrMovieView.pause();
            getPausePlayButton().setBackgroundResource(R.drawable.selector_video_preview_play);
        }

        playing = shouldPlay;
        if (playing) {
            markPlayStart();
        } else {
            accumulatePlayTime();
            toggleLoading(false);
        }
        // With notify set, the presenter gets 2002 for play and 2003 for pause.
        if (notify) {
            presenter.handleOperation(shouldPlay ? 2002 : 2003);
        }
        // The screen is kept awake exactly while playing.
        setKeepScreenOn(playing);
    }

    /**
     * Checks only the last entry of the format list against currentFtType. For [SUPER, HIGH, LOW]
     * it returns false when LOW is current and true when HIGH is current; a single format always
     * gives false.
     */
    private boolean hasOtherFormat() {
        boolean hasOtherFt = false;
        if (presenter != null) {
            VideoDetailBean videobean = presenter.getDetailBean();
            if (videobean != null && videobean.getFt() != null) {
                int ftSize = videobean.getFt().size();
                if (ftSize > 1) {
                    VideoDetailBean.VideoFormat videoFormat = videobean.getFt().get(ftSize - 1);
                    if (!currentFtType.equals(videoFormat.getType())) {
                        hasOtherFt = true;
                    }
                }
            }
        }
        return hasOtherFt;
    }

    private void toggleLoading(boolean visible) {
        // In fullscreen the format toast may appear when buffering starts, if another format
        // exists and the helper allows a prompt; the helper is told the buffering state either
        // way.
        if (presenter.isNeedFullscreen() && null != controlsHelper) {
            if (visible && hasOtherFormat() && controlsHelper.tryPrompt()) {
                toggleFtToast(visible);
            }
            controlsHelper.onBufferingChanged(visible);
        }
        // Returns when the spinner is already in the requested state, so the 500 ms progress ticks
        // do not restart the animation each time.
        if ((visible && loadingView.getVisibility() == View.VISIBLE) || (!visible && loadingView.getVisibility() == View.GONE)) {
            return;
        }

        if (visible) {
            // One full turn per 1000 ms about the view's centre, repeated until cleared.
            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            loadingView.setAnimation(rotateAnimation);
        } else {
            loadingView.clearAnimation();
        }

        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pressing play while the mobile-data tip shows stores the hide flag, so checkNetworkState
     * stops showing the tip.
     */
    protected void togglePlayPause() {
        if (noWifiTips.getVisibility() == View.VISIBLE) {
            NetworkUtils.setHideNoWifi(true);
        }
        // On mobile data a paused video goes through resumePlayback, which is gated on network and
        // foreground and restores savedPosition; otherwise the state is simply flipped with
        // notify.
        if (NetworkUtils.isMobileConnected() && !playing) {
            resumePlayback(true);
        } else {
            setPlaying(!playing, true);
        }

        // Progress ticks restart when playback begins after completion stopped the timer.
        if (playing) {
            if (progressTimer == null) {
                startProgressTimer();
            }
        }
    }

    /**
     * Any pending hide is cancelled; showing queues a new hide after DELAY_HIDE_TOAST_MS, and
     * hiding leaves none queued.
     */
    private void toggleFtToast(boolean show) {
        if (uiHandler.hasMessages(MSG_HIDE_FT_TOAST)) {
            uiHandler.removeMessages(MSG_HIDE_FT_TOAST);
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        if (ftToastFrame.getVisibility() != visibility) {
            setFtToastVisibility(visibility);
        }

        if (show) {
            Message msg = new Message();
            msg.what = MSG_HIDE_FT_TOAST;
            uiHandler.sendMessageDelayed(msg, DELAY_HIDE_TOAST_MS);
        }
    }

    private void setFtToastVisibility(int visibility) {
        ftToastFrame.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            ftToastFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            // Each time the toast appears, the current format is reported to the presenter.
            presenter.handleOperationData(2102, currentFtType);
        } else {
            ftToastFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    /**
     * Drops accumulated time and marks now as the start, so the next report counts only from here.
     */
    private void resetPlayTimer() {
        playedMillis = 0;
        playStartMillis = System.currentTimeMillis();
    }


    protected void resetBufferSpans(){
        if (null != controlsHelper) {
            controlsHelper.resetBufferSpans();
        }
    }

    private void markPlayStart() {
        playStartMillis = System.currentTimeMillis();
    }

    /**
     * Adds the segment and moves the mark forward: a start of 10,000 and a current time of 14,500
     * add 4,500, and a second call right away adds about 0.
     */
    private void accumulatePlayTime() {
        long curTime = System.currentTimeMillis();
        playedMillis += curTime - playStartMillis;
        playStartMillis = curTime;
    }

    /**
     * Reported from showFirstEnterTip.
     */
    private void reportVideoLoaded() {
        presenter.handleOperation(2101);
    }

    /**
     * Keeps videoUrl in step with what the player was given, so startPlayback can fall back to it.
     */
    private void setVideoUrl(String uri) {
        videoUrl = uri;
        vrMovieView.setVideoPath(uri);
    }

    /**
     * Gives the player its source again before starting: the stored URL if it has none, or its own
     * URI again. It does not notify the presenter or mark play time; resumePlayback follows it
     * with setPlaying.
     */
    private void startPlayback() {
        if (vrMovieView.getVideoUri() == null && !videoUrl.isEmpty()) {
            vrMovieView.setVideoPath(videoUrl);
        } else if (vrMovieView.getVideoUri() != null) {
            vrMovieView.setVideoURI(vrMovieView.getVideoUri());
        }

        // Without a URI nothing starts and playing keeps its value.
        if (vrMovieView.getVideoUri() != null) {
            vrMovieView.start();

            if (getPausePlayButton() != null) {
                getPausePlayButton().setBackgroundResource(R.drawable.selector_video_preview_pause);
            }
            playing = true;
        }
    }

    @Override
    public void showShareDialog(Bundle args) {
        try {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            ShareDialogFragment shareFragment = (ShareDialogFragment) manager.findFragmentByTag("share");

            if (shareFragment == null) {
                shareFragment = new ShareDialogFragment();
                shareFragment.setArguments(args);
                transaction.add(shareFragment, "share");
                transaction.commitAllowingStateLoss();
            }

            transaction.show(shareFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline it only shows a toast; otherwise the presenter shares and a share event with the
     * bean's link, name, id and resource type is posted on the default EventBus.
     */
    private void shareVideo() {
        if (!NetworkUtils.isNetworkConnected()) {
            TipToast.makeText(getContext(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            VideoDetailBean data = presenter.getDetailBean();
            if (null != data) {
                if (presenter != null) {
                    presenter.share();
                }
                EventBus.getDefault().post(new LoginShareStatisticEvent.ShareAction(LoginShareStatisticEvent.ShareSource.ShareSource_VideoPreview,
                        data.getShareLink(), data.getName(), data.getId(), data.getResourceType()));
            }
        }
    }

    /**
     * Offline gives a toast and stops. With no storage left a toast shows and nothing is reported.
     * A storage change asks through a dialog; otherwise the download starts. Both of those
     * branches report 2006.
     */
    private void downloadVideo() {
        if (!NetworkUtils.isNetworkConnected()) {
            TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (presenter != null) {
            VideoDetailContract.EMemoryCheck eRes = presenter.checkMemory();
            if (eRes == VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_NOMEMORY) {
                TipToast.makeText(getActivity(), R.string.internal_storage_full, Toast
                        .LENGTH_SHORT).show();
                return;
            } else if (eRes == VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_CHANGE) {
                showChangeStorageDialog();
            } else {
                startDownloadFlow();
            }
            presenter.handleOperation(2006);
        }
    }

    /**
     * The dialog cannot be cancelled: yes switches storage and then downloads, no just closes it.
     */
    private void showChangeStorageDialog() {
        final Context context = getContext();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_change_storage, null);
        dialogBuilder.setView(layout);

        final AlertDialog dialog = dialogBuilder.create();

        layout.findViewById(R.id.yes)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        confirmStorageChange();
                    }
                });

        layout.findViewById(R.id.no).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        cancelStorageChange();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void confirmStorageChange() {
        if (presenter != null) {
            presenter.toggleStorage();
        }
        startDownloadFlow();
    }

    private void cancelStorageChange() {
    }

    /**
     * Only when the Wi-Fi-only preference (default true) is on and Wi-Fi is off does the task
     * state matter. State 0 asks first, states 1 and 4 download and also call downloadDetail, and
     * any other state downloads. A null bean or Wi-Fi, or the preference being off, downloads
     * directly.
     */
    private void startDownloadFlow() {
        final VideoDetailBean detailData = presenter.getDetailBean();
        boolean cacheOnlyWhenWifi = ConfigManager.getInstance().getBoolean(PrefKeys.cacheOnlyWhenWifi, true);
        if (detailData != null && cacheOnlyWhenWifi && !NetworkUtils.isWifiConnected()) {
            int state = DownloadManager.getInstance().getTaskState(detailData.getId());
            switch (state) {
                case 0:
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View layout = inflater.inflate(R.layout.dialog_common, null);
                    TextView title2 = (TextView) layout.findViewById(R.id.title2);
                    title2.setText(R.string.without_wifi_download);
                    dialogBuilder.setView(layout);

                    final AlertDialog dialog = dialogBuilder.create();

                    ((Button) layout.findViewById(R.id.update_ok)).setOnClickListener
                            (new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Confirming downloads now over the current network.
                                    startDownload(detailData);
                                }
                            });

                    ((Button) layout.findViewById(R.id.update_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Gson gson = new Gson();
                                    // Declining still queues a task for the bean, serialized with
                                    // Gson, with the given flags instead of starting the download.
                                    DownloadManager.getInstance().addTask(detailData.getId(), (short) 3, gson.toJson
                                            (detailData), true);
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                    // Dialog width is 87% of the display width, truncated: 1080 px gives 939.
                    dialog.getWindow().setLayout((int) (getActivity().getWindowManager()
                            .getDefaultDisplay().getWidth() * 0.87), WindowManager.LayoutParams.WRAP_CONTENT);
                    break;
                case 1:
                case 4:
                    startDownload(detailData);
                    if (presenter != null) {
                        presenter.downloadDetail();
                    }
                    break;
                default:
                    startDownload(detailData);
                    break;
            }
        } else {
            startDownload(detailData);
        }
    }

    /**
     * A null bean is logged and ignored. The storage choice is stored on the bean before the
     * presenter downloads, and the toast follows the result: 0 started, 2 already finished, any
     * other value downloading.
     */
    private void startDownload(VideoDetailBean detailData) {
        if (detailData == null) {
            Logger.error(TAG, "detailData is null");
            return;
        }
        boolean isStoragePhone = StorageHelper.getPhoneStorage();
        detailData.setIsStoragePhone(isStoragePhone);

        if (presenter != null) {
            short nRes = presenter.downloadCurrent();
            switch (nRes) {
                case 0:
                    TipToast.makeText(getActivity(), R.string.videodetail_download_start, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    TipToast.makeText(getActivity(), R.string.videodetail_download_finish, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    TipToast.makeText(getActivity(), R.string.videodetail_downloading, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    }


    /**
     * Treats progress as thousandths of the duration while the user drags. For a duration of
     * 125,000 ms and progress 400, current is 50,000 and the text reads "00:50/02:05". Minutes are
     * not wrapped, so 3,725,000 ms shows as "62:05".
     */
    protected void onSeekProgress(int progress, boolean fromUser) {
        if (fromUser) {
            int duration = vrMovieView.getDuration();
            int duration_m = duration / 1000 / 60;
            int duration_s = (duration / 1000) % 60;
            int current = (int) (duration * (1.0f * progress / 1000));
            int current_m = (current / 1000) / 60;
            int current_s = (current / 1000) % 60;
            String current_s_str = current_s < 10 ? "0" + current_s : "" + current_s;
            String duration_s_str = duration_s < 10 ? "0" + duration_s : "" + duration_s;
            String current_m_str = current_m < 10 ? "0" + current_m : "" + current_m;
            String duration_m_str = duration_m < 10 ? "0" + duration_m : "" + duration_m;
            String progress_str = current_m_str + ":" + current_s_str + "/" + duration_m_str + ":" + duration_s_str;
            getProgressText().setText(progress_str);
        }
    }

    protected void onSeekStop() {
        // Cleared first so progress ticks take over the seek bar again.
        seeking = false;

        int progress = getSeekBar().getProgress();
        int duration = vrMovieView.getDuration();
        int toMsec = (int) (duration * (1.0f * progress / 1000));

        // The target is kept at least 2000 ms before the end: with a duration of 60,000 and
        // progress 1000, 60,000 becomes 58,000.
        if (toMsec >= duration - 2000) {
            toMsec = duration - 2000;
        }
        VideoDetailBean videoBean = presenter.getDetailBean();
        // Only beans with videoFrom 0 are seekable; for others the drag changes only the bar.
        if (videoBean != null && videoBean.getVideoFrom() == 0) {
            seekPlayer(toMsec);
        }
    }

    /**
     * Fills the title, hides download and share unless the bean allows them (value 1), and resets
     * the overlay for a new video.
     */
    protected void prepareViews() {
        VideoDetailBean videoBean = presenter.getDetailBean();

        if (videoBean != null) {
            if (titleText != null) {
                titleText.setText(videoBean.getName());
            }
            if (videoBean.getSupportDownload() != 1 && downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }
            if (videoBean.getSupportShare() != 1 && shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        }

        // The player stays invisible until its render-start callback shows it.
        play2vrButton.setVisibility(View.VISIBLE);
        vrMovieView.setVisibility(View.INVISIBLE);
        selectFtButton.setVisibility(View.VISIBLE);

        getSeekBar().setProgress(0);


        // Shows the controls without an auto-hide, builds the format menu and then calls the menu
        // hook with GONE.
        toggleControls(true);
        initFtOptions();
        hideControlsNow();
    }

    /**
     * Shows or hides both close controls together and always removes the first-enter tip.
     */
    protected void setButtonsVisibility(int visibility) {
        setCloseVisibility(visibility);
        setClose2vrVisibility(visibility);
        hideFirstEnterTip();
    }

    private void setCloseVisibility(int visibility) {
        // The fade runs only when the visibility actually changes, so repeated calls do not replay
        // it.
        if (visibility != closeButton.getVisibility()) {
            closeButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                closeButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else {
                closeButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
        }
    }

    private void setClose2vrVisibility(int visibility) {
        if (visibility != close2vrFrame.getVisibility()) {
            close2vrFrame.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                close2vrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else {
                close2vrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
        }
    }

    /**
     * Fades the tip out only if it was visible, and always leaves it GONE.
     */
    protected void hideFirstEnterTip() {
        if (firstEnterTip.getVisibility() == View.VISIBLE) {
            firstEnterTip.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        }
        firstEnterTip.setVisibility(View.GONE);
    }

    /**
     * Hook that receives countdown values 0 to 100, one every 50 ms; empty here.
     */
    protected void onProgress(int progress) {
    }

    protected void setControlsBar(int visibility) {
        setControlsVisibility(visibility);
    }

    private void toggleFtMenu() {
        // Does nothing during the countdown; otherwise it flips the menu, restarts the menu hide
        // delay and hides the progress controls.
        if (autoPlayEnabled) {
            if (ftRadioGroup != null) {
                int visibility = ftRadioGroup.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                onMenuVisibility(visibility);
            }
            scheduleHideMenu();
            toggleControls(false);
        }
    }


    /**
     * Needs a bean, a format list and a radio group. It takes the current type from the default
     * format, hides all three buttons, then shows and labels one button for each listed type that
     * maps to a known id.
     */
    private void initFtOptions() {
        VideoDetailBean videoBean = presenter.getDetailBean();
        if (videoBean == null || videoBean.getFt() == null || ftRadioGroup == null) {
            return;
        }

        VideoDetailBean.VideoFormat defaultBean = videoBean.getDefaultPlayFt();
        if (defaultBean != null) {
            currentFtType = defaultBean.getType();
            selectFtButton.setText(getModeLabel(currentFtType));
        }

        hideAllModes();

        if (videoBean != null && videoBean.getFt() != null) {
            for (int i = 0; i < videoBean.getFt().size(); i++) {
                VideoDetailBean.VideoFormat ftBean = videoBean.getFt().get(i);
                if (ftBean != null) {
                    RadioButton button = (RadioButton) ftRadioGroup.findViewById(modeIdForType(ftBean.getType()));
                    if (button != null) {
                        button.setText(getModeLabel(ftBean.getType()));
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The current format is checked before the listener is attached, so this initial check
        // does not reach onModeSelected.
        ftRadioGroup.check(modeIdForType(currentFtType));
        ftRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Checking the format that is already current is ignored, so only a real change
                // reloads the video; every check restarts the menu hide delay.
                if (checkedId != modeIdForType(currentFtType)) {
                    ftRadioGroup.check(checkedId);
                    onModeSelected(checkedId);
                }

                scheduleHideMenu();
            }
        });

        // Touches that no radio button takes are consumed by the group, so they do not fall
        // through to the player behind it.
        ftRadioGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Hook for showing or hiding the format menu; empty here, so hideControlsNow and toggleFtMenu
     * change nothing visible without an override.
     */
    protected void onMenuVisibility(int visibility) {
    }

    /**
     * Each button is hidden only if it exists; initFtOptions shows again the ones the bean lists.
     */
    private void hideAllModes() {
        if (mode0Radio != null) {
            mode0Radio.setVisibility(View.GONE);
        }
        if (mode1Radio != null) {
            mode1Radio.setVisibility(View.GONE);
        }
        if (mode2Radio != null) {
            mode2Radio.setVisibility(View.GONE);
        }
    }

    /**
     * Runs every timer tick and delayed hide on the handler's thread, so view updates never run on
     * a Timer thread.
     */
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    toggleControls(false);
                    break;
                case MSG_PROGRESS:
                    // Stays -1 without a player, and the whole tick is then skipped.
                    int curPos = -1;
                    int duration = -1;
                    if (vrMovieView != null) {
                        curPos = vrMovieView.getCurrentPosition();
                        duration = vrMovieView.getDuration();
                    }
                    if (-1 != duration) {
                        if (playing) {
                            // Stall detection: ticks come every 500 ms, so a playing video that
                            // moved less than 100 ms (for example 40,000 to 40,050) shows the
                            // spinner, and a normal advance hides it.
                            if (Math.abs(curPos - lastPosition) < 100) {
                                toggleLoading(true);
                            } else {
                                toggleLoading(false);
                            }
                        } else {
                            toggleLoading(false);
                        }
                        lastPosition = curPos;

                        if (!seeking) {
                            int duration_m = duration / 1000 / 60;
                            int duration_s = (duration / 1000) % 60;
                            // The position is capped at the duration so the text never passes the
                            // end. The bar uses thousandths: 30,000 of 120,000 gives 250.
                            int current = curPos >= duration ? duration : curPos;
                            int current_m = (current / 1000) / 60;
                            int current_s = (current / 1000) % 60;
                            String current_s_str = current_s < 10 ? "0" + current_s : "" + current_s;
                            String duration_s_str = duration_s < 10 ? "0" + duration_s : "" + duration_s;
                            String current_m_str = current_m < 10 ? "0" + current_m : "" + current_m;
                            String duration_m_str = duration_m < 10 ? "0" + duration_m : "" + duration_m;
                            String progress_str = current_m_str + ":" + current_s_str + "/" + duration_m_str + ":" + duration_s_str;
                            getSeekBar().setProgress((int) ((1.0f * current / duration) * 1000));
                            getProgressText().setText(progress_str);
                        }
                    }
                    break;
                case MSG_COUNTDOWN:
                    // At 101 the countdown has run out: the presenter gets 2008 with value 2, and
                    // the next video plays if the fragment is resumed, otherwise the current one
                    // rewinds and pauses. Both paths stop the countdown.
                    if (countdownValue == 101) {
                        presenter.handleOperationValue(2008, 2);
                        if (resumed) {
                            handleNextClick();
                        } else {
                            restartAndPause();
                        }
                    } else {
                        onProgress(countdownValue);
                        countdownValue++;
                    }
                    break;
                case MSG_HIDE_FT_TOAST:
                    toggleFtToast(false);
                    break;
                case MSG_HIDE_MENU:
                    hideControlsNow();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the tip if it is hidden and reports the video as loaded each time it is called.
     */
    protected void showFirstEnterTip() {
        if (View.GONE == firstEnterTip.getVisibility()) {
            firstEnterTip.setVisibility(View.VISIBLE);
        }
        reportVideoLoaded();
    }

    /**
     * The getters below let subclasses point the shared control logic at other views.
     */
    protected FrameLayout getProgressFrame() {
        return progressFrame;
    }

    protected TextView getProgressText() {
        return progressText;
    }

    protected Button getPausePlayButton() {
        return pausePlayButton;
    }

    protected SeekBar getSeekBar() {
        return seekBar;
    }

    //event listeners
    VrView.OnClickListener vrClickListener = new VrView.OnClickListener() {
        @Override
        public void onClick(MotionEvent e) {
            // Taps count only once the player is visible: they hide shown controls or show them
            // for DELAY_HIDE_MS, and then call the menu hook with GONE.
            if (vrMovieView.getVisibility() == View.VISIBLE) {
                boolean moreThanActionBar = getProgressFrame().getVisibility() == View.VISIBLE;
                if (moreThanActionBar) {
                    toggleControls(false);
                } else {
                    showControlsTemporarily();
                }
                hideControlsNow();
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down keeps the controls up with no pending hide, and up restarts the hide delay;
            // returning false lets the button or seek bar handle the event too.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControlsTemporarily();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls(true);
            }
            return false;
        }
    };

    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same show and hide handling as touchListener, but the event is handed to the seek
            // bar and its result returned, so the frame's touches move the bar.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControlsTemporarily();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls(true);
            }
            return getSeekBar().onTouchEvent(event);
        }
    };

    SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user update the time text; programmatic updates from the
            // progress tick are skipped there.
            onSeekProgress(progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops progress ticks from moving the bar while the user drags it.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStop();
        }
    };

}
