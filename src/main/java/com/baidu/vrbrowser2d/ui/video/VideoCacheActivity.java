/*
 * Shows the cached-video list and serves as the list view of the shared VideoPresenter. onCreate
 * attaches this screen and asks for the cached list, and showVideos wraps the items in an inner
 * CommonAdapter. That adapter binds each row from the item's stored JSON and from
 * DownloadManager's status and sizes. toggleEditMode flips an edit mode in which rows show check
 * boxes instead of the play control. A per-position flag list, shared by the screen and the
 * adapter, records the selection; the select-all box, delete button and delete bar follow it, and
 * deleting asks the presenter to remove each chosen video. Outside edit mode a row tap runs
 * network, storage and Wi-Fi checks before handing the video to the presenter, while
 * updateItemStatus redraws one visible row when its download state changes.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.ui.videodetail.VideoDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both click interfaces itself: onClick serves the select-all box and the delete
 * button, and onItemClick serves taps on whole rows.
 */
public class VideoCacheActivity extends SimpleAppBarFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, VideoContract.VideoListView {
    private static final String TAG = "VideoCacheActivity";

    /**
     * Set from the VideoPresenter singleton in onCreate and replaceable through setPresenter or
     * bindPresenter; deletion, memory checks and play selection all go through it.
     */
    private VideoContract.Presenter presenter;

    /**
     * When true, rows show check boxes and hide the play control; toggleEditMode flips it and
     * refreshes the adapter so convert redraws the rows.
     */
    private boolean editMode = false;
    private ListView listView = null;
    private CheckBox selectAllCheckBox = null;
    private Button deleteButton = null;
    private TextView selectAllText = null;
    /**
     * One selection flag per adapter position; the adapter constructor refills it with false, and
     * deleteSelected removes entries in step with the data list so index i keeps referring to row
     * i.
     */
    private List<Boolean> checkedList = null;
    /**
     * Null until the first showVideos call; the click handlers, setDeleteLayoutVisible and
     * updateViewState dereference it, so they expect a list to have been shown.
     */
    private VideoCacheAdapter adapter = null;

    /**
     * Casts the argument to VideoContract.Presenter, so an object of any other type throws
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((VideoContract.Presenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.cache_offline_list_view);
        listView.setOnItemClickListener(this);

        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        deleteButton = (Button) findViewById(R.id.cache_offline_delete_btn);
        selectAllText = (TextView) findViewById(R.id.select_all_text_view);

        // The title starts on the same label that toggleEditMode sets when edit mode is turned
        // off.
        setTitle("编辑");

        bindClickListeners();

        // Attaching this screen before the load gives the shared presenter a VideoListView to call
        // back, such as showVideos.
        presenter = VideoPresenter.getInstance();
        presenter.attachListView(this);
        presenter.loadCachedVideoList();
    }

    @Override
    protected void onDestroy() {
        // Hands null to the shared presenter's attachListView in place of this screen before the
        // base teardown runs.
        VideoPresenter.getInstance().attachListView((VideoContract.VideoListView) null);
        super.onDestroy();
    }

    @Override
    protected void toggleEditMode() {
        // Each call flips the mode; entering it shows the delete bar with the delete button
        // disabled, and leaving it hides the bar and clears every selection.
        editMode = !editMode;
        if (editMode) {
            setTitle("完成");
            setDeleteLayoutVisible(true);
        }
        else {
            setTitle("编辑");
            setDeleteLayoutVisible(false);
        }
        // The adapter may not exist yet if no list has been shown; when it does, the refresh makes
        // convert swap check boxes and play controls on the visible rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_cache_offline_activity;
    }

    public void bindPresenter(VideoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Mutable holder whose constructor starts the path, url and name strings empty and progress
     * and total at zero, with the local-file flag taken from the argument.
     */
    private class CacheState {
        public boolean localFile;
        public String path;
        public String url;
        public String name;
        public int progress;
        public int total;
        public int index = 0;
        public int count = 0;
        public String title = "";
        public String subtitle = "";

        CacheState(boolean isLocalFile) {
            localFile = isLocalFile;
            path = "";
            url = "";
            name = "";
            progress = 0;
            total = 0;
        }
    }

    @Override
    public void showVideos(List data) {
        // A new adapter is built on every call. Its constructor resets checkedList to one
        // unchecked flag per item.
        adapter = new VideoCacheAdapter(this, data, R.layout.mine_cache_offline_list_item);
        listView.setAdapter(adapter);
        // An empty list hides the list layout and shows the empty-state layout; passing false for
        // the delete bar also closes it and clears the selection.
        updateViewState(!data.isEmpty(), false);
    }

    /**
     * Redraws only the row whose VideoInfo id equals id, using the same status-to-button mapping
     * as convert; it needs showVideos to have built the adapter first.
     */
    @Override
    public void updateItemStatus(int id, int status, long fileSize, long downloadSize) {
        // Update each view in list
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((VideoInfo) adapter.getItem(i)).getId() == id) {
                // Process specific listitem view
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                // getChildAt counts only the rows on screen, so adapter position i is shifted by
                // the first visible position; a row off screen gives null and the method returns
                // without changing anything.
                if (view == null) {
                    return;
                }
                Button downloadBtn = (Button) view.findViewById(R.id.download_btn);
                Button waitingBtn = (Button) view.findViewById(R.id.waiting_btn);
                Button pauseBtn = (Button) view.findViewById(R.id.pause_btn);
                Button playBtn = (Button) view.findViewById(R.id.play_btn);
                // Status 1 shows the pause button, 2 the play button, 4 the waiting button, and 0,
                // 3 and 5 the download button; any other value leaves the buttons as they were.
                switch (status) {
                    case 0: {
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        pauseBtn.setVisibility(View.VISIBLE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    }
                    case 3:
                    case 5: {
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }

                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.cache_offline_video_progess_bar);
                // The progress bar shows for statuses 1, 3 and 5 only and is hidden for every
                // other status.
                if ((status == 1)
                        || (status == 5)
                        || (status == 3)) {
                    progressBar.setVisibility(View.VISIBLE);
                    int process = 0;
                    // For example, 30 MB downloaded of 120 MB gives 0.25 × 100 = 25; a zero or
                    // negative size on either side leaves the bar at 0.
                    if ((fileSize > 0) && (downloadSize > 0)) {
                        process = (int)((downloadSize*1.0F/fileSize)*100);
                    }
                    progressBar.setProgress(process);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // Update the downloaded size text view
                TextView downloadedText = (TextView) view.findViewById(R.id.cache_offline_process_size);
                // Status 5 replaces the size text with the cached_video_error string in the
                // warning color and hides the total-size view; other statuses make the total
                // visible again.
                if (status == 5) {
                    downloadedText.setText(R.string.cached_video_error);
                    downloadedText.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                    downloadedText.setTextSize(10);
                    ((TextView) view.findViewById(R.id.cache_offline_total_size)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.cache_offline_total_size)).setVisibility(View.VISIBLE);
                    // Equal sizes, including both zero, show the complete text; otherwise whole
                    // megabytes are shown after integer division, so 5,500,000 bytes shows 5MB.
                    if (downloadSize == fileSize) {
                        downloadedText.setText(R.string.download_complete);
                        downloadedText.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                        downloadedText.setTextSize(12);
                    } else {
                        long sizeInMB = downloadSize / (1024 * 1024);
                        String strDownload = Long.toString(sizeInMB);
                        downloadedText.setText(strDownload + "MB");
                        downloadedText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                        downloadedText.setTextSize(12);
                    }
                }
            }
        }
    }

    /**
     * Registers this screen as click listener for the select-all box and the delete button; both
     * clicks are then handled in onClick.
     */
    private void bindClickListeners() {
        View view = findViewById(R.id.select_all);
        view.setOnClickListener(this);

        view = findViewById(R.id.cache_offline_delete_btn);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked here is the state
        // just chosen; the delete button follows it directly.
        if (v.getId() == R.id.select_all) {
            if (selectAllCheckBox.isChecked()) {
                adapter.selectAll();
                deleteButton.setEnabled(true);
            } else {
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.cache_offline_delete_btn) {
            // Removes the checked rows, refreshes, then keeps the delete bar open, switching to
            // the empty-state layout once no rows remain.
            adapter.deleteSelected(listView);
            adapter.notifyDataSetChanged();
            updateViewState(!adapter.getDataList().isEmpty(), true);
        }
    }

    /**
     * Binds VideoInfo rows and holds the selection helpers; it reads and writes the outer
     * checkedList and editMode instead of keeping its own copies.
     */
    public class VideoCacheAdapter extends CommonAdapter<VideoInfo> {

        private final List<VideoInfo> dataList;

        /**
         * Keeps the list it was given as dataList and resets checkedList to one false flag per
         * item, so any earlier selection is dropped.
         */
        VideoCacheAdapter(Context context, List<VideoInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            dataList = mDatas;
            if (checkedList == null) {
                checkedList = new ArrayList<>();
            }
            checkedList.clear();
            for (int i=0; i<dataList.size(); i++) {
                checkedList.add(i, false);
            }
        }

        public List<VideoInfo> getDataList() {
            return dataList;
        }

        /**
         * Both helpers set every flag and refresh the list so the boxes redraw; neither touches
         * the select-all box or the delete button, which callers set themselves.
         */
        public void selectAll() {
            for (int i=0; i<checkedList.size(); i++) {
                Logger.debug(TAG, String.format("set check box value in [SelectAllItem], val = %s, position = %d",
                        Boolean.toString(true), i));
                checkedList.set(i, true);
            }
            notifyDataSetChanged();
        }

        public void unselectAll() {
            for (int i=0; i<checkedList.size(); i++) {
                Logger.debug(TAG, String.format("set check box value in [UnselectAllItem], val = %s, position = %d",
                        Boolean.toString(false), i));
                checkedList.set(i, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Rebuilds a row on each bind: the VideoDetailBean is parsed from the item's JSON each
         * time, and the click listeners capture this bind's position and bean.
         */
        @Override
        public void convert(ViewHolder holder, final VideoInfo item) {
            final int position = holder.getPosition();

            Gson gson = new Gson();
            final VideoDetailBean detailBean = gson.fromJson(item.getJson(), VideoDetailBean.class);

            final CheckBox checkBox = (CheckBox) holder.getView(R.id.cache_offline_check_box);
            // The bounds check leaves the box as it was when the holder's position has no matching
            // flag.
            if (checkedList.size()>position && position>=0) {
                Logger.debug(TAG, String.format("get check box value in [holdItem], val = %s, position = %d",
                        Boolean.toString(checkedList.get(position)), position));
                checkBox.setChecked(checkedList.get(position));
            } else {
                Logger.debug(TAG, "invalid position value.");
            }
            // A click on the box passes the position captured at bind time to onCheckChanged; the
            // box has already toggled itself by then.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckChanged(checkBox, position);
                }
            });

            // set image
            NetworkImageView img = (NetworkImageView)holder.getView(R.id.cache_offline_net_image);
            // Uses the first entry of the big thumbnail list, so the bean is expected to carry at
            // least one.
            ImageLoader.getInstance().displayImage((String) detailBean.getBigThumbnails().get(0),
                    img,
                    R.drawable.video_grid_view_default_icon,
                    R.drawable.video_grid_view_default_icon);

            // 设置视频名称
            TextView tvName= (TextView) holder.getView(R.id.cache_offline_video_name);
            tvName.setText(detailBean.getName());

            // 设置文件大小
            long fileSize = VideoPresenter.getInstance().getFileSize(detailBean);
            long id = item.getId();
            long downloadSize = DownloadManager.getInstance().getDownloadedSize(id);
            final TextView tvFileSize= (TextView) holder.getView(R.id.cache_offline_total_size);
            // Integer division gives whole megabytes, so 125,829,120 bytes is shown as /120MB.
            int fileSizeInMB = (int) (fileSize / (1024 * 1024));
            tvFileSize.setText("/" + Integer.toString(fileSizeInMB) + "MB");


            final TextView tvDownloadSize = (TextView) holder.getView(R.id.cache_offline_process_size);
            int sizeInMb = (int)(downloadSize/(1024*1024));
            Logger.debug(TAG, "current downloaded size is " + sizeInMb + "MB");
            // Matching file size and downloaded size selects the complete text; any difference
            // shows the downloaded megabytes instead.
            if (fileSize == downloadSize) {
                tvDownloadSize.setText(R.string.download_complete);
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
            } else {
                tvDownloadSize.setText(Integer.toString(sizeInMb) + "MB");
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
            }

            FrameLayout clickBtn = (FrameLayout) holder.getView(R.id.click);
            Button downloadBtn = (Button) holder.getView(R.id.download_btn);
            Button waitingBtn = (Button) holder.getView(R.id.waiting_btn);
            Button pauseBtn = (Button) holder.getView(R.id.pause_btn);
            Button playBtn = (Button) holder.getView(R.id.play_btn);
            // Same mapping as updateItemStatus for statuses 1, 2 and 4; every other value, 0, 3
            // and 5 included, shows the download button.
            int currentStatus = DownloadManager.getInstance().getDownloadStatus(id);
            if (currentStatus == 1) {
                pauseBtn.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
            } else if (currentStatus == 2) {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            } else if (currentStatus == 4)  {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);

                // 错误处理：避免状态还是为等待下载，但是实际下载视频在手机存储或SD卡存储的状态出错
                boolean isStoragePhone = StorageHelper.getPhoneStorage();
                // When the storage location now reported by StorageHelper differs from the one
                // saved in the bean, the waiting row is shown as not started, and currentStatus
                // becomes 0, which also hides the progress bar below. The new flag is set only on
                // this freshly parsed bean, which the play listener captures.
                if(isStoragePhone != detailBean.getIsStoragePhone()){
                    currentStatus = 0;
                    pauseBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    waitingBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    detailBean.setIsStoragePhone(isStoragePhone);
                }
            } else {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
                // 记录当前的手机存储情况，以处理切换SD卡情况下，再次开始下载的情况
                boolean isStoragePhone = StorageHelper.getPhoneStorage();
                // This bean is the one the row's click listener later hands to handleItemPlay.
                detailBean.setIsStoragePhone(isStoragePhone);
            }

            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.cache_offline_video_progess_bar);
            // Integer math, for example 31,457,280 of 125,829,120 bytes gives 3,145,728,000 /
            // 125,829,120 = 25; a zero file size leaves the bar at 0.
            if ((currentStatus == 1) || currentStatus == 3 ||
                    currentStatus == 5) {
                progressBar.setVisibility(View.VISIBLE);
                int process = 0;
                if (fileSize != 0) {
                    process = (int)(DownloadManager.getInstance().getDownloadedSize(id) * 100 / fileSize);
                }
                progressBar.setProgress(process);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Edit mode swaps the play control for the check box; toggleEditMode's refresh is what
            // applies this to rows already on screen.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                clickBtn.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                clickBtn.setVisibility(View.VISIBLE);
            }

            clickBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemPlay(detailBean);
                }
            });
        }

        /**
         * Walks the flags from the last index down, so removing entry i does not shift indices
         * still to be visited; for flags [true, false, true] it removes 2, then 0. Every checked
         * row leaves both lists, but the presenter is asked to delete only when the bean has a
         * default download format.
         */
        public void deleteSelected(ListView listView) {
            Gson gson = new Gson();

            for (int i=checkedList.size()-1; i>=0; i--) {
                if (checkedList.get(i)) {
                    VideoInfo videoInfo = (VideoInfo) getItem(i);
                    if (videoInfo != null) {
                        VideoDetailBean bean = gson.fromJson(videoInfo.getJson(), VideoDetailBean.class);
                        VideoDetailBean.VideoFormat ftBean = bean.getDefaultDownloadFt();
                        if(ftBean != null) {
                            String downloadUrl = ftBean.getPlayUrl();
                            // Prefers the play URL and falls back to the full URL when the play
                            // URL is null.
                            if(downloadUrl == null) {
                                downloadUrl = ftBean.getFullUrl();
                            }
                            VideoCacheActivity.this.presenter.deleteCachedVideo(videoInfo.getId(), downloadUrl);
                        }
                    }

                    dataList.remove(i);
                    checkedList.remove(i);
                }
            }
        }
    }

    /**
     * Showing the bar keeps the delete button disabled until a row is checked; hiding it unchecks
     * select-all and clears every flag. Nothing happens when the layout is not found.
     */
    private void setDeleteLayoutVisible(boolean bShow) {
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (bShow) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
            } else {
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
            }
        }
    }

    /**
     * Chooses between the list and the empty-state layout, opens or closes the delete bar, and
     * enables the select-all box, its label and the delete button only while there is a list.
     */
    private void updateViewState(boolean bShowList, boolean bShowDeleteLayout) {
        LinearLayout listViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(bShowList ? View.VISIBLE : View.GONE);
        }

        LinearLayout textViewNoCachedVideo = (LinearLayout) findViewById(R.id.text_no_cached_video);
        if (textViewNoCachedVideo != null) {
            textViewNoCachedVideo.setVisibility(bShowList ? View.GONE : View.VISIBLE);
        }

        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (bShowDeleteLayout) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                // Closing the bar also clears the select-all box and every flag, and disables the
                // delete button.
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
        }

        // An empty list puts the title back on its non-edit label; editMode itself is not changed
        // here.
        if (!bShowList) {
            setTitle("编辑");
        }

        setContentVisible(bShowList);
        selectAllCheckBox.setEnabled(bShowList);
        // Runs after the branch above, so with a non-empty list the delete button ends enabled
        // even when nothing is selected.
        deleteButton.setEnabled(bShowList);
        selectAllText.setEnabled(bShowList);
    }

    /**
     * 返回用于播放的视频URL
     * 如果已经缓存了该视频，那么优先使用本地URL
     */
    private String resolvePlayUrl(VideoDetailBean detailBean) {
        // Each format, from the last to the first, overwrites playUrl, so the result comes from
        // the earliest non-null format: with formats [A, B], B is examined first and A's URL is
        // returned. A null format list gives the empty string.
        String playUrl = "";
        if (detailBean.getFt() == null) {
            return playUrl;
        }

        for (int i = detailBean.getFt().size() - 1; i >= 0; i--) {
            VideoDetailBean.VideoFormat ftBean = (VideoDetailBean.VideoFormat) detailBean.getFt().get(i);
            if (ftBean == null) {
                continue;
            }
            short typeValue = ftBean.getTypeValue();
            // A format resolves to local storage only when its type is nonzero, the download
            // status for this id is 2 and the recorded format type matches; otherwise its remote
            // play URL is used.
            if ((typeValue != 0)
                    && (2 == DownloadManager.getInstance().getDownloadStatus(detailBean.getId()))
                    && (typeValue == DownloadManager.getInstance().getVideoFormatType(detailBean.getId()))) {
                // 本地缓存视频路径
                String downloadUrl = ftBean.getPlayUrl();
                downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

                boolean bIsStoragePhone = detailBean.getIsStoragePhone();
                // The HLS path is set from the bean's storage flag before resolveSavePath fills
                // the three builders.
                StorageHelper.setHLSPath(bIsStoragePhone);

                StringBuilder fullSavePath = new StringBuilder("");
                StringBuilder videoUrl = new StringBuilder("");
                StringBuilder saveDir = new StringBuilder("");
                CommonModelEntry.getInstance().getTsDownloadManager().resolveSavePath(detailBean, saveDir, fullSavePath, videoUrl, false);
                playUrl = fullSavePath.toString();
                if (FileHelper.isFileExists(fullSavePath.toString())) {
                    playUrl = String.format("file://%s", fullSavePath.toString());
                }
            } else {
                playUrl = ftBean.getPlayUrl();
            }
        }

        return playUrl;
    }

    /**
     * Starts VideoDetailActivity with the given list under videoCacheList and pageFrom set to 10.
     */
    @Override
    public void openCachedVideoDetail(ArrayList<String> detailDataList) {
        Intent intent = new Intent(this, VideoDetailActivity.class);
        intent.putExtra("pageFrom", 10);
        intent.putStringArrayListExtra("videoCacheList", detailDataList);
        startActivity(intent);
    }

    /**
     * Types FULL_3D_LR, FULL_3D_TB and FULL_2D give activityFrom 3, any other type 4, and a null
     * type leaves -1. The scene JSON from UnityDataConverter travels as the param string, and the
     * bundle is posted on the default EventBus as an OpenUnityEvent tagged with the video-cache
     * source; a null bean only logs.
     */
    @Override
    public void showVideo(VideoDetailBean detailData) {
        if (detailData != null) {
            int activityFrom = -1;
            String strType = detailData.getType();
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
            bundle.putString("titleFrom", detailData.getName());

            JsonObject jsonObject = new JsonObject();
            UnityDataConverter.fillVideoScene(detailData, jsonObject);

            Logger.debug(TAG, jsonObject.toString());

            bundle.putString("param", jsonObject.toString());
            EventBus.getDefault().post(new OpenUnityEvent(this, bundle, CommonStatisticEvent.EnterUnity.Source.kVideoCache));
        } else {
            Logger.debug(TAG,"play button clicked! Detail video info is null.");
        }
    }

    /**
     * Checks run in order and the first that fails shows a toast and stops: offline allows only
     * status 2, a failed memory check blocks statuses 0, 3 and 5, and with the Wi-Fi-only
     * preference on, which defaults to true, status 3 is blocked off Wi-Fi. The status is read
     * once, so all checks see the same value, and only when none blocks does the presenter receive
     * the bean.
     */
    private void handleItemPlay(final VideoDetailBean detailBean) {
        short statusInDb = DownloadManager.getInstance().getDownloadStatus(detailBean.getId());

        boolean isChecked = ConfigManager.getInstance().getBoolean(PrefKeys.cacheOnlyWhenWifi, true);
        if (!NetworkUtils.isNetworkConnected()) {
            switch (statusInDb) {
                case 2:
                    break;
                default:
                    TipToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                    return;
            }
        }

        VideoContract.Presenter.EMemoryCheck eRes = presenter.checkMemory(detailBean);
        if (eRes != VideoContract.Presenter.EMemoryCheck.E_MEMORY_CHECK_OK) {
            switch (statusInDb) {
                case 0:
                case 3:
                case 5:
                    TipToast.makeText(this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
            }
        }

        if (isChecked && !NetworkUtils.isWifiConnected() && statusInDb == 3) {
            TipToast.makeText(this, R.string.network_download_tips, Toast.LENGTH_SHORT).show();
        } else {
            presenter.onVideoSelected(detailBean);
        }
    }

    /**
     * In edit mode a row tap inverts the stored flag through the row's check box and reuses
     * onCheckChanged; otherwise the item's JSON is parsed and, when not null, goes through the
     * same checks as the play control.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cache_offline_check_box);
            if (checkBox != null) {
                if (checkedList.size() > position && position >= 0) {
                    Logger.debug(TAG, String.format("get check box value in [holdItem], val = %s, position = %d",
                            Boolean.toString(checkedList.get(position)), position));
                    checkBox.setChecked(!checkedList.get(position));
                    onCheckChanged(checkBox, position);
                } else {
                    Logger.debug(TAG, "invalid position value.");
                }
            }
        } else {
            VideoInfo item = (VideoInfo)parent.getAdapter().getItem(position);
            if(item != null) {
                Gson gson = new Gson();
                VideoDetailBean detailBean = gson.fromJson(item.getJson(), VideoDetailBean.class);
                if (detailBean != null) {
                    handleItemPlay(detailBean);
                }
            }
        }
    }

    /**
     * Copies the box state into checkedList, then checks select-all exactly when every flag is set
     * and unchecks it otherwise. The delete button is enabled when this box is checked and
     * disabled once no flag remains set.
     */
    private void onCheckChanged(CheckBox checkBox, int position) {
        Logger.debug(TAG, String.format("set check box value in [onClick], val = %s, position = %d",
                Boolean.toString(checkBox.isChecked()), position));
        checkedList.set(position, checkBox.isChecked());
        if (checkBox.isChecked()) {
            deleteButton.setEnabled(true);
        }
        boolean bCBChecked = selectAllCheckBox.isChecked();
        boolean bAllItemSelected = true;
        for (int i=0; i<checkedList.size(); i++) {
            if (!checkedList.get(i)) {
                bAllItemSelected = false;
                break;
            }
        }
        Logger.debug(TAG, String.format("current bCBSelected is %d, bAllItemSelected is %d", bCBChecked?1:0, bAllItemSelected?1:0));
        if (bCBChecked) {
            if (!bAllItemSelected) {
                selectAllCheckBox.setChecked(false);
            }
        } else {
            if (bAllItemSelected) {
                selectAllCheckBox.setChecked(true);
            }
        }
        boolean bAllItemUnSelected = true;
        for (int i=0; i<checkedList.size(); i++) {
            if (checkedList.get(i)) {
                bAllItemUnSelected = false;
                break;
            }
        }
        if (bAllItemUnSelected) {
            deleteButton.setEnabled(false);
        }
    }
}
