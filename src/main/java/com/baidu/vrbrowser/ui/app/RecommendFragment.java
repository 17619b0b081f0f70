/*
 * Displays a pull-to-refresh, load-more list of recommended apps and drives each row's download,
 * waiting, progress and open controls. The shared AppPresenter singleton is attached in
 * onViewCreated and detached in onDestroy. While attached, it pushes the list in through
 * setAdapter and calls back through onRefresh, onLoadMore and updateAppStatus. Each bound row
 * reads its stored status from DBHelper, so every notifyDataSetChanged re-reads the database.
 * Tapping a row opens AppDetailActivity. Tapping its action frame runs network, storage and
 * Wi-Fi-only checks before handing the app to presenter.onButtonClick.
 */
package com.baidu.vrbrowser.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.baidu.sw.library.dao.SharedPreferencesHelper;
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

import java.util.List;

/**
 * 推荐界面
 */
public class RecommendFragment extends Fragment implements AppContract.RecommendView {

    private RecyclerView mRecyclerView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Null until the presenter first calls setAdapter; each method here that touches it either
     * checks for null or goes through notifyDataSetChanged, which does.
     */
    private RecommendListViewAdapter recommendAdapter;
    private LinearLayoutManager linearLayoutManager;

    private LinearLayout mLLNetworkConnectionFail; //无网页面

    private AppPresenter presenter;

    /**
     * Guards against duplicate load-more requests. It is set when the list settles at its bottom
     * edge and cleared only by the presenter's onLoadMore callback, so no further page is
     * requested until that callback arrives.
     */
    private boolean isLoadingMore = false;

    /**
     * The framework recreates fragments through a no-argument constructor. The presenter comes
     * from getInstance, so every instance of this fragment talks to the same presenter object.
     */
    public RecommendFragment() {
        presenter = AppPresenter.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container because the framework adds the returned view
        // itself. The layout must contain swipe_target, swipe_container and common_network_fail,
        // which onViewCreated looks up.
        return inflater.inflate(R.layout.appstore_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaching happens before any data request below is made; the Recommend type passed here
        // is the same key later passed to detachView in onDestroy.
        presenter.attachView(this, AppContract.FragmentType.Recommend);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh reports its source, then asks the presenter for fresh data. The spinner
        // keeps running until the presenter calls onRefresh, which stops it.
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                RepoterProxy.reportRefresh(RepoterProxy.RefreshSource.RefreshSource_AppRecommendPage);
                presenter.refreshRecommendData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only once scrolling stops: canScrollVertically with direction 1 is false
                // when the list cannot move any further down. Example: a ten-row list flung to its
                // end settles idle, the check reports no more room, and one loadMoreRecommendData
                // call is made while isLoadingMore stays true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            presenter.loadMoreRecommendData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mLLNetworkConnectionFail = (LinearLayout) view.findViewById(R.id.common_network_fail);
        // Connectivity is checked once, at view creation. When offline, the no-network panel
        // replaces the list and no data is requested; onNetworkConnectionSuccess later reverses
        // this and issues the setup request.
        if (!NetworkHelper.isNetworkAvailable()) {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.GONE);
            }
        } else {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }
            presenter.setupRecommendData();
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the attachView call in onViewCreated, using the same Recommend key.
        presenter.detachView(AppContract.FragmentType.Recommend);
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionSuccess() {
        // The null check skips all of this before onViewCreated has run, when the panel and list
        // do not exist yet. Otherwise it shows the list and requests the initial data, exactly
        // like the online branch of onViewCreated.
        if (mLLNetworkConnectionFail != null) {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }
            presenter.setupRecommendData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding every row on start makes onBindViewHolder re-read each app's status from
        // DBHelper, so changes stored while the fragment was stopped appear.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the detail screen for the given app id, passing it under the "id" extra along with an
     * "activityFrom" value of 1. When offline it only shows a toast and starts nothing.
     */
    public void onItemClick(int id) {
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("activityFrom", 1);
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {

    }

    @Override
    public void setAdapter(List<AppDetailBean> appList) {
        // Each call builds a new adapter and replaces the old one. The adapter keeps this very
        // list reference, so later changes to it become visible through notifyDataSetChanged in
        // onRefresh and onLoadMore. Requires onViewCreated to have run, since mRecyclerView is
        // used without a null check.
        recommendAdapter = new RecommendListViewAdapter(appList);
        mRecyclerView.setAdapter(recommendAdapter);
    }

    @Override
    public void onRefresh() {
        // Stops the pull-to-refresh spinner started by the refresh listener, then rebinds the
        // rows.
        mSwipeToLoadLayout.setRefreshing(false);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Clearing the flag re-arms the bottom-of-list check, so the next idle stop at the end can
        // request another page.
        isLoadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public void updateAppStatus(int appId, int status, long totalSize, long curSize) {
        // Finds rows whose app id matches and redraws only their controls, instead of rebinding
        // the whole list. For a matching row that has no view holder (it is off screen) or whose
        // tag names another app, the method returns at once without looking at later rows.
        if (recommendAdapter != null) {
            List<AppDetailBean> appList = recommendAdapter.getList();
            if (appList == null) {
                return;
            }
            for (int i = 0; i < appList.size(); i++) {
                AppDetailBean appDetail = appList.get(i);
                if (appDetail != null && appDetail.getId() == appId) {
                    RecommendListViewAdapter.ViewHolder holder = (RecommendListViewAdapter.ViewHolder) mRecyclerView
                            .findViewHolderForAdapterPosition(i);
                    if (holder == null) {
                        return;
                    }
                    View view = holder.itemView;
                    // The tag holds the id set in onBindViewHolder; comparing it confirms the
                    // holder at this position is still bound to the same app.
                    if (view == null || (int) (view.getTag()) != appId) {
                        return;
                    }
                    // Each case shows exactly one of the four controls. Statuses 0, 4 and 6 all
                    // show the download button, and values outside 0 to 6 leave the row unchanged.
                    switch (status) {
                        case 0:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            int percent = 0;
                            // Percent stays 0 unless both sizes are positive, which avoids
                            // dividing by zero, and it is capped at 100. Example: curSize 5242880
                            // of totalSize 10485760 gives 0.5 * 100 = 50, while a curSize past
                            // totalSize would exceed 100 and is clamped.
                            if (totalSize > 0 && curSize > 0) {
                                percent = (int) ((curSize * 1.0f / totalSize) * 100);
                                if (percent > 100) {
                                    percent = 100;
                                }
                            }
                            holder.openBackground.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(percent);
                            break;
                        // Statuses 2 and 3 both show the open button and differ only in its text.
                        case 2:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.VISIBLE);
                            holder.openBackground.setText(R.string.install_apk);
                            break;
                        case 3:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.VISIBLE);
                            holder.openBackground.setText(R.string.run_apk);
                            break;
                        case 4:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.openBackground.setVisibility(View.INVISIBLE);
                            holder.waitingBtn.setVisibility(View.INVISIBLE);
                            holder.downloadBtn.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A non-static inner class, so its holders can reach the fragment's presenter, onItemClick and
     * getActivity directly. It binds rows from the list it was given, and getList exposes that
     * same list to updateAppStatus.
     */
    private class RecommendListViewAdapter extends RecyclerView.Adapter<RecommendListViewAdapter.ViewHolder> {

        private List<AppDetailBean> list;

        public RecommendListViewAdapter(List<AppDetailBean> list) {
            this.list = list;
        }

        public List<AppDetailBean> getList() {
            return list;
        }

        @Override
        public RecommendListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appstore_recommend_list_item, parent, false);
            return new RecommendListViewAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecommendListViewAdapter.ViewHolder holder, int position) {
            // A null entry leaves the row's views as they were.
            AppDetailBean imagePeer = list.get(position);
            if (imagePeer != null) {
                DownloadManager.getInstance().DisplayImage(imagePeer.getIcon(), holder.appThumbnail,
                        R.mipmap.app_default_icon, R.mipmap.app_default_icon);
                holder.appName.setText(imagePeer.getName());
                // File size is shown in whole megabytes by integer division: 5767168 / 1024 / 1024
                // = 5, shown as "5MB", and any value under 1048576 shows "0MB".
                holder.appFileSize.setText(
                        String.format("%sMB", imagePeer.getFileSize() / 1024 / 1024));
                holder.appDownloadCounts.setText(
                        String.format("%s人下载", imagePeer.getDownloadCount()));
                holder.appDesc.setText(imagePeer.getDesc());
                // This id tag is what updateAppStatus compares to confirm the view still belongs
                // to this app.
                holder.itemView.setTag(imagePeer.getId());

                //查询应用数据库状态
                short appStatus = DBHelper.getInstance().queryAppStatusFromDB(imagePeer.getId());
                // Status is read from the database on every bind rather than from the bean, so a
                // rebind reflects the latest stored value.
                holder.setDownloadStatus(appStatus);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows.
            return list != null ? list.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * These public views are written directly by updateAppStatus in the fragment. The
             * private openBackground is reachable there too, because both classes are nested in
             * the same outer class.
             */
            public NetworkImageView appThumbnail;
            public TextView appName;
            public TextView appFileSize;
            public TextView appDownloadCounts;
            public TextView appDesc;

            /**
             * Tapping this frame runs the download action; tapping anywhere else on the row opens
             * the detail screen through onClick.
             */
            private FrameLayout frameClick;
            public CircleProgressBar progressBar;
            public Button downloadBtn;
            public Button waitingBtn;
            private Button openBackground;

            public ViewHolder(View itemView) {
                super(itemView);
                appThumbnail = (NetworkImageView) itemView.findViewById(R.id.app_thumbnail);
                appName = (TextView) itemView.findViewById(R.id.app_name);
                appFileSize = (TextView) itemView.findViewById(R.id.app_file_size);
                appDownloadCounts = (TextView) itemView.findViewById(R.id.app_download_counts);
                appDesc = (TextView) itemView.findViewById(R.id.app_desc);

                frameClick = (FrameLayout) itemView.findViewById(R.id.click);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress_bar);
                downloadBtn = (Button) itemView.findViewById(R.id.download_btn);
                waitingBtn = (Button) itemView.findViewById(R.id.waiting_btn);
                openBackground = (Button) itemView.findViewById(R.id.open_btn);

                itemView.setOnClickListener(this);
                frameClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The adapter position is read again at click time and bounds-checked,
                        // because the row may have been rebound or removed since it was created.
                        // NO_POSITION is -1, so it fails the pos < 0 test.
                        int pos = getAdapterPosition();
                        if (list == null || pos < 0 || pos >= list.size()) {
                            return;
                        }
                        final AppDetailBean appDetailBean = list.get(pos);
                        if (appDetailBean != null) {
                            // Status is read fresh from the database because every check below
                            // branches on it.
                            short appStatus = DBHelper.getInstance().queryAppStatusFromDB(appDetailBean.getId());
                            // When offline, statuses 2 and 3 fall through to the later checks;
                            // every other status shows the connection toast and stops.
                            if (!NetworkHelper.isNetworkAvailable()) {
                                switch (appStatus) {
                                    case 2:
                                    case 3:
                                        break;
                                    default:
                                        ToastCustom.makeText(
                                                getActivity(),
                                                R.string.connection_fail_tips,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                }
                            }

                            long appFileSize = appDetailBean.getFileSize();
                            // When the file is larger than the free internal storage, statuses 0,
                            // 4 and 6 stop with a storage-full toast and other statuses go on.
                            // Example: a 200000000-byte file with 150000000 bytes free and status
                            // 0 is refused.
                            if (appFileSize > StorageHelper.getAvailableInternalMemorySize()) {
                                //内存空间不足
                                switch (appStatus) {
                                    case 0:
                                    case 4:
                                    case 6:
                                        ToastCustom.makeText(getActivity(),
                                                R.string.internal_storage_full,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    default:
                                        break;
                                }
                            }

                            // The Wi-Fi-only preference defaults to true when its key is absent.
                            boolean cacheWhenWifi = SharedPreferencesHelper.getInstance()
                                    .getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);

                            if (cacheWhenWifi && !NetworkHelper.isWifiAvailable()) {
                                //只在wifi下缓存,但当前网络并非wifi 提醒用户
                                switch (appStatus) {
                                    // For status 0 off Wi-Fi, a dialog decides. Confirm hands the
                                    // app to the presenter exactly as the normal path does. Cancel
                                    // stores status 4 with the bean serialized as JSON and redraws
                                    // the row with setDownloadStatus(4), which shows the download
                                    // button.
                                    case 0: {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        final LayoutInflater inflater = LayoutInflater.from(getActivity());
                                        View view = inflater.inflate(R.layout.dialog_common, null);
                                        TextView title2 = (TextView) view.findViewById(R.id.title2);
                                        title2.setText(R.string.without_wifi_download);
                                        builder.setView(view);
                                        final AlertDialog dialog = builder.create();

                                        view.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                presenter.onButtonClick(
                                                        appDetailBean,
                                                        AppContract.FragmentType.Recommend,
                                                        false);
                                            }
                                        });
                                        view.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                Gson gson = new Gson();
                                                DBHelper.getInstance().updateAppInfoToDB(appDetailBean.getId(),
                                                        (short) 4, gson.toJson(appDetailBean), true);
                                                setDownloadStatus(4);
                                            }
                                        });

                                        // Being non-cancelable means back or an outside tap cannot
                                        // close the dialog; only its two buttons do. The width is
                                        // set after show() to 87% of the display: on a
                                        // 1080-pixel-wide screen that is 939.6, truncated to 939.
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87),
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                    // This return sits outside the case block, so case 0 always
                                    // ends the click here; the presenter call then happens only
                                    // from the dialog's confirm button.
                                    return;

                                    // Statuses 4 and 6 off Wi-Fi, with the preference on, just
                                    // show a toast and stop. All other statuses fall through to
                                    // the presenter call below.
                                    case 4:
                                    case 6: {
                                        ToastCustom.makeText(getActivity(),
                                                R.string.network_download_tips,
                                                Toast.LENGTH_SHORT).show();
                                        return;

                                    }

                                    default:
                                        break;
                                }
                            }

                            //状态切换
                            presenter.onButtonClick(
                                    appDetailBean,
                                    AppContract.FragmentType.Recommend,
                                    false);

                        }
                    }
                });
            }


            @Override
            public void onClick(View v) {
                // Uses the same position guard as the frame click. A valid row opens the detail
                // page first and then reports the click with the app's name and id.
                int pos = getAdapterPosition();
                if (list == null || pos < 0 || pos >= list.size()) {
                    return;
                }
                AppDetailBean appDetailBean = list.get(pos);
                if (appDetailBean == null) {
                    return;
                }
                //应用详情页面跳转
                onItemClick(appDetailBean.getId());
                //应用点击上报
                RepoterProxy.reportAppItemClick(appDetailBean.getName(), appDetailBean.getId(),
                        RepoterProxy.AppMode.AppMode_Recommend);
            }

            //根据下载状态设置控件显示
            public void setDownloadStatus(int appStatus) {
                // The bean is looked up by current position because the stale-task branches need
                // its download URL and id. This runs from onBindViewHolder and from the cancel
                // button of the Wi-Fi dialog.
                int pos = getAdapterPosition();
                if (list == null || pos < 0 || pos >= list.size()) {
                    return;
                }
                AppDetailBean appDetailBean = list.get(pos);
                if (appDetailBean == null) {
                    return;
                }
                // Statuses outside 0 to 6 leave every view untouched.
                switch (appStatus) {
                    case 0:
                    case 6:
                        progressBar.setVisibility(View.INVISIBLE);
                        openBackground.setVisibility(View.INVISIBLE);
                        waitingBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        // For status 1, a missing download task for the app's URL shows the
                        // download button and rewrites the stored status to 4. If a task does
                        // exist, no view is changed here.
                        if (DownloadManager.getInstance().getDownloadTask(
                                appDetailBean.getDownloadUrl()) == null) {
                            //任务已经结束，更新数据库状态
                            progressBar.setVisibility(View.INVISIBLE);
                            openBackground.setVisibility(View.INVISIBLE);
                            waitingBtn.setVisibility(View.INVISIBLE);
                            downloadBtn.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            DBHelper.getInstance().updateAppInfoToDB(
                                    appDetailBean.getId(),
                                    (short) 4,
                                    gson.toJson(appDetailBean),
                                    true);
                        }
                        break;

                    case 4:
                        progressBar.setVisibility(View.INVISIBLE);
                        openBackground.setVisibility(View.INVISIBLE);
                        waitingBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setVisibility(View.VISIBLE);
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

                    case 5:
                        // Status 5 follows the same rule as status 1, except that with a live task
                        // it shows the waiting button.
                        if (DownloadManager.getInstance().getDownloadTask(
                                appDetailBean.getDownloadUrl()) == null) {
                            //任务已经结束，更新数据库状态
                            progressBar.setVisibility(View.INVISIBLE);
                            openBackground.setVisibility(View.INVISIBLE);
                            waitingBtn.setVisibility(View.INVISIBLE);
                            downloadBtn.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            DBHelper.getInstance().updateAppInfoToDB(
                                    appDetailBean.getId(),
                                    (short) 4,
                                    gson.toJson(appDetailBean),
                                    true);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            openBackground.setVisibility(View.INVISIBLE);
                            downloadBtn.setVisibility(View.INVISIBLE);
                            waitingBtn.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
        }

    }

}
