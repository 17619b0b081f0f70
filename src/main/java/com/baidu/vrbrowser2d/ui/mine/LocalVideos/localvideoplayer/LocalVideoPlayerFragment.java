/*
 * Plays one local video file in a VrMovieView with an auto-hiding control overlay, a screen lock,
 * a projection-mode popup and a hand-off to an immersive scene through OpenUnityEvent. The video
 * name, URL and type, plus either a manager LocalVideoInfo or a cached VideoDetailBean, come from
 * intent extras read in onCreateView; onResume then hands them to the player through loadVideo
 * once the app state is ready. A Timer fires every 500 ms on its own thread and only posts
 * messages, so progressHandler updates the progress text, the seek bar and the buffering spinner,
 * and it also carries the delayed messages that hide the controls and the mode popup. Played time
 * is summed across play and pause stretches and reported through the presenter on pause or
 * completion, for manager videos only. A presenter must be bound before onCreateView runs, because
 * that method calls presenter.release().
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.DisplayUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vr.vrplayer.VrView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.localvideo.LocalVideoInfo;
import com.baidu.vrbrowser.common.localvideo.LocalVideoManager;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.PlaybackEvent;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.AppState;
import com.baidu.vrbrowser2d.ui.base.OrientationFragment;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the view side of LocalVideoContract and routes its own button clicks through onClick.
 * initModeSelector is never called from inside this class, and it uses modeSelectButton and
 * movieView, so its caller must run it after onCreateView.
 */
public class LocalVideoPlayerFragment extends OrientationFragment implements View.OnClickListener, LocalVideoContract.View{

    private static final String TAG = "LocalVideoFragment";

    /**
     * Dialog kinds for showErrorDialog; loadVideo's error listener maps the player's error
     * categories onto these two.
     */
    private static final int ERROR_TYPE_CANNOT_PLAY = 0;
    private static final int ERROR_TYPE_PLAYER = 1;

    /**
     * True between a start and a pause in setPlaybackState; it gates buffering detection in the
     * handler and the play-time report in onPause.
     */
    private boolean isPlaying = false;
    /**
     * When true, taps only toggle the lock button, and the progress and close frames stay hidden.
     */
    private boolean isLocked = false;
    /**
     * Playback position in milliseconds seen at the previous progress tick, compared with the
     * current one to detect stalls.
     */
    int lastPosition = 0;

    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_HIDE_MODE_POPUP = 3;

    private static final int CONTROLS_HIDE_DELAY_MS = 3000;
    private static final int MODE_POPUP_HIDE_DELAY_MS = 3000;

    private VrMovieView movieView;

    private Button closeButton;
    private Button play2VrButton;
    private Button pausePlayButton;
    private TextView titleView;
    private Button lockButton;
    private Button nextButton;
    private Button modeSelectButton;
    private FrameLayout renderViewFrame;
    private FrameLayout progressFrame;
    private FrameLayout close2VrFrame;
    private FrameLayout seekBarFrame;
    private TextView progressText;
    private SeekBar seekBar;
    /**
     * Last duration copied in by a progress tick while not seeking; it stays 0 until the first
     * such tick.
     */
    private int duration;
    /**
     * Radio id last applied from the mode popup. It starts at 0, so the first checked change in
     * the popup always differs from it and triggers applyDisplayMode.
     */
    private int selectedModeId;

    String localVideoName;
    String localVideoUrl;
    String localVideoType;
    boolean isUserVideo;//标记当前视频缓存还是manager获得
    LocalVideoInfo localVideoInfo;//for manager
    VideoDetailBean cacheVideoInfo;//for cache
    private ImageView loadingView;
    private PopupWindow modePopup;

    /**
     * Set while the user drags the seek bar, so the timer tick does not overwrite the thumb and
     * text the drag is previewing.
     */
    private boolean isSeeking = false;
    /**
     * Starts true and is set back to true on completion; onPrepared does its first-start work only
     * while it is true.
     */
    private boolean isPreparing = true;

    /**
     * Null when no ticks are scheduled; togglePlayPause relies on this to restart ticks after
     * completion has stopped them.
     */
    Timer progressTimer = null;

    private int pausedPosition = 0;
    /**
     * Total played milliseconds and the start time of the current playing stretch;
     * accumulatePlayTime folds the stretch into the total.
     */
    private long playedMillis;
    private long playStartMillis;

    private LocalVideoContract.Presenter presenter;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; the timer thread never touches views itself, and every view update
     * happens here.
     */
    final Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case MSG_UPDATE_PROGRESS:
                    // These -1 defaults remain only when the movie view is missing.
                    int curPos = -1;
                    int duration = -1;
                    if(movieView != null) {
                        curPos = movieView.getCurrentPosition();
                        duration = movieView.getDuration();
                    }
                    //display the loading ImageView when the playing movie is buffering
                    if(isPlaying) {
                        // Ticks come every 500 ms, so a playing video should move about 500 ms per
                        // tick, and a move under 100 ms counts as buffering. Positions 12000 then
                        // 12040 differ by 40 and show the spinner; 12000 then 12500 hide it.
                        if(Math.abs(curPos - lastPosition) < 100){
                            setLoadingVisible(true);
                        } else {
                            setLoadingVisible(false);
                        }
                    } else {
                        setLoadingVisible(false);
                    }
                    lastPosition = curPos;

                    if(!isSeeking) {
                        // Formats as mm:ss/mm:ss: a duration of 125500 gives 2 min 5 s and a
                        // position of 61000 gives 1 min 1 s, so the text is "01:01/02:05". Minutes
                        // never roll into hours, so a 90-minute video ends at "90:00".
                        int durMin = duration / 1000 / 60;
                        int durSec = duration / 1000 % 60;

                        // Clamping keeps the text and the thumb from passing the end when the
                        // reported position overshoots the duration.
                        curPos = (curPos >= duration)? duration: curPos;
                        int curMin = curPos / 1000 / 60;
                        int curSec = curPos / 1000 % 60;

                        String strCurSec = curSec < 10 ? "0" + curSec: "" + curSec;
                        String strDurSec = durSec < 10 ? "0" + durSec: "" + durSec;
                        String strCurMin = curMin < 10 ? "0" + curMin: "" + curMin;
                        String strDurMin = durMin < 10 ? "0" + durMin: "" + durMin;

                        String progress = strCurMin + ":" + strCurSec + "/" + strDurMin+ ":" + strDurSec;

                        // The seek bar is driven in thousandths of the duration: 61000 of 125500
                        // gives 486. With zero duration and zero position the float division
                        // yields NaN, which the int cast turns into 0.
                        seekBar.setProgress((int) ((1.0f * curPos / duration) * 1000f));
                        // Qualified with the outer class because the local duration above shadows
                        // the field.
                        LocalVideoPlayerFragment.this.duration = duration;
                        progressText.setText(progress);
                    }

                    break;
                case MSG_HIDE_CONTROLS:
                    setControlsShown(false);
                    break;
                case MSG_HIDE_MODE_POPUP:
                    dismissModePopup();
                    break;

            }
        }
    };

    /**
     * Tapping the video toggles the controls, but only after onRenderStart has made the view
     * visible; taps before the first rendered frame do nothing.
     */
    VrView.OnClickListener movieClickListener = new VrView.OnClickListener() {
        @Override
        public void onClick(MotionEvent motionEvent) {
            if(movieView.getVisibility() == View.VISIBLE){
                if(progressFrame.getVisibility() == View.VISIBLE)
                    setControlsShown(false);
                else
                    showControls(CONTROLS_HIDE_DELAY_MS);
            }
        }
    };

    /**
     * ACTION_DOWN shows the controls and cancels any pending hide, and ACTION_UP restarts the 3 s
     * hide countdown, so the controls stay up while a finger is down. Returning false lets the
     * seek bar and play button still handle the touch themselves.
     */
    View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                showControls(CONTROLS_HIDE_DELAY_MS);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                setControlsShown(true);
            }
            return false;
        }
    };

    /**
     * Same show and hide timing as controlTouchListener, but it forwards every event to the seek
     * bar and returns its result, so a touch anywhere in the frame drags the thumb.
     */
    View.OnTouchListener seekBarFrameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                showControls(CONTROLS_HIDE_DELAY_MS);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                setControlsShown(true);
            }
            return seekBar.onTouchEvent(motionEvent);
        }
    };


    /**
     * The presenter arrives as Object and is cast; any other type throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((LocalVideoContract.Presenter) presenter);
    }

    /**
     * Guards on an attached activity and on the popup having been created at least once.
     */
    protected void dismissModePopup() {
        if(getActivity() != null && modePopup != null && modePopup.isShowing())
            modePopup.dismiss();
    }

    public void bindPresenter(LocalVideoContract.Presenter presenter){
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.localvideo_frag, container, false);

        modeSelectButton = (Button) root.findViewById(R.id.local_video_mode_select);

        renderViewFrame = (FrameLayout) root.findViewById(R.id.render_view_frame);

        // The player view is created in code and added to the frame, so each onCreateView makes a
        // new VrMovieView.
        movieView = new VrMovieView(getContext());
        renderViewFrame.addView(movieView);
        closeButton = (Button) root.findViewById(R.id.close_btn);
        play2VrButton = (Button) root.findViewById(R.id.play_2vr_btn);
        titleView = (TextView) root.findViewById(R.id.vedio_title);
        lockButton = (Button)root.findViewById(R.id.lock_btn);
        nextButton = (Button)root.findViewById(R.id.next_btn);
        close2VrFrame = (FrameLayout)root.findViewById(R.id.close_2vr_frame);
        pausePlayButton = (Button) root.findViewById(R.id.pause_play_btn);
        seekBarFrame = (FrameLayout) root.findViewById(R.id.seek_bar_frame);
        progressFrame = (FrameLayout) root.findViewById(R.id.progress_frame);
        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        progressText = (TextView) root.findViewById(R.id.progress_text);
        loadingView = (ImageView) root.findViewById(R.id.video_loading_view);




        Intent intent = getActivity().getIntent();

        // Extras must be read before updateNextButton and presenter.release(), since localVideoInfo,
        // localVideoUrl and localVideoType come from them.
        loadIntentExtras(intent);
        bindListeners();

        if(localVideoInfo != null) {
            updateNextButton(localVideoInfo.getId());
        }

        // Dereferences presenter, so setPresenter or bindPresenter must have run before the view
        // is created.
        this.presenter.release();
        startOrientationListener();
        // Brings the base class's lock state in line with isLocked, which starts false.
        setScreenLocked(false);
        return root;
    }

    /**
     * Name and source flag are read only when both of those extras are present. For manager videos
     * the extension is cut at the last dot, so "trip.part1.mp4" becomes "trip.part1", while a dot
     * at index 0 such as ".mp4" keeps the whole name; cached names are kept as given. URL and type
     * are read on their own and stay null if absent, but loadVideo, applyDisplayMode and
     * startUnityPreview all need them set.
     */
    public void loadIntentExtras(Intent intent) {

        if(intent.hasExtra("localVideoName") && intent.hasExtra("isUserVideo")){
            //标记是缓存还是manager获得的
            isUserVideo = intent.getBooleanExtra("isUserVideo", true);
            Gson gson = new Gson();
            if(isUserVideo) {
                String videoInfo = intent.getStringExtra("localVideoInfo");
                localVideoInfo = gson.fromJson(videoInfo, LocalVideoInfo.class);

                //为视频起名
                String getLocalName = intent.getStringExtra("localVideoName");
                int lastIndexDot = getLocalName.lastIndexOf(".");

                if(lastIndexDot > 0) {
                    localVideoName = getLocalName.substring(0, getLocalName.lastIndexOf("."));
                } else {
                    localVideoName = getLocalName;
                }
            } else {
                String videoInfo = intent.getStringExtra("cacheVideoInfo");
                cacheVideoInfo = gson.fromJson(videoInfo, VideoDetailBean.class);
                localVideoName = intent.getStringExtra("localVideoName");
            }
        }

        if(intent.hasExtra("localVideoUrl"))
            localVideoUrl = intent.getStringExtra("localVideoUrl");
        if(intent.hasExtra("localVideoType"))
            localVideoType = intent.getStringExtra("localVideoType");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");

        // Folds the current stretch into playedMillis before reporting, so 65400 ms of play is
        // reported as 65 seconds, truncated. Only manager videos report, because the event needs
        // localVideoInfo's id and mime type.
        if(isPlaying) {
            accumulatePlayTime();
            //Report pause, record user view info.
            if (isUserVideo) {
                presenter.postPlayEvent((int) (playedMillis / 1000),
                        localVideoName,
                        localVideoInfo.getId(),
                        localVideoInfo.getMimeType());
            }
        }
        // Stops the player, zeroes the played time so onResume starts a fresh count, and releases
        // the keep-screen-on flag set while playing.
        stopPlayback();
        resetPlayTime();
        setKeepScreenOn(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume");

        // Initial playback also starts here, because onCreateView never loads the video; when the
        // app state is not ready nothing is loaded.
        reloadIfReady();
        // Resets the count so time spent in the background is never added to playedMillis.
        resetPlayTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer first so no new progress messages are queued, then drops pending hide
        // messages and closes the popup, so none of them run after destruction.
        stopProgressTimer();
        if(progressHandler.hasMessages(MSG_HIDE_CONTROLS))
            progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        if(progressHandler.hasMessages(MSG_HIDE_MODE_POPUP))
            progressHandler.removeMessages(MSG_HIDE_MODE_POPUP);

        dismissModePopup();
    }

    @Override
    public void initModeSelector() {
        // The button label comes from the current type name, and a tap opens the mode popup
        // anchored at the fragment's root view.
        modeSelectButton.setText(ToolsHelper.getVideoTypeName(localVideoType));
        modeSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showModePopup(getView());
            }
        });

        initVrMovieView();
    }

    private void initVrMovieView(){
        // Maps the type id to a projection mode. An unrecognized id keeps 201, the same value case
        // 4 sets, and the other init arguments are fixed. updatePinchScale then reads the
        // projection back from the view.
        int interactiveMode = 5;
        int projectionMode = 201;

        // map the video type id to a projection mode
        int videoType = ToolsHelper.getVideoTypeId(localVideoType);
        switch (videoType) {
            case 1:
                projectionMode = 207;
                break;
            case 2:
                projectionMode = 214;
                break;
            case 3:
                projectionMode = 215;
                break;
            case 4:
                projectionMode = 201;
                break;
            case 5:
                projectionMode = 212;
                break;
            case 6:
                projectionMode = 213;
                break;
            default:
                break;
        }

        movieView.init(1,
                interactiveMode,
                101,
                projectionMode,
                1);

        updatePinchScale();
    }

    private void bindListeners() {
        // Every button click goes to this class's onClick; the seek bar and the play button share
        // controlTouchListener.
        closeButton.setOnClickListener(this);
        pausePlayButton.setOnClickListener(this);
        play2VrButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        seekBar.setOnTouchListener(controlTouchListener);
        seekBarFrame.setOnTouchListener(seekBarFrameTouchListener);
        pausePlayButton.setOnTouchListener(controlTouchListener);

        movieView.setOnClickListener(movieClickListener);

        movieView.setOnCompletionListener(new VrMovieView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Marks preparing again so the next onPrepared restarts ticks and controls.
                // Pausing through setPlaybackState also adds the last stretch to playedMillis
                // before it is reported and then reset.
                isPreparing = true;
                stopProgressTimer();
                setPlaybackState(false);

                //Report complete, record user view info.
                if (isUserVideo) {
                    presenter.postPlayEvent((int) (playedMillis / 1000),
                            localVideoName,
                            localVideoInfo.getId(),
                            localVideoInfo.getMimeType());
                }
                resetPlayTime();
            }
        });

        movieView.setOnPreparedListener(new VrMovieView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                //First time to start playing video
                if(isPreparing){
                    isPreparing = false;
                    setLoadingVisible(false);
                    startProgressTimer();
                    showControls(CONTROLS_HIDE_DELAY_MS);
                }
            }
        });

        movieView.setOnRenderStartListener(new VrMovieView.OnRenderStartListener() {
            @Override
            public void onRenderStart() {
                // Keeps the view hidden until the first frame is drawn; movieClickListener ignores
                // taps until then.
                movieView.setVisibility(View.VISIBLE);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the text here, previewing the target time in the same
                // format the handler uses; the handler's own setProgress calls are not from the
                // user and are skipped.
                if (fromUser) {
                    int duration = movieView.getDuration();
                    int durMin = duration / 1000 / 60;
                    int durSec = duration / 1000 % 60;

                    // Target position is progress thousandths of the duration: progress 250 on
                    // 200000 ms gives 50000, shown as "00:50/03:20".
                    int curPos = (int) ((1.0f * progress / 1000) * duration);
                    int curMin = curPos / 1000 / 60;
                    int curSec = curPos / 1000 % 60;

                    String strCurSec = curSec < 10 ? "0" + curSec : "" + curSec;
                    String strDurSec = durSec < 10 ? "0" + durSec : "" + durSec;
                    String strCurMin = curMin < 10 ? "0" + curMin : "" + curMin;
                    String strDurMin = durMin < 10 ? "0" + durMin : "" + durMin;

                    String strProgress = strCurMin + ":" + strCurSec + "/" + strDurMin + ":" + strDurSec;

                    progressText.setText(strProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the handler from moving the thumb and text while the finger is down.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                int progress = seekBar.getProgress();
                int duration = movieView.getDuration();

                // Converts thousandths back to milliseconds and keeps the seek at least 2000 ms
                // before the end: a duration of 100000 with progress 995 gives 99500, which is
                // clamped to 98000.
                int toMsec = (int) (duration * (1.0f * progress / 1000));
                toMsec = toMsec >= duration-2000? duration-2000 : toMsec;

                movieView.seekTo(toMsec);
            }
        });
    }


    private void showModePopup(View anchor) {
        final View modeSelectView = LayoutInflater.from(getContext()).inflate(R.layout.lcoal_video_new_mode_popup, null);

        // Hides the controls and restarts the 3 s auto-dismiss countdown. The popup is built once
        // and reused; its radio selection is taken from localVideoType only at creation, and after
        // that it only follows the user's own picks.
        setControlsShown(false);

        if (progressHandler.hasMessages(MSG_HIDE_MODE_POPUP))
            progressHandler.removeMessages(MSG_HIDE_MODE_POPUP);
        Message message = new Message();
        message.what = MSG_HIDE_MODE_POPUP;
        progressHandler.sendMessageDelayed(message, MODE_POPUP_HIDE_DELAY_MS);

        if (modePopup == null) {
            // 140 dp wide and full height; false makes the popup not focusable.
            modePopup = new PopupWindow(modeSelectView, (int) DisplayUtils.dpToPx(140.0f), ViewGroup.LayoutParams.MATCH_PARENT, false);
            modePopup.setAnimationStyle(R.style.popup_mode_xdelta_anim);

            final RadioGroup radioGroup = (RadioGroup)modeSelectView.findViewById(R.id.video_local_mode_radio_group);

            // Checked before the listener is attached, so this initial selection does not call
            // applyDisplayMode. modeIdFromName gives -1 for an unknown name, and
            // RadioGroup.check(-1) clears the selection.
            radioGroup.check(modeIdFromName(localVideoType));
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int mode) {
                    // Each pick restarts the 3 s countdown, so the popup stays open while the user
                    // keeps choosing.
                    if(progressHandler.hasMessages(MSG_HIDE_MODE_POPUP))
                        progressHandler.removeMessages(MSG_HIDE_MODE_POPUP);
                    Message message = new Message();
                    message.what = MSG_HIDE_MODE_POPUP;
                    progressHandler.sendMessageDelayed(message, MODE_POPUP_HIDE_DELAY_MS);

                    // Picking the mode already applied does nothing; a new mode copies the radio
                    // text to the button and applies it.
                    if(mode != selectedModeId) {
                        selectedModeId = mode;
                        modeSelectButton.setText(((RadioButton)radioGroup.findViewById(mode)).getText());
                        applyDisplayMode(mode);
                    }

                }
            });
        }

        modeSelectView.measure(0, 0);   //popup没有Layout作用，所以需要手动测量
        // A second tap on the mode button closes an open popup instead of showing it again.
        if(getActivity() != null && modePopup.isShowing())
            modePopup.dismiss();
        else {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            Rect anchorRect = new Rect();
            getView().getWindowVisibleDisplayFrame(anchorRect);

            // With Gravity.CENTER the offsets are measured from the window centre; they come from
            // the visible display frame minus the popup's 140 dp width.
            modePopup.showAtLocation(anchor, Gravity.CENTER, anchorRect.width() - (int) DisplayUtils.dpToPx(140.0f), anchorRect.height());
        }
    }

    private void applyDisplayMode(int modeId) {
        // Each radio id sets a projection, the stored type name and a report number. Every mode
        // except split screen uses display mode 101; split screen uses 102 with the same
        // projection as raw. An unknown id keeps the defaults 207, 101 and 1 and leaves
        // localVideoType unchanged.
        int projectionMode = 207;
        int displayMode = 101;
        int reportModeNum = 1;

        if(modeId == R.id.mode_raw) {
            projectionMode = 207;
            localVideoType = "NORMAL_2D";
            reportModeNum = 1;
        } else if(modeId == R.id.mode_split_screen) {
            projectionMode = 207;
            localVideoType = "SPLIT_SCREEN";
            displayMode = 102;
            reportModeNum = 7;
        } else if(modeId == R.id.mode_3d_lr) {
            projectionMode = 214;
            localVideoType = "NORMAL_3D_LR";
            reportModeNum = 2;
        } else if(modeId == R.id.mode_3d_tb) {
            projectionMode = 215;
            localVideoType = "NORMAL_3D_TB";
            reportModeNum = 3;
        } else if(modeId == R.id.mode_full) {
            projectionMode = 201;
            localVideoType = "FULL_2D";
            reportModeNum = 4;
        } else if(modeId == R.id.mode_full_lr) {
            projectionMode = 212;
            localVideoType = "FULL_3D_LR";
            reportModeNum = 5;
        } else if(modeId == R.id.mode_full_tb) {
            projectionMode = 213;
            localVideoType = "FULL_3D_TB";
            reportModeNum = 6;
        }


        movieView.switchProjectionMode(projectionMode);
        movieView.switchDisplayMode(displayMode);
        // Called after the switch because the pinch scale depends on the projection just set.
        updatePinchScale();

        String videoPath = localVideoUrl.substring(7);
        File f = new File(videoPath);

        ConfigManager.getInstance().putString(localVideoUrl + f.lastModified(), localVideoType);

        // Posts the chosen mode's report number as a statistics count.
        EventBus.getDefault().post(new PlaybackEvent.CountEvent(reportModeNum));
    }

    private void updatePinchScale() {
        // Pinch zoom is switched off; only the fixed scale below applies.
        movieView.setPinchEnabled(false);

        int projectionMode = movieView.getProjectionMode();
        // full-sphere and fish-eye projections use a smaller scale
        if(projectionMode == 201
                || projectionMode == 212
                || projectionMode == 213) {
            movieView.setPinchScale(0.77f);
        } else {
            movieView.setPinchScale(1f);
        }
    }

    public static int modeIdFromName(String modeName) {
        // Reverses the type names applied by applyDisplayMode and returns -1 for any other name. A
        // null name throws NullPointerException, because a switch on a String calls hashCode.
        int modeId = -1;
        switch (modeName) {
            case "NORMAL_2D":
                modeId = R.id.mode_raw;
                break;
            case "SPLIT_SCREEN":
                modeId = R.id.mode_split_screen;
                break;
            case "NORMAL_3D_LR":
                modeId = R.id.mode_3d_lr;
                break;
            case "NORMAL_3D_TB":
                modeId = R.id.mode_3d_tb;
                break;
            case "FULL_2D":
                modeId = R.id.mode_full;
                break;
            case "FULL_3D_LR":
                modeId = R.id.mode_full_lr;
                break;
            case "FULL_3D_TB":
                modeId = R.id.mode_full_tb;
                break;
            default:
                break;
        }

        return modeId;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the close button finishes the hosting activity.
        if(view.getId() == R.id.pause_play_btn) {
            togglePlayPause();
        } else if(view.getId() == R.id.play_2vr_btn) {
            play2Vr();
        } else if(view.getId() == R.id.close_btn) {
            getActivity().finish();
        } else if(view.getId() == R.id.render_view_frame){

        } else if(view.getId() == R.id.lock_btn) {
            toggleLock();
        } else if(view.getId() == R.id.next_btn) {
            playNextVideo();
        }

    }

    private void loadVideo(){
        // Called from onResume and playNextVideo. Display mode 102 is used only for SPLIT_SCREEN
        // and 101 for every other type; localVideoType must be non-null for the equals call.
        movieView.setVideoName(localVideoName);
        movieView.setVideoPath(localVideoUrl);
        titleView.setText(localVideoName);

        if(localVideoType.equals("SPLIT_SCREEN")) {
            movieView.switchDisplayMode(102);
        } else {
            movieView.switchDisplayMode(101);
        }

        movieView.setOnErrorListener(new VrView.OnErrorListener() {
            @Override
            public void onError(int errorCode, int detailedErrorCode) {
                String errorDesc = String.format("onError errorCode = %d, detailedErrorCode = %d",
                        errorCode, detailedErrorCode);
                Logger.log(TAG, errorDesc);
                // Error categories 300 and 500 get the cannot-play dialog; any other category gets
                // the generic player-error dialog.
                int errorType = movieView.getErrorCategory(errorCode);
                if(errorType == 300
                        || errorType == 500) {
                    showErrorDialog(ERROR_TYPE_CANNOT_PLAY);
                } else {
                    showErrorDialog(ERROR_TYPE_PLAYER);
                }
            }
        });

        // Starts playback and the play-time count; the progress ticks themselves start in
        // onPrepared.
        setPlaybackState(true);
    }

    /**
     * 设置播放状态
     * @param play true为播放，false为暂停
     */
    private void setPlaybackState(boolean play) {
        // Keeps the player, button icon, isPlaying, play time and keep-screen flag in step.
        // Starting marks a new stretch; pausing adds the stretch to the total and hides the
        // spinner, so a stale buffering indicator does not stay on a paused video.
        if (play) {
            movieView.start();
            pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_pause);
        } else {
            movieView.pause();
            pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_play);
        }
        isPlaying = play;
        if (isPlaying) {
            markPlayStart();
        } else {
            accumulatePlayTime();
            setLoadingVisible(false);
        }
        setKeepScreenOn(isPlaying);
    }

    private void setKeepScreenOn(boolean keepScreenOn) {
        // Needs an attached activity; getActivity() is not null-checked here.
        Window window = getActivity().getWindow();
        if (window != null) {
            if (keepScreenOn)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showErrorDialog(int errorType) {
        String text;
        String subText = null;

        // An unknown error type leaves both lines null, which TextView shows as empty text.
        if(errorType == ERROR_TYPE_CANNOT_PLAY) {
            text = getResources().getString(R.string.video_cannot_play);
            subText = getResources().getString(R.string.video_check_error_or_download);
        } else if(errorType == ERROR_TYPE_PLAYER) {
            text = getResources().getString(R.string.video_player_error);
            subText = getResources().getString(R.string.video_reopen);
        } else {
            text = null;
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.video_local_play_error_dialog, null);
        Button okBtn = (Button)dialogView.findViewById(R.id.play_err_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        TextView textView1 = (TextView)dialogView.findViewById(R.id.play_err_text_1);
        TextView textView2 = (TextView)dialogView.findViewById(R.id.play_err_text_2);

        textView1.setText(text);
        textView2.setText(subText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Back and taps outside are both disabled, so the OK button, which finishes the activity,
        // is the only way out.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Centered and 280 dp wide.
            lp.width = (int) DisplayUtils.dpToPx(280.0f);
            dialog.getWindow().setAttributes(lp);
        }
        dialog.show();
    }

    private void play2Vr() {
        // Manager videos open the preview with the landscape guide; cached videos go through
        // playCachedVideo.
        if(isUserVideo) {
            startUnityPreview(true);
        } else {
            playCachedVideo(cacheVideoInfo);
        }
    }


    private void toggleLock() {
        // Restarts the 3 s countdown, so the overlay, including the lock button, is hidden again 3
        // s after a lock tap.
        if(progressHandler.hasMessages(MSG_HIDE_CONTROLS))
            progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        Message message = new Message();
        message.what = MSG_HIDE_CONTROLS;
        progressHandler.sendMessageDelayed(message, CONTROLS_HIDE_DELAY_MS);

        isLocked = !isLocked;

        // Locking hides the progress and close frames at once, and unlocking brings them back;
        // setScreenLocked then passes the new state to the base class.
        if(isLocked) {
            lockButton.setBackgroundResource(R.drawable.selector_video_preview_lock);
            setProgressFrameVisibility(View.GONE);
            setClose2VrVisibility(View.GONE);
        }  else {
            lockButton.setBackgroundResource(R.drawable.selector_video_preview_unlock);
            setProgressFrameVisibility(View.VISIBLE);
            setClose2VrVisibility(View.VISIBLE);
        }

        setScreenLocked(isLocked);

        //report click trigger
        if(localVideoInfo != null) {
            EventBus.getDefault().post(new PlaybackEvent.TitledItemClickEvent(localVideoInfo.getId(), localVideoInfo.getTitle()));
        }
    }

    private void playNextVideo() {
        if(localVideoInfo == null) {
            return;
        }
        LocalVideoInfo nxtVideo = LocalVideoManager.getInstance().getNextVideo(localVideoInfo.getId());
        if(nxtVideo != null) {
            localVideoInfo = nxtVideo;
            localVideoName = localVideoInfo.getTitle();
            localVideoUrl = "file://" + localVideoInfo.getPath();
            localVideoType = localVideoInfo.getMimeType();

            loadVideo();

            // Disables Next when the new video has no successor; this method never re-enables the
            // button.
            updateNextButton(nxtVideo.getId());

            //report click trigger
            EventBus.getDefault().post(new PlaybackEvent.TitledIdEvent(nxtVideo.getId(), nxtVideo.getTitle()));
        }

    }

    private void updateNextButton(int currentVideoId) {
        LocalVideoInfo nxtVideo = LocalVideoManager.getInstance().getNextVideo(currentVideoId);
        if(nxtVideo == null) {
            nextButton.setEnabled(false);
        }
    }

    private void playCachedVideo(VideoDetailBean data) {
        if (data != null) {
            // activityFrom is 3 for FULL_3D_LR, FULL_3D_TB and FULL_2D, 4 for any other type, and
            // stays -1 when the type is null. The bundle carries the title, the current requested
            // orientation and a param JSON that UnityDataConverter fills on top of pageFrom 11.
            // Null data only writes a log line.
            int activityFrom = -1;
            String strType = data.getType();
            if (strType != null) {
                if (strType.equals("FULL_3D_LR")
                        || strType.equals("FULL_3D_TB")
                        || strType.equals("FULL_2D")) {
                    activityFrom = 3;
                } else {
                    activityFrom = 4;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("activityFrom", activityFrom);
            bundle.putString("titleFrom", data.getName());
            bundle.putInt("orientation", getActivity().getRequestedOrientation());

            JsonObject obj = new JsonObject();
            obj.addProperty("pageFrom", 11);

            UnityDataConverter.fillVideoScene(data, obj);
            Logger.log(TAG, obj.toString());
            bundle.putString("param", obj.toString());

            EventBus.getDefault().post(new OpenUnityEvent(getActivity(), bundle, CommonStatisticEvent.EnterUnity.Source.kVideoCache));
        } else {
            Logger.log(TAG, "play button clicked! Detail video info is null.");
        }
    }

    private void startUnityPreview(boolean isNeedLandscapeSwitchGuide) {
        // Builds a VideoScene JSON with one local entry; SPLIT_SCREEN is sent as NORMAL_2D. It
        // reads localVideoInfo without a null check, so it expects a manager video, which is the
        // only case play2Vr sends here.
        JsonObject obj = new JsonObject();
        obj.addProperty("scene", "VideoScene");
        obj.addProperty("name", localVideoName);
        obj.addProperty("type", localVideoType.equals("SPLIT_SCREEN")? "NORMAL_2D": localVideoType);
        obj.addProperty("pageFrom", 11);
        JsonArray localArray = new JsonArray();
        JsonObject localJson = new JsonObject();
        String playUrl = localVideoUrl;
        localJson.addProperty("playUrl", playUrl);
        localJson.addProperty("id", localVideoInfo.getId());
        localJson.addProperty("title", localVideoInfo.getTitle());
        localJson.addProperty("type", localVideoInfo.getMimeType());

        try{
            localArray.add(localJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        obj.add("Local", localArray);

        Bundle bundle = new Bundle();
        bundle.putString("param", obj.toString());
        bundle.putInt("orientation", getActivity().getRequestedOrientation());

        Logger.log("LocalVideoModeSelectActivity", "switchToUnityActivity jsonObject = " + obj.toString());

        // The flag picks which OpenUnityEvent constructor is used, with 1 when true and 0 plus
        // false otherwise.
        if(isNeedLandscapeSwitchGuide) {
            EventBus.getDefault().post(new OpenUnityEvent(getActivity(), bundle, 1, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
        } else {
            EventBus.getDefault().post(new OpenUnityEvent(getActivity(), bundle, 0, false, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
        }
    }

    /**
     * 设置控制栏frame的可见性及相应的动画
     */
    private void setProgressFrameVisibility(int visibility) {
        // Applies the visibility even when it is unchanged, so a repeat call replays the fade; it
        // does nothing once the fragment is detached.
        if(getActivity() != null) {

            progressFrame.setVisibility(visibility);
            if (getActivity() != null) {
                if (visibility == View.VISIBLE) {
                    progressFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                    Logger.log(TAG, "R.anim.fade_out");
                } else {
                    progressFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                    Logger.log(TAG, "R.anim.fade_in");
                }
            }
        }
    }

    private void setClose2VrVisibility(int visibility) {
        // Acts only on a real change, so repeated calls do not replay the fade.
        if(visibility != close2VrFrame.getVisibility()) {
            close2VrFrame.setVisibility(visibility);

            if (getContext() != null) {
                if (visibility == View.VISIBLE) {
                    close2VrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                } else {
                    close2VrFrame.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
                }
            }
        }
    }

    private void setLockButtonVisibility(int visibility) {
        // Has no change check; callers compare the current visibility first where a repeat would
        // matter.
        lockButton.setVisibility(visibility);


        if(getActivity() != null) {
            if (visibility == View.VISIBLE) {
                lockButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            } else {
                lockButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            }
        }
    }

    /**
     * 显示控制条
     * @param hideDelay 开始隐藏的延迟毫秒数
     */
    private void showControls(long hideDelay){
        // When the mode popup is open, a tap only closes it and returns without scheduling a hide.
        // Otherwise, if the controls are hidden: when unlocked, the progress frame, close frame
        // and lock button are all shown; when locked, only the lock button is toggled. If the
        // controls are already visible, nothing changes except that the hide countdown restarts
        // with hideDelay.
        if(getActivity() != null && modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
            return;
        }
        if(progressFrame.getVisibility() != View.VISIBLE) {
            if(!isLocked) {
                setProgressFrameVisibility(View.VISIBLE);
                setClose2VrVisibility(View.VISIBLE);
                setLockButtonVisibility(View.VISIBLE);
            } else {
                if(lockButton.getVisibility() == View.VISIBLE) {
                    setLockButtonVisibility(View.GONE);
                } else {
                    setLockButtonVisibility(View.VISIBLE);
                }
            }

        }

        if(progressHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        Message message = new Message();
        message.what = MSG_HIDE_CONTROLS;
        progressHandler.sendMessageDelayed(message, hideDelay);
    }

    /**
     * 显示或隐藏控制条
     * @param shown true为显示，false为隐藏
     */
    private void setControlsShown(boolean shown) {
        // Cancels any pending hide first, so an explicit show stays up until something schedules a
        // new hide.
        if(progressHandler.hasMessages(MSG_HIDE_CONTROLS))
            progressHandler.removeMessages(MSG_HIDE_CONTROLS);

        final int toStatus;
        if(shown) {
            toStatus = View.VISIBLE;
        } else {
            toStatus = View.GONE;
        }

        // When locked, the lock button is toggled whatever shown says. So the delayed hide message
        // flips the lock button on a locked screen instead of only hiding it.
        if(isLocked) {
            if(lockButton.getVisibility() == View.VISIBLE) {
                setLockButtonVisibility(View.GONE);
            } else {
                setLockButtonVisibility(View.VISIBLE);
            }
        } else {
            // When unlocked, the two frames change together only if the progress frame differs
            // from the target, and the lock button is checked on its own.
            if(progressFrame.getVisibility() != toStatus) {
                setProgressFrameVisibility(toStatus);
                setClose2VrVisibility(toStatus);
            }

            if(lockButton.getVisibility() != toStatus) {
                setLockButtonVisibility(toStatus);
            }
        }

    }

    private void setLoadingVisible(boolean isNeedVisible){
        // Returns early when the spinner is already in the requested state, so the 500 ms tick
        // does not restart the rotation each time.
        if( (isNeedVisible && loadingView.getVisibility() == View.VISIBLE)
                || (!isNeedVisible && loadingView.getVisibility() == View.GONE))
            return;

        if(isNeedVisible) {
            // One full turn per 1000 ms around the view's centre, repeated without end until
            // clearAnimation.
            Animation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            loadingView.setAnimation(rotateAnimation);
        } else {
            loadingView.clearAnimation();
        }

        loadingView.setVisibility(isNeedVisible? View.VISIBLE: View.GONE);

    }

    private void togglePlayPause(){
        setPlaybackState(!isPlaying);

        // Completion stops the ticks and nulls the timer, so pressing play afterwards has to start
        // them again; while a timer still exists, no new one is made.
        if(isPlaying && progressTimer == null) {
            startProgressTimer();
        }
    }

    private void stopProgressTimer() {
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startProgressTimer() {
        // Cancels any earlier timer so only one ticks at a time. The first tick is immediate and
        // the rest follow every 500 ms; the Timer thread only posts messages.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_UPDATE_PROGRESS;
                progressHandler.sendMessage(message);
            }
        }, 0, 500);
    }


    private void reloadIfReady() {
        // Loads and starts playback only once the app state reports ready; otherwise resuming
        // leaves the player stopped.
        if(AppState.getInstance().isReady()) {
            loadVideo();
        }
    }

    private void stopPlayback() {
        if(movieView != null) {
            // Pauses before reading the position. A position of 0 or less does not overwrite a
            // remembered one, and stop follows.
            movieView.pause();
            int posion = movieView.getCurrentPosition();
            if(posion > 0) {
                pausedPosition = posion;
            }
            movieView.stop();
        }
    }

    private void resetPlayTime() {
        // Zeroes the total and starts a new stretch at the current time.
        playedMillis = 0;
        playStartMillis = System.currentTimeMillis();
    }

    private void markPlayStart() {
        playStartMillis = System.currentTimeMillis();
    }

    private void accumulatePlayTime(){
        long curTime = System.currentTimeMillis();
        // Adds the time since the stretch began and moves the start to now, so repeated calls
        // never count the same time twice. Playing from 10000 to 25000 adds 15000; resuming at
        // 40000 marks a new start, so the 15 s gap is not counted.
        playedMillis += curTime - playStartMillis;
        playStartMillis = curTime;
    }
}
