/*
 * Shows one tag's videos in a pull-to-refresh grid whose data comes from the VideoPresenter
 * singleton. onCreate reads requestTag, tagId and VRor3D from the arguments, and onViewCreated
 * wires item clicks, refresh and load-more, then either shows the failure layout or asks for the
 * first page of data. The presenter answers through setAdapter, then refreshAdapter or
 * appendAdapter. isLoadingMore is set when load-more is requested and cleared only in
 * appendAdapter, which keeps at most one load-more in flight. The network callbacks switch between
 * the failure layout and the swipe container, and on success they request the data again.
 */
package com.baidu.vrbrowser.ui.video;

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
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class VideoVideoTagFragmentBase extends Fragment implements VideoContract.VideoFragmentView,AdapterView.OnItemClickListener{
    private String TAG = getClass().getSimpleName();
    private GridView mGVVideos;
    private VideoGridViewAdapter videoGridViewAdapter;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Guards against duplicate load-more requests; true from the request until appendAdapter runs.
     */
    private boolean isLoadingMore = false;
    private LinearLayout mLLNetworkConnectionFail;
    private String requestTag = null;
    /**
     * Stays -1 only until onCreate copies the value from the arguments.
     */
    private int tagId = -1;
    private String videoType = null;



    public VideoVideoTagFragmentBase() {
        // Required empty public constructor
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set before creation, as the parent tab fragment does; all three values
        // are later passed to every presenter request.
        requestTag = this.getArguments().getString("requestTag");
        tagId = this.getArguments().getInt("tagId");
        videoType = this.getArguments().getString("VRor3D");
        if(requestTag != null)
        {
            LogUtils.d(TAG, "request tag is: " + requestTag);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_video_tag_fragment_base,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGVVideos = (GridView) view.findViewById(R.id.swipe_target);
        mGVVideos.setOnItemClickListener(this);
        mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);

        //添加用户刷新事件
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                RepoterProxy.reportRefresh(RepoterProxy.RefreshSource.RefreshSource_VideoVideoPage);
                LogUtils.d(TAG,"refresh video");
                // The spinner started by this gesture stops only when refreshAdapter runs.
                VideoPresenter.getInstance().refreshVideoTagData(videoType, requestTag, tagId);

            }
        });

        //GridView uses onScrollStateChanged instead of onLoadMore
        mGVVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling has stopped, the grid cannot scroll further down
                // (direction 1) and no load-more is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !ViewCompat.canScrollVertically(view, 1) && !isLoadingMore) {
                    LogUtils.d(TAG, "loadingmore video");
                    // Set before the request so a second idle event at the bottom cannot queue
                    // another load.
                    isLoadingMore = true;
                    VideoPresenter.getInstance().loadMoreVideoTagData(videoType, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mLLNetworkConnectionFail = (LinearLayout)view.findViewById(R.id.common_network_fail);
        // When offline the grid is hidden and no first request is made; onNetworkConnectionSuccess
        // makes it later.
        if(!NetworkHelper.isNetworkAvailable())
        {

            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            mSwipeToLoadLayout.setVisibility(View.GONE);
        }
        else
        {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }



    }


    /**
     * Binds one VideoDetailBean to a grid cell: thumbnail, type badge, score, name and short
     * description.
     */
    class VideoGridViewAdapter extends BaseAbsAdapter<VideoDetailBean> {

        VideoGridViewAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }


        @Override
        public void holdItem(ViewHolder holder, VideoDetailBean item) {
            NetworkImageView img = (NetworkImageView) holder.getView(R.id.video_video_image);
            if( img == null )
                LogUtils.d(TAG, "img view is null");
            // Uses only the first big thumbnail and passes the same default icon for both image
            // fallback slots.
            DownloadManager.getInstance().DisplayImage(item.getBigThumbnails().get(0), img,
                    R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            //check if video type is 3D?
            TextView tvTypeTag = (TextView) holder.getView(R.id.video_video_type_tag);
            // The badge is hidden for an empty type or NORMAL_2D; a type not in the switch leaves
            // the badge visible with empty text.
            if (!TextUtils.isEmpty(item.getType()) && !item.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.VISIBLE);
                String videoType = "";
                switch (item.getType())
                {
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        videoType = "3D";
                        break;

                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        videoType= "3D全景";
                        break;
                    case "FULL_2D":
                        videoType = "全景";
                        break;
                    default:
                        break;
                }
                tvTypeTag.setText(videoType);
            } else {
                tvTypeTag.setVisibility(View.GONE);
            }

            TextView tvPointTag = (TextView) holder.getView(R.id.video_video_point_tag);

            if (TextUtils.isEmpty(item.getScore())) {
                tvPointTag.setVisibility(View.GONE);
            } else {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = item.getScore();
                if (pt != null) {
                    // Adds ".0" to single-digit scores and to "10": "7" becomes "7.0", "10"
                    // becomes "10.0", and "8.5" stays as it is.
                    if (pt.length() == 1 || pt.equals("10")) {
                        pt += ".0";
                    }
                }
                tvPointTag.setText(pt);
            }

            TextView name = (TextView) holder.getView(R.id.video_video_name);
            name.setText(item.getName());

            TextView desc = (TextView) holder.getView(R.id.video_video_short_desc);
            desc.setText(item.getDesc());


        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When offline a click only shows a toast and no detail screen opens.
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            // Reads the clicked item from whatever adapter the grid currently holds.
            VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);
            if (videoDetailData != null) {
                RepoterProxy.reportVideoClick(RepoterProxy.ClickSource.ClickSource_VideoItem,
                        videoDetailData.getName(),
                        videoDetailData.getId(),
                        RepoterProxy.VideoType.VideoType_video, requestTag);
            }

            // The detail screen gets the video id and this page's tag through intent extras.
            Bundle bundle = new Bundle();
            bundle.putLong("id", videoDetailData.getId());
            bundle.putString("videoTag", requestTag);
            Intent intent = new Intent(this.getActivity(), VideoDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }



    @Override
    public void setAdapter(List data) {

        // getHost is null when the fragment is not attached; the data is then dropped, and later
        // refreshAdapter and appendAdapter calls find no adapter to notify.
        if (getHost() != null) {
            // A new adapter is built on every call, replacing any earlier one.
            videoGridViewAdapter = new VideoGridViewAdapter(getActivity(), data, R.layout.video_video_tag_grid_item);
            if (mGVVideos != null) {
                mGVVideos.setAdapter(videoGridViewAdapter);
            }
        }
    }

    @Override
    public void refreshAdapter() {
        if(mSwipeToLoadLayout != null)
        {
            // Ends the pull-to-refresh spinner started in onRefresh.
            mSwipeToLoadLayout.setRefreshing(false);
        }
        if(videoGridViewAdapter != null)
        {
            videoGridViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onNetworkConnectionSuccess() {
        LogUtils.d(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", videoType, requestTag));
        // Before onViewCreated the failure layout is null, so nothing changes and no data is
        // requested.
        if(mLLNetworkConnectionFail != null)
        {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if(mSwipeToLoadLayout != null)
            {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);

            }
            // Requests the first page again for this tag once the grid is visible.
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }
    }

    /**
     * Called by the parent tab listener when a tab is selected offline; it only swaps the visible
     * views and sends no request.
     */
    public void onNetworkConnectionFail() {
        LogUtils.d(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", videoType, requestTag));
        if(mLLNetworkConnectionFail != null)
        {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if(mSwipeToLoadLayout != null)
            {
                mSwipeToLoadLayout.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public void appendAdapter() {
        // Clears the guard so the next idle scroll at the bottom can request more.
        isLoadingMore = false;
        if(videoGridViewAdapter != null)
        {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }
}
