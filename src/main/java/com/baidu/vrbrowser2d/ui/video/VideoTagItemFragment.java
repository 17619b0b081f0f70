/*
 * Shows one tag's videos in a swipe-to-refresh grid and sends refresh, load-more and cached-list
 * requests to the shared VideoPresenter singleton, which answers through setVideos,
 * onVideosUpdated and onLoadMoreDone. Arguments are read in onCreate, the fragment registers with
 * the presenter under its tagId in onCreateView, and onViewCreated wires the listeners and chooses
 * between the network-fail panel and the grid. The loadingMore flag is set when a load-more
 * request goes out and cleared in onLoadMoreDone, so only one such request is pending at a time.
 * Tapping a cell opens VideoDetailActivity with the clicked video's fields and the ids of all
 * videos in the adapter.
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

public class VideoTagItemFragment extends Fragment implements AdapterView.OnItemClickListener, VideoContract.VideoTagView {

    private SwipeToLoadLayout swipeLayout;
    private GridView gridView;
    private VideoTagGridAdapter adapter;

    private LinearLayout networkFailView;

    private static final String LOG_TAG = "VideoVideoTagFragmentBase";
    /**
     * True from the moment a load-more request is sent until the presenter calls onLoadMoreDone,
     * so repeated idle-at-bottom scroll events send no duplicate requests.
     */
    private boolean loadingMore = false;
    private String requestTag = null;
    /**
     * Stays -1 only until onCreate; Bundle.getInt yields 0 when the "tagId" argument is absent.
     */
    private int tagId = -1;
    private String videoType = null;

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException for anything that is not a VideoContract.Presenter;
        // every presenter call in this fragment goes through VideoPresenter.getInstance(), not
        // through this argument.
        attachPresenter(((VideoContract.Presenter)presenter));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; a missing string key comes back null and is passed on as null to the
        // presenter.
        requestTag = getArguments().getString("requestTag");
        tagId = getArguments().getInt("tagId");
        videoType = getArguments().getString("VRor3D");
        if(null != requestTag) {
            Logger.d(LOG_TAG, "request tag is: " + requestTag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment_base, container, false);
        final VideoPresenter videoPresenter = VideoPresenter.getInstance();
        // Registering here lets the singleton route results for this tagId back to this view; it
        // happens before onViewCreated, which is why the callbacks below check gridView,
        // swipeLayout and networkFailView for null.
        videoPresenter.setVideoFragment(tagId, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.swipe_target);
        gridView.setOnItemClickListener(this);
        swipeLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh statistic goes to the default EventBus before the presenter is asked
                // for fresh data; the answer arrives in onVideosUpdated, which stops the spinner.
                EventBus.getDefault().post(new VideoPageStatisticEvent
                        .Refresh(VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_VideoVideoPage));
                Logger.d(LOG_TAG, "refresh video");
                VideoPresenter.getInstance().refreshVideos(videoType, requestTag, tagId);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when scrolling has settled, the grid cannot scroll further
                // down (direction 1), and no earlier load-more is pending.
                if(scrollState == SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(view, 1)
                        && !loadingMore) {
                    Logger.d(LOG_TAG, "loadingmore video");
                    loadingMore = true;
                    VideoPresenter.getInstance().loadMoreVideos(videoType, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // A cached list for this type and tag lets the grid open offline; the fail panel replaces
        // the grid only when there is neither a connection nor a cache.
        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().hasVideoList(videoType, requestTag);
        networkFailView = (LinearLayout)view.findViewById(R.id.video_network_fail);
        if(!NetworkUtils.isConnected() && !existCache) {
            networkFailView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            networkFailView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            // Cached videos are requested even when online; the presenter delivers them through
            // setVideos.
            VideoPresenter.getInstance().loadCachedVideos(videoType, requestTag, tagId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps show a toast and open nothing.
        if (!NetworkUtils.isConnected()) {
            TipToast.makeText(getActivity(), R.string.connection_fail_tips,
                    0).show();
            return;
        }

        VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);

        if (null != videoDetailData){
            EventBus.getDefault().post(new VideoPageStatisticEvent.VideoInfoEvent(videoDetailData.getName(),
                    videoDetailData.getId(), 2, requestTag));
        }

        Bundle bundle = new Bundle();
        bundle.putInt("videoId", videoDetailData.getId());
        bundle.putString("videoTag", requestTag);
        // Extras read by the detail page: the clicked video's id, sort id and name, this
        // fragment's tag, and a fixed pageFrom code.
        bundle.putInt("pageFrom", 6);
        bundle.putInt("sortId", videoDetailData.getSortId());
        bundle.putString("videoName", videoDetailData.getName());
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);

        // Collects the id of each adapter item in grid order, so the detail page gets the whole
        // list next to the clicked id; an adapter of n items yields an n-element list.
        ArrayList<Integer> idList = new ArrayList<Integer>();
        for(int i = 0;i < parent.getAdapter().getCount(); i++) {
            VideoDetailBean videoDetailBeanItem = (VideoDetailBean) parent.getAdapter().getItem(i);
            idList.add(videoDetailBeanItem.getId());
        }
        intent.putExtra("videoIdList", idList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Binds one VideoDetailBean to a grid cell built from the layout id given to the constructor;
     * convert is called with the cell's holder and its item.
     */
    class VideoTagGridAdapter extends CommonAdapter<VideoDetailBean> {

        VideoTagGridAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            NetworkImageView img = (NetworkImageView)holder.getView(R.id.video_video_image);
            if(img == null) {
                Logger.d(LOG_TAG, "img view is null");
                return;
            }
            // Only the first big thumbnail is shown, with the default icon as both placeholder and
            // error image; with no thumbnails no image load is started.
            if(item != null && item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty())
                ImageLoader.getInstance().displayImage(item.getBigThumbnails().get(0),img,R.drawable.video_grid_view_default_icon,
                    R.drawable.video_grid_view_default_icon);

            TextView tvPointTag = (TextView)holder.getView(R.id.video_video_point_tag);
            if (!TextUtils.isEmpty(item.getScore())) {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = item.getScore();
                // Pads the score to one decimal: "8" becomes "8.0" and "10" becomes "10.0", while
                // "8.5" stays as is.
                if (pt != null && (pt.length() == 1 || pt.equals("10")))
                    pt += ".0";
                tvPointTag.setText(pt);
            } else
                tvPointTag.setVisibility(View.GONE);

            TextView name = (TextView)holder.getView(R.id.video_video_name);
            name.setText(item.getName());

            TextView desc = (TextView)holder.getView(R.id.video_video_short_desc);
            // The short description is hidden on every cell.
            desc.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVideos(List data) {
        // getHost() is null once the fragment is detached, so data arriving then builds no
        // adapter; otherwise a new adapter wraps the given list on each call.
        if(getHost() != null) {
            adapter = new VideoTagGridAdapter(getActivity(), data,R.layout.video_video_tag_grid_item);
            if(gridView != null) {
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onVideosUpdated() {
        if(swipeLayout != null) {
            // Ends the pull-to-refresh spinner started by onRefresh.
            swipeLayout.setRefreshing(false);
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.d(LOG_TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", videoType, requestTag));
        // networkFailView is assigned in onViewCreated, so before the views exist this does
        // nothing; afterwards the grid is shown and cached videos requested again.
        if (networkFailView != null) {
            networkFailView.setVisibility(View.GONE);
            if(swipeLayout != null)
                swipeLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().loadCachedVideos(videoType, requestTag, tagId);
        }
    }

    public void onNetworkFailed() {
        Logger.d(LOG_TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", videoType, requestTag));
        // Unlike onNetworkConnected, this swaps in the fail panel only when no cached list exists
        // for this type and tag, so cached content stays visible offline.
        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().hasVideoList(videoType, requestTag);
        if (networkFailView != null && !existCache) {
            networkFailView.setVisibility(View.VISIBLE);
            if(swipeLayout != null)
                swipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMoreDone() {
        // Clearing the flag re-enables the scroll listener's load-more trigger.
        loadingMore = false;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void attachPresenter(VideoContract.Presenter presenter) {
    }

    public void reloadVideos() {
        // Makes the same presenter request as pull-to-refresh, but posts no refresh statistic and
        // shows no spinner.
        VideoPresenter.getInstance().refreshVideos(videoType, requestTag, tagId);
    }
}
