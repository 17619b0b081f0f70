/*
 * Shows one app's details and a single action area whose buttons reflect that app's download
 * status, acting as the Detail view of the AppPresenter singleton. The activity attaches to the
 * presenter in onCreate, asks it for data on every onStart and detaches in onDestroy. setData
 * fills the text and image, reads the stored status from DBHelper and wires the click handler,
 * which checks network, storage and the Wi-Fi-only preference before passing the click to the
 * presenter. updateAppStatus and setDownloadStatus map the same status codes to visibility of the
 * progress bar and the download, waiting and open buttons; setDownloadStatus also rewrites the
 * stored status to 4 when no live download task exists.
 */
package com.baidu.vrbrowser.ui.app;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.Gson;
import com.vincestyling.netroid.image.NetworkImageView;

public class AppDetailActivity extends BaseStatActivity implements AppContract.DetailView {

    /**
     * Read from the "activityFrom" extra; -1 means it was absent. It picks the FragmentType for
     * clicks and is passed to the back-click report.
     */
    private int activityFrom = -1;

    private TextView appName;
    private NetworkImageView appThumbnailB;
    private TextView appDownloadCounts;
    private TextView appFileSize;
    private TextView appDetailDesc;
    private Button closeBtn;

    private CircleProgressBar progressBar;
    private Button openBackground;
    private Button downloadBtn;
    private Button waitingBtn;
    private FrameLayout frameClick;

    /**
     * Read from the "id" extra with -1 as default; updateAppStatus compares incoming positions
     * with it, so only updates for this app change the UI.
     */
    private int appId;
    /**
     * Stays null until setData runs; onNavBackClicked checks for that before reporting.
     */
    private AppDetailBean info;
    /**
     * Taken from the shared singleton, so this activity and the list screens work with the same
     * presenter instance.
     */
    private AppPresenter presenter = AppPresenter.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("AppDetailActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, which is why
        // it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Attaching before the layout is set means the presenter holds this view before any of its
        // widgets are looked up, so fields such as progressBar are still null until the lookups
        // below run.
        presenter.attachView(this, AppContract.FragmentType.Detail);
        setContentView(R.layout.appstore_detail_activity);

        appId = getIntent().getIntExtra("id", -1);
        activityFrom = getIntent().getIntExtra("activityFrom", -1);

        appThumbnailB = (NetworkImageView) findViewById(R.id.app_thumbnail_big);
        appName = (TextView) findViewById(R.id.app_name);
        appDownloadCounts = (TextView) findViewById(R.id.app_download_counts);
        appFileSize = (TextView) findViewById(R.id.app_file_size);
        appDetailDesc = (TextView) findViewById(R.id.app_detail);

        frameClick = (FrameLayout) findViewById(R.id.click);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);
        downloadBtn = (Button) findViewById(R.id.download_btn);
        waitingBtn = (Button) findViewById(R.id.waiting_btn);
        openBackground = (Button) findViewById(R.id.open_btn);
        closeBtn = (Button) findViewById(R.id.close_btn);

        appThumbnailB.setVisibility(View.VISIBLE);

        // The close button goes through the same path as the hardware back key, but is reported
        // with the app-bar back mode.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavBackClicked(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the data and button
        // state are loaded again for appId each time.
        presenter.setupDetailData(appId);
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops the presenter from holding this view once it is
        // destroyed.
        presenter.detachView(AppContract.FragmentType.Detail);
        super.onDestroy();
    }

    @Override
    public void setData(AppDetailBean data) {
        this.info = data;
        // Only the first big thumbnail is shown, and the same default icon is used while loading
        // and on error.
        DownloadManager.getInstance().DisplayImage(info.getThumbnailB().get(0), appThumbnailB, R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
        appName.setText(info.getName());
        appDownloadCounts.setText(String.format("下载人次: %s", info.getDownloadCount()));
        // Bytes are divided by 1024 twice; for example 5,242,880 bytes is shown as 5.00MB.
        appFileSize.setText(String.format("大小: %.2fMB", info.getFileSize() / 1024f / 1024f));
        appDetailDesc.setText(info.getFullDesc());

        // The initial button state comes from the status stored in the database, not from a live
        // progress callback.
        setDownloadStatus(DBHelper.getInstance().queryAppStatusFromDB(info.getId()));

        // Each call to setData installs a new listener, replacing the previous one, so the latest
        // info is the one used on click.
        frameClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppContract.FragmentType type;
                // An activityFrom of 1 maps to Recommend; any other value, including the default
                // -1, maps to Download.
                if (activityFrom == 1) {
                    type = AppContract.FragmentType.Recommend;
                } else {
                    type = AppContract.FragmentType.Download;
                }
                // The status is read again at click time rather than taken from setData, so it
                // reflects changes made since the page loaded.
                short appStatus = DBHelper.getInstance().queryAppStatusFromDB(info.getId());
                // Without any network only statuses 2 and 3 continue; all other statuses show a
                // toast and stop here.
                if (!NetworkHelper.isNetworkAvailable()) {
                    switch (appStatus) {
                        case 2:
                        case 3:
                            break;
                        default:
                            ToastCustom.makeText(AppDetailActivity.this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                            return;
                    }
                }
                Long size = info.getFileSize();
                // When the file is larger than the free internal storage, statuses 0, 4 and 6 are
                // stopped with a toast; other statuses carry on.
                if (size > StorageHelper.getAvailableInternalMemorySize()) {
                    switch (appStatus) {
                        case 0:
                        case 4:
                        case 6:
                            ToastCustom.makeText(AppDetailActivity.this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                            return;
                        default:
                            break;
                    }
                }
                // The Wi-Fi-only preference defaults to true when it has never been stored.
                boolean isCacheWifi = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                if (isCacheWifi && !NetworkHelper.isWifiAvailable()) {// 仅wifi下载，且没有wifi
                    switch (appStatus) {
                        // For status 0 the dialog asks first; confirming passes the click to the
                        // presenter, cancelling stores status 4 and shows the matching buttons.
                        case 0:
                            AlertDialog.Builder builder = new AlertDialog.Builder(AppDetailActivity.this);
                            LayoutInflater inflater = LayoutInflater.from(AppDetailActivity.this);
                            View layout = inflater.inflate(R.layout.dialog_common, null);
                            TextView textView = (TextView) layout.findViewById(R.id.title2);
                            textView.setText(R.string.without_wifi_download);
                            builder.setView(layout);
                            final AlertDialog dialog = builder.create();
                            layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    presenter.onButtonClick(info, type, true);
                                }
                            });
                            layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Gson gson = new Gson();
                                    // The whole bean is stored as JSON together with the new
                                    // status so the record stays complete.
                                    DBHelper.getInstance().updateAppInfoToDB(info.getId(), (short) 4, gson.toJson(info), true);
                                    setDownloadStatus(4);
                                }
                            });
                            // Not cancellable, so it can only be closed through one of its two
                            // buttons.
                            dialog.setCancelable(false);
                            dialog.show();
                            // Width is 87% of the screen, for example 1080 pixels gives 939 after
                            // the cast truncates; setLayout is called after show so it applies to
                            // the window being shown.
                            dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
                            break;
                        // Status 4 on a non-Wi-Fi network only shows a toast and does not call the
                        // presenter.
                        case 4:
                            ToastCustom.makeText(AppDetailActivity.this, R.string.network_download_tips, Toast.LENGTH_SHORT).show();
                            break;
                        // Any other status passes the click straight through despite the missing
                        // Wi-Fi.
                        default:
                            presenter.onButtonClick(info, type, true);
                            break;
                    }
                } else {
                    presenter.onButtonClick(info, type, true);
                }
            }
        });
    }

    @Override
    public void updateAppStatus(int position, int appStatus, long totalBytes, long curBytes) {
        // Updates for other app ids are ignored, so one presenter can broadcast to this view for
        // any app.
        if (position == appId) {
            switch (appStatus) {
                case 0:
                case 6:
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Stays 0 unless both byte counts are positive, which also avoids dividing by
                    // zero.
                    int percent = 0;
                    if (totalBytes > 0 && curBytes > 0) {
                        float total = (float) totalBytes;
                        // Float division then truncation: curBytes 500 of totalBytes 2000 gives
                        // 0.25 × 100 = 25.
                        percent = (int) ((curBytes * 1.0f / total) * 100f);

                    }
                    openBackground.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                    break;
                case 2:
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.VISIBLE);
                    openBackground.setText(R.string.install_apk);
                    break;
                case 3:
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.VISIBLE);
                    openBackground.setText(R.string.run_apk);
                    break;
                case 4:
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {

    }

    /**
     * Unlike updateAppStatus it checks DownloadManager for a live task before showing statuses 1
     * and 5, because a stored status can outlive its download.
     */
    private void setDownloadStatus(int appStatus) {
        switch (appStatus) {
            case 0:
            case 6:
                progressBar.setVisibility(View.INVISIBLE);
                openBackground.setVisibility(View.INVISIBLE);
                waitingBtn.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                // With no live task for the URL the page falls back to the download button and
                // stores status 4; with a live task nothing changes here and later updateAppStatus
                // calls set the progress.
                if (DownloadManager.getInstance().getDownloadTask(info.getDownloadUrl()) == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    DBHelper.getInstance().updateAppInfoToDB(info.getId(), (short) 4, gson.toJson(info), true);
                }
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.INVISIBLE);
                waitingBtn.setVisibility(View.INVISIBLE);
                openBackground.setVisibility(View.VISIBLE);
                openBackground.setText(R.string.install_apk);
                break;
            case 3:
                progressBar.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.INVISIBLE);
                waitingBtn.setVisibility(View.INVISIBLE);
                openBackground.setVisibility(View.VISIBLE);
                openBackground.setText(R.string.run_apk);
                break;
            case 4:
                progressBar.setVisibility(View.INVISIBLE);
                openBackground.setVisibility(View.INVISIBLE);
                waitingBtn.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
                // With no live task the stored status is set to 4 and the download button shown;
                // otherwise the waiting button is shown.
                if (DownloadManager.getInstance().getDownloadTask(info.getDownloadUrl()) == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    DBHelper.getInstance().updateAppInfoToDB(info.getId(), (short) 4, gson.toJson(info), true);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    openBackground.setVisibility(View.INVISIBLE);
                    downloadBtn.setVisibility(View.INVISIBLE);
                    waitingBtn.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    protected void onNavBackClicked(boolean isFromBtn) {
        // isBackPressed is inherited and is set only when this activity is not the main one.
        if (!isMainActivity()) {
            isBackPressed = true;
        }
        // The report is skipped when setData has not run yet, since info is still null.
        if (null != info) {
            RepoterProxy.reportAppDetailPageBackClick(info.getName(), info.getId(), activityFrom, isFromBtn ? RepoterProxy.BackMode.BackMode_AppBar : RepoterProxy.BackMode.BackMode_PhysicalKey);
        }
        // finish runs whether or not a report was sent.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key reports the physical-key back mode through the same path as the
        // close button.
        onNavBackClicked(false);
    }
}
