/*
 * Shows one category of videos as a grid with pull-to-refresh and load-more at the bottom.
 * onCreate reads the category text, tagId and video type from arguments, and onCreateView
 * registers this fragment with the VideoPresenter singleton under tagId. onViewCreated then either
 * shows the network-failure layout or asks the presenter for the first data. The presenter answers
 * through setAdapter with a data list, and through refreshAdapter or appendAdapter after later
 * loads, which only rebuild or notify the grid adapter. Clicking an item opens
 * VideoPreviewDetailActivity with the clicked video's details and the ids of every item in the
 * grid.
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
import android.widget.Toast;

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

public class VideoPanoramicTagFragmentBase extends Fragment implements VideoContract.VideoFragmentView, AdapterView.OnItemClickListener {
    private String TAG = getClass().getSimpleName();

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private GridView mGVVideos;
    private VideoGridViewAdapter videoGridViewAdapter;
    /**
     * Last list passed by the presenter; kept so the adapter can still be built when setAdapter
     * arrives before the fragment is attached or before the grid exists.
     */
    private List selfData = null;
    /**
     * Guards load-more: set when a request is sent at the bottom and cleared only in
     * appendAdapter, so no second request goes out until appendAdapter has been called.
     */
    private boolean isLoadingMore = false;
    private LinearLayout mLLNetworkConnectionFail;

    private String requestTag = null;
    /**
     * Stays -1 only until onCreate reads the argument.
     */
    private int tagId = -1;
    private String videoType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments to be set; getArguments() is used without a null check.
        requestTag = getArguments().getString("requestTag");
        tagId = getArguments().getInt("tagId");
        videoType = getArguments().getString("VRor3D");

        if (null != requestTag)
            LogUtils.d(TAG, "request tag is: " + requestTag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_panoramic_tag_fragment_base, container,false);

        // Registering here rather than in onCreate repeats the registration each time the pager
        // rebuilds this page's view.
        VideoPresenter.getInstance().updateVideoPanoramicTagBaseView(tagId, this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGVVideos = (GridView) view.findViewById(R.id.swipe_target);
        mGVVideos.setOnItemClickListener(this);

        mSwipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipe_container);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d(TAG, "refresh video");

                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_VideoPanoramicPage));
                // The refresh spinner stays on until refreshAdapter calls setRefreshing(false).
                VideoPresenter.getInstance().refreshVideoTagData(videoType, requestTag, tagId);
            }
        });

        mGVVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops; canScrollVertically(view, 1) returning false
                // means the grid cannot move further down, so its end is on screen.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        if (!isLoadingMore) {
                            LogUtils.d(TAG, "loading" + "more video");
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
        // Network state is checked once here; later changes arrive through
        // onNetworkConnectionSuccess and onNetworkConnectionFail.
        if( !NetworkHelper.isNetworkAvailable() ){
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            mSwipeToLoadLayout.setVisibility(View.GONE);
        } else {
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline clicks only show a toast and open nothing.
        if( !NetworkHelper.isNetworkAvailable() ){
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            // The item is read from whichever adapter is attached to the grid, which is the same
            // one used for the id list below.
            VideoDetailBean videoDetailData = (VideoDetailBean) ((AdapterView)parent).getAdapter().getItem(position);

            if (videoDetailData != null) {
                EventBus.getDefault().post(new VideoPageStatisticEvent.VideoInfoEvent( videoDetailData.getName(), videoDetailData.getId(), 1, requestTag));
            }

            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putString("videoTag", requestTag);
            bundle.putInt("pageFrom", 5);
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());

            Intent intent = new Intent(getActivity(), VideoPreviewDetailActivity.class);
            // Collects the id of every grid item in adapter order; three items with ids 7, 9 and 4
            // give [7, 9, 4], sent alongside the clicked videoId.
            ArrayList<Integer> idList = new ArrayList<>();
            for( int i = 0; i < ((AdapterView)parent).getAdapter().getCount(); i++ ){
                idList.add(((VideoDetailBean)(((AdapterView)parent).getAdapter().getItem(i))).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Binds one VideoDetailBean to a grid cell: thumbnail, type badge, score badge, name and short
     * description.
     */
    class VideoGridViewAdapter extends BaseAbsAdapter<VideoDetailBean> {

        VideoGridViewAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, VideoDetailBean item) {

            //获取第一张缩略图
            NetworkImageView img = (NetworkImageView)holder.getView(R.id.video_panoramic_image);
            if (img == null) {
                LogUtils.d(TAG, "img view is null");
            }else {
                // Only the first big thumbnail is requested, with the same default icon passed for
                // both placeholder arguments; with no thumbnails no image request is made.
                if( item != null && item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty())
                {
                    DownloadManager.getInstance().DisplayImage(item.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
                }

                TextView tvTypeTag = (TextView)holder.getView(R.id.video_panoramic_type_tag);

                // Non-empty types other than NORMAL_2D get a badge. The switch maps FULL_2D, the
                // two NORMAL_3D values and the two FULL_3D values to three labels; any other type
                // leaves the badge visible with empty text.
                if( !TextUtils.isEmpty(item.getType()) && !item.getType().equals("NORMAL_2D") ){
                    tvTypeTag.setVisibility(View.VISIBLE);

                    String videoType = "";
                    switch (item.getType()) {
                        case "FULL_2D":
                            videoType = "全景";
                            break;
                        case "NORMAL_3D_LR":
                        case "NORMAL_3D_TB":
                            videoType = "3D";
                            break;
                        case "FULL_3D_LR":
                        case "FULL_3D_TB":
                            videoType = "3D全景";
                            break;
                    }
                    tvTypeTag.setText(videoType);
                }else {
                    tvTypeTag.setVisibility(View.GONE);
                }

                TextView tvPointTag = (TextView)holder.getView(R.id.video_panoramic_point_tag);
                if (TextUtils.isEmpty(item.getScore())) {
                    tvPointTag.setVisibility(View.GONE);
                } else {
                    tvPointTag.setVisibility(View.VISIBLE);
                    String pt = item.getScore();
                    // Pads whole scores to one decimal: "8" becomes "8.0" and "10" becomes "10.0",
                    // while "8.5" stays as it is.
                    if( pt != null && (pt.length() == 1 || pt.equals("10"))){
                        pt = pt + ".0";
                    }
                    tvPointTag.setText(pt);
                }

                //获取视频名称
                TextView name = (TextView)holder.getView(R.id.video_panoramic_name);
                name.setText(item.getName());

                //获取视频简介
                TextView desc = (TextView)holder.getView(R.id.video_panoramic_short_desc);
                desc.setText(item.getDesc());
            }
        }

    }


    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void setAdapter(List data){
        selfData = data;

        setAdapterInner();
    }

    private void setAdapterInner(){
        // getHost() is null while the fragment is detached, so there would be no activity to build
        // the adapter with; the list waits in selfData until refreshAdapter retries.
        if(getHost() != null && selfData != null){
            videoGridViewAdapter = new VideoGridViewAdapter(getActivity(), selfData, R.layout.video_panoramic_tag_grid_item);

            // Without a grid yet the adapter is only kept, and refreshAdapter attaches it later.
            if(mGVVideos != null) {
                mGVVideos.setAdapter(videoGridViewAdapter);
            }
        }
    }

    @Override
    public void refreshAdapter(){
        // Builds the adapter here if setAdapter ran while the fragment was detached, or attaches
        // it if the grid was created after the adapter or was recreated by the pager.
        if (videoGridViewAdapter == null || (mGVVideos != null && mGVVideos.getAdapter() != videoGridViewAdapter)) {
            setAdapterInner();
        }

        // Ends the pull-to-refresh spinner whether this call follows a refresh or the first load.
        if (mSwipeToLoadLayout != null) {
            mSwipeToLoadLayout.setRefreshing(false);
        }

        // Still null when the fragment was detached, in which case nothing is redrawn.
        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkConnectionSuccess(){
        // Acts only once the view exists, since mLLNetworkConnectionFail is set in onViewCreated.
        LogUtils.d(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", videoType, requestTag));
        if( mLLNetworkConnectionFail != null ){
            mLLNetworkConnectionFail.setVisibility(View.GONE);
            if( mSwipeToLoadLayout != null ){
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
            }
            // Requests the first data again, the same call onViewCreated makes on its online
            // branch.
            VideoPresenter.getInstance().setupVideoTagData(videoType, requestTag, tagId); //重新连接网络后，初始化界面
        }
    }

    /**
     * Called by the parent tab fragment when a tab is selected while offline; it only swaps the
     * visible layout and sends no request.
     */
    public void onNetworkConnectionFail(){
        LogUtils.d(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", videoType, requestTag));
        if( mLLNetworkConnectionFail != null ){
            mLLNetworkConnectionFail.setVisibility(View.VISIBLE);
            if( mSwipeToLoadLayout != null ){
                mSwipeToLoadLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void appendAdapter(){
        // Clearing the flag lets the next stop at the bottom of the grid request another page.
        isLoadingMore = false;

        if (videoGridViewAdapter != null) {
            videoGridViewAdapter.notifyDataSetChanged();
        }
    }

}
