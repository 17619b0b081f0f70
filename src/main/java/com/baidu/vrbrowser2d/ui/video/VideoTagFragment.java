/*
 * Shows one category's videos in a pull-to-refresh grid and forwards refresh, load-more and
 * cached-load requests to VideoPresenter, identifying them by the page type, tag name and tag
 * index read from its arguments. The presenter answers through setVideos, onVideosUpdated and
 * onLoadMoreDone. The fragment registers itself with the presenter under its tag index when its
 * view is inflated. A network-failure layout replaces the grid when there is no connection and no
 * cached list for the tag, and tapping a video opens VideoDetailActivity with the ids of every
 * item in the grid.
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
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.videodetail.VideoDetailActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoTagFragment extends Fragment implements AdapterView.OnItemClickListener,
        VideoContract.VideoTagView {
    private static final String TAG = "VideoPanoramicTagFragmentBase";

    private SwipeToLoadLayout swipeLayout;
    private VideoGridAdapter adapter;
    private GridView gridView;
    /**
     * Set by setVideos; no adapter is built until this is non-null.
     */
    private List videos = null;
    /**
     * True while a load-more request is pending; it blocks further requests until onLoadMoreDone
     * clears it.
     */
    private boolean loading = false;
    private LinearLayout networkFailLayout;
    private String requestTag = null;
    /**
     * Tab index from the arguments, -1 only before onCreate runs; it is also the key under which
     * this fragment registers with the presenter.
     */
    private int tagId = -1;
    private String videoType = null;

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((VideoContract.Presenter) presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required here; VideoPanoramicFragment sets these three keys when it
        // creates each tab.
        this.requestTag = getArguments().getString("requestTag");
        this.tagId = getArguments().getInt("tagId");
        this.videoType = getArguments().getString("VRor3D");
        if (requestTag != null)
            Logger.debug(TAG, "request tag is: " + requestTag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_panoramic_tag_fragment_base, container, false);
        // Registers with the presenter as soon as a view exists and before onViewCreated binds the
        // grid, which is why the callbacks check their views for null.
        VideoPresenter.getInstance().setPanoramicFragment(tagId, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.swipe_target);
        gridView.setOnItemClickListener(this);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(TAG, "refresh video");
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(
                        VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_VideoPanoramicPage));
                VideoPresenter.getInstance().refreshVideos(videoType, requestTag, tagId);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests more only when scrolling has stopped, the grid cannot scroll further
                // down and no request is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !ViewCompat.canScrollVertically(view, 1) && !loading) {
                    Logger.debug(TAG, "loadingmore video");
                    loading = true;
                    VideoPresenter.getInstance().loadMoreVideos(videoType, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().hasVideoList(videoType, requestTag);
        networkFailLayout = (LinearLayout) view.findViewById(R.id.video_network_fail);
        // 网络不好时,有缓存优先显示缓存
        if (!NetworkUtils.isNetworkConnected() && !existCache) {
            networkFailLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            networkFailLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().loadCachedVideos(videoType, requestTag, tagId);
        }
}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtils.isNetworkConnected()) {
            TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            VideoDetailBean videoDetailData = (VideoDetailBean) (parent.getAdapter().getItem(position));
            if (videoDetailData != null) {
                // 上报视频点击
                EventBus.getDefault().post(new VideoPageStatisticEvent.VideoInfoEvent(videoDetailData.getName(),
                        videoDetailData.getId(), 1, requestTag));
            }
            Bundle bundle = new Bundle();
            // The tapped video's id, name, sort id and this tab's tag go to the detail page, with
            // pageFrom passed as the fixed value 5.
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putString("videoTag", requestTag);
            bundle.putInt("pageFrom", 5);
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());

            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            //将当前页面所有视频id传入
            ArrayList<Integer> idList = new ArrayList<>();
            // Collects every item's id in grid order so that the detail page receives the whole
            // list.
            for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                idList.add(((VideoDetailBean) parent.getAdapter().getItem(i)).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void setVideos(List data) {
        videos = data;
        updateAdapter();
    }

    /**
     * 如果getHost为空,那就是没有显示该VideoTagFragment,不创建Adapter
     */
    private void updateAdapter() {
        // Skips the build while detached or before any data has arrived; onVideosUpdated tries
        // again later.
        if (getHost() == null || videos == null) return;
        adapter = new VideoGridAdapter(getActivity(), videos, R.layout.video_panoramic_tag_grid_item);
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onVideosUpdated() {
        // Builds the adapter lazily if the data came before the fragment was attached, then stops
        // the refresh spinner and redraws the grid.
        if (adapter == null) {
            updateAdapter();
        }
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onNetworkConnected() {
        Logger.debug(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s",
                videoType, requestTag));
        // networkFailLayout is null until onViewCreated runs, so before then this call does
        // nothing.
        if (networkFailLayout != null) {
            networkFailLayout.setVisibility(View.GONE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.VISIBLE);
            }
            VideoPresenter.getInstance().loadCachedVideos(videoType, requestTag, tagId);
        }
    }

    public void onNetworkFailed() {
        Logger.debug(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s",
                videoType, requestTag));
        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().hasVideoList(videoType, requestTag);
        // With a cached list the grid stays visible, so going offline hides the grid only when
        // there is nothing to show.
        if (networkFailLayout != null && !existCache) {
            networkFailLayout.setVisibility(View.VISIBLE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMoreDone() {
        // Clearing the flag lets the scroll listener send its next load-more request.
        loading = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    class VideoGridAdapter extends CommonAdapter<VideoDetailBean> {

        VideoGridAdapter(Context context, List<VideoDetailBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            NetworkImageView img = (NetworkImageView) holder.getView(R.id.video_panoramic_image);
            if (img == null) {
                Logger.debug(TAG, "img view is null");
            } else {
                if (item != null) {
                    // Loads only the first big thumbnail, using the default icon as both the
                    // placeholder and the error image.
                    if (item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty())
                        ImageLoader.getInstance().display((String) item.getBigThumbnails().get(0),
                                img, R.drawable.video_grid_view_default_icon,
                                R.drawable.video_grid_view_default_icon);
                }

                // 缩略图评分
                TextView tvPointTag = (TextView) holder.getView(R.id.video_panoramic_point_tag);
                // A blank score hides the badge; a one-character score such as 8 becomes 8.0 and
                // 10 becomes 10.0, while 8.5 is shown unchanged.
                if (TextUtils.isEmpty(item.getScore())) {
                    tvPointTag.setVisibility(View.GONE);
                } else {
                    tvPointTag.setVisibility(View.VISIBLE);
                    String pt = item.getScore();
                    // 一位数评分和10补全为x.0格式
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

    /**
     * Presenter calls go through VideoPresenter.getInstance(), so nothing is stored here.
     */
    public void attachPresenter(VideoContract.Presenter presenter) {

    }

    /**
     * Sends the same refresh request as a pull-down; VideoPanoramicFragment calls it for tabs that
     * were marked after a sort change.
     */
    public void reloadVideos() {
        VideoPresenter.getInstance().refreshVideos(videoType, requestTag, tagId);
    }
}
