/*
 * Shows a pull-to-refresh list of recommended apps that loads more when scrolled to the bottom,
 * and serves as the view side of a presenter pair. onViewCreated builds the RecyclerView, adapter
 * and swipe layout, then creates an AppRecommendPresenter from the activity's loader manager and a
 * RemoteAppLoader. onResume calls the presenter's start, and the presenter calls back into
 * loadData, updateData, clearData and the indicator, tip, toast and dialog methods. The adapter's
 * list is shared state: loadData replaces it, updateAppStatus swaps single entries in place and
 * redraws only visible rows, and both click handlers read it by adapter position. Each row's
 * download area is drawn from the bean's app status by updateViewHolder.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.AppDetailData;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.RemoteAppLoader;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 软件推荐UI
 */
public class RecommendFragment extends Fragment implements AppContract.RecommendView {

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout mLLNetworkConnectionFail;
    private AppContract.RecommendPresenter mPresenter;
    private RecommendListViewAdapter recommendAdapter;
    /**
     * Set when a load-more request goes out and cleared only in loadData, so further idle scrolls
     * at the bottom fire no request until data arrives; if loadData is never called back,
     * load-more stays blocked.
     */
    private boolean isLoadingMore = false;

    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, but the view
        // callbacks still run again, so onViewCreated rebuilds the views, adapter and presenter
        // each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appstore_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.swipe_target);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        recommendAdapter = new RecommendListViewAdapter();
        mRecyclerView.setAdapter(recommendAdapter);
        mSwipeToLoadLayout = view.findViewById(R.id.swipe_container);
        // mPresenter is assigned at the end of this method; the listener only reads it when a
        // refresh actually happens, which is later.
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_AppRecommendPage));
                mPresenter.refreshRecommendData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Direction 1 means downward, so this fires once scrolling stops with the list
                // unable to move further down and no load-more pending.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1) && !isLoadingMore) {
                    isLoadingMore = true;
                    mPresenter.loadMoreRecommendData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mLLNetworkConnectionFail = view.findViewById(R.id.common_network_fail);
        // The presenter gets the activity's loader manager, so loaders it registers follow the
        // activity's lifecycle rather than this fragment's.
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        RemoteAppLoader remoteLoader = new RemoteAppLoader(getContext());
        // Built last so every view it may drive already exists; this overwrites any presenter
        // passed earlier through setPresenter.
        mPresenter = new AppRecommendPresenter(this, loaderManager, remoteLoader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every visible row, so each one's buttons are recomputed from the current beans.
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is restarted on every resume, not only the first one.
        mPresenter.start();
    }

    public void notifyDataSetChanged() {
        // Guards calls that arrive before onViewCreated has created the adapter.
        if(recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(int id) {
        // When offline, the detail screen is not opened and a toast is shown instead.
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // The detail activity reads the app id, a source value and the ordinal of the recommend
        // mode from these extras.
        Bundle bundle = new Bundle();
        bundle.putInt("appId", id);
        bundle.putInt("activityFrom", 1);
        bundle.putInt("AppMode", AppPageStatisticEvent.AppMode.AppMode_Recommend.ordinal());
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setPresenter(AppContract.RecommendPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoadIndicator() {
        // Null when called before the view exists; the indicator call is then dropped.
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoadIndicator() {
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshing(false);
        }
    }

    @Override
    public void showNoNetWorkTips(boolean show) {
        // Swaps the failure layout and the list so exactly one shows; mLLNetworkConnectionFail is
        // not null-checked, so this must run after onViewCreated.
        if (show) {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.GONE);
            }
        } else {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadData(List<AppDetailBean> data) {
        // Clearing the flag here re-enables load-more; the adapter keeps the passed list reference
        // itself rather than a copy.
        isLoadingMore = false;
        if (recommendAdapter != null) {
            recommendAdapter.setDataList(data);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateData(AppDetailBean data) {
        updateAppStatus(data);
    }

    @Override
    public void clearData() {
        // A null list makes getItemCount return 0, so the list shows empty.
        recommendAdapter.setDataList(null);
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(int resId) {
        ToastCustom.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoWifiDownloadDialog(final int appId) {
        // Asks before downloading without wifi: OK only dismisses, while cancel dismisses and
        // tells the presenter to stop the download of appId.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_common, null);
        TextView textView = layout.findViewById(R.id.title2);
        textView.setText(R.string.without_wifi_download);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.stopDownload(appId);
            }
        });

        // Not cancelable, so back or an outside tap cannot close it without choosing a button.
        dialog.setCancelable(false);
        dialog.show();
        // Width is 87% of the screen width, e.g. 1080 px gives (int) 939.6 = 939; it is set after
        // show() so it applies to the created window.
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Finds entries with the bean's id, replaces them in the shared list, and redraws the row only
     * if it is on screen; an off-screen row gets the new bean when it is next bound. If the
     * matching row has no view holder, the method returns at once and later duplicates are not
     * scanned.
     */
    private void updateAppStatus(AppDetailBean bean) {
        if (recommendAdapter == null)
            return;
        if (bean == null)
            return;

        List<AppDetailBean> list = recommendAdapter.getList();
        if (list == null)
            return;

        for(int i = 0; i < list.size(); i++) {
            AppDetailBean beanT = list.get(i);
            if(bean != null && beanT.getId() == bean.getId()) {
                // update app status
                list.set(i, bean);
                RecommendListViewAdapter.ViewHolder view = (RecommendListViewAdapter.ViewHolder) mRecyclerView
                        .findViewHolderForAdapterPosition(i);
                if (view == null)
                    return;
                View itemView = view.itemView;
                if (itemView != null) {
                    // The tag holds the bean id set in onBindViewHolder; a mismatch means the
                    // holder was rebound to another app, so it is left untouched.
                    int appId = (int) view.itemView.getTag();
                    if (appId != bean.getId()) {
                        return;
                    }
                    updateViewHolder(view, bean);
                } else {
                    return;
                }
            }
        }
    }

    private void updateViewHolder(@NonNull RecommendListViewAdapter.ViewHolder view,
                                  @NonNull AppDetailBean bean) {
        if (bean == null || view == null || view.itemView == null) {
            return;
        }

        // Each handled status shows exactly one of the four controls and hides the rest; the
        // default branch changes nothing, so a recycled holder keeps whatever it last showed.
        switch ((bean.getAppStatus())) {
            case kSDefault:
            case kSError: {
                view.progressBar.setVisibility(View.INVISIBLE);
                view.openBtn.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.VISIBLE);
                break;
            }
            case kSWaiting: {
                view.progressBar.setVisibility(View.INVISIBLE);
                view.openBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.VISIBLE);
                break;
            }
            case kSDownloading: {
                // Stays 0 unless both sizes are positive; e.g. 5,242,880 of 20,971,520 bytes gives
                // 0.25 * 100 = 25, and a downloaded size above the file size is capped at 100.
                int downloadPercent = 0;
                if (bean.getFileSize() > 0 && bean.getDownloadedSize() > 0) {
                    downloadPercent = (int) (bean.getDownloadedSize() * 1f / bean.getFileSize()
                            * 100);
                    if (downloadPercent > 100) {
                        downloadPercent = 100;
                    }
                }
                view.openBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.INVISIBLE);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.setProgress(downloadPercent);
                break;
            }
            case kSDownloadComplete: {
                view.progressBar.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.INVISIBLE);
                view.openBtn.setVisibility(View.VISIBLE);
                // Download-complete and installed both show openBtn, told apart only by its label.
                view.openBtn.setText(R.string.install_apk);
                break;
            }
            case kSInstalled: {
                view.progressBar.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.INVISIBLE);
                view.openBtn.setVisibility(View.VISIBLE);
                view.openBtn.setText(R.string.run_apk);
                break;
            }
            // A paused download shows the same download button as the default and error states.
            case kSPause: {
                view.progressBar.setVisibility(View.INVISIBLE);
                view.openBtn.setVisibility(View.INVISIBLE);
                view.waitingBtn.setVisibility(View.INVISIBLE);
                view.downloadBtn.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds the list by reference with no copy; getList returns that same list, so
     * updateAppStatus's in-place replacements are what later binds read.
     */
    private class RecommendListViewAdapter extends RecyclerView.Adapter<RecommendListViewAdapter.ViewHolder> {
        private List<AppDetailBean> list;

        public RecommendListViewAdapter() {

        }

        public void setDataList(List<AppDetailBean> list) {
            this.list = list;
        }

        public List<AppDetailBean> getList() {
            return this.list;
        }

        @Override
        public RecommendListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appstore_recommend_list_item, parent, false);
            return new RecommendListViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendListViewAdapter.ViewHolder viewHolder, int position) {
            // Null list or null entries leave the holder bound as it was.
            if (list == null)
                return;
            AppDetailBean bean = list.get(position);
            if (bean == null)
                return;
            // The default icon is passed for both placeholder arguments while the remote icon
            // loads.
            DownloadManager.getInstance().DisplayImage(bean.getIcon(), viewHolder.appThumbnail, R.mipmap.app_default_icon, R.mipmap.app_default_icon);
            viewHolder.appName.setText(bean.getName());
            // Divides by 1024 twice to turn bytes into megabytes; e.g. 15,728,640 bytes is 15.
            viewHolder.appFileSize.setText(String.format("%sMB", bean.getFileSize() / 1024 / 1024));
            viewHolder.appDownloadCounts.setText(String.format("%s人下载", bean.getDownloadCount()));
            viewHolder.appDesc.setText(bean.getDesc());
            // updateAppStatus reads this tag back as an int to confirm the holder still shows this
            // app.
            viewHolder.itemView.setTag(bean.getId());
            // Applies the status-driven button state after the text fields are filled.
            updateViewHolder(viewHolder, bean);
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        /**
         * Tapping the row opens the detail screen, while tapping the frameClick area sends the
         * download, run or pause action to the presenter.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public NetworkImageView appThumbnail;
            public TextView appName;
            public TextView appFileSize;
            public TextView appDownloadCounts;
            public TextView appDesc;

            private FrameLayout frameClick;
            public CircleProgressBar progressBar;
            public Button downloadBtn;
            public Button waitingBtn;
            public Button openBtn;

            public ViewHolder(View view) {
                super(view);
                appThumbnail = view.findViewById(R.id.app_thumbnail);
                appName = view.findViewById(R.id.app_name);
                appFileSize = view.findViewById(R.id.app_file_size);
                appDownloadCounts =  view.findViewById(R.id.app_download_counts);
                appDesc = view.findViewById(R.id.app_desc);

                frameClick = view.findViewById(R.id.click);
                progressBar = view.findViewById(R.id.progress_bar);
                downloadBtn = view.findViewById(R.id.download_btn);
                waitingBtn = view.findViewById(R.id.waiting_btn);
                openBtn = view.findViewById(R.id.open_btn);

                view.setOnClickListener(this);
                // getAdapterPosition can be -1 or out of range during layout changes, hence the
                // bounds check; a report event with the status ordinal, name and id is posted
                // after the presenter call.
                frameClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 下载、运行、暂停按钮区域点击
                        int position = getAdapterPosition();
                        if (list == null || position < 0 || position >= list.size()) {
                            // some error
                            return ;
                        }

                        AppDetailBean appDetailBean = list.get(position);
                        if (appDetailBean != null) {
                            mPresenter.onItemOperatorAreaClick(appDetailBean.getId());
                            AppDetailData appDetailData = new AppDetailData();
                            appDetailData.setAppStatus(appDetailBean.getAppStatus().ordinal());
                            appDetailData.setName(appDetailBean.getName());
                            appDetailData.setId(appDetailBean.getId());
                            EventBus.getDefault().post(new AppItemBtnEvent(AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppPage,
                                    appDetailData, AppPageStatisticEvent.AppMode.AppMode_Recommend));
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                // Same position check as the frameClick handler, against the list the adapter
                // currently holds.
                int position = getAdapterPosition();
                if (list == null || position < 0 || position >= list.size()) {
                    // some error
                    return ;
                }

                AppDetailBean appDetailBean = list.get(position);
                if (appDetailBean != null) {
                    // The click statistics event below is posted even when onItemClick returned
                    // early for lack of network.
                    RecommendFragment.this.onItemClick(appDetailBean.getId());
                    // event statistics
                    EventBus.getDefault().post(new AppPageStatisticEvent.AppItemClick(appDetailBean.getName(),
                            appDetailBean.getId(), AppPageStatisticEvent.AppMode.AppMode_Recommend));
                }

            }
        }
    }
}
