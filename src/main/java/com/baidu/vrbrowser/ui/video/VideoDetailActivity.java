/*
 * Shows one video's detail page, fills it from a VideoDetailBean, and starts playback or a
 * download from it. onCreate registers the activity as the detail view of the shared
 * VideoPresenter and asks it for the data of the intent's "id". updateDetailPageView stores that
 * bean in detailData, which every later report, click handler and launch depends on. Play and
 * download first check a "cache only on Wi-Fi" preference and the status DBHelper holds for the
 * video, sometimes asking the user in a dialog. switchToUnityActivity then packs the bean into a
 * JSON "param" extra. An orientation detector runs from onResume to onPause and can open
 * UnityActivity directly; onActivityResult records whether the user came back from 3D.
 */
package com.baidu.vrbrowser.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.bean.XBaseBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser.ui.unity.UnityActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetechCallback;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetector;
import com.baidu.vrbrowser2d.view.PercentageCropImageView;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Serves as the presenter's detail view, as the click listener of its three buttons, and as the
 * callback of the 2D-to-3D orientation detector.
 */
public class VideoDetailActivity extends BaseStatActivity implements VideoContract.VideoDetailPageView,
        View.OnClickListener, TwoToThreeDSwitchOrientationDetechCallback {
    private Button closeBtn;
    private Button downloadBtn;
    private Button playBtn;

    private TextView movieName;
    private TextView point;
    private TextView duration;
    private TextView playCount;
    private TextView detailDesc;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    private VideoContract.Presenter mPresenter;
    /**
     * Stays -1 when the intent has no "id" extra, and that -1 is still passed to
     * setupVideoDetailData.
     */
    private long videoId = -1;
    private TwoToThreeDSwitchOrientationDetector switchDetector;

    /**
     * Set only by updateDetailPageView. It is null until then, and the report, back and play paths
     * check it before use.
     */
    private VideoDetailBean detailData = null;

    /**
     * Optional tag from the launching intent. When it is empty, both report paths send the bean's
     * category instead.
     */
    private String strVideoTag = null;

    /**
     * Read through wasStartFrom3D. onActivityResult writes it and onSwitchConditionMatched clears
     * it.
     */
    private boolean startFrom3D = false;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup has to come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_detail_activity);
        // The presenter is a shared singleton. Registering this activity is what lets it deliver
        // detail data here, and onDestroy removes the registration again.
        mPresenter = VideoPresenter.getInstance();
        mPresenter.setVideoDetailPageView(this);

        Intent intent = getIntent();
        // videoTag is read only when an id is present, so a tag sent without an id is ignored.
        if (intent.hasExtra("id")) {
            videoId = intent.getLongExtra("id", -1);
            strVideoTag = intent.getStringExtra("videoTag");
        }
        // Data is requested before the views are looked up. updateDetailPageView null-checks each
        // view field, so it also copes with being called before the lookups below.
        mPresenter.setupVideoDetailData(videoId);

        closeBtn = (Button) findViewById(R.id.close_btn);
        downloadBtn = (Button) findViewById(R.id.download_video);
        playBtn = (Button) findViewById(R.id.play_video);
        movieName = (TextView) findViewById(R.id.app_name);
        point = (TextView) findViewById(R.id.video_rate);
        duration = (TextView) findViewById(R.id.app_file_size);
        playCount = (TextView) findViewById(R.id.app_download_counts);
        detailDesc = (TextView) findViewById(R.id.app_detail);

        setupClickListener();
    }

    private void setupClickListener() {
        closeBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection restarts on every resume and stops in onPause and onDestroy, so it only runs
        // while this page is in front.
        startOrientationCheck();
    }

    @Override
    protected void onDestroy() {
        // The detector is created lazily on the first resume, so it can still be null here.
        if (switchDetector != null) {
            switchDetector.stopSwitchCheck();
        }
        // Clears the view held by the shared presenter so it stops pointing at this finishing
        // activity.
        VideoPresenter.getInstance().setVideoDetailPageView(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (switchDetector != null) {
            switchDetector.stopSwitchCheck();
        }
        super.onPause();
    }

    @Override
    protected boolean isMainActivity() {
        return super.isMainActivity();
    }

    /**
     * Handles both ways back: fromTitleBar is true for the close button and false for the hardware
     * back key, and it chooses the BackMode that is reported. The inherited isBackPressed flag is
     * set only when this is not the main activity.
     */
    protected void onNavBackClicked(boolean fromTitleBar) {
        if(!isMainActivity()) {
            isBackPressed = true;
        }

        LogUtils.d(TAG, "onNavBackClicked in VideoDetailActivity");
        // pingback report
        if (detailData != null) {
            // The same tag fallback as reportBtnClick: the intent's videoTag, or the bean's
            // category when that tag is empty.
            RepoterProxy.VideoType type = getVideoType();
            String strTag = strVideoTag;
            if (TextUtils.isEmpty(strVideoTag)) {
                strTag = detailData.getCategory();
            }
            RepoterProxy.reportDetialVideoPageBackClick(
                    detailData.getName(),
                    detailData.getId(),
                    type,
                    fromTitleBar ?
                            RepoterProxy.BackMode.BackMode_AppBar : RepoterProxy.BackMode.BackMode_PhysicalKey,
                    strTag);
        }
        // The activity finishes even when detailData is null; only the report is skipped.
        finish();
    }

    @Override
    public void onBackPressed() {
        onNavBackClicked(false);
    }

    /**
     * Keeps one detector across pause and resume cycles instead of creating a new one each time.
     */
    private void startOrientationCheck() {
        if (switchDetector == null) {
            switchDetector = new TwoToThreeDSwitchOrientationDetector(this, this);
        }
        switchDetector.startSwitchCheck();
    }

    /**
     * Left empty because onCreate takes the presenter from VideoPresenter.getInstance().
     */
    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    /**
     * Stores the bean for the click handlers and fills every view from it. It expects a non-null
     * bean with at least one big thumbnail, since entry 0 is read unchecked at the end.
     */
    @Override
    public void updateDetailPageView(final VideoDetailBean detailData) {
        this.detailData = detailData;
        if (playBtn != null) {
            playBtn.setVisibility(View.VISIBLE);
        }
        if (downloadBtn != null) {
            String strType = detailData.getType();
            // The XBASE_URL_MOVIE_NORMAL type is also the one switchToUnityActivity opens as a
            // SiteScene. INVISIBLE hides its download button but keeps the button's space in the
            // layout.
            if (strType != null &&
                    strType.equals("XBASE_URL_MOVIE_NORMAL")) {
                downloadBtn.setVisibility(View.INVISIBLE);
            } else {
                downloadBtn.setVisibility(View.VISIBLE);
            }
        }

        if (movieName != null) {
            movieName.setText(detailData.getName());
        }

        if (point != null) {
            point.setVisibility(View.VISIBLE);
            String pt = detailData.getScore();
            // Single-character scores and "10" get ".0" added, so "8" becomes "8.0" and "10"
            // becomes "10.0", while "8.5" stays as it is. A null score is passed to setText
            // unchanged.
            if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                pt += ".0";
            }
            point.setText(pt);
        }

        if (duration != null) {
            // Duration is in seconds. Minutes get one added without rounding. For example, 3725 s
            // gives 62 + 1 = 63 min, so hour 1 and min 3 ("1小时3分钟"), 3600 s gives 1 h 1 min, and
            // 120 s gives 3 min.
            int totalMin = detailData.getDuration() / 60 + 1;
            int hour = totalMin / 60;
            int min = totalMin - hour * 60;
            // Minutes are always shown. Hours appear only when totalMin reaches 60; for example,
            // 59 gives "59分钟" and 60 gives "1小时0分钟".
            String during = "时长: ";

            if (hour == 0) {
                during += Integer.toString(min) + "分钟";
            } else {
                during += Integer.toString(hour) + "小时" + Integer.toString(min) + "分钟";
            }
            duration.setText(during);
        }

        if (playCount != null) {
            String playCounts = "播放人次: " + Integer.toString(detailData.getPlayCount());
            playCount.setText(playCounts);
        }

        if (detailDesc != null) {
            detailDesc.setText(detailData.getFullDesc());
        }

        // The source row is looked up and shown only for a non-empty page type. Otherwise its
        // visibility stays whatever the layout sets.
        String strPageType = detailData.getPageType();
        if (strPageType != null && !strPageType.isEmpty()) {
            TextView pageType = (TextView) findViewById(R.id.page_type);
            if (pageType != null) {
                pageType.setVisibility(View.VISIBLE);
                String pageTypes = "视频来源: " + strPageType;
                pageType.setText(pageTypes);
            }
        }

        PercentageCropImageView bigImage = (PercentageCropImageView) findViewById(R.id.video_thumbnail_big);
        if (bigImage != null) {
            bigImage.setCropYCenterOffsetPct(0.33f);
            bigImage.setVisibility(View.VISIBLE);
            // Only the first big thumbnail is shown here. switchToUnityActivity forwards the whole
            // list.
            DownloadManager.getInstance().DisplayImage(detailData.getBigThumbnails().get(0), bigImage,
                    R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
        }
    }

    @Override
    public void onClick(View v) {
        // Play and download clicks are reported before they are handled. Close is reported inside
        // onNavBackClicked as a back event instead.
        if (v.getId() == R.id.download_video) {
            reportBtnClick(RepoterProxy.ClickSource.ClickSource_VideoDownload);
            onDownloadClicked();
        } else if (v.getId() == R.id.play_video) {
            reportBtnClick(RepoterProxy.ClickSource.ClickSource_VideoPlay);
            onPlayBtnClicked();
        } else if (v.getId() == R.id.close_btn) {
            onNavBackClicked(true);
        }
    }

    /**
     * Sends nothing until detailData has arrived, so clicks made before the data loads go
     * unreported.
     */
    private void reportBtnClick(RepoterProxy.ClickSource source) {
        // pingback report
        if (detailData != null) {
            RepoterProxy.VideoType type = getVideoType();
            String strTag = strVideoTag;
            if (TextUtils.isEmpty(strVideoTag)) {
                strTag = detailData.getCategory();
            }
            RepoterProxy.reportVideoClick(
                    source,
                    detailData.getName(),
                    detailData.getId(),
                    type,
                    strTag);
        }
    }

    /**
     * With no network it only shows a toast. When the Wi-Fi-only preference (default true) is on
     * and Wi-Fi is missing, the next step depends on the stored status of this video id. In every
     * other case playback goes through the landscape guide.
     */
    private void onPlayBtnClicked() {
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else if (detailData != null) {
            boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
            if (isChecked && !NetworkHelper.isWifiAvailable()) {
                // Status 2 plays at once without asking. Statuses 0, 3, 1 and 4 show the same
                // confirm dialog, whose OK always plays and whose Cancel differs per status. Any
                // other value does nothing.
                switch (DBHelper.getInstance().queryVideoStatusFromDB(detailData.getId())) {
                    case 2:
                        switchToUnityActivity(true);
                        break;
                    // Status 0: Cancel inserts a new record with status 3 and the bean serialized
                    // by Gson.
                    case 0: {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View layout = inflater.inflate(R.layout.dialog_common, null);
                        TextView textView = (TextView) layout.findViewById(R.id.title2);
                        textView.setText(R.string.without_wifi_play_video);
                        builder.setView(layout);
                        final AlertDialog dialog = builder.create();
                        Button update_ok = (Button) layout.findViewById(R.id.update_ok);
                        update_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switchToUnityActivity(true);
                            }
                        });
                        Button update_cancel = (Button) layout.findViewById(R.id.update_cancel);
                        update_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Gson gson = new Gson();
                                DBHelper.getInstance().insertVideoInfoToDB(
                                        detailData.getId(),
                                        (short) 3,
                                        gson.toJson(detailData),
                                        true);
                            }
                        });
                        // The dialog cannot be cancelled, so only its two buttons close it. The
                        // width is set after show() to 87% of the screen width, so a 1080 px
                        // display gives (int) 939.6 = 939 px.
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;

                    // Status 3: Cancel only dismisses, and the stored record stays as it is.
                    case 3: {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View layout = inflater.inflate(R.layout.dialog_common, null);
                        TextView textView = (TextView) layout.findViewById(R.id.title2);
                        textView.setText(R.string.without_wifi_play_video);
                        builder.setView(layout);
                        final AlertDialog dialog = builder.create();
                        Button update_ok = (Button) layout.findViewById(R.id.update_ok);
                        update_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switchToUnityActivity(true);
                            }
                        });
                        Button update_cancel = (Button) layout.findViewById(R.id.update_cancel);
                        update_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setLayout((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    break;
                    // Statuses 1 and 4: Cancel reads the downloaded size already stored and
                    // rewrites the record with status 3, keeping that size.
                    case 1:
                    case 4: {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View layout = inflater.inflate(R.layout.dialog_common, null);
                        TextView textView = (TextView) layout.findViewById(R.id.title2);
                        textView.setText(R.string.without_wifi_play_video);
                        builder.setView(layout);
                        final AlertDialog dialog = builder.create();
                        Button update_ok = (Button) layout.findViewById(R.id.update_ok);
                        update_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                switchToUnityActivity(true);
                            }
                        });
                        Button update_cancel = (Button) layout.findViewById(R.id.update_cancel);
                        update_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Gson gson = new Gson();
                                long downloadSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(detailData.getId());
                                DBHelper.getInstance().updateVideoInfoToDB(
                                        detailData.getId(),
                                        (short) 3,
                                        downloadSize,
                                        gson.toJson(detailData),
                                        true);
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setLayout((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);

                    }
                    break;
                }
            } else {
                // Reached when Wi-Fi is available or the preference is off; the guide screen is
                // still shown first.
                switchToUnityActivity(true);
            }
        }
    }

    /**
     * When isNeedLandscapeSwitchGuide is true, the intent goes to LandscapeSwitchGuideActivity
     * with request code 1. Otherwise it goes straight to UnityActivity with code 0.
     * onActivityResult tells the two apart by that code.
     */
    private void switchToUnityActivity(boolean isNeedLandscapeSwitchGuide) {
        if (detailData != null) {
            String strType = detailData.getType();
            Intent intent;
            if (isNeedLandscapeSwitchGuide) {
                // Stays -1 for a null type. It becomes 3 for FULL_3D_LR, FULL_3D_TB and FULL_2D,
                // and 4 for any other type.
                int activityFrom = -1;
                if (strType != null) {
                    if (strType.equals("FULL_3D_LR")
                            || strType.equals("FULL_3D_TB")
                            || strType.equals("FULL_2D")) {
                        activityFrom = 3;
                    } else {
                        activityFrom = 4;
                    }
                }
                intent = new Intent(this, LandscapeSwitchGuideActivity.class);
                intent.putExtra("activityFrom", activityFrom);
                intent.putExtra("titleFrom", detailData.getName());
            } else {
                intent = new Intent(this, UnityActivity.class);
            }
            JsonObject jsonObject = new JsonObject();
            // The constant comes first so a null type does not throw and simply falls through to
            // the VideoScene branch.
            if ("XBASE_URL_MOVIE_NORMAL".equals(strType)) {
                jsonObject.addProperty("scene", "SiteScene");
                jsonObject.addProperty("siteurl", detailData.getUrl());
                jsonObject.addProperty("sitetitle", detailData.getName());
                // Per-URL settings are looked up for the site. When none are found, siteua is sent
                // as "" and hoverable as false.
                XBaseBean xBaseBean = HeartbeatModels.getXBaseBean(detailData.getUrl());
                String siteua = "";
                boolean hoverable = false;
                if (xBaseBean != null) {
                    if (xBaseBean.getUa() != null) {
                        siteua = xBaseBean.getUa();
                    }
                    hoverable = xBaseBean.isHoverable();
                }
                jsonObject.addProperty("siteua", siteua);
                jsonObject.addProperty("hoverable", hoverable);
            } else {
                jsonObject.addProperty("scene", "VideoScene");
                jsonObject.addProperty("id", detailData.getId());
                jsonObject.addProperty("name", detailData.getName());
                jsonObject.addProperty("type", detailData.getType());
                String strCategory = detailData.getCategory();
                // A null category is sent as an empty string so the JSON always holds a string.
                if (strCategory == null) {
                    strCategory = "";
                }
                jsonObject.addProperty("category", strCategory);

                JsonArray jsonArrayBigThumbnials = new JsonArray();
                for (int i = 0; i < detailData.getBigThumbnails().size(); i++) {
                    jsonArrayBigThumbnials.add(detailData.getBigThumbnails().get(i));

                }
                jsonObject.add("bigThumbnails", jsonArrayBigThumbnials);

                // Builds one Fts entry per format, except a "HIGH" entry met while the top-level
                // ftType is already "HIGH". For [SUPER, HIGH, LOW], SUPER sets ftType "HIGH", HIGH
                // is then skipped, and Fts holds SUPER and LOW. For [HIGH, SUPER], both entries
                // are kept.
                JsonArray jsonArray = new JsonArray();
                for (int i = 0; i < detailData.getFt().size(); i++) {
                    JsonObject jsonFt = new JsonObject();
                    jsonFt.addProperty("id", detailData.getFt().get(i).getId());
                    jsonFt.addProperty("movieId", detailData.getFt().get(i).getMovieId());
                    jsonFt.addProperty("type", detailData.getFt().get(i).getType());
                    String ftType = detailData.getFt().get(i).getType();
                    // Stays 0 for any format other than SUPER or HIGH, which keeps that entry on
                    // its remote URL.
                    int ftTypeInt = 0;
                    if (ftType.equals("SUPER")) {
                        jsonObject.addProperty("ftType", "HIGH");
                        ftTypeInt = 1;
                    } else if (ftType.equals("HIGH")) {
                        if (jsonObject.get("ftType") != null && jsonObject.get("ftType").getAsString().equals("HIGH")) {
                            continue;
                        } else {
                            jsonObject.addProperty("ftType", "HIGH");
                            ftTypeInt = 1;
                        }
                    }
                    boolean bIsLocalFile;
                    String playUrl;
                    if (ftTypeInt != 0 && 2 == DBHelper.getInstance().queryVideoStatusFromDB(detailData.getId()) && ftTypeInt == DBHelper.getInstance().queryVideoFtTypeFromDB(detailData.getId())) {
                        String downloadUrl = detailData.getFt().get(i).getPlayUrl();
                        String m3u8 = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                        playUrl = String.format("%s:%d/%d/%d/%s", "http://127.0.0.1", 8081, detailData.getId(), ftTypeInt, m3u8);
                        bIsLocalFile = true;
                    } else {
                        bIsLocalFile = false;
                        playUrl = detailData.getFt().get(i).getPlayUrl();
                    }

                    jsonFt.addProperty("isLocalFile", bIsLocalFile);
                    jsonFt.addProperty("playUrl", playUrl);
                    jsonFt.addProperty("fullUrl", detailData.getFt().get(i).getFullUrl());
                    jsonFt.addProperty("fileSize", detailData.getFt().get(i).getFileSize());
                    jsonFt.addProperty("fileHash", detailData.getFt().get(i).getFileHash());
                    jsonFt.addProperty("width", detailData.getFt().get(i).getWidth());
                    jsonFt.addProperty("height", detailData.getFt().get(i).getHeight());
                    try {
                        jsonArray.add(jsonFt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no entry was SUPER or HIGH, the top-level ftType falls back to "LOW".
                if (!jsonObject.has("ftType")) {
                    jsonObject.addProperty("ftType", "LOW");
                }
                jsonObject.add("Fts", jsonArray);
            }

            // The whole scene description travels as one JSON string in the "param" extra, which
            // both target activities receive.
            intent.putExtra("param", jsonObject.toString());
            LogUtils.d(TAG, jsonObject.toString());
            if (isNeedLandscapeSwitchGuide) {
                startActivityForResult(intent, 1);
            } else {
                startActivityForResult(intent, 0);
            }
        } else {
            LogUtils.d(TAG, "play button clicked! Detail video info is null.");
        }
    }

    /**
     * Request code 0 (direct UnityActivity) takes the returned "3D" extra, defaulting to false.
     * Code 1 (guide) always sets true, whatever the result. Any other code, or code 0 without
     * data, sets false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 0 && data != null) {
            boolean result = data.getExtras().getBoolean("3D", false);
            startFrom3D = result;
            LogUtils.d(TAG, "onActivityResult, from 3D:" + result);
        } else if (requestCode == 1) {
            startFrom3D = true;
        } else {
            startFrom3D = false;
        }
    }

    /**
     * Checks the network, then whether the video's size fits in free internal storage. Under the
     * Wi-Fi-only preference without Wi-Fi, statuses 1 and 4 show a toast and let the presenter
     * update the status, status 0 asks first, and every other status downloads directly.
     */
    private void onDownloadClicked() {
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            long fileSize = mPresenter.getFileSize(detailData);
            if (fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                // 剩余磁盘空间小于视频大小
                ToastCustom.makeText(this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
            } else {
                boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                if (isChecked && !NetworkHelper.isWifiAvailable()) {
                    switch (DBHelper.getInstance().queryVideoStatusFromDB(detailData.getId())) {
                        case 1:
                        case 4:
                            ToastCustom.makeText(this, R.string.download_tips, Toast.LENGTH_SHORT).show();
                            mPresenter.updateVideoStatusInNonWifiScene(detailData);
                            break;
                        // Status 0: OK starts the download. Cancel stores a new status-3 record
                        // holding the serialized bean, like the play dialog's status-0 case.
                        case 0: {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View layout = inflater.inflate(R.layout.dialog_common, null);
                            TextView textView = (TextView) layout.findViewById(R.id.title2);
                            textView.setText(R.string.without_wifi_download);
                            builder.setView(layout);
                            final AlertDialog dialog = builder.create();
                            Button update_ok = (Button) layout.findViewById(R.id.update_ok);
                            update_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    tryToDownloadVideo(detailData);
                                }
                            });
                            Button update_cancel = (Button) layout.findViewById(R.id.update_cancel);
                            update_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Gson gson = new Gson();
                                    DBHelper.getInstance().insertVideoInfoToDB(
                                            detailData.getId(),
                                            (short) 3,
                                            gson.toJson(detailData),
                                            true);
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                            dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        break;

                        default:
                            tryToDownloadVideo(detailData);
                            break;
                    }
                } else {
                    tryToDownloadVideo(detailData);
                }
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. A null bean is only logged, with no toast
     * shown.
     */
    private void tryToDownloadVideo(VideoDetailBean detailData) {
        if (detailData == null) {
            LogUtils.e(TAG, "detailData is null");
        } else {
            ToastCustom.makeText(this, R.string.download_tips, Toast.LENGTH_SHORT).show();
            mPresenter.checkToDownloadVideo(detailData);
        }
    }

    @Override
    public boolean wasStartFrom3D() {
        return startFrom3D;
    }

    /**
     * Called by the orientation detector. It clears startFrom3D, reports the switch, and opens
     * UnityActivity directly with request code 0, so on return the flag comes from the "3D" extra.
     */
    @Override
    public void onSwitchConditionMatched() {
        Log.d(TAG, "onOrientationReached");
        startFrom3D = false;
        RepoterProxy.reportSwitchTo3DMode(RepoterProxy.SwitchTo3DSource.SwitchTo3DSource_2D_VideoDetailPage);
        switchToUnityActivity(false);
    }

    /**
     * Uses the same type split as activityFrom in switchToUnityActivity: the three FULL_ types
     * count as panoramic and any other non-null type as video. A null type, or no data yet, gives
     * the default.
     */
    private RepoterProxy.VideoType getVideoType() {
        RepoterProxy.VideoType type = RepoterProxy.VideoType.VideoType_Default;
        if (detailData != null) {
            String strType = detailData.getType();
            if (strType != null) {
                if (strType.equals("FULL_3D_LR")
                        || strType.equals("FULL_3D_TB")
                        || strType.equals("FULL_2D")) {
                    type = RepoterProxy.VideoType.VideoType_Panoramic;
                } else {
                    type = RepoterProxy.VideoType.VideoType_video;
                }
            }
        }
        return type;
    }
}
