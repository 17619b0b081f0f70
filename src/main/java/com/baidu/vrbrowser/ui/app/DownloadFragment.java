/*
 * Shows the app download list in a RecyclerView and keeps each row's icons, sizes, progress bar
 * and buttons in step with a numeric status code. The fragment attaches itself to the shared
 * AppPresenter when its view is created and asks it for data. It then receives the list through
 * setAdapter, full redraws through onRefresh and live per-app progress through updateAppStatus.
 * Rows read their status from DBHelper when bound, and a click on a row's frame is checked against
 * network, free storage and the Wi-Fi-only preference before it reaches
 * AppPresenter.onButtonClick. A click elsewhere on the row opens AppDetailActivity.
 */
package com.baidu.vrbrowser.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.Gson;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class DownloadFragment extends Fragment implements AppContract.DownloadView {
    private RecyclerView mRecyclerView;
    /**
     * Stays null until the first setAdapter call, and each later call replaces it, so
     * updateAppStatus and onRefresh always work on the newest list.
     */
    private InstalledListViewAdapter downloadAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView textViewNoneAppDownload;

    /**
     * Taken from AppPresenter.getInstance() when the fragment object is built, so it exists before
     * any lifecycle callback uses it.
     */
    private AppPresenter presenter = AppPresenter.getInstance();
    /**
     * Found and hidden in onViewCreated; nothing else in this class shows it again.
     */
    private LinearLayout mLLNetworkConnectionFail;

    /**
     * 创建Fragment的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.appstore_recyclerview_no_refresh, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching before setupDownloadData means the presenter already holds this view when it
        // answers with data.
        presenter.attachView(this, AppContract.FragmentType.Download);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        textViewNoneAppDownload = (TextView) view.findViewById(R.id.text_no_apk_install);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.demo_swiperefreshlayout);
        // A RecyclerView lays out no rows until it has a layout manager, so this must come before
        // any adapter is shown.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is turned off; the list is refreshed from onStart and from presenter
        // callbacks instead.
        swipeRefreshLayout.setEnabled(false);

        mLLNetworkConnectionFail = (LinearLayout) view.findViewById(R.id.common_network_fail);
        mLLNetworkConnectionFail.setVisibility(View.GONE);
        mLLNetworkConnectionFail.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Called last because the setAdapter and onRefresh callbacks touch mRecyclerView and the
        // views found above.
        presenter.setupDownloadData();
    }

    @Override
    public void onDestroy() {
        // Paired with attachView in onViewCreated, so the presenter keeps this view until the
        // fragment itself is destroyed, not just its view.
        presenter.detachView(AppContract.FragmentType.Download);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible again, so statuses changed while it was
        // hidden are shown.
        presenter.refreshDownloadData();
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {
    }

    @Override
    public void setAdapter(List data) {
        // An empty list shows the "no apk" text and hides the list container; any other size shows
        // the list.
        switchRecyclerViewVisible(data.size() != 0);

        // create an Object for Adapter
        downloadAdapter = new InstalledListViewAdapter(data);
        // 设置RecyclerView 的Adapter
        mRecyclerView.setAdapter(downloadAdapter);
    }

    @Override
    public void onRefresh(boolean isRecyclerViewVisible) {
        // The caller decides visibility; notifyDataSetChanged then rebinds every row, and each
        // bind reads the status from the database again.
        switchRecyclerViewVisible(isRecyclerViewVisible);

        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When hiding the list, each view is null-checked first; the showing branch uses both views
     * directly and so needs onViewCreated to have run.
     */
    private void switchRecyclerViewVisible(boolean isRecyclerViewVisible) {
        if (!isRecyclerViewVisible) {
            if (textViewNoneAppDownload != null) {
                textViewNoneAppDownload.setVisibility(View.VISIBLE);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        } else {
            textViewNoneAppDownload.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds AppDetailBean items to download rows; the list is kept by reference, not copied.
     */
    private class InstalledListViewAdapter extends RecyclerView.Adapter<InstalledListViewAdapter.ViewHolder> {
        private List<AppDetailBean> list;

        /**
         * 绑定应用列表数据
         */
        public InstalledListViewAdapter(List<AppDetailBean> list) {
            this.list = list;
        }

        /**
         * Used by updateAppStatus to find the position of a given app id.
         */
        public List<AppDetailBean> getList() {
            return list;
        }

        /**
         * 重写父类 onCreateViewHolder， 用来设定 list_item 的布局文件
         *
         * @param parent   RecyclerView  相当于 ViewGroup
         * @param viewType 视图的类型， 这里不用
         * @return 返回一个 ViewHolder
         */
        @Override
        public InstalledListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // 加载子布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appstore_download_list_item, parent, false);

            return new ViewHolder(view);
        }

        /**
         * onCreateViewHolder 方法返回 ViewHolder 对象被传入此函数
         * 将列表中的数据获取，填充到对应 ItemView 上
         */
        @Override
        public void onBindViewHolder(InstalledListViewAdapter.ViewHolder viewHolder, int position) {

            // Items may be null; a null item leaves the recycled row as it was last drawn.
            AppDetailBean appStoreShortInfo = list.get(position);

            if (appStoreShortInfo != null) {
                // 设置图标和名称
                DownloadManager.getInstance().DisplayImage(appStoreShortInfo.getIcon(), viewHolder.appThumbnail, R.mipmap.app_default_icon, R.mipmap.app_default_icon);
                viewHolder.appName.setText(appStoreShortInfo.getName());
                // updateAppStatus compares this tag to the app id to make sure a recycled holder
                // still shows the same app.
                viewHolder.itemView.setTag(appStoreShortInfo.getId());
                // The status comes from the database on every bind, so rebinding after a database
                // change is enough to redraw the row.
                viewHolder.setDownloadStatus(DBHelper.getInstance().queryAppStatusFromDB(appStoreShortInfo.getId()));
            }
        }

        /**
         * 获取list 数据条数
         */
        @Override
        public int getItemCount() {
            // A null list gives an empty RecyclerView instead of an exception.
            return list != null ? list.size() : 0;
        }

        /**
         * 继承 RecyclerView.ViewHolder  并为子布局中的控件设定对象
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Holds one row's views; a row click opens the detail page, while a click on
             * frameClick runs the download gating below.
             */
            public NetworkImageView appThumbnail;
            public TextView appName;
            private TextView totalSize;
            private TextView processSize;
            private FrameLayout frameClick;
            public Button downloadBtn;//下载的playbtn
            public Button waitingBtn;//等待的playbtn
            public Button pauseBtn;//暂停的playbtn
            /**
             * Shown only for status codes 2 and 3, labelled install_apk or run_apk.
             */
            private Button openBackground;
            private ProgressBar progressBar;

            public ViewHolder(View view) {
                super(view);
                // Views are looked up once per holder, and holders are recycled across positions,
                // so every status branch must set each view it relies on.
                appThumbnail = (NetworkImageView) view.findViewById(R.id.app_thumbnail);
                appName = (TextView) view.findViewById(R.id.app_name);
                totalSize = (TextView) view.findViewById(R.id.total_size);
                processSize = (TextView) view.findViewById(R.id.process_size);
                frameClick = (FrameLayout) view.findViewById(R.id.click);
                downloadBtn = (Button) view.findViewById(R.id.download_btn);
                waitingBtn = (Button) view.findViewById(R.id.waiting_btn);
                pauseBtn = (Button) view.findViewById(R.id.pause_btn);
                openBackground=(Button)view.findViewById(R.id.open_btn);
                progressBar=(ProgressBar)view.findViewById(R.id.progess_bar);
                // The whole row opens the app detail page through onClick below; frameClick gets
                // its own listener instead.
                view.setOnClickListener(this);
                frameClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 while the adapter is changing, so the
                        // range check keeps list.get from throwing.
                        int position = getAdapterPosition();
                        if (list != null && position >= 0 && position < list.size()) {
                            AppDetailBean appDetailBean = list.get(position);
                            if (appDetailBean != null) {
                                // The status is read at click time, not taken from the drawn row,
                                // so the gating uses the latest stored value.
                                short appStatus = DBHelper.getInstance().queryAppStatusFromDB(appDetailBean.getId());
                                // When offline, only status codes 2 and 3 go on; any other code
                                // shows the connection toast and stops.
                                if(!NetworkHelper.isNetworkAvailable()) {
                                    switch (appStatus) {
                                        case 2:
                                        case 3:
                                            break;
                                        default:
                                            ToastCustom.makeText(DownloadFragment.this.getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                            return;
                                    }
                                }
                                long fileSize = appDetailBean.getFileSize();
                                // Only codes 0, 4 and 6 are blocked when the file is larger than
                                // free internal storage; other codes go on even then.
                                if (fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                                    switch (appStatus) {
                                        case 0:
                                        case 4:
                                        case 6:
                                            ToastCustom.makeText(DownloadFragment.this.getActivity(), R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                                            return;
                                    }
                                }

                                // The preference defaults to true, so with no stored value
                                // Wi-Fi-only mode is on.
                                boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                                // Without Wi-Fi in Wi-Fi-only mode, codes 0, 4 and 6 only get a
                                // toast, and every other code still reaches onButtonClick.
                                if (isChecked && !NetworkHelper.isWifiAvailable()) {
                                    // 仅Wifi缓存模式，并且当前Wifi不可用
                                    switch (appStatus) {
                                        case 0:
                                        case 4:
                                        case 6:
                                            ToastCustom.makeText(DownloadFragment.this.getActivity(), R.string.network_download_tips, Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            AppPresenter.getInstance().onButtonClick(appDetailBean, AppContract.FragmentType.Download, false);
                                            break;
                                    }
                                } else {
                                    AppPresenter.getInstance().onButtonClick(appDetailBean, AppContract.FragmentType.Download, false);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // Same -1 and range guard as the frame click, since the row can be tapped while
                // the list is changing.
                int position = getAdapterPosition();
                if (list != null && position >= 0 && position < list.size()) {
                    AppDetailBean appDetailBean = list.get(position);
                    if (appDetailBean != null) {
                        // onItemClick does its own network check, but the click report is sent
                        // whether or not the detail page opens.
                        onItemClick(appDetailBean.getId());
                        RepoterProxy.reportAppItemClick(appDetailBean.getName(), appDetailBean.getId(), RepoterProxy.AppMode.AppMode_Downloaded);
                    }
                }
            }

            /**
             * Redraws this row from a stored status code. Codes 1 and 5 also check whether
             * DownloadManager still has a task for the URL. Codes outside 1 to 6, such as 0, match
             * no branch and leave the views as they were.
             */
            public void setDownloadStatus(int appStatus) {
                int position = getAdapterPosition();
                if (list != null && position >= 0 && position < list.size()) {
                    AppDetailBean appDetailBean = list.get(position);
                    if (appDetailBean != null) {
                        // Start at zero so that branches which skip the size query, such as 2 and
                        // 3, never use stale numbers.
                        long downloadedSize = 0;
                        long fileSize = 0;
                        int percent = 0;
                        switch (appStatus) {
                            case 1:
                                // With a task present this branch changes nothing, so the row
                                // keeps its earlier look until updateAppStatus redraws it.
                                if (DownloadManager.getInstance().getDownloadTask(appDetailBean.getDownloadUrl()) == null) {//服务已死亡，改为下载状态
                                    downloadedSize = DBHelper.getInstance().queryAppDownloadedSizeFromDB(appDetailBean.getId());
                                    fileSize = appDetailBean.getFileSize();
                                    if (fileSize > 0 && downloadedSize > 0) {
                                        // The float division avoids a zero from integer division.
                                        // For example, 31457280 downloaded of 125829120 bytes
                                        // gives 0.25 * 100 = 25. The cap keeps a downloaded size
                                        // larger than the file at 100.
                                        percent = (int) (downloadedSize * 1.0f / fileSize * 100);
                                        if (percent > 100) {
                                            percent = 100;
                                        }
                                    } else {
                                        percent = 0;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(percent);
                                    totalSize.setVisibility(View.VISIBLE);
                                    // Integer division truncates to whole megabytes: 125829120
                                    // bytes gives "/120MB", 1572864 bytes gives "/1MB", and
                                    // anything under 1048576 bytes gives "/0MB".
                                    totalSize.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                    processSize.setVisibility(View.VISIBLE);
                                    processSize.setText(String.format("%sMB", downloadedSize / 1024 / 1024));
                                    processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                    processSize.setTextSize(12);
                                    downloadBtn.setVisibility(View.VISIBLE);
                                    waitingBtn.setVisibility(View.GONE);
                                    pauseBtn.setVisibility(View.GONE);
                                    openBackground.setVisibility(View.GONE);
                                    Gson gson = new Gson();
                                    // Stores code 4 with the bean serialized by Gson, so the next
                                    // bind reads 4 and takes the case 4 branch without checking
                                    // for a task.
                                    DBHelper.getInstance().updateAppInfoToDB(appDetailBean.getId(), (short) 4, gson.toJson(appDetailBean), true);
                                }
                                break;
                            // The sizes are read before the task check because the waiting layout
                            // below also shows them.
                            case 5:
                                downloadedSize = DBHelper.getInstance().queryAppDownloadedSizeFromDB(appDetailBean.getId());
                                fileSize = appDetailBean.getFileSize();
                                if (DownloadManager.getInstance().getDownloadTask(appDetailBean.getDownloadUrl()) == null) {//服务已死亡，改为下载状态
                                    if (fileSize > 0 && downloadedSize > 0) {
                                        percent = (int) (downloadedSize * 1.0f / fileSize * 100);
                                        if (percent > 100) {
                                            percent = 100;
                                        }
                                    } else {
                                        percent = 0;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(percent);
                                    totalSize.setVisibility(View.VISIBLE);
                                    totalSize.setText(String.format("/%sMB",fileSize/1024/1024));
                                    processSize.setVisibility(View.VISIBLE);
                                    processSize.setText(String.format("%sMB", downloadedSize / 1024 / 1024));
                                    processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                    processSize.setTextSize(12);
                                    downloadBtn.setVisibility(View.VISIBLE);
                                    waitingBtn.setVisibility(View.GONE);
                                    pauseBtn.setVisibility(View.GONE);
                                    openBackground.setVisibility(View.GONE);
                                    Gson gson = new Gson();
                                    DBHelper.getInstance().updateAppInfoToDB(appDetailBean.getId(), (short) 4, gson.toJson(appDetailBean), true);
                                    // Returns so that the waiting layout below does not overwrite
                                    // the layout just drawn for code 4.
                                    return;
                                }
                                // A task is still present: sizes are shown without a progress bar,
                                // and only the waiting button is visible.
                                progressBar.setVisibility(View.GONE);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB",fileSize/1024/1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(String.format("%sMB",downloadedSize/1024/1024));
                                processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSize.setTextSize(12);
                                downloadBtn.setVisibility(View.GONE);
                                waitingBtn.setVisibility(View.VISIBLE);
                                pauseBtn.setVisibility(View.GONE);
                                openBackground.setVisibility(View.GONE);
                                break;
                            // Shows the complete text in the primary colour, with the open button
                            // labelled install_apk; the size comes from the bean, not the
                            // database.
                            case 2:
                                progressBar.setVisibility(View.GONE);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB",appDetailBean.getFileSize() / 1024 / 1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(R.string.download_complete);
                                processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                                processSize.setTextSize(12);
                                downloadBtn.setVisibility(View.GONE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBackground.setVisibility(View.VISIBLE);
                                openBackground.setText(R.string.install_apk);
                                break;
                            // Same layout as code 2, except that the open button is labelled
                            // run_apk.
                            case 3:
                                progressBar.setVisibility(View.GONE);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB",appDetailBean.getFileSize() / 1024 / 1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(R.string.download_complete);
                                processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                                processSize.setTextSize(12);
                                downloadBtn.setVisibility(View.GONE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBackground.setVisibility(View.VISIBLE);
                                openBackground.setText(R.string.run_apk);
                                break;
                            // Progress comes from the stored downloaded size, and only the
                            // download button is visible.
                            case 4:
                                downloadedSize = DBHelper.getInstance().queryAppDownloadedSizeFromDB(appDetailBean.getId());
                                fileSize = appDetailBean.getFileSize();
                                if (fileSize > 0 && downloadedSize > 0) {
                                    percent = (int) (downloadedSize * 1.0f / fileSize * 100);
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                } else {
                                    percent = 0;
                                }
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB",fileSize/1024/1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(String.format("%sMB",downloadedSize/1024/1024));
                                processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSize.setTextSize(12);
                                downloadBtn.setVisibility(View.VISIBLE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBackground.setVisibility(View.GONE);
                                break;
                            // Shows the cached_video_error text in warning colour at size 10 and
                            // hides the total size, but keeps the progress bar and the download
                            // button.
                            case 6:
                                downloadedSize = DBHelper.getInstance().queryAppDownloadedSizeFromDB(appDetailBean.getId());
                                fileSize = appDetailBean.getFileSize();
                                if (fileSize > 0 && downloadedSize > 0) {
                                    percent = (int) (downloadedSize * 1.0f / fileSize * 100);
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                } else {
                                    percent = 0;
                                }
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                totalSize.setVisibility(View.GONE);
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(R.string.cached_video_error);
                                processSize.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                                processSize.setTextSize(10);
                                downloadBtn.setVisibility(View.VISIBLE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBackground.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * When offline, only a toast is shown and no activity starts.
     */
    public void onItemClick(int id) {
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            // The id and the fixed value 2 are passed as extras for AppDetailActivity to read.
            bundle.putInt("activityFrom", 2);
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void updateAppStatus(int appId, int state, long totalSize, long downloadedSize) {
        if (downloadAdapter != null) {
            List<AppDetailBean> list = downloadAdapter.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AppDetailBean appDetailBean = list.get(i);
                    if (appDetailBean != null && appDetailBean.getId() == appId) {
                        // Returns null when that position is not laid out or on screen; such rows
                        // are redrawn from the database on their next bind.
                        InstalledListViewAdapter.ViewHolder view = (InstalledListViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (view == null) {
                            // The break ends the whole search, so an off-screen row is skipped
                            // rather than handled some other way.
                            break;
                        }
                        View itemView = view.itemView;
                        // The tag is set in onBindViewHolder; a mismatch means the holder now
                        // shows a different app, so the update is dropped.
                        if (itemView == null || (Integer) itemView.getTag() != appId) {
                            break;
                        }

                        int percent = 0;
                        // The states use the same codes as setDownloadStatus, and any state not
                        // listed leaves the row unchanged.
                        switch (state) {
                            // Unlike setDownloadStatus, code 1 here draws live progress with the
                            // pause button visible. percent stays at its starting 0 when either
                            // size is not positive.
                            case 1:
                                if (totalSize > 0 && downloadedSize > 0) {
                                    percent = (int) (downloadedSize * 1.0f / totalSize * 100);
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                }

                                view.progressBar.setVisibility(View.VISIBLE);
                                view.progressBar.setProgress(percent);
                                view.totalSize.setVisibility(View.VISIBLE);
                                view.totalSize.setText(String.format("/%sMB", totalSize / 1024 / 1024));
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(String.format("%sMB",downloadedSize/1024/1024));
                                view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                view.processSize.setTextSize(12);
                                view.downloadBtn.setVisibility(View.GONE);
                                view.waitingBtn.setVisibility(View.GONE);
                                view.pauseBtn.setVisibility(View.VISIBLE);
                                view.openBackground.setVisibility(View.GONE);
                                break;
                            // Sizes are shown without a progress bar, and only the waiting button
                            // is visible, as in the task-present path of setDownloadStatus.
                            case 5:
                                view.progressBar.setVisibility(View.GONE);
                                view.totalSize.setVisibility(View.VISIBLE);
                                view.totalSize.setText(String.format("/%sMB", totalSize / 1024 / 1024));
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(String.format("%sMB",downloadedSize/1024/1024));
                                view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                view.processSize.setTextSize(12);
                                view.downloadBtn.setVisibility(View.GONE);
                                view.waitingBtn.setVisibility(View.VISIBLE);
                                view.pauseBtn.setVisibility(View.GONE);
                                view.openBackground.setVisibility(View.GONE);
                                break;
                            // Same layout as case 4 of setDownloadStatus, but with the sizes
                            // passed in rather than read from the database.
                            case 4:
                                if (totalSize > 0 && downloadedSize > 0) {
                                    percent = (int) (downloadedSize * 1.0f / totalSize * 100);
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                }

                                view.progressBar.setVisibility(View.VISIBLE);
                                view.progressBar.setProgress(percent);
                                view.totalSize.setVisibility(View.VISIBLE);
                                view.totalSize.setText(String.format("/%sMB",totalSize/1024/1024));
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(String.format("%sMB",downloadedSize/1024/1024));
                                view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                view.processSize.setTextSize(12);
                                view.downloadBtn.setVisibility(View.VISIBLE);
                                view.waitingBtn.setVisibility(View.GONE);
                                view.pauseBtn.setVisibility(View.GONE);
                                view.openBackground.setVisibility(View.GONE);
                                break;
                            // Keeps the progress bar and download button next to the warning text,
                            // and hides the total size.
                            case 6:
                                if (totalSize > 0 && downloadedSize > 0) {
                                    percent = (int) (downloadedSize * 1.0f / totalSize * 100);
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                }
                                view.progressBar.setVisibility(View.VISIBLE);
                                view.progressBar.setProgress(percent);
                                view.totalSize.setVisibility(View.GONE);
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(R.string.cached_video_error);
                                view.processSize.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                                view.processSize.setTextSize(10);
                                view.downloadBtn.setVisibility(View.VISIBLE);
                                view.waitingBtn.setVisibility(View.GONE);
                                view.pauseBtn.setVisibility(View.GONE);
                                view.openBackground.setVisibility(View.GONE);
                                break;
                            // The total uses the totalSize passed in, while setDownloadStatus uses
                            // the bean's file size for this code.
                            case 2:
                                view.progressBar.setVisibility(View.GONE);
                                view.totalSize.setVisibility(View.VISIBLE);
                                view.totalSize.setText(String.format("/%sMB",totalSize/1024/1024));
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(R.string.download_complete);
                                view.processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                                view.processSize.setTextSize(12);
                                view.downloadBtn.setVisibility(View.GONE);
                                view.waitingBtn.setVisibility(View.GONE);
                                view.pauseBtn.setVisibility(View.GONE);
                                view.openBackground.setVisibility(View.VISIBLE);
                                view.openBackground.setText(R.string.install_apk);
                                break;
                            // Same as code 2 here, except that the open button is labelled
                            // run_apk.
                            case 3:
                                view.progressBar.setVisibility(View.GONE);
                                view.totalSize.setVisibility(View.VISIBLE);
                                view.totalSize.setText(String.format("/%sMB",totalSize/1024/1024));
                                view.processSize.setVisibility(View.VISIBLE);
                                view.processSize.setText(R.string.download_complete);
                                view.processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                                view.processSize.setTextSize(12);
                                view.downloadBtn.setVisibility(View.GONE);
                                view.waitingBtn.setVisibility(View.GONE);
                                view.pauseBtn.setVisibility(View.GONE);
                                view.openBackground.setVisibility(View.VISIBLE);
                                view.openBackground.setText(R.string.run_apk);
                                break;
                        }
                    }
                }
            }
        }
    }
}
