/*
 * Renders one app's detail page and its download controls for AppDetailPresenter. showAppDetail
 * fills the texts and thumbnail and then calls updateAppStatus. That method caches the bean and
 * lets updateButtons pick the control for the status. Close taps, frame taps and the no-Wi-Fi
 * dialog's confirm go back to the presenter, so one must be bound through setPresenter before the
 * fragment starts.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.vincestyling.netroid.image.NetworkImageView;

public class AppDetailFragment extends BaseFragment implements AppContract.AppDetailView {
    private NetworkImageView thumbnailView;
    private TextView nameText;
    private TextView downloadCountText;
    private TextView fileSizeText;
    private TextView descText;

    private Button openButton;
    private Button downloadButton;
    private Button waitingButton;
    private AppContract.AppDetailPresenter presenter;
    /**
     * Latest bean passed to showAppDetail or updateAppStatus; the Wi-Fi dialog reads its id and
     * sizes when a button is pressed, not when the dialog opens.
     */
    private AppDetailBean appDetail;
    private CircleProgressBar progressBar;

    @Override
    public void setPresenter(Object presenter) {
        // A presenter of any other type fails here with ClassCastException.
        bindPresenter((AppContract.AppDetailPresenter) presenter);
    }

    public static AppDetailFragment newInstance() {
        return new AppDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
          savedInstanceState) {
        View root = inflater.inflate(R.layout.appdetail_fragment, container, false);
        thumbnailView = (NetworkImageView) root.findViewById(R.id.app_thumbnail_big);
        nameText = (TextView) root.findViewById(R.id.app_name);
        downloadCountText = (TextView) root.findViewById(R.id.app_download_counts);
        fileSizeText = (TextView) root.findViewById(R.id.app_file_size);
        descText = (TextView) root.findViewById(R.id.app_detail);
        progressBar = (CircleProgressBar) root.findViewById(R.id.progress_bar);
        downloadButton = (Button) root.findViewById(R.id.download_btn);
        waitingButton = (Button) root.findViewById(R.id.waiting_btn);
        openButton = (Button) root.findViewById(R.id.open_btn);
        Button closeBtn = (Button) root.findViewById(R.id.close_btn);
        FrameLayout frameClick = (FrameLayout) root.findViewById(R.id.click);

        thumbnailView.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true marks this close as a user tap, unlike the back press in AppDetailActivity,
                // which passes false.
                presenter.onClose(true);
            }
        });
        frameClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onFrameClick();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, and needs the presenter already bound or it
        // throws NullPointerException.
        presenter.release();
    }

    public void bindPresenter(AppContract.AppDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAppDetail(AppDetailBean appDetail) {
        this.appDetail = appDetail;
        // A null bean leaves the views as they were but still clears the cached bean, so the Wi-Fi
        // dialog's buttons then do nothing.
        if (this.appDetail != null) {
            // Only the first large thumbnail is shown, and none is requested for a missing or
            // empty list.
            if (appDetail.getThumbnailB() != null && appDetail.getThumbnailB().size() > 0) {
                ImageLoader.getInstance().display(appDetail.getThumbnailB().get(0), thumbnailView,
                        R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
            }
            nameText.setText(appDetail.getName());
            downloadCountText.setText(String.format("下载人次: %s", appDetail.getDownloadCount()));
            // Bytes to megabytes with two decimals: 5242880 bytes gives 5242880 / 1024 / 1024 =
            // 5.00, shown as 5.00MB after the label.
            fileSizeText.setText(String.format("大小: %.2fMB", appDetail.getFileSize() / 1024f / 1024f));
            descText.setText(appDetail.getFullDesc());
            updateAppStatus(appDetail);
        }
    }

    @Override
    public void updateAppStatus(AppDetailBean appDetailBean) {
        this.appDetail = appDetailBean;
        // Dereferences the bean, so callers must pass a non-null one; showAppDetail checks this
        // before calling.
        updateButtons(appDetailBean.getAppStatus(), appDetailBean.getFileSize(), appDetailBean
              .getDownloadedSize());
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public void showToast(int resId) {
        TipToast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWifiDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //加载自定义的布局文件
        final View layout = inflater.inflate(R.layout.dialog_common, null);

        TextView title = (TextView) layout.findViewById(R.id.title2);
        title.setText(R.string.without_wifi_download);

        builder.setView(layout);
        final AlertDialog dialog = builder.create();


        layout.findViewById(R.id.update_ok).setOnClickListener(new View
              .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (appDetail != null) {
                    presenter.startDownload(appDetail.getId());
                }
            }
        });
        layout.findViewById(R.id.update_cancel).setOnClickListener(new View
              .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (appDetail != null) {
                    // Declining shows the paused layout, which brings back the download button,
                    // without telling the presenter.
                    updateButtons(AppDetailBean.AppStatus.kSPause, appDetail.getFileSize(),
                          appDetail.getDownloadedSize());
                }
            }

        });
        // Not cancelable, so neither back nor an outside tap dismisses it; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.show();
        // Width is 87% of the display width, truncated to int: a 1080 px display gives (int) 939.6
        // = 939 px. The height wraps the content.
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay()
              .getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Each handled status shows one control and hides the rest, and a status that no branch
     * matches leaves visibility unchanged. The sizes are only used while downloading.
     */
    private void updateButtons(AppDetailBean.AppStatus status, long fileSize, long downloadSize) {
        // Error and default give the same layout as pause below: only the download button is
        // visible.
        if (status == AppDetailBean.AppStatus.kSError || status == AppDetailBean.AppStatus.kSDefault) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSWaiting) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSDownloadComplete) {
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
            openButton.setText(R.string.install_apk);
        } else if (status == AppDetailBean.AppStatus.kSInstalled) {
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.VISIBLE);
            openButton.setText(R.string.run_apk);
        } else if (status == AppDetailBean.AppStatus.kSPause) {
            progressBar.setVisibility(View.INVISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (status == AppDetailBean.AppStatus.kSDownloading) {
            // Stays 0 unless both sizes are positive, which also avoids dividing by zero: 3000000
            // of 12000000 bytes gives 0.25 * 100 = 25.
            int percent = 0;
            if (fileSize > 0 && downloadSize > 0) {
                percent = (int) ((downloadSize * 1.0f / fileSize) * 100.0f);
            }
            openButton.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            waitingButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
        }

    }

}
