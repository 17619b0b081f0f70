/*
 * Builds the home screen: a collapsing app bar with two search bars and a header image, a row of
 * navigation entries, a topic list, and hot video and hot app lists. Taps open detail, grid, web
 * or search screens, and most of them first check that the network is available. A singleton
 * presenter supplies the data: onCreate attaches this view, onViewCreated sets up every list and
 * then calls setupData, and the presenter hands each list back through setAdapter. Pull-to-refresh
 * makes the same request. The app bar offset drives a cross-fade between the two search bars, and
 * an accelerometer listener active between onResume and onPause shifts the wide header image a few
 * dp for a tilt effect.
 */
package com.baidu.vrbrowser.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.bean.TopicBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.MainActivity;
import com.baidu.vrbrowser.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser.ui.home.grid.FilmGridActivity;
import com.baidu.vrbrowser.ui.home.grid.PicGridActivity;
import com.baidu.vrbrowser.ui.home.grid.SiteGridActivity;
import com.baidu.vrbrowser.ui.home.grid.VideoGridActivity;
import com.baidu.vrbrowser.ui.home.grid.ZhiboGridActivity;
import com.baidu.vrbrowser.ui.others.WebViewActivity;
import com.baidu.vrbrowser.ui.search.SearchActivity;
import com.baidu.vrbrowser.ui.video.VideoDetailActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.view.CommonSectionHeadView;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

/**
 * Serves as the presenter's view, as the click handler for both "more" section headers and both
 * search bars, and as the swipe layout's refresh listener.
 */
public class HomeFragment extends BaseFragment implements HomeContract.View, View.OnClickListener, OnRefreshListener {
    /**
     * Taken from the runtime class name and used as the log tag by every log call here, including
     * those in the inner classes.
     */
    private String TAG = this.getClass().getSimpleName();
    ImageView mHomeHead;
    ImageView mVrTip;
    RecyclerView mNavEntry;
    RecyclerView mTopics;
    RecyclerView mHotVideos;
    CommonSectionHeadView mMoreVideos;
    RecyclerView mHotApps;
    CommonSectionHeadView mMoreApps;
    AppBarLayout mCollapsingAppBar;
    FrameLayout mCollapsingAppBarSearchBarContainer;
    FrameLayout mCollapsingAppBarSearchBar;
    FrameLayout mCommonSearchBarContainer;
    FrameLayout mCommonSearchBar;

    HotAppAdapter mHotAppAdapter;
    HotVideoAdapter mHotVideoAdapter;
    TopicAdapter mTopicAdapter;
    SwipeToLoadLayout mSwipeLayout;

    private HomeContract.Presenter mPresenter;

    /**
     * Starts at -1 so that the first offset reported, usually 0 when fully expanded, counts as a
     * change and sets the initial alphas and refresh state.
     */
    int lastAppbarScrollOffset = -1;
    /**
     * Set by onRefresh and cleared by setAdapter, so repeated pulls during one outstanding request
     * call setupData only once.
     */
    boolean isRefreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The presenter is a process-wide singleton; this fragment registers itself as its view
        // and removes itself again in onDestroy.
        mPresenter = HomePresenter.getInstance();
        if (mPresenter != null) {
            mPresenter.setView(this);
        }
        // Built in onCreate because its constructor reads the display size through getActivity. It
        // must also exist before onViewCreated, which calls setupHomeHead on it.
        mHomeHeadMarginController = new HomeHeadMarginController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Every view is looked up before the listener setup that uses it. setupData runs last so
        // that all adapters exist if the presenter calls setAdapter right away.
        super.onViewCreated(view, savedInstanceState);

        mHomeHead = (ImageView) view.findViewById(R.id.home_head);
        // Gives the header its centered resting margins before any scroll or sensor event moves
        // it.
        setupHomeHead();

        mVrTip = (ImageView) view.findViewById(R.id.vr_tip);

        mNavEntry = (RecyclerView) view.findViewById(R.id.nav_entry);
        setupNavEntry();

        mTopics = (RecyclerView) view.findViewById(R.id.topics);
        setupTopics();

        mHotVideos = (RecyclerView) view.findViewById(R.id.gv_videos);
        setupHotVideos();

        mMoreVideos = (CommonSectionHeadView) view.findViewById(R.id.more_videos);

        mHotApps = (RecyclerView) view.findViewById(R.id.gv_apps);
        setupHotApps();

        mMoreApps = (CommonSectionHeadView) view.findViewById(R.id.more_apps);

        mCollapsingAppBar = (AppBarLayout) view.findViewById(R.id.appbar);
        mCollapsingAppBarSearchBarContainer = (FrameLayout) view.findViewById(R.id.collapsingappbar_searchbar_container);
        mCollapsingAppBarSearchBar = (FrameLayout) view.findViewById(R.id.collapsingappbar_searchbar);

        mCommonSearchBarContainer = (FrameLayout) view.findViewById(R.id.common_searchbar_container);
        mCommonSearchBar = (FrameLayout) view.findViewById(R.id.common_searchbar);

        setupClickListener();

        setupAppBarScrollListener();

        setupRefresh();

        mPresenter.setupData();
    }

    @Override
    public void onDestroy() {
        // Fetches the singleton again and clears its view reference, so the presenter no longer
        // points at this fragment once it is gone.
        mPresenter = HomePresenter.getInstance();
        if (mPresenter != null) {
            mPresenter.setView(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the tilt listener while the fragment is paused; onResume registers it again,
        // so the two calls stay paired.
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(mHomeHeadMarginController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Registers only when the device reports an accelerometer, at the UI-rate delay.
            // Without one, the header keeps its scroll-driven position.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(mHomeHeadMarginController, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void setupHomeHead() {
        mHomeHeadMarginController.setOffset(0, 0);
    }

    private void setupNavEntry() {
        NavEntryAdapter navAdapter = new NavEntryAdapter();
        // The span count equals the number of entries, so all navigation entries share one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), navAdapter.getItemCount());
        mNavEntry.setLayoutManager(layoutManager);
        mNavEntry.setAdapter(navAdapter);

        mNavEntry.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (!NetworkHelper.isNetworkAvailable()) {
                    ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both this array and siteName below have five entries and are indexed by the
                // tapped position. Their order must therefore match the order of the entries
                // NavEntryAdapter shows.
                Class[] mNavTarget = {
                        SiteGridActivity.class,
                        VideoGridActivity.class,
                        ZhiboGridActivity.class,
                        PicGridActivity.class,
                        FilmGridActivity.class,
                };

                Intent intent = new Intent(HomeFragment.this.getActivity(), mNavTarget[i]);
                HomeFragment.this.startActivity(intent);

                String[] siteName = {"VR热站", "热门推荐", "VR直播", "全景图片", "影视大片"};
                // Reports the label at the same index as the screen that was just launched.
                RepoterProxy.reportHomePageNavigationSiteClick(siteName[i]);
            }
        });
    }

    private void setupTopics() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mTopics.setLayoutManager(layoutManager);
        // With nested scrolling off, the page scrolls as a whole instead of this list scrolling
        // inside it. The same is done for the video and app lists.
        mTopics.setNestedScrollingEnabled(false);

        // Adds only vertical spacing between rows; the horizontal spacing is 0.
        mTopics.addItemDecoration(new CommonSpacesItemDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.home_commom_ver_spacing)));

        // Starts empty; setAdapter fills it once the presenter delivers topics.
        mTopicAdapter = new TopicAdapter(null);
        mTopics.setAdapter(mTopicAdapter);

        mTopics.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Only banner rows (type 0) react to a row tap. Content rows (type 1) set click
                // listeners on their own tiles in TopicAdapter.convert.
                TopicBean item = (TopicBean) baseQuickAdapter.getItem(position);
                if (item.getItemType() == 0) {
                    if (item.getActiveItemList() != null && item.getActiveItemList().size() > 0) {
                        if (!NetworkHelper.isNetworkAvailable()) {
                            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // The banner opens the first active item's URL, passed to the web screen
                        // under "url". The banner click report uses the fixed position 1.
                        intent.putExtra("url", ((VideoDetailBean)item.getActiveItemList().get(0)).getUrl());
                        startActivity(intent);

                        RepoterProxy.reportBannerClick(1, ((VideoDetailBean)item.getActiveItemList().get(0)).getName(),
                                ((VideoDetailBean)item.getActiveItemList().get(0)).getUrl());
                    }
                }

            }
        });
    }

    private void setupHotVideos() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mHotVideos.setLayoutManager(layoutManager);
        mHotVideos.setNestedScrollingEnabled(false);

        mHotVideos.addItemDecoration(new CommonSpacesItemDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.home_hotvideo_ver_spacing)));

        // The row layout is passed to the adapter; the data starts as null until setAdapter
        // supplies it.
        mHotVideoAdapter = new HotVideoAdapter(R.layout.home_video_list_item, null);
        mHotVideos.setAdapter(mHotVideoAdapter);
        mHotVideos.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (!NetworkHelper.isNetworkAvailable()) {
                    ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The video id is put in the bundle as a long under "id". The click is reported
                // before the detail screen starts.
                VideoDetailBean item = (VideoDetailBean) baseQuickAdapter.getItem(i);
                RepoterProxy.reportHomePagVideoItemClick(item.getName(),  item.getId());
                Bundle bundle = new Bundle();
                bundle.putLong("id", item.getId());
                Intent intent = new Intent(HomeFragment.this.getActivity(), VideoDetailActivity.class);
                intent.putExtras(bundle);
                HomeFragment.this.startActivity(intent);
            }
        });
    }

    private void setupHotApps() {
        // Hot apps are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mHotApps.setLayoutManager(layoutManager);
        mHotApps.setNestedScrollingEnabled(false);

        mHotApps.addItemDecoration(new CommonSpacesItemDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.home_hotsite_ver_spacing)));

        mHotAppAdapter = new HotAppAdapter(R.layout.home_hot_app_list_item, null);
        mHotApps.setAdapter(mHotAppAdapter);

        mHotApps.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (!NetworkHelper.isNetworkAvailable()) {
                    ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                    return;
                }


                AppDetailBean appDetailBean = ((AppDetailBean) baseQuickAdapter.getItem(i));
                if (appDetailBean != null) {
                    RepoterProxy.reportHomePagAppItemClick(appDetailBean.getName(), appDetailBean.getId());
                }

                Bundle bundle = new Bundle();
                // The app detail screen gets the app id as an int under "id", while video detail
                // gets a long.
                bundle.putInt("id", appDetailBean.getId());
                Intent intent = new Intent(HomeFragment.this.getActivity(), AppDetailActivity.class);
                intent.putExtras(bundle);
                HomeFragment.this.startActivity(intent);
            }
        });
    }

    private void setupRefresh() {
        // Uses getView(), so this call is only valid after onCreateView has returned, which is the
        // case in onViewCreated.
        mSwipeLayout = (SwipeToLoadLayout)getView().findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
    }

    private void setupClickListener() {
        // Right-side clicks on both section headers reach onClick, which tells them apart by their
        // grandparent view.
        mMoreVideos.setOnRightClickListener(this);
        mMoreApps.setOnRightClickListener(this);

        // Both search bars share onClick; whether a tap acts depends on the current alpha of the
        // bar's container.
        mCollapsingAppBarSearchBar.setOnClickListener(this);
        mCommonSearchBar.setOnClickListener(this);
    }

    private void setupAppBarScrollListener() {
        mCollapsingAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the app bar is fully expanded and grows more negative as it
                // collapses. Repeated values are skipped, and pull-to-refresh is allowed only at
                // 0, so pulling down to expand the bar does not start a refresh.
                if (verticalOffset != lastAppbarScrollOffset) {
                    mSwipeLayout.setRefreshEnabled(verticalOffset == 0);

                    lastAppbarScrollOffset = verticalOffset;
                    LogUtils.d(TAG, String.format("verticalOffset = %d, %d", verticalOffset,  mCollapsingAppBar.getTotalScrollRange()));

                    // Moves the header's top margin along with the collapse, and resets its
                    // horizontal tilt shift to 0.
                    mHomeHeadMarginController.setOffset(0, verticalOffset);

                    float a1, a2;
                    // Splits the collapse into two phases, using h as the toolbar height. Example
                    // with h = 200px, so bottomBegin = 50: offset 0 gives bottom 200, a1 0 and a2
                    // 1. Offset -100 gives bottom 100 and a2 = 1 - 100/150 ≈ 0.33. Offset -175
                    // gives bottom 25, a1 = 25/50 = 0.5 and a2 0.
                    int h_px = getResources().getDimensionPixelSize(R.dimen.home_toolbar_height);
                    float h = (float) h_px;
                    float bottom = h - Math.abs(verticalOffset);
                    float bottomBegin = h * 1/4;

                    if (bottom >= h) {
                        a1 = 0;
                        a2 = 1.0f;
                    } else if (bottom >= bottomBegin) {
                        a1 = 0;
                        a2 = 1.0f - (h - bottom) / (h - bottomBegin);
                    } else {
                        a1 = (bottomBegin - bottom) / bottomBegin;
                        a2 = 0;
                    }

                    // The common search bar fades in only after the collapsing bar, the header and
                    // the VR tip have fully faded out. At bottom == bottomBegin both alphas are 0.
                    mCommonSearchBarContainer.setAlpha(a1);
                    mCollapsingAppBarSearchBarContainer.setAlpha(a2);
                    // The header's alpha also gates the tilt effect, because canOffset requires it
                    // to be at least 1.
                    mHomeHead.setAlpha(a2);
                    mVrTip.setAlpha(a2);
                    LogUtils.d(TAG, String.format("offset=%d, bottom=%f, h=%f, a1=%f, a2=%f",
                            verticalOffset, bottom, h, a1, a2));
                }
            }
        });
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        // Replaces the presenter given in onCreate with whichever one is passed in.
        mPresenter = presenter;
    }

    @Override
    public void setAdapter(HomeContract.ListViewID modulName, List data) {
        // This check comes before the empty-data return, so any delivery, even an empty one, stops
        // the refresh spinner.
        if (isRefreshing) {
            LogUtils.d(TAG, "refresh data end");
            mSwipeLayout.setRefreshing(false);
            isRefreshing = false;
        }

        // Null or empty data leaves the list's current contents as they are.
        if (data == null || data.size() == 0) {
            return;
        }

        switch (modulName) {
            case ListViewID_Topics:
                // The topics list is made visible when data first arrives for it.
                mTopics.setVisibility(View.VISIBLE);
                mTopicAdapter.setNewData(data);
                break;
            case ListViewID_Videos:
                mHotVideoAdapter.setNewData(data);
                break;
            case ListViewID_Apps:
                mHotAppAdapter.setNewData(data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each section header's clickable layer has this id. Its grandparent shows which header
        // was tapped, and the hosting activity, which must be MainActivity, switches to fragment 1
        // for videos or 2 for apps.
        if (view.getId() == R.id.transparent_layer_button) {
            if (view.getParent().getParent() == mMoreVideos) {
                RepoterProxy.reportMoreVideosBtnClicked();
                ((MainActivity)getActivity()).switchFragment(1);
            } else if (view.getParent().getParent() == mMoreApps) {
                RepoterProxy.reportMoreAppsBtnClicked();
                ((MainActivity)getActivity()).switchFragment(2);
            }
        } else if ((view.getId() == R.id.collapsingappbar_searchbar && mCollapsingAppBarSearchBarContainer.getAlpha() > 0)
                || (view.getId() == R.id.common_searchbar && mCommonSearchBarContainer.getAlpha() > 0)
        ) {
            if (!NetworkHelper.isNetworkAvailable()) {
                ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("searchFrom", 1); // 首页搜索
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh is reported on every pull, but setupData runs only when no refresh is
        // already pending.
        RepoterProxy.reportRefresh(RepoterProxy.RefreshSource.RefreshSource_HomePage);

        if (!isRefreshing) {
            LogUtils.d(TAG, "refresh data");
            isRefreshing = true;
            mPresenter.setupData();
        }
    }

    /**
     * Binds two row kinds keyed by TopicBean's item type: 0 is a single banner image and 1 is a
     * titled section with three tiles.
     */
    class TopicAdapter extends BaseMultiItemQuickAdapter<TopicBean> {
        public TopicAdapter(List<TopicBean> data) {
            super(data);
            addItemType(0, R.layout.home_topic_banner_item);
            addItemType(1, R.layout.home_topic_content_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, TopicBean item) {
            switch (item.getItemType()) {
                case 0:
                    {
                        if (item.getActiveItemList() != null && item.getActiveItemList().size() > 0) {
                            VideoDetailBean sd = (VideoDetailBean)item.getActiveItemList().get(0);
                            NetworkImageView bannerImg = (NetworkImageView)helper.getView(R.id.banner_img);
                            // Loads the first big thumbnail and uses the default icon both as the
                            // placeholder and the error image. If there is no thumbnail, the
                            // default icon is set directly.
                            if (!sd.getBigThumbnails().isEmpty()) {
                                DownloadManager.getInstance().DisplayImage((String) sd.getBigThumbnails().get(0),
                                        bannerImg, R.mipmap.home_video_default_icon, R.mipmap.home_video_default_icon);
                            } else {
                                bannerImg.setImageResource(R.mipmap.home_video_default_icon);
                            }

                        }
                    }
                    break;

                case 1:
                    // A content row needs at least three active items, because it fills tiles 0 to
                    // 2. With fewer, the row's views are left without new content.
                    if (item.getActiveItemList() == null || item.getActiveItemList().size() < 3) {
                        break;
                    }

                    CommonSectionHeadView head = (CommonSectionHeadView) helper.getView(R.id.content_title);
                    head.setSectionName(item.getName());
                    head.setOnRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkHelper.isNetworkAvailable()) {
                                ToastCustom.makeText(getActivity(), R.string.connection_fail_tips,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The grid screen is chosen from the type of the first inactive item.
                            // For example, "XBASE_URL_GALLERY" opens PicGridActivity, and any
                            // unlisted type opens VideoGridActivity. The whole topic is serialized
                            // with Gson and passed under "data".
                            if (item.getInactiveItemList() != null
                                    && item.getInactiveItemList().size() > 0) {

                                VideoDetailBean sd = (VideoDetailBean) item.getInactiveItemList().get(0);
                                Class<?> toGridClass;
                                if (sd.getType().equals("XBASE_URL_ZHIBO")) {
                                    toGridClass = ZhiboGridActivity.class;
                                } else if (sd.getType().equals("XBASE_URL_GALLERY")){
                                    toGridClass = PicGridActivity.class;
                                } else if (sd.getType().equals("XBASE_URL_MOVIE_NORMAL")){
                                    toGridClass = FilmGridActivity.class;
                                } else {
                                    toGridClass = VideoGridActivity.class;
                                }

                                Intent intent = new Intent(HomeFragment.this.getActivity(), toGridClass);
                                Gson gson = new Gson();
                                String data = gson.toJson(item, TopicBean.class);
                                intent.putExtra("data", data);
                                HomeFragment.this.startActivity(intent);
                                RepoterProxy.reportBannerDisplayAll(
                                        item.getId(), item.getName(), item.getName());
                            }
                        }
                    });

                    // There are three tile ids here; the size check above ensures the active list
                    // has a matching item for each one.
                    int[] mContentIDs = {
                            R.id.content1, R.id.content2, R.id.content3
                    };

                    for (int i = 0; i < mContentIDs.length; i++) {
                        // The loop index is copied to a final local so each click listener keeps
                        // its own tile position.
                        final int finalI = i;
                        View content = helper.getView(mContentIDs[i]);

                        NetworkImageView ivd = (NetworkImageView)content.findViewById(R.id.img);
                        TextView ivd_tv = (TextView)content.findViewById(R.id.tv);

                        VideoDetailBean sd = (VideoDetailBean) (item.getActiveItemList().get(i));
                        if (!sd.getBigThumbnails().isEmpty()) {
                            DownloadManager.getInstance().DisplayImage((String) sd.getBigThumbnails().get(0),
                                    ivd, R.mipmap.home_video_default_icon, R.mipmap.home_video_default_icon);
                        } else {
                            ivd.setImageResource(R.mipmap.home_video_default_icon);
                        }
                        ivd_tv.setText(sd.getName());
                        content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!NetworkHelper.isNetworkAvailable()) {
                                    ToastCustom.makeText(getActivity(), R.string.connection_fail_tips,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Checks the list again at click time, because the listener reads
                                // the item's list when the tap happens, not when the row was
                                // bound.
                                if (item.getActiveItemList() == null || item.getActiveItemList().size() < 3)
                                    return;

                                VideoDetailBean sd = (VideoDetailBean) (item.getActiveItemList().get(finalI));
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", sd.getId());
                                Intent intent = new Intent(HomeFragment.this.getActivity(), VideoDetailActivity.class);
                                intent.putExtras(bundle);
                                HomeFragment.this.startActivity(intent);

                                // Picture items and all other items use different report calls.
                                // The position is reported 1-based, so the tiles send 1, 2 and 3.
                                if (sd.getType().equals("XBASE_URL_GALLERY")) {
                                    RepoterProxy.reportBannerRecommendClickPic(
                                            finalI+1,
                                            item.getId(),
                                            sd.getName(),
                                            sd.getId(),
                                            item.getName()
                                    );
                                } else {
                                    RepoterProxy.reportBannerRecommendClickVideo(
                                            finalI+1,
                                            item.getId(),
                                            sd.getName(),
                                            sd.getId(),
                                            item.getName()
                                    );
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Binds one hot video row: its thumbnail or the default icon, its title and its formatted
     * duration.
     */
    class HotVideoAdapter extends BaseQuickAdapter<VideoDetailBean> {

        public HotVideoAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoDetailBean item) {
            ImageView ivd = (ImageView)helper.getView(R.id.img);
            if (!item.getBigThumbnails().isEmpty()) {
                DownloadManager.getInstance().DisplayImage((String) item.getBigThumbnails().get(0),
                        ivd, R.mipmap.home_video_default_icon, R.mipmap.home_video_default_icon);
            } else {
                ivd.setImageResource(R.mipmap.home_video_default_icon);
            }

            // The duration is formatted as seconds. For example, 45 gives "00:45", 90 gives
            // "00:01:30", and 3725 gives 3725/3600 = 1, 125/60 = 2 and 5, which is "01:02:05".
            int duration = item.getDuration();
            String durationStr;
            if (duration < 60) {
                durationStr = String.format("00:%02d", duration);
            } else {
                durationStr = String.format("%02d:%02d:%02d", (duration / 3600), (duration % 3600) / 60, (duration % 60));
            }

            helper.setText(R.id.video_title, item.getName())
                    .setText(R.id.video_duration, durationStr );
        }
    }

    /**
     * Binds one app tile: an icon loaded from the item's URL, with the default app icon as
     * placeholder and error image, plus the app name.
     */
    class HotAppAdapter extends BaseQuickAdapter<AppDetailBean> {
        public HotAppAdapter(int layoutResId, List<AppDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppDetailBean item) {
            NetworkImageView iv = (NetworkImageView)helper.getView(R.id.iv);
            DownloadManager.getInstance().DisplayImage(item.getIcon(), iv,
                    R.mipmap.app_default_icon, R.mipmap.app_default_icon);
            helper.setText(R.id.tv, item.getName());
        }
    }

    /**
     * Created in onCreate. It serves both the scroll callback, which sets the vertical position,
     * and the accelerometer callbacks.
     */
    HomeHeadMarginController mHomeHeadMarginController;
    /**
     * Positions the header image through its FrameLayout margins, either from an app bar offset or
     * from accelerometer tilt.
     */
    class HomeHeadMarginController implements SensorEventListener {

        int screenWidth;
        int headWidth;
        int headHeight;
        int appbarHeight;

        /**
         * Reads the screen width and the dimension resources once. It needs an attached activity,
         * which holds when it is created in onCreate.
         */
        public HomeHeadMarginController() {
            Point outSize = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
            screenWidth = outSize.x;
            headWidth = getResources().getDimensionPixelSize(R.dimen.home_head_width);
            headHeight = getResources().getDimensionPixelSize(R.dimen.home_head_height);
            appbarHeight = getResources().getDimensionPixelSize(R.dimen.home_appbar_height);
        }

        public boolean canOffset() {
            // Tilt is applied only while the header is fully opaque, which the alpha ramp reaches
            // only when the app bar is fully expanded, and only when the header is wider than the
            // screen.
            return (mHomeHead.getAlpha() >= 1.0f) && (headWidth > screenWidth);
        }

        /**
         * Sets margins absolutely rather than adding to the current ones. A header narrower than
         * the screen gets zero margins and ignores the offsets. Otherwise, with a 1080px screen
         * and a 1280px header, the left margin is -100 plus offsetX.
         */
        public void setOffset(int offsetX, int offsetY) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) mHomeHead.getLayoutParams();

            if (headWidth < screenWidth) {
                params.setMargins(0, 0, 0, 0);
            } else {
                // 水平居中，底部与 appbar 对齐，再叠加偏移
                params.setMargins(
                        (screenWidth - headWidth) / 2 + offsetX,
                        appbarHeight - headHeight + offsetY,
                        0, 0
                );
            }
            Log.d(TAG, String.format("init %d,%d",params.leftMargin, params.topMargin));
            mHomeHead.setLayoutParams(params);
        }

        /**
         * Adds the offsets to the current margins instead of recomputing them from the centered
         * position.
         */
        public void setByOffset(int offsetX, int offsetY) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) mHomeHead.getLayoutParams();
            params.setMargins(params.leftMargin + offsetX, params.topMargin + offsetY, 0 ,0);
            Log.d(TAG, String.format("setOffset,%d,%d %d,%d",offsetX, offsetY, params.leftMargin, params.topMargin));
            mHomeHead.setLayoutParams(params);
        }

        /**
         * The last readings that were acted on; later events are compared against them to filter
         * out small changes.
         */
        float lastX = 0;
        float lastY = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!canOffset()) {
                return;
            }

            // A reading must change by at least 1 on some axis to count. Both axes map to a shift
            // of at most 10dp. X is centered on 0 and Y on 5, each with a range of plus or minus
            // 3.
            final float deltaAccelerate = 1;
            final int maxOffsetX = (int) DataCovert.dp2px(10);
            final int maxOffsetY = (int) DataCovert.dp2px(10);

            // 基准线和偏移线
            final float centerAccelerateX = 0;
            final float deltaAccelerateX = 3;
            final float centerAccelerateY = 5;
            final float deltaAccelerateY = 3;

            // When both axes moved less than the threshold since the last reading that was acted
            // on, the event is ignored and the stored values stay the same.
            if (Math.abs(lastX - event.values[0]) < deltaAccelerate &&
                    Math.abs(lastY - event.values[1]) < deltaAccelerate) {
                return;
            }

            lastX = event.values[0];
            lastY = event.values[1];

            // Clamps X into the range -3 to 3 and Y into the range 2 to 8, so a strong tilt cannot
            // push the header further than the maximum shift.
            float accelerateX, accelerateY;
            if (event.values[0] > centerAccelerateX+deltaAccelerateX) {
                accelerateX = centerAccelerateX+deltaAccelerateX;
            } else if (event.values[0] < centerAccelerateX-deltaAccelerateX) {
                accelerateX = centerAccelerateX-deltaAccelerateX;
            } else {
                accelerateX = event.values[0];
            }
            if (event.values[1] > centerAccelerateY+deltaAccelerateY) {
                accelerateY = centerAccelerateY+deltaAccelerateY;
            } else if (event.values[1] < centerAccelerateY-deltaAccelerateY) {
                accelerateY = centerAccelerateY-deltaAccelerateY;
            } else {
                accelerateY = event.values[1];
            }

            // Maps the clamped value linearly onto plus or minus the maximum shift. For example, a
            // Y reading of 6.5 gives (6.5 - 5) / 3 = 0.5, so half of maxOffsetY. An X reading of
            // 4.2 clamps to 3 and gives the full maxOffsetX.
            int offsetX = (int) ( ((accelerateX - centerAccelerateX) / deltaAccelerateX) * maxOffsetX );
            int offsetY = (int) ( ((accelerateY - centerAccelerateY) / deltaAccelerateY) * maxOffsetY );

            // Because setOffset is absolute, the tilt shift replaces any earlier one instead of
            // adding to it. The vertical shift is measured from the fully expanded position, which
            // is the only position where canOffset allows tilt.
            setOffset(offsetX, offsetY);
        }

        /**
         * Changes in sensor accuracy are ignored.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }
}
