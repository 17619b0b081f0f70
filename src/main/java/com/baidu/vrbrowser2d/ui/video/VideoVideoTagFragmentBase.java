/*
 * Shows one grid of video items for a single tag. onCreate reads the tag, tagId and video type
 * from the arguments, onCreateView registers the page with the VideoPresenter singleton under
 * tagId, and onViewCreated wires pull-to-refresh, scroll-to-bottom load-more and item clicks, then
 * either shows the network-failure layout or asks the presenter for the first data. The presenter
 * answers through setAdapter, refreshAdapter and appendAdapter; isLoadingMore stays set from a
 * load-more request until appendAdapter runs. Clicking an item opens VideoPreviewDetailActivity
 * with the clicked video and the ids of every item in the grid.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoVideoTagFragmentBase extends Fragment implements VideoContract.VideoFragmentView, AdapterView.OnItemClickListener {

    private String TAG = getClass().getSimpleName();

    private GridView                mGVVideos;
    private VideoGridViewAdapter    videoGridViewAdapter;
    private SwipeToLoadLayout       mSwipeToLoadLayout;
    /**
     * Set when a load-more request is sent and cleared only in appendAdapter, so further scrolls
     * to the bottom send nothing until that callback arrives.
     */
    private boolean                 isLoadingMore = false;
    private LinearLayout            mLLNetworkConnectionFail;
    private String                  requestTag = null;
    /**
     * Stays -1 until onCreate reads the argument; the parent tab fragment supplies 6, 7 or 8.
     */
    private int                     tagId = -1;
    private String                  videoType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page needs its arguments Bundle: created without setArguments, getArguments()
        // returns null and these reads throw.
        requestTag = getArguments().getString("requestTag");
        tagId = getArguments().getInt("tagId");
        videoType = getArguments().getString("VRor3D");
        if (requestTag != null) {
            LogUtils.d(TAG, "request tag is: " + requestTag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment_base, container, false);

        // Registration happens here, before onViewCreated requests data, so the presenter already
        // knows this page under tagId when the first request is sent.
        VideoPresenter.getInstance().updateVideoVideoTagBaseView(tagId, this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGVVideos = (GridView) view.findViewById(R.id.swipe_target);
        mGVVideos.setOnItemClickListener(this);
        mSwipeToLoadLayout = (SwipeToLoadLayout) view
                .findViewById(R.id.swipe_container);
        // A pull posts a statistics event and asks the presenter to reload with the same type, tag
        // and id as the first load; refreshAdapter later stops the spinner.
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_VideoVideoPage));
                LogUtils.d(TAG, "refresh video");
                VideoPresenter.getInstance().refreshVideoTagData(videoType, requestTag, tagId);
            }
        });

        mGVVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {
                // Load more fires only when scrolling has stopped, the grid cannot scroll further
                // down (direction 1), and no earlier request is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !ViewCompat.canScrollVertically(absListView, 1)
                        && !isLoadingMore) {
                    LogUtils.d(TAG, "loadingmore video");
                    isLoadingMore = true;
                    VideoPresenter.getInstance().loadMoreVideoTagData(videoType, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mLLNetworkConnectionFail = (LinearLayout)view.findViewById(R.id.common_network_fail);
        // Offline on creation: the failure layout replaces the list and nothing is requested;
        // onNetworkConnectionSuccess later sends the same setup request.
        if (!NetworkHelper.isNetworkAvailable()) {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            mSwipeToLoadLayout.setVisibility(View.GONE);
        } else {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }
    }

    @Override
    public void setAdapter(List data) {
        // getHost() is null once the fragment is detached, so no adapter is built then; if the
        // grid is not yet found, the adapter is kept but not attached.
        if (getHost() != null) {
            videoGridViewAdapter = new VideoGridViewAdapter(getActivity(), data, R.layout.video_video_tag_grid_item);
            if (mGVVideos != null) {
                mGVVideos.setAdapter(videoGridViewAdapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Offline clicks only show a toast and never open the detail screen.
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, 0).show();
        } else {
            VideoDetailBean vDetailData = (VideoDetailBean) adapterView.getAdapter()
                    .getItem(position);
            if (vDetailData != null) {
                EventBus.getDefault().post(new VideoPageStatisticEvent.VideoInfoEvent(vDetailData.getName(), vDetailData.getId(), 2, requestTag));
            }

            // The detail screen gets the clicked item's id, sort id and name plus this page's tag
            // and a fixed pageFrom of 6.
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", vDetailData.getId());
            bundle.putString("videoTag", requestTag);
            bundle.putInt("pageFrom", 6);
            bundle.putInt("sortId", vDetailData.getSortId());
            bundle.putString("videoName", vDetailData.getName());
            Intent intent = new Intent(getActivity(),
                    VideoPreviewDetailActivity.class);
            // Gathers the id of every item in the adapter in grid order and sends the list as
            // videoIdList next to the clicked id.
            ArrayList<Integer> idList = new ArrayList<Integer>();
            for (int j = 0; j < adapterView.getAdapter().getCount(); j++) {
                idList.add(((VideoDetailBean) adapterView.getAdapter().getItem(j))
                        .getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void refreshAdapter() {
        // End of a refresh: stops the pull spinner, then redraws the grid if an adapter exists.
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshing(false);
        }
        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkConnectionSuccess() {
        LogUtils.d(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", videoType, requestTag));
        // Acts only after onViewCreated has found the failure layout; before that, onViewCreated
        // runs its own network check and request.
        if (mLLNetworkConnectionFail != null) {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }
    }

    /**
     * Called by the parent when this tab is selected offline; only the views are swapped and no
     * request is sent.
     */
    public void onNetworkConnectionFail() {
        LogUtils.d(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", videoType, requestTag));
        if (mLLNetworkConnectionFail != null) {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void appendAdapter() {
        // Clears the pending flag first, so the next scroll to the bottom can request another
        // batch even if no adapter exists.
        isLoadingMore = false;
        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
    }

    /**
     * Fills each grid cell from a VideoDetailBean: thumbnail, type label, score and name with
     * short description.
     */
    class VideoGridViewAdapter extends BaseAbsAdapter<VideoDetailBean> {

        VideoGridViewAdapter(Context context, List<VideoDetailBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void holdItem(ViewHolder helper, VideoDetailBean item) {

            final NetworkImageView img = (NetworkImageView) helper
                    .getView(R.id.video_video_image);

            if (img == null)
            {
                LogUtils.d(TAG,"img view is null");
            }
            else
            {
                // Loads only the first big thumbnail, and only when the list has at least one
                // entry.
                if (item != null && item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty()) {
                    DownloadManager.getInstance().DisplayImage(item.getBigThumbnails().get(0),
                            img, R.mipmap.video_grid_view_default_icon,
                            R.mipmap.video_grid_view_default_icon);
                }

                TextView tvTypeTag = (TextView)helper.getView(R.id.video_video_type_tag);
                // An empty or NORMAL_2D type hides the label; the two NORMAL_3D layouts show "3D",
                // the two FULL_3D layouts share one label, FULL_2D has its own, and any other type
                // shows a visible but empty label.
                if (TextUtils.isEmpty(item.getType()) || item.getType().equals("NORMAL_2D")) {
                    tvTypeTag.setVisibility(View.GONE);
                } else {
                    tvTypeTag.setVisibility(View.VISIBLE);
                    String videoType = "";
                    switch (item.getType()) {
                        case "NORMAL_3D_LR":
                        case "NORMAL_3D_TB":
                            videoType = "3D";
                            break;
                        case "FULL_3D_LR":
                        case "FULL_3D_TB":
                            videoType = "3D全景";
                            break;
                        case "FULL_2D":
                            videoType = "全景";
                            break;
                        default:
                            break;
                    }
                    tvTypeTag.setText(videoType);
                }

                TextView tvPointTag = (TextView)helper.getView(R.id.video_video_point_tag);
                // An empty score hides the label, otherwise the score is shown as text.
                if (TextUtils.isEmpty(item.getScore())) {
                    tvPointTag.setVisibility(View.GONE);
                } else {
                    tvPointTag.setVisibility(View.VISIBLE);
                    String pt = item.getScore();
                    // One-character scores and "10" get ".0" appended: "8" becomes "8.0" and "10"
                    // becomes "10.0", while "8.5" stays as is.
                    if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                        pt = pt + ".0";
                    }
                    tvPointTag.setText(pt);
                }
                TextView name = (TextView) helper
                        .getView(R.id.video_video_name);
                name.setText(item.getName());
                TextView desc = (TextView) helper
                        .getView(R.id.video_video_short_desc);
                desc.setText(item.getDesc());
            }
        }
    }

}
