/*
 * Shows one video's details and a grid of recommended videos, and reads all its data from the
 * presenter's getDetailBean. A subclass picks the layout with setLayoutRes before calling
 * super.onCreateView, which finds the shared views and wires their listeners. The presenter then
 * calls refreshDetail, showRecommends and bindBrandInfo to fill them. Impressions of recommended
 * videos are tracked in the reported list, one flag per item, and checked on every scroll of the
 * outer scroll view and once 200 ms after a new list is shown. The first time a cell's top comes
 * above the screen bottom, a statistic event is posted. Subclasses override showSourceName to
 * place the source label where their layout puts it.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.base.PresenterFragment;
import com.baidu.sw.library.ui.ExpandableHeightGridView;
import com.baidu.sw.library.ui.MyNestedScrollView;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.brandzone.BrandTypeDetailActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailInfoBaseFragment extends PresenterFragment
        implements AdapterView.OnItemClickListener, VideoDetailContract.VideoDetailInfoBaseView {
    private static final String LOG_TAG = "VideoDetailInfoBaseFragment";
    /**
     * Set through setPresenter or attachPresenter. Several methods check it for null, but
     * refreshDetail and the reporting path call it directly, so it must be attached before the
     * presenter drives this view.
     */
    protected VideoDetailContract.VideoDetailPresenter presenter;
    @LayoutRes
    private int layoutRes = 0;

    protected TextView descView;
    protected FrameLayout descFrame;

    protected CircleImageView brandLogo;

    private TextView nameView;
    private TextView rateView;
    private TextView fileSizeView;
    private TextView downloadCountView;
    private LinearLayout brandLogoFrame;
    private MyNestedScrollView scrollView;

    private RecommendAdapter recommendAdapter;
    private ExpandableHeightGridView recommendGrid;
    /**
     * One flag per recommended item, indexed like the adapter's positions. It is null until
     * showRecommends first runs, and while null, reportVisibleRecommends does nothing.
     */
    private List<Boolean> reported = null;

    /**
     * Screen height in pixels, read in onCreateView. It is the cutoff that decides whether a
     * recommended cell counts as shown.
     */
    private int screenHeight = 0;

    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Runs the delayed impression check here and the delayed line-count check in subclasses.
     * onDestroy clears it.
     */
    protected final Handler handler = new Handler();

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((VideoDetailContract.VideoDetailPresenter) presenter);
    }

    public void attachPresenter(VideoDetailContract.VideoDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLayoutRes(@LayoutRes int resource) {
        this.layoutRes = resource;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(layoutRes, container, false);
        nameView = (TextView) root.findViewById(R.id.app_name);
        rateView = (TextView) root.findViewById(R.id.video_rate);
        fileSizeView = (TextView) root.findViewById(R.id.app_file_size);
        downloadCountView = (TextView) root.findViewById(R.id.app_download_counts);
        descView = (TextView) root.findViewById(R.id.app_detail);
        descFrame = (FrameLayout) root.findViewById(R.id.desc_all_Frame);

        brandLogoFrame = (LinearLayout) root.findViewById(R.id.brand_logo_frame);
        brandLogo = (CircleImageView) root.findViewById(R.id.brand_logo);
        scrollView = (MyNestedScrollView) root.findViewById(R.id.swipe_target);

        recommendGrid = (ExpandableHeightGridView) root.findViewById(R.id.recommend_GirdView);
        // Reads the display size once per view creation, so screenHeight keeps that value for the
        // life of the view.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        bindListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending delayed runnables so they never touch views after destruction. Then the
        // presenter's release nulls its view and delegate, so late async results are ignored.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        recommendGrid.setOnItemClickListener(this);
        recommendGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动中判断
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Logger.debug(LOG_TAG, "mGVVideos SCROLL_STATE_TOUCH_SCROLL");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                Logger.debug(LOG_TAG, "mGVVideos view count : " + view.getCount());
                Logger.debug(LOG_TAG, "mGVVideos firstVisibleItem : " + firstVisibleItem);
                Logger.debug(LOG_TAG, "mGVVideos visibleItemCount : " + visibleItemCount);
                Logger.debug(LOG_TAG, "mGVVideos totalItemCount : " + totalItemCount);
            }
        });
        // Each scroll change of the outer scroll view can bring more recommended cells on screen,
        // so the unreported ones are checked again.
        scrollView.setOnScrollChangeListener(new NestedScrollView
                .OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int
                    oldScrollX, int oldScrollY) {
                reportVisibleRecommends();
            }
        });

        this.brandLogoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrandDetail();
            }
        });
        brandLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrandDetail();
            }
        });
    }

    /**
     * Opens the brand page for the current video's brand type, passed under "brandType". Nothing
     * happens if there is no presenter or no detail bean.
     */
    private void openBrandDetail() {
        if (presenter != null) {
            VideoDetailBean videoDetailBean = presenter.getDetailBean();
            if (videoDetailBean != null) {
                Bundle bundle;
                Intent intent;
                bundle = new Bundle();
                bundle.putString("brandType", videoDetailBean.getBrandType());
                intent = new Intent(getActivity(), BrandTypeDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Pairs grid child i with adapter item i, so it relies on child i of the grid showing position
     * i. Items already flagged are skipped, so each item is reported at most once per list.
     */
    public void reportVisibleRecommends() {
        if (reported != null) {
            for (int i = 0; i < reported.size(); i++) {
                Boolean bReported = reported.get(i);
                if (!bReported) {
                    View view = recommendGrid.getChildAt(i);
                    VideoDetailBean bean = (VideoDetailBean) recommendAdapter.getItem(i);
                    if (view != null && bean != null) {
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // Window Y of the cell's top edge. With screenHeight 1920, a cell at Y
                        // 1900 is reported now, while one at 1950 waits for a later scroll.
                        int nY = location[1];
                        if (nY < screenHeight) {

                            Logger.debug(LOG_TAG, String.format(
                                    "recommed show: pos: %d, Y: %d",
                                    i, nY));
                            // The flag is set before the event is built. If the detail bean is
                            // null at that moment, the item stays flagged and is never reported
                            // for this list.
                            reported.set(i, true);
                            VideoDetailBean detailData = presenter.getDetailBean();
                            if (detailData != null) {
                                // The position is sent 1-based (i + 1), together with the resource
                                // type of both the current video and the shown one.
                                EventBus.getDefault().post(new VideoPageStatisticEvent
                                        .SearchResultShowEvent(
                                        detailData
                                                .getResourceType(), bean
                                        .getResourceType(), i + 1, bean.getSortId(), bean
                                        .getName(), bean.getId(), 1));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showRecommends(List<VideoDetailBean> listData) {
        // The list is reused. Each call resets every flag to false, so the items of a new list get
        // reported again. listData must not be null, because its size is read.
        if (reported == null) {
            reported = new ArrayList<>();
        } else {
            reported.clear();
        }
        for (int i = 0; i < listData.size(); i++) {
            Boolean bReported = false;
            reported.add(bReported);
        }
        recommendAdapter = new RecommendAdapter(getContext(), listData, R.layout
                .videodetail_recommend_cell);

        if (recommendGrid != null) {
            recommendGrid.setAdapter(recommendAdapter);
        }

        // The 200 ms delay lets the grid lay out its cells first. Checked at once, getChildAt
        // would find no views, and nothing would be reported until the user scrolls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleRecommends();
            }
        }, 200);

        // Every new recommendation list returns the outer scroll view to the top.
        scrollView.smoothScrollTo(0, 0);

    }


    @Override
    public void refreshDetail() {
        // Assumes the presenter is attached. Every field below is filled only when the delegate
        // has a bean.
        VideoDetailBean detailData = presenter.getDetailBean();
        if (detailData != null) {
            if (nameView != null) {
                nameView.setText(detailData.getName());
            }

            // 评分
            if (rateView != null) {
                rateView.setVisibility(View.VISIBLE);
                String pt = detailData.getScore();
                // Pads whole scores so they show one decimal: "8" becomes "8.0" and "10" becomes
                // "10.0". "8.5" is left as is, and a null score is passed to setText unchanged.
                if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                    pt += ".0";
                }
                rateView.setText(pt);
            }

            // 时长
            if (fileSizeView != null) {
                String during = "时长: ";
                int nDur = detailData.getDuration();
                // A duration of 0 is shown as unknown rather than as 1 minute.
                if (nDur == 0) {
                    during += "未知";
                } else {
                    // Example: 3725 s gives 62 + 1 = 63 minutes, so hour 1 and min 3. One is always
                    // added to the whole minutes, so 120 s shows as 3 minutes.
                    int totalMin = (nDur / 60) + 1;
                    int hour = totalMin / 60;
                    int min = totalMin - (hour * 60);
                    if (hour == 0) {
                        during += Integer.toString(min) + "分钟";
                    } else {
                        during += Integer.toString(hour) + "小时" + Integer.toString(min) + "分钟";
                    }
                }
                fileSizeView.setText(during);
            }

            // 播放次数
            if (downloadCountView != null) {
                String playCounts = "播放人次: " + Integer.toString(detailData.getPlayCount());
                downloadCountView.setText(playCounts);
            }

            if (descView != null) {
                String tDesc = detailData.getFullDesc();
                if (tDesc != null) {
                    int nLen = tDesc.length();
                    // Strips trailing newlines. The loop cuts the text to nLen, looks at its last
                    // character and stops at the first one that is not a newline. For "ab\n\n" it
                    // cuts to "ab\n", then to "ab", and stops on "b". Text made only of newlines
                    // keeps one.
                    while (nLen > 0) {
                        tDesc = tDesc.substring(0, nLen);
                        String str = tDesc.substring(nLen - 1, nLen);
                        nLen--;
                        if (!str.equals("\n")) {
                            break;
                        }
                    }
                    descView.setText(tDesc);
                }
            }

            // The brand logo is hidden on every refresh, and bindBrandInfo shows it again once
            // brand data arrives.
            brandLogoFrame.setVisibility(View.GONE);

            String movieType = detailData.getType();

            // For type id 9, no source label is set here. For every other type, the label shows
            // the page type.
            if (ToolsHelper.getVideoTypeId(movieType) != 9) {
                String stvName = "视频来源: " + detailData.getPageType();
                showSourceName(stvName);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped item is read from the grid's own adapter at the tapped position.
        VideoDetailBean videoDetailData = (VideoDetailBean) parent
                .getAdapter().getItem(position);

        // While offline, only a toast is shown: no navigation and no report.
        if (!NetworkUtils.isNetworkConnected()) {
            TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle;
            Intent intent;
            bundle = new Bundle();
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());
            intent = new Intent(getActivity(), VideoDetailActivity.class);
            // Passes the ids of all recommended items in adapter order, along with the tapped
            // video's own id, sort id and name.
            ArrayList<Integer> idList = new ArrayList<>();
            for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                idList.add(((VideoDetailBean) parent.getAdapter().getItem(i)).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);

            // Reported after the new activity is started. The base presenter's reportEvent does
            // nothing, while the full presenter posts a click event and closes its panel.
            VideoDetailBean detailData = presenter.getDetailBean();
            if (detailData != null) {
                presenter.reportEvent(detailData.getResourceType(), videoDetailData
                        .getResourceType(), position + 1, videoDetailData.getSortId(),
                        videoDetailData.getName(), videoDetailData.getId());
            }
        }


    }

    /**
     * Hook with no default effect. Subclasses override it to show the source label.
     */
    protected void showSourceName(String name) {

    }

    /**
     * Shows the brand frame and uses the brand's name as the source label. The logo comes from the
     * first small thumbnail, with the default drawable as both placeholder and error image. With
     * no thumbnails, the logo keeps whatever it showed before.
     */
    @Override
    public void bindBrandInfo(VideoDetailBean videoDetailBean) {
        if (videoDetailBean != null) {
            brandLogoFrame.setVisibility(View.VISIBLE);
            String stvName = "视频来源: " + videoDetailBean.getName();
            showSourceName(stvName);
            if (videoDetailBean.getSmallThumbnails() != null && videoDetailBean
                    .getSmallThumbnails().size() > 0) {
                String mSmaUrl = videoDetailBean.getSmallThumbnails().get(0);
                ImageLoader.getInstance().displayImage(mSmaUrl, brandLogo, R.drawable.brand_logo_default_icon_100,
                        R.drawable.brand_logo_default_icon_100);
            }

        }
    }

    /**
     * Fills each recommendation cell with the item's first big thumbnail, its name and its short
     * description.
     */
    class RecommendAdapter extends CommonAdapter<VideoDetailBean> {

        RecommendAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            Logger.debug(LOG_TAG, "holdItem getPosition:" + holder.getPosition());
            NetworkImageView img = holder.getView(R.id.video_preview_recommemd_image);
            if (img == null) {
                Logger.debug(LOG_TAG, "img view is null");
            } else {
                // An item without big thumbnails leaves the image view unset.
                if (item != null && item.getBigThumbnails() != null && !item
                        .getBigThumbnails().isEmpty()) {
                    ImageLoader.getInstance().displayImage(item.getBigThumbnails().get(0), img, R.drawable
                            .video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
                }
                // Name and description are set only when the cell has the image view.
                TextView name = holder.getView(R.id.video_preview_recommemd_name);
                name.setText(item.getName());
                TextView desc = holder.getView(R.id.video_preview_recommemd_short_desc);
                desc.setText(item.getDesc());
            }
        }
    }
}
