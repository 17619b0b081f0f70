/*
 * Shows the list of cached videos, keeps each row's buttons, sizes and progress in step with
 * download status, and lets the user select rows to delete or act on one row. The activity is the
 * view for a shared presenter: onCreate registers it and asks for data, the presenter answers
 * through setAdapter, setDownloadStatus and switchToUnityActivity, and onDestroy clears the
 * registration. The inner adapter builds each row from a VideoInfo's stored JSON plus sizes and
 * status read from the database. It also keeps a list of check flags parallel to its data list.
 * One edit-mode flag decides whether rows show a checkbox or an action button, and the select-all
 * box, delete button and delete bar are kept consistent with those flags.
 */
package com.baidu.vrbrowser.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoCacheActivity extends SimpleAppBarActivity implements VideoContract.VideoCachedView, View.OnClickListener {

    private String TAG = this.getClass().getSimpleName();

    /**
     * True while the list is in edit mode. holdItem reads it on every bind, so a toggle only
     * reaches the rows after the adapter is told its data changed.
     */
    private boolean editStatus = false;

    private ListView mLVCachedVideos = null;

    private CheckBox mCBSelectAll = null;

    private Button mDeleteBtn = null;

    private TextView mTVSelectAll = null;

    /**
     * Assigned only in setAdapter, when the presenter delivers the cached list.
     */
    private VideoCachedViewAdapter mAdapter = null;

    /**
     * Taken from the shared presenter instance in onCreate, and setPresenter can replace it. The
     * row click listener and deleteSelectedItems call through this field.
     */
    private VideoContract.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // These fields are filled before the presenter calls below, so setAdapter and
        // updateLayoutStatus find them set whenever they run.
        mLVCachedVideos = (ListView) findViewById(R.id.cache_offline_list_view);
        mCBSelectAll = (CheckBox) findViewById(R.id.select_all);
        mDeleteBtn = (Button) findViewById(R.id.cache_offline_delete_btn);
        mTVSelectAll = (TextView) findViewById(R.id.select_all_text_view);

        // Starts with the same action text that onActionClicked restores when leaving edit mode.
        setActionText("编辑");
        setupClickListener();

        // The view is attached before setupVideoCachedData is called, so that call already has
        // this activity registered as its cached-video view.
        mPresenter = VideoPresenter.getInstance();
        mPresenter.setVideoCachedView(this);
        mPresenter.setupVideoCachedData();
    }

    @Override
    protected void onDestroy() {
        // Clears the registration made in onCreate on the same shared instance, so the presenter
        // keeps no reference to this activity once it is destroyed.
        VideoPresenter.getInstance().setVideoCachedView(null);

        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_cache_offline_activity;
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onActionClicked() {
        // Entering edit mode shows the delete bar with delete disabled. Leaving it hides the bar
        // and clears every selection through updateDeleteLayout.
        editStatus = !editStatus;
        if (editStatus) {
            setActionText("完成");
            updateDeleteLayout(true);
        } else {
            setActionText("编辑");
            updateDeleteLayout(false);
        }
        // Rebinding is what swaps each row between checkbox and action button, since holdItem
        // reads editStatus.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setAdapter(List data) {
        // Replaces any earlier adapter, so the check flags start all false for the new list.
        mAdapter = new VideoCachedViewAdapter(VideoCacheActivity.this, data, R.layout.mine_cache_offline_list_item);
        mLVCachedVideos.setAdapter(mAdapter);

        // An empty list shows the no-videos text instead of the list. The delete bar is always
        // hidden here, which also clears selections.
        updateLayoutStatus(!data.isEmpty(), false);
    }

    /**
     * Finds the row whose VideoInfo id matches and updates its widgets directly instead of
     * rebinding the whole list. Statuses 1, 2 and 4 set the buttons the same way holdItem does,
     * statuses 0, 3 and 5 show the download button, and any other value leaves the buttons as they
     * are.
     */
    @Override
    public void setDownloadStatus(int videoId, int status, long fileSize, long downloadSize) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (((VideoInfo) mAdapter.getItem(i)).getId() == videoId) {
                // child views only cover the visible rows, so translate the adapter index
                View view = mLVCachedVideos.getChildAt(i - mLVCachedVideos.getFirstVisiblePosition());
                // For example, with the first visible position at 10, adapter index 12 is child 2.
                // An off-screen row gives a null child and the method returns, so the row is drawn
                // from the database on its next bind.
                if (view == null)
                    return;

                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (viewHolder != null) {
                    viewHolder.getPosition();
                }

                Button downloadBtn = (Button) view.findViewById(R.id.download_btn);
                Button waitingBtn = (Button) view.findViewById(R.id.waiting_btn);
                Button pauseBtn = (Button) view.findViewById(R.id.pause_btn);
                Button playBtn = (Button) view.findViewById(R.id.play_btn);
                switch (status) {
                    case 0:
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    case 1:
                        pauseBtn.setVisibility(View.VISIBLE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    case 2:
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                        waitingBtn.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    case 3:
                    case 5:
                        pauseBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        waitingBtn.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.cache_offline_video_progess_bar);
                // The bar shows for statuses 1, 3 and 5. The percentage uses float division and
                // stays 0 when either size is not positive; for example, 30 MB of 120 MB gives 25.
                if (status == 1 || status == 5 || status == 3) {
                    progressBar.setVisibility(View.VISIBLE);
                    int process = 0;
                    if (fileSize > 0 && downloadSize > 0)
                        process = (int) (downloadSize * 1.0f / fileSize * 100);
                    progressBar.setProgress(process);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                TextView downloadedText = (TextView) view.findViewById(R.id.cache_offline_process_size);
                // Status 5 shows an error text in the warning color and hides the total size with
                // INVISIBLE, which keeps its space in the row.
                if (status == 5) {
                    downloadedText.setText(R.string.cached_video_error);
                    downloadedText.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                    downloadedText.setTextSize(10);
                    TextView fileSizeText = (TextView) view.findViewById(R.id.cache_offline_total_size);
                    fileSizeText.setVisibility(View.INVISIBLE);
                } else {
                    TextView fileSizeText = (TextView) view.findViewById(R.id.cache_offline_total_size);
                    fileSizeText.setVisibility(View.VISIBLE);
                    // Equal sizes show the completion text. Otherwise the downloaded size is shown
                    // in whole megabytes, truncated, so 1.5 MB shows as 1MB.
                    if (downloadSize == fileSize) {
                        downloadedText.setText(R.string.download_complete);
                        downloadedText.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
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
     * Both listeners route to onClick below, which tells the two views apart by id.
     */
    private void setupClickListener() {
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.cache_offline_delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The select-all checkbox has already toggled itself when this runs. A now-checked box
        // selects every row and enables delete; an unchecked one clears them all and disables
        // delete.
        if (v.getId() == R.id.select_all) {
            if (mCBSelectAll.isChecked()) {
                mAdapter.SelectAllItem();
                mDeleteBtn.setEnabled(true);
            } else {
                mAdapter.UnselectAllItem();
                mDeleteBtn.setEnabled(false);
            }
            mAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.cache_offline_delete_btn) {
            // Items and their check flags are removed together, then the layout is refreshed with
            // the delete bar kept visible. If nothing remains, the list gives way to the no-videos
            // text and the select-all controls are disabled.
            mAdapter.deleteSelectedItems(mLVCachedVideos);
            mAdapter.notifyDataSetChanged();
            updateLayoutStatus(!mAdapter.GetCurrentListData().isEmpty() ? true : false, true);
        }
    }

    /**
     * Shows or hides the edit-mode delete bar. Showing it disables delete until a row is checked.
     * Hiding it unchecks select-all and clears every row flag, so leaving edit mode keeps no
     * selection. Nothing happens if the layout has no such bar.
     */
    private void updateDeleteLayout(boolean bShow) {
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (bShow) {
                deleteLayout.setVisibility(View.VISIBLE);
                mDeleteBtn.setEnabled(false);
            } else {
                deleteLayout.setVisibility(View.GONE);
                mCBSelectAll.setChecked(false);
                mAdapter.UnselectAllItem();
            }
        }
    }

    /**
     * 用于判断是否显示缓存列表页还是没有已缓存视频的页面
     * bShowList 是否显示ListView缓存列表页，true 显示缓存列表页，false 显示没有已缓存视频的页面
     * bShowDeleteLayout 是否显示删除的component界面，true 显示删除的component界面，false 编辑完成后不显示该删除的component界面
     */
    private void updateLayoutStatus(boolean bShowList, boolean bShowDeleteLayout) {
        LinearLayout listViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(bShowList ? View.VISIBLE : View.GONE);
        }

        TextView textViewNoCachedVideo = (TextView) findViewById(R.id.text_no_cached_video);
        if (textViewNoCachedVideo != null) {
            textViewNoCachedVideo.setVisibility(bShowList ? View.GONE : View.VISIBLE);
        }

        // When the bar is hidden, selections are reset the same way as in updateDeleteLayout, and
        // delete is disabled.
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (bShowDeleteLayout) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                mCBSelectAll.setChecked(false);
                mAdapter.UnselectAllItem();
                mDeleteBtn.setEnabled(false);
            }
        }

        // This runs last, so for a non-empty list it overrides the disable above and enables
        // delete, select-all and its label.
        if (bShowList == false) {
            mCBSelectAll.setEnabled(false);
            mDeleteBtn.setEnabled(false);
            mTVSelectAll.setEnabled(false);
        } else {
            mCBSelectAll.setEnabled(true);
            mDeleteBtn.setEnabled(true);
            mTVSelectAll.setEnabled(true);
        }
    }

    /**
     * Builds the intent for the landscape guide activity, carrying a JSON parameter that describes
     * the video and each of its formats. A null detail only logs.
     */
    @Override
    public void switchToUnityActivity(VideoDetailBean detailData) {
        if (detailData != null) {
            Intent intent = new Intent(this, LandscapeSwitchGuideActivity.class);

            // activityFrom is 3 for the three full types listed, 4 for any other type, and stays
            // -1 when the type is null.
            int activityFrom = -1;
            String strType = detailData.getType();
            if (null != strType) {
                if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                    activityFrom = 3;
                } else {
                    activityFrom = 4;
                }
            }
            intent.putExtra("activityFrom", activityFrom);
            intent.putExtra("titleFrom", detailData.getName());

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("scene", "VideoScene");
            jsonObject.addProperty("id", detailData.getId());
            jsonObject.addProperty("name", detailData.getName());
            jsonObject.addProperty("type", detailData.getType());

            // A null category is sent as an empty string, so the property is always present.
            String category = detailData.getCategory();
            if (category == null)
                category = "";

            jsonObject.addProperty("category", category);

            JsonArray jsonArrayBigThumbnials = new JsonArray();
            for (int i = 0; i < detailData.getBigThumbnails().size(); i++) {
                jsonArrayBigThumbnials.add(detailData.getBigThumbnails().get(i));
            }
            jsonObject.add("bigThumbnails", jsonArrayBigThumbnials);

            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < detailData.getFt().size(); i++) {
                JsonObject ftJsonObject = new JsonObject();
                ftJsonObject.addProperty("id", detailData.getFt().get(i).getId());
                ftJsonObject.addProperty("movieId", detailData.getFt().get(i).getMovieId());
                ftJsonObject.addProperty("type", detailData.getFt().get(i).getType());

                // Maps this format's type text to 1 for HIGH, 2 for LOW and 0 otherwise. Any HIGH
                // format also marks the top-level ftType as HIGH; the check after the loop
                // defaults it to LOW.
                int ftType = 0;
                String type = detailData.getFt().get(i).getType();
                if (type.equals("HIGH")) {
                    ftType = 1;
                    jsonObject.addProperty("ftType", "HIGH");
                } else if (type.equals("LOW"))
                    ftType = 2;

                boolean isLocalFile = false;
                String playUrl = "";
                if (ftType != 0) {
                    // The local URL is used only when this video's database status is 2 and its
                    // stored format type equals this format's. Every other case, including types
                    // other than HIGH and LOW, keeps the remote play URL.
                    if (2 == DBHelper.getInstance().queryVideoStatusFromDB(detailData.getId()) && ftType == DBHelper.getInstance().queryVideoFtTypeFromDB(detailData.getId())) {
                        String strPlayUrl = detailData.getFt().get(i).getPlayUrl();
                        String strM3u8FileName = strPlayUrl.substring(strPlayUrl.lastIndexOf("/") + 1);
                        String strIp = "http://127.0.0.1";
                        int port = 8081;
                        playUrl = String.format("%s:%d/%d/%d/%s", strIp, port, detailData.getId(), ftType, strM3u8FileName);
                        isLocalFile = true;
                    } else {
                        playUrl = detailData.getFt().get(i).getPlayUrl();
                    }
                } else {
                    playUrl = detailData.getFt().get(i).getPlayUrl();
                }

                ftJsonObject.addProperty("isLocalFile", isLocalFile);
                ftJsonObject.addProperty("playUrl", playUrl);

                ftJsonObject.addProperty("fullUrl", detailData.getFt().get(i).getFullUrl());
                ftJsonObject.addProperty("fileSize", detailData.getFt().get(i).getFileSize());
                ftJsonObject.addProperty("fileHash", detailData.getFt().get(i).getFileHash());
                ftJsonObject.addProperty("width", detailData.getFt().get(i).getWidth());
                ftJsonObject.addProperty("height", detailData.getFt().get(i).getHeight());
                try {
                    jsonArray.add(ftJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without any HIGH format, the top-level ftType is LOW.
            if (!jsonObject.has("ftType"))
                jsonObject.addProperty("ftType", "LOW");

            jsonObject.add("Fts", jsonArray);

            // The whole description travels as one JSON string in the param extra, alongside
            // activityFrom and titleFrom.
            intent.putExtra("param", jsonObject.toString());
            LogUtils.d(TAG, jsonObject.toString());

            startActivity(intent);
        } else {
            LogUtils.d(TAG, "play button clicked! Detail video info is null.");
        }
    }

    /**
     * Adapter for the cached rows. checkStatus is kept parallel to mListData with one flag per
     * index, so any removal has to drop both entries at the same index.
     */
    public class VideoCachedViewAdapter extends BaseAbsAdapter<VideoInfo> {
        private List<Boolean> checkStatus = null;

        private List<VideoInfo> mListData;

        /**
         * Returns the adapter's own list reference, which deleteSelectedItems shrinks. The caller
         * in onClick checks it for emptiness after a delete.
         */
        public List<VideoInfo> GetCurrentListData() {
            return mListData;
        }

        /**
         * Sets every flag and rebinds. The caller in onClick enables the delete button itself.
         */
        public void SelectAllItem() {
            for (int i = 0; i < checkStatus.size(); i++) {
                LogUtils.d(TAG, String.format("set check box value in [SelectAllItem], val = %s, position = %d", Boolean.toString(true), i));
                checkStatus.set(i, true);
            }
            notifyDataSetChanged();
        }

        public void UnselectAllItem() {
            for (int i = 0; i < checkStatus.size(); i++) {
                LogUtils.d(TAG, String.format("set check box value in [UnselectAllItem], val = %s, position = %d", Boolean.toString(false), i));
                checkStatus.set(i, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Every row starts unchecked, with one flag per data item, so flag indices match item
         * positions.
         */
        VideoCachedViewAdapter(Context context, List<VideoInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);

            mListData = mDatas;
            if (checkStatus == null)
                checkStatus = new ArrayList<>();

            for (int i = 0; i < mListData.size(); i++)
                checkStatus.add(i, false);
        }

        /**
         * Binds one row by parsing the VideoInfo's stored JSON into a VideoDetailBean, then
         * filling image, name, sizes, buttons and progress from that bean, the presenter and the
         * database. This runs on every bind, so the database is read each time a row is drawn.
         */
        @Override
        public void holdItem(ViewHolder holder, final VideoInfo item) {

            // position indexes checkStatus. An out-of-range position only logs and leaves the
            // checkbox as the reused row view had it.
            final int position = holder.getPosition();

            Gson gson = new Gson();
            final VideoDetailBean detailBean = gson.fromJson(item.getJson(), VideoDetailBean.class);

            final CheckBox checkBox = (CheckBox) holder.getView(R.id.cache_offline_check_box);
            if (checkStatus.size() > position && position >= 0) {
                LogUtils.d(TAG, String.format("get check box value in [holdItem], val = %s, position = %d", Boolean.toString(checkStatus.get(position)), position));
                checkBox.setChecked(checkStatus.get(position));
            } else {
                LogUtils.d(TAG, "invalid position value.");
            }
            // The listener stores the flag for this position, then keeps the select-all box and
            // delete button in step. Select-all becomes checked only when every flag is set and
            // unchecked as soon as one is not, and delete is disabled once no flag is set.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(TAG, String.format("set check box value in [onClick], val = %s, position = %d", Boolean.toString(checkBox.isChecked()), position));
                    checkStatus.set(position, checkBox.isChecked());
                    if (checkBox.isChecked())
                        mDeleteBtn.setEnabled(true);

                    boolean bCBChecked = mCBSelectAll.isChecked();
                    boolean bAllItemSelected = true;
                    for (int i = 0; i < checkStatus.size(); i++) {
                        if (!checkStatus.get(i)) {
                            bAllItemSelected = false;
                            break;
                        }
                    }
                    LogUtils.d(TAG, String.format("current bCBSelected is %d, bAllItemSelected is %d", (bCBChecked ? 1 : 0), (bAllItemSelected ? 1 : 0)));
                    if (bCBChecked == true) {
                        if (bAllItemSelected == false)
                            mCBSelectAll.setChecked(false);
                    } else {
                        if (bAllItemSelected == true)
                            mCBSelectAll.setChecked(true);
                    }

                    boolean bAllItemUnSelected = true;
                    for (int i = 0; i < checkStatus.size(); i++) {
                        if (checkStatus.get(i)) {
                            bAllItemUnSelected = false;
                            break;
                        }
                    }
                    if (bAllItemUnSelected == true)
                        mDeleteBtn.setEnabled(false);
                }
            });

            NetworkImageView img = (NetworkImageView) holder.getView(R.id.cache_offline_net_image);
            // Only the first big thumbnail is shown, with the same default icon passed for both
            // fallback image arguments.
            DownloadManager.getInstance().DisplayImage(detailBean.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            TextView tvName = (TextView) holder.getView(R.id.cache_offline_video_name);
            tvName.setText(detailBean.getName());

            // The total size comes from the presenter and the downloaded size from the database.
            // The labels divide by 1024*1024 and truncate; for example, 157286400 shows as /150MB.
            long fileSize = VideoPresenter.getInstance().getFileSize(detailBean);
            long videoId = item.getId();
            long downloadSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoId);

            TextView tvFileSize = (TextView) holder.getView(R.id.cache_offline_total_size);
            int fileSizeInMB = (int) (fileSize / (1024 * 1024));
            tvFileSize.setText("/" + Integer.toString(fileSizeInMB) + "MB");

            TextView tvDownloadSize = (TextView) holder.getView(R.id.cache_offline_process_size);
            int sizeInMb = (int) (downloadSize / (1024 * 1024));
            LogUtils.d(TAG, "current downloaded size is " + sizeInMb + "MB");
            // Equal sizes show the completion text in the primary color. Otherwise the downloaded
            // megabytes are shown in the plain text color.
            if (fileSize == downloadSize) {
                tvDownloadSize.setText(R.string.download_complete);
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_2FDC9D_Primary));
            } else {
                tvDownloadSize.setText(Integer.toString(sizeInMb) + "MB");
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
            }

            FrameLayout clickBtn = (FrameLayout) holder.getView(R.id.click);
            Button downloadBtn = (Button) holder.getView(R.id.download_btn);
            Button waitingBtn = (Button) holder.getView(R.id.waiting_btn);
            Button pauseBtn = (Button) holder.getView(R.id.pause_btn);
            Button playBtn = (Button) holder.getView(R.id.play_btn);
            // Status 1 shows pause, 2 shows play, 4 shows waiting, and every other value shows the
            // download button, as setDownloadStatus does for those statuses.
            int currentStatus = DBHelper.getInstance().queryVideoStatusFromDB(videoId);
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
            } else if (currentStatus == 4) {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
            } else {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
            }


            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.cache_offline_video_progess_bar);
            // Progress uses integer math on long values: 30 MB of 120 MB gives 25, and the value
            // stays 0 when the total is zero. The downloaded size is queried from the database
            // again here.
            if (currentStatus == 1
                    || currentStatus == 3
                    || currentStatus == 5) {
                progressBar.setVisibility(View.VISIBLE);
                int process = 0;
                if (fileSize != 0)
                    process = (int) (DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoId) * 100 / fileSize);
                progressBar.setProgress(process);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Edit mode swaps the action button for the checkbox, so row actions are hidden while
            // rows are being selected.
            if (editStatus) {
                checkBox.setVisibility(View.VISIBLE);
                clickBtn.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                clickBtn.setVisibility(View.VISIBLE);
            }

            clickBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read from the database at click time, not taken from when the
                    // row was bound.
                    short statusInDb = DBHelper.getInstance().queryVideoStatusFromDB(detailBean.getId());

                    boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                    // When offline, only status 2 goes on. Every other status shows the connection
                    // failure toast and stops.
                    if (NetworkHelper.isNetworkAvailable() == false) {
                        switch (statusInDb) {
                            case 2:
                                break;
                            default:
                                ToastCustom.makeText(VideoCacheActivity.this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                        }
                    }
                    long fileSize = mPresenter.getFileSize(detailBean);
                    // When the total size exceeds free internal storage, statuses 0, 3 and 5 stop
                    // with the storage toast; other statuses go on.
                    if (fileSize > StorageHelper.getAvailableInternalMemorySize()) {
                        switch (statusInDb) {
                            case 0:
                            case 3:
                            case 5:
                                ToastCustom.makeText(VideoCacheActivity.this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                                return;
                        }
                    }

                    // With the Wi-Fi-only preference on (it defaults to true), no Wi-Fi and status
                    // 3, the user gets the network tip instead of the action. Every other case
                    // goes to the presenter.
                    if (isChecked && !NetworkHelper.isWifiAvailable() && statusInDb == 3) {
                        ToastCustom.makeText(VideoCacheActivity.this, R.string.network_download_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        mPresenter.OnCachedItemBtnStatusClicked(detailBean);
                    }
                }
            });
        }

        /**
         * Deletes every checked row. For an item whose JSON has at least one format, the presenter
         * deletes the database entry keyed by its id and the first format's full URL. The row and
         * its flag are removed either way, and the caller notifies the adapter afterwards.
         */
        public void deleteSelectedItems(ListView listView) {
            Gson gson = new Gson();
            VideoDetailBean bean = null;
            String downloadUrl = "";

            // For example, with rows 1 and 3 of five checked, removing 3 first leaves index 1 on
            // the same item. Ascending order would remove row 1 first and shift the old row 3 to
            // index 2.
            for (int i = checkStatus.size() - 1; i >= 0; i--) {   //should reverse the deleting sequence between listdata and checkdata
                if (true == checkStatus.get(i)) {
                    VideoInfo videoInfo = ((VideoInfo) getItem(i));
                    if (videoInfo != null) {
                        bean = gson.fromJson(videoInfo.getJson(), VideoDetailBean.class);
                        List<VideoDetailBean.FtBean> ftBean = null;
                        if (bean != null) {
                            ftBean = bean.getFt();
                        }
                        if (ftBean != null && ftBean.size() > 0) {
                            downloadUrl = ftBean.get(0).getFullUrl();
                            mPresenter.deleteOneDbItem(videoInfo.getId(), downloadUrl);
                        }
                    }

                    mListData.remove(i);
                    checkStatus.remove(i);
                }
            }
        }
    }

    private class FTItem {
        public int id;
        public int movieId;
        public String type;
        public String playUrl;
        public boolean isLocalFile;
        public String fullUrl;
        public String fileSize;
        public String fileHash;
        public int width;
        public int height;

        FTItem(boolean isLocalFile) {
            id = 0;
            movieId = 0;
            type = "";
            playUrl = "";
            this.isLocalFile = isLocalFile;
            fullUrl = "";
            fileSize = "";
            fileHash = "";
            width = 0;
            height = 0;
        }
    }
}
