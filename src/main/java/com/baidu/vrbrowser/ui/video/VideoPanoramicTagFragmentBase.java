/*
 * Shows one category of panoramic videos as a grid with pull-to-refresh and load-more at the
 * bottom. On creation it reads requestTag, tagId and VRor3D from its arguments and uses all three
 * as keys in every VideoPresenter request. The presenter calls back in several ways: setAdapter
 * supplies the list, refreshAdapter ends a refresh, appendAdapter ends a load-more, and
 * onNetworkConnectionSuccess and onNetworkConnectionFail swap between the failure panel and the
 * grid's SwipeToLoadLayout. Each grid cell shows a thumbnail, a type badge, a score, a name and a
 * description. Tapping a cell opens VideoDetailActivity with that video's id and this page's tag.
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

/**
 * 全景video一级fragment
 */
public class VideoPanoramicTagFragmentBase extends Fragment implements
        VideoContract.VideoFragmentView, AdapterView.OnItemClickListener{

    private String TAG = this.getClass().getSimpleName();

    //显示网络链接错误的UI
    private LinearLayout mLLNetworkConnectionFail;

    private SwipeToLoadLayout mSwipeToLoadLayout;

    private GridView mGVVideos;
    private VideoGridViewAdapter videoGridViewAdapter;

    /**
     * Set to true when a bottom-of-list request is sent, and cleared only in appendAdapter. Until
     * then, further bottom scrolls send no new request.
     */
    private boolean isLoadingMore = false;
    private String requestTag = null;
    /**
     * Stays -1 until onCreate reads the arguments.
     */
    private int tagId = -1;
    private String videoType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so this page has to be created with a Bundle, as
        // the parent fragment does.
        requestTag = getArguments().getString("requestTag");
        // getInt returns 0 when the key is absent.
        tagId = getArguments().getInt("tagId");
        videoType = getArguments().getString("VRor3D");

        if(requestTag!=null){
            LogUtils.d(TAG,"request tag is: "+requestTag);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_panoramic_tag_fragment_base, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGVVideos = (GridView)view.findViewById(R.id.swipe_target);
        mGVVideos.setOnItemClickListener(this);

        mSwipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipe_container);
        // A pull sends the same three keys to the presenter. The spinner is stopped when the
        // presenter calls refreshAdapter.
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d(TAG, "refresh video");
                RepoterProxy.reportRefresh(RepoterProxy.RefreshSource.RefreshSource_VideoPanoramicPage);
                VideoPresenter.getInstance().refreshVideoTagData(videoType, requestTag,tagId);
            }
        });

        mGVVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, canScrollVertically(view, 1) is false only when the grid
                // cannot move further down, which means the bottom has been reached.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        // to the bottom, load more data
                        if (!isLoadingMore) {
                            LogUtils.d(TAG, "loadingmore video");
                            isLoadingMore = true;
                            VideoPresenter.getInstance().loadMoreVideoTagData(videoType, requestTag, tagId);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mLLNetworkConnectionFail = (LinearLayout)view.findViewById(R.id.common_network_fail);

        // The first data request is sent only when the network is up. Otherwise it waits until
        // onNetworkConnectionSuccess sends it.
        if (!NetworkHelper.isNetworkAvailable()) {
            //网络错误 显示网络错误的UI
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            mSwipeToLoadLayout.setVisibility(View.GONE);

        } else {
            //网络正常，显示Video列表的UI
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            mSwipeToLoadLayout.setVisibility(View.VISIBLE);

            //获取data
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }
    }

    /**
     * Binds one VideoDetailBean to one grid cell through the ViewHolder views of the cell layout.
     */
    class VideoGridViewAdapter extends BaseAbsAdapter<VideoDetailBean> {

        VideoGridViewAdapter(Context context,List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, VideoDetailBean item) {

            NetworkImageView img = (NetworkImageView) holder.getView(R.id.video_panoramic_image);
            // When the image view is missing, none of the cell's fields are bound. When it is
            // present, the thumbnail is the first entry of getBigThumbnails(), which must be
            // non-empty, and the default icon serves both as placeholder and as error image.
            if (img == null) {
                LogUtils.d(TAG, "img view is null");
            } else {
                //设置item网络图片。
                DownloadManager.getInstance().DisplayImage(item.getBigThumbnails().get(0), img,
                        R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

                //获取VR视频类型信息，并显示 type="NORMAL_3D_LR" name: 3D  type="FULL_3D_LR" name: 3D全景
                TextView tvTypeTag = (TextView) holder.getView(R.id.video_panoramic_type_tag);
                // An empty type or "NORMAL_2D" hides the badge. Every other type shows it.
                if (TextUtils.isEmpty(item.getType()) || item.getType().equals("NORMAL_2D")) {
                    tvTypeTag.setVisibility(View.GONE);
                } else {
                    tvTypeTag.setVisibility(View.VISIBLE);
                    String videoType = "";
                    // The LR and TB variants share one label; for example, "FULL_3D_TB" becomes
                    // "3D全景". An unknown type leaves the badge visible with empty text. This local
                    // videoType shadows the field, and the field is not changed.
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


                //获取视频评分信息
                TextView tvPointTag = (TextView) holder.getView(R.id.video_panoramic_point_tag);
                if (TextUtils.isEmpty(item.getScore())) {
                    tvPointTag.setVisibility(View.GONE);
                } else {
                    tvPointTag.setVisibility(View.VISIBLE);
                    String pt = item.getScore();
                    // Pads whole scores to one decimal place. For example, "8" becomes "8.0" and
                    // "10" becomes "10.0", while "8.5" has length 3 and is left as is.
                    if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                        pt = pt + ".0";
                    }
                    tvPointTag.setText(pt);
                }

                TextView name = (TextView) holder.getView(R.id.video_panoramic_name);
                name.setText(item.getName());

                TextView desc = (TextView) holder.getView(R.id.video_panoramic_short_desc);
                desc.setText(item.getDesc());
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击事件
        if (!NetworkHelper.isNetworkAvailable()) {
            //网络错误toast提示错误信息，不再作其他处理。
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }else {
            // The item comes from the grid's adapter at the tapped position. It is reported as
            // VideoType_video with this page's requestTag, and its id plus the tag are passed to
            // the detail screen.
            VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);
            if(videoDetailData != null) {
                RepoterProxy.reportVideoClick(RepoterProxy.ClickSource.ClickSource_VideoItem, videoDetailData.getName(), videoDetailData.getId(), RepoterProxy.VideoType.VideoType_video, requestTag);
            }
            Bundle bundle = new Bundle();
            bundle.putLong("id", videoDetailData.getId());
            bundle.putString("videoTag",requestTag);

            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    @Override
    public void setAdapter(List adapterData) {

        // getHost() is null when the fragment is not attached, and then getActivity() would give
        // the adapter no context, so the call returns early.
        if(this.getHost() == null){
            return;
        }

        // A new adapter is built on every call around the list the presenter passes in.
        // refreshAdapter and appendAdapter only notify this adapter and pass no new data.
        videoGridViewAdapter = new VideoGridViewAdapter(getActivity(), adapterData, R.layout.video_panoramic_tag_grid_item);
        if (mGVVideos != null) {
            mGVVideos.setAdapter(videoGridViewAdapter);
        }
    }

    @Override
    public void refreshAdapter() {
        // Stops the spinner that the pull gesture started.
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshing(false);
        }
        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onNetworkConnectionSuccess() {
        LogUtils.d(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", videoType,requestTag));

        // Acts only once the view exists. It shows the grid again and repeats the initial data
        // request.
        if (mLLNetworkConnectionFail != null ) {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }

            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }
    }

    public void onNetworkConnectionFail() {
        LogUtils.d(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", videoType,requestTag));
        // Called by the parent fragment when this page's tab is selected with no network. It does
        // nothing before the view is created.
        if (mLLNetworkConnectionFail != null) {
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if (mSwipeToLoadLayout != null) {
                mSwipeToLoadLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void appendAdapter(){
        // Clears the flag so that the next bottom scroll can request more.
        isLoadingMore = false;
        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing, because this view reaches the presenter through VideoPresenter.getInstance().
     */
    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        // 这里用不上
    }


}
