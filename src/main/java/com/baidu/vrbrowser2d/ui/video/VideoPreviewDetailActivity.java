/*
 * Shows one video's detail page: an inline player, description, VR entry and a grid of
 * recommendations. It can also play a local file when launched with isLocalVideo. onCreate reads
 * the intent extras and, for remote videos, asks the shared VideoPresenter for detail and
 * recommendation data, which come back through updateDetailInfo and updateVideoRecommendList; for
 * local videos it builds the detail itself and starts playback. Fields such as playStatus,
 * fullScreen and detailData are shared by the view callbacks, player listeners and lifecycle
 * methods. Timer tasks post to a main-thread handler that drives the progress bar, auto-hide of
 * the controls and the countdown to the next video.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.ui.ExpandableHeightGridView;
import com.baidu.sw.library.ui.MyNestedScrollView;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vr.vrplayer.VrView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DBHelper;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.LocalVideoPreviewStaticEvent;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.utils.ToolsHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.PresenterManager;
import com.baidu.vrbrowser2d.ui.base.BaseStatActivity;
import com.baidu.vrbrowser2d.ui.ResourceOfflineActivity;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.ui.unity.UnityEntryEvent;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the presenter's detail-page view, the click listener for most buttons (dispatched by
 * view id in onClick) and the item-click listener for the recommendation grid. Nothing is restored
 * from the saved instance state: the bundle only goes to super, and all state comes from the
 * launching intent or from presenter callbacks.
 */
public class VideoPreviewDetailActivity extends BaseStatActivity implements VideoContract.VideoDetailPageView, OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes for the handler below: progress ticks from the progress timer, the delayed
	 * auto-hide of the control bar, and countdown ticks from the next-play timer.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_HIDE_PROGRESS_LINEAR = 2;
	private final int MSG_PLAY_NEXT = 3;

	// play next seconds
	private final int DELAY_TO_PLAY_NEXT = 5;
	/**
	 * Milliseconds the control bar stays up after a touch or mode change before a queued
	 * MSG_HIDE_PROGRESS_LINEAR hides it.
	 */
	private final int DELAY_TO_HIDE_PROGRESS_TIME = 3000;
	/**
	 * Page codes passed to showPage, which maps each to an overlay or an action; PAGE_WIFI_CONNECT
	 * resumes playback rather than showing a page.
	 */
	private final int PAGE_FIRST_OPEN_3D_VIDEO = 0;
	private final int PAGE_FIRST_OPEN_FULL_VIDEO = 1;
	private final int PAGE_NEXT_VIDEO = 2;
	private final int PAGE_NO_WIFI = 3;
	private final int PAGE_NO_NETWORK = 4;
	private final int PAGE_LOAD_FAILED = 5;

	private final int PAGE_WIFI_CONNECT = 6;

	private TextView vedioTitle;
	private TextView noWifiTips;
	private TextView secondsTips;
	private FrameLayout halfTop;
	private FrameLayout progressFrame;
	private FrameLayout descOpenFrame;
	private FrameLayout close2VRFrame;
	private FrameLayout seekBarFrame;
	private FrameLayout renderViewFrame;
	private FrameLayout firstOpenPreviewMask;
	private LinearLayout playNextLinear;
	private ImageButton descOpenBtn;
	private FrameLayout descallFrame;
	private Button closeBtn;
	private Button downloadBtn;
	private Button pausePlayBtn;
	private Button screenSwitch;
	private Button play2VRBtn;
	private Button play2VRBtn2;
	private Button play2VRBtn3;
	private Button shareBtn;
	private Button playNextCancelBtn;
	private Button PlayNextGoOnBtn;
	private SeekBar seekBar;
	private TextView movieName;
	private TextView nextVideoName;
	private TextView tvName;
	private CircleImageView brandLogo;
	private TextView point;
	private TextView duration;
	private TextView detailDesc;
	private TextView playCount;
	private TextView progressText;
	private LinearLayout toolBar;
	private LinearLayout videoPreviewAll;
	private LinearLayout progressLinear;
	private SwipeToLoadLayout swipeLayout;
	private NetworkImageView bigImage;
	private VrMovieView renderView;
	private ExpandableHeightGridView mGVVideos;
	private ImageView loadingView;
	private MyNestedScrollView nestedScrollView;

	/**
	 * Created during construction on the main thread, so it runs on the UI looper; the timer tasks
	 * post to it from their own threads, which keeps every view update on the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case MSG_SHOW_PROGRESS: {
					// arg1 and arg2 carry the player's position and duration in milliseconds; a
					// tick whose duration is -1 changes nothing.
					int curPos = msg.arg1;
					int duration = msg.arg2;

					if (-1 != duration) {
						// show or hide loading view
						if (playStatus) {
							// Ticks arrive every 500 ms, so while playing, a position that moved
							// less than 100 ms since the previous tick is taken as a stall and
							// shows the spinner.
							if (Math.abs(curPos - lastPos) < 100) {
								showLoadingView(true);
							} else {
								showLoadingView(false);
							}
						} else {
							showLoadingView(false);
						}

						lastPos = curPos;

						// don't change when draging
						if (!trackingTouchStatus) {
							// Example: curPos 90500 and duration 180000 give the text 01:30/03:00
							// and a seek bar progress of 502 out of 1000.
							int durMin = duration / 1000 / 60;
							int durSec = duration / 1000 % 60;
							int curMin;
							int curSec;

							// A position past the end is clamped to the duration, so the text
							// never reads beyond the total and the bar stops at 1000.
							if (curPos < duration) {
								curMin = curPos / 1000 / 60;
								curSec = curPos / 1000 % 60;
							} else {
								curPos = duration;
								curMin = curPos / 1000 / 60;
								curSec = curPos / 1000 % 60;
							}

							// add 0 if need
							String strCurSec = "";
							String strDurSec = "";
							String strCurMin = "";
							String strDurMin = "";
							String progress = "";

							if (curSec < 10)
								strCurSec = "0" + curSec;
							else
								strCurSec = "" + curSec;

							if (durSec < 10)
								strDurSec = "0" + durSec;
							else
								strDurSec = "" + durSec;

							if (curMin < 10)
								strCurMin = "0" + curMin;
							else
								strCurMin = "" + curMin;

							if (durMin < 10)
								strDurMin = "0" + durMin;
							else
								strDurMin = "" + durMin;

							progress = strCurMin + ":" + strCurSec + "/" + strDurMin + ":" + strDurSec;

							// The seek bar runs from 0 to 1000; casting to float first keeps the
							// fraction from being truncated to 0 by integer division.
							seekBar.setProgress((int) (((float) curPos / duration) * 1000));
							progressText.setText(progress);
						}

					}
				}
				break;
				// Queued with a delay by showProgressFrame(long); each later call removes the
				// pending one, so the bar hides only after the last interaction.
				case MSG_HIDE_PROGRESS_LINEAR: {
					showProgressFrame(false);
				}
				break;
				case MSG_PLAY_NEXT: {
					// The countdown shows 5, 4, 3, 2, 1 on successive one-second ticks; the sixth
					// tick, about five seconds after the timer started, hides the overlay, stops
					// the timer and moves on to the next video.
					if (nextplaySeconds == 0) {
						showPlayNextVideo(false);
						cancelNextplayTimer();
						timeoutCheckToPlayNext();
					} else {
						setPlayNextSeconds(nextplaySeconds);
						nextplaySeconds--;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	private String TAG = getClass().getSimpleName();
	/**
	 * Id of the video being shown; -1 until read from the intent, then advanced through toPlayList
	 * by getNextPlayId.
	 */
	private int curId = -1;
	/**
	 * Position of curId in toPlayList, or -1 when it is absent; from -1 the next video is the
	 * first list entry.
	 */
	private int curIndex = -1;
	private String videoName;
	private String brandLogoUrl = null;
	/**
	 * Detail for the current video; null until the presenter answers or the local bean is built,
	 * and most click handlers do nothing while it is null.
	 */
	private VideoDetailBean detailData = null;
	/**
	 * One flag per recommendation, set once that item has been reported as shown, so each item's
	 * show event goes out once per list.
	 */
	private List<Boolean> recommednReportedList = null;
	private String strVideoTag = null;
	/**
	 * Read from the intent; local videos skip the presenter requests, the network pages and the
	 * download path.
	 */
	private boolean isLocalVideo;
	/**
	 * Type string of the local video as chosen in the mode popup; it is saved per file and sent to
	 * the VR scene.
	 */
	private String curLocalVideoType;
	/**
	 * Radio button id last applied, so choosing the already active mode is ignored.
	 */
	private int curLocalVideoModeBtnId;
	/**
	 * Built on the first popup request and reused afterwards.
	 */
	private PopupWindow localVideoModePopupWindow;
	private Button localVideoModeSelectBtn;

    private VideoPreviewViewAdapter videoPreviewViewAdapter;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Whether playback should be running; onPause pauses the player without changing it, so
	 * onResume can restore the same state.
	 */
	private boolean playStatus = false;
	private boolean isActivityShow = false;
	private boolean fullScreen = false;
	private boolean startFrom3D = false;
	private boolean trackingTouchStatus = false;
	private boolean playinNoWifi = false;
	/**
	 * Numeric category derived by ToolsHelper from the type string; it selects the projection mode
	 * and, through isTabVideo, whether the inline player is used at all.
	 */
	private int videoType = 0;
	private VideoContract.Presenter mPresenter = null;

	/**
	 * True until the first onPrepared of a video has been handled; onCompletion sets it back so
	 * the next video gets the same one-time setup.
	 */
	private boolean firstFrameAvailable = true;
	/**
	 * The player's init runs once; later calls to initRenderView only reset and reconfigure it.
	 */
	private boolean renderViewInited = false;
	/**
	 * True until the first detail update is handled; the first video plays as soon as its data
	 * arrives, while later ones also wait for the countdown.
	 */
	private boolean firstVideo = true;
	/**
	 * With updateInfoBack, lets whichever comes last, the countdown ending or the presenter's
	 * detail answer, start the next video.
	 */
	private boolean nextTimeout = false;
	private boolean updateInfoBack = false;
	/**
	 * Set in startPlayVideo when the presenter finds a finished download; such videos ignore the
	 * Wi-Fi and network pages.
	 */
	private boolean downloadComplete = false;

	private String brandSource = "";
	/**
	 * Source context from the intent, passed unchanged into statistics events and the VR scene
	 * parameters.
	 */
	private long pageFrom = 1;
	private int sortId = 0;

	/**
	 * Milliseconds played since the last clear; lastStarttime marks where the current playing
	 * stretch began.
	 */
	private long playTime;
	private long lastStarttime;
	/**
	 * Position from the previous progress tick, compared with the new one to detect stalls.
	 */
	int lastPos;
	ArrayList<Integer> toPlayList;
	/**
	 * Start marks for the first-frame and seek-duration statistics.
	 */
	private long firstFrameStartTime = 0;
	private long dragStartTime = 0;

	/**
	 * Each timer is null while not running; the cancel methods null them so callers can test
	 * whether one runs.
	 */
	Timer timerProgress = null;
	Timer timerNextplay = null;
	Timer timerCheckDownloadSpeed = null;

	/**
	 * Number of one-second speed samples taken and their running sum; both go back to zero after
	 * five samples.
	 */
	private int checkDownloadSpeedTimes = 0;
	private int totalDownloadSpeed = 0;
	
	/**
	 * Path or URL last handed to the player; the remote error listener restarts playback only when
	 * it is set.
	 */
	private String videoUrl = null;
	
	/**
	 * Separate from the message handler so onDestroy can drop every delayed runnable with
	 * removeCallbacksAndMessages(null).
	 */
	private final Handler postDelayHandler = new Handler();

	/**
	 * Seconds left on the next-video countdown; reset to DELAY_TO_PLAY_NEXT whenever the countdown
	 * timer starts.
	 */
	int nextplaySeconds = DELAY_TO_PLAY_NEXT;
	/**
	 * Screen height in pixels; a recommendation whose top lies above it counts as shown.
	 */
	private int heightPixels = 0;
	DisplayMetrics metrics = new DisplayMetrics();

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_preview_detail_activity);
        mGVVideos = (ExpandableHeightGridView) findViewById(R.id.recommend_GirdView);
        // The presenter is a shared singleton; registering this activity makes it the target of
        // the detail, list, network and error callbacks until onDestroy clears it.
        mPresenter = VideoPresenter.getInstance();
        mPresenter.setVideoDetailPageView(this);

        // video id and related info are passed as intent extras
        Intent intent = getIntent();
        if (intent.hasExtra("videoName")) {
            videoName = intent.getStringExtra("videoName");
        }
        if (intent.hasExtra("videoId")) {
            curId = intent.getIntExtra("videoId", -1);
            // The tag is read only when an id is present; when not empty it replaces the category
            // as the statistics tag.
            strVideoTag = intent.getStringExtra("videoTag");
        }

        if (intent.hasExtra("brandLogoUrl")) {
            brandLogoUrl = intent.getStringExtra("brandLogoUrl");
        }
        if (intent.hasExtra("pageFrom")) {
            pageFrom = intent.getIntExtra("pageFrom", -1);
        }

        if (intent.hasExtra("brandSource")) {
            brandSource = intent.getStringExtra("brandSource");
        }

        if (intent.hasExtra("sortId")) {
            sortId = intent.getIntExtra("sortId", 0);
        }

        // Duplicates are removed before indexOf, so curIndex points into the same list
        // getNextPlayId walks.
        if (intent.hasExtra("videoIdList")) {
            toPlayList = intent.getIntegerArrayListExtra("videoIdList");
            ensureListNotSame(toPlayList);
            curIndex = toPlayList.indexOf(curId);
            if (curIndex == -1) {
                LogUtils.d(TAG, "curId no in toPlayList");
            }
        }

        if (intent.hasExtra("isLocalVideo")) {
            isLocalVideo = intent.getBooleanExtra("isLocalVideo", false);
        } else {
            isLocalVideo = false;
        }

        updateInfoBack = false;
        // Remote videos load asynchronously, and the presenter's answers drive playback. Local
        // videos get their detail here and are played below once the views exist.
        if (!isLocalVideo) {
            mPresenter.setupVideoDetailData(curId);
            mPresenter.setupVideoRecommendList(curId);
        } else {
            Bundle localVideoDetail = intent.getBundleExtra("localVideoDetail");
            if (localVideoDetail != null) {
                VideoDetailBean localVideoDetailBean = new VideoDetailBean();

                // The file name must contain a dot: everything from the last dot is dropped, so
                // clip.mp4 becomes clip.
                String getLocalName = localVideoDetail.getString("localVideoName");
                String name = getLocalName.substring(0, getLocalName.lastIndexOf("."));

                localVideoDetailBean.setName(name);
                localVideoDetailBean.setUrl(localVideoDetail.getString("localVideoUrl"));
                localVideoDetailBean.setType(localVideoDetail.getString("localVideoType"));
                // Sets detailData and videoType now, so initRenderView below already picks the
                // projection mode for the local file's type.
                setupLocalVideoDetailData(localVideoDetailBean);
            }
        }

        closeBtn = (Button) findViewById(R.id.close_btn);
        downloadBtn = (Button) findViewById(R.id.download_video);
        shareBtn = (Button) findViewById(R.id.share_video);
        play2VRBtn = (Button) findViewById(R.id.play_2vr_btn);
        play2VRBtn2 = (Button) findViewById(R.id.play_2vr_btn2);
        play2VRBtn3 = (Button) findViewById(R.id.play_2vr_btn3);
        descOpenBtn = (ImageButton) findViewById(R.id.desc_open);
        pausePlayBtn = (Button) findViewById(R.id.pause_play_btn);
        screenSwitch = (Button) findViewById(R.id.screen_switch_btn);
        movieName = (TextView) findViewById(R.id.app_name);
        secondsTips=(TextView)findViewById(R.id.seconds_tips);
        nextVideoName = (TextView) findViewById(R.id.video_name);
        point = (TextView) findViewById(R.id.video_rate);
        duration = (TextView) findViewById(R.id.app_file_size);
        playCount = (TextView) findViewById(R.id.app_download_counts);
        detailDesc = (TextView) findViewById(R.id.app_detail);
        descallFrame = (FrameLayout) findViewById(R.id.desc_all_Frame);
        vedioTitle = (TextView) findViewById(R.id.vedio_title);
        descOpenFrame = (FrameLayout) findViewById(R.id.desc_open_frame);
        renderView = (VrMovieView) findViewById(R.id.render_view);
        toolBar = (LinearLayout) findViewById(R.id.toolbar);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        halfTop = (FrameLayout) findViewById(R.id.half_top);
        videoPreviewAll = (LinearLayout) findViewById(R.id.video_preview_all);
        bigImage = (NetworkImageView) findViewById(R.id.video_thumbnail_big);
        progressFrame = (FrameLayout) findViewById(R.id.progress_frame);
        close2VRFrame = (FrameLayout) findViewById(R.id.close_2vr_frame);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        seekBarFrame = (FrameLayout) findViewById(R.id.seek_bar_frame);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        brandLogo = (CircleImageView) findViewById(R.id.brand_logo);
        tvName = (TextView) findViewById(R.id.tv_name);
        renderViewFrame = (FrameLayout) findViewById(R.id.render_view_frame);
        noWifiTips = (TextView) findViewById(R.id.no_wifi_tips);
        firstOpenPreviewMask = (FrameLayout) findViewById(R.id.first_open_preview_mask);
        playNextLinear = (LinearLayout) findViewById(R.id.play_next_linear);
        playNextCancelBtn = (Button) findViewById(R.id.play_next_cancel_btn);
        PlayNextGoOnBtn = (Button) findViewById(R.id.play_next_go_on_btn);
        loadingView = (ImageView) findViewById(R.id.video_loading_view);
        nestedScrollView = (MyNestedScrollView) findViewById(R.id.swipe_target);
        localVideoModeSelectBtn = (Button) findViewById(R.id.local_video_mode_select);

        // Listeners and the player need the views found above, so these calls follow all the
        // lookups.
        setupListener();
        // For remote videos videoType is still 0 here, so the default projection is used until
        // startPlayVideo reconfigures the player for the real type.
        initRenderView();

        // Local videos open straight into full-screen landscape; the switch toggles into full
        // screen because fullScreen starts false and detailData is already set.
        if (isLocalVideo) {
            onScreenSwitchBtnClicked();
            setupLocalVideoViews();
            startPlayLocalVideo();
        }
    }

    private void setupLocalVideoViews() {
        // Shows the detail area, removes the progress text's right margin to make room for the
        // mode button, and labels that button with the localized name of the current type.
        videoPreviewAll.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        layoutParams.rightMargin = 0;
        progressText.setLayoutParams(layoutParams);
        localVideoModeSelectBtn.setVisibility(View.VISIBLE);
        curLocalVideoType = detailData.getType();
        localVideoModeSelectBtn.setText(ToolsHelper.getVideoTypeInChinese(curLocalVideoType));
        localVideoModeSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalVideoSelectModeView(v);
            }
        });
    }

    private void showLocalVideoSelectModeView(View v) {
        // The popup and its radio group are built on the first call only; every call inflates the
        // layout just to measure its height for placement.
        View view = LayoutInflater.from(this).inflate(R.layout.lcoal_video_mode_popup, null);
        if (localVideoModePopupWindow == null) {
            // Width is the mode button's width less 6 dp; the popup is created non-focusable.
            localVideoModePopupWindow = new PopupWindow(view, (int) (localVideoModeSelectBtn.getWidth() -DataCovert.dp2px(6)), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            localVideoModePopupWindow.setAnimationStyle(R.style.video_local_mode_anim);

            RadioGroup modeSelectRadioGroup = (RadioGroup) view.findViewById(R.id.video_local_mode_radio_group);
            final RadioGroup radioGroup = modeSelectRadioGroup;
            // The current type's button is checked before the listener is attached, so this first
            // check does not trigger handleModeSelected.
            modeSelectRadioGroup.check(getVideoTypeBtnId(curLocalVideoType));
            modeSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Choosing the mode already applied only restarts the auto-hide timer.
                    if (checkedId != curLocalVideoModeBtnId) {
                        curLocalVideoModeBtnId = checkedId;
                        localVideoModeSelectBtn.setText(((RadioButton)radioGroup.findViewById(checkedId)).getText());
                        handleModeSelected(checkedId);
                    }
                    showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
                }
            });
        }


        // measure(0, 0) uses unspecified specs, giving the content's natural height for placing
        // the popup above the button.
        view.measure(0, 0);
        // A second tap on the button closes an open popup instead of reopening it.
        if (localVideoModePopupWindow.isShowing()) {
            localVideoModePopupWindow.dismiss();
        } else {

            int[] location = new int[2];
            v.getLocationInWindow(location);
            // Centres the popup on the button and puts its bottom 3 dp above the button's top; a
            // button at x 600 and 200 wide with a 194-wide popup gives x 603.
            localVideoModePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - localVideoModePopupWindow.getWidth() / 2, (int) (location[1] - view.getMeasuredHeight() - DataCovert.dp2px(3)));
        }
        // Any popup interaction keeps the control bar up for another DELAY_TO_HIDE_PROGRESS_TIME.
        showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
    }

    /**
     * Maps the checked radio id to a player projection code, a display code and a statistics mode
     * number, applies them and stores the type string. The display code is 101 for every mode
     * except split screen, which uses 102. An unknown id keeps the defaults, which match the first
     * mode, and leaves curLocalVideoType unchanged.
     */
    private void handleModeSelected(int checkedId) {
        int projMode = 207;
        int displayMode = 101;
        int reportModeNum = 1;
        if (checkedId == R.id.mode_raw) {
            projMode = 207;
            curLocalVideoType = "NORMAL_2D";
            reportModeNum = 1;
        } else if ( checkedId == R.id.mode_split_screen ) {
            projMode = 207;
            curLocalVideoType = "SPLIT_SCREEN";
            displayMode = 102;
            reportModeNum = 7;
        } else if (checkedId == R.id.mode_3d_lr) {
            projMode = 214;
            curLocalVideoType = "NORMAL_3D_LR";
            reportModeNum = 2;
        } else if (checkedId == R.id.mode_3d_tb) {
            projMode = 215;
            curLocalVideoType = "NORMAL_3D_TB";
            reportModeNum = 3;
        } else if (checkedId == R.id.mode_full) {
            projMode = 201;
            curLocalVideoType = "FULL_2D";
            reportModeNum = 4;
        } else if (checkedId == R.id.mode_full_lr) {
            projMode = 212;
            curLocalVideoType = "FULL_3D_LR";
            reportModeNum = 5;
        } else if (checkedId == R.id.mode_full_tb) {
            projMode = 213;
            curLocalVideoType = "FULL_3D_TB";
            reportModeNum = 6;
        }
        renderView.switchProjectionMode(projMode);
        renderView.switchDisplayMode(displayMode);
        // Drops the first seven characters of the URL to get a file path; the choice is saved
        // under the URL plus the file's last-modified time, so a changed file at the same URL gets
        // a new key.
        String path = detailData.getUrl().substring(7);
        File localFile = new File(path);
        SharedPreferencesHelper.getInstance().putString(detailData.getUrl() + localFile.lastModified(), curLocalVideoType);
        // Mode numbers 1 to 7 follow the order of the branches above.
        EventBus.getDefault().post(new LocalVideoPreviewStaticEvent.LocalVideoPlayModeSelected(reportModeNum));
    }

    /**
     * Sets the path directly and uses display code 102 only for SPLIT_SCREEN, the same rule as
     * handleModeSelected; detailData.getType() must not be null here.
     */
    private void startPlayLocalVideo() {
        renderView.setVideoName(detailData.getName());
        String url = detailData.getUrl();
        videoUrl = url;
        renderView.setVideoPath(url);
        if (detailData.getType().equals("SPLIT_SCREEN")) {
            renderView.switchDisplayMode(102);
        } else {
            renderView.switchDisplayMode(101);
        }
        renderView.setOnErrorListener(new VrView.OnErrorListener() {
            @Override
            public void onError(int errorCode, int detailedErrorCode) {
                String error = String.format("onError errorCode = %d, detailedErrorCode = %d",
                        errorCode, detailedErrorCode);
                LogUtils.d(TAG, error);
                // Only these two code pairs open a dialog, and both dialogs finish the activity on
                // OK; other errors are only logged.
                if (errorCode == -10000
                        && detailedErrorCode == -20000) {
                    showErrorDialog(PLAY_ERROR_VIDEO);
                }
                if (errorCode == -10000
                        && detailedErrorCode == 0) {
                    showErrorDialog(PLAY_ERROR_PLAYER);
                }
            }
        });
        // Starts playback without posting the play operation event.
        setRenderViewPlay(true, false);
    }


    private void setupLocalVideoDetailData(VideoDetailBean videoDetailBean) {
        detailData = videoDetailBean;
        videoType = ToolsHelper.getVideoType(detailData.getType());

    }

    /**
     * Inverse of the type mapping in handleModeSelected; an unknown type returns -1, and a null
     * type throws NullPointerException because a String switch calls hashCode.
     */
    public static int getVideoTypeBtnId(String curLocalVideoType) {
        int btnId = -1;
        switch (curLocalVideoType) {
            case "NORMAL_2D" :
                btnId = R.id.mode_raw;
                break;
            case "SPLIT_SCREEN":
                btnId = R.id.mode_split_screen;
                break;
            case "NORMAL_3D_LR":
                btnId = R.id.mode_3d_lr;
                break;
            case "NORMAL_3D_TB" :
                btnId = R.id.mode_3d_tb;
                break;
            case "FULL_2D" :
                btnId = R.id.mode_full;
                break;
            case "FULL_3D_LR" :
                btnId = R.id.mode_full_lr;
                break;
            case "FULL_3D_TB" :
                btnId = R.id.mode_full_tb;
                break;
        }
        return btnId;
    }

    /**
     * Dialog kinds for showErrorDialog: the file cannot be played, or the player itself failed.
     */
    private static final int PLAY_ERROR_VIDEO = 0;
    private static final int PLAY_ERROR_PLAYER = 1;
    /**
     * Builds a dialog that back and outside touches cannot dismiss, so OK, which finishes the
     * activity, is the only way out; an unknown type leaves both texts null.
     */
    private void showErrorDialog(int type) {
        String text1 = null;
        String text2 = null;
        if (type == PLAY_ERROR_VIDEO) {
            text1 = getResources().getString(R.string.video_cannot_play);
            text2 = getResources().getString(R.string.video_check_error_or_download);
        } else if (type == PLAY_ERROR_PLAYER) {
            text1 = getResources().getString(R.string.video_player_error);
            text2 = getResources().getString(R.string.video_reopen);
        }
        View view = getLayoutInflater().inflate(R.layout.video_local_play_error_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.play_err_ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView playErr1 = (TextView)view.findViewById(R.id.play_err_text_1);
        TextView playErr2 = (TextView)view.findViewById(R.id.play_err_text_2);
        playErr1.setText(text1);
        playErr2.setText(text2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dlgApkUpdate = builder.create();
        dlgApkUpdate.setContentView(view);
        dlgApkUpdate.setCanceledOnTouchOutside(false);
        dlgApkUpdate.setCancelable(false);
        Window window = dlgApkUpdate.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // The dialog is centred and fixed at 280 dp wide.
            lp.width = (int) DataCovert.dp2px(280);
            dlgApkUpdate.getWindow().setAttributes(lp);
        }

        dlgApkUpdate.show();
    }

    /**
     * Follows play state, so the screen stays lit only while playing; it is called from
     * setRenderViewPlay and onPause.
     */
    private void setKeepScreenOn(boolean on) {
        Window window = getWindow();
        if (window != null) {
            if (on)  {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Advances curIndex and curId as a side effect and returns the new id, or -1 when there is
     * nothing else to play.
     */
    private long getNextPlayId() {
        long newId = -1;
        // No list, an empty list, or a list holding only the current id means there is no next
        // video.
        if (toPlayList == null || toPlayList.isEmpty() || toPlayList.size() == 1 && toPlayList.contains(curId)) {
            return newId;
        }
        // Wraps to the start after the last entry: list [7, 9, 12] with curId 12 at index 2 gives
        // index 0 and id 7; a curId absent from the list moves from -1 to the first entry.
        curIndex++;

        if (toPlayList.size() == curIndex) {
            curIndex = 0;
        }
        curId = toPlayList.get(curIndex);
        newId = curId;
        return newId;
    }

    /**
     * Removes later duplicates in place through the iterator, keeping first occurrences in order:
     * [4, 7, 4, 9] becomes [4, 7, 9].
     */
    private void ensureListNotSame(ArrayList<Integer> lists) {
        Set<Integer> toPlaySet = new HashSet<Integer>();
        Iterator<Integer> iter = lists.iterator();
        while (iter.hasNext()) {
            Integer val = iter.next();
            if (toPlaySet.contains(val)) {
                iter.remove();
            } else {
                toPlaySet.add(val);
            }
        }
    }

	/**
	 * init render view
	 *
	 */
	private void initRenderView() {
		// Interactive mode 5 is used for every type; the projection code comes from videoType, and
		// types outside 1 to 6 keep the default 201, the same as type 4.
		int interactiveMode = 5;
		int projectionMode = 201;

		// projection mode by video type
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

		// After the first init the player is reused: for any video but the first it is reset, then
		// its interactive and projection modes are switched. firstVideo is still true during the
		// first detail update, so the first video skips the reset.
		if (renderViewInited) {
			if (!firstVideo)
				renderView.resetPlayer();
			renderView.switchInteractiveMode(interactiveMode);
			renderView.switchProjectionMode(projectionMode);
		} else {
		    renderViewInited = true;
		    renderView.init(1, interactiveMode, 101, projectionMode, 1);
		}

		// Start mark for the first-frame cost reported in onPrepared.
		firstFrameStartTime = System.currentTimeMillis();
	}

	/**
	 * setup check progress timer
	 *
	 */
	private void setupCheckProgressTimer() {
		// Polls every 500 ms starting now. A timer already running is cancelled first, so there
		// is only ever one.
		cancelCheckProgressTimer();
		// Each tick reads position and duration on the timer thread and hands them to the handler,
		// which updates the views on the UI thread.
		timerProgress = new Timer();
		timerProgress.schedule(new TimerTask() {
			@Override
			public void run() {
				int curPos = renderView.getCurrentPosition();
				int duration = renderView.getDuration();

				Message message = new Message();
				message.what = MSG_SHOW_PROGRESS;
				message.arg1 = curPos;
				message.arg2 = duration;
				handler.sendMessage(message);
			}
		}, 0, 500);
	}

	private void cancelCheckProgressTimer() {
		if (timerProgress != null) {
			timerProgress.cancel();
			timerProgress = null;
		}
	}

	/**
	 * Samples the player's speed once a second while it is playing and the activity is visible;
	 * ticks while paused or hidden are not counted. After five counted samples the next tick
	 * clears the count and total. Only positive speeds are added, each divided by 1024.
	 */
	private void setupCheckDownloadSpeedTimer() {
	    timerCheckDownloadSpeed = new Timer();
	    timerCheckDownloadSpeed.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            if (checkDownloadSpeedTimes >= 5) {
	                checkDownloadSpeedTimes = 0;
	                totalDownloadSpeed = 0;
	                return ;
                }
	            if (renderView == null || !playStatus || !isActivityShow) {
	                return ;
                }
	            if (renderView.getTcpSpeed() > 0)
                    totalDownloadSpeed += renderView.getTcpSpeed() / 1024;
                checkDownloadSpeedTimes++;
            }
        }, 0, 1000);
    }

    private void cancelCheckDownloadSpeedTimer() {
	    if (timerCheckDownloadSpeed != null) {
	        timerCheckDownloadSpeed.cancel();
	        timerCheckDownloadSpeed = null;
        }
    }

    /**
     * Starts the one-second countdown ticks, the first one immediately; it creates a new timer
     * without cancelling timerNextplay, and the countdown ends in cancelNextplayTimer from the
     * handler, the two next-video buttons or onDestroy.
     */
    private void setupNextplayTimer() {
		timerNextplay = new Timer();

        // reset next seconds
        if (nextplaySeconds != DELAY_TO_PLAY_NEXT) {
            nextplaySeconds = DELAY_TO_PLAY_NEXT;
        }

        timerNextplay.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_PLAY_NEXT;
                message.arg1 = nextplaySeconds;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }

	/**
	 * Queued MSG_PLAY_NEXT messages are removed too, since a tick posted just before the cancel
	 * would otherwise still run a countdown step.
	 */
	private void cancelNextplayTimer() {
		if (timerNextplay != null) {
			timerNextplay.cancel();
			timerNextplay = null;
		}

        if (handler.hasMessages(MSG_PLAY_NEXT)) {
            handler.removeMessages(MSG_PLAY_NEXT);
        }
    }

    private void showToolBarWithAnimation(int visibility) {
        toolBar.setVisibility(visibility);
    }

    /**
     * Slides the control bar in with show_up or out with show_down; callers decide whether the
     * visibility actually changes.
     */
    private void showProgressFrameWithAnimation(int visibility) {
        progressFrame.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            progressFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_up));
        } else {
            progressFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_down));
        }
    }

    /**
     * Animates the close and VR frame only when its visibility really changes, so repeated calls
     * do not replay the animation.
     */
    private void showCloseAnd2VRBtnWithAnimation(int visibility) {
        if (visibility != close2VRFrame.getVisibility()) {
            close2VRFrame.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                close2VRFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.video_preview_close2vr_show_down));
            } else {
                close2VRFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.video_preview_close2vr_show_up));
            }
        }
    }

    /**
     * Shows the control bar, plus the top close/VR frame in full screen, if hidden, then restarts
     * the auto-hide: the pending hide is removed and a new one queued, so the bar disappears delay
     * ms after the latest call.
     */
    private void showProgressFrame(long delay) {
        if (progressFrame.getVisibility() != View.VISIBLE) {
            showProgressFrameWithAnimation(View.VISIBLE);
            if (fullScreen) {
                showCloseAnd2VRBtnWithAnimation(View.VISIBLE);
            }
        }

        if (handler.hasMessages(MSG_HIDE_PROGRESS_LINEAR)) {
            handler.removeMessages(MSG_HIDE_PROGRESS_LINEAR);
        }

        Message message = new Message();
        message.what = MSG_HIDE_PROGRESS_LINEAR;

        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Shows or hides at once and cancels any pending auto-hide, so a bar shown this way stays
     * until hidden explicitly. Hiding also dismisses the local mode popup unless the activity is
     * finishing.
     */
    private void showProgressFrame(boolean visible) {
        if (handler.hasMessages(MSG_HIDE_PROGRESS_LINEAR)) {
            handler.removeMessages(MSG_HIDE_PROGRESS_LINEAR);
        }

        int tarVisibility = visible ? View.VISIBLE : View.GONE;
        if (progressFrame.getVisibility() != tarVisibility) {
            showProgressFrameWithAnimation(tarVisibility);
            if (fullScreen) {
                showCloseAnd2VRBtnWithAnimation(tarVisibility);
            }
        }
        if (!visible && localVideoModePopupWindow != null && !isFinishing()) {
            localVideoModePopupWindow.dismiss();
        }
    }

	/**
	 * start play
	 *
	 */
	private void startPlayVideo() {
		// Needs detail data with at least one format; only the first format is used, preferring
		// its play URL over the full URL. Missing data or an empty URL returns before the player
		// is touched.
		if (detailData == null || detailData.getFt() == null || detailData.getFt().isEmpty()) {
			return;
		}

		String url = null;
		String name = detailData.getName();
		VideoDetailBean.VideoFormat ftBean = detailData.getFt().get(0);

		if (ftBean != null) {
			url = ftBean.getPlayUrl();

			if (url == null) {
				url = ftBean.getFullUrl();
			} 
		}

		if (url == null || url.isEmpty()) {
			return;
		}

        // Reconfigures the player for the now-known videoType before the new source is set.
        initRenderView();
        StringBuilder fullPath = new StringBuilder();
        // The assignment inside the condition records whether a finished download exists; the
        // presenter writes its path into fullPath, which then replaces the network URL. With
        // mPresenter null the assignment is skipped and downloadComplete keeps its old value.
        if ((mPresenter != null) && (downloadComplete = mPresenter.checkVideoCompleteAndGetPath(detailData, fullPath))) {
            url = fullPath.toString();
        }
        renderView.setVideoName(name);
        renderView.setVideoPath(url);
        videoUrl = url;
        renderView.setOnErrorListener(new VrView.OnErrorListener() {
            @Override
            public void onError(int errorCode, int detailedErrorCode) {
                String error = String.format("onError errorCode = %d, detailedErrorCode = %d",
                        errorCode, detailedErrorCode);
                LogUtils.d(TAG, error);
                // For this error pair the player restarts, then is paused again when the app is
                // not in the foreground.
                if (errorCode == -10000
                        && detailedErrorCode == -20000
                        && videoUrl != null) {
                    renderView.reStart();
                    if (!PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
                        renderView.pause();
                    }
                }
            }
        });
        // Starts with the play event posted, shows the spinner until onPrepared hides it, and
        // posts operation 140.
        setRenderViewPlay(true, true);
        showLoadingView(true);
        reportOperation(140);
    }

    /**
     * Most buttons go through onClick; the seek bar, its frame and the pause button also get touch
     * listeners that keep the control bar visible while touched.
     */
    private void setupListener() {
        closeBtn.setOnClickListener(this);
        pausePlayBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        screenSwitch.setOnClickListener(this);
        play2VRBtn.setOnClickListener(this);
        play2VRBtn2.setOnClickListener(this);
        play2VRBtn3.setOnClickListener(this);
        descOpenBtn.setOnClickListener(this);
        seekBar.setOnTouchListener(progressBarTouchlistener);
        seekBarFrame.setOnTouchListener(seekBarFrameTouchlistener);
        pausePlayBtn.setOnTouchListener(progressBarTouchlistener);
        renderView.setOnClickListener(renderViewClickListener);

        playNextCancelBtn.setOnClickListener(new OnClickListener() {
            // cancel play next video
            @Override
            public void onClick(View v) {
                // Cancelling the countdown rewinds the finished video to position 0 and leaves
                // playback paused.
                playNextLinear.setVisibility(View.GONE);
                cancelNextplayTimer();
                if (renderView != null) {
                    renderView.seekTo(0);
                    seekBar.setProgress(0);
                }
                setRenderViewPlay(false, true);
                reportOperation(2007);
            }
        });

        PlayNextGoOnBtn.setOnClickListener(new OnClickListener() {
            // play next video
            @Override
            public void onClick(View v) {
                // Skipping the countdown starts the next video now if its detail already arrived,
                // or marks it to start when it does.
                timeoutCheckToPlayNext();
                cancelNextplayTimer();
                reportOperation(2008);
            }
        });

        // Consumes every touch so the overlay blocks the views beneath it.
        playNextLinear.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Reports and clears the finished video's play time, then, if another id exists and the
        // network is up, requests its detail and list and starts the countdown overlay.
        // updateInfoBack and nextTimeout are cleared so the new video waits for both its data and
        // the countdown.
        renderView.setOnCompletionListener(new VrMovieView.OnCompletionListener() {
            // video completion callback
            @Override
            public void onCompletion() {
                firstFrameAvailable = true;
                cancelCheckProgressTimer();
                setRenderViewPlay(false, true);
                reportPlaytime((int) (playTime / 1000));
                clearPlaytime();
                long playID = getNextPlayId();
                if (playID != -1 && NetworkHelper.isNetworkAvailable()) {
                    updateInfoBack = false;
                    mPresenter.setupVideoDetailData(playID);
                    mPresenter.setupVideoRecommendList(playID);
                    setupNextplayTimer();
                    showPage(PAGE_NEXT_VIDEO);
                    nextTimeout = false;
                }
            }
        });
        renderView.setOnSeekCompleteListener(new VrMovieView.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // Measures from the seek issued in onStopTrackingTouch to the player's seek
                // completion.
                long dragEndTime = System.currentTimeMillis();
                EventBus.getDefault().post(new VideoPageStatisticEvent.DragTimeLength((int)(dragEndTime - dragStartTime), curId, brandSource, (int)pageFrom, sortId));
            }
        });
        renderView.setOnInfoListener(new VrMovieView.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                // Info code 704 carries a cost in extra that is posted as the drag completion
                // time; returning false leaves the info for other handling.
                if (what == 704) {
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoDragCompleteCostTime(extra, curId, brandSource, (int)pageFrom, sortId));
                }
                return false;
            }
        });

        renderView.setOnPreparedListener(new VrMovieView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // First-frame latency is reported on every prepare, but the setup below runs only
                // on the first prepare of each video.
                long firstFrameEndTime = System.currentTimeMillis();
                EventBus.getDefault().post(new VideoPageStatisticEvent.CostTimeForFirstFrame((int)(firstFrameEndTime - firstFrameStartTime), curId, brandSource, (int) pageFrom, sortId));
                if (firstFrameAvailable) {
                    firstFrameAvailable = false;
                    showLoadingView(false);
                    setupCheckProgressTimer();
                    // A first-time 3D video shows the guide mask instead, which pauses and keeps
                    // the thumbnail up until its OK button reveals the player. Otherwise a
                    // first-time full video only adds a toast, and the player replaces the
                    // thumbnail.
                    if (ToolsHelper.is3DVideo(videoType) && VideoPresenter.getInstance().isFirstOpen3DVideo()) {
                        showPage(PAGE_FIRST_OPEN_3D_VIDEO);
                    } else {
                        if (ToolsHelper.isFullVideo(videoType) && VideoPresenter.getInstance().isFirstOpenFullVideo()) {
                            showPage(PAGE_FIRST_OPEN_FULL_VIDEO);
                        }
                        showProgressFrame(3000);
                        renderView.setVisibility(View.VISIBLE);
                        bigImage.setVisibility(View.GONE);

                        // Without Wi-Fi a streamed video is paused behind the no-Wi-Fi tip;
                        // downloaded and local videos are exempt.
                        if (! (NetworkHelper.isWifiAvailable() || downloadComplete || isLocalVideo))
                            showPage(PAGE_NO_WIFI);
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // play progress callback, notice trackingTouchStatus value
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, and keeps the target at least two seconds before the end:
                // duration 60000 ms and progress 1000 give 58000 ms.
                trackingTouchStatus = false;
                int progress = seekBar.getProgress();
                int duration = renderView.getDuration();
                int toMsec = (int) (duration * (progress / 1000.0f));
                if (toMsec >= duration - 2000) {
                    toMsec = duration - 2000;
                }
                renderView.seekTo(toMsec);
                dragStartTime = System.currentTimeMillis();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops progress ticks from overwriting the bar and text while the user drags.
                trackingTouchStatus = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While dragging, only the text follows the thumb, in the same mm:ss/mm:ss form as
                // the progress ticks; progress 250 of a 240000 ms video shows 01:00/04:00.
                if (fromUser) {
                    // only change status, don't seek when draging progress
                    int duration = renderView.getDuration();
                    int durMin = duration / 1000 / 60;
                    int durSec = duration / 1000 % 60;

                    int curPos = (int) (duration * (progress / 1000.0f));
                    int curMin = curPos / 1000 / 60;
                    int curSec = curPos / 1000 % 60;
                    String strCurSec = "";
                    String strDurSec = "";
                    String strCurMin = "";
                    String strDurMin = "";
                    String strProgress = "";

                    if (curSec < 10)
                        strCurSec = "0" + curSec;
                    else
                        strCurSec = "" + curSec;

                    if (durSec < 10)
                        strDurSec = "0" + durSec;
                    else
                        strDurSec = "" + durSec;

                    if (curMin < 10)
                        strCurMin = "0" + curMin;
                    else
                        strCurMin = "" + curMin;

                    if (durMin < 10)
                        strDurMin = "0" + durMin;
                    else
                        strDurMin = "" + durMin;

                    strProgress = strCurMin + ":" + strCurSec + "/" + strDurMin + ":" + strDurSec;

                    progressText.setText(strProgress);
                }
            }
        });

        // Taps open a new detail page; scroll callbacks below only log.
        mGVVideos.setOnItemClickListener(this);
        mGVVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollStateParams) {
                if (scrollStateParams == SCROLL_STATE_TOUCH_SCROLL) {
                    LogUtils.d(TAG, "mGVVideos SCROLL_STATE_TOUCH_SCROLL");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int tempTotalItemCount) {
                LogUtils.d(TAG, "mGVVideos view count : " + view.getCount());
                LogUtils.d(TAG, "mGVVideos firstVisibleItem : " + firstVisibleItem);
                LogUtils.d(TAG, "mGVVideos visibleItemCount : " + visibleItemCount);
                LogUtils.d(TAG, "mGVVideos totalItemCount : " + tempTotalItemCount);
            }
        });
        // Each scroll re-checks which recommendations have come on screen.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                reportRecommendListShow();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player adapt to the new orientation after the framework handles the change.
        renderView.onOrientationChanged();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the play state kept through onPause; the play event is posted only when
		// playback resumes, since report follows playStatus.
		isActivityShow = true;

		if (renderViewInited) {
			setRenderViewPlay(playStatus, playStatus);
		}

		// Restarts play-time accounting, so time spent in the background is not counted.
		clearPlaytime();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// For local videos the exit event gets seconds watched estimated from the seek bar:
		// progress 500 on a 120000 ms file gives 60.
		isActivityShow = false;
		if (isLocalVideo) {
		    double playPercent = 1.0 * seekBar.getProgress() / 1000;
            int playTime = (int)(renderView.getDuration() * playPercent / 1000);
            EventBus.getDefault().post(new LocalVideoPreviewStaticEvent.LocalVideoExit(playTime, detailData.getName()));
        }
	}

	@Override
	protected void onDestroy() {
		// Pending delayed runnables and the presenter's reference to this view are cleared first,
		// then all three timers are cancelled and the player destroyed.
		postDelayHandler.removeCallbacksAndMessages(null);
		VideoPresenter.getInstance().setVideoDetailPageView(null);

		super.onDestroy();

		cancelNextplayTimer();
		cancelCheckProgressTimer();
        cancelCheckDownloadSpeedTimer();

		renderView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the player directly, leaving playStatus as it was so onResume can resume. For tab
		// videos the current stretch is added while playing and the total is reported in seconds
		// before being cleared.
		renderView.pause();

		if (ToolsHelper.isTabVideo(videoType)) {

			if (playStatus) {
				addToPlaytime();
			}
			reportPlaytime((int) (playTime / 1000));
		}

		clearPlaytime();
		setKeepScreenOn(false);
	}

	/**
	 * Back from a full-screen tab video returns to the part-screen layout; every other case
	 * finishes, and only the last branch posts operation 2005. clickBtn is not read.
	 */
	protected void onNavBackClicked(boolean clickBtn) {
		if (detailData == null) {
			finish();
		} else if (isLocalVideo) {
		    finish();
        } else if (ToolsHelper.isTabVideo(videoType) && fullScreen) {
			setVideoViewPartScreen();
		} else {
			reportOperation(2005);
			finish();
		}
	}

	@Override
    public void onBackPressed() {
        onNavBackClicked(false);
    }

	/**
	 * Left empty because the presenter is taken from VideoPresenter.getInstance() in onCreate.
	 */
	@Override
	public void setPresenter(VideoContract.Presenter presenter) {

	}

	@Override
	public void onNetworkNoAvailable() {
		// Network callbacks act only on streamed tab videos; downloaded and local files keep
		// playing.
		if (ToolsHelper.isTabVideo(videoType)) {
		    if (! (downloadComplete || isLocalVideo))
                showPage(PAGE_NO_NETWORK);
        }
	}

    @Override
    public void onWifiNoAvailable() {
        if (ToolsHelper.isTabVideo(videoType)) {
            if (! (downloadComplete || isLocalVideo))
                showPage(PAGE_NO_WIFI);
        }
    }

    @Override
    public void onWifiAvailable() {
        // Wi-Fi returning maps to PAGE_WIFI_CONNECT, which resumes through continuePlay.
        if (ToolsHelper.isTabVideo(videoType)) {
            if (!(downloadComplete || isLocalVideo))
                showPage(PAGE_WIFI_CONNECT);
        }
    }

    @Override
	public void showShareDialog(Bundle args) {
        // Reuses a fragment tagged share if one exists, in which case args are not applied, and
        // shows it only when not already added, so repeated taps give one dialog.
        FragmentManager fm = getSupportFragmentManager();
		ShareDialogFragment shareDialog = (ShareDialogFragment) fm.findFragmentByTag("share");

		if (shareDialog == null) {
			shareDialog = new ShareDialogFragment();
			shareDialog.setArguments(args);
		}

		if (!shareDialog.isAdded()) {
			shareDialog.show(fm, "share");
		}
	}

	@Override
	public void updateDetailInfo(VideoDetailBean _detailData) {
		// Presenter callback for the first video and for each next one after completion. It stores
		// the data, posts the page-enter event, derives videoType, then updateCheckToPlay decides
		// whether to play now.
		videoPreviewAll.setVisibility(View.VISIBLE);
		detailData = _detailData;
		LogUtils.d(TAG, _detailData.getType());
		// report video detail page enter
		if (_detailData != null) {
			EventBus.getDefault().post(new VideoPageStatisticEvent.EnterVideoDetailPage(_detailData.getName(), curId, brandSource, (int)pageFrom, sortId,
                    getVideoType(), _detailData.getCategory()));
		}
		videoType = ToolsHelper.getVideoType(detailData.getType());

		if (nextVideoName != null) {
			nextVideoName.setText(detailData.getName());
			nextVideoName.setVisibility(View.VISIBLE);
		}
		updateCheckToPlay();

		// firstVideo is cleared only after updateCheckToPlay, so the first video's path still sees
		// it as true.
		if (firstVideo) {
			firstVideo = false;
		}
	}

	@Override
	public void updateVideoRecommendList(List<VideoDetailBean> ListData) {
	    // The flags are rebuilt with one false per item, so a new list is reported from scratch.
	    if (recommednReportedList == null) {
            recommednReportedList = new ArrayList<Boolean>();
        } else {
            recommednReportedList.clear();
        }

	    for (int i = 0; i < ListData.size(); i++) {
	        Boolean bReported = false;
            recommednReportedList.add(bReported);
        }

		// A new adapter replaces the old one for each list.
		videoPreviewViewAdapter = new VideoPreviewViewAdapter(VideoPreviewDetailActivity.this,
                ListData, R.layout.video_preview_recommend_cell);
		if (mGVVideos != null) {
            mGVVideos.setAdapter(videoPreviewViewAdapter);
        }
		// The show report waits 200 ms so the grid has laid out its children, and the scroll view
		// returns to the top.
		postDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportRecommendListShow();
			}
		}, 200);
		nestedScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onPageError(String exceptionCode) {
		// Replaces this page with ResourceOfflineActivity; NoNetWork is added unless the code is
		// exactly "-1", and a null code adds it as well.
		LogUtils.d(TAG, "Page Error");

		Intent intent = new Intent(this, ResourceOfflineActivity.class);
		intent.putExtra("videoName", videoName);
		if (exceptionCode == null || !exceptionCode.equals("-1")) {
		    intent.putExtra("NoNetWork", true);
        }

		startActivity(intent);
		finish();
	}

	/**
	 * For each unreported item, the grid child at the same index is located in the window; if its
	 * top lies above the screen height the item is marked and its show event posted with a 1-based
	 * position. Items lacking a child view or adapter item are retried on the next scroll.
	 */
	private void reportRecommendListShow() {
	    if (recommednReportedList != null) {
            for (int i = 0; i < recommednReportedList.size(); i++) {
                Boolean bReported = recommednReportedList.get(i);
                if (bReported) {
                    continue;
                }
                View view = mGVVideos.getChildAt(i);
                VideoDetailBean bean = (VideoDetailBean) videoPreviewViewAdapter.getItem(i);
                if (view == null || bean == null)
                    continue;
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int nY = location[1];
                if (nY < heightPixels) {
                    LogUtils.d(TAG, String.format("recommed show: pos: %d, Y: %d", i, nY));
                    recommednReportedList.set(i, true);
                    EventBus.getDefault().post(new VideoPageStatisticEvent.RecommendShow(detailData.getResourceType(), bean.getResourceType(),
                            i + 1, bean.getSortId(), bean.getName(), bean.getId()));
                }
            }
        }
    }

	/**
	 * Fills the top area and texts from detailData, which must have at least one big thumbnail.
	 * Tab videos get the inline player, hidden behind the thumbnail until prepared, and a pinned
	 * control bar; other types show only the thumbnail with the second VR button.
	 */
	private void updateDetailPageView() {
		if (ToolsHelper.isTabVideo(videoType)) {
			play2VRBtn2.setVisibility(View.GONE);
			play2VRBtn.setVisibility(View.VISIBLE);
			renderView.setVisibility(View.INVISIBLE);
			bigImage.setVisibility(View.VISIBLE);
            DownloadManager.getInstance().DisplayImage(detailData.getBigThumbnails().get(0), bigImage, R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
			seekBar.setProgress(0);
			showProgressFrame(true);
		} else {
			play2VRBtn2.setVisibility(View.VISIBLE);
			play2VRBtn.setVisibility(View.GONE);
			bigImage.setVisibility(View.VISIBLE);
			showProgressFrame(false);
			renderView.setVisibility(View.GONE);
            DownloadManager.getInstance().DisplayImage(detailData.getBigThumbnails().get(0), bigImage, R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
		}

		if (movieName != null) {
			movieName.setText(detailData.getName());
		}
		if (point != null) {
			point.setVisibility(View.VISIBLE);
			String pt = detailData.getScore();
			// One-character scores and 10 get a decimal: 8 becomes 8.0 and 10 becomes 10.0, while
			// 8.5 is left as is.
			if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
				pt += ".0";
			}
			point.setText(pt);
		}
		if (duration != null) {
			// Duration is in seconds, and the minutes shown are the whole minutes plus one.
			// Example: 3725 s gives 1 + 62 = 63 minutes, so 1 hour and 3 minutes; 1500 s gives 26
			// minutes.
			int totalMin = 1 + detailData.getDuration() / 60;
			int hour = totalMin / 60;
			int min = totalMin - hour * 60;
			String during = "时长: ";
			if (hour == 0) {
				during += Integer.toString(min) + "分钟";
			} else {
				during += Integer.toString(hour) + "小时" + Integer.toString(min)
						+ "分钟";
			}
			duration.setText(during);
		}
		if (playCount != null) {
			String playCounts = "播放人次: "
					+ Integer.toString(detailData.getPlayCount());
			playCount.setText(playCounts);
		}
		if (detailDesc != null) {
			detailDesc.setText(detailData.getFullDesc());

			// Line count is known only after layout, so the check runs 50 ms later; more than
			// three lines shows the expand control and drops the bottom margin.
			postDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (detailDesc.getLineCount() > 3
							&& descOpenFrame != null) {
						descOpenFrame.setVisibility(View.VISIBLE);
						setDetailDescBurromMargin(true);
					} else {
						descOpenFrame.setVisibility(View.GONE);
						setDetailDescBurromMargin(false);
					}
				}
			}, 50);
		}

        // With a brand logo URL the logo is shown and tapping it acts like back; the source line
        // is set in both branches.
        if (brandLogoUrl != null && !brandLogoUrl.isEmpty()) {
			brandLogo.setVisibility(View.VISIBLE);
            String stvName = "视频来源: " + detailData.getPageType();
            tvName.setText(stvName);
			DownloadManager.getInstance().DisplayImage(brandLogoUrl, brandLogo, R.mipmap.brand_logo_default_icon_100, R.mipmap.brand_logo_default_icon_100);
			// clicking the brand logo goes back
			brandLogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onNavBackClicked(true);
				}
			});

		} else {

			brandLogo.setVisibility(View.GONE);
            String stvName = "视频来源: " + detailData.getPageType();
            tvName.setText(stvName);
		}

        // A non-tab video cannot stay in full screen and is switched back to part screen.
        if (fullScreen) {
            if (ToolsHelper.isTabVideo(videoType)) {
                play2VRBtn3.setVisibility(View.VISIBLE);
                vedioTitle.setVisibility(View.VISIBLE);
                close2VRFrame.setBackgroundResource(R.mipmap.video_preview_mengban);
                play2VRBtn.setVisibility(View.GONE);
                toolBar.setVisibility(View.GONE);
            } else {
                setVideoViewPartScreen();
                toolBar.setVisibility(View.GONE);
            }
        } else {
            play2VRBtn3.setVisibility(View.GONE);
            vedioTitle.setVisibility(View.GONE);
            close2VRFrame.setBackgroundResource(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
            // Part-screen height depends on the video kind, as in setVideoViewPartScreen.
            params.height = getHalftopHeight();
            halfTop.setLayoutParams(params);

			if (ToolsHelper.isTabVideo(videoType)) {
                toolBar.setVisibility(View.VISIBLE);
            } else {
                toolBar.setVisibility(View.GONE);
            }
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download_video) {
			onDownloadClicked();
		} else if (v.getId() == R.id.pause_play_btn) {
			onPausePlayBtnClicked();
		} else if (v.getId() == R.id.play_2vr_btn) {
			onPlay2VRBtnClicked();
		} else if (v.getId() == R.id.play_2vr_btn2) {
			onPlay2VRBtnClicked();
		} else if (v.getId() == R.id.play_2vr_btn3) {
		    // The third VR button sits in the full-screen layout, so remote videos return to part
		    // screen before entering VR.
		    if (!isLocalVideo) {
		        setVideoViewPartScreen();
            }
            // VR按钮点击处理
		    onPlay2VRBtnClicked();
		} else if (v.getId() == R.id.close_btn) {
			onNavBackClicked(true);
		} else if (v.getId() == R.id.screen_switch_btn) {
			onScreenSwitchBtnClicked();
		} else if (v.getId() == R.id.render_view) {
			onRenderViewClicked();
		} else if (v.getId() == R.id.share_video) {
			onShareClicked();
		} else if (v.getId() == R.id.desc_open) {
			onDescOpenClicked();
		}
	}

	/**
	 * for different page show by type
	 * 
	 * page type:
	 * 
	 * PAGE_FIRST_OPEN_3D_VIDEO PAGE_FIRST_OPEN_FULL_VIDEO PAGE_NEXT_VIDEO
	 * PAGE_NO_WIFI PAGE_NO_NETWORK PAGE_LOAD_FAILED PAGE_WIFI_CONNECT
	 * 
	 * @param type
	 *            page type
	 */
	private void showPage(int type) {
		switch (type) {
		case PAGE_FIRST_OPEN_3D_VIDEO:
			showFirstOpen3DVideo();
			break;
		case PAGE_FIRST_OPEN_FULL_VIDEO:
			showFirstOpenFullVideo();
			break;
		case PAGE_NEXT_VIDEO:
			showPlayNextVideo(true);
			break;
		case PAGE_NO_WIFI:
			showNoWifiTips(true);
			break;
		case PAGE_NO_NETWORK:
			showNoNetwork();
			break;
		case PAGE_LOAD_FAILED:
			showLoadFailed();
			break;
		case PAGE_WIFI_CONNECT:
			continuePlay();
			break;
		}
	}

	/**
	 * The expand control takes the place of the bottom margin: with it shown the margin is 0,
	 * otherwise the dimension value.
	 */
	private void setDetailDescBurromMargin(boolean bShow) {
		int nbottomMargin = getResources().getDimensionPixelSize(
				R.dimen.video_preview_detail_textViewMarginButton);
		if (bShow) {
			nbottomMargin = 0;
		}

		if (descallFrame != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descallFrame
					.getLayoutParams();
			params.bottomMargin = nbottomMargin;
			descallFrame.setLayoutParams(params);
		}
	}

	private void continuePlay() {
		// Does nothing offline. Otherwise hides both network overlays, restarts the player, seeks
		// back to where it was, then plays and posts the play event.
		if (NetworkHelper.isNetworkAvailable()) {
			findViewById(R.id.no_network_linear).setVisibility(View.GONE);
			showNoWifiTips(false);

			if (renderView != null) {
				int curPosition = renderView.getCurrentPosition();

				renderView.reStart();
				renderView.seekTo(curPosition);
			}

			setRenderViewPlay(true, true);
		}
	}

	/**
	 * show pop to tips user when first open full video
	 */
	private void showFirstOpenFullVideo() {
        ToastCustom.makeText(this, R.string.first_open_full_video, Toast.LENGTH_SHORT).show();
	}

	/**
	 * show overlay to tips user when first open 3d video
	 */
	private void showFirstOpen3DVideo() {
	    // Local videos never show the guide; for remote ones playback pauses under a mask that
	    // swallows touches until OK.
	    if (!isLocalVideo) {
            setRenderViewPlay(false, true);
            firstOpenPreviewMask.setVisibility(View.VISIBLE);

            // avoid touch the mask
            firstOpenPreviewMask.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            Button okBtn = (Button) findViewById(R.id.know_ok);
            okBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    bigImage.setVisibility(View.GONE);
                    if (renderView.getVisibility() != View.VISIBLE) {
                        renderView.setVisibility(View.VISIBLE);
                    }
                    firstOpenPreviewMask.setVisibility(View.GONE);

                    // OK checks Wi-Fi again, so on mobile data the no-Wi-Fi tip follows the guide
                    // instead of playback.
                    if (!NetworkHelper.isWifiAvailable()) {
                        showPage(PAGE_NO_WIFI);
                    } else {
                        setRenderViewPlay(true, true);
                        showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
                    }
                }
            });
            // The guide event is posted once per mask shown.
            reportShowNewGuide();
        }
    }

	/**
	 * show next video layout
	 *
	 * @param isShow
	 */
	private void showPlayNextVideo(boolean isShow) {
		// The next video's title label is hidden whether the overlay is shown or hidden.
		playNextLinear.setVisibility(isShow ? View.VISIBLE : View.GONE);
		nextVideoName.setVisibility(View.GONE);
	}

	/**
	 * set play next seconds
	 *
	 * @param second
	 */
	private void setPlayNextSeconds(int second) {
		// Shows the remaining seconds in the countdown label.
		secondsTips.setText(second + "秒后继续播放");
	}
	
	private void timeoutCheckToPlayNext() {

		// Called when the countdown ends or is skipped. nextTimeout tells updateCheckToPlay to
		// start the video when its detail arrives later; if it already arrived, the page is
		// refreshed and playback starts here, paused at once when the app is in the background.
		nextTimeout = true;
		showPlayNextVideo(false);

		if (!updateInfoBack) {
			// wait mPresenter callback
		} else {
			updateDetailPageView();
			if (ToolsHelper.isTabVideo(videoType)) {
                startPlayVideo();
                if (!PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
                    renderView.pause();
                }
            }
		}
	}

	/**
	 * update video detail info callback
	 *
	 */
	private void updateCheckToPlay() {
		// Records the detail's arrival for timeoutCheckToPlayNext. The first video plays
		// immediately; a later one plays here only if the countdown already finished, otherwise
		// timeoutCheckToPlayNext starts it.
		updateInfoBack = true;
		if (firstVideo) {
			// first video, play directly
			updateDetailPageView();
			if (ToolsHelper.isTabVideo(videoType)) {
			    startPlayVideo();
            }
		} else if (nextTimeout) {
			updateDetailPageView();
			if (ToolsHelper.isTabVideo(videoType))
				startPlayVideo();
		}
	}

	/**
	 * show no WiFi layout by status
	 *
	 * @param isShow
	 */
	private void showNoWifiTips(boolean isShow) {
		findViewById(R.id.no_network_linear).setVisibility(View.GONE);
		// The render frame is disabled while the tip shows. Showing pauses with the pause event
		// and pins the control bar; hiding does not resume playback.
		renderViewFrame.setEnabled(!isShow);
		noWifiTips.setVisibility(isShow ? View.VISIBLE : View.GONE);

		if (isShow) {
			setRenderViewPlay(false, true);
			showProgressFrame(true);
		}
        if (isShow) {
            reportOperation(2013);
        }
	}

	/**
	 * show no network layout
	 */
	private void showNoNetwork() {
		// Hides the no-Wi-Fi tip so the two overlays never show together, then pauses under an
		// overlay that swallows touches.
		showNoWifiTips(false);

		LinearLayout noNetworkLinear = (LinearLayout) findViewById(R.id.no_network_linear);
		noNetworkLinear.setVisibility(View.VISIBLE);
		noNetworkLinear.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		setRenderViewPlay(false, true);

		Button reload_btn = (Button) findViewById(R.id.reload_btn);
		reload_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkHelper.isNetworkAvailable()) {
					continuePlay();
				}
                // Operation 2012 with value 2 is posted on every tap, whether or not the retry
                // ran.
                reportOperation(2012, 2);
			}
		});
        reportShowErrorPage(2);
	}

	/**
	 * show load failed layout
	 */
	private void showLoadFailed() {

	}

	/**
	 * set render view play or pause
	 *
	 * @param isPlay
	 *            true play, false pause
     * @param report
     *            whether to report the operation
	 */
	private void setRenderViewPlay(boolean isPlay, boolean report) {
		// Central play and pause switch for the player, button icon, playStatus, play-time
		// accounting and keep-screen-on. Playing also hides the no-Wi-Fi tip; pausing adds the
		// elapsed stretch to playTime and hides the spinner.
		if (isPlay) {
			renderView.start();
			pausePlayBtn.setBackgroundResource(R.drawable.selector_video_preview_pause);

			if (noWifiTips.getVisibility() == View.VISIBLE) {
				showNoWifiTips(false);
			}
		} else {
			renderView.pause();

			pausePlayBtn.setBackgroundResource(R.drawable.selector_video_preview_play);
		}

		playStatus = isPlay;

		if (!isPlay) {
			addToPlaytime();
			showLoadingView(false);
		} else {
			resetStarttime();
		}

		// Event 2002 or 2003 is posted only when report is true and detail data exists.
		if (report && detailData != null) {
			reportOperation(isPlay ? 2002 : 2003);
		}

        setKeepScreenOn(isPlay);
    }

    private void showLoadingView(boolean show) {
		// Returns early when already in the requested state, so the spin is not restarted on every
		// progress tick.
		if (show && loadingView.getVisibility() == View.VISIBLE
				|| !show && loadingView.getVisibility() == View.GONE)
			return ;
        if (show) {
            // One full turn per second around the view centre, repeating until cleared.
            Animation loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                                                             0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
            loadingView.setAnimation(loadingAnimation);
        } else {
            loadingView.clearAnimation();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onPausePlayBtnClicked() {
		if (detailData != null) {
            // On mobile data a paused video resumes through continuePlay, which restarts and
            // seeks; otherwise play and pause simply toggle.
            if (NetworkHelper.isMobileAvailable() && !playStatus) {
                continuePlay();
            } else {
                setRenderViewPlay(!playStatus, true);
            }

            // Restarts the progress timer when playback is on and the timer was cancelled, as
            // onCompletion does.
            if (playStatus && timerProgress == null) {
                setupCheckProgressTimer();
            }
        }
    }

    public void setVideoViewFullScreen() {
        // Hides the toolbar, the scrolling detail area and the switch button, shows the title, and
        // stretches the player container over the screen before forcing landscape.
        toolBar.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        play2VRBtn.setVisibility(View.GONE);
        play2VRBtn3.setVisibility(View.VISIBLE);
        vedioTitle.setVisibility(View.VISIBLE);
        close2VRFrame.setBackgroundResource(R.mipmap.video_preview_mengban);
        if (vedioTitle != null) {
            vedioTitle.setText(detailData.getName());
        }
        screenSwitch.setVisibility(View.GONE);

        // The control bar is shown for 3000 ms in its full-screen style.
        showProgressFrame(3000);
        changeProgressFrameStyle(true);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        halfTop.setLayoutParams(params);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullScreen = true;
    }

    private int getHalftopHeight() {
        // Panoramic videos use a different part-screen height from normal ones, both taken from
        // dimension resources.
        return ToolsHelper.isFullVideo(videoType) ? getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_partscreen_full_height) :
                    getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_partscreen_normal_height);
    }

    public void setVideoViewPartScreen() {
        // Undoes setVideoViewFullScreen: restores the part-screen controls, sets the container
        // height by video kind, switches the control bar style back and forces portrait.
        toolBar.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);
        close2VRFrame.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        play2VRBtn3.setVisibility(View.GONE);
        vedioTitle.setVisibility(View.GONE);
        close2VRFrame.setBackgroundResource(0);
        play2VRBtn.setVisibility(View.VISIBLE);
        screenSwitch.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
        params.height = getHalftopHeight();
        halfTop.setLayoutParams(params);

        changeProgressFrameStyle(false);

        // clear full screen
        getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fullScreen = false;
    }

    private void changeProgressFrameStyle(boolean bFullScreen) {
        // Full screen uses the larger margins and height over an 80% opaque black (alpha 204 of
        // 255); part screen uses the normal values and a drawable background.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) progressFrame.getLayoutParams();
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) pausePlayBtn.getLayoutParams();
        LinearLayout.LayoutParams progressTextParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        int nPartMargin = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_normal_playMargin);
        int nFullMargin = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_full_playMargin);
        if (bFullScreen) {
            progressTextParams.rightMargin = nFullMargin;
            seekBar.setPadding(nFullMargin, 0, nFullMargin, 0);
            buttonParams.leftMargin = nFullMargin;
            frameParams.height = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_full_height);
            progressFrame.setBackgroundColor(Color.argb(204, 0, 0, 0));
        } else {
            progressTextParams.rightMargin = nPartMargin;
            seekBar.setPadding(nPartMargin, 0, nPartMargin, 0);
            buttonParams.leftMargin = nPartMargin;
            frameParams.height = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_normal_height);
            progressFrame.setBackgroundResource(R.drawable.video_preview_progress);
        }
        progressFrame.setLayoutParams(frameParams);
        pausePlayBtn.setLayoutParams(buttonParams);
        progressText.setLayoutParams(progressTextParams);
    }

    private void onPlay2VRBtnClicked() {
        // Local files go to the VR scene with the chosen mode; remote ones with scene data built
        // from detailData.
        if (detailData != null) {
            if (isLocalVideo) {
                switchToUnityActivityFromLocalVideo(true);
            } else {
                switchToUnityActivity(true);
            }
        }
    }

    private void switchToUnityActivityFromLocalVideo(boolean bNeedLandscapeSwitchGuide) {
        // Builds a VideoScene parameter with the name, type and a one-entry Local array holding
        // the play URL; SPLIT_SCREEN is sent as NORMAL_2D.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("name", detailData.getName());
        jsonObject.addProperty("type", curLocalVideoType.equals("SPLIT_SCREEN") ? "NORMAL_2D" : curLocalVideoType);

        JsonArray jsonArray = new JsonArray();
        JsonObject jsonLocal = new JsonObject();
        String playUrl = detailData.getUrl();
        jsonLocal.addProperty("playUrl", playUrl);
        try {
            jsonArray.add(jsonLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonObject.add("Local", jsonArray);
        Bundle extras = new Bundle();
        extras.putString("param", jsonObject.toString());
        LogUtils.d("LocalVideoModeSelectActivity",  "switchToUnityActivity jsonObject = " + jsonObject.toString());
        // The event carries 1 when the landscape guide is wanted, otherwise 0 and false.
        if (bNeedLandscapeSwitchGuide) {
            EventBus.getDefault().post(new UnityEntryEvent(this, extras, 1));
        } else {
            EventBus.getDefault().post(new UnityEntryEvent(this, extras, 0, false));
        }

    }

    /**
     * Toggle between full screen and part screen
     */
    private void onScreenSwitchBtnClicked() {
        // Posts operation 2100 then toggles the layout; without detail data nothing happens.
        if (detailData != null) {
            reportOperation(2100);
            if (fullScreen) {
                setVideoViewPartScreen();
            } else {
                setVideoViewFullScreen();
            }
        }
    }

    private void onRenderViewClicked() {
        if (detailData != null) {
            // Toggles between visible and invisible, so the bar keeps its space in the layout.
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onShareClicked() {
        // Hands sharing to the presenter, which comes back through showShareDialog, and posts the
        // share event.
        if (detailData != null) {
            mPresenter.onShareClick(detailData);
            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareAction(LoginShareStatisticEvent.ShareSource.ShareSource_VideoPreview,
                                                               detailData.getShareLink(), detailData.getName(), detailData.getId(), detailData.getResourceType()));
        }
    }

    private void onDescOpenClicked() {
        // Expanding allows up to 100 lines and removes the expand control and its margin.
        if (descOpenFrame != null) {
            descOpenFrame.setVisibility(View.GONE);
            setDetailDescBurromMargin(false);
        }
        if (detailDesc != null) {
            detailDesc.setMaxLines(100);
        }
    }

    private void switchToUnityActivity(boolean bNeedLandscapeSwitchGuide) {
        if (detailData != null) {
            Bundle extras = new Bundle();
            String strType = detailData.getType();
            // With the guide requested, activityFrom is 3 for panoramic types, 4 for others and -1
            // for a null type, and the title goes along.
            if (bNeedLandscapeSwitchGuide) {
                int activityFrom = -1;
                if (strType != null) {
                    if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                        activityFrom = 3;
                    } else {
                        activityFrom = 4;
                    }
                }
                extras.putInt("activityFrom", activityFrom);
                extras.putString("titleFrom", detailData.getName());
            }
            JsonObject jsonObject = new JsonObject();
            // Tab videos get a video scene filled by UnityDataConverter plus the source fields;
            // other types open a site scene with the URL and name.
            if (ToolsHelper.isTabVideo(videoType)) {
                jsonObject.addProperty("brandSourcce", brandSource);
                jsonObject.addProperty("pageFrom", pageFrom);
                jsonObject.addProperty("sortId", sortId);
                jsonObject.addProperty("fromVideoPreview", 1);
                UnityDataConverter.fillVideoScene(detailData, jsonObject);
            } else {
                jsonObject.addProperty("scene", "SiteScene");
                jsonObject.addProperty("siteurl", detailData.getUrl());
                jsonObject.addProperty("sitetitle", detailData.getName());
            }
            extras.putString("param", jsonObject.toString());
            LogUtils.d(TAG, jsonObject.toString());
            if (bNeedLandscapeSwitchGuide) {
                EventBus.getDefault().post(new UnityEntryEvent(this, extras, 1));
            } else {
                EventBus.getDefault().post(new UnityEntryEvent(this, extras, 0, false));
            }
            reportOperation(2004);
        } else {
            LogUtils.d(TAG, "play button clicked! Detail video info is null.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode 0 reads startFrom3D from the result, whose extras must then be present; 1
        // sets it, and any other code clears it.
        if (requestCode == 0 && data != null) {
			boolean bFrom3D = data.getExtras().getBoolean("startFrom3D", false);
			startFrom3D = bFrom3D;
			LogUtils.d(TAG, "onActivityResult, from 3D:" + bFrom3D);
		} else if (requestCode == 1) {
			startFrom3D = true;
		} else {
			startFrom3D = false;
		}
	}

	/**
	 * Checks the network, then free internal storage against the presenter's file size. With the
	 * Wi-Fi-only cache setting on (default true) and no Wi-Fi, the stored status for the video
	 * decides: 0 asks first, 1 and 4 download and update the non-Wi-Fi status, others download.
	 * Operation 2006 is posted once storage passes.
	 */
	private void onDownloadClicked() {
		if (detailData != null) {

			if (!NetworkHelper.isNetworkAvailable()) {
                ToastCustom.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
			} else {

				long fileSize = mPresenter.getFileSize(detailData);

				if (fileSize > StorageHelper
						.getAvailableInternalMemorySize()) {
                    ToastCustom.makeText(this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
				} else { // enough storage for the video file
					boolean isChecked = SharedPreferencesHelper.getInstance()
							.getBoolean(
									SharedPreferencesKeys.keyCacheOnlyWhenWifi,
									true);
					if (isChecked && !NetworkHelper.isWifiAvailable()) {

						switch (DBHelper.getInstance().queryVideoStatusFromDB(
										detailData.getId())) {
						case 0: {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							LayoutInflater inflater = LayoutInflater.from(this);
							final View layout = inflater.inflate(
									R.layout.dialog_common, null);
							final TextView textView = (TextView) layout
									.findViewById(R.id.title2);
							textView.setText(R.string.without_wifi_download);
							builder.setView(layout);
							final AlertDialog dialog = builder.create();
							Button okButton = (Button) layout
									.findViewById(R.id.update_ok);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									tryToDownloadVideo(detailData);
								}
							});
							Button cancelButton = (Button) layout
									.findViewById(R.id.update_cancel);
							cancelButton
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();

											Gson gson = new Gson();
											// Declining still records the video in the database
											// with status 3, its JSON and true.
											DBHelper.getInstance().insertVideoInfoToDB(
													detailData.getId(),
													(short) 3,
													gson.toJson(detailData),
													true);
										}
									});
							dialog.setCancelable(false);
							dialog.show();
							// Width is set after show(), at 87% of the display width: 1080 px
							// gives 939.
							dialog.getWindow()
									.setLayout(
											(int) (getWindowManager()
													.getDefaultDisplay()
													.getWidth() * 0.87),
											WindowManager.LayoutParams.WRAP_CONTENT);
						}

							break;
						case 1:
						case 4:
							tryToDownloadVideo(detailData);
							mPresenter.updateVideoStatusInNonWifiScene(detailData);

							break;
						default:
							tryToDownloadVideo(detailData);
							break;
						}
					} else {
						tryToDownloadVideo(detailData);
					}
                    reportOperation(2006);
                }
			}
		}
	}

	private void tryToDownloadVideo(VideoDetailBean detailData) {
		if (detailData == null) {
			LogUtils.e(TAG, "detailData is null");
			return;
		}

		// Result 0 gives the started toast, 2 the finished toast, and any other value the already
		// downloading toast.
		short nRes = mPresenter.checkToDownloadVideo(detailData);

		switch (nRes) {
		case 0:
			ToastCustom.makeText(this, R.string.videodetail_download_start, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			ToastCustom.makeText(this, R.string.videodetail_download_finish, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			ToastCustom.makeText(this, R.string.videodetail_downloading, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	/**
	 * clear playTime to zero
	 */
	private void clearPlaytime() {
		// Zeroes the total and marks now as the start of the next stretch.
		playTime = 0;
		lastStarttime = System.currentTimeMillis();
	}

	/**
	 * set start time
	 */
	private void resetStarttime() {
		lastStarttime = System.currentTimeMillis();
	}

	/**
	 * add playTime
	 */
	private void addToPlaytime() {
		// Adds the stretch since lastStarttime and moves the mark, so back-to-back calls never
		// double count: a start at 1000 ms and calls at 6000 and 7000 add 5000 then 1000.
		long curTime = System.currentTimeMillis();
		playTime += curTime - lastStarttime;
		lastStarttime = curTime;
	}

	private VideoPageStatisticEvent.VideoType getVideoType() {
		// Panoramic types map to VideoType_Panoramic, any other non-null type to VideoType_video,
		// and a missing type or detail to the default.
		VideoPageStatisticEvent.VideoType type = VideoPageStatisticEvent.VideoType.VideoType_Default;
		if (detailData != null) {
			String strType = detailData.getType();
			if (strType != null) {
				if (strType.equals("FULL_3D_LR")
						|| strType.equals("FULL_3D_TB")
						|| strType.equals("FULL_2D")) {
					type = VideoPageStatisticEvent.VideoType.VideoType_Panoramic;
				} else {
					type = VideoPageStatisticEvent.VideoType.VideoType_video;
				}
			}
		}
		return type;
	}

	private void addCommonFields(VideoPageStatisticEvent.CommonFields fields) {
        // Dereferences detailData, so callers must have detail data; the tag is the intent's
        // videoTag unless empty, then the category.
        VideoPageStatisticEvent.VideoType videoType = getVideoType();
        String title = strVideoTag;
        if (TextUtils.isEmpty(strVideoTag)) {
            title = detailData.getCategory();
        }
        fields.title = detailData.getName();
        fields.videoId = detailData.getId();
        fields.type = videoType;
        fields.tag = title;
		fields.fullScreen = fullScreen;
    }
	private void reportOperation(int operType) {
        VideoPageStatisticEvent.VideoOperation videoOperation = new VideoPageStatisticEvent.VideoOperation(operType);
        addCommonFields(videoOperation.fields);
        EventBus.getDefault().post(videoOperation);
    }

    private void reportOperation(int operType, int value) {
        VideoPageStatisticEvent.VideoOperationValue videoOperationValue = new VideoPageStatisticEvent.VideoOperationValue(operType, value);
        addCommonFields(videoOperationValue.fields);
        EventBus.getDefault().post(videoOperationValue);
    }

    private void reportShowNewGuide() {
        EventBus.getDefault().post(new VideoPageStatisticEvent.ShowNewGuide());
    }

    private void reportPlaytime(int second) {
        VideoPageStatisticEvent.VideoPlaytime videoPlaytime = new VideoPageStatisticEvent.VideoPlaytime(second);
        addCommonFields(videoPlaytime.fields);

        EventBus.getDefault().post(videoPlaytime);
    }

    private void reportShowErrorPage(int type) {
        VideoPageStatisticEvent.ShowErrorPage showErrorPage = new VideoPageStatisticEvent.ShowErrorPage(type);
        addCommonFields(showErrorPage.fields);
        EventBus.getDefault().post(showErrorPage);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Opens another instance of this activity for the tapped item, passing every id in the
	    // grid as its play list so that page continues through these recommendations. Offline only
	    // a toast shows; the click event is posted either way.
	    VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());
            Intent intent = new Intent(this, VideoPreviewDetailActivity.class);
            ArrayList<Integer> idList = new ArrayList<Integer>();
            for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                idList.add(((VideoDetailBean)parent.getAdapter().getItem(i)).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        EventBus.getDefault().post(new VideoPageStatisticEvent.RecommendClick(detailData.getResourceType(), videoDetailData.getResourceType(),
                position + 1, videoDetailData.getSortId(), videoDetailData.getName(), videoDetailData.getId()));
    }

    /**
     * Keeps the control bar shown while pressed and starts the auto-hide on release; returning
     * false lets the view still handle the touch.
     */
    View.OnTouchListener progressBarTouchlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                progressVisibilityBeforeActionDown = (progressFrame.getVisibility() == View.VISIBLE);
                showProgressFrame(true);
            }
            return false;
        }
    };

    /**
     * Shared touch state: whether the finger moved, and whether the control bar was visible when
     * it went down.
     */
    boolean haveMoved;
    boolean progressVisibilityBeforeActionDown;
    /**
     * A tap without movement hides the bar if it was visible at touch-down, or shows it for the
     * auto-hide period otherwise; drags leave it alone.
     */
    View.OnTouchListener renderViewTouchlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!haveMoved) {
                    if (progressVisibilityBeforeActionDown) {
                        showProgressFrame(false);
                    } else {
                        showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
                    }
                }
                    LogUtils.d(TAG, "MotionEvent.ACTION_UP, " + haveMoved);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LogUtils.d(TAG, "MotionEvent.ACTION_DOWN");
                progressVisibilityBeforeActionDown = (progressFrame.getVisibility() == View.VISIBLE);
                haveMoved = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                haveMoved = true;
                LogUtils.d(TAG, "MotionEvent.ACTION_MOVE");
            }
            return false;
        }
    };

    /**
     * Taps on the player toggle the control bar only while the player itself is visible, not while
     * the thumbnail covers it.
     */
    VrView.OnClickListener renderViewClickListener = new VrView.OnClickListener() {
        @Override
        public void onClick(MotionEvent motionEvent) {
            if (renderView.getVisibility() == View.VISIBLE) {
                if (progressFrame.getVisibility() == View.VISIBLE) {
                    showProgressFrame(false);
                } else {
                    showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
                }
            }
        }
    };

    /**
     * Forwards every event to the seek bar, so touches on the larger surrounding frame drag the
     * bar, with the same visibility handling as progressBarTouchlistener.
     */
    View.OnTouchListener seekBarFrameTouchlistener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showProgressFrame(DELAY_TO_HIDE_PROGRESS_TIME);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                progressVisibilityBeforeActionDown = (progressFrame.getVisibility() == View.VISIBLE);
                showProgressFrame(true);
            }
            return seekBar.onTouchEvent(event);
        }
    };

    /**
     * Binds each recommendation cell to its thumbnail, name and short description.
     */
    class VideoPreviewViewAdapter extends BaseAbsAdapter<VideoDetailBean> {

        VideoPreviewViewAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, VideoDetailBean item) {
            LogUtils.d(TAG, "holdItem getPosition:" + holder.getPosition());
            NetworkImageView img = (NetworkImageView) holder.getView(R.id.video_preview_recommemd_image);
            if (img == null) {
                LogUtils.d(TAG, "img view is null");
            } else {

                // The thumbnail is loaded only when the item has at least one big thumbnail.
                if (item != null && item.getBigThumbnails() != null
                        && !item.getBigThumbnails().isEmpty()) {
                    DownloadManager.getInstance().DisplayImage(item.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
                }
                TextView name = (TextView) holder.getView(R.id.video_preview_recommemd_name);
                name.setText(item.getName());
                TextView desc = (TextView) holder.getView(R.id.video_preview_recommemd_short_desc);
                desc.setText(item.getDesc());
            }

        }
    }

}
