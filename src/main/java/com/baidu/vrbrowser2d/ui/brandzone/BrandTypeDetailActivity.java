/*
 * Shows one brand's detail page: a collapsing header with the brand's images, name, counts and
 * description, above a two-column grid of that brand's videos. onCreate wires the views and, only
 * when the intent carries a non-blank "brandType" extra, starts a BrandDetailPresenter built with
 * this activity as its view. When updateBrandInfo receives a bean, it fills the header and then
 * calls getList, which builds the data loader and paged model and triggers the first refresh. The
 * app bar offset listener fades the header and title bar, and allows pull-to-refresh only once
 * mDataLoader is set. Item clicks reach the view holder, which opens VideoPreviewDetailActivity
 * with the ids of every loaded item.
 */
package com.baidu.vrbrowser2d.ui.brandzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewDataLoader;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.common.recyclerview.IRecyclerViewContract;
import com.baidu.vrbrowser2d.ui.home.grid.UniqueAdapter;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.view.PercentageCropImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class BrandTypeDetailActivity extends BaseStatActivity implements BrandDetailView {


    /**
     * Log tag for the app bar offset trace; it holds the runtime class's simple name, so a
     * subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Stays null until getList runs; the app bar listener reads it so pull-to-refresh cannot be
     * enabled before a loader exists.
     */
    private IRecyclerViewContract.IDataLoader mDataLoader;
    private BaseRecyclerViewFrameLayoutMVPView mRecyclerViewFrameLayout;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Read outside the adapter setup too: the delayed empty check in getList and the holder's
     * click handler, which collects ids from its data.
     */
    private BaseQuickAdapter mAdapter;
    /**
     * Carries only the delayed empty-list check posted in getList; onDestroy clears every pending
     * callback on it.
     */
    private final Handler mHandler = new Handler();

    private ImageButton mAppback;
    private TextView mBrandName;
    private RecyclerView mRecyclerView;
    private AppBarLayout mCollapsingAppBar;
    private PercentageCropImageView mBigThumbnail = null;
    private CircleImageView mSmaThumbnail = null;

    private TextView mTvBrandName;
    private TextView mTvBrandFullDesc;
    private TextView mTvCount;

    /**
     * Starts at -1 because AppBarLayout offsets are zero or negative, so the first callback is
     * never skipped as unchanged.
     */
    private int lastAppbarScrollOffset = -1;

    /**
     * Height in pixels of the compact title bar that stays visible when collapsed; if the theme
     * has no action bar size it stays 0 and the whole app bar height becomes the fade distance.
     */
    private  int mHeadHeight;

    private FrameLayout mFrameHead;
    
    private RelativeLayout mBrandTypeDetailsHead;

    /**
     * Small logo URL saved by updateBrandInfoView and passed to the preview screen as
     * "brandLogoUrl"; it is null if an item is clicked before brand info arrives.
     */
    private String mSmaUrl = null;

    private BrandDetailPresenter mPresenter;
    private Button mCloseBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.brand_type_detail_activity);
        

        mRecyclerViewFrameLayout = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        mRecyclerView = mRecyclerViewFrameLayout.getRecyclerView();
        // Refresh stays off until getList attaches a loader and enableRefreshAndLoadMore turns it
        // on.
        mRecyclerViewFrameLayout.enableRefresh(false);

        RecyclerView.LayoutManager gridLayoutManager = setupLayoutManager();
        mRecyclerViewFrameLayout.setLayoutManager(gridLayoutManager);

        mCollapsingAppBar = (AppBarLayout) findViewById(R.id.appbar);
        setupAppBarScrollListener();

        mFrameHead = (FrameLayout)findViewById(R.id.frame_head);
        mBrandTypeDetailsHead = (RelativeLayout)findViewById(R.id.common_appbar);
        final TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size and converts it from its packed dimension form to
        // pixels with the current display metrics.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            mHeadHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        mBrandName =  (TextView)findViewById(R.id.appbar_title);

        mItemDecoration = setupItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);

        mBigThumbnail = (PercentageCropImageView)findViewById(R.id.video_thumbnail_big);
        mSmaThumbnail = (CircleImageView)findViewById(R.id.brand_small_logo);
        mTvBrandName = (TextView)findViewById(R.id.brand_name);
        mTvBrandFullDesc = (TextView)findViewById(R.id.brand_full_desc);
        mTvCount = (TextView)findViewById(R.id.brand_playcount_videocount);
        setupScrollbarStyle();
        mAdapter = setupAdapter();
        mRecyclerViewFrameLayout.setAdapter(mAdapter);
        // Clicks are routed by position to BrandTypeDetailHolder.onClick through
        // setupOnClickListener.
        mRecyclerViewFrameLayout.setOnClickListener(setupOnClickListener());

        Bundle bundle = getIntent().getExtras();
        // Without extras or with a blank "brandType", no presenter starts and setupFinishBtn is
        // not called, so the page stays empty and the back and close buttons get no listeners.
        if(bundle != null) {
            String brandType = bundle.getString("brandType");
            if (!TextUtil.isNullOrEmptyWithTrim(brandType)) {
                mPresenter = new BrandDetailPresenter(this, brandType);
                mPresenter.start();
                setupFinishBtn();
            }
        }
    }

    private void setupAppBarScrollListener() {
        mCollapsingAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets repeat while the layout settles; skipping equal values avoids redundant
                // alpha updates and log lines.
                if (verticalOffset == lastAppbarScrollOffset) {
                    //缩放状态没有改变， 不调整
                    return;
                }
                lastAppbarScrollOffset = verticalOffset;
                // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0)
                // and a data loader is attached, so a downward drag inside the list collapses or
                // expands the header instead.
                mRecyclerViewFrameLayout.enableRefresh(verticalOffset == 0 && mDataLoader != null);
                // Distance the app bar can collapse before only the compact bar of height
                // mHeadHeight is left. The first 3/4 of it fades the big header out, and the last
                // 1/4 fades the title bar in. For example, with height 600 and mHeadHeight 168,
                // toUpMoveHeight is 432 and segHeight is 324. At upMove 162, headAlpha is 0.5; at
                // upMove 378, titleBarAlpha is 0.5.
                float toUpMoveHeight = mCollapsingAppBar.getHeight() - mHeadHeight;
                float titleBarAlpha = 0f;
                float headAlpha = 0f;
                float segHeight = toUpMoveHeight * 1f * 3 / 4;
                float upMove = Math.abs(verticalOffset);
                // fade out the big header first, then fade in the compact title bar
                if (upMove < segHeight) {
                    headAlpha = 1.0f - upMove / segHeight;
                } else if (upMove < toUpMoveHeight) {
                    titleBarAlpha = (upMove - segHeight) / (toUpMoveHeight - segHeight);
                } else {
                    titleBarAlpha = 1f;
                }

                mBrandTypeDetailsHead.setAlpha(titleBarAlpha);
                mFrameHead.setAlpha(headAlpha);
                // Logs every distinct offset with the derived alphas, which is how the fade
                // thresholds can be checked on a device.
                LogUtils.d(tag, String.format("toUpMoveHeight=%f, segHeight=%f, upMove=%f, offset=%d, titleBarAlpha=%f, headAlpha=%f",
                        toUpMoveHeight, segHeight, upMove, verticalOffset, titleBarAlpha, headAlpha));
            }
        });
    }

    private void setupFinishBtn() {
        // Both the app bar back arrow and the separate close button just finish the activity.
        mAppback = (ImageButton)findViewById(R.id.appbar_back);
        mAppback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCloseBtn = (Button)findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Replays the current title into onTitleChanged only for a top-level activity, not one
        // embedded as a child.
        if (!isChild()) {
            onTitleChanged(getTitle(), getTitleColor());
        }
    }


    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the loader's in-flight request and the delayed empty check so neither touches
        // views after destruction.
        mRecyclerViewFrameLayout.cancelDataLoaderRequest();
        mHandler.removeCallbacksAndMessages(null);
    }


    protected int getSpanCount() {
        return 2;
    }




    protected int getPageSize() {
        // Rounds 20 down to a whole number of rows: with 2 columns this gives 10 times 2, that is
        // 20 items; with 3 columns it would give 6 times 3, that is 18.
        return (int) Math.floor(20.0 / getSpanCount()) * getSpanCount();
    }


    protected RecyclerView.LayoutManager setupLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getSpanCount()){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out three extra screen heights of items beyond the visible area, so rows
                // are bound and their images requested before they scroll into view.
                return (getHeight() - getPaddingTop() - getPaddingBottom()) * 3;
            }
        };
        return gridLayoutManager;
    }


    protected RecyclerView.ItemDecoration setupItemDecoration() {
        int paddingHorInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int paddingVerInPixels = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_padding_ver);
        // Horizontal padding is set on the RecyclerView itself, with none at top or bottom; the
        // vertical value is passed twice to the decoration instead.
        mRecyclerView.setPadding(paddingHorInPixels, 0, paddingHorInPixels, 0);
        int spacingHorInPixels = getSpacingHor();
        int spacingVerInPixels = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_spacing_hor);

        RecyclerView.ItemDecoration commonSpacesItemDecoration = new CommonSpacesItemDecoration(spacingHorInPixels, spacingVerInPixels, paddingVerInPixels, paddingVerInPixels);
        return commonSpacesItemDecoration;
    }

    protected void setupScrollbarStyle() {
        mRecyclerView.setScrollBarStyle(RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    protected int getSpacingHor() {
        // Two columns select the narrow horizontal spacing dimension; any other span count selects
        // the wide one.
        return getResources().getDimensionPixelSize(getSpanCount() == 2 ? R.dimen.common_grid_recyclerview_narrow_spacing_hor : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected IRecyclerViewContract.IDataLoader setupDataLoader() {
        return new BaseRecyclerViewDataLoader();
    }

    protected void setupOnDataLoaderListener() {
        mRecyclerViewFrameLayout.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderLister() {

            @Override
            public void onRefreshResult(String errorMsg, List data) {
            }

            @Override
            public void onLoadMoreResult(String errorMsg, List data) {
                // An error-free but empty load-more page is treated as the end of the list, so the
                // decoration is told through loadComplete.
                if (errorMsg == null && data != null && data.isEmpty()) {
                    if (mItemDecoration instanceof CommonSpacesItemDecoration) {
                        ((CommonSpacesItemDecoration) mItemDecoration).loadComplete();
                    }
                }
            }
        });
    }

    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // Looks up the holder by layout position and casts it; this relies on setupAdapter
                // producing BrandTypeDetailAdapter, whose holders are all BrandTypeDetailHolder.
                BrandTypeDetailHolder brandTypeViewHolder = (BrandTypeDetailHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                brandTypeViewHolder.onClick(BrandTypeDetailActivity.this);
            }
        };


    }

    protected void enableRefreshAndLoadMore() {
        mRecyclerViewFrameLayout.enableRefresh(true);
        mRecyclerViewFrameLayout.openNoViewLoadMore();
    }

    /**
     * Creates BrandTypeDetailHolder instead of the plain holder so convert and the click handler
     * can cast to it and call onBind and onClick.
     */
    class BrandTypeDetailAdapter extends UniqueAdapter{

        public BrandTypeDetailAdapter(int layoutResId, @Nullable List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new BrandTypeDetailHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder holder, VideoDetailBean item) {
            ((BrandTypeDetailHolder)holder).onBind(item);
        }

    }


    protected BaseQuickAdapter setupAdapter() {
        //grid, item
        return new BrandTypeDetailAdapter(R.layout.brand_type_detail_item, null);
    }

    protected IModel setupModel(String brand) {
        // The page URL is the brand detail prefix with the brand type appended; responses are
        // parsed as APIBean of VideoDetailBean, and the page size comes from getPageSize.
        APIListCacheModel model = new APIListCacheModel(APIList.brandDetailAPIUrlPrefix + brand,
                new TypeToken<APIBean<VideoDetailBean>>() {}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    public void updateBrandInfo(VideoDetailBean bean) {
        updateBrandInfoView(bean);
        getList(bean);
    }

    public void getList(VideoDetailBean bean) {
        // Order matters: the model goes into the loader before the loader is attached, and the
        // result listener and refresh flags are in place before onRefresh fires the first request.
        mDataLoader = setupDataLoader();
        IModel model = setupModel(bean.getBrandType());
        mDataLoader.setModel(model);
        mRecyclerViewFrameLayout.setDataLoader(mDataLoader);
        setupOnDataLoaderListener();
        enableRefreshAndLoadMore();
        mDataLoader.onRefresh();

        // Checks the adapter 2000 ms after the first refresh; if no item has arrived, it resets
        // the frame layout's refreshing state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // still nothing loaded after 2 seconds: reset the refreshing status
                if (mAdapter.getItemCount() == 0) {
                    mRecyclerViewFrameLayout.setRefreshing();
                }
            }
        }, 2000);

        // The source page code defaults to -1 when the launching intent did not supply
        // "activityFrom".
        int activityFrom = getIntent().getIntExtra("activityFrom", -1);
        RepoterProxy.reportBrandZoneTypeDetailsDisplay(activityFrom, bean.getName());

    }

    public void updateBrandInfoView(VideoDetailBean bean) {

        // Shifts the big header image's vertical crop to 33 percent of the image height.
        mBigThumbnail.setCropYCenterOffsetPct(0.33f);
        mBigThumbnail.setVisibility(View.VISIBLE);

        // Only the first big and first small thumbnail are shown, so both lists must be non-null
        // and non-empty here.
        DownloadManager.getInstance().DisplayImage(bean.getBigThumbnails().get(0), mBigThumbnail,  R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
        mSmaUrl = bean.getSmallThumbnails().get(0);
        DownloadManager.getInstance().DisplayImage(bean.getSmallThumbnails().get(0), mSmaThumbnail, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
        mBrandName.setText(bean.getName());
        mTvBrandName.setText(bean.getName());
        // Combines play count and video count in one line, separated by fixed spaces.
        mTvCount.setText("播放量：" + bean.getPlayCount() + "     视频：" + bean.getVideoCount());
        mTvBrandFullDesc.setText(bean.getFullDesc());
    }


    public class BrandTypeDetailHolder extends BaseViewHolder{
        private VideoDetailBean mVideoDetailBean;
        public BrandTypeDetailHolder(View itemView) {
            super(itemView);
        }

        public void onBind(final VideoDetailBean videoDetailBean){
            mVideoDetailBean = videoDetailBean;
            final NetworkImageView img = (NetworkImageView)getView(R.id.img);
            img.post(new Runnable() {

                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();

                    // Runs after layout so the width is known, then keeps a 160:89 aspect ratio; a
                    // width of 320 px gives a height of 178 px.
                    layoutParams.height = img.getWidth()*89/160;
                    img.setLayoutParams(layoutParams);
                }
            });
            // Only the first big thumbnail is shown; a null list shows the default icon, but an
            // empty list must not occur.
            if(videoDetailBean.getBigThumbnails() != null ) {
                DownloadManager.getInstance().DisplayImage(videoDetailBean.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            } else {
                img.setImageResource(R.mipmap.video_grid_view_default_icon);
            }
            final TextView tvTag = (TextView)getView(R.id.tag);
            final TextView tvName = (TextView)getView(R.id.movie_name);
            final TextView tvScore = (TextView)getView(R.id.movie_score);
            final TextView tvDesc = (TextView)getView(R.id.movie_desc);

            // Shows only the first tag; a null tag list clears the text.
            if(videoDetailBean.getTag() != null) {
                tvTag.setText(videoDetailBean.getTag().get(0));
            } else {
                tvTag.setText("");
            }
            tvName.setText(videoDetailBean.getName());
            tvScore.setText(videoDetailBean.getScore());
            tvDesc.setText(videoDetailBean.getDesc());
        }

        public void onClick(Activity activity) {
            // Without a network only a toast is shown; no screen opens and nothing is reported.
            if(!NetworkHelper.isNetworkAvailable()) {
                Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("videoId", mVideoDetailBean.getId());
                bundle.putString("brandLogoUrl", mSmaUrl);
                // Uses the outer activity's app bar title as the brand source shown on the preview
                // screen.
                if (mBrandName != null) {
                    bundle.putString("brandSource", mBrandName.getText().toString());
                }
                bundle.putInt("pageFrom", ReportConst.PAGE_FROM_BRAND_TYPE);
                bundle.putString("videoName", mVideoDetailBean.getName());
                Intent intent = new Intent(activity, VideoPreviewDetailActivity.class);

                // Collects ids of all items loaded so far, in adapter order, so the preview screen
                // can move between them.
                ArrayList<Integer> idList = new ArrayList<>();
                for (VideoDetailBean bean : (List<VideoDetailBean>) mAdapter.getData()) {
                    idList.add(bean.getId());
                }
                intent.putExtra("videoIdList", idList);
                intent.putExtras(bundle);
                activity.startActivity(intent);

                // The click is reported only after the preview activity has been started.
                RepoterProxy.reportBrandZoneTypeDetailClick(mVideoDetailBean.getName(), mVideoDetailBean.getId());
            }
        }
    }

}
