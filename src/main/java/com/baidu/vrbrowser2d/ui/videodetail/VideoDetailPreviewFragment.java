/*
 * Builds the preview screen on top of VideoDetailVrMovieFragment. It inflates its own layout,
 * binds listeners, picks the starting layout from the presenter's mode and only then starts the
 * presenter. In fullscreen a lock toggle hides the controls and reroutes taps: while locked,
 * showControlsTemporarily and toggleControls only show or hide the lock button. The lock button's
 * auto-hide is a delayed uiHandler message with what 2, and the pending one is cancelled before
 * each new one is queued. Switching layouts copies the progress text between the two text views so
 * the shown time carries over, and locked is cleared on leaving fullscreen.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;

/**
 * Preview variant of the VR movie page. It keeps a second set of controls (the "Part" fields) for the
 * half-height layout. In fullscreen the inherited controls are used instead, chosen through the
 * getProgressFrame, getSeekBar and related overrides.
 */
public class VideoDetailPreviewFragment extends VideoDetailVrMovieFragment implements VideoDetailContract.PreviewViewContract {
    private static final String TAG = "VideoDetailPreviewFragment";
    private Button screenSwitchButton;
    private FrameLayout lockButton;
    private FrameLayout progressFramePart;
    private FrameLayout seekBarFramePart;
    private SeekBar seekBarPart;
    private TextView progressTextPart;
    private FrameLayout vrMovieFrame;
    private FrameLayout toolbarFrame;
    /**
     * True only while the fullscreen lock is on; toggleLock mirrors it to the presenter and
     * showNormalLayout clears it.
     */
    private boolean locked = false;
    private Button pausePlayButtonPart;
    /**
     * The normal layout's next-video panel; the inherited nextFragmentLayout serves fullscreen
     * instead.
     */
    private LinearLayout nextFragmentLayoutPart;
    private CircleProgressBar replayProgressBar;
    private TextView nextVideoName;
    private LinearLayout replayLayout2;
    private Button replayButton2;
    private Button goOnButton2;

    /**
     * The layout resource is set before super.onCreateView, whose returned root is searched by
     * every lookup below.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setLayoutRes(R.layout.videodetail_preview3d);
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // 控制条内容
        screenSwitchButton = (Button) root.findViewById(R.id.screen_switch_btn);
        lockButton = (FrameLayout) root.findViewById(R.id.lock_btn);
        progressFramePart = (FrameLayout) root.findViewById(R.id.progress_frame_part);
        seekBarFramePart = (FrameLayout) root.findViewById(R.id.seek_bar_frame_part);
        seekBarPart = (SeekBar) root.findViewById(R.id.seek_bar_part);
        progressTextPart = (TextView) root.findViewById(R.id.progress_text_part);
        pausePlayButtonPart = (Button) root.findViewById(R.id.pause_play_btn_part);

        // next 内容
        nextFragmentLayoutPart = (LinearLayout) root.findViewById(R.id.video_detail_next_fragment_part);
        nextVideoName = root.findViewById(R.id.play_next_video_name1);
        replayProgressBar = root.findViewById(R.id.play_next_progress_bar1);
        replayLayout2 = root.findViewById(R.id.play_next_replay_layout1);
        replayButton2 = (Button) root.findViewById(R.id.play_next_replay_btn1);
        goOnButton2 = (Button) root.findViewById(R.id.play_next_go_on_btn1);

        // 视频view与主页面布局所需参数
        vrMovieFrame = (FrameLayout) root.findViewById(R.id.videodetail_vrmovie);
        toolbarFrame = (FrameLayout) root.findViewById(R.id.videodetail_toolbar);

        // Assigns the inherited field that showControlsTemporarily and onMenuVisibility read.
        ftRadioGroup = root.findViewById(R.id.videodetail_selectft_radio_group);

        // Bound after all lookups, because bindClickListeners dereferences these fields.
        bindClickListeners();

        // finish init
        if (presenter != null) {
            // Cache mode opens straight into the fullscreen layout; every other mode starts in the
            // normal layout.
            if (presenter.getVideoMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
                showNormalLayout();
            } else {
                showFullScreenLayout();
            }
            presenter.start();
        }
        return root;
    }

    @Override
    protected void showControlsTemporarily() {
        if (uiHandler.hasMessages(2)) {
            uiHandler.removeMessages(2);
        }
        if (presenter != null && presenter.isNeedFullscreen()) {
            if (ftRadioGroup != null && ftRadioGroup.getVisibility() == View.VISIBLE) {
                onMenuVisibility(View.GONE);
            } else if (!locked) {
                super.showControlsTemporarily();
                if (lockButton.getVisibility() != View.VISIBLE) { // 如果隐藏就显示
                    setLockButtonVisibility(View.VISIBLE);
                }
            } else if (lockButton.getVisibility() == View.VISIBLE){ // 如果显示就隐藏
                setLockButtonVisibility(View.GONE);
            } else {
                setLockButtonVisibility(View.VISIBLE); // 如果隐藏就显示再开一个定时器
                Message message = new Message();
                message.what = 2;
                uiHandler.sendMessageDelayed(message, DELAY_HIDE_MS);
            }
        } else {
            super.showControlsTemporarily();
        }
    }

    @Override
    protected void toggleControls(boolean show) {
        if (presenter != null && presenter.isNeedFullscreen()) {
            if (locked == true) { // 锁定时直接切换lockButton
                if (lockButton.getVisibility() == View.VISIBLE) {
                    setLockButtonVisibility(View.GONE);
                } else {
                    setLockButtonVisibility(View.VISIBLE);
                }
            } else {
                super.toggleControls(show);
                int visibility = show ? View.VISIBLE : View.GONE;
                if (lockButton.getVisibility() != visibility) {
                    setLockButtonVisibility(visibility);
                }
            }
        } else {
            super.toggleControls(show);
        }
    }

    private void bindClickListeners() {
        screenSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != presenter) {
                    presenter.toggleOrientation();
                }
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLock();
            }
        });

        // The replay layout and replay button do the same thing: restart playback, then report
        // code 2007 to the presenter.
        replayLayout2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restartPlayback();
                presenter.handleOperation(2007);
            }
        });
        replayButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restartPlayback();
                presenter.handleOperation(2007);
            }
        });
        // Moves to the next video, then reports code 2008 with value 1.
        goOnButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleNextClick();
                presenter.handleOperationValue(2008, 1);
            }
        });

        // 控制条内容的点击事件
        pausePlayButtonPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // The inherited touchListener is shared with the Part controls, so touches on them behave
        // like touches on the fullscreen controls.
        pausePlayButtonPart.setOnTouchListener(touchListener);
        seekBarPart.setOnTouchListener(touchListener);
        // Touches on the frame around the seek bar go through partSeekTouchListener, which forwards them
        // to seekBarPart.
        seekBarFramePart.setOnTouchListener(partSeekTouchListener);
        seekBarPart.setOnSeekBarChangeListener(seekChangeListener);
    }

    /**
     * Does nothing without a presenter. The player frame fills the parent and the toolbar hides.
     * The lock button appears with the unlocked image, while locked itself is left as it is.
     */
    public void showFullScreenLayout() {
        if (null != presenter) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vrMovieFrame.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vrMovieFrame.setLayoutParams(params);
            toolbarFrame.setVisibility(View.GONE);

            titleText.setVisibility(View.VISIBLE);
            close2vrFrame.setBackgroundResource(R.mipmap.video_preview_mengban);

            screenSwitchButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.VISIBLE);
            showControlsTemporarily();

            setFullScreenBars(true);

            selectFtButton.setVisibility(View.VISIBLE);
            lockButton.setBackgroundResource(R.drawable.selector_video_preview_unlock);
        }
    }

    /**
     * Does nothing without a presenter. Player height comes from a dimension resource; the lock
     * and quality buttons hide, the controls hide at once and buffer spans reset. locked is
     * cleared so a later fullscreen starts unlocked.
     */
    public void showNormalLayout() {
        if (null != presenter) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vrMovieFrame.getLayoutParams();
            params.height = getNormalPlayerHeight();
            vrMovieFrame.setLayoutParams(params);
            toolbarFrame.setVisibility(View.VISIBLE);
            close2vrFrame.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);

            titleText.setVisibility(View.GONE);
            close2vrFrame.setBackgroundResource(0);

            screenSwitchButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
            setFullScreenBars(false);
            resetBufferSpans();

            selectFtButton.setVisibility(View.GONE);
            hideControlsNow();

            locked = false;
        }
    }

    private int getNormalPlayerHeight() {
        return getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_normal_height);
    }

    /**
     * Shows one control bar and one next panel for the given mode, and copies the progress text
     * from the bar being hidden to the one being shown. For example, "01:20/05:00" in
     * progressTextPart moves to progressText on entering fullscreen.
     */
    private void setFullScreenBars(boolean isFullScreen) {
        if (isFullScreen) {
            progressFramePart.setVisibility(View.GONE);
            progressFrame.setVisibility(View.VISIBLE);
            nextFragmentLayout.setVisibility(View.VISIBLE);
            nextFragmentLayoutPart.setVisibility(View.GONE);
            String text = progressTextPart.getText().toString();
            progressText.setText(text);
        } else {
            progressFrame.setVisibility(View.GONE);
            progressFramePart.setVisibility(View.VISIBLE);
            nextFragmentLayout.setVisibility(View.GONE);
            nextFragmentLayoutPart.setVisibility(View.VISIBLE);
            String text = progressText.getText().toString();
            progressTextPart.setText(text);
        }
    }

    @Override
    public void onDetailChanged(VideoDetailBean data) {
        super.onDetailChanged(data);
        if (data != null && nextVideoName != null) {
            nextVideoName.setText(data.getName());
            nextVideoName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (nextProgressBar != null) {
            nextProgressBar.setProgress(progress);
        }
        if (replayProgressBar != null) {
            replayProgressBar.setProgress(progress);
        }
    }

    @Override
    protected void setControlsBar(int visibility) {
        super.setControlsBar(visibility);
        if (presenter.isNeedFullscreen()) {
            setButtonsVisibility(visibility);
        }
    }

    @Override
    protected void onPlayerReady() {
        super.onPlayerReady();
        if (presenter.checkFirstOpen3DVideo()) {
            showFirstEnterTip();
        }
    }

    @Override
    protected FrameLayout getProgressFrame() {
        // These accessors need a non-null presenter. Fullscreen returns the inherited views;
        // otherwise the "Part" views are returned.
        return presenter.isNeedFullscreen() ? super.getProgressFrame() : progressFramePart;
    }

    @Override
    protected TextView getProgressText() {
        return presenter.isNeedFullscreen() ? super.getProgressText() : progressTextPart;
    }

    @Override
    protected Button getPausePlayButton() {
        return presenter.isNeedFullscreen() ? super.getPausePlayButton() : pausePlayButtonPart;
    }

    @Override
    protected SeekBar getSeekBar() {
        return presenter.isNeedFullscreen() ? super.getSeekBar() : seekBarPart;
    }

    // 锁定图标的点击事件。
    private void toggleLock() {
        if (uiHandler.hasMessages(2)) {
            uiHandler.removeMessages(2);
        }
        Message message = new Message();
        message.what = 2;
        uiHandler.sendMessageDelayed(message, DELAY_HIDE_MS);
        locked = !locked;
        presenter.setLocked(locked);
        if (locked) {
            lockButton.setBackgroundResource(R.drawable.selector_video_preview_lock);
            setControlsVisibility(View.GONE);
            setButtonsVisibility(View.GONE);
        } else {
            lockButton.setBackgroundResource(R.drawable.selector_video_preview_unlock);
            setControlsVisibility(View.VISIBLE);
            setButtonsVisibility(View.VISIBLE);
        }
        presenter.handleOperation(134);
    }

    // 锁定图标的显示与隐藏动画。
    private void setLockButtonVisibility(int visibility) {
        // Any value other than VISIBLE plays the fade-out animation.
        lockButton.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            lockButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        } else {
            lockButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    // 画质选择菜单动画
    @Override
    protected void onMenuVisibility(int visibility) {
        // Animates only on a real change between GONE and VISIBLE; a menu that is INVISIBLE is
        // left unchanged either way.
        if (visibility == View.VISIBLE) {
            if (ftRadioGroup.getVisibility() == View.GONE) {
                ftRadioGroup.setVisibility(View.VISIBLE);
                ftRadioGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.video_local_mode_xdelta_in));
            }
        } else {
            if (ftRadioGroup.getVisibility() == View.VISIBLE) {
                ftRadioGroup.setVisibility(View.GONE);
                ftRadioGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.video_local_mode_xdelta_out));
            }
        }
    }

    // android底层控制条动画
    @Override
    protected void setControlsVisibility(int visibility) {
        // Acts on whatever getProgressFrame returns, so the same call hides the fullscreen bar or
        // the Part bar depending on the presenter's fullscreen state.
        getProgressFrame().setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            getProgressFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        } else {
            getProgressFrame().setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        }
    }

    /**
     * DOWN shows the controls and UP restarts the temporary display. The event is then passed to
     * seekBarPart, whose result decides whether the touch is consumed.
     */
    View.OnTouchListener partSeekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Actions other than UP and DOWN, such as MOVE, reach only the seek bar.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showControlsTemporarily();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls(true);
            }
            return seekBarPart.onTouchEvent(event);
        }
    };
}
