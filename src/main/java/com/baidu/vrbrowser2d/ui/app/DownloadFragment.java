/*
 * Shows the apps on the downloads page as a RecyclerView list and keeps each row's progress bar,
 * size labels and buttons in step with that app's download state. onViewCreated builds the
 * adapter, then creates and starts an AppDownloadPresenter with the activity's LoaderManager and a
 * LocalAppLoader. The view receives whole lists through loadData and clearData, and single-app
 * changes through updateData. A full load rebinds rows through setDownloadStatus, which switches
 * on the status ordinal. updateAppStatus redraws only the on-screen row whose tag matches the app
 * id, switching on the enum itself. Row taps open the detail screen, while taps on the frameClick
 * area go through network, storage and wifi-only checks before the presenter is called.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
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
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.AppDetailData;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.LocalAppLoader;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadFragment extends Fragment implements AppContract.DownloadView {
    private TextView textViewNoneAppDownload;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mLLNetworkConnectionFail;
    /**
     * Replaced on every onViewCreated. Holds the list that updateAppStatus scans by app id.
     */
    private InstalledListViewAdapter downloadAdapter;
    /**
     * Assigned both in onViewCreated and in setPresenter, and whichever assignment runs last is
     * the one the frameClick handler calls.
     */
    private AppContract.DownloadPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes. The view is still destroyed and
        // rebuilt, so onViewCreated runs again and creates a fresh adapter and presenter each
        // time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and a view that already has a parent cannot be added again.
        return inflater.inflate(R.layout.appstore_recyclerview_no_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        textViewNoneAppDownload = (TextView) view.findViewById(R.id.text_no_apk_install);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.demo_swiperefreshlayout);

        // Pull-to-refresh is turned off, so the SwipeRefreshLayout is used only as the container
        // whose visibility switchRecyclerViewVisible swaps with the empty-list text.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setEnabled(false);

        // The adapter starts with no list, so getItemCount returns 0 until loadData runs.
        downloadAdapter = new DownloadFragment.InstalledListViewAdapter();
        mRecyclerView.setAdapter(downloadAdapter);
        mLLNetworkConnectionFail = (LinearLayout) view.findViewById(R.id.common_network_fail);
        // The network failure panel is hidden here, and nothing in this class shows it again.
        mLLNetworkConnectionFail.setVisibility(View.GONE);

        mLLNetworkConnectionFail.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // loadData dereferences downloadAdapter, so the adapter must already be set on the
        // RecyclerView before the presenter is built and start() is called.
        LocalAppLoader localLoader = new LocalAppLoader(getContext());
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        mPresenter
                = new AppDownloadPresenter(this, loaderManager, localLoader);
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty, so this view draws no loading indicator of its own.
     */
    @Override
    public void showLoadIndicator() {

    }

    @Override
    public void hideLoadIndicator() {

    }

    /**
     * A null or empty list shows the empty-list text and hides the list container, and any
     * non-empty list does the reverse. The adapter keeps the list reference itself.
     * notifyDataSetChanged then makes every visible row rebind through onBindViewHolder and
     * setDownloadStatus.
     */
    @Override
    public void loadData(List<AppDetailBean> data) {
        boolean isRecyclerViewVisible = false;
        if(data != null && data.size() >0){
            isRecyclerViewVisible = true;
        }

        downloadAdapter.setAdapterData(data);
        switchRecyclerViewVisible(isRecyclerViewVisible);

        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Null beans are ignored. Otherwise only the row with the bean's id is redrawn from its
     * status, file size and downloaded size, and the adapter's list is not replaced.
     */
    @Override
    public void updateData(AppDetailBean dataBean){
        if (dataBean != null)
            updateAppStatus(dataBean.getId(), dataBean.getAppStatus(), dataBean.getFileSize(), dataBean.getDownloadedSize());
    }

    /**
     * Passing null makes getItemCount return 0 and shows the empty-list text.
     */
    @Override
    public void clearData() {
        loadData(null);
    }

    /**
     * false shows textViewNoneAppDownload and hides swipeRefreshLayout. true hides the text and
     * shows the container.
     */
    private void switchRecyclerViewVisible(boolean isRecyclerViewVisible) {
        if(!isRecyclerViewVisible){
            if(textViewNoneAppDownload != null){
                textViewNoneAppDownload.setVisibility(View.VISIBLE);
            }
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }else{
            textViewNoneAppDownload.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When offline, only a toast is shown and nothing opens. When online, AppDetailActivity starts
     * with the app id, an activityFrom value of 2 and the ordinal of AppMode_Downloaded as AppMode
     * in its extras.
     */
    public void onItemClick(int id) {
        if (!NetworkHelper.isNetworkAvailable()){
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("appId", id);
            bundle.putInt("activityFrom", 2);
            bundle.putInt("AppMode", AppPageStatisticEvent.AppMode.AppMode_Downloaded.ordinal());
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Redraws one row in place without notifying the adapter, so no rebind happens and only that
     * row's widgets change. A row that is not laid out has no holder, so the method returns. That
     * row shows the new state only at its next bind, which reads the list bean through
     * setDownloadStatus.
     */
    public void updateAppStatus(int appId, AppDetailBean.AppStatus appStatus, long totalSize, long processSize) {
        if (downloadAdapter == null) return;

        List<AppDetailBean> items = downloadAdapter.getList();
        if (items == null) return;
        // Scanning continues after a match, so a later row with the same id is also redrawn. Any
        // match without a holder, or whose tag no longer holds the id, ends the whole method.
        for (int i = 0; i < items.size(); ++i) {
            AppDetailBean tmp = items.get(i);
            if (tmp != null && tmp.getId() == appId) {
                // findViewHolderForAdapterPosition returns null for positions that are off screen
                // or not yet laid out.
                InstalledListViewAdapter.ViewHolder view = (InstalledListViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (view == null) return;
                View itemView = view.itemView;
                // onBindViewHolder sets the tag to the app id. A mismatch means the holder has
                // been rebound to another app, and drawing this state on it would show wrong data
                // in that row.
                if (itemView == null || (int)itemView.getTag() != appId) return;
                int progress = 0;
                // Only the six statuses below are drawn. Any other value, such as kSDefault,
                // leaves the row unchanged.
                switch (appStatus) {
                    case kSDownloading: {
                        if (totalSize > 0 && processSize > 0) {
                            // Percent of bytes received, computed in float and truncated: 30 MB of
                            // 120 MB gives 0.25 * 100 = 25. If either size is zero or below,
                            // progress stays 0. Values above 100 are capped so the bar never
                            // overshoots.
                            progress = (int) (processSize * 1.0f / totalSize * 100);
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        view.progressBar.setVisibility(View.VISIBLE);
                        view.progressBar.setProgress(progress);
                        view.totalSize.setVisibility(View.VISIBLE);
                        // Sizes are shown in whole units of 1024*1024 bytes by long division:
                        // 1,572,864 bytes becomes 1, and 5,000,000 bytes becomes 4.
                        view.totalSize.setText(String.format("/%sMB", totalSize/1024/1024));
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(String.format("%sMB", processSize/1024/1024));
                        view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                        view.processSize.setTextSize(12);

                        // In each status exactly one of the four buttons is visible. While
                        // downloading, that button is pause.
                        view.downloadBtn.setVisibility(View.GONE);
                        view.waitingBtn.setVisibility(View.GONE);
                        view.pauseBtn.setVisibility(View.VISIBLE);
                        view.openBtn.setVisibility(View.GONE);

                        break;
                    }
                    // A queued item hides the bar and shows only the waiting button, with the
                    // sizes in grey.
                    case kSWaiting: {
                        view.progressBar.setVisibility(View.GONE);
                        view.totalSize.setVisibility(View.VISIBLE);
                        view.totalSize.setText(String.format("/%sMB", totalSize/1024/1024));
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(String.format("%sMB", processSize/1024/1024));
                        view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                        view.processSize.setTextSize(12);

                        view.downloadBtn.setVisibility(View.GONE);
                        view.waitingBtn.setVisibility(View.VISIBLE);
                        view.pauseBtn.setVisibility(View.GONE);
                        view.openBtn.setVisibility(View.GONE);
                        break;
                    }
                    // Shows the total size, puts download_complete in the primary colour where the
                    // downloaded size would be, and shows the open button labelled install_apk.
                    case kSDownloadComplete: {
                        view.progressBar.setVisibility(View.GONE);
                        view.totalSize.setVisibility(View.VISIBLE);
                        view.totalSize.setText(String.format("/%sMB", totalSize/1024/1024));
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(R.string.download_complete);
                        view.processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                        view.processSize.setTextSize(12);

                        view.downloadBtn.setVisibility(View.GONE);
                        view.waitingBtn.setVisibility(View.GONE);
                        view.pauseBtn.setVisibility(View.GONE);
                        view.openBtn.setVisibility(View.VISIBLE);
                        view.openBtn.setText(R.string.install_apk);
                        break;
                    }
                    // A paused item keeps the bar at the percent reached and shows the download
                    // button in place of pause.
                    case kSPause: {
                        if (totalSize > 0 && processSize > 0) {
                            progress = (int) (processSize * 1.0f / totalSize * 100);
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        //暂停下载界面
                        view.progressBar.setVisibility(View.VISIBLE);
                        view.progressBar.setProgress(progress);
                        view.totalSize.setVisibility(View.VISIBLE);
                        view.totalSize.setText(String.format("/%sMB", totalSize/1024/1024));
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(String.format("%sMB", processSize/1024/1024));
                        view.processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                        view.processSize.setTextSize(12);

                        view.downloadBtn.setVisibility(View.VISIBLE);
                        view.waitingBtn.setVisibility(View.GONE);
                        view.pauseBtn.setVisibility(View.GONE);
                        view.openBtn.setVisibility(View.GONE);
                        break;
                    }
                    // Same text and colour as kSDownloadComplete, but the open button is labelled
                    // run_apk.
                    case kSInstalled: {
                        view.progressBar.setVisibility(View.GONE);
                        view.totalSize.setVisibility(View.VISIBLE);
                        view.totalSize.setText(String.format("/%sMB", totalSize/1024/1024));
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(R.string.download_complete);
                        view.processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                        view.processSize.setTextSize(12);

                        view.downloadBtn.setVisibility(View.GONE);
                        view.waitingBtn.setVisibility(View.GONE);
                        view.pauseBtn.setVisibility(View.GONE);
                        view.openBtn.setVisibility(View.VISIBLE);
                        view.openBtn.setText(R.string.run_apk);
                        break;
                    }
                    case kSError: {
                        // An error hides the total size and replaces the downloaded size with red
                        // cached_video_error text at size 10. The bar stays at the percent
                        // reached, and the download button is shown.
                        if (totalSize > 0 && processSize > 0) {
                            progress = (int) (processSize * 1.0f / totalSize * 100);
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                        view.progressBar.setVisibility(View.VISIBLE);
                        view.progressBar.setProgress(progress);
                        view.totalSize.setVisibility(View.GONE);
                        view.processSize.setVisibility(View.VISIBLE);
                        view.processSize.setText(R.string.cached_video_error);
                        view.processSize.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                        view.processSize.setTextSize(10);

                        view.downloadBtn.setVisibility(View.VISIBLE);
                        view.waitingBtn.setVisibility(View.GONE);
                        view.pauseBtn.setVisibility(View.GONE);
                        view.openBtn.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Overwrites the presenter that onViewCreated created. The frameClick handler always calls
     * whatever is stored at click time.
     */
    @Override
    public void setPresenter(AppContract.DownloadPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Binds AppDetailBean rows from a list it does not copy. setAdapterData swaps the reference
     * without notifying, so the caller must call notifyDataSetChanged afterwards, as loadData
     * does.
     */
    private class InstalledListViewAdapter extends RecyclerView.Adapter<InstalledListViewAdapter.ViewHolder> {

        private List<AppDetailBean> list;
        public InstalledListViewAdapter() {}

        public void setAdapterData(List<AppDetailBean> listData){
            this.list = listData;
        }

        public List<AppDetailBean> getList(){
            return this.list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row views are looked up once in the ViewHolder constructor and reused each time
            // the holder is recycled.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appstore_download_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            AppDetailBean appStoreShortInfo = null;
            if(list != null){
                appStoreShortInfo = list.get(position);
                if(appStoreShortInfo != null){
                    // The icon is loaded through DownloadManager, with R.mipmap.app_default_icon
                    // passed for both of its resource arguments.
                    DownloadManager.getInstance().DisplayImage(appStoreShortInfo.getIcon(), viewHolder.appThumbnail, R.mipmap.app_default_icon, R.mipmap.app_default_icon);
                    viewHolder.appName.setText(appStoreShortInfo.getName());
                    // The tag holds the app id as an Integer. updateAppStatus compares it before
                    // drawing on this holder.
                    viewHolder.itemView.setTag(appStoreShortInfo.getId());
                    // Passes the status as an ordinal. setDownloadStatus re-reads the bean from
                    // the list by getAdapterPosition rather than using position.
                    viewHolder.setDownloadStatus(appStoreShortInfo.getAppStatus().ordinal());
                }
            }
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        /**
         * Has two click targets. A tap on the whole row runs onClick and opens the detail screen.
         * A tap on frameClick runs the download-action handler set in the constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public NetworkImageView appThumbnail;
            public TextView appName;
            /**
             * These private fields are still read by updateAppStatus, because Java lets the
             * enclosing fragment reach private members of its nested classes.
             */
            private TextView totalSize;
            private TextView processSize;
            private FrameLayout frameClick;

            public Button downloadBtn;
            public Button waitingBtn;
            public Button pauseBtn;
            private Button openBtn;
            private ProgressBar progressBar;

            public ViewHolder(View view) {
                super(view);
                appThumbnail = (NetworkImageView) view.findViewById(R.id.app_thumbnail);
                appName = (TextView) view.findViewById(R.id.app_name);
                totalSize = (TextView) view.findViewById(R.id.total_size);
                processSize = (TextView) view.findViewById(R.id.process_size);
                frameClick = (FrameLayout) view.findViewById(R.id.click);
                downloadBtn = (Button) view.findViewById(R.id.download_btn);
                waitingBtn = (Button) view.findViewById(R.id.waiting_btn);
                pauseBtn = (Button) view.findViewById(R.id.pause_btn);
                openBtn = (Button) view.findViewById(R.id.open_btn);
                progressBar = (ProgressBar) view.findViewById(R.id.progess_bar);
                view.setOnClickListener(this);
                frameClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is -1 (NO_POSITION) while the adapter's data is
                        // changing, and the list may have shrunk since binding. Both bounds are
                        // therefore checked before get.
                        int position = getAdapterPosition();
                        if(InstalledListViewAdapter.this.list == null)
                            return;
                        if(position < 0 || position >= InstalledListViewAdapter.this.list.size())
                            return;
                        AppDetailBean appDetailBean = InstalledListViewAdapter.this.list.get(position);
                        if(appDetailBean != null) {
                            AppDetailBean.AppStatus appStatus = appDetailBean.getAppStatus();
                            // When offline, only kSDownloadComplete and kSInstalled items go on.
                            // Every other status shows the connection toast and stops.
                            if (!NetworkHelper.isNetworkAvailable()) {
                                switch (appStatus) {
                                    case kSDownloadComplete:
                                    case kSInstalled:
                                        break;
                                    default:
                                        ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                        return;
                                }
                            }
                            // When the file is larger than the free internal storage, only
                            // kSPause, kSError and kSDefault are stopped, with a storage toast.
                            // For example, a paused 200 MB file with 150 MB free is stopped, while
                            // a complete one goes on.
                            long fileSize = appDetailBean.getFileSize();
                            if (fileSize > StorageHelper.getAvailableInternalMemorySize()) {//判断存储空间是否足够
                                switch (appStatus) {
                                    case kSPause:
                                    case kSError:
                                    case kSDefault:
                                        ToastCustom.makeText(getActivity(), R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                                        return;
                                }
                            }
                            boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);//是否开启仅在wifi环境下下载apk
                            // The statistics payload records the status ordinal, name and id as
                            // they are before the presenter acts.
                            AppDetailData appDetailData = new AppDetailData();
                            appDetailData.setAppStatus(appDetailBean.getAppStatus().ordinal());
                            appDetailData.setName(appDetailBean.getName());
                            appDetailData.setId(appDetailBean.getId());
                            // The action goes ahead when the wifi-only setting is off or wifi is
                            // available. The setting counts as on when it was never stored,
                            // because the read defaults to true.
                            if (!isChecked || (NetworkHelper.isWifiAvailable())) {
                                // The statistics event is posted before the presenter call, and
                                // the default branch below keeps the same order.
                                EventBus.getDefault().post(new AppItemBtnEvent(AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppPage, appDetailData, AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                                mPresenter.onItemOperatorAreaClick(appDetailBean.getId());
                            } else {
                                // On a non-wifi network with wifi-only set, not-started, paused and
                                // error items get a toast instead of downloading. All other states
                                // still go through.
                                switch (appStatus) {
                                    case kSDefault:
                                    case kSPause:
                                    case kSError:
                                        ToastCustom.makeText(getActivity(), R.string.network_download_tips, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        EventBus.getDefault().post(new AppItemBtnEvent(AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppPage, appDetailData, AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                                        mPresenter.onItemOperatorAreaClick(appDetailBean.getId());
                                        break;
                                }
                            }
                        }
                    }
                });
            }
            @Override
            public void onClick(View v) {
                // Uses the same position guards as the frameClick handler. onItemClick then does
                // the network check and the navigation, and the AppItemClick event is posted even
                // when onItemClick only showed the offline toast.
                int position = getAdapterPosition();
                if(InstalledListViewAdapter.this.list == null)
                    return;
                if(position < 0 || position >= InstalledListViewAdapter.this.list.size())
                    return;
                AppDetailBean appDetailBean = InstalledListViewAdapter.this.list.get(position);
                if(appDetailBean != null) {
                    onItemClick(appDetailBean.getId());
                    EventBus.getDefault().post(new AppPageStatisticEvent.AppItemClick(appDetailBean.getName(), appDetailBean.getId(), AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                }
            }

            // appStatus is the ordinal of AppDetailBean.AppStatus
            public void setDownloadStatus(int appStatus) {
                // The ordinal parameter chooses the branch, while sizes and the URL come from the
                // bean at the holder's position, so both must describe the same item. An ordinal
                // with no case leaves the row unchanged.
                int position = getAdapterPosition();
                if(InstalledListViewAdapter.this.list == null)
                    return;
                if(position < 0 || position >= InstalledListViewAdapter.this.list.size())
                    return;
                AppDetailBean appDetailBean = InstalledListViewAdapter.this.list.get(position);
                if(appDetailBean != null){
                    int progress = 0;
                    switch (appStatus) {
                        case 0:
                        // Ordinals 0 and 4 draw the same layout: the bar at the saved percent,
                        // grey sizes, and only the download button.
                        case 4: {
                            long downloadedSize = appDetailBean.getDownloadedSize();
                            long fileSize = appDetailBean.getFileSize();
                            if (fileSize > 0 && downloadedSize > 0) {
                                // For example, 25 MB downloaded of a 100 MB file gives 25. The cap
                                // at 100 covers a downloaded size larger than the file size.
                                progress = (int) (downloadedSize * 1.0f / fileSize * 100);
                            }
                            if (progress > 100) {
                                progress = 100;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                            totalSize.setVisibility(View.VISIBLE);
                            totalSize.setText(String.format("/%sMB", fileSize/1024/1024));
                            processSize.setVisibility(View.VISIBLE);
                            processSize.setText(String.format("%sMB", downloadedSize/1024/1024));
                            processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                            processSize.setTextSize(12);

                            downloadBtn.setVisibility(View.VISIBLE);
                            waitingBtn.setVisibility(View.GONE);
                            pauseBtn.setVisibility(View.GONE);
                            openBtn.setVisibility(View.GONE);
                            break;
                        }
                        // Ordinal 1 is drawn only when DownloadManager holds no task for the
                        // bean's URL. With a live task nothing is set here, so the row keeps its
                        // current widgets, and only updateAppStatus changes them.
                        case 1: {
                            if(DownloadManager.getInstance().getDownloadTask(appDetailBean.getDownloadUrl()) == null){
                                long downloadedSize = appDetailBean.getDownloadedSize();
                                long fileSize = appDetailBean.getFileSize();
                                if (fileSize > 0 && downloadedSize > 0) {
                                    progress = (int) (downloadedSize * 1.0f / fileSize * 100);
                                }
                                if (progress > 100) {
                                    progress = 100;
                                }
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB", fileSize/1024/1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(String.format("%sMB", downloadedSize/1024/1024));
                                processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSize.setTextSize(12);

                                downloadBtn.setVisibility(View.VISIBLE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBtn.setVisibility(View.GONE);
                            }
                            break;
                        }
                        // Ordinals 2 and 3 differ only in the open button's label, install_apk
                        // versus run_apk. The bar is hidden, and the downloaded-size field shows
                        // download_complete in the primary colour.
                        case 2: {
                            progressBar.setVisibility(View.GONE);
                            totalSize.setVisibility(View.VISIBLE);
                            totalSize.setText(String.format("/%sMB", appDetailBean.getFileSize()/1024/1024));
                            processSize.setVisibility(View.VISIBLE);
                            processSize.setText(R.string.download_complete);
                            processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                            processSize.setTextSize(12);

                            downloadBtn.setVisibility(View.GONE);
                            waitingBtn.setVisibility(View.GONE);
                            pauseBtn.setVisibility(View.GONE);
                            openBtn.setVisibility(View.VISIBLE);
                            openBtn.setText(R.string.install_apk);
                            break;
                        }
                        case 3: {
                            progressBar.setVisibility(View.GONE);
                            totalSize.setVisibility(View.VISIBLE);
                            totalSize.setText(String.format("/%sMB", appDetailBean.getFileSize()/1024/1024));
                            processSize.setVisibility(View.VISIBLE);
                            processSize.setText(R.string.download_complete);
                            processSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
                            processSize.setTextSize(12);

                            downloadBtn.setVisibility(View.GONE);
                            waitingBtn.setVisibility(View.GONE);
                            pauseBtn.setVisibility(View.GONE);
                            openBtn.setVisibility(View.VISIBLE);
                            openBtn.setText(R.string.run_apk);
                            break;
                        }
                        // Ordinal 5 depends on whether DownloadManager has a task for the URL.
                        // Without one, the row is drawn like ordinal 0, with the download button.
                        // With one, the bar is hidden and the waiting button shows beside the grey
                        // sizes.
                        case 5: {
                            long downloadedSize = appDetailBean.getDownloadedSize();
                            long fileSize = appDetailBean.getFileSize();
                            if(DownloadManager.getInstance().getDownloadTask(appDetailBean.getDownloadUrl()) == null){
                                if (fileSize > 0 && downloadedSize > 0) {
                                    progress = (int) (downloadedSize * 1.0f / fileSize * 100);
                                }
                                if (progress > 100) {
                                    progress = 100;
                                }
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB", fileSize/1024/1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(String.format("%sMB", downloadedSize/1024/1024));
                                processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSize.setTextSize(12);

                                downloadBtn.setVisibility(View.VISIBLE);
                                waitingBtn.setVisibility(View.GONE);
                                pauseBtn.setVisibility(View.GONE);
                                openBtn.setVisibility(View.GONE);
                            }else{
                                progressBar.setVisibility(View.GONE);
                                totalSize.setVisibility(View.VISIBLE);
                                totalSize.setText(String.format("/%sMB", appDetailBean.getFileSize()/1024/1024));
                                processSize.setVisibility(View.VISIBLE);
                                processSize.setText(String.format("%sMB", downloadedSize/1024/1024));
                                processSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSize.setTextSize(12);

                                downloadBtn.setVisibility(View.GONE);
                                waitingBtn.setVisibility(View.VISIBLE);
                                pauseBtn.setVisibility(View.GONE);
                                openBtn.setVisibility(View.GONE);
                            }

                            break;
                        }
                        // Ordinal 6 draws the same layout as the kSError branch of
                        // updateAppStatus: the bar kept, the total size hidden, red
                        // cached_video_error text at size 10, and the download button.
                        case 6: {
                            long downloadedSize = appDetailBean.getDownloadedSize();
                            long fileSize = appDetailBean.getFileSize();
                            if (fileSize > 0 && downloadedSize > 0) {
                                progress = (int) (downloadedSize * 1.0f / fileSize * 100);
                            }
                            if (progress > 100) {
                                progress = 100;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress);
                            totalSize.setVisibility(View.GONE);
                            processSize.setVisibility(View.VISIBLE);
                            processSize.setText(R.string.cached_video_error);
                            processSize.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                            processSize.setTextSize(10);

                            downloadBtn.setVisibility(View.VISIBLE);
                            waitingBtn.setVisibility(View.GONE);
                            pauseBtn.setVisibility(View.GONE);
                            openBtn.setVisibility(View.GONE);
                            break;
                        }
                    }

                }

            }
        }
    }
}
